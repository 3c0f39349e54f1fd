package com.media.music.data.models.sorts;

/** Playlist list orders. MusicPreferences stores the constant's name. */
public enum PlaylistSort {
    NAME, DATE_ADDED, DATE_MODIFIED
}
