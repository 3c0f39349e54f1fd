/*
 * Builds the albums tab on each load: every song in the database goes through MediaListBuilder,
 * blockingFirst waits on the calling thread for the grouped albums, and the result is sorted and
 * handed to showItems. ItemListFragment runs loadData again whenever reloadsOn accepts an event,
 * here a sort change, a changed song list or a deleted song.
 */
package com.media.music.ui.album.list;

import com.media.music.data.DatabaseManager;
import com.media.music.data.local.preferences.MusicPreferences;
import com.media.music.data.models.Album;
import com.media.music.data.models.sorts.AlbumSort;
import com.media.music.events.EventType;
import com.media.music.menu.MediaListBuilder;
import com.media.music.ui.custom.ItemListFragment;
import com.sja.music.mp3.musicplayer.R;

import java.text.Collator;
import java.util.Collections;
import java.util.List;

/**
 * The albums tab: albums grouped from the songs by MediaListBuilder, in the album sort chosen in
 * the sort popup.
 */
public class AlbumFragment extends ItemListFragment<Album> {

    public static AlbumFragment newInstance() {
        return new AlbumFragment();
    }

    @Override
    protected String getSortTag() {
        return "ALBUM";
    }

    @Override
    protected int getEmptyText() {
        return R.string.tab_no_albums;
    }

    /**
     * Sorted ascending, then reversed for descending, as the artist list does.
     */
    @Override
    protected void loadData() {
        List<Album> albums = MediaListBuilder.loadAlbums(
                DatabaseManager.getInstance().getGreenDaoHelper().getSongList()).blockingFirst();
        // A track-count sort compares numerically, and every other album sort falls back to the
        // locale Collator on the album name, so accented names sort among their plain letters.
        if (MusicPreferences.getAlbumSort(context) == AlbumSort.NO_OF_TRACKS) {
            Collections.sort(albums, (lhs, rhs) -> Integer.compare(lhs.getNoOfTracks(), rhs.getNoOfTracks()));
        } else {
            Collator collator = Collator.getInstance();
            Collections.sort(albums, (lhs, rhs) -> collator.compare(lhs.getAlbumName(), rhs.getAlbumName()));
        }
        // Reversing the whole sorted list also reverses the order of albums tied on the sort key.
        if (!MusicPreferences.isAlbumSortAscending(context)) {
            Collections.reverse(albums);
        }
        showItems(albums);
    }

    @Override
    protected boolean reloadsOn(EventType type) {
        return type == EventType.ALBUM_SORT || type == EventType.SONG_LIST_CHANGED
                || type == EventType.SONG_DELETED;
    }

    @Override
    public String getTitle(Album album) {
        return album.getAlbumName();
    }

    @Override
    public String getSubtitle(Album album) {
        return getString(R.string.tab_album_info, album.getArtistName(), album.getNoOfTracks());
    }
}
