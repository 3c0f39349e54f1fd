/*
 * Checks that the current song written by MusicPreferences reads back with all its fields while
 * its file exists. Once that file is deleted, the getter must return the very object PlayerManager
 * reports. It also checks that the shown-tabs setting reads back sorted and falls back to all
 * seven tabs when set to an empty array.
 */
package com.media.music.data;

import android.content.Context;

import com.media.music.Host;
import com.media.music.data.local.preferences.MusicPreferences;
import com.media.music.data.models.Song;
import com.media.music.pservices.PlayerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The MusicPreferences values that the player and the main screen read back. */
@RunWith(RobolectricTestRunner.class)
public class MusicPreferencesTest {

    @Test
    public void currentSongReadsBackFromJsonWhileItsFileExists() throws Exception {
        Context app = Host.app();
        File file = new File(app.getFilesDir(), "song.mp3");
        assertTrue(file.createNewFile());
        // The song's data path points at a real file, because the stored current song is read back
        // only while its file exists.
        Song song = new Song(7L, 42, "Title", 3, 2019, 65000, file.getPath(), 99, 5, "Album", 6, "Artist",
                11L, true, false);

        MusicPreferences.setCurrentSong(app, song);
        Song back = MusicPreferences.getCurrentSong(app);

        // Whole-object equality is checked first; the field checks that follow then show which
        // values survived the JSON round trip.
        assertEquals(song, back);
        assertEquals(42, back.getCursorId());
        assertEquals("Title", back.getTitle());
        assertEquals(65000, back.getDuration());
        assertEquals(file.getPath(), back.getData());
        assertEquals("Album", back.getAlbumName());
        assertEquals("Artist", back.getArtistName());
        assertEquals(Long.valueOf(11), back.getFolderId());
        assertTrue(back.getExclude());
        assertTrue(file.delete());
        // With the file deleted, the preference getter returns the same reference as
        // PlayerManager.getCurrentSong, which may be null in both.
        assertSame(PlayerManager.getCurrentSong(), MusicPreferences.getCurrentSong(app));
    }

    @Test
    public void shownTabsReadBackSortedAndDefaultToAll() {
        Context app = Host.app();
        assertArrayEquals(new Integer[]{0, 1, 2, 3, 4, 5, 6}, MusicPreferences.getTabsShowed(app));
        MusicPreferences.setTabsShowed(app, new Integer[]{5, 0, 2});
        // Tabs saved as {5, 0, 2} come back in ascending order as {0, 2, 5}.
        assertArrayEquals(new Integer[]{0, 2, 5}, MusicPreferences.getTabsShowed(app));
        MusicPreferences.setTabsShowed(app, new Integer[0]);
        // An empty selection restores the default of all seven tabs, 0 to 6.
        assertArrayEquals(new Integer[]{0, 1, 2, 3, 4, 5, 6}, MusicPreferences.getTabsShowed(app));
    }
}
