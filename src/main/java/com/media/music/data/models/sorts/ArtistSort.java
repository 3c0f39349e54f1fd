package com.media.music.data.models.sorts;

/** Artist list orders. MusicPreferences stores the constant's name. */
public enum ArtistSort {
    NAME, NO_OF_ALBUMS, NO_OF_TRACKS
}
