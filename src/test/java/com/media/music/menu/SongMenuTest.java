/*
 * Robolectric tests that drive the popup menu on each row of MainActivity's Songs tab and check
 * what each action does to the player queue, the favorites table, the files on disk, the started
 * intents and the toasts. Before each test, start() scans four songs (A One, B Two, C Three, D
 * Four, with D Four's file turned into a .flac), builds MainActivity and lets the scan settle. The
 * tests expect the rows in that order. pick() is the single way into the menu: it taps a row's
 * more button, taps an item in the latest popup window, then runs the looper so the action
 * finishes before the asserts.
 */
package com.media.music.menu;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.media.music.Host;
import com.media.music.data.DatabaseManager;
import com.media.music.data.local.dao.GreenDAOHelper;
import com.media.music.data.models.Song;
import com.media.music.pservices.PlayerManager;
import com.media.music.ui.editor.RingtoneEditActivity;
import com.media.music.ui.main.MainActivity;
import com.media.music.ui.playlist.addsong.song.SongToPlaylistActivity;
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
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The menu that a Songs-tab row's more button opens. */
@RunWith(RobolectricTestRunner.class)
public class SongMenuTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * File of the song at row 0, used to check how rename, delete, share and ringtone change it.
     */
    private File one;

    @Before
    public void start() throws Exception {
        Host.grantStorage();
        Host.setUp();
        // The last argument is the duration in milliseconds.
        one = Host.addSong("Music", "A One", "Album", "Artist", 60000);
        Host.addSong("Music", "B Two", "Album", "Artist", 50000);
        Host.addSong("Music", "C Three", "Album", "Artist", 40000);
        // The fourth song's file is renamed to .flac, and column 5 of its row (the path) is
        // pointed at it. This gives makeRingtone one song in a format the editor refuses.
        File mp3 = Host.addSong("Music", "D Four", "Album", "Artist", 40000);
        File flac = new File(mp3.getParent(), "D Four.flac");
        assertTrue(mp3.renameTo(flac));
        Host.rows.get(3)[5] = flac.getPath();
        // setup() runs create, start and resume. The settle afterwards gives the scan time to fill
        // the Songs list.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        Host.settle(8000);
    }

    @After
    public void finish() {
        controller.pause().stop().destroy();
    }

    private static GreenDAOHelper db() {
        return DatabaseManager.getInstance().getGreenDaoHelper();
    }

    private RecyclerView list() {
        // The Songs list is taken from the pager's first child, so this depends on that child
        // being the Songs tab's page.
        return ((ViewPager) activity.findViewById(R.id.pager_main)).getChildAt(0).findViewById(R.id.rv_list);
    }

    /** Opens the menu of the Songs tab's row and clicks item. */
    private void pick(int row, int item) throws InterruptedException {
        list().getChildAt(row).findViewById(R.id.ib_item_song_more).performClick();
        // The menu is found as the app's most recent popup window, so only one menu should be open
        // at a time.
        shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
        // Lets the work posted by the menu item run, so toasts, dialogs and queue changes exist
        // before the test reads them.
        Host.settle(300);
    }

    private static MaterialDialog dialog() {
        // Gives null when no dialog has been shown, which lets a test check that an action was
        // refused.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private void assertToast(int res) {
        // Only the most recent toast is compared, so this must follow the action whose toast it
        // checks.
        assertEquals(activity.getString(res), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playQueueFavoriteRows() throws Exception {
        // Playing row 1 starts B Two with a queue of the four songs.
        pick(1, R.id.pw_song_play);
        assertEquals("B Two", PlayerManager.getCurrentSong().getTitle());
        assertTrue(PlayerManager.isPlaying());
        pick(1, R.id.pw_song_play_next);
        // Play-next on the song that is playing is refused, so the queue stays at 4 entries.
        assertToast(R.string.msg_cannot_playnext_playing_song);
        assertEquals(4, PlayerManager.getPlayingQueue().size());
        pick(2, R.id.pw_song_play_next);
        // C Three is inserted right after the current song at index 1. That lands at index 2 and
        // makes 5 entries. Adding A One to the queue then appends it at index 5.
        assertEquals("C Three", PlayerManager.getPlayingQueue().get(2).getTitle());
        pick(0, R.id.pw_add_song_to_queue);
        assertEquals("A One", PlayerManager.getPlayingQueue().get(5).getTitle());

        pick(0, R.id.pw_song_add_favorite);
        // Favorites are keyed by the database id, looked up here from the file's path.
        assertTrue(db().isExistSongInFavorites(db().getSongByPath(one.getPath()).getId()));
        assertToast(R.string.msg_added_song_to_favorite);

        // Rename is refused for the playing song, not once it is paused.
        pick(1, R.id.pw_song_rename);
        assertToast(R.string.msg_song_playing_song_rename);
        assertNull(dialog());
        // Once the song is paused, the same menu item opens the rename dialog instead of the
        // toast.
        PlayerManager.pause();
        pick(1, R.id.pw_song_rename);
        assertTrue(dialog().isShowing());
    }

    /** A row low on the screen gets its menu above it. */
    @Test
    public void menuOfALowRowOpensAboveIt() throws Exception {
        // Shifting row 0 down by 400 pixels puts its more button low on the screen for the
        // placement check.
        list().getChildAt(0).setTranslationY(400);
        Host.assertMenuOpensAbove(list().getChildAt(0).findViewById(R.id.ib_item_song_more));
    }

    @Test
    public void renameRenamesFileTagAndRow() throws Exception {
        pick(0, R.id.pw_song_rename);
        assertEquals("A One", dialog().getInputEditText().getText().toString());
        // The surrounding spaces are trimmed: the expected file is "Z New.mp3" and the expected
        // title is "Z New".
        dialog().getInputEditText().setText(" Z New ");
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        File renamed = new File(one.getParent(), "Z New.mp3");
        assertFalse(one.exists());
        // jaudiotagger reads the title tag back from the new file, so the tag was rewritten as
        // well as the name.
        assertEquals("Z New", AudioFileIO.read(renamed).getTag().getFirst(FieldKey.TITLE));
        DatabaseManager.getInstance().init(Host.app()); // the stored row, not the cached entity
        assertEquals("Z New", db().getSongByPath(renamed.getPath()).getTitle());
        assertToast(R.string.msg_rename_song_ok);
    }

    @Test
    public void deleteAsksFirst() throws Exception {
        pick(0, R.id.pw_song_delete);
        // Cancelling leaves the file in place. The second pick reopens the same confirmation.
        dialog().getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(one.exists());
        pick(0, R.id.pw_song_delete);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        // pick settled before the dialog was answered, so the deletion needs its own settle.
        Host.settle(300);
        assertFalse(one.exists());
        assertNull(db().getSongByPath(one.getPath()));
        assertToast(R.string.msg_delete_song_ok);
        // Four songs minus the deleted one leaves three rows.
        assertEquals(3, list().getAdapter().getItemCount());
    }

    @Test
    public void playlistSharePropertiesRows() throws Exception {
        Song song = db().getSongByPath(one.getPath());
        pick(0, R.id.pw_song_add_playlist);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SongToPlaylistActivity.class.getName(), intent.getComponent().getClassName());
        // The song's database id travels as the long extra "SONG_ID". The default of -1 makes a
        // missing extra fail the check.
        assertEquals((long) song.getId(), intent.getLongExtra("SONG_ID", -1));

        pick(0, R.id.pw_share_song);
        // The started activity is a chooser whose EXTRA_INTENT wraps the ACTION_SEND intent. Its
        // stream is the MediaStore audio URI built from the song's cursor id.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("content://media/external/audio/media/" + song.getCursorId(),
                send.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        pick(0, R.id.pw_song_properties);
        View view = dialog().getCustomView();
        assertEquals(one.getPath(), ((TextView) view.findViewById(R.id.tv_location)).getText().toString());
        assertEquals("MP3", ((TextView) view.findViewById(R.id.tv_file_type)).getText().toString());
        // The size is the byte count divided by 1024 with two decimals. For example, 2048 bytes
        // shows as "2.00 KB".
        assertEquals(String.format("%.2f KB", one.length() / 1024.0),
                ((TextView) view.findViewById(R.id.tv_file_size)).getText().toString());
    }

    @Test
    public void makeRingtone() throws Exception {
        // Row 3 is the .flac song: the menu shows a toast and starts nothing.
        pick(3, R.id.pw_make_ringtone);
        assertToast(R.string.msg_not_support_edit_audio_file);
        assertNull(shadowOf(activity).getNextStartedActivity());

        pick(0, R.id.pw_make_ringtone);
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1234, started.requestCode);
        assertEquals(RingtoneEditActivity.class.getName(), started.intent.getComponent().getClassName());
        // The editor is built from the exact intent MainActivity started, as the real launch would
        // be.
        ActivityController<RingtoneEditActivity> editor =
                Robolectric.buildActivity(RingtoneEditActivity.class, started.intent).setup();
        editor.get().findViewById(R.id.btn_save_ringtone).performClick();
        // Polls up to 100 times with 100 ms each, about 10 seconds of looper time, until the
        // editor finishes.
        for (int i = 0; i < 100 && !editor.get().isFinishing(); i++) {
            Host.settle(100); // the copy runs in the background
        }
        // The saved ringtone is the song's title plus .mp3, in the public Ringtones directory.
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES),
                "A One.mp3").exists());
        assertEquals(Activity.RESULT_OK, shadowOf(editor.get()).getResultCode());
        assertTrue(editor.get().isFinishing());
        editor.pause().stop().destroy();

        // MainActivity turns RESULT_OK into SONG_LIST_CHANGED: the Songs tab reloads.
        db().saveSong(new Song(9, "E Five", 1, 2020, 40000, "/E Five.mp3", 0, 1, "Album", 1, "Artist"));
        // The result comes back under request code 1234. The count of 5 shows the list was read
        // again from the database, picking up the song saved just before.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        Host.settle(300);
        assertEquals(5, list().getAdapter().getItemCount());
    }

    private void writeSettings(int mode) {
        // Sets the WRITE_SETTINGS app-op for this app's uid and package, which the menu checks
        // before it sets a ringtone.
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                android.os.Process.myUid(), activity.getPackageName(), mode);
    }

    @Test
    public void setAsRingtoneWaitsForWriteSettings() throws Exception {
        // MODE_ERRORED counts as not granted, so the menu opens the system screen for this
        // permission under request code 10.
        writeSettings(AppOpsManager.MODE_ERRORED);
        pick(0, R.id.pw_set_as_ringtone);
        IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10, asked.requestCode);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, asked.intent.getAction());
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        assertToast(R.string.lbl_alert_write_settings_has_been_denied);
        // After the refusal, no ringtone has been written to system settings.
        assertNull(Settings.System.getString(activity.getContentResolver(), Settings.System.RINGTONE));

        // The grant is read again, whatever the result code says.
        writeSettings(AppOpsManager.MODE_ALLOWED);
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        // With the grant in place, RINGTONE becomes the song's MediaStore URI, and the toast names
        // the song's title.
        assertEquals("content://media/external/audio/media/" + db().getSongByPath(one.getPath()).getCursorId(),
                Settings.System.getString(activity.getContentResolver(), Settings.System.RINGTONE));
        assertEquals(activity.getString(R.string.msg_ringtone_set, "A One"), ShadowToast.getTextOfLatestToast());
    }
}
