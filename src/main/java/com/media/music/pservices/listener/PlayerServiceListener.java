package com.media.music.pservices.listener;

/**
 * Player service callbacks, delivered through the hosting MusicServiceActivity. The service calls
 * the first set. Some implementers override other names for the same callbacks (onMetadataChanged,
 * onShuffleChanged, onRepeatChanged, onPlaylistChanged): the defaults of the first set call them,
 * so each callback reaches an implementer once, whichever name it overrides.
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
        onMetadataChanged();
    }

    default void onShuffleModeChanged() {
        onShuffleChanged();
    }

    default void onRepeatModeChanged() {
        onRepeatChanged();
    }

    /** Songs of the queue were renamed, moved or deleted. */
    default void onMediaStoreChanged() {
        onPlaylistChanged();
    }

    /** A song is being opened. */
    default void onBufferingStarted() {
    }

    default void onMetadataChanged() {
    }

    default void onShuffleChanged() {
    }

    default void onRepeatChanged() {
    }

    default void onPlaylistChanged() {
    }
}
