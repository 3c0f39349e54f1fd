/*
 * Base for the app's activities. At creation it sets a slide-in transition and builds a reusable
 * loading dialog, and it hides the keyboard when a touch ends outside a focused text field. Each
 * start, resume, pause, stop and destroy is forwarded to the custom views registered through
 * addLifecycleListener. onActivityResult completes a storage-folder grant: on success it keeps the
 * tree URI and runs the stored PendingAction, and on refusal it shows a failure toast chosen by
 * the action. It also themes the window from ThemeManager, rearranges the ad area on rotation, and
 * loads a banner cached in AdCache with up to two retries.
 */
package com.media.music.ui.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdListener;
import com.media.music.AppConfig;
import com.media.music.data.models.Album;
import com.media.music.data.models.Artist;
import com.media.music.data.models.Folder;
import com.media.music.data.models.Playlist;
import com.media.music.data.models.Song;
import com.media.music.menu.PendingAction;
import com.media.music.menu.SettingsPermissionHelper;
import com.media.music.ui.base.lifecycle.BaseCustomView;
import com.media.music.ui.base.lifecycle.LifecycleDispatcher;
import com.media.music.ui.base.lifecycle.LifecycleEvent;
import com.media.music.ui.settings.LocaleHelper;
import com.media.music.ui.theme.ThemeColors;
import com.media.music.ui.theme.ThemeManager;
import com.media.music.utils.AdCache;
import com.media.music.utils.AdFactory;
import com.media.music.utils.UiUtils;
import com.media.music.utils.storage.MusicUtils;
import com.sja.music.mp3.musicplayer.R;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

/**
 * Abstract base activity that defines contract for derived activities
 * to implement. Contains boiler-plate code for preliminary setup.
 */
public abstract class BaseActivity extends AppCompatActivity implements BaseView {
    /**
     * Created lazily by the first addLifecycleListener call; until then, lifecycle events are
     * dropped.
     */
    private LifecycleDispatcher lifecycleDispatcher;
    /**
     * Built by showMessage and reused while it is showing, so a new message only replaces its
     * text.
     */
    private MaterialDialog messageDialog;
    /**
     * Built once in onCreate, reused by showLoadingDialog, and set to null in onDestroy.
     */
    private MaterialDialog loadingDialog;
    /**
     * Must be set before the folder-tree result returns, because onActivityResult reads it only at
     * that point.
     */
    private PendingAction pendingAction;
    private SettingsPermissionHelper settingsPermissionHelper;

    /**
     * These views are bound as optional, so they stay null in layouts without an ad area.
     * onConfigurationChanged checks llAdsRoot before it touches the other two.
     */
    @BindView(R.id.ll_ads_root)
    LinearLayout llAdsRoot;
    @BindView(R.id.ll_ads_msg)
    LinearLayout llAdsMsg;
    @BindView(R.id.fl_ads_area)
    FrameLayout flAdsArea;
    protected int adRetryLimit = 0;

    /**
     * Counts banner retries within one load chain; it is reset to 0 on success or after the last
     * retry fails.
     */
    private int adRetryCount = 0;


    /**
     * The theme last applied by applyTheme; null until the first call, which forces a full apply.
     */
    protected ThemeColors theme;


