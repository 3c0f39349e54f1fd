/*
 * Drives the more-button menus of the folder, album, artist, playlist and songs tabs through a
 * full MainActivity under Robolectric, and checks what each menu row does to the playing queue,
 * the database, the song files and the list rows. setUp adds four songs in two folders, gives them
 * an order for the recently added list, starts the activity and waits for the folder tab. Each
 * test opens a row's popup and taps one of its views through menu(), often through rename() for
 * the text dialog. It then reads the result back through rows(), queue(), started() or the latest
 * toast, polling with assertSoon because the work finishes on later looper turns.
 */
package com.media.music.ui.menu;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.media.music.Host;
import com.media.music.data.DatabaseManager;
import com.media.music.data.models.Playlist;
import com.media.music.data.models.Song;
import com.media.music.pservices.PlayerManager;
import com.media.music.ui.album.list.AlbumFragment;
import com.media.music.ui.artist.list.ArtistFragment;
import com.media.music.ui.folder.list.FolderFragment;
import com.media.music.ui.main.MainActivity;
import com.media.music.ui.playlist.addsong.song.SongToPlaylistActivity;
import com.media.music.ui.playlist.list.PlaylistFragment;
import com.media.music.ui.songs.SongsFragment;
import com.sja.music.mp3.musicplayer.R;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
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
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A row's more button opens SongPopupMenu, whose rows ItemMenuHandler runs. */
@RunWith(RobolectricTestRunner.class)
public class ItemMenuHandlerTest {
    /**
     * Fixed rows the playlist tab lists ahead of user playlists, in this order; index 0 is
     * favorites and index 2 most played, as smartPlaylists relies on.
     */
    private static final List<String> SMART = Arrays.asList("Favorites", "Recently added", "Most played", "Recently played");
    private ActivityController<MainActivity> main;
    /**
     * Kept so tests can find the folder A path on disk and check moves, deletions and tags of this
     * file.
     */
    private File morningRoad;

    @Before
    public void setUp() throws Exception {
        Host.grantStorage();
        Host.setUp();
        // Folder A holds both Blue Hours songs and folder B one song each of City Lights and Deep
        // Sea, so the sorted album rows are Blue Hours (0), City Lights (1) and Deep Sea (2).
        morningRoad = Host.addSong("Music/A", "Morning Road", "Blue Hours", "Ana Lee", 65000);
        Host.addSong("Music/A", "Quiet River", "Blue Hours", "Ana Lee", 48000);
        Host.addSong("Music/B", "Night Train", "City Lights", "Tom Berg", 52000);
        Host.addSong("Music/B", "Low Tide", "Deep Sea", "Tom Berg", 30000);
        // These values, written into the song rows in the order added, set the recently added
        // order: descending they give Quiet River 1004, Low Tide 1003, Morning Road 1002, Night
        // Train 1001, as smartPlaylists expects.
        long[] dates = {1002, 1004, 1001, 1003};
        for (int i = 0; i < dates.length; i++) {
            Host.rows.get(i)[6] = dates[i];
        }
        main = Robolectric.buildActivity(MainActivity.class).setup();
        Host.settle(1000);
        // Waiting for both folder rows ensures the scan has finished and the lists are bound
        // before any test taps a row.
        assertSoon(Arrays.asList("A", "B"), () -> rows(FolderFragment.class, R.id.tv_item_title));
    }

    @After
    public void tearDown() {
        main.pause().stop().destroy();
    }

