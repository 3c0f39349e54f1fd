package com.media.music.ui.lockscreen;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Host of the lock-screen player: runs while the lock-screen setting is on (started from the
 * settings tab and MainActivity, stopped when the setting is turned off).
 */
public class LockScreenService extends Service {

    public static void start(Context context) {
        context.startService(new Intent(context, LockScreenService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
