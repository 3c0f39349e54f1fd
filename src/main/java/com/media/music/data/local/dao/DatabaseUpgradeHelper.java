/*
 * Supplies the open helper that DatabaseManager opens its database with, building on the greenDAO
 * DaoMaster open helper so that schema upgrades run through a list of versioned migrations.
 */
package com.media.music.data.local.dao;

import android.content.Context;

import com.media.music.data.models.AudioBookDao;
import com.media.music.data.models.DaoMaster;
import com.media.music.data.models.HistoryDao;
import com.media.music.data.models.PlayedPositionDao;

import org.greenrobot.greendao.database.Database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Open helper for the music database. On upgrade it ensures the audio book table exists and runs
 * the migrations newer than the old version.
 */
public class DatabaseUpgradeHelper extends DaoMaster.OpenHelper {

    public DatabaseUpgradeHelper(Context context, String database) {
        super(context, database);
    }

    /**
     * Every migration whose version is above oldVersion runs, in ascending version order, and
     * newVersion is not read. Upgrading from 1 runs MigrationV2; upgrading from 2 runs none. The
     * audio book table is created with ifNotExists set to true on each upgrade, so this runs
     * whatever the old version is.
     */
    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        AudioBookDao.createTable(db, true);
        for (Migration migration : getMigrations()) {
            if (oldVersion < migration.getVersion()) {
                migration.runMigration(db);
            }
        }
    }

    private List<Migration> getMigrations() {
        List<Migration> migrations = new ArrayList<>();
        migrations.add(new MigrationV2());
        // The sort keeps migrations in version order whatever order they are added in, which
        // onUpgrade relies on when several must run.
        Collections.sort(migrations, new Comparator<Migration>() {
            @Override
            public int compare(Migration migration, Migration migration1) {
                return migration.getVersion().compareTo(migration1.getVersion());
            }
        });
        return migrations;
    }

    private interface Migration {
        Integer getVersion();

        void runMigration(Database db);
    }

    private static class MigrationV2 implements Migration {

        @Override
        public Integer getVersion() {
            return 2;
        }

        @Override
        public void runMigration(Database db) {
            // Passing false creates the table without IF NOT EXISTS, so SQLite fails this step if
            // the table is already present.
            HistoryDao.createTable(db, false);
            PlayedPositionDao.createTable(db, false);
        }
    }
}