    /**
     * Lets the touch go through first. If a text field had focus before the touch, it then checks
     * whether an up event fell outside that field. Any exception returns false, which reports the
     * event as not handled.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            View v = this.getCurrentFocus();
            boolean ret = super.dispatchTouchEvent(ev);
            if (v instanceof EditText) {
                // Focus is read again because the dispatched touch may have moved it.
                View w = this.getCurrentFocus();
                int scrcoords[] = new int[2];
                w.getLocationOnScreen(scrcoords);
                // Maps the raw screen point into the field's parent coordinates. Example: a field
                // at left 20 in its parent and x 50 on screen, touched at raw x 30, gives 30 + 20
                // - 50 = 0. That is less than 20, so the touch counts as outside.
                float x = ev.getRawX() + w.getLeft() - scrcoords[0];
                float y = ev.getRawY() + w.getTop() - scrcoords[1];
                // Hide the keyboard when a touch ends outside the focused text field
                if (ev.getAction() == MotionEvent.ACTION_UP && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {
                    try {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                    } catch (Exception e) {
                        // ignored
                    }
                }
            }
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applySlideTransition();
        // The loading dialog is built here so that showLoadingDialog works from creation onward;
        // without it, that call does nothing.
        createLoadingDialog();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only API 21 and above handle the folder-tree result. Every result, this one included,
        // then goes to the settings helper when one is set, and to super.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (requestCode == MusicUtils.REQUEST_TREE_URI) {
                if (resultCode == RESULT_OK) {
                    // The returned intent is read only for RESULT_OK.
                    Uri treeUri = data.getData();
                    DebugLog.loge("Handle treeUri : " + treeUri.toString());
                    // A picked tree that fails isValidTreeUri is dropped without feedback: nothing
                    // is saved, no pending action runs and no toast is shown.
                    if (MusicUtils.isValidTreeUri(treeUri.toString())) {
                        getActivityContext().grantUriPermission(getActivityContext().getPackageName(), treeUri,
                                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        // The persistable grant keeps access across restarts. The URI string is
                        // saved under a preference key so that later calls can find the tree.
                        getActivityContext().getContentResolver().takePersistableUriPermission(treeUri,
                                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        SharedPreference.setString(getActivityContext(), "com.media.music.mp3.musicplayerTREE_URI", treeUri.toString());
                        // Runs the deferred action now that write access exists.
                        if (pendingAction != null)
                            pendingAction.execute(this);
                    }
                } else {
                    // Refusal or cancel. The toast depends on the action type and, for delete and
                    // rename, on the class of the first argument. Other types or argument classes
                    // show nothing.
                    if (pendingAction != null) {
                        switch (pendingAction.type) {
                            case DELETE:
                                if (pendingAction.args[0] instanceof Song) {
                                    UiUtils.showToast(this,
                                            R.string.msg_delete_song_failed);
                                } else if (pendingAction.args[0] instanceof Song) {
                                    UiUtils.showToast(this,
                                            R.string.msg_delete_song_failed);
                                } else if (pendingAction.args[0] instanceof Album) {
                                    UiUtils.showToast(this,
                                            R.string.msg_delete_album_failed);
                                } else if (pendingAction.args[0] instanceof Artist) {
                                    UiUtils.showToast(this,
                                            R.string.msg_delete_artist_failed);
                                } else if (pendingAction.args[0] instanceof Playlist) {
                                    UiUtils.showToast(this,
                                            R.string.msg_delete_playlist_failed);
                                } else if (pendingAction.args[0] instanceof Folder) {
                                    UiUtils.showToast(this,
                                            R.string.msg_delete_folder_failed);
                                }
                                break;

                            case EDITAG:
                                // A tag edit shows one message whatever its argument.
                                UiUtils.showToast(this,
                                        R.string.edit_tag_fail);
                                break;

                            case RENAME:
                                if (pendingAction.args[0] instanceof Song) {
                                    UiUtils.showToast(this,
                                            R.string.msg_rename_song_failed);
                                } else if (pendingAction.args[0] instanceof Album) {
                                    UiUtils.showToast(this,
                                            R.string.msg_rename_album_failure);
                                } else if (pendingAction.args[0] instanceof Artist) {
                                    UiUtils.showToast(this,
                                            R.string.msg_rename_artist_failure);
                                } else if (pendingAction.args[0] instanceof Playlist) {
                                    UiUtils.showToast(this,
                                            R.string.msg_rename_playlist_failure);
                                } else if (pendingAction.args[0] instanceof Folder) {
                                    UiUtils.showToast(this,
                                            R.string.msg_rename_folder_failure);
                                }
                                break;

                            default:
                                break;
                        }
                    }
                }
            }
        }
        // Runs for every request code and API level, after the tree handling.
        if (settingsPermissionHelper != null) {
            settingsPermissionHelper.handleActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void setPendingAction(PendingAction pendingAction) {
        this.pendingAction = pendingAction;
    }

    /**
     * Keeps the helper that asked for write-settings access, so onActivityResult can pass the
     * result on to it.
     */
    public void setSettingsPermissionHelper(SettingsPermissionHelper settingsPermissionHelper) {
        this.settingsPermissionHelper = settingsPermissionHelper;
    }


