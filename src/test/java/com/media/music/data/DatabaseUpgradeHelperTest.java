/*
 * For three older layouts, builds the app database directly through greenDAO with some tables
 * dropped, stores one song and stamps an older SQLite user version. It then reopens the file
 * through DatabaseManager.init and checks that the song survived and that the audio book, history
 * and played-position tables can be written and read.
 */
package com.media.music.data;

import android.database.sqlite.SQLiteDatabase;

import com.media.music.Host;
import com.media.music.data.local.dao.GreenDAOHelper;
import com.media.music.data.models.AudioBook;
import com.media.music.data.models.AudioBookDao;
import com.media.music.data.models.DaoMaster;
import com.media.music.data.models.HistoryDao;
import com.media.music.data.models.PlayedPositionDao;
import com.media.music.data.models.Song;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** DatabaseManager opens the app's database through DatabaseUpgradeHelper. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseUpgradeHelperTest {

    @Test
    public void olderSchemaKeepsItsRowsAndGainsTheNewerTables() {
        DatabaseManager manager = DatabaseManager.getInstance();
        // version 2 had no audio book table, or a database may already hold one; version 1 had no
        // history and played positions either
        for (int[] from : new int[][]{{2, 0}, {2, 1}, {1, 0}}) {
            int version = from[0];
            boolean hadBooks = from[1] == 1;
            // Closing first lets init open the freshly built file rather than reuse a handle on
            // the deleted one.
            manager.close();
            Host.app().deleteDatabase("local-music-db");
            File path = Host.app().getDatabasePath("local-music-db");
            SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
            Database db = new StandardDatabase(old);
            // The false flag creates the tables without IF NOT EXISTS, which holds because the
            // file was just deleted.
            DaoMaster.createAllTables(db, false);
            if (!hadBooks) {
                AudioBookDao.dropTable(db, false);
            }
            if (version == 1) {
                HistoryDao.dropTable(db, false);
                PlayedPositionDao.dropTable(db, false);
            }
            new DaoMaster(db).newSession().getSongDao()
                    .insert(new Song(5, "Old", 1, 2010, 40000, "/old.mp3", 0, 1, "Album", 1, "Artist"));
            old.setVersion(version);
            old.close();

            manager.init(Host.app());
            GreenDAOHelper helper = manager.getGreenDaoHelper();
            assertEquals("Old", helper.getSongByPath("/old.mp3").getTitle());
            helper.saveAudioBook(new AudioBook(5, 1500, 0));
            assertEquals(1500, helper.getAnAudioBook(5).getSeekPos());
            helper.addSongHistory(5);
            assertTrue(helper.isExistSongInHistory(5));
            // The song never got a played position, so false here also shows the table exists and
            // can be queried.
            assertFalse(helper.isExistSongInPlayedPosition(5));
        }
    }
}