    /** Play, add to queue, play next (after the current song) and shuffle take the album's songs. */
    @Test
    public void playShufflePlayNextAndAddToQueue() throws Exception {
        // Album row 1 is City Lights, so playing it leaves only Night Train in the queue.
        menu(AlbumFragment.class, 1, R.id.pw_play);
        assertSoon(Arrays.asList("Night Train"), ItemMenuHandlerTest::queue);
        menu(AlbumFragment.class, 2, R.id.pw_add_to_queue);
        assertSoon(Arrays.asList("Night Train", "Low Tide"), ItemMenuHandlerTest::queue);
        // Play next inserts Blue Hours after the current song at index 0 rather than at the end,
        // so Low Tide moves to the back and Night Train stays current.
        menu(AlbumFragment.class, 0, R.id.pw_play_next);
        assertSoon(Arrays.asList("Night Train", "Morning Road", "Quiet River", "Low Tide"), ItemMenuHandlerTest::queue);
        assertEquals("Night Train", PlayerManager.getCurrentSong().getTitle());
        // Shuffling replaces the queue with the album's two songs in a random order, so they are
        // compared as a set.
        menu(AlbumFragment.class, 0, R.id.pw_shuffle_all);
        assertSoon(new HashSet<>(Arrays.asList("Morning Road", "Quiet River")), () -> new HashSet<>(queue()));
        assertEquals(1, PlayerManager.getShuffleMode());
    }