    private void createLoadingDialog() {
        // The dialog is built once and shown again with new text on each showLoadingDialog call.
        loadingDialog = UiUtils.createLoadingDialog(this);
    }

    public void addLifecycleListener(BaseCustomView baseCustomView) {
        // The dispatcher is created on first use, so activities with no listeners skip dispatch
        // entirely.
        if (lifecycleDispatcher == null) {
            lifecycleDispatcher = new LifecycleDispatcher();
        }
        lifecycleDispatcher.register(baseCustomView);
    }

    public boolean isMessageDialogShowing() {
        return messageDialog != null && messageDialog.isShowing();
    }

    /**
     * If the dialog is already up, only its text changes. Otherwise a new indeterminate progress
     * dialog is built and shown, capped at two lines of text. Build errors are logged rather than
     * thrown.
     */
    public void showMessage(String message) {
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.setContent(message);
        } else {
            try {
                messageDialog = new MaterialDialog.Builder(this)
                        .content(message)
                        .progress(true, 0)
                        .widgetColor(ContextCompat.getColor(this, R.color.green_common))
                        .show();
                messageDialog.getContentView().setMaxLines(2);
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
    }

    public void dismissMessageDialog() {
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
        }
    }


    /**
     * Shows the loading dialog built in onCreate, with the given text.
     */
    public void showLoadingDialog(String message) {
        // Does nothing before onCreate has run or after onDestroy has cleared the dialog.
        if (loadingDialog != null) {
            loadingDialog.setContent(message);
            loadingDialog.show();
        }
    }


    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onStart() {
        // Each lifecycle callback calls super first, then forwards the matching event to the
        // registered views.
        super.onStart();
        dispatchLifecycleEvent(LifecycleEvent.ON_START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        dispatchLifecycleEvent(LifecycleEvent.ON_RESUME);
    }

    @Override
    protected void onPause() {
        super.onPause();
        dispatchLifecycleEvent(LifecycleEvent.ON_PAUSE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        dispatchLifecycleEvent(LifecycleEvent.ON_STOP);
    }

    @Override
    protected void onDestroy() {
        // Both dialogs are dismissed and dropped before the destroy event goes out. The ad cache
        // entries for this activity are released before super.onDestroy.
        dismissMessageDialog();
        dismissLoadingDialog();
        loadingDialog = null;
        messageDialog = null;
        dispatchLifecycleEvent(LifecycleEvent.ON_DESTROY);
        AdCache.release(this);
        super.onDestroy();
    }

    private void finishActivity() {
        finish();
    }

    public void finishDelayed() {
        // Finishes 250 ms later, through a Handler bound to the calling thread's looper.
        new Handler().postDelayed(this::finishActivity, 250L);
    }

    private void dispatchLifecycleEvent(LifecycleEvent lifecycleEvent) {
        // Before the first addLifecycleListener call, the dispatcher is null and the event is
        // dropped.
        if (lifecycleDispatcher != null) {
            this.lifecycleDispatcher.dispatch(lifecycleEvent);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the locale after any configuration change.
        LocaleHelper.applyLocale(this);
        if (llAdsRoot != null) {
            // In landscape, the message and ad area sit side by side. A width of 0 lets the
            // weights split the row 1:2; for example, a 900 px row gives about 300 to the message
            // and 600 to the ads. In portrait, they stack at full width.
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                llAdsRoot.setOrientation(LinearLayout.HORIZONTAL);
                ((LinearLayout.LayoutParams) llAdsMsg.getLayoutParams()).width = 0;
                ((LinearLayout.LayoutParams) llAdsMsg.getLayoutParams()).weight = 1;
                ((LinearLayout.LayoutParams) llAdsMsg.getLayoutParams()).height = LinearLayout.LayoutParams.MATCH_PARENT;
                ((LinearLayout.LayoutParams) flAdsArea.getLayoutParams()).width = 0;
                ((LinearLayout.LayoutParams) flAdsArea.getLayoutParams()).weight = 2;
            } else {
                llAdsRoot.setOrientation(LinearLayout.VERTICAL);
                ((LinearLayout.LayoutParams) llAdsMsg.getLayoutParams()).width = LinearLayout.LayoutParams.MATCH_PARENT;
                ((LinearLayout.LayoutParams) llAdsMsg.getLayoutParams()).weight = 0;
                ((LinearLayout.LayoutParams) llAdsMsg.getLayoutParams()).height = LinearLayout.LayoutParams.WRAP_CONTENT;
                ((LinearLayout.LayoutParams) flAdsArea.getLayoutParams()).width = LinearLayout.LayoutParams.MATCH_PARENT;
                ((LinearLayout.LayoutParams) flAdsArea.getLayoutParams()).weight = 0;
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so that resources resolve in the app's chosen locale from the
        // first lookup.
        super.attachBaseContext(LocaleHelper.applyLocale(newBase));
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void applySlideTransition() {
        // Skipped below API 21, so older devices keep the default animation.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        // Activities enter by sliding in from the right
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.fade_out);
    }

    protected void applyTheme(View rootView) {
        ThemeColors newColors = ThemeManager.getInstance().getCurrentTheme();
        // Work happens only when the current theme differs from the last one applied. A null root
        // leaves theme unchanged, so the next call tries again.
        if (theme == null || !theme.equals(newColors)) {
            if (rootView != null) {
                theme = newColors;
                // The root and the toolbar get the same gradient, running from the theme's start
                // color to its end color.
                rootView.setBackground(UiUtils.createBackgroundDrawable(this, theme.startColorRes, theme.endColorRes));

                if (findViewById(R.id.toolbar) != null) {
                    findViewById(R.id.toolbar).setBackground(UiUtils.createBackgroundDrawable(this, theme.startColorRes, theme.endColorRes));
                }
                if (findViewById(R.id.pager_tab) != null) {
                    findViewById(R.id.pager_tab).setBackgroundColor(Color.TRANSPARENT);
                }
                Window window = getWindow();
                // Clearing translucent status and asking to draw system bar backgrounds lets
                // setStatusBarColor take effect.
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.setStatusBarColor(ContextCompat.getColor(this, theme.endColorRes));
                }
            }
        }

    }

    protected void loadBannerAd(ViewGroup viewGroup, String bannerAdsId) {
        // Banners load only when ads are enabled and a network is connected. A banner already in
        // AdCache is reused in the given container instead of being loaded again.
        if (AppConfig.adsEnabled && UtilsLib.isNetworkConnect(this)) {
            if (AdCache.bannerView != null) {
                AdFactory.addAdView(viewGroup, AdCache.bannerView);
            } else {
                // A new banner is cached and added to the container at once. It is made visible
                // when it loads and hidden when it fails.
                AdCache.bannerView = AdFactory.createBannerView(this, bannerAdsId, new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        if (AdCache.bannerView != null) {
                            AdCache.bannerView.setVisibility(View.VISIBLE);
                        }
                        adRetryCount = 0;
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                        if (AdCache.bannerView != null) {
                            AdCache.bannerView.setVisibility(View.GONE);
                        }
                        // Retry up to two times with the fallback unit ids, each in a new banner
                        if (adRetryCount < 2) {
                            adRetryCount++;
                            // Clearing the cache makes the recursive call build a new banner
                            // instead of re-adding the failed one.
                            AdCache.bannerView = null;
                            String retryUnitId = getString(R.string.banner_id);
                            // Example: the first failure raises the count to 1 and loads
                            // banner_id_retry_1, and the second raises it to 2 and loads
                            // banner_id_retry_2. A third failure finds the count at 2, resets it
                            // to 0 and stops.
                            if (adRetryCount == 1) {
                                retryUnitId = getString(R.string.banner_id_retry_1);
                            } else if (adRetryCount == 2) {
                                retryUnitId = getString(R.string.banner_id_retry_2);
                            }
                            loadBannerAd(viewGroup, retryUnitId);
                        } else {
                            adRetryCount = 0;
                        }
                    }
                });
                AdFactory.addAdView(viewGroup, AdCache.bannerView);
            }
        }
    }


    /**
     * Empty hook for subclasses.
     */
    protected void onSetupComplete() {
    }

    /**
     * Method that is called when fragment is attached to this activity.
     */
    public void onFragmentAttached() {
    }

    public Context getActivityContext() {
        // Returns the activity itself; onActivityResult uses it for the URI grants and the
        // preference write.
        return this;
    }

    public enum ActivityState {
        ONRESUME, ONPAUSE, ONDESTROY
    }
}
