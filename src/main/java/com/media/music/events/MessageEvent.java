package com.media.music.events;

/**
 * A data change posted on the EventBus. Besides its type, senders fill in the playlist id for
 * PLAYLIST_CHANGED (101: several playlists) and the song's path, album and artist for SONG_DELETED.
 */
public class MessageEvent {

    private final EventType type;
    private long playlistId;
    private String path;
    private String albumName;
    private String artistName;

    public MessageEvent(EventType type) {
        this.type = type;
    }

    public EventType getType() {
        return type;
    }

    public void setPlaylistId(long playlistId) {
        this.playlistId = playlistId;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }
}
