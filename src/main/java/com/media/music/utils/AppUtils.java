package com.media.music.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Links from the free build to the store.
 */
public class AppUtils {

    private static final String PRO_PACKAGE = "com.sja.music.mp3.musicplayer.pro";

    /** The exit prompt's look, handed to AppLib.showExitDialog; null keeps the library's own. */
    public static Object exitDialogConfig;

    /** Opens the pro version's page in the store app. */
    public static void openProVersion(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PRO_PACKAGE));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
