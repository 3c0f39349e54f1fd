/*
 * Hosts the main music screen: a tabbed ViewPager of fragments, a mini player bar, and a splash
 * overlay shown while an interstitial ad may load. onCreate binds the views, builds the pager,
 * registers on the event bus, starts the splash timer and starts banner loads. The splash ends
 * either by showing the ad or by calling loadMainContent, which schedules the pro-version prompt
 * and requests storage permission. The same interstitialAd serves the splash, every fifth
 * completed action starting with the first, and the back-press exit path, and the pending flags
 * record which of these showed it. The player bar is created on the first service connection and
 * hidden on disconnect.
 */
package com.media.music.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.DialogAction;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.media.lib.AppLib;
import com.media.lib.ThemeLib;
import com.media.music.AppConfig;
import com.media.music.BaseApplication;
import com.media.music.events.EventType;
import com.media.music.events.MessageEvent;
import com.media.music.ui.base.MusicServiceActivity;
import com.media.music.ui.base.BaseFragment;
import com.media.music.ui.custom.smarttablayout.SmartTabLayout;
import com.media.music.ui.lockscreen.LockScreenService;
import com.media.music.ui.settings.LocaleHelper;
import com.media.music.ui.settings.SettingsFragment;
import com.media.music.data.local.preferences.MusicPreferences;
import com.media.music.utils.AdCache;
import com.media.music.utils.AdFactory;
import com.media.music.utils.AppUtils;
import com.media.music.utils.UiUtils;
import com.media.music.utils.storage.MusicUtils;
import com.sja.music.mp3.musicplayer.R;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends MusicServiceActivity implements MainView {

    private Context context;

    private MainPresenter presenter;

    @BindView(R.id.main_screen)
    View mainScreen;

    @BindView(R.id.pager_tab)
    SmartTabLayout pagerTab;

    @BindView(R.id.pager_main)
    ViewPager pagerMain;

    @BindView(R.id.fr_player_controls)
    FrameLayout frPlayerControls;

    @BindView(R.id.rl_splash)
    RelativeLayout rlSplash;

    @BindView(R.id.progress_loading)
    FrameLayout mProgressLoading;

    @BindView(R.id.fab_create_playlist)
    public FloatingActionMenu fabCreatePlaylist;

    @BindView(R.id.app_bar)
    public AppBarLayout appBarLayout;

    private PlayerSongView playerSongView;

    /**
     * Minimum splash time in ms. startSplashTimer adds 5000 for non-pro builds, and onTick hides
     * the splash image once this much time has passed.
     */
    private static int splashDuration = 2000;

    private MainPagerAdapter pagerAdapter;

    private Handler handler;

    private CountDownTimer splashTimer;

    private int unusedCountA = 0;
    private int unusedCountB = 0;
    /**
     * Counts calls to onActionCompleted. Its value modulo 5 decides when the interstitial may be
     * shown.
     */
    private int actionCount = 0;
    /**
     * When this is true and the loading overlay is still visible, onResume hides the overlay and
     * schedules the pro check.
     */
    public boolean splashDone = false;
    /**
     * Set in onStop and cleared in onResume. showSplashAdOrContinue does not show the ad while it
     * is true.
     */
    public boolean isStopped = false;
    private InterstitialAd interstitialAd;
    private AdView bannerAd;
    /**
     * These flags record which path showed interstitialAd. actionAdPending also blocks the exit ad
     * in onExitRequested.
     */
    private volatile boolean actionAdPending = false;
    private volatile boolean splashAdPending = false;
    private volatile boolean exitAdPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Binding must come before setupPager and startSplashTimer, which both use the bound
        // views.
        ButterKnife.bind(this);

        context = getContext();

        // Fills the shared application context only when nothing has set it yet.
        if (BaseApplication.appContext == null) {
            BaseApplication.appContext = getApplicationContext();
        }

        UtilsLib.preventCrashError(this.getApplicationContext());

        presenter = new MainPresenter(context);
        presenter.attachView(this);

        setupPager();

        applyLocaleTheme();

        // Asks the presenter for storage permission when the check returns true. loadMainContent
        // and onResume may ask again later.
        if (RuntimePermissions.checkAccessStoragePermission(getContext())) {
            presenter.requestStoragePermission();
        }

        // This registration is matched by the unregister in onDestroy. onEvent receives its events
        // on the main thread.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);

        startSplashTimer();

        initAds();
    }

    /**
     * Called only from showSplashAdOrContinue, when the splash ends without showing an ad.
     */
    private void loadMainContent() {
        scheduleProCheck();
        presenter.requestStoragePermission();
    }

    /**
     * Pro builds never see the prompt. Other builds run checkProVersion 500 ms later on a new
     * Handler tied to the calling thread's looper.
     */
    private void scheduleProCheck() {
        if (AppConfig.isPro) {
            return;
        }
        new Handler().postDelayed(() -> checkProVersion(), 500);
    }

    private void checkProVersion() {
        // Once the user answers OK or No thanks, this flag stops every later prompt.
        boolean isDisableWarningProVersion = SharedPreference.getBoolean(getContext(),
                "com.media.music.mp3.musicplayerGET_PRO_APP_VERSION_DISABLE", false);
        if (isDisableWarningProVersion) {
            return;
        }
        int checkGetFullVersionTimes = SharedPreference.getInt(getContext(),
                "com.media.music.mp3.musicplayerGET_PRO_APP_VERSION", 0);
        // Each call advances a counter of checks. For example, stored 2 becomes 3 and shows the
        // dialog, stored 4 becomes 5 and shows it, and stored 5 becomes 6 and shows nothing. The
        // 10th, 15th and later multiples of 5 show it again.
        checkGetFullVersionTimes++;
        if (checkGetFullVersionTimes > 0 && (checkGetFullVersionTimes == 3
                || (checkGetFullVersionTimes % 5) == 0)) {
            // While the app is on its first open, the prompt is not shown, whatever the count.
            if (!MusicPreferences.isFirstAppOpened(context)) {
                if (checkGetFullVersionTimes == 3) {
                    SharedPreference.setInt(getContext(),
                            "com.media.music.mp3.musicplayerGET_PRO_APP_VERSION", 5);
                }
                showGetProDialog();
            }
        }
        if (MusicPreferences.isFirstAppOpened(context)) {
            SharedPreference.setInt(getContext(),
                    "com.media.music.mp3.musicplayerGET_PRO_APP_VERSION", 1);
        }
        MusicPreferences.setFirstAppOpened(context, false);
        // The last write saves the incremented count, and the next call starts from that value.
        SharedPreference.setInt(getContext(),
                "com.media.music.mp3.musicplayerGET_PRO_APP_VERSION", checkGetFullVersionTimes);
    }

    public void showGetProDialog() {
        // Later only closes the dialog, so the counter keeps running. OK and No thanks both
        // disable any further prompts.
        new MaterialDialog.Builder(this)
                .title(R.string.lbl_get_full_version)
                .content(R.string.lbl_get_pro_version_title)
                .negativeText(getString(R.string.lbl_later))
                .positiveText(getString(R.string.lbl_ok))
                .onPositive((dialog, action) -> onProDialogPositive(dialog, action))
                .neutralText(getString(R.string.lbl_no_thanks))
                .onNeutral((dialog, action) -> onProDialogNegative(dialog, action))
                .build()
                .show();
    }

    /**
     * Disables further prompts before sending the user to the pro version.
     */
    private void onProDialogPositive(MaterialDialog dialog, DialogAction action) {
        SharedPreference.setBoolean(getContext(), "com.media.music.mp3.musicplayerGET_PRO_APP_VERSION_DISABLE", true);
        AppUtils.openProVersion(getContext());
    }

    private void onProDialogNegative(MaterialDialog dialog, DialogAction action) {
        SharedPreference.setBoolean(getContext(), "com.media.music.mp3.musicplayerGET_PRO_APP_VERSION_DISABLE", true);
    }

    public void setupPager() {
        // Tapping outside the open floating menu closes it.
        fabCreatePlaylist.setClosedOnTouchOutside(true);

        // Builds a fresh adapter on each call, so a MAIN_TAB_CHANGE event rebuilds the tabs
        // through this method.
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), context);
        pagerMain.setAdapter(pagerAdapter);
        // Keeps up to 7 pages on each side of the current one alive, so switching tabs does not
        // recreate their fragments.
        pagerMain.setOffscreenPageLimit(7);

        pagerTab.setViewPager(pagerMain);

        applyTheme(mainScreen);
        // On each page change, the new position is stored and the newly shown fragment refreshes
        // its ads.
        pagerMain.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                notifyPageVisible();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void applyLocaleTheme() {
        try {
            // A failing locale lookup is only logged, so onCreate continues with the current
            // locale.
            ThemeLib.applyLocale(LocaleHelper.getLocale(this));
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Override
    protected void initAds() {
        // Banners load only when ads are enabled and bannerAd is still null.
        if (AppConfig.adsEnabled && bannerAd == null) {
            loadBannerAd(null, getString(R.string.banner_id));
            loadExitDialogBanner();
            loadEmptyPageBanner();
        }
    }

    private void loadExitDialogBanner() {
        // Skipped when ads are off, when the device is offline, or when AdCache already holds the
        // banner. The static cache means the banner is created once and shared.
        if (!AppConfig.adsEnabled || !UtilsLib.isNetworkConnect(context) || AdCache.exitDialogBanner != null) {
            return;
        }
        AdCache.exitDialogBanner = AdFactory.initExitDialogBanner(context, getString(R.string.banner_medium_id_exit_dialog),
                new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        if (AdCache.exitDialogBanner != null) {
                            AdCache.exitDialogBanner.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                        if (AdCache.exitDialogBanner != null) {
                            AdCache.exitDialogBanner.setVisibility(View.GONE);
                        }
                    }
                });
    }

    private void loadEmptyPageBanner() {
        if (!AppConfig.adsEnabled || !UtilsLib.isNetworkConnect(context) || AdCache.emptyPageBanner != null) {
            return;
        }

        AdCache.emptyPageBanner = AdFactory.initEmptyPageBanner(context, getString(R.string.banner_medium_id_empty_page),
                new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        if (AdCache.emptyPageBanner != null) {
                            AdCache.emptyPageBanner.setVisibility(View.VISIBLE);
                            if (AdCache.emptyPageBanner.getParent() != null) {
                                ((View) AdCache.emptyPageBanner.getParent().getParent().getParent()).setVisibility(View.VISIBLE);
                            }
                        }
                        // Lets the current page's fragment refresh its ads now that the banner has
                        // loaded.
                        notifyPageVisible();
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        if (AdCache.emptyPageBanner != null) {
                            AdCache.emptyPageBanner.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                        if (AdCache.emptyPageBanner != null) {
                            AdCache.emptyPageBanner.setVisibility(View.GONE);
                            if (AdCache.emptyPageBanner.getParent() != null) {
                                ((View) AdCache.emptyPageBanner.getParent().getParent().getParent()).setVisibility(View.GONE);
                            }
                        }
                        // Clearing the cache lets the next loadEmptyPageBanner call create and
                        // load a new banner.
                        AdCache.emptyPageBanner = null;
                        notifyPageVisible();
                    }
                });
    }

    private void startSplashTimer() {
        mProgressLoading.setVisibility(View.VISIBLE);
        long startDuration = splashDuration;
        if (!AppConfig.isPro) {
            // Non-pro builds wait up to 7000 ms in total (2000 + 5000) for the interstitial, while
            // pro builds wait 2000 ms.
            startDuration += 5000;
        }

        final long totalDuration = startDuration;
        splashTimer = new CountDownTimer(totalDuration, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Every 100 ms: while interstitialAd exists and isLoaded() returns false, keep waiting,
                // and hide the splash image once splashDuration has passed. Otherwise end the
                // splash at once. With interstitialAd null, the first tick ends it.
                if (interstitialAd != null
                        && (interstitialAd == null || !interstitialAd.isLoaded())) {
                    if (totalDuration - millisUntilFinished >= splashDuration) {
                        rlSplash.setVisibility(View.GONE);
                    }
                } else {
                    // Cancelling stops further ticks and onFinish, so showSplashAdOrContinue runs
                    // only once from this path.
                    splashTimer.cancel();
                    showSplashAdOrContinue();
                }
            }

            @Override
            public void onFinish() {
                // Reached when the full duration passes without an early end.
                // showSplashAdOrContinue then shows the ad if it has loaded by now, and otherwise
                // loads the main content.
                showSplashAdOrContinue();
            }
        };

        splashTimer.start();
    }

    private void showSplashAdOrContinue() {
        // The ad is not shown while the activity is stopped; the else branch loads the content
        // instead.
        if (interstitialAd != null && interstitialAd.isLoaded() && !isStopped) {
            // When the ad is shown, loadMainContent is not called here. splashAdPending marks that
            // the splash showed it.
            splashAdPending = true;
            interstitialAd.show();
        } else {
            loadMainContent();
            mProgressLoading.setVisibility(View.GONE);
        }
        // Both overlays are hidden on either branch.
        rlSplash.setVisibility(View.GONE);
        mProgressLoading.setVisibility(View.GONE);
    }

    private void notifyPageVisible() {
        // Returns early when ads are off, or before setupPager has created the adapter.
        if (!AppConfig.adsEnabled || pagerAdapter == null) {
            return;
        }
        BaseFragment fragment =
                (BaseFragment) pagerAdapter.getItem(this.pagerMain.getCurrentItem());
        fragment.refreshAds();
    }

    private void showExitDialog() {
        // Any earlier exit dialog with the same tag is removed in the same transaction, so only
        // one is shown.
        FragmentTransaction fm = getSupportFragmentManager()
                .beginTransaction();
        Fragment fragment = getSupportFragmentManager()
                .findFragmentByTag("dialogExitApp");
        if (fragment != null) {
            fm.remove(fragment);
        }
        // Adding the transaction to the back stack lets Back dismiss the dialog by popping it.
        fm.addToBackStack(null);
        DialogExitFragment.newInstance().show(fm, "dialogExitApp");
    }

    /**
     * actionCount starts at 0 and grows on every call, so the ad may start on the 1st, 6th,
     * 11th... action. If isLoaded() is false at that count, the slot is missed until the next multiple of
     * 5.
     */
    public void onActionCompleted() {
        if (!AppConfig.adsEnabled) {
            return;
        }
        if (actionCount % 5 == 0
                && interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            // actionAdPending blocks the exit-path ad in onExitRequested.
            actionAdPending = true;
        }
        actionCount++;
    }

    public void onExitRequested() {
        // The exit ad is shown only if it has loaded and no action ad has set actionAdPending.
        // Otherwise the exit dialog opens directly.
        if (interstitialAd != null && interstitialAd.isLoaded() && !actionAdPending) {
            exitAdPending = true;
            interstitialAd.show();
        } else {
            showExitDialog();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The player bar exists only after the first service connection, hence the null check.
        if (playerSongView != null) {
            playerSongView.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void showPermissionDenied() {
        // Shows a message, then an indefinite snackbar whose Grant action asks the presenter for
        // permission again.
        UiUtils.showMessage(context,
                R.string.lbl_alert_storage_permission_denied);
        Snackbar snackbar = Snackbar.make(mainScreen,
                getString(R.string.lbl_permission_storage_denied), Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(R.string.lbl_grant), view -> onStoragePermissionGrant(view));
        View snackBarView = snackbar.getView();
        // The action's text view is looked up by id so it can be coloured yellow.
        TextView textView = snackBarView.findViewById(com.utility.R.id.snackbar_action);
        textView.setTextColor(Color.YELLOW);
        snackbar.show();
    }

    private void onStoragePermissionGrant(View v) {
        presenter.requestStoragePermission();
    }

    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
        // The first connection creates the player bar, adds it to its container and registers it
        // for service callbacks.
        if (playerSongView == null) {
            DebugLog.logd("onServiceConnected  init mPlayerSongView");
            playerSongView = new PlayerSongView(this.context);
            frPlayerControls.addView(playerSongView);
            addPlayerServiceListener(playerSongView);
        } else {
            // Reconnected: the view hidden and dropped at the disconnect follows the service again.
            playerSongView.setVisibility(View.VISIBLE);
            addPlayerServiceListener(playerSongView);
            playerSongView.onServiceConnected();
        }

    }

    @Override
    public void onServiceDisconnected() {
        super.onServiceDisconnected();
        // The view is kept but hidden and detached from callbacks, so onServiceConnected can reuse
        // it.
        if (playerSongView != null) {
            DebugLog.logd("onServiceDisconnected  gone mPlayerSongView");
            playerSongView.setVisibility(View.GONE);
            removePlayerServiceListener(playerSongView);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isStopped = false;

        // From Android 6.0, storage access needs runtime grants. If either read or write is
        // missing on resume, the presenter asks again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                presenter.requestStoragePermission();
            }
        }

        // When returning after the splash has finished, the leftover loading overlay is removed
        // and the pro check is scheduled.
        if (mProgressLoading.getVisibility() == View.VISIBLE && splashDone) {
            mProgressLoading.setVisibility(View.GONE);
            scheduleProCheck();
        }

        // The window does not resize for the keyboard. The keyboard is hidden now and again at 50
        // to 500 ms after resume, which also covers a keyboard that opens after the first call.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        UtilsLib.showOrHideKeyboard(MainActivity.this, false);
        new Handler().postDelayed(() -> hideKeyboard(), 50);
        new Handler().postDelayed(() -> hideKeyboard(), 100);
        new Handler().postDelayed(() -> hideKeyboard(), 150);
        new Handler().postDelayed(() -> hideKeyboard(), 250);
        new Handler().postDelayed(() -> hideKeyboard(), 350);
        new Handler().postDelayed(() -> hideKeyboard(), 500);
    }

    private void hideKeyboard() {
        UtilsLib.showOrHideKeyboard(MainActivity.this, false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Read by showSplashAdOrContinue, so the splash ad is not shown while the activity is not
        // visible.
        isStopped = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from request 12 counts as a completed action for the interstitial counter.
        if (requestCode == 12) {
            onActionCompleted();
        }
        // A successful result for request 1234 tells event subscribers that the song list changed.
        if (requestCode == 1234 && resultCode == Activity.RESULT_OK) {
            org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(EventType.SONG_LIST_CHANGED));
        }

        if (requestCode == SettingsFragment.REQUEST_OVERLAY_PERMISSION) {
            // The overlay grant is checked directly rather than through resultCode. If denied, the
            // settings page is told. If granted, the lockscreen preference is turned on and
            // LockScreenService is started.
            if (!RuntimePermissions.checkOverlayPermission(context)) {
                UtilsLib.showToast(getContext(), getString(R.string.msg_overlay_permission_denied));
                // The settings page is told only if both the adapter and its settings fragment
                // exist.
                if (pagerAdapter != null && pagerAdapter.getSettingsFragment() != null) {
                    pagerAdapter.getSettingsFragment().onOverlayPermissionDenied();
                }
            } else {
                if (pagerAdapter != null && pagerAdapter.getSettingsFragment() != null) {
                    pagerAdapter.getSettingsFragment().onOverlayPermissionGranted();
                }
                MusicPreferences.setOnOffPlayLockscreen(context, true);
                LockScreenService.start(getApplicationContext());
            }
        }
    }

    @Override
    public void onBackPressed() {

        // A fragment that consumes Back stops the flow here; otherwise the app-level exit flow
        // runs.
        if (!BaseFragment.childHandlesBack(getSupportFragmentManager())) {
            // When AppLib shows its own exit dialog, scheduleExit polls for its confirmation.
            // Otherwise, if the EXIT_APP_PREF flag is false the ad-or-dialog exit path runs, and
            // if it is true the activity finishes at once.
            if (AppLib.showExitDialog(this, 1, AppUtils.exitDialogConfig, getString(com.utility.R.string.app_name))) {
                scheduleExit();
            } else if (!SharedPreference.getBoolean(getContext(), ".EXIT_APP_PREF", false)) {
                onExitRequested();
            } else {
                finish();
            }
        }

    }

    private void scheduleExit() {
        // The handler is created lazily and reused. The runnable first checks for confirmation
        // after 100 ms.
        if (handler == null) {
            handler = new Handler();
        }
        handler.postDelayed(exitRunnable, 100);
    }

    // Polls until the exit dialog confirms, then closes the activity
    private Runnable exitRunnable = new Runnable() {
        @Override
        public void run() {
            if (AppLib.isExitConfirmed()) {
                // Resets the shared confirmation so that a later prompt does not finish the
                // activity at once.
                AppLib.setExitConfirmed(false);
                handler.removeCallbacks(exitRunnable);
                exitRunnable = null;
                handler = null;
                finish();
            } else {
                // Not confirmed yet, so it checks again in 100 ms. This continues until
                // confirmation or until onDestroy removes it.
                handler.postDelayed(this, 100);
            }
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventType event) {
        // Each event type is checked on its own. MAIN_TAB_CHANGE rebuilds the pager and reapplies
        // the theme through setupPager.
        if (event == EventType.MAIN_TAB_CHANGE) {
            setupPager();
        }

        if (event == EventType.REQUEST_PERMISSION) {
            MusicUtils.requestPermissions(this);
        }

        // CHANGE_THEME only re-themes the root view, without rebuilding the pager.
        if (event == EventType.CHANGE_THEME) {
            applyTheme(mainScreen);
        }
    }

    @Override
    protected void onDestroy() {
        // Matches the register in onCreate, so no further events reach the destroyed activity.
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        // An exit prompt that was dismissed leaves exitRunnable polling; it stops with the activity.
        if (handler != null) {
            handler.removeCallbacks(exitRunnable);
        }
        // Ends the presenter attachment made in onCreate, before the activity itself is torn down.
        presenter.detachView();
        super.onDestroy();
    }

    /**
     * The handler is empty on purpose. Having a click listener makes the loading overlay
     * clickable, so taps on it are consumed instead of reaching the views below.
     */
    @OnClick(R.id.progress_loading)
    void fakeClickProgress() {

    }
}
