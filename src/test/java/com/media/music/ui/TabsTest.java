/*
 * Robolectric tests that start MainActivity over four seeded songs and drive its songs, albums,
 * artists, playlists and audiobooks tabs through real clicks. They then read the shown rows, the
 * player queue and the saved sort preferences. setUp seeds the songs, each test calls start() to
 * build the activity, and tearDown destroys it, so every test must call start(). Helpers find a
 * tab's view by fragment type, read rows from whichever list the screen holds, open sort popups
 * and tap their choices. assertSoon polls because the lists fill in the background.
 */
package com.media.music.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.media.music.Host;
import com.media.music.data.DatabaseManager;
import com.media.music.data.local.dao.GreenDAOHelper;
import com.media.music.data.local.preferences.MusicPreferences;
import com.media.music.data.models.JoinSongWithPlayList;
import com.media.music.data.models.Playlist;
import com.media.music.data.models.Song;
import com.media.music.data.models.sorts.AlbumSort;
import com.media.music.data.models.sorts.ArtistSort;
import com.media.music.data.models.sorts.PlaylistSort;
import com.media.music.data.models.sorts.SongSort;
import com.media.music.menu.ExcludedFolderStore;
import com.media.music.pservices.PlayerManager;
import com.media.music.ui.album.list.AlbumFragment;
import com.media.music.ui.artist.list.ArtistFragment;
import com.media.music.ui.audiobook.BookFragment;
import com.media.music.ui.main.MainActivity;
import com.media.music.ui.playlist.addsong.playlist.PlaylistAddSongActivity;
import com.media.music.ui.playlist.list.PlaylistFragment;
import com.media.music.ui.songs.SongsFragment;
import com.sja.music.mp3.musicplayer.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The songs, albums, artists and playlists tabs and SortMenu. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {
    /**
     * Titles of the built-in playlists, in the order the playlists tab lists them ahead of any
     * user playlist; tests copy this list and append the user lists.
     */
    private static final List<String> SMART = Arrays.asList("Favorites", "Recently added", "Most played", "Recently played");
    /**
     * Set only by start(); tearDown uses it without a null check.
     */
    private ActivityController<MainActivity> main;
    /**
     * Kept so a test can exclude this song's folder, Music/A, which also holds Quiet River.
     */
    private File morningRoad;

    @Before
    public void setUp() throws Exception {
        Host.grantStorage();
        Host.setUp();
        // Durations are milliseconds: 65000, 48000, 52000 and 2000. By duration ascending the
        // order is Beep, Quiet River, Night Train, Morning Road; by name it is Beep, Morning Road,
        // Night Train, Quiet River. Blue Hours has three songs and Deep Sea one; Ana Lee has three
        // and Zoë Ray one.
        morningRoad = Host.addSong("Music/A", "Morning Road", "Blue Hours", "Ana Lee", 65000);
        Host.addSong("Music/A", "Quiet River", "Blue Hours", "Ana Lee", 48000);
        Host.addSong("Music/B", "Night Train", "Blue Hours", "Zoë Ray", 52000);
        Host.addSong("Music/B", "Beep", "Deep Sea", "Ana Lee", 2000);
    }

    @After
    public void tearDown() {
        // Shuts down the activity built by start(); a test that never calls start() would fail
        // here on a null controller.
        main.pause().stop().destroy();
    }

    /** The chosen sort and direction; a tap queues the list as shown and plays that row. */
    @Test
    public void songsTabTapPlaysSortedListFromThatRow() throws Exception {
        // Preferences are written before start() so the tab reads them on its first load.
        MusicPreferences.setSongSort(Host.app(), SongSort.DURATION);
        MusicPreferences.setSongSortAscending(Host.app(), false);
        start();
        // Duration descending gives 65000, 52000, 48000, 2000.
        List<String> shown = Arrays.asList("Morning Road", "Night Train", "Quiet River", "Beep");
        assertSoon(shown, () -> rows(tab(SongsFragment.class), R.id.tv_item_song_title));
        // Row 1 is Night Train, which becomes the current song, while the queue holds all four
        // songs in display order rather than starting at the tapped row.
        row(tab(SongsFragment.class), 1).performClick();
        assertEquals("Night Train", PlayerManager.getCurrentSong().getTitle());
        assertEquals(shown, queue());
    }

    /** Songs of an excluded folder and, with hide-short-songs on, short songs are left out. */
    @Test
    public void songsTabLeavesOutExcludedAndShortSongs() throws Exception {
        // With this setting on, Beep at 2000 ms is the song dropped.
        MusicPreferences.setOnOffHideSong(Host.app(), true);
        // Excluding Music/A removes Morning Road and Quiet River, so only Night Train (Music/B,
        // 52000 ms) passes both filters.
        ExcludedFolderStore.addExcludedFolder(Host.app(), morningRoad.getParent());
        start();
        assertSoon(Arrays.asList("Night Train"), () -> rows(tab(SongsFragment.class), R.id.tv_item_song_title));
    }

    /** Albums by name; a row's tap plays the album's songs in the songs' sort. */
    @Test
    public void albumTapPlaysItsSongsInSongSort() throws Exception {
        // Only the sort is set; the direction stays at its default, ascending, as addSongsListSort
        // confirms.
        MusicPreferences.setSongSort(Host.app(), SongSort.DURATION);
        start();
        // Name order puts Blue Hours first, so row 0 below is the album with three songs.
        assertSoon(Arrays.asList("Blue Hours", "Deep Sea"), () -> rows(tab(AlbumFragment.class), R.id.tv_item_title));
        row(tab(AlbumFragment.class), 0).performClick();
        // Blue Hours' songs by ascending duration are 48000, 52000, 65000; Beep, from Deep Sea, is
        // not queued.
        assertSoon(Arrays.asList("Quiet River", "Night Train", "Morning Road"), TabsTest::queue);
    }

    /** Artists by name; the search finds an accented name by plain letters, an empty one shows all. */
    @Test
    public void artistSearchFindsAccentedName() throws Exception {
        start();
        List<String> all = Arrays.asList("Ana Lee", "Zoë Ray");
        assertSoon(all, () -> rows(tab(ArtistFragment.class), R.id.tv_item_title));
        EditText search = tab(ArtistFragment.class).findViewById(R.id.et_search);
        // Lower-case plain "zoe" has to match "Zoë Ray", so the filter ignores both case and the
        // diaeresis.
        search.setText("zoe");
        assertSoon(Arrays.asList("Zoë Ray"), () -> rows(tab(ArtistFragment.class), R.id.tv_item_title));
        // Clearing the text restores the unfiltered list.
        search.setText("");
        assertSoon(all, () -> rows(tab(ArtistFragment.class), R.id.tv_item_title));
    }

    /** Favorites, smart, then the user's playlists; a new name is saved, an empty or taken one refused. */
    @Test
    public void playlistsTabOrderAndCreate() throws Exception {
        start();
        // create() goes through the floating button and the input dialog, the same path a user
        // takes.
        create("Road Trip");
        create("Chill");
        // User playlists follow the smart ones, sorted by name, so Chill comes before Road Trip
        // even though it was created later.
        List<String> shown = new ArrayList<>(SMART);
        shown.addAll(Arrays.asList("Chill", "Road Trip"));
        assertSoon(shown, () -> rows(tab(PlaylistFragment.class), R.id.tv_item_title));
        // A blank name is refused: the dialog stays open and the empty-name toast is shown.
        assertTrue(create(" ").isShowing());
        assertEquals(Host.app().getString(R.string.msg_playlist_name_empty), ShadowToast.getTextOfLatestToast());
        // A duplicate name is refused the same way, with the name-exists toast.
        assertTrue(create("Chill").isShowing());
        assertEquals(Host.app().getString(R.string.msg_playlist_name_exist), ShadowToast.getTextOfLatestToast());
        // Waiting lets any background save finish before the list is checked for the refused
        // names.
        Host.settle(300);
        assertEquals(shown, rows(tab(PlaylistFragment.class), R.id.tv_item_title));
    }

    /** A playlist's tap shows its songs, to take one out or add others; a built-in list only plays. */
    @Test
    public void playlistTapShowsItsSongsToRemoveAndAdd() throws Exception {
        start();
        GreenDAOHelper db = DatabaseManager.getInstance().getGreenDaoHelper();
        // Saved straight to the database, bypassing the dialog; start() ran first so the DAO is
        // ready.
        db.savePlayList(new Playlist(null, "Road Songs", false, 1L, 1L));
        long road = db.getPlaylistByName("Road Songs").getId();
        // Name ascending gives Beep, Morning Road, Night Train, Quiet River, so indexes 1 and 2
        // join Morning Road and Night Train.
        List<Song> all = db.getSongList(SongSort.NAME, true);
        db.saveJoin(new JoinSongWithPlayList(null, all.get(1).getId(), road));
        db.saveJoin(new JoinSongWithPlayList(null, all.get(2).getId(), road));
        ((ViewPager) main.get().findViewById(R.id.pager_main)).setCurrentItem(3);
        // Kept as a ViewGroup because the opened song list is added as a child of this view and
        // read later by index.
        ViewGroup playlists = (ViewGroup) tab(PlaylistFragment.class);
        List<String> shown = new ArrayList<>(SMART);
        shown.add("Road Songs");
        // Road Songs is row 4, after the four smart lists.
        assertSoon(shown, () -> rows(playlists, R.id.tv_item_title));
        row(playlists, 4).performClick();
        Host.settle(300);
        // The opened song list is the tab's second child; child 0 holds the playlist list.
        View songs = playlists.getChildAt(1);
        assertEquals("Road Songs", ((TextView) songs.findViewById(R.id.tv_list_title)).getText().toString());
        assertSoon(Arrays.asList("Morning Road", "Night Train"), () -> rows(songs, R.id.tv_item_song_title));

        // The menu belongs to row 0, Morning Road; inside a user playlist its item reads remove,
        // not add.
        View menu = songMenu(songs);
        assertEquals(Host.app().getString(R.string.mi_remove_from_playlist), text(menu, R.id.tv_song_add_playlist));
        menu.findViewById(R.id.pw_song_add_playlist).performClick();
        assertSoon(Arrays.asList("Night Train"), () -> rows(songs, R.id.tv_item_song_title));
        // The removal reaches the database, not just the shown list.
        assertFalse(db.isExistSongInPlayList(all.get(1).getId(), road));

        // The add button starts PlaylistAddSongActivity. Robolectric only records the intent, so
        // the test builds that activity from it.
        songs.findViewById(R.id.btn_list_add).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        ActivityController<PlaylistAddSongActivity> add = Robolectric.buildActivity(PlaylistAddSongActivity.class, intent).setup();
        assertEquals(Host.app().getString(R.string.mi_add_to_playlist) + " \"Road Songs\"", add.get().getSupportActionBar().getTitle());
        View screen = add.get().findViewById(R.id.container);
        // The picker offers only the songs not already in the playlist, by name; row 2 is Quiet
        // River.
        assertSoon(Arrays.asList("Beep", "Morning Road", "Quiet River"), () -> rows(screen, R.id.tv_add_song_title));
        row(screen, 2).performClick();
        screen.findViewById(R.id.btn_add_song_save).performClick();
        // Saving finishes the picker. The test waits for that before destroying it, and the
        // playlist's list then refreshes.
        Host.await(add.get()::isFinishing);
        add.pause().stop().destroy();
        assertSoon(Arrays.asList("Night Train", "Quiet River"), () -> rows(songs, R.id.tv_item_song_title));

        // Back closes the song list, leaving the playlist list as the tab's only child.
        main.get().onBackPressed();
        Host.settle(300);
        assertEquals(1, playlists.getChildCount());
        // Row 1 is the second smart list, "Recently added", which shows all four seeded songs.
        row(playlists, 1).performClick();
        Host.settle(300);
        View recent = playlists.getChildAt(1);
        assertSoon(4, () -> rows(recent, R.id.tv_item_song_title).size());
        // Built-in lists hide the add button, and their song menu offers add, not remove.
        assertEquals(View.GONE, recent.findViewById(R.id.btn_list_add).getVisibility());
        assertEquals(Host.app().getString(R.string.mi_add_to_playlist), text(songMenu(recent), R.id.tv_song_add_playlist));
    }

    /** A song sort and the ascending box are saved, close the popup and re-sort the tab. */
    @Test
    public void songSortAndAscendingBox() throws Exception {
        start();
        View songs = tab(SongsFragment.class);
        // The default sort is name ascending.
        assertSoon(Arrays.asList("Beep", "Morning Road", "Night Train", "Quiet River"), () -> rows(songs, R.id.tv_item_song_title));
        View popup = sort(songs);
        // The album-only section of the popup is hidden for songs.
        assertEquals(View.GONE, popup.findViewById(R.id.ll_layout_menu_album).getVisibility());
        assertTrue(((CompoundButton) popup.findViewById(R.id.rb_sort_title)).isChecked());
        // tap() also checks that choosing closes the popup.
        tap(popup, R.id.rb_sort_duration);
        assertEquals(SongSort.DURATION, MusicPreferences.getSongSort(Host.app()));
        // Ascending duration gives 2000, 48000, 52000, 65000.
        assertSoon(Arrays.asList("Beep", "Quiet River", "Night Train", "Morning Road"), () -> rows(songs, R.id.tv_item_song_title));
        // Reopened because choosing closed it; the popup has to show the saved choice.
        popup = sort(songs);
        assertTrue(((CompoundButton) popup.findViewById(R.id.rb_sort_duration)).isChecked());
        // The box starts checked (ascending), so tapping unchecks it and reverses the order.
        tap(popup, R.id.chk_ascending);
        assertFalse(MusicPreferences.isSongSortAscending(Host.app()));
        assertSoon(Arrays.asList("Morning Road", "Night Train", "Quiet River", "Beep"), () -> rows(songs, R.id.tv_item_song_title));
    }

    /** Albums, artists and playlists each save their own sort and re-sort their own tab. */
    @Test
    public void albumArtistAndPlaylistSorts() throws Exception {
        // Road Trip is saved first, with 1L where Chill has 2L, so it comes first by date added.
        DatabaseManager.getInstance().getGreenDaoHelper().savePlayList(new Playlist(null, "Road Trip", false, 1L, 1L));
        DatabaseManager.getInstance().getGreenDaoHelper().savePlayList(new Playlist(null, "Chill", false, 2L, 2L));
        start();
        // Each tab's sort is opened from that tab's own button, and each choice lands in its own
        // preference.
        tap(sort(tab(AlbumFragment.class)), R.id.rb_sort_no_tracks_albums);
        assertEquals(AlbumSort.NO_OF_TRACKS, MusicPreferences.getAlbumSort(Host.app()));
        // Track counts ascending: Deep Sea has 1 and Blue Hours has 3.
        assertSoon(Arrays.asList("Deep Sea", "Blue Hours"), () -> rows(tab(AlbumFragment.class), R.id.tv_item_title));
        tap(sort(tab(ArtistFragment.class)), R.id.rb_no_of_tracks_artist);
        assertEquals(ArtistSort.NO_OF_TRACKS, MusicPreferences.getArtistSort(Host.app()));
        // Song counts ascending: Zoë Ray has 1 and Ana Lee has 3.
        assertSoon(Arrays.asList("Zoë Ray", "Ana Lee"), () -> rows(tab(ArtistFragment.class), R.id.tv_item_title));
        View playlists = tab(PlaylistFragment.class);
        tap(sort(playlists), R.id.rb_sort_date_added);
        assertEquals(PlaylistSort.DATE_ADDED, MusicPreferences.getPlaylistSort(Host.app()));
        List<String> shown = new ArrayList<>(SMART);
        shown.addAll(Arrays.asList("Road Trip", "Chill"));
        // The smart playlists keep their places; only the user lists are re-sorted.
        assertSoon(shown, () -> rows(playlists, R.id.tv_item_title));
        tap(sort(playlists), R.id.chk_ascending);
        assertFalse(MusicPreferences.isPlaylistSortAscending(Host.app()));
        // Unchecking ascending reverses only the user lists. Moving index 4 (Road Trip) to the end
        // gives the smart four, then Chill, then Road Trip.
        shown.add(shown.remove(4));
        assertSoon(shown, () -> rows(playlists, R.id.tv_item_title));
    }

    /** The add-songs list (from the audiobooks tab) keeps its own sort. */
    @Test
    public void addSongsListSort() throws Exception {
        start();
        // The audiobooks tab's add button opens the same add-songs activity that playlists use.
        tab(BookFragment.class).findViewById(R.id.ib_pl_detail_add).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        ActivityController<PlaylistAddSongActivity> add = Robolectric.buildActivity(PlaylistAddSongActivity.class, intent).setup();
        View screen = add.get().findViewById(R.id.container);
        tap(sort(screen), R.id.rb_sort_duration);
        assertSoon(Arrays.asList("Beep", "Quiet River", "Night Train", "Morning Road"), () -> rows(screen, R.id.tv_add_song_title));
        tap(sort(screen), R.id.chk_ascending);
        assertSoon(Arrays.asList("Morning Road", "Night Train", "Quiet River", "Beep"), () -> rows(screen, R.id.tv_add_song_title));
        // The picker stores its sort under its own keys, while the songs tab keeps its default of
        // name ascending.
        assertEquals(SongSort.DURATION, MusicPreferences.getAddSongPlaylistSort(Host.app()));
        assertFalse(MusicPreferences.isAddSongPlaylistSortAscending(Host.app()));
        assertEquals(SongSort.NAME, MusicPreferences.getSongSort(Host.app()));
        assertTrue(MusicPreferences.isSongSortAscending(Host.app()));
        // tearDown does not cover this activity, so the test destroys it here.
        add.pause().stop().destroy();
    }

    /**
     * setup() runs the activity through create, start and resume; the one-second settle lets
     * background loading fill the tabs.
     */
    private void start() throws InterruptedException {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        Host.settle(1000);
    }

    /**
     * Returns the dialog so callers can check that it stayed open after a refused name.
     */
    private MaterialDialog create(String name) {
        main.get().fabCreatePlaylist.findViewById(R.id.fab_new_playlist).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(name);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        return dialog;
    }

    /**
     * Searches the fragments attached to the activity's manager; if no fragment has the type, the
     * test fails with the class as its message.
     */
    private View tab(Class<?> type) {
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError(type);
    }

    /** Taps the screen's sort button; returns the popup. */
    private static View sort(View screen) {
        // Main tabs use btn_sort_list, while the add-songs screen has btn_add_song_sort instead.
        View button = screen.findViewById(R.id.btn_sort_list);
        (button != null ? button : screen.findViewById(R.id.btn_add_song_sort)).performClick();
        // The popup is read as the application's latest window, so this has to follow the click
        // that opened it.
        return shadowOf(Host.app()).getLatestPopupWindow().getContentView();
    }

    /** Taps the first row's more button; returns the song menu. */
    private static View songMenu(View songs) {
        row(songs, 0).findViewById(R.id.ib_item_song_more).performClick();
        return shadowOf(Host.app()).getLatestPopupWindow().getContentView();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * The window is captured before the click because the click is expected to dismiss it, which
     * is checked afterwards.
     */
    private static void tap(View popup, int id) {
        PopupWindow window = shadowOf(Host.app()).getLatestPopupWindow();
        popup.findViewById(id).performClick();
        assertFalse(window.isShowing());
    }

    /**
     * Returns the i-th attached child of the list, or null past the last one; only rows that are
     * laid out count.
     */
    private static View row(View screen, int i) {
        RecyclerView list = screen.findViewById(R.id.rv_list);
        return (list != null ? list : (RecyclerView) screen.findViewById(R.id.rv_add_song)).getChildAt(i);
    }

    /**
     * Collects the given text of each row in turn, stopping at the first missing child; an empty
     * list gives an empty result.
     */
    private static List<String> rows(View screen, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; row(screen, i) != null; i++) {
            texts.add(((TextView) row(screen, i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /**
     * Titles of the player's current queue, in queue order.
     */
    private static List<String> queue() {
        List<String> titles = new ArrayList<>();
        for (Song song : PlayerManager.getPlayingQueue()) {
            titles.add(song.getTitle());
        }
        return titles;
    }

    /** Lets up to 10 s pass until actual gives expected. */
    private static void assertSoon(Object expected, Callable<Object> actual) throws Exception {
        // Host.await polls until the check holds or gives up; the final assertEquals then reports
        // the mismatch when it timed out.
        Host.await(() -> expected.equals(actual.call()));
        assertEquals(expected, actual.call());
    }
}
