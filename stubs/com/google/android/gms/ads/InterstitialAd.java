/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads; an ad service, not rebuilt here):
 * no ad ever loads, so every load ends in onAdFailedToLoad and the ad slots stay hidden.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null) {
                adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    /** Never true: no ad loads. */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
