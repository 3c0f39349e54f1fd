package com.media.music.data.models;

import com.media.music.BaseApplication;
import com.sja.music.mp3.musicplayer.R;

import org.greenrobot.greendao.DaoException;

import java.util.List;

/**
 * A playlist, stored in table "PLAYLIST"; its songs are linked through JoinSongWithPlayList rows.
 * The favorites playlist is the row with favorite true. GreenDAOHelper also builds unsaved
 * playlists with negative ids for the system lists (recently played, most played, recently added).
 */
public class Playlist {

    private Long id;
    private String playlistName;
    private boolean favorite;
    private long created;
    private long modified;

    /** Songs of this playlist, loaded on first access by getSongList. */
    private List<Song> songList;

    /** Set by PlaylistDao when the entity is loaded or saved; needed by getSongList. */
    private transient DaoSession daoSession;

    public Playlist(Long id, String playlistName, boolean favorite, long created, long modified) {
        this.id = id;
        this.playlistName = playlistName;
        this.favorite = favorite;
        this.created = created;
        this.modified = modified;
    }

    public Playlist() {
    }

    /** Called by PlaylistDao when the entity is attached. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    /**
     * The name to show. The favorites playlist's stored name carries a time suffix, so it shows the
     * localized favorites title instead.
     */
    public String getShowedPlaylistName() {
        if (favorite) {
            return BaseApplication.appContext.getString(R.string.tab_favorite_title);
        }
        return playlistName;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPlaylistName() {
        return playlistName;
    }

    public void setPlaylistName(String playlistName) {
        this.playlistName = playlistName;
    }

    public boolean getFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public long getModified() {
        return modified;
    }

    public void setModified(long modified) {
        this.modified = modified;
    }

    /**
     * The songs that JoinSongWithPlayList rows link to this playlist. Resolved once and then kept
     * until resetSongList; throws DaoException for a playlist that no session has loaded or saved.
     */
    public List<Song> getSongList() {
        if (songList == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            List<Song> songListNew = daoSession.getSongDao()._queryPlaylist_SongList(id);
            synchronized (this) {
                if (songList == null) {
                    songList = songListNew;
                }
            }
        }
        return songList;
    }

    /** Drops the cached songs so the next getSongList queries the joins again. */
    public synchronized void resetSongList() {
        songList = null;
    }
}
