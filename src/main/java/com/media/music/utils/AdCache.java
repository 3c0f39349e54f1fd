package com.media.music.utils;

import com.google.android.gms.ads.AdView;

/**
 * Ad views built once and shared between screens; each stays null until its banner is built.
 */
public class AdCache {

    /** The bottom banner of the activities (BaseActivity.loadBannerAd). */
    public static AdView bannerView;

    /** The banner shown in DialogExitFragment. */
    public static AdView exitDialogBanner;

    /** The banner shown in the empty pages of the tabs. */
    public static AdView emptyPageBanner;
}
