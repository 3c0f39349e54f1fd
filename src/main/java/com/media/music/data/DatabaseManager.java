/*
 * Holds one lazily created database setup for the whole process. init opens "local-music-db"
 * through DatabaseUpgradeHelper, builds a DAO session on its writable database and wraps that
 * session in the GreenDAOHelper that getGreenDaoHelper returns. init calls close first, so a
 * repeated init releases the previous helper, session and database before opening new ones. The
 * held context serves as the open flag: init sets it, close clears it and isInitialized reads it.
 * Before init or after close, getGreenDaoHelper returns null.
 */
package com.media.music.data;

import android.content.Context;

import com.media.music.data.local.dao.DatabaseUpgradeHelper;
import com.media.music.data.local.dao.GreenDAOHelper;
import com.media.music.data.models.DaoMaster;
import com.media.music.data.models.DaoSession;

import org.greenrobot.greendao.database.Database;

public class DatabaseManager {
    private static DatabaseManager instance;
    private Database database;
    private GreenDAOHelper greenDaoHelper;
    private DaoSession daoSession;
    private DatabaseUpgradeHelper openHelper;
    private Context context;

    public static DatabaseManager getInstance() {
        if (instance == null) {
            instance = new DatabaseManager();
        }
        return instance;
    }

    public GreenDAOHelper getGreenDaoHelper() {
        return greenDaoHelper;
    }

    public void init(Context context) {
        close();
        this.context = context;
        // The application context goes to the open helper and to GreenDAOHelper; the caller's own
        // context is kept only as the open flag.
        openHelper = new DatabaseUpgradeHelper(context.getApplicationContext(), "local-music-db");
        database = openHelper.getWritableDb();
        daoSession = new DaoMaster(database).newSession();
        greenDaoHelper = new GreenDAOHelper(context.getApplicationContext(), daoSession);
    }

    public void close() {
        // With no context held, nothing is open, so a second close, or a close before any init,
        // does nothing.
        if (context != null) {
            context = null;
            if (openHelper != null) {
                openHelper.close();
                openHelper = null;
            }
            if (daoSession != null) {
                daoSession.clear();
                daoSession = null;
            }
            if (database != null) {
                database.close();
                database = null;
            }
            greenDaoHelper = null;
        }
    }

    public boolean isInitialized() {
        return context != null;
    }
}
