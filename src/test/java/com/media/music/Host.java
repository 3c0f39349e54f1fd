package com.media.music;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.media.music.data.models.Song;
import com.media.music.pservices.MusicService;
import com.sja.music.mp3.musicplayer.R;

import butterknife.internal.DebouncingOnClickListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device's part, which a phone gives the app and Robolectric does not: storage permissions,
 * audio files with a MediaStore (authority "media") that lists them, their durations for the
 * media player, and the binding of the app's own player service.
 */
public final class Host {

    /** One MediaStore row a song: id, title, track, year, duration, data, date, album id, album, artist id, artist. */
    public static final List<Object[]> rows = new ArrayList<>();

    private Host() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void grantStorage() {
        shadowOf(app()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Serves the MediaStore, gives the player the songs' durations and binds MusicService. Also
     * re-enables ButterKnife's taps, which a tap at the end of an earlier test leaves disabled
     * (the main-thread task that re-enables them is dropped between tests).
     */
    public static void setUp() {
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        rows.clear();
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(durationOf(source), 0));
        Intent intent = new Intent(app(), MusicService.class);
        MusicService service = Robolectric.buildService(MusicService.class, intent).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app(), MusicService.class), service.onBind(intent));
    }

    /**
     * Lets ms of main-thread time pass in steps of 100 ms while the app's background threads
     * (RxJava's io scheduler) run in real time.
     */
    public static void settle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 100) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Lets up to 10 s pass until done holds. */
    public static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            settle(100);
        }
    }

    /** Taps a more button and checks that its menu opens above it, the bottom an arrow below its top. */
    public static void assertMenuOpensAbove(View more) {
        int[] at = new int[2];
        more.getLocationOnScreen(at);
        more.performClick();
        WindowManager.LayoutParams window = (WindowManager.LayoutParams)
                shadowOf(app()).getLatestPopupWindow().getContentView().getRootView().getLayoutParams();
        assertEquals(Gravity.BOTTOM | Gravity.RIGHT, window.gravity);
        assertEquals(app().getResources().getDisplayMetrics().heightPixels - at[1]
                - app().getResources().getDimensionPixelSize(R.dimen.dp_popup_arrow), window.y);
    }

    /**
     * Songs of these lengths, in folder Music/Q with their files and MediaStore rows, as the
     * database would hold them (ids 1, 2, ... in the order given).
     */
    public static List<Song> songs(long... durations) throws IOException {
        List<Song> songs = new ArrayList<>();
        for (long duration : durations) {
            int n = rows.size() + 1;
            File file = addSong("Music/Q", "Song " + n, "A", "B", duration);
            songs.add(new Song((long) n, n, "Song " + n, 1, 2020, duration, file.getPath(), 0, 1, "A", 1, "B",
                    1L, false, false));
        }
        return songs;
    }

    private static int durationOf(DataSource source) {
        for (Object[] row : rows) {
            if (source.equals(DataSource.toDataSource((String) row[5]))) {
                return ((Long) row[4]).intValue();
            }
        }
        return 1000;
    }

    /**
     * Writes an MP3 of durationMs in silent MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz, 417
     * bytes and 1152 samples each) into folder under external storage, and lists it in the
     * MediaStore.
     */
    public static File addSong(String folder, String title, String album, String artist, long durationMs)
            throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        File file = new File(dir, title + ".mp3");
        byte[] frame = new byte[417];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        frame[3] = (byte) 0x64;
        try (FileOutputStream out = new FileOutputStream(file)) {
            for (long i = durationMs * 44100 / 1152 / 1000; i > 0; i--) {
                out.write(frame);
            }
        }
        int id = rows.size() + 1;
        rows.add(new Object[]{(long) id, title, 1, 2020, durationMs, file.getPath(),
                file.lastModified() / 1000, (long) album.hashCode() & 0xffff, album,
                (long) artist.hashCode() & 0xffff, artist});
        return file;
    }

    /** MediaStore's audio table over {@link #rows}; deletes drop rows. */
    public static class MediaProvider extends ContentProvider {
        private static final String[] COLUMNS = {MediaStore.Audio.Media._ID, MediaStore.Audio.AudioColumns.TITLE,
                MediaStore.Audio.AudioColumns.TRACK, MediaStore.Audio.AudioColumns.YEAR,
                MediaStore.Audio.AudioColumns.DURATION, MediaStore.Audio.AudioColumns.DATA,
                MediaStore.Audio.AudioColumns.DATE_MODIFIED, MediaStore.Audio.AudioColumns.ALBUM_ID,
                MediaStore.Audio.AudioColumns.ALBUM, MediaStore.Audio.AudioColumns.ARTIST_ID,
                MediaStore.Audio.AudioColumns.ARTIST};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            String[] columns = projection == null ? COLUMNS : projection;
            MatrixCursor cursor = new MatrixCursor(columns);
            for (Object[] row : rows) {
                Object[] values = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    int index = java.util.Arrays.asList(COLUMNS).indexOf(columns[i]);
                    values[i] = index < 0 ? null : row[index];
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            int before = rows.size();
            String id = uri.getLastPathSegment();
            rows.removeIf(row -> id != null && id.equals(String.valueOf(row[0])));
            return before - rows.size();
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
