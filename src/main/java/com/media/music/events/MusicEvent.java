package com.media.music.events;

import com.media.music.playback.state.PlaybackState;

/** Posted on the EventBus by the player when its playback state changes. */
public class MusicEvent {

    private final PlaybackState playbackState;

    public MusicEvent(PlaybackState playbackState) {
        this.playbackState = playbackState;
    }

    public PlaybackState getPlaybackState() {
        return playbackState;
    }
}
