package com.media.music.ui.editor;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class RingtoneUtils {
    private static final List<String> SUPPORTED_EXTENSIONS = Arrays.asList("mp3", "wav", "m4a", "aac", "3gp", "amr", "ogg");

    /**
     * True for the audio types the ringtone maker can take, by the file's extension.
     */
    public static boolean isSupportedFile(String path) {
        return SUPPORTED_EXTENSIONS.contains(path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.US));
    }
}
