/*
 * Robolectric tests for the audiobooks tab. Setup seeds two book chapters and one song, builds
 * MainActivity, waits until the database holds all three, and keeps the tab's view and its list.
 * books() writes AudioBook rows directly and the tab then refreshes. rows() joins one text per
 * shown row with "|", and assertTitles polls until that string matches. destroy() closes the
 * add-songs activity only when a test opened one.
 */
package com.media.music.ui.audiobook;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.media.music.Host;
import com.media.music.data.DatabaseManager;
import com.media.music.data.local.dao.GreenDAOHelper;
import com.media.music.data.models.AudioBook;
import com.media.music.data.models.Song;
import com.media.music.pservices.PlayerManager;
import com.media.music.ui.main.MainActivity;
import com.media.music.ui.playlist.addsong.playlist.PlaylistAddSongActivity;
import com.media.music.ui.playlist.addsong.song.SongToPlaylistActivity;
import com.sja.music.mp3.musicplayer.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The audiobooks tab (BookFragment) of the started main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BookFragmentTest {
    private ActivityController<MainActivity> main;
    /**
     * Set only by the add-button test; destroy() checks it for null.
     */
    private ActivityController<PlaylistAddSongActivity> add;
    private GreenDAOHelper db;
    private View tab;
    /**
     * The tab's list; its attached child views are the rows read by rows() and the tests.
     */
    private RecyclerView rv;

    @Before
    public void startMainScreen() throws Exception {
        Host.grantStorage();
        Host.setUp();
        Host.addSong("Books", "Chapter One", "Tale", "Reader", 60000);
        Host.addSong("Books", "Chapter Two", "Tale", "Reader", 40000);
        Host.addSong("Music", "Song", "Hits", "Band", 30000);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        Host.settle(8000);
        db = DatabaseManager.getInstance().getGreenDaoHelper();
        // The tests treat cursor ids 1, 2 and 3 as Chapter One, Chapter Two and Song, the order in
        // which they were added.
        Host.await(() -> db.getSongList().size() == 3);
        // Finds the BookFragment among the activity's fragments; if none is found, tab stays null
        // and the next line throws.
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof BookFragment) {
                tab = f.getView();
            }
        }
        rv = tab.findViewById(R.id.rv_pl_detail);
    }

    @After
    public void destroy() {
        if (add != null) {
            add.pause().stop().destroy();
        }
        main.pause().stop().destroy();
    }

    /** Saves a book for each pair of track (cursor) id and seek position, ordered as given. */
    private void books(long... trackAndSeek) throws Exception {
        // Arguments come in pairs, so an odd count throws on the last index.
        List<AudioBook> books = new ArrayList<>();
        for (int i = 0; i < trackAndSeek.length; i += 2) {
            // Every book is given 1 as its third constructor argument.
            AudioBook book = new AudioBook((int) trackAndSeek[i], trackAndSeek[i + 1], 1);
            // Order is the pair index: books(2, 0, 1, 0) saves Chapter Two at 0 and Chapter One at
            // 1.
            book.setOrder(i / 2);
            books.add(book);
        }
        db.saveAudioBooks(books);
        // Gives the tab time to pick up the change.
        Host.settle(300);
    }

    private String rows(int id) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < rv.getChildCount(); i++) {
            // An empty list yields "", which assertTitles("") relies on.
            text.append(i == 0 ? "" : "|").append(((TextView) rv.getChildAt(i).findViewById(id)).getText());
        }
        return text.toString();
    }

    private void assertTitles(String expected) throws Exception {
        Host.await(() -> rows(R.id.tv_item_song_title).equals(expected));
        assertEquals(expected, rows(R.id.tv_item_song_title));
    }

    private void click(View view) throws Exception {
        view.performClick();
        Host.settle(300);
    }

    /**
     * Taps the row's delete icon, then the given button of the confirmation dialog that opens.
     */
    private void removeRow(int row, DialogAction answer) throws Exception {
        click(rv.getChildAt(row).findViewById(R.id.ib_item_song_del));
        click(((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(answer));
    }

    @Test
    public void emptyTabShowsTheGuideAndTheGuideDialog() throws Exception {
        assertEquals(0, rv.getChildCount());
        TextView guide = tab.findViewById(R.id.tv_no_data);
        assertEquals(View.VISIBLE, guide.getVisibility());
        assertEquals(main.get().getString(R.string.book_guide_l1), guide.getText().toString());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.iv_no_data).getVisibility());

        // The help icon opens AudioBookGuideDialog, and its cancel button closes it.
        click(tab.findViewById(R.id.iv_guide));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AudioBookGuideDialog);
        assertTrue(dialog.isShowing());
        click(dialog.findViewById(R.id.tv_cancel));
        assertFalse(dialog.isShowing());

        // Adding a book hides the guide.
        books(2, 0);
        assertTitles("Chapter Two");
        assertEquals(View.GONE, guide.getVisibility());
    }

    @Test
    public void rowsShowSavedProgressAndTapPlaysTheListFromThere() throws Exception {
        // Progress is seek over duration: 10000 of 40000 is 25% and 30000 of 60000 is 50%,
        // appended to the artist after two spaces.
        books(2, 10000, 1, 30000);
        assertTitles("Chapter Two|Chapter One");
        assertEquals("Reader  25%|Reader  50%", rows(R.id.tv_item_song_artist));
        assertEquals(25, ((ProgressBar) rv.getChildAt(0).findViewById(R.id.playProgress)).getProgress());

        // Tapping row 1 plays Chapter One, but the whole tab list is queued from its first row, so
        // Chapter Two is at index 0.
        click(rv.getChildAt(1));
        assertEquals("Chapter One", PlayerManager.getCurrentSong().getTitle());
        List<Song> queue = PlayerManager.getPlayingQueue();
        assertEquals(2, queue.size());
        assertEquals("Chapter Two", queue.get(0).getTitle());
    }

    @Test
    public void dragByTheHandleReordersAndSavesTheOrder() throws Exception {
        // The top row's handle is pressed at its centre and moved down in ten steps of 0.15 row
        // height, 1.5 rows in all, so the row passes the second one.
        books(1, 0, 2, 0, 3, 0);
        View row = rv.getChildAt(0);
        View handle = row.findViewById(R.id.bestplayer_iv_item_drag);
        float x = row.getLeft() + handle.getLeft() + handle.getWidth() / 2f;
        float y = row.getTop() + handle.getTop() + handle.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + i * row.getHeight() * 0.15f, 0));
            // settle(0) runs pending looper work so the drag reacts to each move.
            Host.settle(0);
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y + row.getHeight() * 1.5f, 0));
        assertTitles("Chapter Two|Chapter One|Song");
        // Polled because the new order is saved after the drop.
        Host.await(() -> db.getAllSongsInAudioBook().get(0).getCursorId() == 2);
        List<Song> saved = db.getAllSongsInAudioBook();
        assertEquals("Chapter Two", saved.get(0).getTitle());
        assertEquals("Chapter One", saved.get(1).getTitle());
    }

    @Test
    public void removeAsksFirstThenDropsTheBookAndTheQueuedSong() throws Exception {
        books(1, 0, 2, 0);
        assertTitles("Chapter One|Chapter Two");
        // Playing builds a two-song queue, so the removals can be checked to shrink it.
        click(rv.getChildAt(1));
        assertEquals(2, PlayerManager.getPlayingQueue().size());

        // The dialog is titled remove from audiobooks and shows the song title as its content;
        // negative keeps both books.
        click(rv.getChildAt(0).findViewById(R.id.ib_item_song_del));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.get().getString(R.string.remove_from_audiobooks), dialog.getTitleView().getText().toString());
        assertEquals("Chapter One", dialog.getContentView().getText().toString());
        click(dialog.getActionButton(DialogAction.NEGATIVE));
        assertEquals(2, db.getAudioBooks().size());
        assertTitles("Chapter One|Chapter Two");

        // Confirming removes track 1's book and drops Chapter One from the queue.
        removeRow(0, DialogAction.POSITIVE);
        assertTitles("Chapter Two");
        assertEquals(1, db.getAudioBooks().size());
        assertEquals(2, db.getAudioBooks().get(0).getTrackId());
        assertEquals(1, PlayerManager.getPlayingQueue().size());

        // Removing the last book brings the empty guide back.
        removeRow(0, DialogAction.POSITIVE);
        assertTitles("");
        assertEquals(View.VISIBLE, tab.findViewById(R.id.tv_no_data).getVisibility());
    }

    @Test
    public void moreButtonOpensTheSongMenuForThatRow() throws Exception {
        books(1, 0, 2, 0);
        assertTitles("Chapter One|Chapter Two");
        // More on row 1 opens the song menu for Chapter Two, whose item reads add to playlist.
        click(rv.getChildAt(1).findViewById(R.id.ib_item_song_more));
        PopupWindow menu = shadowOf(Host.app()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        TextView addItem = menu.getContentView().findViewById(R.id.tv_song_add_playlist);
        assertEquals(main.get().getString(R.string.mi_add_to_playlist), addItem.getText().toString());

        click(menu.getContentView().findViewById(R.id.pw_song_add_playlist));
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SongToPlaylistActivity.class.getName(), next.getComponent().getClassName());
        // The song picker gets the tapped row's song id under SONG_ID.
        assertEquals(db.getAllSongsInAudioBook().get(1).getId().longValue(), next.getLongExtra("SONG_ID", -1));
    }

    @Test
    public void addButtonOpensAddSongsForAudiobooksAndTheTabShowsTheAdded() throws Exception {
        books(2, 0);
        // Raising the existing book's order to 4 makes the new books' numbers show that they
        // follow the highest order.
        AudioBook first = db.getAudioBooks().get(0);
        first.setOrder(4);
        db.updateAudioBook(first);

        click(tab.findViewById(R.id.ib_pl_detail_add));
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(PlaylistAddSongActivity.class.getName(), next.getComponent().getClassName());
        add = Robolectric.buildActivity(PlaylistAddSongActivity.class, next).setup();
        RecyclerView list = add.get().findViewById(R.id.rv_add_song);
        // The picker lists only the songs not already in audiobooks: Chapter One and Song.
        Host.await(() -> list.getChildCount() == 2);
        assertEquals(main.get().getString(R.string.add_to_audiobooks), add.get().getSupportActionBar().getTitle());
        assertEquals("Chapter One", ((TextView) list.getChildAt(0).findViewById(R.id.tv_add_song_title)).getText());
        assertEquals("Song", ((TextView) list.getChildAt(1).findViewById(R.id.tv_add_song_title)).getText());
        // Song is tapped before Chapter One, and that tap order is kept: the tab shows Song first,
        // with orders 5 and 6.
        click(list.getChildAt(1));
        click(list.getChildAt(0));
        click(add.get().findViewById(R.id.btn_add_song_save));
        Host.await(add.get()::isFinishing);
        assertTrue(add.get().isFinishing());

        assertTitles("Chapter Two|Song|Chapter One");
        List<AudioBook> saved = db.getAudioBooks();
        assertEquals(5, saved.get(1).getOrder());
        assertEquals(6, saved.get(2).getOrder());
    }
}
