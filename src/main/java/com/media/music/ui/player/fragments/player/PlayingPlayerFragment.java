package com.media.music.ui.player.fragments.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.media.music.ui.base.BaseFragment;
import com.media.music.ui.base.MusicServiceActivity;
import com.media.music.ui.player.PlayingPlayerView;

/**
 * The player screen's controls page: a PlayingPlayerView that gets the service callbacks while
 * it is shown.
 */
public class PlayingPlayerFragment extends BaseFragment {
    private PlayingPlayerView playerView;

    public static PlayingPlayerFragment newInstance() {
        return new PlayingPlayerFragment();
    }

    /**
     * The view binds itself while it is constructed, before its progress task exists, so the
     * progress updates are started here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        playerView = new PlayingPlayerView(getActivity());
        playerView.startProgressUpdate();
        ((MusicServiceActivity) getActivity()).addPlayerServiceListener(playerView);
        return playerView;
    }

    @Override
    public void onDestroyView() {
        ((MusicServiceActivity) getActivity()).removePlayerServiceListener(playerView);
        playerView.onDestroyView();
        super.onDestroyView();
    }
}
