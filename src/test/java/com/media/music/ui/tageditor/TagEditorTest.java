/*
 * Checks the tag editor reached from the song menu. Before each test, one song file is added and
 * MainActivity is started. tagDialog opens the editor on the first row of the first pager page,
 * and save() presses the positive button and waits for the resulting toast. The outcome is then
 * read twice: from the file's tags through jaudiotagger, and from the database row loaded by
 * row().
 */
package com.media.music.ui.tageditor;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.media.music.Host;
import com.media.music.data.DatabaseManager;
import com.media.music.data.models.Song;
import com.media.music.ui.main.MainActivity;
import com.sja.music.mp3.musicplayer.R;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The song menu's tag editor writes title, artist and album to the file and the row. */
@RunWith(RobolectricTestRunner.class)
public class TagEditorTest {
    /**
     * Kept so finish() can pause, stop and destroy the activity after each test.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * The song file created in start(); its path is also the key that row() looks up.
     */
    private File file;

    @Before
    public void start() throws Exception {
        Host.grantStorage();
        Host.setUp();
        // Only one song exists, so the first list row is this one.
        file = Host.addSong("Music", "Old Title", "Old Album", "Old Artist", 50000);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Settled before any test reads the first list row.
        Host.settle(8000);
    }

    @After
    public void finish() {
        controller.pause().stop().destroy();
    }

    /** The row as stored: a new session, not greenDAO's cached entity. */
    private Song row() {
        DatabaseManager.getInstance().init(activity);
        return DatabaseManager.getInstance().getGreenDaoHelper().getSongByPath(file.getPath());
    }

    /** Opens the tag dialog from the row's menu and returns its fields. */
    private View tagDialog() throws InterruptedException {
        // Child 0 of the pager is searched for rv_list, and its first row belongs to the one song.
        RecyclerView list = ((ViewPager) activity.findViewById(R.id.pager_main)).getChildAt(0).findViewById(R.id.rv_list);
        list.getChildAt(0).findViewById(R.id.ib_item_song_more).performClick();
        shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(R.id.pw_edit_tag).performClick();
        Host.settle(300);
        // The returned view holds the title, artist and album fields.
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView();
    }

    /** Saves and waits for the background write's message. */
    private static void save() throws InterruptedException {
        // Counting the toasts before the click lets the loop tell the new message from older ones.
        int toasts = ShadowToast.shownToastCount();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Settles up to 100 times, 100 each, until a new toast shows; if none does, it returns
        // quietly and the following assertToast fails instead.
        for (int i = 0; i < 100 && ShadowToast.shownToastCount() == toasts; i++) {
            Host.settle(100);
        }
    }

    private void assertToast(int res) {
        assertEquals(activity.getString(res), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedTagsReachTheFileAndTheRow() throws Exception {
        View view = tagDialog();
        EditText title = view.findViewById(R.id.et_tag_title);
        assertEquals("Old Title", title.getText().toString());
        assertEquals("Old Artist", ((EditText) view.findViewById(R.id.et_tag_artist)).getText().toString());
        // Leading and trailing spaces are dropped, since both the file and the row later read New
        // Title.
        title.setText(" New Title ");
        ((EditText) view.findViewById(R.id.et_tag_artist)).setText("New Artist");
        ((EditText) view.findViewById(R.id.et_tag_album)).setText("");
        save();

        Tag tag = AudioFileIO.read(file).getTag();
        assertEquals("New Title", tag.getFirst(FieldKey.TITLE));
        assertEquals("New Artist", tag.getFirst(FieldKey.ARTIST));
        assertTrue(tag.getFields(FieldKey.ALBUM).isEmpty());
        // row() is called once per check, and each call opens a new session.
        assertEquals("New Title", row().getTitle());
        assertEquals("New Artist", row().getArtistName());
        assertToast(R.string.edit_tag_success);
    }

    @Test
    public void anUnwritableFileFailsAndKeepsTheRow() throws Exception {
        View view = tagDialog();
        ((EditText) view.findViewById(R.id.et_tag_title)).setText("New Title");
        // Deleting the file makes the write fail; the row keeps its old title and the failure
        // toast shows.
        assertTrue(file.delete());
        save();
        assertEquals("Old Title", row().getTitle());
        assertToast(R.string.edit_tag_fail);
    }
}
