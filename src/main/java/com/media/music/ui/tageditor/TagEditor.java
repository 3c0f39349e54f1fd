package com.media.music.ui.tageditor;

import android.content.Context;
import android.text.TextUtils;

import com.media.music.utils.storage.FileUtils;
import com.media.music.utils.storage.MusicUtils;
import com.utility.DebugLog;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Map;

/**
 * Writes tag fields into audio files with jaudiotagger.
 */
public class TagEditor {

    /**
     * Told once the whole edit has been written (or has failed).
     */
    public interface TagEditorListener {
        void onSuccess();

        void onFailure();
    }

    /**
     * Sets each field (an empty value removes it) and, when given, the artwork, then has the file
     * indexed again. A file on the SD card is tagged as a copy in the cache folder and written back
     * through its document under the granted tree URI. False when the file cannot be read or
     * written. Runs on the calling thread: call it off the main thread.
     */
    public static boolean writeTags(Context context, String path, Map<FieldKey, String> fields, Artwork artwork) {
        File file = new File(path);
        boolean onSdCard = MusicUtils.isOnSdCard(context, path);
        try {
            File target = onSdCard ? new File(context.getCacheDir(), "tag_" + file.getName()) : file;
            if (onSdCard) {
                FileUtils.copy(new FileInputStream(file), new FileOutputStream(target));
            }
            AudioFile audioFile = AudioFileIO.read(target);
            Tag tag = audioFile.getTagOrCreateAndSetDefault();
            for (Map.Entry<FieldKey, String> field : fields.entrySet()) {
                if (TextUtils.isEmpty(field.getValue())) {
                    tag.deleteField(field.getKey());
                } else {
                    tag.setField(field.getKey(), field.getValue());
                }
            }
            if (artwork != null) {
                tag.setField(artwork);
            }
            audioFile.commit();
            if (onSdCard) {
                FileUtils.copy(new FileInputStream(target), context.getContentResolver()
                        .openOutputStream(FileUtils.getDocumentFile(context, file).getUri(), "rwt"));
                target.delete();
            }
            FileUtils.scanFile(context, path);
            return true;
        } catch (Exception e) {
            DebugLog.loge(e);
            return false;
        }
    }
}
