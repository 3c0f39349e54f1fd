/*
 * Asks for storage read and write permission on behalf of the main screen and, once it is granted,
 * starts a media scan. The scan reports back through the ScanCallback methods here. A refusal asks
 * the attached view to show a denial message instead. When the scan reports songs, a
 * SONG_LIST_CHANGED event is posted on the default EventBus rather than handing the list over. The
 * context must be an Activity, because the permission request casts it.
 */
package com.media.music.ui.main;

import android.app.Activity;
import android.content.Context;

import com.media.music.events.MessageEvent;
import com.media.music.events.EventType;
import com.media.music.data.DatabaseManager;
import com.media.music.data.local.dao.GreenDAOHelper;
import com.media.music.data.models.Song;
import com.media.music.menu.MediaScanner;
import com.media.music.ui.base.BasePresenter;
import com.utility.DebugLog;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class MainPresenter extends BasePresenter<MainView> implements MediaScanner.ScanCallback {

    private final Context context;
    private final GreenDAOHelper daoHelper;
    private MediaScanner songLoader;

    public MainPresenter(Context context) {
        this.context = context;
        this.daoHelper = DatabaseManager.getInstance().getGreenDaoHelper();
    }

    public void requestStoragePermission() {
        if (context == null) {
            return;
        }

        // RxPermissions request emits true only when every listed permission is granted; errors
        // are only logged.
        new com.tbruyelle.rxpermissions2.RxPermissions((Activity) context)
                .request("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")
                .subscribe(this::onPermissionResult, MainPresenter::logError);
    }

    private void onPermissionResult(Boolean granted) {
        if (granted) {
            loadSongs();
        } else {
            if (getMvpView() != null) {
                getMvpView().showPermissionDenied();
            }
        }
    }

    private static void logError(Throwable throwable) {
        DebugLog.loge(throwable.getMessage());
    }

    private void loadSongs() {
        // A scan already in progress is left alone, so repeated grants don't start a second one; a
        // finished scanner is replaced.
        if (songLoader != null && songLoader.isScanning()) {
            return;
        }
        songLoader = new MediaScanner(context, this);
        songLoader.startScan();
    }

    @Override
    public void onScanStart() {

    }

    @Override
    public void onDirectoryFound(String directory) {

    }

    @Override
    public void onSongsFound(List<Song> songs) {
        // The found list is not forwarded; the event is posted only while a view is attached.
        if (getMvpView() != null) {
            EventBus.getDefault().post(new MessageEvent(EventType.SONG_LIST_CHANGED));
        }
    }
}
