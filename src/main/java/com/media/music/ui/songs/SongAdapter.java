/*
 * Adapts a list of songs to RecyclerView rows. Each holder fills its row from the song at its
 * position and sends row and more-button taps to a SongItemListener with that song and position.
 * The row count follows the list's current size. Each bind compares the song's file path with
 * PlayerManager's current song to pick the title colour.
 */
package com.media.music.ui.songs;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.media.music.data.models.Song;
import com.media.music.pservices.PlayerManager;
import com.media.music.ui.base.BaseViewHolder;
import com.media.music.utils.UiUtils;
import com.sja.music.mp3.musicplayer.R;

import java.util.List;

/**
 * Song rows: title, artist, duration and a more button. The current song's title is shown in the
 * playing colour. The list is held by reference, so the owner refills it and calls
 * notifyDataSetChanged.
 */
public class SongAdapter extends RecyclerView.Adapter<SongAdapter.ViewHolder> {

    private final Context context;
    private final List<Song> songs;
    private final SongItemListener listener;

    public SongAdapter(Context context, List<Song> songs, SongItemListener listener) {
        this.context = context;
        this.songs = songs;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent but not attached (false), because RecyclerView adds the row
        // itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_song, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        // Read from the shared list on every call, so it matches the list after the owner refills
        // it and notifies.
        return songs.size();
    }

    public class ViewHolder extends BaseViewHolder {
        private final TextView tvTitle;
        private final TextView tvArtist;
        private final TextView tvDuration;
        private final View ibMore;

        public ViewHolder(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.tv_item_song_title);
            tvArtist = view.findViewById(R.id.tv_item_song_artist);
            tvDuration = view.findViewById(R.id.tv_item_song_duration);
            ibMore = view.findViewById(R.id.ib_item_song_more);
        }

        @Override
        protected void clearContent() {
            tvTitle.setText("");
            tvArtist.setText("");
            tvDuration.setText("");
        }

        @Override
        public void bind(int pos) {
            super.bind(pos);
            final Song song = songs.get(pos);
            tvTitle.setText(song.getTitle());
            tvArtist.setText(song.getArtistName());
            tvDuration.setText(UiUtils.formatDuration(song.getDuration()));
            // The current song is matched by file path, as the audiobook rows do.
            boolean current = song.getData().equals(PlayerManager.getCurrentSong().getData());
            // Both colours are set on each bind because holders are recycled; a row that once
            // showed the current song would otherwise keep the playing colour for another song.
            tvTitle.setTextColor(ContextCompat.getColor(context,
                    current ? R.color.tab_text_playing : R.color.tab_text_primary));
            // The listeners are replaced on every bind, so a recycled row reports the song and
            // position it shows now, not the ones it was first bound with.
            itemView.setOnClickListener(v -> listener.onSongClick(song, pos));
            ibMore.setOnClickListener(v -> listener.onSongMenuClick(v, song, pos));
        }
    }
}
