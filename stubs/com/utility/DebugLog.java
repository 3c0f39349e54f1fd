/*
 * Stand-in for the maker's com.utility library (not served by any registry): its debug log,
 * written from the app's calls, over android.util.Log.
 */
package com.utility;

import android.util.Log;

public class DebugLog {

    private static final String TAG = "MusicPlayer";

    public static void logd(String message) {
        Log.d(TAG, message);
    }

    public static void loge(String message) {
        Log.e(TAG, message);
    }

    public static void loge(Throwable throwable) {
        Log.e(TAG, throwable.getMessage(), throwable);
    }
}
