package com.media.music.ui.lockscreen;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.media.music.data.models.Song;
import com.media.music.pservices.PlayerManager;
import com.media.music.ui.player.PlayerActivity;

/**
 * Host of the lock-screen player: runs while the lock-screen setting is on (started from the
 * settings tab and MainActivity, stopped when the setting is turned off). When the screen turns
 * off with a song loaded, it opens the player screen, which shows over the lock screen.
 */
public class LockScreenService extends Service {

    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (PlayerManager.getCurrentSong() != Song.EMPTY_SONG) {
                startActivity(new Intent(context, PlayerActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
    };

    public static void start(Context context) {
        context.startService(new Intent(context, LockScreenService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenOffReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
