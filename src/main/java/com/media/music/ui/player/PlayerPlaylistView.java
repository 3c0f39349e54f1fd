/*
 * Holds the callbacks that hand a view the list of playlists and the index of the current one.
 */
package com.media.music.ui.player;

import com.media.music.data.models.Playlist;
import com.media.music.ui.base.BaseView;

import java.util.List;

public interface PlayerPlaylistView extends BaseView
{
    void showPlaylists(List<Playlist> playlists);
    void showCurrentIndex(int currentIndex);
}
