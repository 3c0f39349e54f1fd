package com.media.music;

/**
 * Build-wide switches.
 */
public class AppConfig {

    /** This build is the free one: the pro prompt and the longer splash apply. */
    public static final boolean isPro = false;

    /** Turns the ad slots on. The ad SDK here is a stand-in that never loads, so slots stay hidden. */
    public static boolean adsEnabled = true;

    /**
     * When true, screens do not watch the soft keyboard (for hosts where the window never
     * lays out, such as tests).
     */
    public static boolean SKIP_KEYBOARD_LISTENER = false;
}
