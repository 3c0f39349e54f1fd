/*
 * Shows PlayerManager's playing queue, highlighting every row whose song equals the current song.
 * The fragment registers itself as a PlayerServiceListener with its host between onCreateView and
 * onDestroyView, so the host must be a MusicServiceActivity. Each queue, current-song or
 * media-store callback rebuilds the whole list from a fresh snapshot. A tap plays the tapped row's
 * queue position.
 */
package com.media.music.ui.player.fragments.playing;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.media.music.data.models.Song;
import com.media.music.pservices.PlayerManager;
import com.media.music.pservices.listener.PlayerServiceListener;
import com.media.music.ui.base.BaseFragment;
import com.media.music.ui.base.MusicServiceActivity;
import com.sja.music.mp3.musicplayer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The player screen's queue page. The current song is marked; a tap plays that row.
 */
public class PlayingListFragment extends BaseFragment implements PlayerServiceListener {
    /**
     * Created with the fragment rather than the view, so a recreated view reuses it. The refresh
     * in onCreateView catches up on changes missed while the fragment was unregistered.
     */
    private final QueueAdapter adapter = new QueueAdapter();

    public static PlayingListFragment newInstance() {
        return new PlayingListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_playing_list, container, false);
        RecyclerView rvQueue = view.findViewById(R.id.rv_playing_list);
        rvQueue.setLayoutManager(new LinearLayoutManager(getContext()));
        rvQueue.setAdapter(adapter);
        // Refreshes before registering, so the list is filled even if no callback ever arrives.
        adapter.refresh();
        ((MusicServiceActivity) getActivity()).addPlayerServiceListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        ((MusicServiceActivity) getActivity()).removePlayerServiceListener(this);
        super.onDestroyView();
    }

    @Override
    public void onQueueChanged() {
        // Every callback redraws the whole list; there are no per-row updates.
        adapter.refresh();
    }

    @Override
    public void onPlayingMetaChanged() {
        adapter.refresh();
    }

    @Override
    public void onMediaStoreChanged() {
        adapter.refresh();
    }

    private static class QueueAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<Song> songs = new ArrayList<>();

        void refresh() {
            // Copies the queue, so the adapter's rows stay fixed until the next refresh even if
            // PlayerManager's list changes in between.
            songs = new ArrayList<>(PlayerManager.getPlayingQueue());
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_playing_song, parent, false);
            // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Song song = songs.get(position);
            TextView tvTitle = holder.itemView.findViewById(R.id.tv_queue_song_title);
            TextView tvArtist = holder.itemView.findViewById(R.id.tv_queue_song_artist);
            tvTitle.setText(song.getTitle());
            tvArtist.setText(song.getArtistName());
            tvTitle.setTextColor(ContextCompat.getColor(holder.itemView.getContext(),
                    song.equals(PlayerManager.getCurrentSong()) ? R.color.player_current : R.color.white));
            // The position is read when the row is tapped rather than when it is bound, so it
            // follows the row if the list shifts.
            holder.itemView.setOnClickListener(v -> PlayerManager.playQueueItem(holder.getAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            return songs.size();
        }
    }
}
