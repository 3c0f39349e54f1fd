/*
 * Simulates a phone with a removable volume named 1234-5678: the SdCard shadow adds a files dir on
 * it, and Documents serves its files through a documents provider at the external storage
 * authority. Before each test one song is moved onto the card, its MediaStore row is pointed at
 * the new path and MainActivity is started. Each test then starts a delete, rename or tag edit,
 * answers the tree request with a cancel or a tree, and checks the file, the stored row and the
 * toast. pick answers the request, writable lets the resolver write a card document, and row reads
 * the stored song.
 */
package com.media.music.menu;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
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
import com.media.music.ui.tageditor.DialogEditTagSong;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An SD-card song is deleted, renamed or tagged once the tree is granted (request 1006). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PendingActionTest.SdCard.class)
public class PendingActionTest {
    private static final String AUTHORITY = "com.android.externalstorage.documents";
    /**
     * The tree for the volume's root; %3A is the URL-encoded colon that follows the volume name in
     * document ids.
     */
    private static final String TREE = "content://" + AUTHORITY + "/tree/1234-5678%3A";
    /**
     * Static because the SdCard shadow and the Documents provider are created by Robolectric and
     * read it from there.
     */
    private static File root;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private File song;

    @Before
    public void start() throws Exception {
        Host.grantStorage();
        Host.setUp();
        // The card sits beside the primary external storage directory.
        root = new File(Environment.getExternalStorageDirectory().getParentFile(), "1234-5678");
        File mp3 = Host.addSong("Music", "S One", "Album", "Artist", 50000);
        song = new File(root, "Music/S One.mp3");
        song.getParentFile().mkdirs();
        assertTrue(mp3.renameTo(song));
        // Index 5 of the first row is the path, now pointed at the card copy so the app sees the
        // song on the SD card.
        Host.rows.get(0)[5] = song.getPath();
        // Registers Documents under the external storage authority so DocumentsContract calls
        // reach it.
        Robolectric.setupContentProvider(Documents.class, AUTHORITY);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        Host.settle(8000);
    }

    @After
    public void finish() {
        controller.pause().stop().destroy();
    }

    private View menu() {
        // Opens the more menu of the first row in the Songs list and returns the popup content
        // that appears.
        RecyclerView list = ((ViewPager) activity.findViewById(R.id.pager_main)).getChildAt(0).findViewById(R.id.rv_list);
        list.getChildAt(0).findViewById(R.id.ib_item_song_more).performClick();
        return shadowOf(Host.app()).getLatestPopupWindow().getContentView();
    }

    /** The row as stored: a new session, not greenDAO's cached entity. */
    private Song row() {
        DatabaseManager.getInstance().init(activity);
        // Id 1 is the only song stored in these tests.
        return DatabaseManager.getInstance().getGreenDaoHelper().getSong(1);
    }

