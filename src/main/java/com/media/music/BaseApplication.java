package com.media.music;

import android.app.Application;
import android.content.Context;

import com.media.music.data.DatabaseManager;

/**
 * The manifest's application: opens the database before any screen needs it.
 */
public class BaseApplication extends Application {

    /**
     * Application context for code that has none at hand. Set in onCreate; activities and
     * fragments fill it too if it is still null.
     */
    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        DatabaseManager.getInstance().init(this);
    }
}
