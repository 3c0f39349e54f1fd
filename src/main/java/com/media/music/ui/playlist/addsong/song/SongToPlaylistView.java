package com.media.music.ui.playlist.addsong.song;

import com.media.music.data.models.Playlist;
import com.media.music.ui.base.BaseView;

import java.util.List;

/**
 * The add-to-playlists screen, as {@link SongToPlaylistPresenter} drives it.
 */
public interface SongToPlaylistView extends BaseView {

    /**
     * Shows what the songs are (a song title, an album, an artist, a folder or a playlist name).
     */
    void showSubtitle(String subTitle);

    /**
     * Shows the playlists the songs can be added to.
     */
    void showPlaylists(List<Playlist> playlists);

    /**
     * Called once the songs were added to the chosen playlists.
     */
    void onSongsAdded();
}
