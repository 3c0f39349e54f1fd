package com.media.music.data.models;

import android.net.Uri;

/**
 * An artist built from the song list by MediaListBuilder (not stored), counting its albums and
 * songs.
 */
public class Artist {

    private String artistName;
    private int noOfAlbums;
    private int noOfTracks;
    /** MediaStore album art of the artist's first song. */
    private Uri artwork;

    public Artist(String artistName, int noOfAlbums, int noOfTracks, Uri artwork) {
        this.artistName = artistName;
        this.noOfAlbums = noOfAlbums;
        this.noOfTracks = noOfTracks;
        this.artwork = artwork;
    }

    public String getArtistName() {
        return artistName;
    }

    public int getNoOfAlbums() {
        return noOfAlbums;
    }

    public void setNoOfAlbums(int noOfAlbums) {
        this.noOfAlbums = noOfAlbums;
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
