/*
 * Maps Playlist objects to rows of the PLAYLIST table and back through greenDAO's AbstractDao.
 * bindValues writes an entity into an insert or update statement by position and stores the
 * favorite flag as 1 or 0. readEntity turns a cursor row back into a Playlist and reads that flag
 * back as a boolean. After an insert, updateKeyAfterInsert copies the new row id into the entity.
 * attachEntity passes the stored session to each Playlist, so that its song list can later be
 * queried through the join table.
 */
package com.media.music.data.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "PLAYLIST".
*/
public class PlaylistDao extends AbstractDao<Playlist, Long> {

    /**
     * Must match the quoted table name in createTable and dropTable.
     */
    public static final String TABLENAME = "PLAYLIST";

    /**
     * Properties of entity Playlist.<br/>
     * Used for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 4 are the cursor offsets used in readEntity. Bind positions in bindValues
         * are these ordinals plus one.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PlaylistName = new Property(1, String.class, "playlistName", false, "PLAYLIST_NAME");
        /**
         * Stored in an INTEGER column as 1 or 0, because SQLite has no boolean type.
         */
        public final static Property Favorite = new Property(2, boolean.class, "favorite", false, "FAVORITE");
        public final static Property Created = new Property(3, long.class, "created", false, "CREATED");
        public final static Property Modified = new Property(4, long.class, "modified", false, "MODIFIED");
    }

    /**
     * Stays null when the one-argument constructor is used; every Playlist attached through such a
     * DAO then gets a null session, and its getSongList throws DaoException.
     */
    private DaoSession daoSession;


    public PlaylistDao(DaoConfig config) {
        super(config);
    }
    
    public PlaylistDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // PLAYLIST_NAME may be NULL; FAVORITE, CREATED and MODIFIED are NOT NULL to match
        // primitive fields. Nothing in the schema limits the table to one favorite row.
        db.execSQL("CREATE TABLE " + constraint + "\"PLAYLIST\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PLAYLIST_NAME\" TEXT," + // 1: playlistName
                "\"FAVORITE\" INTEGER NOT NULL ," + // 2: favorite
                "\"CREATED\" INTEGER NOT NULL ," + // 3: created
                "\"MODIFIED\" INTEGER NOT NULL );"); // 4: modified
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL throw; either way
        // all playlist rows are lost, while their link rows stay in JOIN_SONG_WITH_PLAY_LIST.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PLAYLIST\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Playlist entity) {
        // Cleared first so that a null id or name leaves its position NULL.
        stmt.clearBindings();
 
        // Example: a Playlist with a null id, name "Road", favorite false, created 500 and
        // modified 600 binds "Road", 0, 500 and 600 to positions 2 to 5, and SQLite assigns the
        // _id.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String playlistName = entity.getPlaylistName();
        if (playlistName != null) {
            stmt.bindString(2, playlistName);
        }
        stmt.bindLong(3, entity.getFavorite() ? 1L: 0L);
        stmt.bindLong(4, entity.getCreated());
        stmt.bindLong(5, entity.getModified());
    }

    /**
     * Must bind exactly as the DatabaseStatement overload above, including the 1 or 0 for
     * favorite.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Playlist entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String playlistName = entity.getPlaylistName();
        if (playlistName != null) {
            stmt.bindString(2, playlistName);
        }
        stmt.bindLong(3, entity.getFavorite() ? 1L: 0L);
        stmt.bindLong(4, entity.getCreated());
        stmt.bindLong(5, entity.getModified());
    }

    /** Hands the session to the entity so that its songList can be resolved. */
    @Override
    protected final void attachEntity(Playlist entity) {
        super.attachEntity(entity);
        // From here on, Playlist.getSongList can query the join rows. It caches its result until
        // resetSongList is called, so it does not see later link changes before that.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Playlist readEntity(Cursor cursor, int offset) {
        // The comparison with zero means any non-zero FAVORITE value reads as true, not only 1.
        Playlist entity = new Playlist(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // playlistName
            cursor.getShort(offset + 2) != 0, // favorite
            cursor.getLong(offset + 3), // created
            cursor.getLong(offset + 4) // modified
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Playlist entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPlaylistName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFavorite(cursor.getShort(offset + 2) != 0);
        entity.setCreated(cursor.getLong(offset + 3));
        entity.setModified(cursor.getLong(offset + 4));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Playlist entity, long rowId) {
        // The SQLite rowid equals _id for this INTEGER PRIMARY KEY table, so the entity now holds
        // its stored key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Playlist entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    public boolean hasKey(Playlist entity) {
        // Only a null id counts as no key, so an unsaved playlist built with a negative id reports
        // true here; a null entity throws NullPointerException.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
