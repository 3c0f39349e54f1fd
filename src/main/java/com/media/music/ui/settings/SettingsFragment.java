/*
 * Binds three switches to their preferences: each is set from the stored value, then given a
 * listener that writes the new value back. The hide-short-songs switch also posts
 * SONG_LIST_CHANGED so the song lists reload. The lock-screen switch is the one with a round trip.
 * Turning it on may first send the user to the system overlay-permission screen. MainActivity
 * later calls onOverlayPermissionGranted or onOverlayPermissionDenied, and those set the switch
 * from the answer.
 */
package com.media.music.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.media.music.data.local.preferences.MusicPreferences;
import com.media.music.events.EventType;
import com.media.music.events.MessageEvent;
import com.media.music.ui.base.BaseFragment;
import com.media.music.ui.lockscreen.LockScreenService;
import com.sja.music.mp3.musicplayer.R;
import com.utility.RuntimePermissions;

import org.greenrobot.eventbus.EventBus;

/**
 * Settings tab: the lock-screen player, hiding short songs and resuming songs where they stopped.
 */
public class SettingsFragment extends BaseFragment {

    /** MainActivity's onActivityResult answers this request with onOverlayPermissionGranted/Denied. */
    public static final int REQUEST_OVERLAY_PERMISSION = 1002;

    /**
     * Kept as a field, unlike the other two switches, because the permission callbacks set it
     * after the view is built.
     */
    private SwitchCompat swLockScreen;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        Context context = getContext();
        swLockScreen = view.findViewById(R.id.sw_lock_screen);
        SwitchCompat swHideShortSongs = view.findViewById(R.id.sw_hide_short_songs);
        SwitchCompat swSavePlayedPosition = view.findViewById(R.id.sw_save_played_position);

        // The checked states are set before any listener is attached, so showing the stored values
        // writes no preference and neither starts nor stops the service.
        swLockScreen.setChecked(MusicPreferences.isOnOffPlayLockscreen(context));
        swHideShortSongs.setChecked(MusicPreferences.isOnOffHideSong(context));
        swSavePlayedPosition.setChecked(MusicPreferences.isSavePlayedSong(context));

        swLockScreen.setOnCheckedChangeListener((button, isChecked) -> onLockScreenChanged(isChecked));
        swHideShortSongs.setOnCheckedChangeListener((button, isChecked) -> {
            MusicPreferences.setOnOffHideSong(context, isChecked);
            // The song lists reload and apply the setting.
            EventBus.getDefault().post(new MessageEvent(EventType.SONG_LIST_CHANGED));
        });
        swSavePlayedPosition.setOnCheckedChangeListener(
                (button, isChecked) -> MusicPreferences.setSavePlayedSong(context, isChecked));
        return view;
    }

    /**
     * Turning it on without the overlay permission asks for it first; the switch stays on until
     * the answer comes back through MainActivity.
     */
    private void onLockScreenChanged(boolean isChecked) {
        Context context = getContext();
        if (!isChecked) {
            MusicPreferences.setOnOffPlayLockscreen(context, false);
            context.stopService(new Intent(context, LockScreenService.class));
        } else if (!RuntimePermissions.checkOverlayPermission(context)) {
            // The package URI opens this app's own entry on the overlay permission screen.
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + context.getPackageName()));
            // Started from the activity, not the fragment, so the result arrives in MainActivity's
            // onActivityResult under REQUEST_OVERLAY_PERMISSION.
            getActivity().startActivityForResult(intent, REQUEST_OVERLAY_PERMISSION);
        } else {
            MusicPreferences.setOnOffPlayLockscreen(context, true);
            LockScreenService.start(context);
        }
    }

    public void onOverlayPermissionGranted() {
        swLockScreen.setChecked(true);
    }

    /** Turning the switch off here also stores the setting as off. */
    public void onOverlayPermissionDenied() {
        // The change fires the switch's listener, so onLockScreenChanged(false) does the storing
        // and also stops LockScreenService.
        swLockScreen.setChecked(false);
    }
}
