package com.media.music.data.models;

/**
 * Links one song (Song id) to one playlist (Playlist id); stored in table
 * "JOIN_SONG_WITH_PLAY_LIST".
 */
public class JoinSongWithPlayList {

    private Long id;
    /** Song id (the database key, not the cursor id). */
    private long songId;
    /** Playlist id. */
    private long playlistId;

    public JoinSongWithPlayList(Long id, long songId, long playlistId) {
        this.id = id;
        this.songId = songId;
        this.playlistId = playlistId;
    }

    public JoinSongWithPlayList() {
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

    public long getPlaylistId() {
        return playlistId;
    }

    public void setPlaylistId(long playlistId) {
        this.playlistId = playlistId;
    }
}
