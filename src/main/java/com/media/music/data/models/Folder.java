package com.media.music.data.models;

import org.greenrobot.greendao.DaoException;

import java.util.List;

/**
 * A directory holding songs, stored in table "FOLDER". Songs point to it through Song.folderId.
 * Exclusion is kept on the songs, not here.
 */
public class Folder {

    private Long id;
    private String name;
    private String path;
    private long lastModified;

    /** Songs of this folder, loaded on first access by getSongList. */
    private List<Song> songList;

    /** Set by FolderDao when the entity is loaded or saved; needed by getSongList. */
    private transient DaoSession daoSession;

    /** Leaves id null, so saving inserts a new row. */
    public Folder(String name, String path, long lastModified) {
        this.name = name;
        this.path = path;
        this.lastModified = lastModified;
    }

    public Folder(Long id, String name, String path, long lastModified) {
        this(name, path, lastModified);
        this.id = id;
    }

    public Folder() {
    }

    /** Called by FolderDao when the entity is attached. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    /**
     * The songs whose FolderId is this folder's id. Resolved once and then kept for the
     * life of this object; throws DaoException for a folder that no session has loaded or saved.
     */
    public List<Song> getSongList() {
        if (songList == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            List<Song> songListNew = daoSession.getSongDao()._queryFolder_SongList(id);
            synchronized (this) {
                if (songList == null) {
                    songList = songListNew;
                }
            }
        }
        return songList;
    }
}
