/*
 * Sets a song as the ringtone, first asking for permission to write system settings when it is
 * missing. When permission is missing, the song is kept and the helper registers itself with the
 * hosting activity. The activity is expected to forward the permission screen's result to
 * handleActivityResult, which retries the same song once permission is granted.
 */
package com.media.music.menu;

import android.content.Context;
import android.content.Intent;

import com.media.music.data.models.Song;
import com.media.music.ui.base.BaseActivity;
import com.media.music.utils.UiUtils;
import com.sja.music.mp3.musicplayer.R;

public class SettingsPermissionHelper {

    private final Context context;
    /**
     * Song waiting for permission. It is not cleared after a retry, so each later granted result
     * with the same request code sets it again.
     */
    private Song pendingSong;

    public SettingsPermissionHelper(Context context) {
        this.context = context;
    }

    public void setAsRingtone(Song song) {
        if (!UiUtils.canWriteSettings(context)) {
            pendingSong = song;
            // The activity passes its results on to the helper that asked.
            if (context instanceof BaseActivity) {
                ((BaseActivity) context).setSettingsPermissionHelper(this);
            }
            UiUtils.requestWriteSettings(context);
        } else {
            UiUtils.setRingtone(context, song);
        }
    }

    /**
     * Ignores other request codes. On denial it only shows a toast and keeps the pending song.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == UiUtils.REQUEST_WRITE_SETTINGS) {
            if (UiUtils.canWriteSettings(context)) {
                if (pendingSong != null) {
                    setAsRingtone(pendingSong);
                }
            } else {
                UiUtils.showToast(context, R.string.lbl_alert_write_settings_has_been_denied);
            }
        }
    }
}
