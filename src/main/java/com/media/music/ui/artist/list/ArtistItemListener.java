/*
 * Callback contract through which an artist list row reports item taps and more-button presses.
 */
package com.media.music.ui.artist.list;

import android.view.View;

import com.media.music.data.models.Artist;

public interface ArtistItemListener {

    void onItemClick(View v, Artist artist, int pos);

    void onItemMore(Artist artist);
}
