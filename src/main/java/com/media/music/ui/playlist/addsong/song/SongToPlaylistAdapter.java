package com.media.music.ui.playlist.addsong.song;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.media.music.data.models.Playlist;
import com.media.music.ui.base.BaseViewHolder;
import com.sja.music.mp3.musicplayer.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Playlist rows with a check box; a tap anywhere on the row checks or unchecks it. The list is
 * the caller's, refilled in place before {@link #updateData()}.
 */
public class SongToPlaylistAdapter extends RecyclerView.Adapter<SongToPlaylistAdapter.ViewHolder> {
    private Context context;
    private List<Playlist> playlists;
    private Set<Long> checkedIds = new HashSet<>();

    /**
     * @param sourcePlaylistId the playlist the screen was opened for; the presenter already
     *                         leaves it out of the list, so rows need nothing from it.
     */
    public SongToPlaylistAdapter(Context context, List<Playlist> playlists, long sourcePlaylistId) {
        this.context = context;
        this.playlists = playlists;
    }

    public void updateData() {
        notifyDataSetChanged();
    }

    /**
     * The checked playlists, in list order.
     */
    public List<Playlist> getSelectedPlaylists() {
        List<Playlist> selected = new ArrayList<>();
        for (Playlist playlist : playlists) {
            if (checkedIds.contains(playlist.getId())) {
                selected.add(playlist);
            }
        }
        return selected;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_song_to_playlist, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return playlists.size();
    }

    public class ViewHolder extends BaseViewHolder {
        private CheckBox cbPlaylist;
        private TextView tvPlaylistName;

        public ViewHolder(View view) {
            super(view);
            cbPlaylist = view.findViewById(R.id.cb_playlist);
            tvPlaylistName = view.findViewById(R.id.tv_playlist_name);
        }

        @Override
        protected void clearContent() {
            tvPlaylistName.setText("");
        }

        @Override
        public void bind(int pos) {
            super.bind(pos);
            Playlist playlist = playlists.get(pos);
            tvPlaylistName.setText(playlist.getShowedPlaylistName());
            cbPlaylist.setChecked(checkedIds.contains(playlist.getId()));
            itemView.setOnClickListener(v -> {
                if (!checkedIds.remove(playlist.getId())) {
                    checkedIds.add(playlist.getId());
                }
                cbPlaylist.setChecked(checkedIds.contains(playlist.getId()));
            });
        }
    }
}
