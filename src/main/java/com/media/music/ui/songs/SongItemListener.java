package com.media.music.ui.songs;

import android.view.View;

import com.media.music.data.models.Song;

/**
 * Receives taps on a song row; position is the row's adapter position.
 */
public interface SongItemListener {

    void onSongClick(Song song, int position);

    /**
     * The row's more button was tapped; v is that button, the anchor of the song menu.
     */
    void onSongMenuClick(View v, Song song, int position);

    /**
     * A drag has reordered the list. Lists that cannot be reordered ignore it.
     */
    default void onListChanged() {
    }
}
