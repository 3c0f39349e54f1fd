/*
 * Shows the artists tab through ArtistListPresenter, which is created and attached each time the
 * view is made and detached when it is destroyed. Loads go through reloadArtists, and the
 * presenter hands the list back through showArtists to showItems. The search box feeds every text
 * change to the presenter. reloadsOn turns down every event, so the base list never reloads on its
 * own.
 */
package com.media.music.ui.artist.list;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.media.music.data.models.Artist;
import com.media.music.events.EventType;
import com.media.music.ui.custom.ItemListFragment;
import com.sja.music.mp3.musicplayer.R;

import java.util.List;

/**
 * The artists tab. ArtistListPresenter loads, sorts and searches the artists and reloads them on
 * its own events; the search box above the list feeds its debounced search.
 */
public class ArtistFragment extends ItemListFragment<Artist> implements ArtistListView {

    private ArtistListPresenter presenter;

    public static ArtistFragment newInstance() {
        return new ArtistFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The presenter registers with EventBus in its constructor; detachView undoes it.
        presenter = new ArtistListPresenter(context);
        // Attaching before super.onViewCreated means any loadData the base class starts from there
        // already finds an attached presenter.
        presenter.attachView(this);
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.box_search).setVisibility(View.VISIBLE);
        ((EditText) view.findViewById(R.id.et_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The whole current text is sent on each change, including an empty string when
                // the box is cleared.
                presenter.search(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected String getSortTag() {
        return "ARTIST";
    }

    @Override
    protected int getEmptyText() {
        return R.string.tab_no_artists;
    }

    @Override
    protected void loadData() {
        presenter.reloadArtists();
    }

    /**
     * The presenter reloads on its own events.
     */
    @Override
    protected boolean reloadsOn(EventType type) {
        return false;
    }

    @Override
    public void showArtists(List<Artist> artists) {
        showItems(artists);
    }

    @Override
    public String getTitle(Artist artist) {
        return artist.getArtistName();
    }

    @Override
    public String getSubtitle(Artist artist) {
        // The subtitle shows the artist's album count, then its track count.
        return getString(R.string.tab_artist_info, artist.getNoOfAlbums(), artist.getNoOfTracks());
    }

    @Override
    public void onDestroyView() {
        // Detaching before super.onDestroyView clears the presenter's view, so presenter results
        // that arrive later are not pushed into a destroyed list.
        presenter.detachView();
        super.onDestroyView();
    }
}
