package com.media.music.ui.songs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.media.music.data.DatabaseManager;
import com.media.music.data.local.preferences.MusicPreferences;
import com.media.music.data.models.Playlist;
import com.media.music.data.models.Song;
import com.media.music.events.EventType;
import com.media.music.events.MessageEvent;
import com.media.music.menu.ItemMenuHandler;
import com.media.music.menu.SongMenu;
import com.media.music.menu.SortMenu;
import com.media.music.pservices.PlayerManager;
import com.media.music.ui.base.SongFragment;
import com.media.music.ui.playlist.addsong.playlist.PlaylistAddSongActivity;
import com.sja.music.mp3.musicplayer.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

/**
 * The songs tab: every song that is not excluded, in the sort and direction chosen in the sort
 * popup (GreenDAOHelper leaves out short songs when the hide-short-songs preference is on). The
 * list is owned here and shared with the adapter, so it is refilled in place.
 * <p>
 * Made by newInstance(Playlist), it shows that playlist's songs instead: the list its Play plays.
 */
public class SongsFragment extends SongFragment implements SongItemListener {

    private final ArrayList<Song> songs = new ArrayList<>();
    private Context context;
    private View emptyView;
    private SortMenu sortMenu;
    private SongMenu songMenu;
    private Unbinder unbinder;
    /**
     * The playlist shown, or null on the songs tab.
     */
    private Playlist playlist;

    public static SongsFragment newInstance() {
        return new SongsFragment();
    }

    public static SongsFragment newInstance(Playlist playlist) {
        SongsFragment fragment = new SongsFragment();
        Bundle arguments = new Bundle();
        arguments.putLong("PLAYLIST_ID", playlist.getId());
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getContext();
        View view = inflater.inflate(R.layout.fragment_tab_list, container, false);
        // Binds BaseFragment's ad slot, which is also this tab's empty state.
        unbinder = ButterKnife.bind(this, view);
        emptyView = view.findViewById(R.id.ll_ads_root);
        ((TextView) view.findViewById(R.id.tv_no_data)).setText(R.string.tab_no_songs);
        sortMenu = new SortMenu(context);
        songMenu = new SongMenu(context, getChildFragmentManager());
        view.findViewById(R.id.btn_sort_list).setOnClickListener(v -> sortMenu.show(v, "SONG"));
        if (getArguments() != null) {
            showPlaylist(view, getArguments().getLong("PLAYLIST_ID"));
        }

        adapter = new SongAdapter(context, songs, this);
        RecyclerView rvSongs = view.findViewById(R.id.rv_list);
        rvSongs.setLayoutManager(new LinearLayoutManager(context));
        rvSongs.setAdapter(adapter);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventBus.getDefault().register(this);
        loadSongs();
    }

    /**
     * The playlist is found by id among those the playlists tab lists, built-in ones included.
     * Only a stored playlist (id above 0) holds joins, so only it gets the add button.
     */
    private void showPlaylist(View view, long playlistId) {
        for (Playlist item : DatabaseManager.getInstance().getGreenDaoHelper().getPlaylistList(null, true, true)) {
            if (item.getId() == playlistId) {
                playlist = item;
            }
        }
        TextView tvTitle = view.findViewById(R.id.tv_list_title);
        tvTitle.setText(playlist.getShowedPlaylistName());
        tvTitle.setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.tv_no_data)).setText(R.string.playlist_no_songs);
        if (playlistId > 0) {
            View btnAdd = view.findViewById(R.id.btn_list_add);
            btnAdd.setVisibility(View.VISIBLE);
            btnAdd.setOnClickListener(v -> startActivity(
                    new Intent(context, PlaylistAddSongActivity.class).putExtra("PLAYLIST_ID", playlistId)));
        }
    }

    private void loadSongs() {
        songs.clear();
        songs.addAll(playlist != null ? ItemMenuHandler.getPlaylistSongs(context, playlist)
                : DatabaseManager.getInstance().getGreenDaoHelper().getSongList(
                MusicPreferences.getSongSort(context), MusicPreferences.isSongSortAscending(context)));
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(songs.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Reloads on a new sort and on any change to the songs, and a playlist's songs on a change to
     * a playlist.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event.getType() == EventType.SONG_SORT || event.getType() == EventType.SONG_LIST_CHANGED
                || event.getType() == EventType.SONG_DELETED
                || playlist != null && event.getType() == EventType.PLAYLIST_CHANGED) {
            loadSongs();
        }
    }

    @Override
    public void onSongClick(Song song, int position) {
        // The queue is the whole list as shown, starting at the tapped row.
        PlayerManager.playSongs(songs, position, true);
    }

    /**
     * SongMenu reads a Long tag on its anchor: a positive one is the id of the playlist the row is
     * in, and a negative one a built-in list. The songs tab is no playlist, so its tag is 0.
     */
    @Override
    public void onSongMenuClick(View v, Song song, int position) {
        v.setTag(playlist != null ? playlist.getId() : 0L);
        songMenu.showSongMenu(v, song, position, songs);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
        super.onDestroyView();
    }
}
