/*
 * Player-control panel that inflates its layout and binds its widgets. It keeps the title, artist,
 * duration, elapsed time, seek bar and the play, favourite, shuffle and repeat icons in step with
 * PlayerManager. It learns of changes in three ways: PlayerServiceListener callbacks, MusicEvent
 * and MessageEvent posts on the EventBus, and a Handler loop that polls the playback position
 * every 250 ms while music plays. Most callbacks funnel into updateSongInfo, which rereads the
 * current song and restarts the poll loop. Clicks send commands to PlayerManager, and only the
 * favourite button changes its own icon directly. initView must run before any callback because it
 * creates the views and the database helper they use, and onDestroyView undoes its EventBus
 * registration, the ad and the polling.
 */
package com.media.music.ui.player;

import android.content.Context;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.media.music.AppConfig;
import com.media.music.data.DatabaseManager;
import com.media.music.data.local.dao.GreenDAOHelper;
import com.media.music.data.models.Song;
import com.media.music.events.EventType;
import com.media.music.events.MessageEvent;
import com.media.music.events.MusicEvent;
import com.media.music.playback.state.PlaybackState;
import com.media.music.pservices.PlayerManager;
import com.media.music.pservices.listener.PlayerServiceListener;
import com.media.music.ui.base.lifecycle.BaseCustomView;
import com.media.music.utils.AdFactory;
import com.media.music.utils.UiUtils;
import com.sja.music.mp3.musicplayer.R;
import com.utility.DebugLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlayingPlayerView extends BaseCustomView implements PlayerServiceListener {
    @BindView(R.id.tv_song_title)
    TextView tvSongTitle;
    @BindView(R.id.ll_song_title)
    LinearLayout llSongTitle;
    @BindView(R.id.tv_song_artist)
    TextView tvSongArtist;
    @BindView(R.id.ll_song_artist)
    LinearLayout llSongArtist;
    @BindView(R.id.rl_song_info)
    LinearLayout rlSongInfo;
    @BindView(R.id.tv_position)
    TextView tvPosition;
    @BindView(R.id.sb_progress)
    SeekBar sbProgress;
    @BindView(R.id.tv_duration)
    TextView tvDuration;
    @BindView(R.id.rl_progress)
    RelativeLayout rlProgress;
    @BindView(R.id.ib_play)
    ImageButton ibPlay;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.ib_favorite)
    ImageView ibFavorite;
    @BindView(R.id.ib_shuffle)
    ImageView ibShuffle;
    @BindView(R.id.ib_repeat)
    ImageView ibRepeat;
    @BindView(R.id.ib_add_song_to_playlist)
    ImageView ivAddSongToPlaylist;
    @BindView(R.id.rl_control_music)
    RelativeLayout rlControlMusic;
    @BindView(R.id.ll_banner_bottom)
    LinearLayout llBannerBottom;
    @BindView(R.id.layout_seekTo)
    LinearLayout llSeekTo;

    /**
     * Song last read from PlayerManager. While it is null, the favourite click does nothing and
     * the seek shortcuts stay hidden.
     */
    private Song currentSong;
    private View rootView;
    /**
     * Length in ms of currentSong, taken when song info is refreshed. The poll loop passes it with
     * the position to UiUtils.getProgressPercentage to set the seek bar.
     */
    private long songDuration;
    private GreenDAOHelper daoHelper;
    private Context context;
    /**
     * Runs progressUpdater on the thread that created this view; onDestroyView and
     * onServiceDisconnected clear its pending posts.
     */
    private Handler handler = new Handler();

    public PlayingPlayerView(Context context) {
        super(context);
    }

    @Override
    public void onServiceEvent() {

    }

    @Override
    public void initView() {
        context = getBaseActivity();
        // Inflated without a parent and then added to this view by hand, so the panel lives inside
        // this custom view.
        rootView = LayoutInflater.from(context).inflate(R.layout.subview_playing_player_controls, null);
        addView(rootView);
        ButterKnife.bind(this, rootView);
        // Paired with the unregister(this) call in onDestroyView.
        EventBus.getDefault().register(this);
        // daoHelper must be set before initControls, because updateSongInfo calls
        // updateControlButtons, which queries favourites through it.
        daoHelper = DatabaseManager.getInstance().getGreenDaoHelper();
        initControls();

        loadBannerAd(context.getString(R.string.banner_medium_id_player_page));
    }


    /**
     * Banner created by loadBannerAd; it stays null when ads are off or refused, which is why
     * onDestroyView checks it before calling destroy.
     */
    AdView adView;
    int adLoadCount = 0;

    /**
     * Does nothing when AppConfig.adsEnabled is false or UiUtils.canShowAds refuses. The banner slot
     * is then left without a child.
     */
    protected void loadBannerAd(String viewId) {
        if (AppConfig.adsEnabled) {
            if (!UiUtils.canShowAds(context))
                return;
            // The listener shows the banner once it loads and sets it to GONE on failure, so a
            // failed request takes up no room in the slot.
            adView = AdFactory.createBannerAd(context, viewId, new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adLoadCount = 0;
                    if (adView != null)
                        adView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    if (adView != null)
                        adView.setVisibility(View.GONE);
                    adLoadCount = 0;
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }
            });
            AdFactory.addAdView(llBannerBottom, adView);
        }
    }

    private void initControls() {
        // Tints the loading spinner white and the seek bar thumb green; MULTIPLY and SRC_IN are
        // the standard PorterDuff blend modes.
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, R.color.white), android.graphics.PorterDuff.Mode.MULTIPLY);
        sbProgress.getThumb().setColorFilter(ContextCompat.getColor(context, R.color.green_common), android.graphics.PorterDuff.Mode.SRC_IN);
        // The range 0 to 100 makes the seek bar a percentage of the song; both the listener below
        // and progressUpdater work on that scale.
        sbProgress.setProgress(0);
        sbProgress.setMax(100);
        sbProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser filters out the setProgress calls made by progressUpdater; without it,
                // each tick would seek the player to where it already is.
                if (fromUser) {
                    // Example: dragging to 40 on a 200000 ms song gives 40 * 200000 / 100 = 80000
                    // ms. Multiplying before dividing avoids the integer result 0 that progress /
                    // 100 would give.
                    int position = progress * PlayerManager.getDuration() / 100;
                    PlayerManager.seekTo(position);
                    tvPosition.setText(UiUtils.formatTime(position));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Draws the current player state once at start-up, before any listener callback or event
        // arrives.
        updateSongInfo();
    }

    private void updateSongInfo() {
        // The widgets are refreshed only when a song exists; with null, the previous title, artist
        // and duration stay on screen and polling is not restarted.
        currentSong = PlayerManager.getCurrentSong();
        if (currentSong != null) {
            songDuration = currentSong.duration;
            tvSongTitle.setText(currentSong.title);
            tvSongTitle.setSelected(true);
            tvSongArtist.setText(currentSong.artistName);
            tvDuration.setText(UiUtils.formatTime(songDuration));
            updateControlButtons();
            startProgressUpdate();
        }
        // Seek shortcuts are shown for audiobooks and for tracks of ten minutes or more
        if (currentSong != null && currentSong.isFromAudioBook()) {
            llSeekTo.setVisibility(VISIBLE);
            return;
        }

        // A null song falls through to the else branch, so the shortcuts are hidden when nothing
        // is loaded.
        if (currentSong != null && currentSong.getDuration() >= 600000)
            llSeekTo.setVisibility(VISIBLE);
        else
            llSeekTo.setVisibility(GONE);
    }

    private void updateControlButtons() {
        // getId() is checked for null because favourites are looked up by id; a song without an id
        // shows the plain icon.
        if (currentSong != null && currentSong.getId() != null && daoHelper.isExistSongInFavorites(currentSong.getId())) {
            ibFavorite.setImageResource(R.drawable.ic_favorite_active);
        } else
            ibFavorite.setImageResource(R.drawable.ic_favorite);

        if (PlayerManager.isPlaying()) {
            ibPlay.setImageResource(R.drawable.ic_pause_max);
        } else
            ibPlay.setImageResource(R.drawable.ic_play_max);

        // Shuffle mode 1 shows the selected icon; any other value shows the off icon.
        if (PlayerManager.getShuffleMode() == 1) {
            ibShuffle.setImageResource(R.drawable.ic_shuffter_sel);
        } else {
            ibShuffle.setImageResource(R.drawable.ic_no_shuffter);
        }

        // Repeat modes 0, 1 and 2 map to the no-repeat, repeat-all and repeat-one icons; any other
        // value leaves the icon as it was.
        int mRepeatMode = PlayerManager.getRepeatMode();
        if (mRepeatMode == 0) {
            ibRepeat.setImageResource(R.drawable.ic_no_repeat);
        } else if (mRepeatMode == 1) {
            ibRepeat.setImageResource(R.drawable.ic_repeat_all);
        } else if (mRepeatMode == 2) {
            ibRepeat.setImageResource(R.drawable.ic_repeat_one);
        }
    }


    /**
     * Cancels any pending tick before posting a new one, so repeated calls from callbacks and
     * events never run parallel loops. The first tick comes 250 ms later.
     */
    public void startProgressUpdate() {
        if (handler == null)
            handler = new Handler();
        handler.removeCallbacks(progressUpdater);
        handler.postDelayed(progressUpdater, 250);
    }

    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Each tick redraws the elapsed time and the seek bar, then reschedules itself only
            // while playing. A pause therefore ends the loop until startProgressUpdate is called
            // again.
            int position = PlayerManager.getSongProgressMillis();
            // Under one second, the default position string is shown instead of a formatted time.
            if (position < 1000L) {
                tvPosition.setText(R.string.default_position);
            } else {
                tvPosition.setText(UiUtils.formatTime(position));
            }
            sbProgress.setProgress(UiUtils.getProgressPercentage(position, songDuration));
            if (PlayerManager.isPlaying())
                handler.postDelayed(this, 250);
        }
    };

    @Override
    public void onServiceConnected() {
        DebugLog.logd("onServiceConnected");
        updateSongInfo();
    }

    @Override
    public void onServiceDisconnected() {
        DebugLog.logd("onServiceDisconnected");
        try {
            // Stops polling, since the player can no longer report a position.
            handler.removeCallbacks(progressUpdater);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Override
    public void onQueueChanged() {
        DebugLog.logd("onQueueChanged");
        updateSongInfo();
    }

    @Override
    public void onPlayingMetaChanged() {
        DebugLog.logd("onPlayingMetaChanged");
        updateSongInfo();
    }

    @Override
    public void onPlayStateChanged() {
        DebugLog.logd("onPlayStateChanged");
        updateSongInfo();
    }

    /**
     * Redraws only the repeat icon, using the same mode-to-icon mapping as updateControlButtons.
     */
    @Override
    public void onRepeatModeChanged() {
        DebugLog.logd("onRepeatModeChanged");
        int mRepeatMode = PlayerManager.getRepeatMode();
        if (mRepeatMode == 0) {
            ibRepeat.setImageResource(R.drawable.ic_no_repeat);
        } else if (mRepeatMode == 1) {
            ibRepeat.setImageResource(R.drawable.ic_repeat_all);
        } else if (mRepeatMode == 2) {
            ibRepeat.setImageResource(R.drawable.ic_repeat_one);
        }
    }

    /**
     * Redraws only the shuffle icon, using the same rule as updateControlButtons.
     */
    @Override
    public void onShuffleModeChanged() {
        DebugLog.logd("onShuffleModeChanged");
        boolean shuffle = PlayerManager.getShuffleMode() == 1;
        if (shuffle) {
            ibShuffle.setImageResource(R.drawable.ic_shuffter_sel);
        } else {
            ibShuffle.setImageResource(R.drawable.ic_no_shuffter);
        }
    }

    @OnClick(R.id.ib_favorite)
    void onFavoriteCurrentSong() {
        if (currentSong == null) {
            return;
        }

        // The icon is switched before the favourite list changes. Removal updates the database
        // here and shows a toast, while adding goes through PlayerManager.
        if (daoHelper.isExistSongInFavorites(currentSong.getId())) {
            ibFavorite.setImageResource(R.drawable.ic_favorite);
            daoHelper.removeSongOutFavorite(currentSong.getId());
            UiUtils.showToast(context, R.string.msg_removed_song_to_favorite);
        } else {
            ibFavorite.setImageResource(R.drawable.ic_favorite_active);
            PlayerManager.addSongToFavorites(currentSong);
        }
    }

    @OnClick(R.id.ib_shuffle)
    void onSetShuffleMode() {
        PlayerManager.toggleShuffleMode();
    }

    @OnClick(R.id.ib_repeat)
    void onSetRepeatMode() {
        PlayerManager.cycleRepeatMode();
    }

    @OnClick(R.id.ib_add_song_to_playlist)
    void onAddSongToPlaylist() {
        // Only a PlayerActivity host handles this, and it receives the add button view; in any
        // other host the tap does nothing.
        if (getBaseActivity() instanceof PlayerActivity) {
            ((PlayerActivity) getBaseActivity()).addToPlaylist(ivAddSongToPlaylist);
        }
    }

    @OnClick(R.id.ib_prev)
    void onPlayPrevSong() {
        PlayerManager.playPreviousSong();
    }

    @OnClick(R.id.ib_next)
    void onPlayNextSong() {
        PlayerManager.playNextSong();
    }

    @OnClick(R.id.ib_play)
    void onPlayCurrentSong() {
        if (PlayerManager.isPlaying()) {
            PlayerManager.pause();
        } else {
            PlayerManager.resumePlaying();
        }
    }

    /**
     * The seek shortcuts act only while playing and move from the current position by a fixed
     * amount. Here it is 5000 ms back, so a song at 12000 ms seeks to 7000 ms; the next two go
     * back 30000 and 60000 ms.
     */
    @OnClick(R.id.action_prev_5)
    void onPlayaction_prev_5() {
        if (PlayerManager.isPlaying())
            PlayerManager.seekTo(PlayerManager.getSongProgressMillis() - 5000);
    }

    @OnClick(R.id.action_prev_30)
    void onPlayaction_prev_30() {
        if (PlayerManager.isPlaying())
            PlayerManager.seekTo(PlayerManager.getSongProgressMillis() - 30000);
    }

    @OnClick(R.id.action_prev_60)
    void onPlayaction_prev_60() {
        if (PlayerManager.isPlaying())
            PlayerManager.seekTo(PlayerManager.getSongProgressMillis() - 60000);
    }

    /**
     * These are the forward counterparts, adding 5000, 30000 or 60000 ms to the current position,
     * and they also act only while playing.
     */
    @OnClick(R.id.action_next_5)
    void onPlayaction_next_5() {
        if (PlayerManager.isPlaying())
            PlayerManager.seekTo(PlayerManager.getSongProgressMillis() + 5000);
    }

    @OnClick(R.id.action_next_30)
    void onPlayaction_next_30() {
        if (PlayerManager.isPlaying())
            PlayerManager.seekTo(PlayerManager.getSongProgressMillis() + 30000);
    }

    @OnClick(R.id.action_next_60)
    void onPlayaction_next_60() {
        if (PlayerManager.isPlaying())
            PlayerManager.seekTo(PlayerManager.getSongProgressMillis() + 60000);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMusicEvent(MusicEvent musicEvent) {
        // For these three states only currentSong is reread; the title, artist and icons are not
        // redrawn here.
        if (musicEvent.getPlaybackState() == PlaybackState.PREPARING
                || musicEvent.getPlaybackState() == PlaybackState.PREPARED
                || musicEvent.getPlaybackState() == PlaybackState.STARTED) {
            currentSong = PlayerManager.getCurrentSong();
        }


        // STARTED restarts the poll loop, which stops on its own when playback is not running;
        // COMPLETED refreshes the whole panel through updateSongInfo.
        if (musicEvent.getPlaybackState() == PlaybackState.STARTED) {
            startProgressUpdate();
        } else if (musicEvent.getPlaybackState() == PlaybackState.COMPLETED) {
            updateSongInfo();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // On a playlist change only the favourite icon is redrawn, from the database's current
        // favourite state for currentSong.
        if (event.getType() == EventType.PLAYLIST_CHANGED) {
            if (currentSong != null && daoHelper.isExistSongInFavorites(currentSong.getId())) {
                ibFavorite.setImageResource(R.drawable.ic_favorite_active);
            } else
                ibFavorite.setImageResource(R.drawable.ic_favorite);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // adView is null when no banner was created, so it is destroyed only if one exists.
        if (adView != null) {
            adView.destroy();
        }
        EventBus.getDefault().unregister(this);

        // Removing the pending tick stops progressUpdater from touching the views after the panel
        // is torn down.
        handler.removeCallbacks(progressUpdater);
    }
}
