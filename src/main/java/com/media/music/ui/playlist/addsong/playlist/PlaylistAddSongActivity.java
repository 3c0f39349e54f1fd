/*
 * Lists the songs AddSongPresenter supplies, each with a check box, and keeps the user's choices
 * in a map keyed by song id. Because the map is separate from the shown list, search results can
 * replace the rows without losing choices. The presenter is created last in onCreate and attached
 * before loadArguments, so its showTitle and showSongs calls reach a ready screen. Save hands the
 * presenter the chosen songs in the order they were chosen.
 */
package com.media.music.ui.playlist.addsong.playlist;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.media.music.data.models.Song;
import com.media.music.menu.SortMenu;
import com.media.music.ui.base.BaseActivity;
import com.media.music.ui.base.BaseViewHolder;
import com.sja.music.mp3.musicplayer.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Picks songs to add to a playlist (extra PLAYLIST_ID) or to the audiobooks (extra AUDIOBOOKS_ID).
 * Songs stay chosen while the search narrows the list, so one save adds all chosen ones.
 */
public class PlaylistAddSongActivity extends BaseActivity implements AddSongView {
    /**
     * The search and save listeners read this field only when they fire, which is after onCreate
     * has assigned it.
     */
    private AddSongPresenter presenter;
    private SortMenu sortMenu;
    /**
     * Shared with the adapter through getItemCount and bind, so showSongs refills it in place
     * instead of replacing it.
     */
    private List<Song> songs = new ArrayList<>();
    /**
     * The chosen songs by id, in the order they were chosen.
     */
    private Map<Long, Song> chosenSongs = new LinkedHashMap<>();
    private SongRowAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist_add_song);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        applyTheme(findViewById(R.id.container));

        adapter = new SongRowAdapter();
        RecyclerView rvSongs = findViewById(R.id.rv_add_song);
        rvSongs.setLayoutManager(new LinearLayoutManager(this));
        rvSongs.setAdapter(adapter);

        sortMenu = new SortMenu(this);
        // This string selects SortMenu's section for this screen.
        findViewById(R.id.btn_add_song_sort).setOnClickListener(v -> sortMenu.show(v, "ADD_SONG_TO_PLAYLIST"));
        // Sends a copy of the map's values in choice order. With nothing chosen, the presenter
        // gets an empty list.
        findViewById(R.id.btn_add_song_save).setOnClickListener(v -> presenter.addSongs(new ArrayList<>(chosenSongs.values())));
        ((EditText) findViewById(R.id.et_add_song_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change sends the whole current text, and the presenter answers through
                // showSongs.
                presenter.search(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        presenter = new AddSongPresenter(this);
        // The view must be attached before loadArguments, or the presenter's title and song calls
        // would have no screen to reach.
        presenter.attachView(this);
        presenter.loadArguments(getIntent().getExtras());
    }

    @Override
    public void showTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    @Override
    public void showSongs(List<Song> songs) {
        // Swaps the contents but leaves chosenSongs alone, so songs that the search hides stay
        // chosen.
        this.songs.clear();
        this.songs.addAll(songs);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Treats Up like Back; returning true marks it as handled.
        onBackPressed();
        return true;
    }

    @Override
    protected void onDestroy() {
        presenter.detachView();
        super.onDestroy();
    }

    /**
     * Song rows with a check box; a tap anywhere on the row chooses or drops the song.
     */
    private class SongRowAdapter extends RecyclerView.Adapter<SongRowHolder> {

        @Override
        public SongRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SongRowHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_add_song, parent, false));
        }

        @Override
        public void onBindViewHolder(SongRowHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            return songs.size();
        }
    }

    private class SongRowHolder extends BaseViewHolder {
        private CheckBox cbSong;
        private TextView tvTitle;
        private TextView tvArtist;

        SongRowHolder(View view) {
            super(view);
            cbSong = view.findViewById(R.id.cb_add_song);
            tvTitle = view.findViewById(R.id.tv_add_song_title);
            tvArtist = view.findViewById(R.id.tv_add_song_artist);
        }

        @Override
        protected void clearContent() {
            // Only the texts are reset; bind sets the check box from the map for every row.
            tvTitle.setText("");
            tvArtist.setText("");
        }

        @Override
        public void bind(int pos) {
            super.bind(pos);
            Song song = songs.get(pos);
            tvTitle.setText(song.getTitle());
            tvArtist.setText(song.getArtistName());
            // Holders are recycled across rows, so the box state comes from the map each time,
            // never from the previous row.
            cbSong.setChecked(chosenSongs.containsKey(song.getId()));
            itemView.setOnClickListener(v -> {
                // remove returns null when the id was absent, so one call toggles the song. For
                // example, the first tap on song 7 finds nothing, so it puts 7; a second tap
                // removes it and skips the put.
                if (chosenSongs.remove(song.getId()) == null) {
                    chosenSongs.put(song.getId(), song);
                }
                // The box is set from the map after the change, which keeps the box and the map in
                // agreement.
                cbSong.setChecked(chosenSongs.containsKey(song.getId()));
            });
        }
    }
}
