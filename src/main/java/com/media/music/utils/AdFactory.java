package com.media.music.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Builds the banner views and puts them into their slots. A new banner starts hidden; the
 * caller's listener shows it once an ad has loaded.
 */
public class AdFactory {

    /** A small banner for the bottom of a screen. */
    public static AdView createBannerView(Context context, String adUnitId, AdListener listener) {
        return createAdView(context, adUnitId, AdSize.BANNER, listener);
    }

    /** The medium rectangle under the player controls. */
    public static AdView createBannerAd(Context context, String adUnitId, AdListener listener) {
        return createAdView(context, adUnitId, AdSize.MEDIUM_RECTANGLE, listener);
    }

    public static AdView initExitDialogBanner(Context context, String adUnitId, AdListener listener) {
        return createAdView(context, adUnitId, AdSize.MEDIUM_RECTANGLE, listener);
    }

    public static AdView initEmptyPageBanner(Context context, String adUnitId, AdListener listener) {
        return createAdView(context, adUnitId, AdSize.MEDIUM_RECTANGLE, listener);
    }

    private static AdView createAdView(Context context, String adUnitId, AdSize size, AdListener listener) {
        AdView adView = new AdView(context);
        adView.setAdUnitId(adUnitId);
        adView.setAdSize(size);
        adView.setAdListener(listener);
        adView.setVisibility(View.GONE);
        adView.loadAd(new AdRequest.Builder().build());
        return adView;
    }

    /**
     * Moves a shared banner into the container, taking it out of the slot it was in. Nothing
     * happens without a container (screens without a slot pass null) or without a banner.
     */
    public static void addAdView(ViewGroup container, AdView adView) {
        if (container == null || adView == null) {
            return;
        }
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        container.removeAllViews();
        container.addView(adView);
    }

    /** Shows the cached banner in an empty page's container, as addAdView does. */
    public static void loadBannerAd(ViewGroup container, AdView adView) {
        addAdView(container, adView);
    }
}
