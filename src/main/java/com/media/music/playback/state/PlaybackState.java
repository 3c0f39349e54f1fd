package com.media.music.playback.state;

/**
 * States of the player that MusicEvent reports. PREPARING, PREPARED and STARTED mean a song may
 * have been loaded; COMPLETED means the song ended; PAUSED means playback stopped without ending.
 */
public enum PlaybackState {
    PREPARING,
    PREPARED,
    STARTED,
    PAUSED,
    COMPLETED
}
