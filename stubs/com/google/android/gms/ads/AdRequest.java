/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads; an ad service, not rebuilt here):
 * no ad ever loads, so every load ends in onAdFailedToLoad and the ad slots stay hidden.
 */
package com.google.android.gms.ads;

public class AdRequest {

    /** What a load that finds no ad reports. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
