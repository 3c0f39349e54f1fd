/*
 * Drives the add-songs and add-to-playlists screens under Robolectric against a library of three
 * songs created before each test, and checks the outcome by reading playlists straight from the
 * greenDAO helper. Screens are started through open(), which records each controller so the @After
 * method can tear them down. Tests that need the library loaded first go through startMain, which
 * waits until the database lists all three songs. Playlists are then made directly in the database
 * with playlist() and read back with songsOf() as a |-joined title string.
 */
package com.media.music.ui.playlist.addsong;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.media.music.Host;
import com.media.music.data.DatabaseManager;
import com.media.music.data.local.dao.GreenDAOHelper;
import com.media.music.data.models.JoinSongWithPlayList;
import com.media.music.data.models.Playlist;
import com.media.music.data.models.Song;
import com.media.music.data.models.sorts.SongSort;
import com.media.music.ui.main.MainActivity;
import com.media.music.ui.playlist.addsong.playlist.PlaylistAddSongActivity;
import com.media.music.ui.playlist.addsong.song.SongToPlaylistActivity;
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
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The add-songs screen (PlaylistAddSongActivity; its audiobook mode is reached from the
 * audiobooks tab in BookFragmentTest, its playlist mode from a playlist's songs in TabsTest; here
 * it is started with the extra it reads), and the add-to-playlists screen (SongToPlaylistActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class AddScreensTest {
    /**
     * Holds every controller built by open(), so destroy() can pause, stop and destroy each
     * activity after the test.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    private GreenDAOHelper db;

    @Before
    public void library() throws Exception {
        Host.grantStorage();
        Host.setUp();
        // The tests count on these getting song ids 1, 2 and 3 in this order: playlist("Road", 1,
        // 2) later reads back as Chapter One and Chapter Two, and playlist("Road", 1) leaves
        // Chapter Two and Night Train to be offered. The third argument is the album and the
        // fourth the artist, as the ALBUM_NAME "Tale" and ARTIST_NAME "Band" cases show.
        Host.addSong("Books", "Chapter One", "Tale", "Reader", 60000);
        Host.addSong("Books", "Chapter Two", "Tale", "Reader", 40000);
        Host.addSong("Music", "Night Train", "Hits", "Band", 30000);
        // Fetched after setUp and the songs are added, and shared by the helpers below.
        db = DatabaseManager.getInstance().getGreenDaoHelper();
    }

    @After
    public void destroy() {
        for (ActivityController<?> c : started) {
            // Pause comes before stop and stop before destroy, the lifecycle order; each
            // controller was fully set up in open().
            c.pause().stop().destroy();
        }
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
        // setup() takes the activity through create, start and resume, so its views and menu exist
        // before the test touches them.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        Host.settle(600);
        return c.get();
    }

    private MainActivity startMain() throws Exception {
        MainActivity main = open(MainActivity.class, new Intent());
        Host.settle(8000);
        // Waits for all three songs from library() to reach the database before any playlist is
        // made from their ids. Tests that call this see Favorites listed first among the
        // playlists, while the empty-state test, which does not, sees none.
        Host.await(() -> db.getSongList().size() == 3);
        return main;
    }

    private long playlist(String name, long... songIds) {
        db.savePlayList(new Playlist(null, name, false, 1L, 1L));
        // The save's return value is not used; the id is read back by name, so each test gives its
        // playlists distinct names.
        long id = db.getPlaylistByName(name).getId();
        List<JoinSongWithPlayList> joins = new ArrayList<>();
        for (long songId : songIds) {
            JoinSongWithPlayList join = new JoinSongWithPlayList();
            join.setPlaylistId(id);
            join.setSongId(songId);
            joins.add(join);
        }
        // With no song ids this saves an empty list, and the playlist starts empty.
        db.saveJoins(joins);
        return id;
    }

    private String songsOf(long playlistId) {
        StringBuilder text = new StringBuilder();
        // Titles come ordered by SongSort.NAME and are joined with |, e.g. "Chapter One|Chapter
        // Two"; an empty playlist gives "".
        for (Song song : db.getSongListOfPlaylist(playlistId, SongSort.NAME, true)) {
            text.append(text.length() == 0 ? "" : "|").append(song.getTitle());
        }
        return text.toString();
    }

    private static void assertRows(String expected, RecyclerView list, int title) throws Exception {
        // The rows are polled through Host.await first; the assertEquals after it reports both the
        // expected and the actual strings if they still differ.
        Host.await(() -> rows(list, title).equals(expected));
        assertEquals(expected, rows(list, title));
    }

    private static String rows(RecyclerView list, int title) {
        StringBuilder text = new StringBuilder();
        // Only the RecyclerView's laid-out children are read, not the adapter's items, which
        // covers the lists of at most three rows used here.
        for (int i = 0; i < list.getChildCount(); i++) {
            text.append(i == 0 ? "" : "|").append(((TextView) list.getChildAt(i).findViewById(title)).getText());
        }
        return text.toString();
    }

    private static View row(RecyclerView list, int title, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Matches the whole title exactly and returns the first such row; a missing title
            // fails the test with that title in the message.
            if (((TextView) list.getChildAt(i).findViewById(title)).getText().toString().equals(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    private SongToPlaylistActivity pickAndSave(Intent intent, String playlistName) throws Exception {
        SongToPlaylistActivity screen = open(SongToPlaylistActivity.class, intent);
        // Clicking the row checks its checkbox, as the first test asserts, before Save is pressed.
        row(screen.findViewById(R.id.rv_song_to_pl_data), R.id.tv_playlist_name, playlistName).performClick();
        shadowOf(screen).clickMenuItem(R.id.action_save);
        // Waits until the screen is finishing; the tests read the playlists only after this point.
        Host.await(screen::isFinishing);
        return screen;
    }

    @Test
    public void songMenuOpensThePlaylistPickerAndSaveAddsTheSongOnce() throws Exception {
        MainActivity main = startMain();
        long road = playlist("Road");
        View songs = null;
        // The songs list is reached through the SongsFragment among the main activity's fragments;
        // if none matches, songs stays null and the next lookup throws.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof SongsFragment) {
                songs = f.getView();
            }
        }
        row(songs.findViewById(R.id.rv_list), R.id.tv_item_song_title, "Night Train")
                .findViewById(R.id.ib_item_song_more).performClick();
        Host.settle(200);
        // The song's more button shows a popup menu, fetched as the latest popup window the
        // application recorded.
        PopupWindow menu = shadowOf(Host.app()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.pw_song_add_playlist).performClick();
        // Robolectric records the intent instead of starting the screen, so the test opens the
        // screen itself with that intent.
        Intent intent = shadowOf(main).getNextStartedActivity();

        SongToPlaylistActivity screen = open(SongToPlaylistActivity.class, intent);
        assertEquals("Night Train", screen.getSupportActionBar().getSubtitle());
        RecyclerView list = screen.findViewById(R.id.rv_song_to_pl_data);
        // Favorites is listed ahead of Road.
        assertRows("Favorites|Road", list, R.id.tv_playlist_name);
        View roadRow = row(list, R.id.tv_playlist_name, "Road");
        roadRow.performClick();
        assertTrue(((CheckBox) roadRow.findViewById(R.id.cb_playlist)).isChecked());
        shadowOf(screen).clickMenuItem(R.id.action_save);
        Host.await(screen::isFinishing);
        assertEquals("Night Train", songsOf(road));
        assertEquals(screen.getString(R.string.msg_add_song_to_playlist_ok), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());

        // Saving the same song into Road a second time still leaves it listed once.
        pickAndSave(intent, "Road");
        assertEquals("Night Train", songsOf(road));
    }

    @Test
    public void openedForAPlaylistOffersTheOthersAndAddsItsSongs() throws Exception {
        startMain();
        // Road holds songs 1 and 2, the two chapters.
        long road = playlist("Road", 1, 2);
        long trip = playlist("Trip");
        Intent intent = new Intent(Host.app(), SongToPlaylistActivity.class).putExtra("PLAYLIST_ID", road);
        SongToPlaylistActivity screen = pickAndSave(intent, "Trip");
        assertEquals("Road", screen.getSupportActionBar().getSubtitle());
        // Road itself is not offered, since the screen was opened for it.
        assertRows("Favorites|Trip", screen.findViewById(R.id.rv_song_to_pl_data), R.id.tv_playlist_name);
        assertEquals("Chapter One|Chapter Two", songsOf(trip));

        // putExtra changes the same intent object. With PLAYLIST_ID -3 the subtitle becomes the
        // recently-added string and all three songs are added, yet Trip, which already held both
        // chapters, lists each title once.
        screen = pickAndSave(intent.putExtra("PLAYLIST_ID", -3L), "Trip");
        assertEquals(screen.getString(R.string.s_recently_added), screen.getSupportActionBar().getSubtitle());
        assertEquals("Chapter One|Chapter Two|Night Train", songsOf(trip));
    }

    @Test
    public void albumArtistAndFolderEachAddTheirOwnSongs() throws Exception {
        startMain();
        // The folder id is looked up by the parent directory of the path in Host.rows entry 2,
        // column 5; the expected subtitle Music and the expected song Night Train below match that
        // folder.
        long folder = db.getFolderByPath(new File((String) Host.rows.get(2)[5]).getParent()).getId();
        Intent[] opened = {new Intent().putExtra("ALBUM_NAME", "Tale"), new Intent().putExtra("ARTIST_NAME", "Band"),
                new Intent().putExtra("FOLDER_ID", folder)};
        String[] subtitles = {"Tale", "Band", "Music"};
        String[] added = {"Chapter One|Chapter Two", "Night Train", "Night Train"};
        // Each pass makes a fresh playlist P0, P1 or P2, so songs added in earlier passes cannot
        // show up in a later check; setClass turns each bare intent into one for the screen.
        for (int i = 0; i < opened.length; i++) {
            long target = playlist("P" + i);
            SongToPlaylistActivity screen = pickAndSave(opened[i].setClass(Host.app(), SongToPlaylistActivity.class), "P" + i);
            assertEquals(subtitles[i], screen.getSupportActionBar().getSubtitle());
            assertEquals(added[i], songsOf(target));
        }
    }

    @Test
    public void emptyStateThenCreatePlaylistRefusesEmptyAndTakenNames() throws Exception {
        // There is no startMain here, and the screen opens with no playlist listed, showing the
        // empty-state text.
        SongToPlaylistActivity screen = open(SongToPlaylistActivity.class,
                new Intent(Host.app(), SongToPlaylistActivity.class).putExtra("ALBUM_NAME", "Tale"));
        TextView empty = screen.findViewById(R.id.tv_no_data);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(screen.getString(R.string.tab_playlist_no_playlist), empty.getText().toString());

        screen.findViewById(R.id.fab_create_playlist).performClick();
        Host.settle(200);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // A name of only spaces counts as empty: the toast appears and the dialog stays open.
        dialog.getInputEditText().setText("  ");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(screen.getString(R.string.msg_playlist_name_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // Surrounding spaces are trimmed, so the playlist is listed as Road and the empty-state
        // text is hidden.
        dialog.getInputEditText().setText(" Road ");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Host.settle(200);
        assertFalse(dialog.isShowing());
        assertRows("Road", screen.findViewById(R.id.rv_song_to_pl_data), R.id.tv_playlist_name);
        assertEquals(View.GONE, empty.getVisibility());

        screen.findViewById(R.id.fab_create_playlist).performClick();
        Host.settle(200);
        dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The same name again is refused as taken, and the database still holds a single playlist.
        dialog.getInputEditText().setText("Road");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(screen.getString(R.string.msg_playlist_name_exist), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(1, db.getPlaylistList(null, true, false).size());
    }

    @Test
    public void addSongsOffersOnlyMissingSongsAndKeepsChoicesThroughSearch() throws Exception {
        startMain();
        // Road already holds song 1, Chapter One, so only the other two songs are offered.
        long road = playlist("Road", 1);
        PlaylistAddSongActivity screen = open(PlaylistAddSongActivity.class,
                new Intent(Host.app(), PlaylistAddSongActivity.class).putExtra("PLAYLIST_ID", road));
        RecyclerView list = screen.findViewById(R.id.rv_add_song);
        assertRows("Chapter Two|Night Train", list, R.id.tv_add_song_title);

        View save = screen.findViewById(R.id.btn_add_song_save);
        // Saving with nothing checked shows a toast and keeps the screen open.
        save.performClick();
        Host.settle(300);
        assertEquals(screen.getString(R.string.msg_add_at_least_one_song), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        EditText search = screen.findViewById(R.id.et_add_song_search);
        // Upper-case NIGHT still matches Night Train, so the filter ignores case.
        search.setText("NIGHT");
        assertRows("Night Train", list, R.id.tv_add_song_title);
        row(list, R.id.tv_add_song_title, "Night Train").performClick();
        // Clearing the search brings both rows back; the check on Night Train survives the
        // filtering, while Chapter Two stays unchecked.
        search.setText("");
        assertRows("Chapter Two|Night Train", list, R.id.tv_add_song_title);
        assertTrue(((CheckBox) row(list, R.id.tv_add_song_title, "Night Train").findViewById(R.id.cb_add_song)).isChecked());
        assertFalse(((CheckBox) row(list, R.id.tv_add_song_title, "Chapter Two").findViewById(R.id.cb_add_song)).isChecked());

        save.performClick();
        Host.await(screen::isFinishing);
        assertTrue(screen.isFinishing());
        // Only the checked song was added, next to the Chapter One that was already there.
        assertEquals("Chapter One|Night Train", songsOf(road));
    }
}
