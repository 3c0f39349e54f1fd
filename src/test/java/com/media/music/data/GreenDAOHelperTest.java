/*
 * Exercises GreenDAOHelper through the helper DatabaseManager already holds. It covers folder
 * exclusion and the hide-short-songs preferences on song lists, playlist ordering with favorites
 * and three smart playlists under negative ids, and song deletion and its effect on playlist
 * joins. It also checks that audio books are listed in their stored order with missing tracks
 * dropped. The folder and song helpers store rows, and song also creates an empty file under
 * external storage so that file checks find it; titles, names and ids reduce results to plain
 * lists for comparison.
 */
package com.media.music.data;

import android.os.Environment;
import android.os.Parcel;

import com.media.music.Host;
import com.media.music.data.local.dao.GreenDAOHelper;
import com.media.music.data.local.preferences.MusicPreferences;
import com.media.music.data.models.AudioBook;
import com.media.music.data.models.Folder;
import com.media.music.data.models.JoinSongWithPlayList;
import com.media.music.data.models.Playlist;
import com.media.music.data.models.Song;
import com.media.music.data.models.sorts.PlaylistSort;
import com.media.music.data.models.sorts.SongSort;
import com.sja.music.mp3.musicplayer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The GreenDAOHelper rules that the lists, menus and audiobooks rest on. */
@RunWith(RobolectricTestRunner.class)
public class GreenDAOHelperTest {

    private GreenDAOHelper db;

    @Before
    public void setUp() {
        Host.grantStorage();
        // The test never calls init itself; it takes the helper that DatabaseManager already
        // holds.
        db = DatabaseManager.getInstance().getGreenDaoHelper();
    }

    @Test
    public void songListsLeaveOutExcludedFoldersAndShortSongs() {
        Folder rock = folder("Rock");
        Folder jazz = folder("Jazz");
        song("Long", 60000, rock, 1);
        song("Short", 2000, rock, 2);
        song("Blue", 50000, jazz, 3);

        // Excluding Jazz moves it from getIncludeFolder to getExcludeFolder, yet getSongList right
        // after still returns all three titles, in name order.
        db.excludeFolder(jazz, true);
        assertEquals(Collections.singletonList(jazz.getId()), ids(db.getExcludeFolder()));
        assertEquals(Collections.singletonList(rock.getId()), ids(db.getIncludeFolder()));
        assertEquals(Arrays.asList("Blue", "Long", "Short"), titles(db.getSongList()));

        MusicPreferences.setOnOffHideSong(Host.app(), true);
        // With hiding on and the default threshold, Short (2000 ms) disappears from Rock's folder
        // list while Long (60000 ms) stays.
        assertEquals(Collections.singletonList("Long"), titles(db.getSongListInFolder(rock.getId(), SongSort.NAME, true)));
        MusicPreferences.setDurationHideSong(Host.app(), 55000);
        // At a 55000 ms threshold, Blue (50000) and Short (2000) fall below it, so only Long
        // (60000) is left in the whole list.
        assertEquals(Collections.singletonList("Long"), titles(db.getSongList()));

        db.excludeFolder(jazz, false);
        MusicPreferences.setOnOffHideSong(Host.app(), false);
        assertTrue(db.getExcludeFolder().isEmpty());
        // Both switches are reverted, so the name-ascending list again holds all three titles.
        assertEquals(Arrays.asList("Blue", "Long", "Short"), titles(db.getSongList(SongSort.NAME, true)));
    }

    @Test
    public void playlistListPutsFavoritesAndSmartPlaylistsFirst() {
        db.savePlayList(new Playlist(null, "Rock", false, 1, 1));
        db.savePlayList(new Playlist(null, "Jazz", false, 2, 2));
        db.saveFavoritesPlaylist();
        Playlist favorites = db.getFavoritesPlaylist();
        String title = Host.app().getString(R.string.tab_favorite_title);

        List<Playlist> list = db.getPlaylistList(PlaylistSort.NAME, true, true);
        // Favorites comes first, then the smart playlists with ids -3, -2 and -1, whose shown
        // names are recently added, most played and recently played.
        assertEquals(Arrays.asList(favorites.getId(), -3L, -2L, -1L), ids(list).subList(0, 4));
        assertEquals(Arrays.asList(title, Host.app().getString(R.string.s_recently_added),
                Host.app().getString(R.string.s_most_played), Host.app().getString(R.string.s_recently_played),
                "Jazz", "Rock"), names(list));
        // With the third argument false the smart playlists are left out; sorted by date added,
        // Rock precedes Jazz because it was saved first, and favorites still leads.
        List<Playlist> byDate = db.getPlaylistList(PlaylistSort.DATE_ADDED, true, false);
        assertEquals(Arrays.asList(title, "Rock", "Jazz"), names(byDate));
        // Favorites can be looked up by its localized shown title.
        assertEquals(favorites.getId(), db.getPlaylistByName(title).getId());
    }

