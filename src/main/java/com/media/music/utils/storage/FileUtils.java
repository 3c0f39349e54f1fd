package com.media.music.utils.storage;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.support.v4.provider.DocumentFile;

import com.media.music.data.models.Song;
import com.media.music.ui.tageditor.TagEditor;

import org.jaudiotagger.tag.FieldKey;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * File writes behind the menus. A file on the SD card is written through its document under the
 * tree URI that the user granted (see MusicUtils.needsStoragePermission); other files directly.
 */
public class FileUtils {

    /**
     * Asks the media scanner to index the file at path, or to drop its entry when it is gone.
     */
    public static void scanFile(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    /**
     * Deletes a song's file and tells the media scanner. True when the file is gone afterwards,
     * also when it was already missing (e.g. its folder was deleted first).
     */
    public static boolean deleteFile(Context context, String path) {
        File file = new File(path);
        boolean gone = !file.exists() || delete(context, file);
        if (gone) {
            scanFile(context, path);
        }
        return gone;
    }

    /**
     * Writes the song's title, artist and album into its file's tag (at song.data, which callers
     * may just have moved) and has the file indexed again.
     */
    public static boolean updateSongFile(Context context, Song song) {
        Map<FieldKey, String> fields = new EnumMap<>(FieldKey.class);
        fields.put(FieldKey.TITLE, song.getTitle());
        fields.put(FieldKey.ARTIST, song.getArtistName());
        fields.put(FieldKey.ALBUM, song.getAlbumName());
        return TagEditor.writeTags(context, song.getData(), fields, null);
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    static boolean delete(Context context, File file) {
        if (MusicUtils.isOnSdCard(context, file.getPath())) {
            DocumentFile document = getDocumentFile(context, file);
            return document != null && document.delete();
        }
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                delete(context, child);
            }
        }
        return file.delete();
    }

    static boolean rename(Context context, File file, String newName) {
        if (MusicUtils.isOnSdCard(context, file.getPath())) {
            DocumentFile document = getDocumentFile(context, file);
            return document != null && document.renameTo(newName);
        }
        return file.renameTo(new File(file.getParentFile(), newName));
    }

    /**
     * The document of a file on the SD card, found name by name from the granted tree; null when
     * no tree URI is stored or the file is not in it.
     */
    public static DocumentFile getDocumentFile(Context context, File file) {
        String treeUri = MusicUtils.getTreeUri(context);
        String sdCardPath = MusicUtils.getSdCardPath(context);
        if (treeUri.isEmpty() || sdCardPath == null) {
            return null;
        }
        DocumentFile document = DocumentFile.fromTreeUri(context, Uri.parse(treeUri));
        for (String name : file.getPath().substring(sdCardPath.length()).split("/")) {
            if (document != null && !name.isEmpty()) {
                document = document.findFile(name);
            }
        }
        return document;
    }

    /**
     * Copies in to out and closes both.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        try (InputStream input = in; OutputStream output = out) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) > 0) {
                output.write(buffer, 0, read);
            }
        }
    }
}
