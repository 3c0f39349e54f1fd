/*
 * Maps PlayedPosition objects to rows of the PLAYED_POSITION table and back through greenDAO's
 * AbstractDao. bindValues writes a song id and a stopping position into an insert or update
 * statement by position. readKey and readEntity rebuild the key or the whole entity from a cursor
 * row at a given offset, and updateKeyAfterInsert stores the new row id in the entity. No session
 * is kept, because PlayedPosition has no related list to load.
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
 * DAO for table "PLAYED_POSITION".
*/
public class PlayedPositionDao extends AbstractDao<PlayedPosition, Long> {

    /**
     * Must match the quoted table name in createTable and dropTable.
     */
    public static final String TABLENAME = "PLAYED_POSITION";

    /**
     * Properties of entity PlayedPosition.<br/>
     * Used for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 2 are the cursor offsets used in readEntity. Bind positions in bindValues
         * are these ordinals plus one.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SongId = new Property(1, long.class, "songId", false, "SONG_ID");
        public final static Property TimeFinished = new Property(2, long.class, "timeFinished", false, "TIME_FINISHED");
    }


    public PlayedPositionDao(DaoConfig config) {
        super(config);
    }
    
    public PlayedPositionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Both data columns are NOT NULL to match the primitive long fields. The schema does not
        // limit a song to one row, because SONG_ID is not UNIQUE.
        db.execSQL("CREATE TABLE " + constraint + "\"PLAYED_POSITION\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"SONG_ID\" INTEGER NOT NULL ," + // 1: songId
                "\"TIME_FINISHED\" INTEGER NOT NULL );"); // 2: timeFinished
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL throw; either way
        // every saved position is lost.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PLAYED_POSITION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PlayedPosition entity) {
        // Cleared first so that a null id leaves position 1 NULL and SQLite assigns a new _id.
        stmt.clearBindings();
 
        // Example: new PlayedPosition(42, 95000) has a null id, so position 1 stays NULL, position
        // 2 gets 42 and position 3 gets 95000.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getSongId());
        stmt.bindLong(3, entity.getTimeFinished());
    }

    /**
     * Must bind exactly as the DatabaseStatement overload above.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, PlayedPosition entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getSongId());
        stmt.bindLong(3, entity.getTimeFinished());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public PlayedPosition readEntity(Cursor cursor, int offset) {
        // offset is the cursor index of _id, so with offset 2 the songId comes from column 3 and
        // timeFinished from column 4.
        PlayedPosition entity = new PlayedPosition(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // songId
            cursor.getLong(offset + 2) // timeFinished
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, PlayedPosition entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSongId(cursor.getLong(offset + 1));
        entity.setTimeFinished(cursor.getLong(offset + 2));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(PlayedPosition entity, long rowId) {
        // The SQLite rowid equals _id for this INTEGER PRIMARY KEY table, so later updates of this
        // entity address the row just inserted.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(PlayedPosition entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    public boolean hasKey(PlayedPosition entity) {
        // Only a null id counts as unsaved; a null entity throws NullPointerException, unlike
        // getKey.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
