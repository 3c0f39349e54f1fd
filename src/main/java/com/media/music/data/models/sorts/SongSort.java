package com.media.music.data.models.sorts;

/**
 * Song list orders. MusicPreferences stores the constant's name, so renaming one resets the saved
 * choice.
 */
public enum SongSort {
    NAME, ALBUM, ARTIST, DURATION, DATE_MODIFIED
}
