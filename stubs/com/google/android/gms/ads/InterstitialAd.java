/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads; an ad service, not rebuilt here):
 * no ad ever loads, so every load ends in onAdFailedToLoad and the ad slots stay hidden.
 */
package com.google.android.gms.ads;

public class InterstitialAd {

    /** Never true: no ad loads. */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
