/*
 * Maps Song objects to and from rows of the SQLite table "SONG" for greenDAO's AbstractDao, keyed
 * by the Long id. Properties fixes each column's name and ordinal, createTable and dropTable
 * manage the schema, and bindValues and readEntity convert a Song to statement parameters and back
 * using those same ordinals. After an insert, the new row id is written back into the Song. Two
 * lazily built, cached queries load the songs of one folder and the songs that a join table links
 * to one playlist.
 */
package com.media.music.data.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

/** 
 * DAO for table "SONG".
*/
public class SongDao extends AbstractDao<Song, Long> {

    public static final String TABLENAME = "SONG";

    /**
     * Properties of entity Song.<br/>
     * Used for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 14 are the cursor offsets used in readEntity. Bind positions in bindValues
         * are these ordinals plus one. Keep all three in step when adding or reordering columns.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property CursorId = new Property(1, int.class, "cursorId", false, "CURSOR_ID");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property TrackNumber = new Property(3, int.class, "trackNumber", false, "TRACK_NUMBER");
        public final static Property Year = new Property(4, int.class, "year", false, "YEAR");
        public final static Property Duration = new Property(5, long.class, "duration", false, "DURATION");
        public final static Property Data = new Property(6, String.class, "data", false, "DATA");
        public final static Property DateModified = new Property(7, long.class, "dateModified", false, "DATE_MODIFIED");
        public final static Property AlbumId = new Property(8, int.class, "albumId", false, "ALBUM_ID");
        public final static Property AlbumName = new Property(9, String.class, "albumName", false, "ALBUM_NAME");
        public final static Property ArtistId = new Property(10, int.class, "artistId", false, "ARTIST_ID");
        public final static Property ArtistName = new Property(11, String.class, "artistName", false, "ARTIST_NAME");
        /**
         * Nullable, unlike the int and long columns, so a song saved without a folder keeps NULL
         * here and matches no folder query.
         */
        public final static Property FolderId = new Property(12, Long.class, "folderId", false, "FOLDER_ID");
        /**
         * The two boolean columns are stored as INTEGER 0 or 1 and read back as true for any
         * non-zero value.
         */
        public final static Property Exclude = new Property(13, boolean.class, "exclude", false, "EXCLUDE");
        public final static Property ExcludeOnlySongList = new Property(14, boolean.class, "excludeOnlySongList", false, "EXCLUDE_ONLY_SONG_LIST");
    }

    /**
     * Built on first use, then reused for every later call; access to these fields is guarded by
     * synchronizing on the DAO.
     */
    private Query<Song> folder_SongListQuery;
    private Query<Song> playlist_SongListQuery;

    public SongDao(DaoConfig config) {
        super(config);
    }
    
    public SongDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // For example, createTable(db, true) gives CREATE TABLE IF NOT EXISTS "SONG" (...), which
        // does nothing when the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns of primitive fields are NOT NULL, while TEXT columns and FOLDER_ID accept NULL,
        // matching the object-typed fields of Song.
        db.execSQL("CREATE TABLE " + constraint + "\"SONG\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CURSOR_ID\" INTEGER NOT NULL ," + // 1: cursorId
                "\"TITLE\" TEXT," + // 2: title
                "\"TRACK_NUMBER\" INTEGER NOT NULL ," + // 3: trackNumber
                "\"YEAR\" INTEGER NOT NULL ," + // 4: year
                "\"DURATION\" INTEGER NOT NULL ," + // 5: duration
                "\"DATA\" TEXT," + // 6: data
                "\"DATE_MODIFIED\" INTEGER NOT NULL ," + // 7: dateModified
                "\"ALBUM_ID\" INTEGER NOT NULL ," + // 8: albumId
                "\"ALBUM_NAME\" TEXT," + // 9: albumName
                "\"ARTIST_ID\" INTEGER NOT NULL ," + // 10: artistId
                "\"ARTIST_NAME\" TEXT," + // 11: artistName
                "\"FOLDER_ID\" INTEGER," + // 12: folderId
                "\"EXCLUDE\" INTEGER NOT NULL ," + // 13: exclude
                "\"EXCLUDE_ONLY_SONG_LIST\" INTEGER NOT NULL );"); // 14: excludeOnlySongList
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // For example, dropTable(db, true) runs DROP TABLE IF EXISTS "SONG" and so does not fail
        // when the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SONG\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Song entity) {
        // Cleared first so that null values (id, texts, folderId) leave their positions NULL.
        stmt.clearBindings();
 
        // A song built for a new scan has a null id, so position 1 stays NULL and SQLite assigns
        // the next AUTOINCREMENT key on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getCursorId());
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
        stmt.bindLong(4, entity.getTrackNumber());
        stmt.bindLong(5, entity.getYear());
        stmt.bindLong(6, entity.getDuration());
        String data = entity.getData();
        if (data != null) {
            stmt.bindString(7, data);
        }
        stmt.bindLong(8, entity.getDateModified());
        stmt.bindLong(9, entity.getAlbumId());
        String albumName = entity.getAlbumName();
        if (albumName != null) {
            stmt.bindString(10, albumName);
        }
        stmt.bindLong(11, entity.getArtistId());
        String artistName = entity.getArtistName();
        if (artistName != null) {
            stmt.bindString(12, artistName);
        }
        Long folderId = entity.getFolderId();
        if (folderId != null) {
            stmt.bindLong(13, folderId);
        }
        // Encoded as 1 or 0 here; readEntity turns any non-zero value back into true.
        stmt.bindLong(14, entity.getExclude() ? 1L: 0L);
        stmt.bindLong(15, entity.getExcludeOnlySongList() ? 1L: 0L);
    }

    /**
     * This Android SQLiteStatement overload binds the same positions in the same way, so a column
     * change must be made in both overloads.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Song entity) {
        // Same rule as the other overload.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getCursorId());
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
        stmt.bindLong(4, entity.getTrackNumber());
        stmt.bindLong(5, entity.getYear());
        stmt.bindLong(6, entity.getDuration());
        String data = entity.getData();
        if (data != null) {
            stmt.bindString(7, data);
        }
        stmt.bindLong(8, entity.getDateModified());
        stmt.bindLong(9, entity.getAlbumId());
        String albumName = entity.getAlbumName();
        if (albumName != null) {
            stmt.bindString(10, albumName);
        }
        stmt.bindLong(11, entity.getArtistId());
        String artistName = entity.getArtistName();
        if (artistName != null) {
            stmt.bindString(12, artistName);
        }
        Long folderId = entity.getFolderId();
        if (folderId != null) {
            stmt.bindLong(13, folderId);
        }
        stmt.bindLong(14, entity.getExclude() ? 1L: 0L);
        stmt.bindLong(15, entity.getExcludeOnlySongList() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column offset + 0 is _id; a NULL there gives a null key instead of 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Song readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull first, so Long and String fields come back null
        // rather than a default value; primitive columns are read directly.
        Song entity = new Song(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // cursorId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.getInt(offset + 3), // trackNumber
            cursor.getInt(offset + 4), // year
            cursor.getLong(offset + 5), // duration
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // data
            cursor.getLong(offset + 7), // dateModified
            cursor.getInt(offset + 8), // albumId
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // albumName
            cursor.getInt(offset + 10), // artistId
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // artistName
            cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12), // folderId
            cursor.getShort(offset + 13) != 0, // exclude
            cursor.getShort(offset + 14) != 0 // excludeOnlySongList
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Song entity, int offset) {
        // Fills an existing Song in place, overwriting every stored field including id; the
        // unstored fields posInPlaylist and fromAudioBook keep their current values.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCursorId(cursor.getInt(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTrackNumber(cursor.getInt(offset + 3));
        entity.setYear(cursor.getInt(offset + 4));
        entity.setDuration(cursor.getLong(offset + 5));
        entity.setData(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setDateModified(cursor.getLong(offset + 7));
        entity.setAlbumId(cursor.getInt(offset + 8));
        entity.setAlbumName(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setArtistId(cursor.getInt(offset + 10));
        entity.setArtistName(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setFolderId(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
        entity.setExclude(cursor.getShort(offset + 13) != 0);
        entity.setExcludeOnlySongList(cursor.getShort(offset + 14) != 0);
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Song entity, long rowId) {
        // The row id SQLite returned becomes the song's id, so later updates, deletes and
        // Song.equals (which compares ids) find this row. For example, a scanned song inserted as
        // row 42 gets id 42, and hasKey then returns true.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Song entity) {
        // A null entity gives a null key here instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    public boolean hasKey(Song entity) {
        // Unlike getKey, this dereferences entity, so it must be given a non-null Song.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows update() to rewrite existing rows, for example when the exclude
        // flags change.
        return true;
    }
    
    /**
     * Internal query to resolve the "songList" to-many relationship of Folder: the songs whose
     * FolderId is the folder's id.
     */
    public List<Song> _queryFolder_SongList(Long folderId) {
        // Synchronized so that two threads calling at the same time build the shared query only
        // once.
        synchronized (this) {
            if (folder_SongListQuery == null) {
                QueryBuilder<Song> queryBuilder = queryBuilder();
                // null is only a placeholder; each call sets the real folder id as parameter 0.
                queryBuilder.where(Properties.FolderId.eq(null));
                folder_SongListQuery = queryBuilder.build();
            }
        }
        // The query is built once with a placeholder; parameter 0 is the folder id.
        Query<Song> query = folder_SongListQuery.forCurrentThread();
        query.setParameter(0, folderId);
        // Returns the songs whose FOLDER_ID equals the given id, read through readEntity.
        return query.list();
    }

    /**
     * Internal query to resolve the "songList" to-many relationship of Playlist: the songs that a
     * JoinSongWithPlayList row links to the playlist.
     */
    public List<Song> _queryPlaylist_SongList(Long playlistId) {
        // Synchronized like the folder query, so the cached query is built once even under
        // concurrent calls.
        synchronized (this) {
            if (playlist_SongListQuery == null) {
                QueryBuilder<Song> queryBuilder = queryBuilder();
                // Joins JoinSongWithPlayList rows whose SongId equals the song's primary key, then
                // keeps only the rows of one playlist.
                queryBuilder.join(JoinSongWithPlayList.class, JoinSongWithPlayListDao.Properties.SongId)
                    .where(JoinSongWithPlayListDao.Properties.PlaylistId.eq(playlistId));
                playlist_SongListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own copy of the query, so setting its parameter
        // does not affect other threads.
        Query<Song> query = playlist_SongListQuery.forCurrentThread();
        // Overwrites the playlist id the cached query was first built with, so each call lists the
        // songs of the playlist passed in.
        query.setParameter(0, playlistId);
        return query.list();
    }

}
