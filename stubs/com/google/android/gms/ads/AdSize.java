/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads; an ad service, not rebuilt here):
 * no ad ever loads, so every load ends in onAdFailedToLoad and the ad slots stay hidden.
 */
package com.google.android.gms.ads;

public class AdSize {

    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
