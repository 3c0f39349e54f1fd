/*
 * Keeps an audiobook list in step with the player. While the fragment is resumed under a
 * MusicServiceActivity host, it listens to the player service. Each playback, queue, shuffle,
 * repeat or media store callback then redraws the whole list through refreshAdapter. Subclasses
 * supply the adapter.
 */
package com.media.music.ui.base;

import com.media.music.pservices.listener.PlayerServiceListener;
import com.media.music.ui.audiobook.AudioBookAdapter;

public class AudioBookFragment extends BaseFragment implements PlayerServiceListener {
    /**
     * Set by subclasses; while it is null, refreshAdapter does nothing, so early callbacks are
     * harmless.
     */
    protected AudioBookAdapter adapter;

    @Override
    public void onResume() {
        // The listener registers and the list refreshes only when hosted by MusicServiceActivity.
        // This registration is paired with the removal in onPause().
        if (getActivity() instanceof MusicServiceActivity) {
            ((MusicServiceActivity) getActivity()).addPlayerServiceListener(this);
            refreshAdapter();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() instanceof MusicServiceActivity) {
            ((MusicServiceActivity) getActivity()).removePlayerServiceListener(this);
        }
    }

    @Override
    public void onPlayingMetaChanged() {
        refreshAdapter();
    }

    @Override
    public void onMediaStoreChanged() {
        refreshAdapter();
    }

    @Override
    public void onQueueChanged() {
        refreshAdapter();
    }

    @Override
    public void onPlayStateChanged() {
        refreshAdapter();
    }

    @Override
    public void onShuffleModeChanged() {
        refreshAdapter();
    }

    @Override
    public void onRepeatModeChanged() {
        refreshAdapter();
    }

    /**
     * Redraws every row, because none of the callbacks carry any detail of what changed.
     */
    private void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Left empty, so a lost service connection or the start of buffering leaves the list as it is.
     */
    @Override
    public void onServiceDisconnected() {

    }

    @Override
    public void onBufferingStarted() {

    }
}
