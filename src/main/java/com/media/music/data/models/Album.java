package com.media.music.data.models;

import android.net.Uri;

/**
 * An album built from the song list by MediaListBuilder (not stored). Albums are grouped by name,
 * so albumId and artistName are those of the first song found.
 */
public class Album {

    private int albumId;
    private String albumName;
    private String artistName;
    private int noOfTracks;
    /** MediaStore album art of albumId. */
    private Uri artwork;

    public Album(int albumId, String albumName, String artistName, int noOfTracks, Uri artwork) {
        this.albumId = albumId;
        this.albumName = albumName;
        this.artistName = artistName;
        this.noOfTracks = noOfTracks;
        this.artwork = artwork;
    }

    public int getAlbumId() {
        return albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getArtistName() {
        return artistName;
    }

    public int getNoOfTracks() {
        return noOfTracks;
    }

    public void setNoOfTracks(int noOfTracks) {
        this.noOfTracks = noOfTracks;
    }

    public Uri getArtwork() {
        return artwork;
    }
}
