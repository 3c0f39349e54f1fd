package com.media.music.ui.playlist.addsong.song;

import android.content.Context;
import android.os.Bundle;

import com.media.music.data.DatabaseManager;
import com.media.music.data.local.dao.GreenDAOHelper;
import com.media.music.data.local.preferences.MusicPreferences;
import com.media.music.data.models.JoinSongWithPlayList;
import com.media.music.data.models.Playlist;
import com.media.music.data.models.Song;
import com.media.music.data.models.sorts.SongSort;
import com.media.music.pservices.playlists.RecentSongsProvider;
import com.media.music.pservices.playlists.TopSongsProvider;
import com.media.music.ui.base.BasePresenter;
import com.utility.DebugLog;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Adds the songs of one song, album, artist, folder or playlist to the playlists the user picks.
 */
public class SongToPlaylistPresenter extends BasePresenter<SongToPlaylistView> {
    private Context context;
    private GreenDAOHelper daoHelper;
    private List<Song> songs = new ArrayList<>();
    /**
     * The playlist the screen was opened for, which is not offered; -1 when it was opened for
     * something else.
     */
    private long sourcePlaylistId = -1;

    public SongToPlaylistPresenter(Context context) {
        this.context = context;
        daoHelper = DatabaseManager.getInstance().getGreenDaoHelper();
    }

    /**
     * Loads the songs named by the one extra the opener put (SONG_ID, ALBUM_NAME, ARTIST_NAME,
     * FOLDER_ID or PLAYLIST_ID), then shows them as the subtitle and the playlists to pick from.
     */
    public void loadArguments(Bundle arguments) {
        SongSort sort = MusicPreferences.getSongSort(context);
        boolean ascending = MusicPreferences.isSongSortAscending(context);
        String subtitle = "";
        if (arguments.containsKey("SONG_ID")) {
            Song song = daoHelper.getSong(arguments.getLong("SONG_ID"));
            songs.add(song);
            subtitle = song.getTitle();
        } else if (arguments.containsKey("ALBUM_NAME")) {
            subtitle = arguments.getString("ALBUM_NAME");
            songs = daoHelper.getSongListInAlbum(subtitle, sort, ascending);
        } else if (arguments.containsKey("ARTIST_NAME")) {
            subtitle = arguments.getString("ARTIST_NAME");
            songs = daoHelper.getSongListOfArtist(subtitle, sort, ascending);
        } else if (arguments.containsKey("FOLDER_ID")) {
            long folderId = arguments.getLong("FOLDER_ID");
            songs = daoHelper.getSongListInFolder(folderId, sort, ascending);
            subtitle = daoHelper.getFolder(folderId).getName();
        } else if (arguments.containsKey("PLAYLIST_ID")) {
            sourcePlaylistId = arguments.getLong("PLAYLIST_ID");
            songs = getPlaylistSongs(sourcePlaylistId, sort, ascending);
            // The system lists (negative ids) have no row of their own, so the name is looked up
            // in the full list.
            for (Playlist playlist : daoHelper.getPlaylistList(null, true, true)) {
                if (playlist.getId() == sourcePlaylistId) {
                    subtitle = playlist.getShowedPlaylistName();
                }
            }
        }
        if (songs == null) {
            songs = new ArrayList<>();
        }
        SongToPlaylistView view = getMvpView();
        if (view != null) {
            view.showSubtitle(subtitle);
        }
        showPlaylists();
    }

    /**
     * -1 is recently played, -2 most played and -3 recently added, as GreenDAOHelper.getPlaylistList
     * names them; other ids are stored playlists.
     */
    private List<Song> getPlaylistSongs(long playlistId, SongSort sort, boolean ascending) {
        if (playlistId == -1L) {
            return daoHelper.getSongListInHistory(sort, ascending);
        } else if (playlistId == -2L) {
            return TopSongsProvider.getSongs(context);
        } else if (playlistId == -3L) {
            return RecentSongsProvider.getSongs(context);
        }
        return daoHelper.getSongListOfPlaylist(playlistId, sort, ascending);
    }

    /**
     * Offers the favorites and the user's playlists in the playlists tab's sort, less the one the
     * screen was opened for.
     */
    private void showPlaylists() {
        List<Playlist> playlists = daoHelper.getPlaylistList(MusicPreferences.getPlaylistSort(context),
                MusicPreferences.isPlaylistSortAscending(context), false);
        List<Playlist> offered = new ArrayList<>();
        for (Playlist playlist : playlists) {
            if (playlist.getId() != sourcePlaylistId) {
                offered.add(playlist);
            }
        }
        SongToPlaylistView view = getMvpView();
        if (view != null) {
            view.showPlaylists(offered);
        }
    }

    public boolean isPlaylistNameExist(String name) {
        return daoHelper.getPlaylistByName(name) != null;
    }

    /**
     * Saves an empty playlist of that name and shows the playlists again.
     */
    public void createPlaylist(String name) {
        long now = System.currentTimeMillis();
        daoHelper.savePlayList(new Playlist(null, name, false, now, now));
        showPlaylists();
    }

    /**
     * Adds the songs to each chosen playlist off the main thread, skipping those already in it.
     */
    public void savePlaylistJoins(final List<Playlist> playlists) {
        Observable.create((ObservableEmitter<Boolean> emitter) -> saveJoins(playlists, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(saved -> onJoinsSaved(), throwable -> DebugLog.loge(throwable.getMessage()));
    }

    private void saveJoins(List<Playlist> playlists, ObservableEmitter<Boolean> emitter) {
        List<JoinSongWithPlayList> joins = new ArrayList<>();
        for (Playlist playlist : playlists) {
            for (Song song : songs) {
                if (!daoHelper.isExistSongInPlayList(song.getId(), playlist.getId())) {
                    JoinSongWithPlayList join = new JoinSongWithPlayList();
                    join.setPlaylistId(playlist.getId());
                    join.setSongId(song.getId());
                    joins.add(join);
                }
            }
        }
        daoHelper.saveJoins(joins);
        emitter.onNext(true);
        emitter.onComplete();
    }

    private void onJoinsSaved() {
        SongToPlaylistView view = getMvpView();
        if (view != null) {
            view.onSongsAdded();
        }
    }
}