    private static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Answers the tree picker with uri (null: cancelled). */
    private void pick(String uri) throws InterruptedException {
        // Peeking leaves the request queued, so successive calls answer it again.
        ShadowActivity.IntentForResult asked = shadowOf(activity).peekNextStartedActivityForResult();
        assertEquals(1006, asked.requestCode);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, asked.intent.getAction());
        shadowOf(activity).receiveResult(asked.intent, uri == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                uri == null ? null : new Intent().setData(Uri.parse(uri)));
        // Lets the work triggered by the result run before the test checks its effects.
        Host.settle(500);
    }

    /** Writes to file's document (Robolectric on Java 17 cannot close a provider's descriptor). */
    private static void writable(File file) {
        // The URI is built from TREE and the file's document id, the same way the app builds it,
        // so its write lands in the real file.
        shadowOf(Host.app().getContentResolver()).registerOutputStreamSupplier(
                DocumentsContract.buildDocumentUriUsingTree(Uri.parse(TREE), Documents.id(file)), () -> {
                    try {
                        return new FileOutputStream(file);
                    } catch (IOException e) {
                        throw new AssertionError(e);
                    }
                });
    }

    private void assertToast(int res) {
        assertEquals(activity.getString(res), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteWaitsForAValidTree() throws Exception {
        View menu = menu();
        // The tag-edit entry is hidden in this song's menu.
        assertEquals(View.GONE, menu.findViewById(R.id.pw_edit_tag).getVisibility());
        menu.findViewById(R.id.pw_song_delete).performClick();
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertToast(R.string.msg_select_sd_card_root);
        pick(null);
        // Cancelling the picker ends the delete with the failure toast.
        assertToast(R.string.msg_delete_song_failed);
        int toasts = ShadowToast.shownToastCount();
        // A tree on the primary volume is ignored without a toast and the file stays, so the app
        // is still waiting for the card.
        pick(TREE.replace("1234-5678", "primary"));
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertTrue(song.exists());

        // Only the card's own tree lets the delete go through.
        pick(TREE);
        assertFalse(song.exists());
        assertNull(row());
        assertToast(R.string.msg_delete_song_ok);
    }

    @Test
    public void renameWaitsForTheTree() throws Exception {
        menu().findViewById(R.id.pw_song_rename).performClick();
        dialog().getInputEditText().setText("S New");
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        pick(null);
        assertToast(R.string.msg_rename_song_failed);
        assertTrue(song.exists());

        File renamed = new File(root, "Music/S New.mp3");
        // Must come before pick, because the rename writes the new title tag into the renamed file
        // through its document.
        writable(renamed);
        pick(TREE);
        assertFalse(song.exists());
        // The rename also sets the title tag to the new name.
        assertEquals("S New", AudioFileIO.read(renamed).getTag().getFirst(FieldKey.TITLE));
        assertEquals(renamed.getPath(), row().getData());
        assertToast(R.string.msg_rename_song_ok);
    }

    @Test
    public void tagEditWaitsForTheTree() throws Exception {
        DialogEditTagSong.newInstance(row()).show(activity.getSupportFragmentManager(), "tags");
        Host.settle(300);
        View view = dialog().getCustomView();
        ((EditText) view.findViewById(R.id.et_tag_title)).setText("New Title");
        ((EditText) view.findViewById(R.id.et_tag_album)).setText("New Album");
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        pick(null);
        assertToast(R.string.edit_tag_fail);

        writable(song);
        int toasts = ShadowToast.shownToastCount();
        pick(TREE);
        // Waits up to 100 steps of 100 ms for a new toast to appear.
        for (int i = 0; i < 100 && ShadowToast.shownToastCount() == toasts; i++) {
            Host.settle(100); // the tags are written in the background
        }
        Tag tag = AudioFileIO.read(song).getTag();
        assertEquals("New Title", tag.getFirst(FieldKey.TITLE));
        assertEquals("New Album", tag.getFirst(FieldKey.ALBUM));
        // Fields left unedited, such as the artist, keep their values.
        assertEquals("Artist", tag.getFirst(FieldKey.ARTIST));
        assertEquals("New Title", row().getTitle());
        assertToast(R.string.edit_tag_success);
    }

    /** A phone with an SD card: a second app files dir on the removable volume. */
    @Implements(className = "android.app.ContextImpl")
    public static class SdCard extends ShadowContextImpl {
        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            // Keeps the primary entry first and adds one on the card, which is how the app sees a
            // removable volume.
            return new File[]{super.getExternalFilesDirs(type)[0], new File(root, "Android/data/app/files")};
        }
    }

    /** The SD card's documents (ids "1234-5678:" + path): ids and names, delete and rename. */
    public static class Documents extends Host.MediaProvider {
        private static File file(Uri uri) {
            String id = DocumentsContract.getDocumentId(uri);
            // Everything after the first colon is the path relative to the card root.
            return new File(root, id.substring(id.indexOf(':') + 1));
        }

        private static String id(File file) {
            // For root/Music/S One.mp3 this yields "1234-5678:Music/S One.mp3", the leading slash
            // dropped.
            return "1234-5678:" + file.getPath().substring(root.getPath().length()).replaceFirst("^/", "");
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            File file = file(uri);
            // A children query lists the directory's files; any other query describes the document
            // itself.
            File[] files = "children".equals(uri.getLastPathSegment()) ? file.listFiles() : new File[]{file};
            for (File child : files) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < row.length; i++) {
                    // The document-id column gets the id and every other requested column gets the
                    // file name.
                    row[i] = projection[i].equals(Document.COLUMN_DOCUMENT_ID) ? id(child) : child.getName();
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Uri uri = extras.getParcelable(DocumentsContract.EXTRA_URI);
            File file = file(uri);
            Bundle out = new Bundle();
            // Any method not ending in deleteDocument is handled as a rename to the display name
            // given in the extras.
            if (method.endsWith("deleteDocument")) {
                file.delete();
            } else {
                File renamed = new File(file.getParent(), extras.getString(Document.COLUMN_DISPLAY_NAME));
                file.renameTo(renamed);
                // The rename returns the renamed document's URI, built from the new id.
                out.putParcelable(DocumentsContract.EXTRA_URI, DocumentsContract.buildDocumentUriUsingTree(uri, id(renamed)));
            }
            return out;
        }
    }
}
