/*
 * Drives MediaScanner against the MediaStore rows and files that Host provides and checks what
 * ends up in GreenDAOHelper. The listener counts onScanStart calls and keeps every list passed to
 * onSongsFound, so tests wait on found's size through settleUntil. The tests cover the scan
 * started by opening MainActivity, rescanning with user edits, startRescan's handoff of unindexed
 * files to the system media scanner, and a scan run while the database is closed. They also check
 * ExcludedFolderStore's handling of duplicate folders and how MediaListBuilder groups songs into
 * artists and albums.
 */
package com.media.music.menu;

import android.os.Environment;

import com.media.music.Host;
import com.media.music.data.DatabaseManager;
import com.media.music.data.local.dao.GreenDAOHelper;
import com.media.music.data.models.Album;
import com.media.music.data.models.Artist;
import com.media.music.data.models.Folder;
import com.media.music.data.models.Song;
import com.media.music.ui.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The library scan (startScan, startRescan) and what it stores; the excluded
 * folders it reads and the artist and album lists built from its songs.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaScannerTest {

    /**
     * Holds one entry per onSongsFound call, in call order, so its size counts finished scans.
     */
    private final List<List<Song>> found = new ArrayList<>();
    /**
     * Counts onScanStart calls; a rescan can start more than one scan.
     */
    private int starts;
    private final MediaScanner.ScanCallback listener = new MediaScanner.ScanCallback() {
        @Override
        public void onScanStart() {
            starts++;
        }

        @Override
        public void onDirectoryFound(String path) {
        }

        @Override
        public void onSongsFound(List<Song> songs) {
            found.add(songs);
        }
    };

    @Before
    public void setUp() {
        Host.grantStorage();
        Host.setUp();
    }

    @Test
    public void appStartScansMediaStoreIntoSongsAndFolders() throws Exception {
        File road = Host.addSong("Music/Morning", "Morning Road", "Blue Hours", "Ana Lee", 65000);
        File river = Host.addSong("Music/Morning/Live", "Quiet River", "Blue Hours", "Ana Lee", 48000);
        File train = Host.addSong("Music/Evening", "Night Train", "City Lights", "Tom Berg", 52000);
        // This song keeps its MediaStore row but loses its file, so the scan must leave it out.
        Host.addSong("Music/Evening", "Lost Song", "City Lights", "Tom Berg", 30000).delete();
        Host.rows.get(0)[4] = 1L;
        // Excludes Music/Morning, the folder holding Morning Road.
        ExcludedFolderStore.addExcludedFolder(Host.app(), road.getParent());
        GreenDAOHelper db = DatabaseManager.getInstance().getGreenDaoHelper();
        // Gone is stored in advance with a path whose file does not exist, so it must not survive
        // the scan.
        db.saveSong(new Song(9, "Gone", 1, 2000, 5000, road.getParent() + "/gone.mp3", 0, 1, "A", 1, "B"));

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Host.settle(8000);
        // Waits for the background scan to store the three songs whose files exist.
        settleUntil(() -> db.getSongList().size() == 3);

        List<Song> songs = db.getSongList();
        assertEquals(Arrays.asList("Morning Road", "Night Train", "Quiet River"), titles(songs));
        // the length is read from the file in whole seconds
        assertEquals(0, songs.get(0).duration % 1000);
        assertTrue(Math.abs(songs.get(0).duration - 65000) <= 1000);
        // only the excluded folder itself is marked, not its subfolder
        assertEquals(Arrays.asList(true, false, false),
                Arrays.asList(songs.get(0).exclude, songs.get(1).exclude, songs.get(2).exclude));
        // Ordered to match the title-sorted song list: Morning Road, Night Train, Quiet River.
        List<File> files = Arrays.asList(road, train, river);
        for (int i = 0; i < 3; i++) {
            Folder folder = db.getFolder(songs.get(i).getFolderId());
            assertEquals(files.get(i).getParent(), folder.getPath());
            assertEquals(files.get(i).getParentFile().getName(), folder.getName());
        }
        // Three folders result: Morning, Morning/Live and Evening.
        assertEquals(3, db.getFoldersList().size());
        controller.pause().stop().destroy();
    }

    @Test
    public void scanningAgainKeepsOneRowPerFileAndTheUserEdits() throws Exception {
        Host.addSong("Music/A", "One", "Album", "Artist", 40000);
        Host.addSong("Music/A", "Two", "Album", "Artist", 40000);
        GreenDAOHelper db = DatabaseManager.getInstance().getGreenDaoHelper();
        new MediaScanner(Host.app(), listener).startScan();
        // The first scan must finish before its rows are edited, or the edits could be
        // overwritten.
        settleUntil(() -> found.size() == 1);
        Song one = db.getSongList().get(0);
        long id = one.getId();
        one.setAlbumName("My Album");
        db.updateSong(one);
        db.excludeSongs(Collections.singletonList(one), true);
        // Index 1 of the first row holds the title MediaStore reports, so the next scan sees a new
        // title for the same file.
        Host.rows.get(0)[1] = "One (edit)";

        MediaScanner scanner = new MediaScanner(Host.app(), listener);
        scanner.startScan();
        // isScanning is true straight after startScan because the scan runs on background threads
        // that have not yet settled.
        assertTrue(scanner.isScanning());
        settleUntil(() -> found.size() == 2);

        assertFalse(scanner.isScanning());
        assertEquals(2, found.size());
        db.getSongList().forEach(song -> assertNotNull(db.getFolder(song.getFolderId())));
        // The title follows MediaStore, while the checks below show the row id, the user's album
        // name and both exclusion flags are kept.
        assertEquals(Arrays.asList("One (edit)", "Two"), titles(db.getSongList()));
        Song again = db.getSongByPath(one.getData());
        assertEquals(id, (long) again.getId());
        assertEquals("My Album", again.getAlbumName());
        assertTrue(again.getExclude());
        assertTrue(again.getExcludeOnlySongList());
    }

    @Test
    public void rescanHandsUnknownFilesToTheMediaScannerAndScansAgain() throws Exception {
        Host.addSong("Music/A", "One", "Album", "Artist", 40000);
        File unknown = Host.addSong("Music/A", "Two", "Album", "Artist", 40000);
        // The second file stays on disk but has no MediaStore row, so a rescan treats it as
        // unknown.
        Host.rows.remove(1);

        new MediaScanner(Host.app(), listener).startRescan();
        settleUntil(() -> found.size() == 1);

        // Only the unindexed path is handed to MediaScannerConnection.
        assertEquals(Collections.singleton(unknown.getPath()), ShadowMediaScannerConnection.getSavedPaths());
        // onScanStart fires twice while onSongsFound fires once, listing only the indexed file.
        assertEquals(2, starts);
        assertEquals(1, found.size());
        assertEquals(Collections.singletonList("One"), titles(found.get(0)));
        assertEquals(1, DatabaseManager.getInstance().getGreenDaoHelper().getSongList().size());
    }

    @Test
    public void rescanSkipsHiddenAndAndroidFoldersAndFinishesWhenCountsMatch() throws Exception {
        Host.addSong("Music/A", "One", "Album", "Artist", 40000);
        File root = Environment.getExternalStorageDirectory();
        // A hidden folder, a folder with a .nomedia marker, a file under Android and a non-audio
        // file are added; none of them is handed to the scanner.
        for (String path : new String[]{"Music/.hidden/h.mp3", "Music/B/.nomedia", "Music/B/n.mp3",
                "Android/media/m.mp3", "Music/A/cover.jpg"}) {
            File file = new File(root, path);
            file.getParentFile().mkdirs();
            assertTrue(file.createNewFile());
        }

        new MediaScanner(Host.app(), listener).startRescan();
        settleUntil(() -> found.size() == 1);

        assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
        // With nothing handed over, only one scan starts.
        assertEquals(1, starts);
        assertEquals(Collections.singletonList("One"), titles(found.get(0)));
    }

    @Test
    public void scanWithTheDatabaseClosedEndsEmptyAndReopeningKeepsRows() throws Exception {
        Host.addSong("Music/A", "One", "Album", "Artist", 40000);
        DatabaseManager manager = DatabaseManager.getInstance();
        MediaScanner scanner = new MediaScanner(Host.app(), listener);
        scanner.startScan();
        settleUntil(() -> found.size() == 1);
        manager.close();
        assertFalse(manager.isInitialized());
        assertNull(manager.getGreenDaoHelper());

        // The second scan runs while DatabaseManager is closed and has no helper.
        scanner.startScan();
        settleUntil(() -> found.size() == 2);

        assertFalse(scanner.isScanning());
        assertEquals(2, found.size());
        // That scan reports an empty list and shows a toast.
        assertTrue(found.get(1).isEmpty());
        assertNotNull(ShadowToast.getLatestToast());
        manager.init(Host.app());
        assertTrue(manager.isInitialized());
        // After init, the row from the first scan is still in the database.
        assertEquals(Collections.singletonList("One"), titles(manager.getGreenDaoHelper().getSongList()));
    }

    @Test
    public void excludedFolderStoreKeepsDuplicatesAndRemovesThemAtOnce() {
        ExcludedFolderStore.addExcludedFolder(Host.app(), "/a");
        ExcludedFolderStore.addExcludedFolder(Host.app(), "/b");
        ExcludedFolderStore.addExcludedFolder(Host.app(), "/a");
        // Duplicates are kept in insertion order.
        assertEquals(Arrays.asList("/a", "/b", "/a"), ExcludedFolderStore.getExcludedFolders(Host.app()));
        // One removal drops every copy of the path.
        ExcludedFolderStore.removeExcludedFolder(Host.app(), "/a");
        assertEquals(Collections.singletonList("/b"), ExcludedFolderStore.getExcludedFolders(Host.app()));
    }

    @Test
    public void mediaListBuilderCountsTracksAndAlbums() {
        // Ana has Blue twice and Red once, and Tom has Green once, so the expected counts are Ana
        // 3 tracks and 2 albums, Tom 1 and 1.
        List<Song> songs = Arrays.asList(song("Ana", "Blue"), song("Ana", "Blue"), song("Ana", "Red"),
                song("Tom", "Green"));
        List<Artist> artists = MediaListBuilder.loadArtists(songs).blockingFirst();
        assertEquals(2, artists.size());
        assertEquals("Ana", artists.get(0).getArtistName());
        assertEquals(Arrays.asList(3, 2, 1, 1), Arrays.asList(artists.get(0).getNoOfTracks(),
                artists.get(0).getNoOfAlbums(), artists.get(1).getNoOfTracks(), artists.get(1).getNoOfAlbums()));
        List<Album> albums = MediaListBuilder.loadAlbums(songs).blockingFirst();
        // Albums come out in first-seen order with counts Blue 2, Red 1, Green 1.
        assertEquals(Arrays.asList("Blue", "Red", "Green"), Arrays.asList(albums.get(0).getAlbumName(),
                albums.get(1).getAlbumName(), albums.get(2).getAlbumName()));
        assertEquals(Arrays.asList(2, 1, 1), Arrays.asList(albums.get(0).getNoOfTracks(),
                albums.get(1).getNoOfTracks(), albums.get(2).getNoOfTracks()));
        assertEquals("Tom", albums.get(2).getArtistName());
        // A null song list yields an empty artist list rather than an error.
        assertTrue(MediaListBuilder.loadArtists(null).blockingFirst().isEmpty());
    }

    private static Song song(String artist, String album) {
        // The argument before the album name is the name's length, so the three names carry three
        // different values: Blue 4, Red 3, Green 5.
        return new Song(1, "T", 1, 2020, 1000, "/t.mp3", 0, album.length(), album, 1, artist);
    }

    /** Lets time pass until done, the io threads' scan having up to 20 s under load. */
    private static void settleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 50 steps of 100 ms; if done never becomes true it returns quietly and the
        // assertions that follow fail instead.
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            Host.settle(100);
        }
    }

    private static List<String> titles(List<Song> songs) {
        List<String> titles = new ArrayList<>();
        for (Song song : songs) {
            titles.add(song.getTitle());
        }
        return titles;
    }
}
