/*
 * Wraps one greenDAO DaoSession with the app's queries and writes for songs, folders, playlists,
 * playlist links, audio books, play history and saved play positions. Most writes post an EventBus
 * MessageEvent afterwards so listeners can refresh. Every public method checks the session before
 * any database access; when it is null, the method does nothing or returns a fallback such as an
 * empty list, null, Song.EMPTY_SONG, 0, false or true. The list queries that hide short songs read
 * the hide preference into the shared time field just before building their query. Related rows
 * are removed here rather than by the database: deleting songs or playlists also deletes their
 * JoinSongWithPlayList rows, and deleting folders, artists or albums goes through deleteSongs,
 * which deletes the audio files too.
 */
package com.media.music.data.local.dao;

import android.content.Context;

import com.media.music.data.DatabaseManager;
import com.media.music.data.local.preferences.MusicPreferences;
import com.media.music.data.models.AudioBook;
import com.media.music.data.models.AudioBookDao;
import com.media.music.data.models.DaoSession;
import com.media.music.data.models.Folder;
import com.media.music.data.models.FolderDao;
import com.media.music.data.models.History;
import com.media.music.data.models.HistoryDao;
import com.media.music.data.models.JoinSongWithPlayList;
import com.media.music.data.models.JoinSongWithPlayListDao;
import com.media.music.data.models.PlayedPosition;
import com.media.music.data.models.PlayedPositionDao;
import com.media.music.data.models.Playlist;
import com.media.music.data.models.PlaylistDao;
import com.media.music.data.models.Song;
import com.media.music.data.models.SongDao;
import com.media.music.data.models.sorts.PlaylistSort;
import com.media.music.data.models.sorts.SongSort;
import com.media.music.events.EventType;
import com.media.music.events.MessageEvent;
import com.media.music.ui.settings.LocaleHelper;
import com.media.music.utils.storage.FileUtils;
import com.sja.music.mp3.musicplayer.R;
import com.utility.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.query.WhereCondition;
import org.greenrobot.greendao.Property;

public class GreenDAOHelper {
    /**
     * Used to read MusicPreferences and to resolve string resources such as playlist titles.
     */
    private Context mContext;
    /**
     * May be null; a null session turns every method into a no-op or a fallback return.
     */
    private DaoSession mDaoSession;
    /**
     * Hide threshold shared by the duration-filtered list queries. Each of them overwrites it from
     * MusicPreferences right before querying, so it only holds the value used by the last such
     * call. It is 0 when hiding is off, and because the test is strictly greater, songs with
     * duration 0 are still dropped.
     */
    long time = 0;
    /**
     * Stores the context and session as given; a null session is accepted.
     */
    public GreenDAOHelper(Context context, DaoSession daoSession) {
        this.mContext = context;
        this.mDaoSession = daoSession;
    }

    /**
     * greenDAO save inserts when the song has no key and updates otherwise. No change event is
     * posted, unlike updateSong.
     */
    public void saveSong(Song bean) {
        if (mDaoSession != null && bean != null) {
            SongDao songDao = mDaoSession.getSongDao();
            songDao.save(bean);
        }
    }

