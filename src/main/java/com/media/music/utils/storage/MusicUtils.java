package com.media.music.utils.storage;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.media.music.data.DatabaseManager;
import com.media.music.data.models.Album;
import com.media.music.data.models.Artist;
import com.media.music.data.models.Folder;
import com.media.music.data.models.Song;
import com.media.music.data.models.sorts.SongSort;
import com.media.music.utils.UiUtils;
import com.sja.music.mp3.musicplayer.R;
import com.utility.SharedPreference;

import java.io.File;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Storage tests and operations on music files: which files are audio, where the SD card is, the
 * SD-card write grant (a tree URI the user picks, stored by BaseActivity.onActivityResult) and the
 * texts of the properties dialog.
 */
public class MusicUtils {
    private static final String TREE_URI_KEY = "com.media.music.mp3.musicplayerTREE_URI";
    public static final int REQUEST_TREE_URI = 1006;
    private static final int REQUEST_STORAGE = 1005;
    private static final List<String> AUDIO_EXTENSIONS = Arrays.asList("mp3", "wav", "m4a", "aac",
            "ogg", "oga", "opus", "flac", "wma", "amr", "mid", "midi", "3gp", "mka");

    public static boolean isAudioFile(String fileName) {
        return AUDIO_EXTENSIONS.contains(getExtension(fileName));
    }

    /**
     * The lower-case text after the last dot; the whole name when it has none.
     */
    static String getExtension(String path) {
        return path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.US);
    }

    /**
     * Root of the removable volume (e.g. /storage/1234-5678), or null when none is mounted. Every
     * app-specific external files dir after the first lies on a secondary volume, under
     * Android/data of its root.
     */
    public static String getSdCardPath(Context context) {
        File[] dirs = ContextCompat.getExternalFilesDirs(context, null);
        for (int i = 1; i < dirs.length; i++) {
            int end = dirs[i] == null ? -1 : dirs[i].getPath().indexOf("/Android/data");
            if (end > 0) {
                return dirs[i].getPath().substring(0, end);
            }
        }
        return null;
    }

    public static boolean isOnSdCard(Context context, String path) {
        String sdCardPath = getSdCardPath(context);
        return sdCardPath != null && path != null && path.startsWith(sdCardPath);
    }

    /**
     * The stored tree URI of the SD card, or "" when the user has not granted one.
     */
    static String getTreeUri(Context context) {
        return SharedPreference.getString(context, TREE_URI_KEY, "");
    }

    /**
     * True when the item has a file on the SD card and no tree URI is stored yet, so writing to it
     * must wait for requestStoragePermission. A song or folder is tested by its path, an album or
     * artist by its songs' files; a playlist has no file of its own.
     */
    public static boolean needsStoragePermission(Context context, Object item) {
        if (!getTreeUri(context).isEmpty()) {
            return false;
        }
        List<Song> songs = Collections.emptyList();
        if (item instanceof Song) {
            return isOnSdCard(context, ((Song) item).getData());
        } else if (item instanceof Folder) {
            return isOnSdCard(context, ((Folder) item).getPath());
        } else if (item instanceof Album) {
            songs = DatabaseManager.getInstance().getGreenDaoHelper()
                    .getSongListInAlbum(((Album) item).getAlbumName(), SongSort.NAME, true);
        } else if (item instanceof Artist) {
            songs = DatabaseManager.getInstance().getGreenDaoHelper()
                    .getSongListOfArtist(((Artist) item).getArtistName(), SongSort.NAME, true);
        }
        for (Song song : songs) {
            if (isOnSdCard(context, song.getData())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks the user to pick the SD card's root in the system folder picker. The context must be an
     * Activity: the result (request 1006) reaches its onActivityResult, which stores the tree URI
     * and runs the pending action.
     */
    public static void requestStoragePermission(Context context) {
        UiUtils.showToast(context, R.string.msg_select_sd_card_root);
        ((Activity) context).startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), REQUEST_TREE_URI);
    }

    /**
     * Only the tree of a whole secondary volume ("content://…/tree/1234-5678%3A") reaches every file
     * of the SD card; a sub-folder or the internal storage ("primary:") is refused.
     */
    public static boolean isValidTreeUri(String treeUri) {
        List<String> segments = Uri.parse(treeUri).getPathSegments();
        return segments.size() == 2 && "tree".equals(segments.get(0))
                && segments.get(1).endsWith(":") && !segments.get(1).startsWith("primary");
    }

    /**
     * Asks again for the runtime storage permissions that the main screen needs.
     */
    public static void requestPermissions(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE);
    }

    /**
     * Renames the file or folder at path to newName in the same parent folder.
     */
    public static FileOperationResult renameFile(Context context, String newName, String path) {
        return new FileOperationResult(FileUtils.rename(context, new File(path), newName));
    }

    /**
     * Deletes a file or a folder with everything in it.
     */
    public FileOperationResult deleteFile(Context context, File file) {
        return new FileOperationResult(FileUtils.delete(context, file));
    }

    public static String formatFileSize(long size) {
        String[] units = {"B", "KB", "MB", "GB"};
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.getDefault(), unit == 0 ? "%.0f %s" : "%.2f %s", value, units[unit]);
    }

    /**
     * The file's extension in capitals, e.g. "MP3".
     */
    public static String getFileType(String path) {
        return getExtension(path).toUpperCase(Locale.US);
    }

    public static DateFormat getDateFormat(Context context) {
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT,
                context.getResources().getConfiguration().locale);
    }

    public static String formatLastModified(String path, DateFormat format) {
        return format.format(new Date(new File(path).lastModified()));
    }
}
