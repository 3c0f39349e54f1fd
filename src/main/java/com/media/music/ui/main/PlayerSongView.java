/*
 * Implements the mini player bar: it shows the current song's title, artist, cover and progress,
 * and passes play/pause, next, previous and open-player taps to PlayerManager. It is refreshed
 * from two sources, PlayerServiceListener callbacks and MusicEvent posts on EventBus. Both feed
 * into setPlayingSongInfo, updatePlayPauseButton and startUpdateProgress. initView has to run
 * before the rest, because it inflates the layout, binds the views and registers for events.
 * onDestroy undoes the registration and cancels the pending progress task. While playing, progress
 * is polled through a Handler every 250 ms.
 */
package com.media.music.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.media.music.events.MusicEvent;
import com.media.music.playback.state.PlaybackState;
import com.media.music.data.models.Song;
import com.media.music.pservices.PlayerManager;
import com.media.music.pservices.listener.PlayerServiceListener;
import com.media.music.ui.base.lifecycle.BaseCustomView;
import com.media.music.ui.player.PlayerActivity;
import com.media.music.utils.UiUtils;
import com.sja.music.mp3.musicplayer.R;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlayerSongView extends BaseCustomView implements PlayerServiceListener {

    /**
     * Progress bar of the shown song, scaled 0 to 100 by initProgressBar and fed percentages by
     * the polling task.
     */
    @BindView(R.id.pb_playing_song)
    ProgressBar pbPlayingSong;
    @BindView(R.id.iv_cover_playing_song)
    ImageView ivCoverPlayingSong;
    @BindView(R.id.tv_playing_song_title)
    TextView tvPlayingSongTitle;
    @BindView(R.id.tv_playing_song_author)
    TextView tvPlayingSongAuthor;
    @BindView(R.id.pb_progressbar)
    ProgressBar pbProgressbar;
    @BindView(R.id.iv_playing_play)
    AppCompatImageView ivPlayingPlay;
    @BindView(R.id.iv_playing_next)
    AppCompatImageView ivPlayingNext;
    @BindView(R.id.iv_playing_prev)
    AppCompatImageView ivPlayingPrev;

    /**
     * Base activity taken in initView; onOpenPlayerScreen casts it to Activity.
     */
    private Context activity;
    private View rootView;
    private Song playingSong;
    /**
     * Length of the shown song, used with the playback position to compute the progress
     * percentage; reset to 0 on each setPlayingSongInfo call.
     */
    private long playingSongDuration;
    private Handler handler = new Handler();
    /**
     * Created once and reused, so removeCallbacks can always cancel the one pending post.
     */
    private Runnable progressRunnable = null;

    public PlayerSongView(Context context) {
        super(context);
    }

    @Override
    public void initView() {
        activity = getBaseActivity();
        rootView = LayoutInflater.from(activity)
                .inflate(R.layout.subview_home_player, null);
        addView(rootView);
        ButterKnife.bind(this, rootView);
        // Registered only after binding, because the event handler touches the bound views.
        EventBus.getDefault().register(this);
        initProgressBar();
        setPlayingSongInfo();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape shrinks the cover and play icon to 32dp and next/prev to 28dp; portrait
        // restores 42dp and wrap_content.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ivCoverPlayingSong.getLayoutParams().height = UtilsLib.convertDPtoPixel(activity, 32);
            ivPlayingPlay.getLayoutParams().height = UtilsLib.convertDPtoPixel(activity, 32);
            ivPlayingNext.getLayoutParams().height = UtilsLib.convertDPtoPixel(activity, 28);
            ivPlayingPrev.getLayoutParams().height = UtilsLib.convertDPtoPixel(activity, 28);
        } else {
            ivCoverPlayingSong.getLayoutParams().height = UtilsLib.convertDPtoPixel(activity, 42);
            ivPlayingPlay.getLayoutParams().height = UtilsLib.convertDPtoPixel(activity, 42);
            ivPlayingNext.getLayoutParams().height = WindowManager.LayoutParams.WRAP_CONTENT;
            ivPlayingPrev.getLayoutParams().height = WindowManager.LayoutParams.WRAP_CONTENT;
        }
    }

    private void initProgressBar() {
        pbPlayingSong.setProgress(0);
        pbPlayingSong.setMax(100);
    }

    public void setPlayingSongInfo() {
        DebugLog.loge("setPlayingSongInfo - Playing queue: " + PlayerManager.getPlayingQueue().size());
        playingSong = PlayerManager.getCurrentSong();
        playingSongDuration = 0;
        // Four outcomes. A song with an existing file is shown. A song whose file is gone hides
        // the bar. No song with a null or empty queue also hides it. No song with a non-empty
        // queue leaves visibility unchanged.
        if (playingSong != null && playingSong.data != null && !playingSong.data.isEmpty()) {
            try {
                // Hide the mini player when the song file no longer exists
                File file = new File(playingSong.data);
                if (!file.exists()) {
                    setVisibility(View.GONE);
                    PlayerManager.handleMissingSong();
                    // Returning here also skips the play/pause icon update below.
                    return;
                }
            } catch (Exception e) {
                // If the file check throws, the song is still displayed as if the file existed.
                e.printStackTrace();
            }

            playingSongDuration = playingSong.duration;
            setVisibility(View.VISIBLE);
            tvPlayingSongTitle.setText(playingSong.title);
            tvPlayingSongAuthor.setText(playingSong.getArtistName());
            UiUtils.loadImage(activity, playingSong.data, R.drawable.ic_img_song_default, ivCoverPlayingSong);

            startUpdateProgress();
        } else if (PlayerManager.getPlayingQueue() == null || PlayerManager.getPlayingQueue().isEmpty()) {
            setVisibility(View.GONE);
        }
        updatePlayPauseButton();
    }

    public void updatePlayPauseButton() {
        if (PlayerManager.isPlaying()) {
            ivPlayingPlay.setImageResource(R.drawable.ic_pause_min);
        } else {
            ivPlayingPlay.setImageResource(R.drawable.ic_play_min);
        }
    }

    public void startUpdateProgress() {
        if (handler == null) {
            handler = new Handler();
        }
        // Built once; it re-posts itself every 250 ms only while playing, so a pause ends the loop
        // until startUpdateProgress is called again.
        if (progressRunnable == null) {
            // Refreshes the progress bar every 250 ms while playing
            progressRunnable = new Runnable() {
                @Override
                public void run() {
                    int progress = PlayerManager.getSongProgressMillis();
                    // The percentage is computed by UiUtils from the current position and
                    // playingSongDuration.
                    pbPlayingSong.setProgress(UiUtils.getProgressPercentage(progress, playingSongDuration));
                    if (PlayerManager.isPlaying()) {
                        handler.postDelayed(this, 250);
                    }
                }
            };
        }
        // Removing before posting keeps a single loop running when this method is called
        // repeatedly.
        handler.removeCallbacks(progressRunnable);
        handler.postDelayed(progressRunnable, 250);
    }

    @OnClick(R.id.iv_playing_play)
    void onPlay() {
        // The icon is not changed here; onPlayStateChanged or a STARTED event updates it.
        if (PlayerManager.isPlaying()) {
            PlayerManager.pause();
        } else {
            PlayerManager.resumePlaying();
        }
    }

    @OnClick(R.id.iv_playing_next)
    void onPlayNext() {
        PlayerManager.playNextSong();
    }

    @OnClick(R.id.iv_playing_prev)
    void onPlayPrev() {
        PlayerManager.playPreviousSong();
    }

    @OnClick(R.id.rl_home_player_container)
    void onOpenPlayerScreen() {
        // Opens the full player with request code 12; the hosting context must be an Activity for
        // this cast.
        Intent intent = new Intent(activity, PlayerActivity.class);
        ((Activity) activity).startActivityForResult(intent, 12);
    }

    /*-----------------Event bus--------------------*/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MusicEvent event) {
        // These three states only refresh the cached song reference, not the displayed texts.
        if (event.getPlaybackState() == PlaybackState.PREPARING
                || event.getPlaybackState() == PlaybackState.PREPARED
                || event.getPlaybackState() == PlaybackState.STARTED) {
            playingSong = PlayerManager.getCurrentSong();
        }

        if (event.getPlaybackState() == PlaybackState.STARTED) {
            startUpdateProgress();
            updatePlayPauseButton();
        } else if (event.getPlaybackState() == PlaybackState.COMPLETED) {
            setPlayingSongInfo();
        }
    }

    @Override
    public void onDestroy() {
        // Unregister and stop polling before the base teardown, so no callback reaches views after
        // destruction.
        EventBus.getDefault().unregister(this);
        handler.removeCallbacks(progressRunnable);
        super.onDestroy();
    }

    @Override
    public void onServiceConnected() {
        DebugLog.logd("onServiceConnected");
        // Connection, queue, metadata and media-store changes all rebuild the whole display.
        setPlayingSongInfo();
    }

    @Override
    public void onServiceDisconnected() {
        DebugLog.logd("onServiceDisconnected");
    }

    @Override
    public void onQueueChanged() {
        DebugLog.logd("onQueueChanged");
        setPlayingSongInfo();
    }

    @Override
    public void onPlayingMetaChanged() {
        DebugLog.logd("onPlayingMetaChanged");
        setPlayingSongInfo();
    }

    @Override
    public void onPlayStateChanged() {
        DebugLog.logd("onPlayStateChanged");

        // Restarting progress here resumes the polling loop after a pause ends.
        updatePlayPauseButton();
        startUpdateProgress();
    }

    @Override
    public void onRepeatModeChanged() {
        DebugLog.logd("onRepeatModeChanged");

    }

    @Override
    public void onShuffleModeChanged() {
        DebugLog.logd("onShuffleModeChanged");

    }

    @Override
    public void onMediaStoreChanged() {
        DebugLog.logd("onMediaStoreChanged");
        setPlayingSongInfo();
    }
}