    /**
     * Writes the entity by its primary key, then posts SONG_LIST_CHANGED.
     */
    public void updateSong(Song bean) {
        if (mDaoSession != null && bean != null) {
            SongDao songDao = mDaoSession.getSongDao();
            songDao.update(bean);
            org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(EventType.SONG_LIST_CHANGED));
        }
    }
    /**
     * Before writing the song, links it to the Folder row for its parent directory, creating that
     * row when no folder with the path is stored.
     */
    public void insertOrReplaceSong(Song bean) {
        if (mDaoSession != null && bean != null) {
            File folder = new File(bean.data).getParentFile();
            // The folder link is only set when the parent directory exists on disk; otherwise the
            // song keeps its current folder id.
            if (folder.exists()) {
                Folder folderStore = getFolderByPath(folder.getPath());
                if (folderStore == null) {
                    folderStore = new Folder(folder.getName(), folder.getPath(),
                            folder.lastModified());
                    // Saved through the DatabaseManager singleton's helper. greenDAO's insert sets
                    // the generated id on folderStore, which the next line reads.
                    DatabaseManager.getInstance().getGreenDaoHelper().saveFolder(folderStore);
                }
                bean.setFolderId(folderStore.getId());
            }
            SongDao songDao = mDaoSession.getSongDao();
            // Drops cached Song entities from the DAO's identity scope, so the replace and later
            // loads do not hand back stale in-memory objects.
            songDao.detachAll();
            songDao.insertOrReplace(bean);
            org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(EventType.SONG_LIST_CHANGED));
        }
    }

    /**
     * Updates each song in its own statement rather than in one transaction, then posts a single
     * SONG_LIST_CHANGED for the batch.
     */
    public void updateSongs(List<Song> songs) {
        if (mDaoSession != null && songs != null && !songs.isEmpty()) {
            SongDao songDao = mDaoSession.getSongDao();
            for (Song song : songs) {
                songDao.update(song);
            }
            org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(EventType.SONG_LIST_CHANGED));
        }
    }

    public void deleteAllSongs() {
        if (mDaoSession != null) {
            SongDao songDao = mDaoSession.getSongDao();
            songDao.deleteAll();
            org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(EventType.SONG_LIST_CHANGED));
        }
    }

    /**
     * Only songs returned by getSongList are checked, so songs at or below the hide threshold are
     * never examined here. Rows whose file is missing are deleted one by one, and the event is
     * posted whenever the list was non-empty, even if nothing was deleted.
     */
    public void scanAndDeleteSongsDoestNotExist() {
        if (mDaoSession != null) {
            SongDao songDao = mDaoSession.getSongDao();
            List<Song> songs = getSongList();
            if (songs != null && !songs.isEmpty()) {
                for (Song song : songs) {
                    File file = new File(song.getData());
                    if (!file.exists()) {
                        DebugLog.logd("Delete song: " + song.getData());
                        songDao.delete(song);
                    }
                }
                org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(EventType.SONG_LIST_CHANGED));
            }
        }
    }

    /**
     * Merges freshly scanned songs with their stored rows, matched by file path, so that a rescan
     * keeps stored choices and updates rows instead of adding duplicates.
     */
    public void saveSongs(List<Song> songs) {
        if (mDaoSession != null && songs != null && !songs.isEmpty()) {
            SongDao songDao = mDaoSession.getSongDao();
            for (Song song : songs) {
                if (song != null) {
                    try {
                        Song bean = getSongByPath(song.getData());
                        if (bean != null) {
                            // Stored values win for the song-list-only exclusion flag and for the
                            // album and artist names, replacing what the scan produced.
                            song.setExcludeOnlySongList(bean.getExcludeOnlySongList());
                            // Exclusion only carries over one way. Incoming false with stored true
                            // becomes true, and incoming true stays true even when the stored row
                            // is false, so a rescan never clears an exclusion.
                            if (!song.getExclude() && bean.getExclude()) {
                                song.setExclude(bean.getExclude());
                            }
                            song.setAlbumName(bean.getAlbumName());
                            song.setArtistName(bean.getArtistName());
                            // Copying the stored id makes saveInTx update the existing row. Songs
                            // without a stored match keep their own id and are inserted when it is
                            // null.
                            song.setId(bean.getId());
                        }
                    } catch (Exception e) {
                        // A failure while merging one song is logged, and that song is still saved
                        // with whatever was merged before the failure.
                        DebugLog.loge(e);
                    }
                }
            }
            // All songs, merged or not, are written in one transaction; no change event is posted.
            songDao.saveInTx(songs);
        }
    }

    /**
     * Returns null when no row has this key, but Song.EMPTY_SONG when the session is missing, so
     * callers can get either value.
     */
    public Song getSong(long id) {
        if (mDaoSession != null) {
            SongDao songDao = mDaoSession.getSongDao();
            return songDao.load(id);
        }

        return Song.EMPTY_SONG;
    }

    /**
     * Returns the song with this exact path, or null when none matches. Song.EMPTY_SONG comes back
     * for a missing session, a null or empty path, or a failed query.
     */
    public Song getSongByPath(String data) {
        if (mDaoSession != null && data != null && !data.isEmpty()) {
            SongDao songDao = mDaoSession.getSongDao();
            try {
                WhereCondition condition = SongDao.Properties.Data.eq(data);
                org.greenrobot.greendao.query.QueryBuilder<Song> builder = songDao.queryBuilder();
                // limit(1) stops unique() from throwing when several rows share a path; the first
                // row found is returned.
                builder = builder.limit(1);
                builder = builder.where(condition);
                return builder.build().unique();
            } catch (Exception e) {

            }
        }
        return Song.EMPTY_SONG;
    }

    /**
     * Inserts or updates by key without posting an event; saveAudioBooks is the variant that
     * notifies.
     */
    public void saveAudioBook(AudioBook audioBook) {
        if (mDaoSession != null && audioBook != null) {
            AudioBookDao audioBookDao = mDaoSession.getAudioBookDao();
            audioBookDao.save(audioBook);
        }
    }

    public void updateAudioBook(AudioBook audioBook) {
        if (mDaoSession != null && audioBook != null) {
            AudioBookDao audioBookDao = mDaoSession.getAudioBookDao();
            audioBookDao.update(audioBook);
        }
    }

    public void saveAudioBooks(List<AudioBook> audioBooks) {
        if (mDaoSession != null && audioBooks != null && !audioBooks.isEmpty()) {
            AudioBookDao audioBookDao = mDaoSession.getAudioBookDao();
            audioBookDao.saveInTx(audioBooks);
        }
        // The post sits outside the guard, so AUDIO_BOOK_LIST_CHANGED is sent even for a null or
        // empty list or a missing session.
        org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(EventType.AUDIO_BOOK_LIST_CHANGED));
    }

    public void deleteAudioBook(AudioBook audioBook) {
        if (mDaoSession != null && audioBook != null) {
            AudioBookDao audioBookDao = mDaoSession.getAudioBookDao();
            audioBookDao.delete(audioBook);
        }
    }

    /**
     * Deletes one row per statement, outside a transaction, and posts no event.
     */
    public void deleteAudioBooks(List<AudioBook> audioBooks) {
        if (mDaoSession != null && audioBooks != null && !audioBooks.isEmpty()) {
            AudioBookDao audioBookDao = mDaoSession.getAudioBookDao();
            for (AudioBook book : audioBooks) {
                audioBookDao.delete(book);
            }
        }
    }

    public List<AudioBook> getAudioBooks() {
        if (mDaoSession != null) {
            AudioBookDao audioBookDao = mDaoSession.getAudioBookDao();
            // Ordered by Order ascending, the same value getAllSongsInAudioBook copies into each
            // song's playlist position.
            return audioBookDao.queryBuilder().orderAsc(AudioBookDao.Properties.Order).list();
        }
        return new ArrayList<>();
    }

    public AudioBook getAnAudioBook(long trackId) {
        if (mDaoSession != null) {
            AudioBookDao audioBookDao = mDaoSession.getAudioBookDao();
            // Matches TrackId, which holds a song's cursor id, not the audio book's own key.
            // unique() returns null when nothing matches and throws if several rows share the
            // track id.
            return audioBookDao.queryBuilder().where(AudioBookDao.Properties.TrackId.eq(trackId)).build().unique();
        }
        return null;
    }

    /**
     * Sets each audio book's Order to the index of its track in songs, so the stored order follows
     * the list the caller passes. songs must be non-null whenever any audio book exists.
     */
    public void saveSongOrderInAudioSong(List<Song> songs) {
        if (mDaoSession != null) {
            AudioBookDao audioBookDao = mDaoSession.getAudioBookDao();
            List<AudioBook> audioBooks = audioBookDao.queryBuilder().list();
            if (audioBooks != null && !audioBooks.isEmpty()) {
                Map<Integer, Integer> map = new HashMap<>();
                for (int i = 0; i < songs.size(); i++) {
                    // Maps cursor id to list index. With cursor ids [42, 7] the map is {42=0,
                    // 7=1}, so the audio book for track 7 gets order 1. If a cursor id repeats,
                    // its last index wins.
                    map.put(songs.get(i).getCursorId(), i);
                }
                for (AudioBook audioBook : audioBooks) {
                    Integer pos = map.get(audioBook.getTrackId());
                    // Audio books whose track is not in songs keep their previous order.
                    if (pos != null) {
                        audioBook.setOrder(pos);
                    }
                }
                // Every audio book is written back in one transaction, whether or not its order
                // changed.
                audioBookDao.updateInTx(audioBooks);
            }

        }
    }

    /**
     * Loads every audio book sorted by Order descending and returns the first one's order. It
     * returns 0 both for an empty table and for a table whose largest order is 0.
     */
    public int getMaxPosOfAudioBook() {
        if (mDaoSession == null) {
            return 0;
        }
        AudioBookDao audioBookDao = mDaoSession.getAudioBookDao();
        List<AudioBook> audioBooks = audioBookDao.queryBuilder().orderDesc(AudioBookDao.Properties.Order).list();
        if (audioBooks != null && audioBooks.size() > 0) {
            return audioBooks.get(0).getOrder();
        } else {
            return 0;
        }
    }

    /**
     * Returns the library songs that have audio book entries, each marked as coming from the audio
     * book and sorted by its entry's Order. As a side effect, entries whose track matches no song
     * are deleted, and if no entry matches at all, the whole audio book table is cleared.
     */
    public List<Song> getAllSongsInAudioBook() {
        if (mDaoSession != null) {
            SongDao songDao = mDaoSession.getSongDao();
            List<AudioBook> audioBooks = getAudioBooks();
            if (audioBooks != null && !audioBooks.isEmpty()) {
                // Track ids are cursor ids, so songs are matched on CursorId rather than on their
                // primary key.
                List<Integer> realIds = new ArrayList<>();
                for (AudioBook audioBook : audioBooks) {
                    realIds.add(audioBook.getTrackId());
                }
                org.greenrobot.greendao.query.QueryBuilder<Song> builder = songDao.queryBuilder();
                builder = builder.where(SongDao.Properties.CursorId.in(realIds));
                List<Song> songs = builder.list();
                if (songs != null && songs.size() > 0) {
                    AudioBookDao audioBookDao = mDaoSession.getAudioBookDao();
                    // Drop audio book entries whose song is no longer in the library
                    Iterator<AudioBook> iterator = audioBooks.iterator();
                    // The iterator's remove keeps the in-memory list in step with the deleted
                    // rows, so the map built next holds only surviving entries. Each check scans
                    // all songs.
                    while (iterator.hasNext()) {
                        AudioBook audioBook = iterator.next();
                        boolean have = false;
                        for (Song song : songs) {
                            if (audioBook.getTrackId() == song.getCursorId()) {
                                have = true;
                                break;
                            }
                        }
                        if (!have) {
                            iterator.remove();
                            audioBookDao.delete(audioBook);
                        }
                    }
                    // One entry per track id; if two entries share a track, the one later in Order
                    // overwrites the earlier.
                    Map<Integer, AudioBook> map = new HashMap<>();
                    for (AudioBook audioBook : audioBooks) {
                        map.put(audioBook.getTrackId(), audioBook);
                    }
                    for (Song song : songs) {
                        AudioBook audioBook = map.get(song.getCursorId());
                        if (audioBook != null) {
                            // Each song takes its entry's Order. Entries for track 5 with order 2
                            // and track 9 with order 0 give positions 2 and 0, and the sort below
                            // puts the track 9 song first.
                            song.setPosInPlaylist(audioBook.getOrder());
                        } else {
                            song.setPosInPlaylist(0);
                        }
                        song.setFromAudioBook(true);
                    }
                    // Ascending by position. Songs with equal positions keep their query order
                    // because Collections.sort is stable.
                    Collections.sort(songs, new Comparator<Song>() {
                        @Override
                        public int compare(Song o1, Song o2) {
                            return o1.getPosInPlaylist() - o2.getPosInPlaylist();
                        }
                    });
                    return songs;
                } else {
                    // No stored track id matched a song, so every audio book row is removed and an
                    // empty list is returned.
                    mDaoSession.getAudioBookDao().deleteAll();
                }
            }

        }
        return new ArrayList<>();
    }

    /**
     * trackId is matched by getAnAudioBook against TrackId, not the primary key. An audio
     * book for that track must exist, since the result is used without a null check.
     */
    public void updateSongInAudioBookPosition(long trackId, long pos) {
        if (mDaoSession != null) {
            AudioBook audioBook = getAnAudioBook(trackId);
            audioBook.setSeekPos(pos);
            mDaoSession.getAudioBookDao().update(audioBook);
            // AUDIO_BOOK_LIST_CHANGED is posted after every seek update, even though only one row
            // changed.
            org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(EventType.AUDIO_BOOK_LIST_CHANGED));
        }
    }

    /**
     * Exact path match. Returns null for a missing session, a null or empty path, no match, or a
     * failed query; limit(1) stops unique() from throwing on duplicate paths.
     */
    public Folder getFolderByPath(String filePath) {
        if (mDaoSession != null && filePath != null && !filePath.isEmpty()) {
            FolderDao folderDao = mDaoSession.getFolderDao();
            try {
                WhereCondition condition = FolderDao.Properties.Path.eq(filePath);
                org.greenrobot.greendao.query.QueryBuilder<Folder> builder = folderDao.queryBuilder();
                builder = builder.limit(1);
                builder = builder.where(condition);
                return builder.build().unique();
            } catch (Exception e) {

            }
        }
        return null;
    }

    /**
     * Inner join with songs on FolderId, filtered to excluded songs, so a folder is listed when at
     * least one of its songs is excluded. distinct removes the repeat rows the join yields per
     * song.
     */
    public List<Folder> getExcludeFolder() {
        if (mDaoSession != null) {
            FolderDao folderDao = mDaoSession.getFolderDao();
            org.greenrobot.greendao.query.QueryBuilder<Folder> builder = folderDao.queryBuilder();
            org.greenrobot.greendao.query.QueryBuilder<Folder> qb = builder.preferLocalizedStringOrder();
            qb.join(Song.class, SongDao.Properties.FolderId)
                    .where(SongDao.Properties.Exclude.eq(true));
            return qb.distinct().list();
        }
        return new ArrayList<>();
    }

    /**
     * True when the folder holds at least one excluded song. The whole distinct result list is
     * built only to test its size.
     */
    public boolean isExcludeFolder(long folderId) {
        if (mDaoSession != null) {
            FolderDao folderDao = mDaoSession.getFolderDao();
            org.greenrobot.greendao.query.QueryBuilder<Folder> builder = folderDao.queryBuilder();
            org.greenrobot.greendao.query.QueryBuilder<Folder> qb = builder.preferLocalizedStringOrder();
            qb.join(Song.class, SongDao.Properties.FolderId)
                    .where(SongDao.Properties.Exclude.eq(true), SongDao.Properties.FolderId.eq(folderId));
            return qb.distinct().list().size() > 0;
        }
        return false;
    }

    /**
     * Lists folders with at least one non-excluded song. A folder holding both kinds appears here
     * and in getExcludeFolder, and a folder with no songs appears in neither.
     */
    public List<Folder> getIncludeFolder() {
        if (mDaoSession != null) {
            FolderDao folderDao = mDaoSession.getFolderDao();
            org.greenrobot.greendao.query.QueryBuilder<Folder> builder = folderDao.queryBuilder();
            org.greenrobot.greendao.query.QueryBuilder<Folder> qb = builder.preferLocalizedStringOrder();
            qb.join(Song.class, SongDao.Properties.FolderId)
                    .where(SongDao.Properties.Exclude.eq(false));
            return qb.distinct().list();
        }
        return new ArrayList<>();
    }

    /**
     * Sets or clears the exclude flag on every song whose FolderId is this folder's id, in one
     * transaction. The flag lives on the songs only; the Folder row is not changed. folder must be
     * non-null.
     */
    public void excludeFolder(Folder folder, boolean excluded) {
        if (mDaoSession != null) {
            SongDao songDao = mDaoSession.getSongDao();

            WhereCondition condition = SongDao.Properties.FolderId.eq(folder.getId());
            org.greenrobot.greendao.query.QueryBuilder<Song> builder = songDao.queryBuilder();
            builder = builder.preferLocalizedStringOrder();
            builder = builder.where(condition);
            List<Song> songs = builder.build().list();
            for (Song song : songs) {
                song.setExclude(excluded);
            }
            songDao.updateInTx(songs);
            org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(EventType.SONG_LIST_CHANGED));
        }
    }

    /**
     * Same as excludeFolder for several folders, using one IN query over their ids; folders must
     * be non-null.
     */
    public void excludeFolders(List<Folder> folders, boolean excluded) {
        if (mDaoSession != null) {
            SongDao songDao = mDaoSession.getSongDao();
            List<Long> ids = new ArrayList<>();
            for (Folder folder : folders) {
                ids.add(folder.getId());
            }

            WhereCondition condition = SongDao.Properties.FolderId.in(ids);
            org.greenrobot.greendao.query.QueryBuilder<Song> builder = songDao.queryBuilder();
            builder = builder.preferLocalizedStringOrder();
            builder = builder.where(condition);
            List<Song> songs = builder.build().list();
            for (Song song : songs) {
                song.setExclude(excluded);
            }
            songDao.updateInTx(songs);
            org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(EventType.SONG_LIST_CHANGED));
        }
    }

    /**
     * All songs longer than the hide threshold, by title, including excluded ones. With hiding on
     * and a threshold of 30000, a song with duration 30000 is dropped and one with 30001 is kept.
     */
    public List<Song> getSongList() {
        if (MusicPreferences.isOnOffHideSong(mContext)) {
            time = MusicPreferences.getDurationHideSong(mContext);
        } else {
            time = 0;
        }
        if (mDaoSession != null) {
            SongDao songDao = mDaoSession.getSongDao();
            return songDao.queryBuilder().preferLocalizedStringOrder()
                    .where(SongDao.Properties.Duration.gt(time))
                    .orderAsc(SongDao.Properties.Title).build().list();
        }
        return new ArrayList<>();
    }

    /**
     * Same filter as getSongList, longest first; excluded songs are included here too.
     */
    public List<Song> getSongListByDurationDesc() {
        if (MusicPreferences.isOnOffHideSong(mContext)) {
            time = MusicPreferences.getDurationHideSong(mContext);
        } else {
            time = 0;
        }
        if (mDaoSession != null) {
            SongDao songDao = mDaoSession.getSongDao();
            return songDao.queryBuilder().preferLocalizedStringOrder()
                    .where(SongDao.Properties.Duration.gt(time))
                    .orderDesc(SongDao.Properties.Duration).build().list();
        }
        return new ArrayList<>();
    }

    /**
     * Marks every song excluded and records whether the exclusion applies only to the song list.
     * saveInTx inserts songs that have no key and updates the rest.
     */
    public void excludeSongs(List<Song> songs, boolean excludePlaylist) {
        if (mDaoSession != null && songs != null && !songs.isEmpty()) {
            SongDao songDao = mDaoSession.getSongDao();
            for (Song song : songs) {
                song.setExclude(true);
                song.setExcludeOnlySongList(excludePlaylist);
            }

            songDao.saveInTx(songs);
            org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(EventType.SONG_LIST_CHANGED));
        }
    }

    /**
     * Clears both flags. It uses update rather than save, so it only writes rows that already
     * exist.
     */
    public void includeSongs(List<Song> songs) {
        if (mDaoSession != null && songs != null && !songs.isEmpty()) {
            SongDao songDao = mDaoSession.getSongDao();
            for (Song song : songs) {
                song.setExclude(false);
                song.setExcludeOnlySongList(false);
            }

            songDao.updateInTx(songs);
            org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(EventType.SONG_LIST_CHANGED));
        }
    }

    /**
     * Main song list: non-excluded songs longer than the hide threshold, ordered by the chosen
     * column. A null sort means NAME, and isAscending false reverses the order.
     */
    public List<Song> getSongList(SongSort songSort, boolean isAscending) {
        if (MusicPreferences.isOnOffHideSong(mContext)) {
            time = MusicPreferences.getDurationHideSong(mContext);
        } else {
            time = 0;
        }
        if (mDaoSession != null) {
            SongDao songDao = mDaoSession.getSongDao();
            if (songSort == null) {
                songSort = SongSort.NAME;
            }
            // Maps each SongSort to its column; the other sorted queries below repeat this
            // mapping.
            Property order = null;
            if (songSort == SongSort.NAME) {
                order = SongDao.Properties.Title;
            } else if (songSort == SongSort.ALBUM) {
                order = SongDao.Properties.AlbumName;
            } else if (songSort == SongSort.ARTIST) {
                order = SongDao.Properties.ArtistName;
            } else if (songSort == SongSort.DURATION) {
                order = SongDao.Properties.Duration;
            } else if (songSort == SongSort.DATE_MODIFIED) {
                order = SongDao.Properties.DateModified;
            }
            org.greenrobot.greendao.query.QueryBuilder<Song> builder = songDao.queryBuilder();
            builder = builder.preferLocalizedStringOrder();
            builder = builder.where(SongDao.Properties.Exclude.eq(false), SongDao.Properties.Duration.gt(time));
            if (isAscending) {
                builder = builder.orderAsc(order);
            } else {
                builder = builder.orderDesc(order);
            }
            return builder.build().list();
        }
        return new ArrayList<>();
    }

    /**
     * Excluded songs only, with no duration filter and without the localized string order the
     * other lists request, so short excluded songs are shown too.
     */
    public List<Song> getExcludeSongList(SongSort songSort, boolean isAscending) {
        if (mDaoSession != null) {
            SongDao songDao = mDaoSession.getSongDao();
            if (songSort == null) {
                songSort = SongSort.NAME;
            }
            Property order = null;
            if (songSort == SongSort.NAME) {
                order = SongDao.Properties.Title;
            } else if (songSort == SongSort.ALBUM) {
                order = SongDao.Properties.AlbumName;
            } else if (songSort == SongSort.ARTIST) {
                order = SongDao.Properties.ArtistName;
            } else if (songSort == SongSort.DURATION) {
                order = SongDao.Properties.Duration;
            } else if (songSort == SongSort.DATE_MODIFIED) {
                order = SongDao.Properties.DateModified;
            }
            org.greenrobot.greendao.query.QueryBuilder<Song> builder = songDao.queryBuilder();
            builder = builder.where(SongDao.Properties.Exclude.eq(true));
            if (isAscending) {
                builder = builder.orderAsc(order);
            } else {
                builder = builder.orderDesc(order);
            }
            return builder.build().list();
        }
        return new ArrayList<>();
    }

    /**
     * Songs in the given folder whose duration passes the hide threshold; excluded songs are not
     * filtered out here.
     */
    public List<Song> getSongListInFolder(Long folderId, SongSort songSort, boolean isAscending) {
        if (MusicPreferences.isOnOffHideSong(mContext)) {
            time = MusicPreferences.getDurationHideSong(mContext);
        } else {
            time = 0;
        }
        if (mDaoSession != null) {
            SongDao songDao = mDaoSession.getSongDao();
            // Detaching first makes the query build fresh Song objects instead of returning cached
            // instances.
            songDao.detachAll();
            if (songSort == null) {
                songSort = SongSort.NAME;
            }
            Property order = null;
            if (songSort == SongSort.NAME) {
                order = SongDao.Properties.Title;
            } else if (songSort == SongSort.ALBUM) {
                order = SongDao.Properties.AlbumName;
            } else if (songSort == SongSort.ARTIST) {
                order = SongDao.Properties.ArtistName;
            } else if (songSort == SongSort.DURATION) {
                order = SongDao.Properties.Duration;
            } else if (songSort == SongSort.DATE_MODIFIED) {
                order = SongDao.Properties.DateModified;
            }

            org.greenrobot.greendao.query.QueryBuilder<Song> builder = songDao.queryBuilder();


            builder = builder.preferLocalizedStringOrder();
            builder = builder.where(SongDao.Properties.FolderId.eq(folderId), SongDao.Properties.Duration.gt(time));
            if (isAscending) {
                builder = builder.orderAsc(order);
            } else {
                builder = builder.orderDesc(order);
            }
            return builder.build().list();
        }
        return new ArrayList<>();
    }

    public List<Song> getSongListInAlbum(String albumName, SongSort songSort, boolean isAscending) {
        if (MusicPreferences.isOnOffHideSong(mContext)) {
            time = MusicPreferences.getDurationHideSong(mContext);
        } else {
            time = 0;
        }
        if (mDaoSession != null) {
            SongDao songDao = mDaoSession.getSongDao();
            // Ordering an album's songs by album name would not order them among themselves, so
            // ALBUM falls back to NAME.
            if (songSort == null || songSort == SongSort.ALBUM) {
                songSort = SongSort.NAME;
            }
            Property order = null;
            if (songSort == SongSort.NAME) {
                order = SongDao.Properties.Title;
            } else if (songSort == SongSort.ALBUM) {
                order = SongDao.Properties.AlbumName;
            } else if (songSort == SongSort.ARTIST) {
                order = SongDao.Properties.ArtistName;
            } else if (songSort == SongSort.DURATION) {
                order = SongDao.Properties.Duration;
            } else if (songSort == SongSort.DATE_MODIFIED) {
                order = SongDao.Properties.DateModified;
            }
            org.greenrobot.greendao.query.QueryBuilder<Song> builder = songDao.queryBuilder();
            builder = builder.preferLocalizedStringOrder();
            // Exact album-name match; excluded songs are kept, and short songs are hidden as in
            // the other lists.
            builder = builder.where(SongDao.Properties.AlbumName.eq(albumName), SongDao.Properties.Duration.gt(time));
            if (isAscending) {
                builder = builder.orderAsc(order);
            } else {
                builder = builder.orderDesc(order);
            }
            return builder.build().list();
        }
        return new ArrayList<>();
    }

    public Song getASongOfPlaylist(Long playlistId) {
        if (mDaoSession != null) {
            SongDao songDao = mDaoSession.getSongDao();
            org.greenrobot.greendao.query.QueryBuilder<Song> builder = songDao.queryBuilder();
            builder = builder.preferLocalizedStringOrder().limit(1);
            // Inner join from Song's primary key to the join table's SongId, filtered by playlist.
            // With limit(1) and no ordering, the database decides which member comes back; the
            // result is null when the playlist is empty.
            builder.join(JoinSongWithPlayList.class, JoinSongWithPlayListDao.Properties.SongId)
                    .where(JoinSongWithPlayListDao.Properties.PlaylistId.eq(playlistId));
            return builder.build().unique();
        }
        return null;
    }

    public List<Song> getSongListOfPlaylist(Long playlistId, SongSort songSort, boolean isAscending) {
        if (mDaoSession != null) {
            SongDao songDao = mDaoSession.getSongDao();
            if (songSort == null) {
                songSort = SongSort.NAME;
            }
            Property order = null;
            if (songSort == SongSort.NAME) {
                order = SongDao.Properties.Title;
            } else if (songSort == SongSort.ALBUM) {
                order = SongDao.Properties.AlbumName;
            } else if (songSort == SongSort.ARTIST) {
                order = SongDao.Properties.ArtistName;
            } else if (songSort == SongSort.DURATION) {
                order = SongDao.Properties.Duration;
            } else if (songSort == SongSort.DATE_MODIFIED) {
                order = SongDao.Properties.DateModified;
            }

            org.greenrobot.greendao.query.QueryBuilder<Song> builder = songDao.queryBuilder();
            builder = builder.preferLocalizedStringOrder();
            // Playlist membership is keyed on Song's primary key, while history and audio books
            // key on CursorId. No exclusion or duration filter is applied.
            builder.join(JoinSongWithPlayList.class, JoinSongWithPlayListDao.Properties.SongId)
                    .where(JoinSongWithPlayListDao.Properties.PlaylistId.eq(playlistId));
            if (isAscending) {
                builder = builder.orderAsc(order);
            } else {
                builder = builder.orderDesc(order);
            }
            return builder.build().list();
        }
        return new ArrayList<>();
    }

    public List<Song> getSongListOfArtist(String artistName, SongSort songSort, boolean isAscending) {
        if (MusicPreferences.isOnOffHideSong(mContext)) {
            time = MusicPreferences.getDurationHideSong(mContext);
        } else {
            time = 0;
        }
        if (mDaoSession != null) {
            SongDao songDao = mDaoSession.getSongDao();
            // ARTIST falls back to NAME for the same reason ALBUM does in getSongListInAlbum; the
            // artist match is exact.
            if (songSort == null || songSort == SongSort.ARTIST) {
                songSort = SongSort.NAME;
            }
            Property order = null;
            if (songSort == SongSort.NAME) {
                order = SongDao.Properties.Title;
            } else if (songSort == SongSort.ALBUM) {
                order = SongDao.Properties.AlbumName;
            } else if (songSort == SongSort.ARTIST) {
                order = SongDao.Properties.ArtistName;
            } else if (songSort == SongSort.DURATION) {
                order = SongDao.Properties.Duration;
            } else if (songSort == SongSort.DATE_MODIFIED) {
                order = SongDao.Properties.DateModified;
            }
            org.greenrobot.greendao.query.QueryBuilder<Song> builder = songDao.queryBuilder();
            builder = builder.preferLocalizedStringOrder();
            builder = builder.where(SongDao.Properties.ArtistName.eq(artistName), SongDao.Properties.Duration.gt(time));
            if (isAscending) {
                builder = builder.orderAsc(order);
            } else {
                builder = builder.orderDesc(order);
            }
            return builder.build().list();
        }
        return new ArrayList<>();
    }

    public boolean isExistFolder(String path) {
        if (mDaoSession != null) {
            FolderDao folderDao = mDaoSession.getFolderDao();
            Folder folder = folderDao.queryBuilder().limit(1).where(FolderDao.Properties.Path.eq(path)).build().unique();
            return folder != null;
        }
        // Without a session, every path counts as already stored.
        return true;
    }

    /**
     * Exact title match; like isExistFolder, it answers true without a session.
     */
    public boolean isExistSongName(String songName) {
        if (mDaoSession != null) {
            SongDao songDao = mDaoSession.getSongDao();
            Song song = songDao.queryBuilder().limit(1).where(SongDao.Properties.Title.eq(songName)).build().unique();
            return song != null;
        }
        return true;
    }

    /**
     * Removes only the database row, not the file, unlike deleteSongs. The SONG_DELETED event
     * carries the path, album and artist, and the song's playlist links are deleted afterwards.
     * song must have a non-null id, since it is unboxed into songId.
     */
    public void deleteSong(Song song) {
        if (mDaoSession != null && song != null) {
            long songId = song.getId();
            SongDao songDao = mDaoSession.getSongDao();
            songDao.deleteByKey(song.getId());
            MessageEvent event = new MessageEvent(EventType.SONG_DELETED);
            event.setPath(song.getData());
            event.setAlbumName(song.getAlbumName());
            event.setArtistName(song.getArtistName());
            org.greenrobot.eventbus.EventBus.getDefault().post(event);
            deleteJoinPlayListBySongId(songId);
        }
    }

    public void deleteSongs(List<Song> songs) {
        if (mDaoSession != null && songs != null && !songs.isEmpty()) {
            List<Long> songIds = new ArrayList<>();
            SongDao songDao = mDaoSession.getSongDao();
            for (Song song : songs) {
                // Each audio file is deleted through FileUtils first, and the row is dropped only
                // when that reports success. Songs whose file could not be deleted stay in the
                // library and in their playlists.
                boolean isDeleted = FileUtils.deleteFile(mContext, song.getData());
                if (isDeleted) {
                    songIds.add(song.getId());
                    songDao.delete(song);
                }
            }
            org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(EventType.SONG_LIST_CHANGED));

            // Links are removed per deleted song id, with one query per song and one delete per
            // link.
            for (Long songId : songIds) {
                JoinSongWithPlayListDao joinDao = mDaoSession.getJoinSongWithPlayListDao();
                WhereCondition condition = JoinSongWithPlayListDao.Properties.SongId.eq(songId);
                org.greenrobot.greendao.query.QueryBuilder<JoinSongWithPlayList> builder = joinDao.queryBuilder();
                builder = builder.where(condition);
                List<JoinSongWithPlayList> joins = builder.build().list();
                if (joins != null && !joins.isEmpty()) {
                    for (JoinSongWithPlayList join : joins) {
                        joinDao.delete(join);
                    }
                }
            }
            // Posted with playlist id 101 after every call that reaches this point, even when no
            // song was deleted; saveJoins and deleteJoinPlayListBySongId use the same id.
            MessageEvent event = new MessageEvent(EventType.PLAYLIST_CHANGED);
            event.setPlaylistId(101);
            org.greenrobot.eventbus.EventBus.getDefault().post(event);
        }
    }

    public void savePlayList(Playlist playlist) {
        if (mDaoSession != null && playlist != null) {
            PlaylistDao playlistDao = mDaoSession.getPlaylistDao();
            playlistDao.save(playlist);
            org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(EventType.PLAYLIST_LIST_CHANGED));
        }
    }

    /**
     * User playlists sorted by the chosen column, with favorites and, when isCheckSystem is true,
     * three in-memory system entries placed in front. A null sort means NAME.
     */
    public List<Playlist> getPlaylistList(PlaylistSort playlistSort, boolean isAscending, boolean isCheckSystem) {
        if (mDaoSession != null) {
            PlaylistDao playlistDao = mDaoSession.getPlaylistDao();
            if (playlistSort == null) {
                playlistSort = PlaylistSort.NAME;
            }
            Property order = null;

            if (playlistSort == PlaylistSort.NAME) {
                order = PlaylistDao.Properties.PlaylistName;
            } else if (playlistSort == PlaylistSort.DATE_ADDED) {
                order = PlaylistDao.Properties.Created;
            } else if (playlistSort == PlaylistSort.DATE_MODIFIED) {
                order = PlaylistDao.Properties.Modified;
            }

            org.greenrobot.greendao.query.QueryBuilder<Playlist> builder = playlistDao.queryBuilder();
            builder = builder.preferLocalizedStringOrder();
            // The favorites row is filtered out here and added back at the front below, so the
            // sort never moves it.
            WhereCondition con = PlaylistDao.Properties.Favorite.notEq(true);
            builder = builder.where(con);

            if (isAscending) {
                builder = builder.orderAsc(order);
            } else {
                builder = builder.orderDesc(order);
            }
            List<Playlist> list = builder.build().list();
            if (list == null) {
                list = new ArrayList<>();
            }
            Playlist favorite = getFavoritesPlaylist();
            // System playlists use negative ids
            if (isCheckSystem) {
                // Each insert goes to index 0, so the final order is favorites, -3 recently added,
                // -2 most played, -1 recently played, then the sorted user playlists. These
                // entries are built in memory, not saved.
                list.add(0, new Playlist(-1L, mContext.getString(R.string.s_recently_played), false, 0L, 0L));
                list.add(0, new Playlist(-2L, mContext.getString(R.string.s_most_played), false, 0L, 0L));
                list.add(0, new Playlist(-3L, mContext.getString(R.string.s_recently_added), false, 0L, 0L));
            }
            if (favorite != null) {
                list.add(0, favorite);
            }
            return list;
        }
        return new ArrayList<>();
    }

    public Playlist getPlaylist(long id) {
        if (mDaoSession != null) {
            PlaylistDao playlistDao = mDaoSession.getPlaylistDao();
            // null when no row has this id or the session is missing.
            return playlistDao.load(id);
        }
        return null;
    }

    /**
     * Exact name lookup that falls back to the favorites playlist when name equals the localized
     * favorites title. The fallback is needed because saveFavoritesPlaylist appends a timestamp to
     * the stored name, so the plain title never matches the row directly.
     */
    public Playlist getPlaylistByName(String name) {
        if (mDaoSession != null) {
            PlaylistDao playlistDao = mDaoSession.getPlaylistDao();
            try {
                WhereCondition condition = PlaylistDao.Properties.PlaylistName.eq(name);
                // unique() throws when two playlists share the name; the catch turns that into the
                // fallback path.
                Playlist playlist = playlistDao.queryBuilder().where(condition).build().unique();
                if (playlist != null) {
                    return playlist;
                }
            } catch (Exception e) {

            }
            // The title is resolved through LocaleHelper's localized context, not through mContext
            // as saveFavoritesPlaylist does.
            String favoriteName = LocaleHelper.getLocalizedContext(mContext).getString(R.string.tab_favorite_title);
            if (favoriteName.equals(name)) {
                return getFavoritesPlaylist();
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Returns the single playlist flagged Favorite. It returns null when none exists, and also
     * when several exist, because unique() then throws and the exception is swallowed.
     */
    public Playlist getFavoritesPlaylist() {
        if (mDaoSession != null) {
            PlaylistDao playlistDao = mDaoSession.getPlaylistDao();
            try {
                WhereCondition condition = PlaylistDao.Properties.Favorite.eq(true);
                return playlistDao.queryBuilder().where(condition).build().unique();
            } catch (Exception e) {

            }
            return null;
        }
        return null;
    }

    /**
     * Creates a favorites row without checking for an existing one. Its name is the favorites
     * title followed directly by the current time in milliseconds, so each call gives a distinct
     * name.
     */
    public void saveFavoritesPlaylist() {
        if (mDaoSession != null) {
            PlaylistDao playlistDao = mDaoSession.getPlaylistDao();
            Playlist playlist = new Playlist();
            playlist.setFavorite(true);
            playlist.setPlaylistName(mContext.getString(R.string.tab_favorite_title) + System.currentTimeMillis());
            playlistDao.save(playlist);
            org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(EventType.PLAYLIST_LIST_CHANGED));
        }
    }

    /**
     * Always returns true, even when nothing was written; PLAYLIST_CHANGED carries this playlist's
     * id.
     */
    public boolean updatePlayList(Playlist newPlaylist) {
        if (mDaoSession != null && newPlaylist != null) {
            PlaylistDao playlistDao = mDaoSession.getPlaylistDao();
            playlistDao.update(newPlaylist);
            MessageEvent event = new MessageEvent(EventType.PLAYLIST_CHANGED);
            event.setPlaylistId(newPlaylist.getId());
            org.greenrobot.eventbus.EventBus.getDefault().post(event);
        }
        return true;
    }

    public boolean deletePlayList(Playlist playlist) {
        if (mDaoSession != null && playlist != null) {
            // Delegates to the id overload; the method always returns true.
            deletePlayList(playlist.getId());
        }
        return true;
    }

    /**
     * Deletes the playlist row and posts PLAYLIST_LIST_CHANGED, then removes its links, which
     * posts PLAYLIST_CHANGED only if the playlist had songs.
     */
    public void deletePlayList(long playlistId) {
        if (mDaoSession != null) {
            PlaylistDao playlistDao = mDaoSession.getPlaylistDao();
            playlistDao.deleteByKey(playlistId);
            org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(EventType.PLAYLIST_LIST_CHANGED));
            deleteJoinPlayListByPlaylistId(playlistId);
        }
    }

    /**
     * An exception from save is printed and swallowed, and no FOLDER_LIST_CHANGED is posted in
     * that case.
     */
    public void saveFolder(final Folder folder) {
        if (mDaoSession != null && folder != null) {
            FolderDao folderDao = mDaoSession.getFolderDao();
            try {
                folderDao.save(folder);
                org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(EventType.FOLDER_LIST_CHANGED));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void updateFolder(Folder folder) {
        if (mDaoSession != null && folder != null) {
            FolderDao folderDao = mDaoSession.getFolderDao();
            folderDao.update(folder);
            org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(EventType.FOLDER_CHANGED));
        }
    }

    public void deleteFolder(Folder folder) {
        if (mDaoSession != null && folder != null) {
            deleteFolder(folder.getId());
        }
    }

    /**
     * folderId must name a stored folder, since the loaded folder is used without a null check.
     * Its songs go through deleteSongs, which deletes their files, and the folder row is removed
     * afterwards even if some files could not be deleted.
     */
    public void deleteFolder(long folderId) {
        if (mDaoSession != null) {
            FolderDao folderDao = mDaoSession.getFolderDao();
            if (folderDao != null) {
                Folder folder = folderDao.load(folderId);
                deleteSongs(folder.getSongList());
                folderDao.deleteByKey(folderId);
                org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(EventType.FOLDER_LIST_CHANGED));
            }
        }
    }

    public Folder getFolder(long folderId) {
        if (mDaoSession != null) {
            FolderDao folderDao = mDaoSession.getFolderDao();
            return folderDao.load(folderId);
        }

        return null;
    }

    public void deleteAllFolders() {
        if (mDaoSession != null) {
            FolderDao folderDao = mDaoSession.getFolderDao();
            folderDao.deleteAll();
            org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(EventType.FOLDER_LIST_CHANGED));
        }
    }

    public List<Folder> getFoldersList() {
        if (mDaoSession != null) {
            FolderDao folderDao = mDaoSession.getFolderDao();
            // All folders by name ascending, using localized string ordering.
            return folderDao.queryBuilder().preferLocalizedStringOrder().orderAsc(FolderDao.Properties.Name).build().list();
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Adds or updates one song-playlist link and posts PLAYLIST_CHANGED with that link's playlist
     * id.
     */
    public void saveJoin(JoinSongWithPlayList join) {
        if (mDaoSession != null && join != null) {
            JoinSongWithPlayListDao joinSongWithPlayListDao =
                    mDaoSession.getJoinSongWithPlayListDao();
            joinSongWithPlayListDao.save(join);
            MessageEvent event = new MessageEvent(EventType.PLAYLIST_CHANGED);
            event.setPlaylistId(join.getPlaylistId());
            org.greenrobot.eventbus.EventBus.getDefault().post(event);
        }
    }

    /**
     * Writes all links in one transaction. The event carries id 101 rather than the links' own
     * playlist ids.
     */
    public void saveJoins(List<JoinSongWithPlayList> joins) {
        if (mDaoSession != null && joins != null && !joins.isEmpty()) {
            JoinSongWithPlayListDao joinSongWithPlayListDao = mDaoSession.getJoinSongWithPlayListDao();
            joinSongWithPlayListDao.saveInTx(joins);
            MessageEvent event = new MessageEvent(EventType.PLAYLIST_CHANGED);
            event.setPlaylistId(101);
            org.greenrobot.eventbus.EventBus.getDefault().post(event);
        }
    }

    /**
     * Answers true without a session; unique() throws if the song is linked to the playlist more
     * than once.
     */
    public boolean isExistSongInPlayList(long songId, long playlistId) {
        if (mDaoSession != null) {
            JoinSongWithPlayListDao joinSongWithPlayListDao = mDaoSession.getJoinSongWithPlayListDao();
            WhereCondition condition1 = JoinSongWithPlayListDao.Properties.SongId.eq(songId);
            WhereCondition condition2 = JoinSongWithPlayListDao.Properties.PlaylistId.eq(playlistId);
            return joinSongWithPlayListDao.queryBuilder().where(condition1, condition2).build().unique() != null;
        }
        return true;
    }

    /**
     * Does nothing when no single favorites playlist exists. At most one link per song and
     * playlist is expected, since unique() throws otherwise.
     */
    public void removeSongOutFavorite(long songId) {
        if (mDaoSession != null) {
            Playlist playlist = getFavoritesPlaylist();
            if (playlist == null) {
                return;
            }
            JoinSongWithPlayListDao joinSongWithPlayListDao = mDaoSession.getJoinSongWithPlayListDao();
            WhereCondition condition1 = JoinSongWithPlayListDao.Properties.SongId.eq(songId);

            WhereCondition condition2 = JoinSongWithPlayListDao.Properties.PlaylistId.eq(playlist.getId());
            JoinSongWithPlayList join = joinSongWithPlayListDao.queryBuilder().where(condition1, condition2).build().unique();
            if (join != null) {
                joinSongWithPlayListDao.delete(join);
                MessageEvent event = new MessageEvent(EventType.PLAYLIST_CHANGED);
                event.setPlaylistId(join.getPlaylistId());
                org.greenrobot.eventbus.EventBus.getDefault().post(event);
            }
        }
    }

    /**
     * Same as removeSongOutFavorite for an explicit playlist id; the event is posted only when a
     * link was found and deleted.
     */
    public void removeSongOutPlaylist(long songId, long playlistId) {
        if (mDaoSession != null) {
            JoinSongWithPlayListDao joinSongWithPlayListDao = mDaoSession.getJoinSongWithPlayListDao();
            WhereCondition condition1 = JoinSongWithPlayListDao.Properties.SongId.eq(songId);

            WhereCondition condition2 = JoinSongWithPlayListDao.Properties.PlaylistId.eq(playlistId);
            JoinSongWithPlayList join = joinSongWithPlayListDao.queryBuilder().where(condition1, condition2).build().unique();
            if (join != null) {
                joinSongWithPlayListDao.delete(join);
                MessageEvent event = new MessageEvent(EventType.PLAYLIST_CHANGED);
                event.setPlaylistId(join.getPlaylistId());
                org.greenrobot.eventbus.EventBus.getDefault().post(event);
            }
        }
    }

    /**
     * False when no single favorites playlist can be found, including when several rows are
     * flagged Favorite.
     */
    public boolean isExistSongInFavorites(long songId) {
        if (mDaoSession != null) {
            Playlist playlist = getFavoritesPlaylist();
            if (playlist == null) {
                return false;
            }
            JoinSongWithPlayListDao joinSongWithPlayListDao = mDaoSession.getJoinSongWithPlayListDao();
            WhereCondition condition1 = JoinSongWithPlayListDao.Properties.SongId.eq(songId);

            WhereCondition condition2 = JoinSongWithPlayListDao.Properties.PlaylistId.eq(playlist.getId());
            JoinSongWithPlayList join = joinSongWithPlayListDao.queryBuilder().where(condition1, condition2).build().unique();

            return join != null;
        }
        return false;
    }

    /**
     * Removes every link for the song, which may sit in several playlists. PLAYLIST_CHANGED with
     * id 101 is posted only when at least one link existed.
     */
    public void deleteJoinPlayListBySongId(long songId) {
        if (mDaoSession != null) {
            JoinSongWithPlayListDao joinSongWithPlayListDao = mDaoSession.getJoinSongWithPlayListDao();
            WhereCondition condition = JoinSongWithPlayListDao.Properties.SongId.eq(songId);
            List<JoinSongWithPlayList> joins = joinSongWithPlayListDao.queryBuilder().where(condition).build().list();
            if (joins != null && !joins.isEmpty()) {
                for (JoinSongWithPlayList join : joins) {
                    joinSongWithPlayListDao.delete(join);
                }
                MessageEvent event = new MessageEvent(EventType.PLAYLIST_CHANGED);
                event.setPlaylistId(101);
                org.greenrobot.eventbus.EventBus.getDefault().post(event);
            }
        }
    }

    /**
     * Removes every link of the playlist and posts PLAYLIST_CHANGED with that id only when there
     * were links.
     */
    public void deleteJoinPlayListByPlaylistId(long playlistId) {
        if (mDaoSession != null) {
            JoinSongWithPlayListDao joinSongWithPlayListDao = mDaoSession.getJoinSongWithPlayListDao();
            WhereCondition condition = JoinSongWithPlayListDao.Properties.PlaylistId.eq(playlistId);
            List<JoinSongWithPlayList> joins = joinSongWithPlayListDao.queryBuilder().where(condition).build().list();
            if (joins != null && !joins.isEmpty()) {
                for (JoinSongWithPlayList join : joins) {
                    joinSongWithPlayListDao.delete(join);
                }
                MessageEvent event = new MessageEvent(EventType.PLAYLIST_CHANGED);
                event.setPlaylistId(playlistId);
                org.greenrobot.eventbus.EventBus.getDefault().post(event);
            }
        }
    }

    /**
     * Deletes songs whose artist name matches exactly through deleteSongs, which also deletes
     * their files. Always returns true, whether or not anything was deleted.
     */
    public boolean deleteArtist(String artistName) {
        if (mDaoSession != null) {
            SongDao songDao = mDaoSession.getSongDao();
            WhereCondition condition = SongDao.Properties.ArtistName.eq(artistName);
            org.greenrobot.greendao.query.QueryBuilder<Song> builder = songDao.queryBuilder();
            builder = builder.where(condition);
            List<Song> songs = builder.build().list();
            if (songs != null && !songs.isEmpty()) {
                deleteSongs(songs);
            }
        }
        return true;
    }

    /**
     * Album counterpart of deleteArtist, with the same file deletion and the same always-true
     * result.
     */
    public boolean deleteAlbum(String albumName) {
        if (mDaoSession != null) {
            SongDao songDao = mDaoSession.getSongDao();
            WhereCondition condition = SongDao.Properties.AlbumName.eq(albumName);
            org.greenrobot.greendao.query.QueryBuilder<Song> builder = songDao.queryBuilder();
            builder = builder.where(condition);
            List<Song> songs = builder.build().list();
            if (songs != null && !songs.isEmpty()) {
                deleteSongs(songs);
            }
        }
        return true;
    }

    public boolean isExistSongInHistory(long songId) {
        if (mDaoSession != null) {
            HistoryDao historyDao = mDaoSession.getHistoryDao();
            WhereCondition condition = HistoryDao.Properties.SongId.eq(songId);
            // limit(1) stops unique() from throwing if duplicate rows exist.
            History history = historyDao.queryBuilder().limit(1).where(condition).build().unique();
            return history != null;
        }
        return false;
    }

    public void deleteSongHistory(long songId) {
        if (mDaoSession != null) {
            // The bulk delete runs as SQL without touching cached History entities.
            mDaoSession.queryBuilder(History.class).where(HistoryDao.Properties.SongId.eq(songId)).buildDelete().executeDeleteWithoutDetachingEntities();
            // Clearing the session drops every cached entity of every DAO, not only History, so no
            // deleted row lingers in memory.
            mDaoSession.clear();
        }
    }

    /**
     * Replaces any earlier row for the song with one stamped with the current time, so each song
     * keeps a single row holding its latest play time. It posts PLAYLIST_LIST_CHANGED, not a
     * history-specific event.
     */
    public void addSongHistory(long songId) {
        if (mDaoSession != null) {
            if (isExistSongInHistory(songId)) {
                deleteSongHistory(songId);
            }
            History history = new History(songId, System.currentTimeMillis());
            HistoryDao historyDao = mDaoSession.getHistoryDao();
            historyDao.save(history);
            org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(EventType.PLAYLIST_LIST_CHANGED));
        }
    }

    /**
     * History song ids are matched against Song.CursorId. The IN query does not keep the
     * TimePlayed order read above, so sortSong reorders the result. Songs whose file no longer
     * exists are left out but not deleted, and any exception yields an empty list.
     */
    public List<Song> getSongListInHistory(final SongSort songSort, final boolean isAscending) {
        if (mDaoSession != null) {
            try {
                HistoryDao historyDao = mDaoSession.getHistoryDao();
                org.greenrobot.greendao.query.QueryBuilder<History> builder = historyDao.queryBuilder();
                List<History> list = builder.orderAsc(HistoryDao.Properties.TimePlayed).build().list();
                List<Long> ids = new ArrayList<>();
                for (History history : list) {
                    ids.add(history.getSongId());
                }
                SongDao songDao = mDaoSession.getSongDao();
                org.greenrobot.greendao.query.QueryBuilder<Song> songBuilder = songDao.queryBuilder();
                List<Song> songs = songBuilder.where(SongDao.Properties.CursorId.in(ids)).list();
                // Walking from the end means a remove never shifts an index still to be visited.
                for (int i = songs.size() - 1; i >= 0; i--) {
                    File file = new File(songs.get(i).data);
                    if (!file.exists()) {
                        songs.remove(i);
                    }
                }
                songs = sortSong(songs, songSort, isAscending);
                return songs;
            } catch (Exception e) {

            }
            return new ArrayList<>();
        }
        return new ArrayList<>();
    }

    /**
     * Repeats getSongListInHistory's query and file check and returns the count, so the count
     * matches the list shown. The TimePlayed ordering has no effect on it.
     */
    public long getSongCountInHistory() {
        if (mDaoSession != null) {
            try {
                HistoryDao historyDao = mDaoSession.getHistoryDao();
                org.greenrobot.greendao.query.QueryBuilder<History> builder = historyDao.queryBuilder();
                List<History> list = builder.orderAsc(HistoryDao.Properties.TimePlayed).build().list();
                List<Long> ids = new ArrayList<>();
                for (History history : list) {
                    ids.add(history.getSongId());
                }
                SongDao songDao = mDaoSession.getSongDao();
                org.greenrobot.greendao.query.QueryBuilder<Song> songBuilder = songDao.queryBuilder();
                List<Song> songs = songBuilder.where(SongDao.Properties.CursorId.in(ids)).list();
                for (int i = songs.size() - 1; i >= 0; i--) {
                    File file = new File(songs.get(i).data);
                    if (!file.exists()) {
                        songs.remove(i);
                    }
                }
                return songs.size();
            } catch (Exception e) {

            }
            return 0;
        }
        return 0;
    }

    public boolean isExistSongInPlayedPosition(long songId) {
        if (mDaoSession != null) {
            PlayedPositionDao dao = mDaoSession.getPlayedPositionDao();
            WhereCondition condition = PlayedPositionDao.Properties.SongId.eq(songId);
            PlayedPosition position = dao.queryBuilder().limit(1).where(condition).build().unique();
            return position != null;
        }
        return false;
    }

    public void deleteSongInPlayedPosition(long songId) {
        if (mDaoSession != null) {
            // Same bulk delete and session clear as deleteSongHistory.
            mDaoSession.queryBuilder(PlayedPosition.class)
                    .where(PlayedPositionDao.Properties.SongId.eq(songId)).buildDelete().executeDeleteWithoutDetachingEntities();
            mDaoSession.clear();
        }
    }

    public void clearSongInPlayedPosition() {
        if (mDaoSession != null) {
            // Removes every saved position, whatever the save preference says.
            mDaoSession.getPlayedPositionDao().deleteAll();
        }
    }

    public void addSongInPlayedPosition(long songId, long playedPos) {
        // Writes only when the save-played-song preference is on. An earlier row for the song is
        // replaced, so saving 5000 and then 12000 leaves only 12000.
        if (MusicPreferences.isSavePlayedSong(mContext)) {
            if (mDaoSession != null) {
                if (isExistSongInPlayedPosition(songId)) {
                    deleteSongInPlayedPosition(songId);
                }
                PlayedPosition position = new PlayedPosition(songId, playedPos);
                PlayedPositionDao dao = mDaoSession.getPlayedPositionDao();
                dao.save(position);
            }
        }
    }

    public long getPlayedPosition(long songId) {
        if (mDaoSession != null) {
            try {
                PlayedPositionDao playedPositionDao = mDaoSession.getPlayedPositionDao();
                org.greenrobot.greendao.query.QueryBuilder<PlayedPosition> builder = playedPositionDao.queryBuilder();
                // IN with a single value acts as equality on SongId.
                PlayedPosition position = builder.limit(1).where(PlayedPositionDao.Properties.SongId.in(songId)).unique();
                if (position != null) {
                    return position.getTimeFinished();
                }
            } catch (Exception e) {

            }
            // A stored position of 0 and no stored row both come back as 0, as do a failed query
            // and a missing session.
            return 0;
        }
        return 0;
    }

    /**
     * Sorts items in place and returns the same list. Each branch gives s1 minus s2; ascending
     * negates it, and a positive result then puts s1 first. For DURATION ascending with 3000 and
     * 5000, -2000 becomes 2000, so the comparator returns -1 and the 3000 song comes first. A null
     * sort treats every pair as equal, so the stable Collections.sort keeps the input order.
     */
    private List<Song> sortSong(List<Song> items, final SongSort songSort, final boolean isAscending) {
        Collections.sort(items, new Comparator<Song>() {
            @Override
            public int compare(Song s1, Song s2) {
                long response = 0;
                if (songSort == SongSort.NAME) {
                    // Title, album and artist must be non-null in s1 for these branches; a null
                    // throws, and getSongListInHistory's catch then turns that into an empty list.
                    response = s1.title.compareTo(s2.title);
                } else if (songSort == SongSort.ALBUM) {
                    response = s1.albumName.compareTo(s2.albumName);
                } else if (songSort == SongSort.ARTIST) {
                    response = s1.artistName.compareTo(s2.artistName);
                } else if (songSort == SongSort.DURATION) {
                    // The difference is held in a long, and only its sign is used below.
                    response = s1.duration - s2.duration;
                } else if (songSort == SongSort.DATE_MODIFIED) {
                    response = s1.dateModified - s2.dateModified;
                }
                if (isAscending) {
                    response = -response;
                }
                if (response > 0) {
                    return -1;
                } else if (response < 0) {
                    return 1;
                }
                return 0;
            }
        });

        return items;
    }
}
