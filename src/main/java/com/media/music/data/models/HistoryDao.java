/*
 * Maps History objects to rows of the HISTORY table and back through greenDAO's AbstractDao.
 * bindValues writes an entity into an insert or update statement by position, and readKey and
 * readEntity rebuild a key or an entity from a cursor row. updateKeyAfterInsert stores the new row
 * id in the entity. Unlike the FOLDER and PLAYLIST DAOs, this one keeps no session and attaches
 * nothing, because History has no related list to load.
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
 * DAO for table "HISTORY".
*/
public class HistoryDao extends AbstractDao<History, Long> {

    /**
     * Must match the quoted table name in createTable and dropTable.
     */
    public static final String TABLENAME = "HISTORY";

    /**
     * Properties of entity History.<br/>
     * Used for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 2 are the cursor offsets used in readEntity. Bind positions in bindValues
         * are these ordinals plus one.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SongId = new Property(1, long.class, "songId", false, "SONG_ID");
        public final static Property TimePlayed = new Property(2, long.class, "timePlayed", false, "TIME_PLAYED");
    }


    public HistoryDao(DaoConfig config) {
        super(config);
    }
    
    public HistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // SONG_ID and TIME_PLAYED are NOT NULL to match the primitive long fields. No UNIQUE
        // constraint is placed on SONG_ID, so the table itself accepts several rows for one song.
        db.execSQL("CREATE TABLE " + constraint + "\"HISTORY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"SONG_ID\" INTEGER NOT NULL ," + // 1: songId
                "\"TIME_PLAYED\" INTEGER NOT NULL );"); // 2: timePlayed
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, the call does nothing when the table is absent; with false, a
        // missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HISTORY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, History entity) {
        // Cleared first so that a null id leaves position 1 NULL and SQLite assigns a new _id.
        stmt.clearBindings();
 
        // Example: new History(42, 1000) has a null id, so position 1 stays NULL, position 2 gets
        // 42 and position 3 gets 1000.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getSongId());
        stmt.bindLong(3, entity.getTimePlayed());
    }

    /**
     * Must bind exactly as the DatabaseStatement overload above.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, History entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getSongId());
        stmt.bindLong(3, entity.getTimePlayed());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public History readEntity(Cursor cursor, int offset) {
        // offset is the cursor index of _id; songId and timePlayed follow at offset + 1 and offset
        // + 2, so with offset 3 they come from columns 4 and 5.
        History entity = new History(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // songId
            cursor.getLong(offset + 2) // timePlayed
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, History entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSongId(cursor.getLong(offset + 1));
        entity.setTimePlayed(cursor.getLong(offset + 2));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(History entity, long rowId) {
        // The SQLite rowid equals _id for this INTEGER PRIMARY KEY table, so the entity now holds
        // its stored key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(History entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    public boolean hasKey(History entity) {
        // Only a null id means unsaved. A null entity throws NullPointerException here, while
        // getKey returns null for it.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
