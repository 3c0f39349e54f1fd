package com.media.music.ui.playlist.addsong.playlist;

import com.media.music.data.models.Song;
import com.media.music.ui.base.BaseView;

import java.util.List;

/**
 * The add-songs screen, as {@link AddSongPresenter} drives it.
 */
public interface AddSongView extends BaseView {

    void showTitle(String title);

    /**
     * Shows the songs that can be added: all of them, or those matching the search.
     */
    void showSongs(List<Song> songs);

    /**
     * Called once the chosen songs were added.
     */
    void finishActivity();
}
