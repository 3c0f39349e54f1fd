package com.media.music.data.models;

/**
 * Where playback of a song stopped, stored in table "PLAYED_POSITION" so that playback can resume
 * there. GreenDAOHelper keeps one row per song.
 */
public class PlayedPosition {

    private Long id;
    /** Song the row is for. */
    private long songId;
    /** Playback position in milliseconds. */
    private long timeFinished;

    /** Leaves id null, so saving inserts a new row. */
    public PlayedPosition(long songId, long timeFinished) {
        this.songId = songId;
        this.timeFinished = timeFinished;
    }

    public PlayedPosition(Long id, long songId, long timeFinished) {
        this.id = id;
        this.songId = songId;
        this.timeFinished = timeFinished;
    }

    public PlayedPosition() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getSongId() {
        return songId;
    }

    public void setSongId(long songId) {
        this.songId = songId;
    }

    public long getTimeFinished() {
        return timeFinished;
    }

    public void setTimeFinished(long timeFinished) {
        this.timeFinished = timeFinished;
    }
}