    /** Share sends the songs' files; add to playlist opens the picker for the album; favorites get its songs. */
    @Test
    public void shareAddToPlaylistAndFavorites() throws Exception {
        menu(AlbumFragment.class, 0, R.id.pw_share);
        // The started intent is a chooser that wraps the share intent, whose stream list carries
        // one entry for each of the album's two files.
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(2, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        menu(AlbumFragment.class, 0, R.id.pw_add_playlist);
        // started() consumes the share chooser, so this next started intent is the playlist
        // picker.
        Intent pick = started();
        assertEquals(SongToPlaylistActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals("Blue Hours", pick.getStringExtra("ALBUM_NAME"));
        menu(AlbumFragment.class, 0, R.id.pw_add_favorite);
        assertSoon(s(R.string.msg_add_song_to_playlist_ok), ShadowToast::getTextOfLatestToast);
        // Playlist row 0 is favorites, so playing it shows the album songs added just before.
        menu(PlaylistFragment.class, 0, R.id.pw_play);
        assertSoon(Arrays.asList("Morning Road", "Quiet River"), ItemMenuHandlerTest::queue);
    }

    /** A folder's blacklist row hides its songs from the songs tab; the same row then shows them again. */
    @Test
    public void blacklistAndShowFolderAgain() throws Exception {
        menu(FolderFragment.class, 0, R.id.pw_add_blacklist);
        // Blacklisting folder 0 (A) leaves only folder B's songs, listed by title.
        assertEquals("'A' " + s(R.string.txt_hidden_folder), ShadowToast.getTextOfLatestToast());
        assertSoon(Arrays.asList("Low Tide", "Night Train"), () -> rows(SongsFragment.class, R.id.tv_item_song_title));
        // The same menu row toggles, so a second tap brings back all four songs.
        menu(FolderFragment.class, 0, R.id.pw_add_blacklist);
        assertSoon(Arrays.asList("Low Tide", "Morning Road", "Night Train", "Quiet River"),
                () -> rows(SongsFragment.class, R.id.tv_item_song_title));
    }

    /** An empty name is refused, the dialog staying; an unchanged one just closes it; the folder and files move. */
    @Test
    public void renameFolder() throws Exception {
        // A blank name keeps the dialog open and shows the empty-name toast.
        assertTrue(rename(FolderFragment.class, 0, "  ").isShowing());
        assertEquals(s(R.string.msg_playlist_name_empty), ShadowToast.getTextOfLatestToast());
        // An unchanged name closes the dialog without a new toast, so after settling the latest
        // toast is still the earlier empty-name one.
        assertFalse(rename(FolderFragment.class, 0, "A").isShowing());
        Host.settle(300);
        assertEquals(s(R.string.msg_playlist_name_empty), ShadowToast.getTextOfLatestToast());
        rename(FolderFragment.class, 0, "Alpha");
        assertSoon(Arrays.asList("Alpha", "B"), () -> rows(FolderFragment.class, R.id.tv_item_title));
        // The folder moves beside its old place under the same parent, keeping the file name.
        File moved = new File(morningRoad.getParentFile().getParent(), "Alpha/Morning Road.mp3");
        assertTrue(moved.exists() && !morningRoad.exists());
        // Tapping the renamed folder's row must play the file at its new path, which shows the
        // stored paths followed the move.
        row(FolderFragment.class, 0).performClick();
        assertSoon(moved.getPath(), () -> PlayerManager.getCurrentSong().getData());
    }

    /** Renaming an album writes the new name into its files' tags and its rows. */
    @Test
    public void renameAlbum() throws Exception {
        rename(AlbumFragment.class, 0, "Gold Hours");
        // Album rows stay sorted by name, so Gold Hours moves after Deep Sea.
        assertSoon(Arrays.asList("City Lights", "Deep Sea", "Gold Hours"), () -> rows(AlbumFragment.class, R.id.tv_item_title));
        // The tag is read back from the file itself, not from the database.
        assertEquals("Gold Hours", AudioFileIO.read(morningRoad).getTag().getFirst(FieldKey.ALBUM));
    }

    /** A taken playlist name is refused; a free one renames it; delete asks first, then drops it. */
    @Test
    public void renameAndDeletePlaylist() throws Exception {
        DatabaseManager.getInstance().getGreenDaoHelper().savePlayList(new Playlist(null, "Chill", false, 1L, 1L));
        DatabaseManager.getInstance().getGreenDaoHelper().savePlayList(new Playlist(null, "Road Trip", false, 1L, 1L));
        List<String> shown = new ArrayList<>(SMART);
        shown.addAll(Arrays.asList("Chill", "Road Trip"));
        assertSoon(shown, () -> rows(PlaylistFragment.class, R.id.tv_item_title));
        // Row 5 is Road Trip, the sixth row after the four smart lists and Chill; renaming it to
        // Chill is refused.
        rename(PlaylistFragment.class, 5, "Chill");
        assertEquals(s(R.string.msg_playlist_name_exist), ShadowToast.getTextOfLatestToast());
        rename(PlaylistFragment.class, 5, "Beach");
        // Beach sorts ahead of Chill, so it takes index 4 and Road Trip disappears.
        shown.add(4, "Beach");
        shown.remove("Road Trip");
        assertSoon(shown, () -> rows(PlaylistFragment.class, R.id.tv_item_title));
        // Delete only opens a confirm dialog; nothing is removed until its positive button is
        // pressed.
        menu(PlaylistFragment.class, 4, R.id.pw_delete);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        shown.remove("Beach");
        assertSoon(shown, () -> rows(PlaylistFragment.class, R.id.tv_item_title));
    }

    /** Delete asks first, then deletes the folder's files and its rows. */
    @Test
    public void deleteFolder() throws Exception {
        menu(FolderFragment.class, 0, R.id.pw_delete);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertSoon(Arrays.asList("B"), () -> rows(FolderFragment.class, R.id.tv_item_title));
        // The whole folder directory is gone, not just its songs.
        assertFalse(morningRoad.getParentFile().exists());
        assertSoon(Arrays.asList("Low Tide", "Night Train"), () -> rows(SongsFragment.class, R.id.tv_item_song_title));
    }

    /** An album or artist rename that can't write every song's file says it failed. */
    @Test
    public void renameFailsUnlessEverySongFileIsWritten() throws Exception {
        // Deleting Low Tide's file leaves its row in place but makes any write to it fail.
        assertTrue(new File(morningRoad.getParentFile().getParent(), "B/Low Tide.mp3").delete());
        // Album row 2 is Deep Sea, whose only song is the deleted file.
        rename(AlbumFragment.class, 2, "Sea");
        assertSoon(s(R.string.msg_rename_album_failure), ShadowToast::getTextOfLatestToast);
        // Artist row 1 is Tom Berg, who owns the deleted file as well as Night Train, so the
        // rename fails though one file could be written.
        rename(ArtistFragment.class, 1, "Tom B");
        assertSoon(s(R.string.msg_rename_artist_failure), ShadowToast::getTextOfLatestToast);
    }

    /** A row low on the screen gets its menu above it. */
    @Test
    public void menuOfALowRowOpensAboveIt() throws Exception {
        // Moving the first row 600 pixels down puts its more button low enough for the menu to
        // open upward.
        row(AlbumFragment.class, 0).setTranslationY(600);
        Host.assertMenuOpensAbove(row(AlbumFragment.class, 0).findViewById(R.id.ib_item_more));
    }

    /** Fixed rows of favorites and smart lists; most played (none: a message) and recently added (newest first). */
    @Test
    public void smartPlaylists() throws Exception {
        // An id of 0 only opens the popup, so its rows' visibility can be checked.
        View favorites = menu(PlaylistFragment.class, 0, 0);
        assertEquals(View.GONE, favorites.findViewById(R.id.pw_add_favorite).getVisibility());
        assertEquals(View.GONE, favorites.findViewById(R.id.pw_rename).getVisibility());
        View mostPlayed = menu(PlaylistFragment.class, 2, 0);
        assertEquals(View.GONE, mostPlayed.findViewById(R.id.pw_rename).getVisibility());
        assertEquals(View.GONE, mostPlayed.findViewById(R.id.pw_delete).getVisibility());
        // Nothing has been played yet, so most played is empty and gives the no-song toast.
        menu(PlaylistFragment.class, 2, R.id.pw_play);
        assertEquals(s(R.string.s_no_song_to_play), ShadowToast.getTextOfLatestToast());
        // Tapping album row 1 (City Lights) plays Night Train, giving it a play count.
        row(AlbumFragment.class, 1).performClick();
        assertSoon(Arrays.asList("Night Train"), ItemMenuHandlerTest::queue);
        // Row 1 is recently added: the four songs in descending order of the values set in setUp.
        menu(PlaylistFragment.class, 1, R.id.pw_play);
        assertSoon(Arrays.asList("Quiet River", "Low Tide", "Morning Road", "Night Train"), ItemMenuHandlerTest::queue);
        // Playing recently added started Quiet River, so most played now holds Night Train and
        // Quiet River.
        menu(PlaylistFragment.class, 2, R.id.pw_play);
        assertSoon(Arrays.asList("Night Train", "Quiet River"), ItemMenuHandlerTest::queue);
    }

    /** Opens the row's popup and taps its row id (none for 0); returns the popup. */
    private View menu(Class<?> tab, int row, int id) {
        row(tab, row).findViewById(R.id.ib_item_more).performClick();
        // The popup is taken from the application's latest popup window, so it is the one just
        // opened by the more button.
        View popup = shadowOf(Host.app()).getLatestPopupWindow().getContentView();
        if (id != 0) {
            popup.findViewById(id).performClick();
        }
        return popup;
    }

    /**
     * Returns the dialog so callers can check whether it stayed open after the positive button.
     */
    private MaterialDialog rename(Class<?> tab, int row, String name) {
        menu(tab, row, R.id.pw_rename);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(name);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        return dialog;
    }

    /**
     * Finds the tab's fragment among the activity's fragments and returns the i-th laid-out child
     * of its list, or null past the last child; fails with the class if no fragment matches.
     */
    private View row(Class<?> tab, int i) {
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                return ((RecyclerView) f.getView().findViewById(R.id.rv_list)).getChildAt(i);
            }
        }
        throw new AssertionError(tab);
    }

    private List<String> rows(Class<?> tab, int id) {
        List<String> texts = new ArrayList<>();
        // Stops at the first null child, so only rows the RecyclerView has laid out are read.
        for (int i = 0; row(tab, i) != null; i++) {
            texts.add(((TextView) row(tab, i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private Intent started() throws Exception {
        // Waits until some activity has been started, then pops it; each call consumes one intent
        // in start order.
        assertSoon(true, () -> shadowOf(main.get()).peekNextStartedActivity() != null);
        return shadowOf(main.get()).getNextStartedActivity();
    }

    private static List<String> queue() {
        List<String> titles = new ArrayList<>();
        for (Song song : PlayerManager.getPlayingQueue()) {
            titles.add(song.getTitle());
        }
        return titles;
    }

    private static String s(int id) {
        return Host.app().getString(id);
    }

    /** Lets up to 10 s pass until actual gives expected. */
    private static void assertSoon(Object expected, Callable<Object> actual) throws Exception {
        // The second check repeats the call so a timeout fails with the expected and actual values
        // shown.
        Host.await(() -> expected.equals(actual.call()));
        assertEquals(expected, actual.call());
    }
}
