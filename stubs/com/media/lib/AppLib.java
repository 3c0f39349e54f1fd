/*
 * Stand-in for the maker's com.media.lib library (not served by any registry): its exit prompt.
 * The prompt is titled with the app's name; its exit button records the confirmation that the
 * caller polls with isExitConfirmed.
 */
package com.media.lib;

import android.app.Activity;
import android.app.AlertDialog;

public class AppLib {

    private static volatile boolean exitConfirmed = false;

    /**
     * Shows the exit prompt and returns true, so the caller waits for the confirmation. The style
     * and config arguments choose the library's look and are not read by this stand-in.
     */
    public static boolean showExitDialog(Activity activity, int style, Object config, String title) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage("Exit " + title + "?")
                .setPositiveButton("Exit", (dialog, which) -> exitConfirmed = true)
                .setNegativeButton("Cancel", null)
                .show();
        return true;
    }

    public static boolean isExitConfirmed() {
        return exitConfirmed;
    }

    public static void setExitConfirmed(boolean confirmed) {
        exitConfirmed = confirmed;
    }
}
