package com.media.music.utils;

import android.content.Context;

import com.google.android.gms.ads.AdView;

/**
 * Ad views built once and shared between screens; each stays null until its banner is built, and
 * again once the activity that built it is destroyed.
 */
public class AdCache {

    /** The bottom banner of the activities (BaseActivity.loadBannerAd). */
    public static AdView bannerView;

    /** The banner shown in DialogExitFragment. */
    public static AdView exitDialogBanner;

    /** The banner shown in the empty pages of the tabs. */
    public static AdView emptyPageBanner;

    /** Drops the banners that the activity built, since they and their listeners hold it. */
    public static void release(Context activity) {
        bannerView = release(bannerView, activity);
        exitDialogBanner = release(exitDialogBanner, activity);
        emptyPageBanner = release(emptyPageBanner, activity);
    }

    private static AdView release(AdView banner, Context activity) {
        if (banner == null || banner.getContext() != activity) {
            return banner;
        }
        banner.destroy();
        return null;
    }
}
