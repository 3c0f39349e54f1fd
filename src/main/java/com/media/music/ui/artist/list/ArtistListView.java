package com.media.music.ui.artist.list;

import com.media.music.data.models.Artist;
import com.media.music.ui.base.BaseView;

import java.util.List;

/**
 * ArtistListPresenter pushes the sorted artists, or the ones matching the search, through this.
 */
public interface ArtistListView extends BaseView {

    void showArtists(List<Artist> artists);
}
