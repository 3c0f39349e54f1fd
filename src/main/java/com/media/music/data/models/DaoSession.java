/*
 * Gives one set of DAOs that share a database and an identity scope. For each DAO, the constructor
 * copies its config from the master's map, sets up the requested identity scope on the copy,
 * builds the DAO on it, and registers it under its entity class. Getters hand out these DAOs, and
 * clear empties every cached entity so that later loads read from the database again.
 */
package com.media.music.data.models;

import java.util.Map;

import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the master's configs; each holds this session's identity scope, so
     * sessions do not share cached entities.
     */
    private final DaoConfig audioBookDaoConfig;
    private final DaoConfig folderDaoConfig;
    private final DaoConfig historyDaoConfig;
    private final DaoConfig joinSongWithPlayListDaoConfig;
    private final DaoConfig playedPositionDaoConfig;
    private final DaoConfig playlistDaoConfig;
    private final DaoConfig songDaoConfig;

    private final AudioBookDao audioBookDao;
    private final FolderDao folderDao;
    private final HistoryDao historyDao;
    private final JoinSongWithPlayListDao joinSongWithPlayListDao;
    private final PlayedPositionDao playedPositionDao;
    private final PlaylistDao playlistDao;
    private final SongDao songDao;

    public DaoSession(org.greenrobot.greendao.database.Database db, IdentityScopeType type, Map<Class<? extends org.greenrobot.greendao.AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloning keeps the scope set up below out of the shared map; the map must hold an entry
        // for each of these seven DAO classes, or get returns null and the clone call throws.
        audioBookDaoConfig = daoConfigMap.get(AudioBookDao.class).clone();
        audioBookDaoConfig.initIdentityScope(type);

        folderDaoConfig = daoConfigMap.get(FolderDao.class).clone();
        folderDaoConfig.initIdentityScope(type);

        historyDaoConfig = daoConfigMap.get(HistoryDao.class).clone();
        historyDaoConfig.initIdentityScope(type);

        joinSongWithPlayListDaoConfig = daoConfigMap.get(JoinSongWithPlayListDao.class).clone();
        joinSongWithPlayListDaoConfig.initIdentityScope(type);

        playedPositionDaoConfig = daoConfigMap.get(PlayedPositionDao.class).clone();
        playedPositionDaoConfig.initIdentityScope(type);

        playlistDaoConfig = daoConfigMap.get(PlaylistDao.class).clone();
        playlistDaoConfig.initIdentityScope(type);

        songDaoConfig = daoConfigMap.get(SongDao.class).clone();
        songDaoConfig.initIdentityScope(type);

        // Each DAO is built on its already scoped config and on this session, which AudioBookDao
        // passes on to its base class.
        audioBookDao = new AudioBookDao(audioBookDaoConfig, this);
        folderDao = new FolderDao(folderDaoConfig, this);
        historyDao = new HistoryDao(historyDaoConfig, this);
        joinSongWithPlayListDao = new JoinSongWithPlayListDao(joinSongWithPlayListDaoConfig, this);
        playedPositionDao = new PlayedPositionDao(playedPositionDaoConfig, this);
        playlistDao = new PlaylistDao(playlistDaoConfig, this);
        songDao = new SongDao(songDaoConfig, this);

        // Registering by entity class lets the base session's generic methods find the right DAO
        // for a given object.
        registerDao(AudioBook.class, audioBookDao);
        registerDao(Folder.class, folderDao);
        registerDao(History.class, historyDao);
        registerDao(JoinSongWithPlayList.class, joinSongWithPlayListDao);
        registerDao(PlayedPosition.class, playedPositionDao);
        registerDao(Playlist.class, playlistDao);
        registerDao(Song.class, songDao);
    }
    
    /**
     * Calls clearIdentityScope() on all seven configs. A DAO added to this session must also be added to this list.
     */
    public void clear() {
        // Entities already handed out remain usable objects but are no longer cached, so a later
        // load may return a different instance for the same key.
        audioBookDaoConfig.clearIdentityScope();
        folderDaoConfig.clearIdentityScope();
        historyDaoConfig.clearIdentityScope();
        joinSongWithPlayListDaoConfig.clearIdentityScope();
        playedPositionDaoConfig.clearIdentityScope();
        playlistDaoConfig.clearIdentityScope();
        songDaoConfig.clearIdentityScope();
    }

    public AudioBookDao getAudioBookDao() {
        return audioBookDao;
    }

    public FolderDao getFolderDao() {
        return folderDao;
    }

    public HistoryDao getHistoryDao() {
        return historyDao;
    }

    public JoinSongWithPlayListDao getJoinSongWithPlayListDao() {
        return joinSongWithPlayListDao;
    }

    public PlayedPositionDao getPlayedPositionDao() {
        return playedPositionDao;
    }

    public PlaylistDao getPlaylistDao() {
        return playlistDao;
    }

    public SongDao getSongDao() {
        return songDao;
    }

}
