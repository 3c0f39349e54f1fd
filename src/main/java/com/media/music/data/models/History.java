package com.media.music.data.models;

/**
 * One play of a song for the recently-played list, stored in table "HISTORY". GreenDAOHelper keeps
 * one row per song, holding its latest play time.
 */
public class History {

    private Long id;
    /** Song the row is for; GreenDAOHelper matches it against Song cursorId. */
    private long songId;
    /** Time of the latest play, in milliseconds since the epoch. */
    private long timePlayed;

    /** Leaves id null, so saving inserts a new row. */
    public History(long songId, long timePlayed) {
        this.songId = songId;
        this.timePlayed = timePlayed;
    }

    public History(Long id, long songId, long timePlayed) {
        this.id = id;
        this.songId = songId;
        this.timePlayed = timePlayed;
    }

    public History() {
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

    public long getTimePlayed() {
        return timePlayed;
    }

    public void setTimePlayed(long timePlayed) {
        this.timePlayed = timePlayed;
    }
}