    @Test
    public void deletingSongsRemovesTheirPlaylistJoins() throws Exception {
        // These songs get no folder, so their folder id stays null.
        Song one = song("One", 40000, null, 1);
        Song two = song("Two", 40000, null, 2);
        Song three = song("Three", 40000, null, 3);
        db.savePlayList(new Playlist(null, "Mix", false, 1, 1));
        long mix = db.getPlaylistByName("Mix").getId();
        db.saveFavoritesPlaylist();
        for (Song song : Arrays.asList(one, two, three)) {
            db.saveJoin(new JoinSongWithPlayList(null, song.getId(), mix));
        }
        db.saveJoin(new JoinSongWithPlayList(null, one.getId(), db.getFavoritesPlaylist().getId()));

        // deleteSongs removes the file from disk and also the song's favorites join.
        db.deleteSongs(Collections.singletonList(one));
        assertFalse(new File(one.getData()).exists());
        assertFalse(db.isExistSongInFavorites(one.getId()));
        // deleteSong removes only the row and leaves the file on disk.
        db.deleteSong(two);
        assertTrue(new File(two.getData()).exists());

        assertEquals(Collections.singletonList("Three"), titles(db.getSongList()));
        // Mix loses the joins of both deleted songs, so only Three remains in it.
        assertEquals(Collections.singletonList("Three"), titles(db.getSongListOfPlaylist(mix, SongSort.NAME, true)));
        assertFalse(db.isExistSongInPlayList(two.getId(), mix));
    }

    @Test
    public void audioBooksDropMissingSongsAndFollowTheirOrder() throws Exception {
        song("One", 40000, null, 1);
        song("Two", 40000, null, 2);
        song("Three", 40000, null, 3);
        // Each pair is {song cursor id, order}; no song has id 9, so that book is dropped, and
        // orders 0, 1, 2 give Three, Two, One.
        int[][] books = {{3, 0}, {1, 2}, {9, 1}, {2, 1}};
        for (int[] book : books) {
            AudioBook audioBook = new AudioBook(book[0], 0, 0);
            audioBook.setOrder(book[1]);
            db.saveAudioBook(audioBook);
        }

        List<Song> songs = db.getAllSongsInAudioBook();
        assertEquals(Arrays.asList("Three", "Two", "One"), titles(songs));
        // Songs that come from the book list carry the audio-book flag.
        assertTrue(songs.get(0).isFromAudioBook());
        // getAudioBooks also leaves out the book whose song is missing: four saved, three
        // returned.
        assertEquals(3, db.getAudioBooks().size());
        // A helper built with a null second argument reports a maximum position of 0.
        assertEquals(0, new GreenDAOHelper(Host.app(), null).getMaxPosOfAudioBook());

        // A book not stored yet (no id) parcels; books of one track are one key.
        AudioBook fresh = new AudioBook(4, 900, 0);
        Parcel parcel = Parcel.obtain();
        fresh.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals(900, AudioBook.CREATOR.createFromParcel(parcel).getSeekPos());
        // Two books on track 4 with different seek positions form one set element, so equality and
        // hashing follow the track alone.
        assertEquals(1, new HashSet<>(Arrays.asList(fresh, new AudioBook(4, 0, 1))).size());

        // Deleting every song also empties both audio book lists.
        db.deleteAllSongs();
        assertTrue(db.getAllSongsInAudioBook().isEmpty());
        assertTrue(db.getAudioBooks().isEmpty());
    }

    private Folder folder(String name) {
        // The folder path lies directly under external storage, named after the folder.
        Folder folder = new Folder(name, new File(Environment.getExternalStorageDirectory(), name).getPath(), 0);
        db.saveFolder(folder);
        return folder;
    }

    /** A stored song whose file exists, in folder (when given), with MediaStore id cursorId. */
    private Song song(String title, long duration, Folder folder, int cursorId) {
        // The file name is the title plus .mp3 at the storage root, so titles must be unique
        // within a test.
        File file = new File(Environment.getExternalStorageDirectory(), title + ".mp3");
        try {
            file.createNewFile();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        Song song = new Song(cursorId, title, 1, 2020, duration, file.getPath(), 0, 1, "Album", 1, "Artist");
        // A null folder leaves the folder id null rather than pointing at a stored folder.
        song.setFolderId(folder == null ? null : folder.getId());
        db.saveSong(song);
        return song;
    }

    private static List<String> titles(List<Song> songs) {
        List<String> titles = new ArrayList<>();
        for (Song song : songs) {
            titles.add(song.getTitle());
        }
        return titles;
    }

    private static List<String> names(List<Playlist> playlists) {
        List<String> names = new ArrayList<>();
        for (Playlist playlist : playlists) {
            names.add(playlist.getShowedPlaylistName());
        }
        return names;
    }

    /**
     * Any item that is not a Folder is cast to Playlist, so a list of another type would throw
     * ClassCastException.
     */
    private static List<Long> ids(List<?> items) {
        List<Long> ids = new ArrayList<>();
        for (Object item : items) {
            ids.add(item instanceof Folder ? ((Folder) item).getId() : ((Playlist) item).getId());
        }
        return ids;
    }
}
