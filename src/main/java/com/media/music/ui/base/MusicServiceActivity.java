package com.media.music.ui.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.media.music.pservices.MusicService;
import com.media.music.pservices.listener.PlayerServiceListener;

import java.util.ArrayList;
import java.util.List;

/**
 * An activity bound to MusicService from create to destroy. It passes each service callback on
 * to the listeners its fragments and views register.
 */
public abstract class MusicServiceActivity extends BaseActivity implements PlayerServiceListener {
    /** The page of the activity's pager that is showing. */
    protected int currentPage;
    private final List<PlayerServiceListener> playerServiceListeners = new ArrayList<>();
    private MusicService service;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // A host without the real service (Robolectric, unless a test hands it the binder)
            // connects with another binder or none: the activity then runs without callbacks.
            if (binder instanceof MusicService.LocalBinder) {
                service = ((MusicService.LocalBinder) binder).getService();
                service.addListener(MusicServiceActivity.this);
            }
            MusicServiceActivity.this.onServiceConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
            MusicServiceActivity.this.onServiceDisconnected();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindService(new Intent(this, MusicService.class), connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        if (service != null) {
            service.removeListener(this);
        }
        unbindService(connection);
        super.onDestroy();
    }

    public Context getContext() {
        return this;
    }

    /**
     * Loads the activity's ad slots; none here.
     */
    protected void initAds() {
    }

    public void addPlayerServiceListener(PlayerServiceListener listener) {
        playerServiceListeners.add(listener);
    }

    public void removePlayerServiceListener(PlayerServiceListener listener) {
        playerServiceListeners.remove(listener);
    }

    private interface Call {
        void on(PlayerServiceListener listener);
    }

    /**
     * Tells each listener, over a copy, so a listener may add or remove listeners while it is told.
     */
    private void tell(Call call) {
        for (PlayerServiceListener listener : new ArrayList<>(playerServiceListeners)) {
            call.on(listener);
        }
    }

    @Override
    public void onServiceConnected() {
        tell(PlayerServiceListener::onServiceConnected);
    }

    @Override
    public void onServiceDisconnected() {
        tell(PlayerServiceListener::onServiceDisconnected);
    }

    @Override
    public void onQueueChanged() {
        tell(PlayerServiceListener::onQueueChanged);
    }

    @Override
    public void onPlayStateChanged() {
        tell(PlayerServiceListener::onPlayStateChanged);
    }

    @Override
    public void onPlayingMetaChanged() {
        tell(PlayerServiceListener::onPlayingMetaChanged);
    }

    @Override
    public void onShuffleModeChanged() {
        tell(PlayerServiceListener::onShuffleModeChanged);
    }

    @Override
    public void onRepeatModeChanged() {
        tell(PlayerServiceListener::onRepeatModeChanged);
    }

    @Override
    public void onMediaStoreChanged() {
        tell(PlayerServiceListener::onMediaStoreChanged);
    }

    @Override
    public void onBufferingStarted() {
        tell(PlayerServiceListener::onBufferingStarted);
    }
}
