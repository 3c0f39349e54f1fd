/*
 * Maps AudioBook objects to rows of the AUDIO_BOOK table for greenDAO. It creates and drops the
 * table, binds entity fields to insert and update statements, and builds or refills entities from
 * cursor rows. Column positions in Properties, the CREATE statement, the bind indexes and the
 * cursor offsets all follow one order (id, seek position, status, order, track id), so a column
 * change must be made in all of them. The id is the Long key that the database assigns on insert.
 */
package com.media.music.data.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.Property;

/** 
 * DAO for table "AUDIO_BOOK".
*/
public class AudioBookDao extends AbstractDao<AudioBook, Long> {

    public static final String TABLENAME = "AUDIO_BOOK";

    /**
     * Properties of entity AudioBook.<br/>
     * Used for referencing column names.
    */
    public static class Properties {
        /**
         * The fifth argument is the column name; only Id is marked as the primary key, and its
         * column is _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SeekPos = new Property(1, long.class, "seekPos", false, "SEEK_POS");
        public final static Property Status = new Property(2, int.class, "status", false, "STATUS");
        public final static Property Order = new Property(3, int.class, "order", false, "ORDER");
        public final static Property TrackId = new Property(4, int.class, "trackId", false, "TRACK_ID");
    }


    public AudioBookDao(org.greenrobot.greendao.internal.DaoConfig config) {
        super(config);
    }
    
    public AudioBookDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every name is quoted, which lets a column be called ORDER; UNIQUE on TRACK_ID means a
        // second row for the same track id breaks the constraint.
        db.execSQL("CREATE TABLE " + constraint + "\"AUDIO_BOOK\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"SEEK_POS\" INTEGER NOT NULL ," + // 1: seekPos
                "\"STATUS\" INTEGER NOT NULL ," + // 2: status
                "\"ORDER\" INTEGER NOT NULL ," + // 3: order
                "\"TRACK_ID\" INTEGER NOT NULL UNIQUE );"); // 4: trackId
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AUDIO_BOOK\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AudioBook entity) {
        // Bind positions are one-based, so position 1 is the _id column; clearing first leaves _id
        // unbound when the id is null, so AUTOINCREMENT assigns one.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getSeekPos());
        stmt.bindLong(3, entity.getStatus());
        stmt.bindLong(4, entity.getOrder());
        stmt.bindLong(5, entity.getTrackId());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AudioBook entity) {
        // Same bindings as the method above, for a plain Android SQLite statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getSeekPos());
        stmt.bindLong(3, entity.getStatus());
        stmt.bindLong(4, entity.getOrder());
        stmt.bindLong(5, entity.getTrackId());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset is the index of this entity's first column in the cursor, so _id sits at
        // offset and the track id at offset + 4.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public AudioBook readEntity(Cursor cursor, int offset) {
        AudioBook entity = new AudioBook(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // seekPos
            cursor.getInt(offset + 2), // status
            cursor.getInt(offset + 3), // order
            cursor.getInt(offset + 4) // trackId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, AudioBook entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSeekPos(cursor.getLong(offset + 1));
        entity.setStatus(cursor.getInt(offset + 2));
        entity.setOrder(cursor.getInt(offset + 3));
        entity.setTrackId(cursor.getInt(offset + 4));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(AudioBook entity, long rowId) {
        // Copies the new row id into the entity, so hasKey becomes true after an insert.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(AudioBook entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    public boolean hasKey(AudioBook entity) {
        // Unlike getKey, this expects a non-null entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
