/*
 * Ties the seven table DAOs of schema version 3 together. Static helpers create or drop all their
 * tables, and the open helpers build the schema when a database is first created. An instance
 * registers every DAO class so that sessions can be started over one database. A typical path
 * opens a writable database through a helper, wraps it in a DaoMaster, then calls newSession to
 * get DAOs that share that database.
 */
package com.media.music.data.models;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 3): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to the open helpers as the database version; raising it makes the platform call
     * onUpgrade on an existing database that has an older version.
     */
    public static final int SCHEMA_VERSION = 3;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        AudioBookDao.createTable(db, ifNotExists);
        FolderDao.createTable(db, ifNotExists);
        HistoryDao.createTable(db, ifNotExists);
        JoinSongWithPlayListDao.createTable(db, ifNotExists);
        PlayedPositionDao.createTable(db, ifNotExists);
        PlaylistDao.createTable(db, ifNotExists);
        SongDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        AudioBookDao.dropTable(db, ifExists);
        FolderDao.dropTable(db, ifExists);
        HistoryDao.dropTable(db, ifExists);
        JoinSongWithPlayListDao.dropTable(db, ifExists);
        PlayedPositionDao.dropTable(db, ifExists);
        PlaylistDao.dropTable(db, ifExists);
        SongDao.dropTable(db, ifExists);
    }
    
    /**
     * Abstract and with no onUpgrade of its own, leaving upgrade handling to subclasses such as
     * DevOpenHelper.
     */
    public static abstract class OpenHelper extends org.greenrobot.greendao.database.DatabaseOpenHelper {

        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(org.greenrobot.greendao.database.Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Passes false because a brand-new database has no tables, so plain CREATE TABLE
            // statements are expected to succeed.
            createAllTables(db, false);
        }
    }
    
    /** Drops all tables on upgrade. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(org.greenrobot.greendao.database.Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Every table's rows are lost here; ifExists is true because an older schema may lack
            // some of the current tables.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(org.greenrobot.greendao.database.Database db) {
        super(db, SCHEMA_VERSION);
        // Each registered class gets a DaoConfig in daoConfigMap, which DaoSession reads by class;
        // a DAO left out here makes its lookup in the session constructor fail.
        registerDaoClass(AudioBookDao.class);
        registerDaoClass(FolderDao.class);
        registerDaoClass(HistoryDao.class);
        registerDaoClass(JoinSongWithPlayListDao.class);
        registerDaoClass(PlayedPositionDao.class);
        registerDaoClass(PlaylistDao.class);
        registerDaoClass(SongDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        // Session scope keeps one object per key for the life of the session, so repeated loads of
        // a row return the same instance.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Opens a writable database through a DevOpenHelper and starts a new session on it.
     */
    public static DaoSession newDevSession(Context context, String name) {
        OpenHelper helper = new DevOpenHelper(context, name);
        org.greenrobot.greendao.database.Database db = helper.getWritableDb();
        return new DaoMaster(db).newSession();
    }

}
