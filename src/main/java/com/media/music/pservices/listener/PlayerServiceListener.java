package com.media.music.pservices.listener;

/**
 * Player service callbacks, delivered through the hosting MusicServiceActivity.
 */
public interface PlayerServiceListener {

    default void onServiceConnected() {
    }

    default void onServiceDisconnected() {
    }

    /** Songs were added to, removed from or reordered in the queue. */
    default void onQueueChanged() {
    }

    /** Playback started or stopped. */
    default void onPlayStateChanged() {
    }

    /** Another song became the current one. */
    default void onPlayingMetaChanged() {
    }

    default void onShuffleModeChanged() {
    }

    default void onRepeatModeChanged() {
    }

    /** Songs of the queue were renamed, moved or deleted. */
    default void onMediaStoreChanged() {
    }

    /** A song is being opened. */
    default void onBufferingStarted() {
    }
}
