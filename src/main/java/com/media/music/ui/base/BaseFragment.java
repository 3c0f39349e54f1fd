/*
 * Base for the app's fragments. On attach it keeps the hosting BaseActivity and routes message and
 * loading dialogs through it. On each resume it applies the current theme gradient, and on
 * rotation it rearranges the optional ad area. It also walks visible child fragments so the
 * deepest one can consume a back press, and it holds adapter refreshes until a RecyclerView has
 * finished its layout pass.
 */
package com.media.music.ui.base;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.media.music.BaseApplication;
import com.media.music.ui.player.fragments.player.PlayingPlayerFragment;
import com.media.music.ui.player.fragments.playing.PlayingListFragment;
import com.media.music.ui.theme.ThemeColors;
import com.media.music.ui.theme.ThemeManager;
import com.media.music.utils.AdCache;
import com.media.music.utils.AdFactory;
import com.media.music.utils.UiUtils;
import com.sja.music.mp3.musicplayer.R;

public abstract class BaseFragment extends Fragment implements BaseView {
    /**
     * The theme last painted; compared on each resume, so the view is repainted only after a theme
     * change.
     */
    private ThemeColors appliedTheme;
    /**
     * Set only when the host is a BaseActivity; for other hosts it stays null, and the null checks
     * below skip the dialog calls.
     */
    private BaseActivity activity;
    @BindView(R.id.ll_ads_root)
    LinearLayout llAdsRoot;
    @BindView(R.id.ll_ads_msg)
    LinearLayout llAdsMsg;
    @BindView(R.id.fl_ads_area)
    FrameLayout flAdsArea;

    /**
     * Created with the constructing thread's looper; scheduleAdapterRefresh posts to it.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Other hosts leave activity null and get no onFragmentAttached call.
        if (context instanceof BaseActivity) {
            this.activity = (BaseActivity) context;
            this.activity.onFragmentAttached();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Same 1:2 landscape split as BaseActivity; it runs only when this fragment's layout has
        // the ad root.
        if (llAdsRoot != null) {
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
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (this instanceof PlayingPlayerFragment ||
                this instanceof PlayingListFragment) {
            return;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fills the shared application context from this fragment if nothing has set it yet.
        if (BaseApplication.appContext == null) {
            BaseApplication.appContext = getContext().getApplicationContext();
        }
        applyTheme(getView());
    }

    public BaseActivity getBaseActivity() {
        return activity;
    }

    public void showMessage(String message) {
        activity.showMessage(message);
    }

    public void hideMessage() {
        if (activity != null) {
            activity.dismissMessageDialog();
        }
    }

    /**
     * Puts the cached empty-page banner into this fragment's ad area, when its layout has one.
     */
    public void refreshAds() {
        // Every fragment that calls this adds the same cached banner instance.
        AdFactory.addAdView(flAdsArea, AdCache.emptyPageBanner);
    }


    public void onBecameVisible() {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A hint of true becomes an onBecameVisible call; false is ignored.
        if (isVisibleToUser) {
            onBecameVisible();
        }
    }

    @Override
    public void onDestroy() {
        // Dismisses both host dialogs so that neither outlives the fragment.
        if (activity != null) {
            activity.dismissLoadingDialog();
        }
        if (activity != null) {
            activity.dismissMessageDialog();
        }
        super.onDestroy();
    }


    /**
     * Asks each visible BaseFragment in the manager, in list order, to handle back, and stops at
     * the first one that does. Null entries and other fragment types are skipped, and a null list
     * returns false.
     */
    public static boolean childHandlesBack(FragmentManager fragmentManager) {
        if (fragmentManager.getFragments() != null) {
            for (Fragment fragment : fragmentManager.getFragments()) {
                if (fragment != null && fragment.isVisible() && fragment instanceof BaseFragment) {
                    BaseFragment baseFragment = (BaseFragment) fragment;
                    if (baseFragment.handleBackPressed()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Nested children get the first chance, by recursing through childHandlesBack. Otherwise a
     * user-visible fragment pops its own child back stack. Example: a visible tab with one entry
     * pops it and returns true; with zero entries it returns false, and the host handles back.
     */
    protected boolean handleBackPressed() {
        FragmentManager fragmentManager = getChildFragmentManager();
        if (BaseFragment.childHandlesBack(fragmentManager)) {
            return true;
        }
        if (getUserVisibleHint() && fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
            return true;
        }
        return false;
    }


    protected void applyTheme(View view) {
        ThemeColors newColors = ThemeManager.getInstance().getCurrentTheme();

        if (appliedTheme == null || !newColors.equals(appliedTheme)) {
            if (view != null) {
                // Player screens keep their own backgrounds. Returning before appliedTheme is set
                // means they are checked again on every resume.
                if (this instanceof PlayingListFragment || this instanceof PlayingPlayerFragment) {
                    return;
                }
                appliedTheme = newColors;
                view.setBackground(UiUtils.createBackgroundDrawable(activity, appliedTheme.startColorRes, appliedTheme.endColorRes));
                if (view.findViewById(R.id.toolbar) != null) {
                    view.findViewById(R.id.toolbar).setBackground(UiUtils.createBackgroundDrawable(activity, appliedTheme.startColorRes, appliedTheme.endColorRes));
                }
                if (view.findViewById(R.id.box_search) != null) {
                    view.findViewById(R.id.box_search).setBackground(UiUtils.createBackgroundDrawable(activity, appliedTheme.startColorRes, appliedTheme.endColorRes));
                }
            }
        }
    }

    /**
     * Posting moves notifyDataSetChanged to a later message, out of any layout pass in progress.
     */
    protected void scheduleAdapterRefresh(final RecyclerView recyclerView, final RecyclerView.Adapter adapter) {
        handler.post(() -> BaseFragment.this.refreshAdapterOnLayout(recyclerView, adapter));
    }

    // Refreshes the adapter once the RecyclerView is no longer busy, otherwise tries again later
    private void refreshAdapterOnLayout(RecyclerView recyclerView, RecyclerView.Adapter adapter) {
        if (!recyclerView.isComputingLayout()) {
            adapter.notifyDataSetChanged();
        } else {
            // Reposts once per message until the layout pass ends.
            scheduleAdapterRefresh(recyclerView, adapter);
        }
    }

}
