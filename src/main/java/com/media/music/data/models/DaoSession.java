package com.media.music.data.models;

import java.util.Map;

import org.greenrobot.a.c.d;
import org.greenrobot.a.c_2;
import org.greenrobot.a.d.a_2;

/**
 * Holds one DAO per entity table. All DAOs are built from configs taken from the map passed in by
 * DaoMaster.
 */
public class DaoSession extends c_2 {

    private final a_2 audioBookDaoConfig;
    private final a_2 folderDaoConfig;
    private final a_2 historyDaoConfig;
    private final a_2 joinSongWithPlayListDaoConfig;
    private final a_2 playedPositionDaoConfig;
    private final a_2 playlistDaoConfig;
    private final a_2 songDaoConfig;

    private final AudioBookDao audioBookDao;
    private final FolderDao folderDao;
    private final HistoryDao historyDao;
    private final JoinSongWithPlayListDao joinSongWithPlayListDao;
    private final PlayedPositionDao playedPositionDao;
    private final PlaylistDao playlistDao;
    private final SongDao songDao;

    public DaoSession(org.greenrobot.a.b.a_2 db, d type, Map<Class<? extends org.greenrobot.a.a_2<?, ?>>, a_2> daoConfigMap) {
        super(db);

        // daoConfigMap must hold an entry for each DAO class read below. A missing entry makes
        // get() return null, and this constructor throws NullPointerException.
        audioBookDaoConfig = daoConfigMap.get(AudioBookDao.class).a();
        // type is applied to each config before any DAO is constructed from it, so each DAO starts
        // with the session type already set.
        audioBookDaoConfig.a(type);

        folderDaoConfig = daoConfigMap.get(FolderDao.class).a();
        folderDaoConfig.a(type);

        historyDaoConfig = daoConfigMap.get(HistoryDao.class).a();
        historyDaoConfig.a(type);

        joinSongWithPlayListDaoConfig = daoConfigMap.get(JoinSongWithPlayListDao.class).a();
        joinSongWithPlayListDaoConfig.a(type);

        playedPositionDaoConfig = daoConfigMap.get(PlayedPositionDao.class).a();
        playedPositionDaoConfig.a(type);

        playlistDaoConfig = daoConfigMap.get(PlaylistDao.class).a();
        playlistDaoConfig.a(type);

        songDaoConfig = daoConfigMap.get(SongDao.class).a();
        songDaoConfig.a(type);

        audioBookDao = new AudioBookDao(audioBookDaoConfig, this);
        folderDao = new FolderDao(folderDaoConfig, this);
        historyDao = new HistoryDao(historyDaoConfig, this);
        joinSongWithPlayListDao = new JoinSongWithPlayListDao(joinSongWithPlayListDaoConfig, this);
        playedPositionDao = new PlayedPositionDao(playedPositionDaoConfig, this);
        playlistDao = new PlaylistDao(playlistDaoConfig, this);
        songDao = new SongDao(songDaoConfig, this);

        // Each entity class is registered once with its own DAO. A new entity needs both a DAO
        // field and a line here.
        registerDao(AudioBook.class, audioBookDao);
        registerDao(Folder.class, folderDao);
        registerDao(History.class, historyDao);
        registerDao(JoinSongWithPlayList.class, joinSongWithPlayListDao);
        registerDao(PlayedPosition.class, playedPositionDao);
        registerDao(Playlist.class, playlistDao);
        registerDao(Song.class, songDao);
    }
    
    /**
     * Calls c() on all seven configs. A DAO added to this session must also be added to this list.
     */
    public void clear() {
        audioBookDaoConfig.c();
        folderDaoConfig.c();
        historyDaoConfig.c();
        joinSongWithPlayListDaoConfig.c();
        playedPositionDaoConfig.c();
        playlistDaoConfig.c();
        songDaoConfig.c();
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
