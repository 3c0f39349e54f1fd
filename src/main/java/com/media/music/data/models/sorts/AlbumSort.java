package com.media.music.data.models.sorts;

/** Album list orders. MusicPreferences stores the constant's name. */
public enum AlbumSort {
    NAME, NO_OF_TRACKS
}
