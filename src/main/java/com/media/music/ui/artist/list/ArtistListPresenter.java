/*
 * Builds the artist list from the stored songs on a background thread, sorts it by the saved sort
 * preference and pushes it to the attached view. A debounced search stream filters that list by
 * name. The constructor wires the search processor and registers on the event bus, and detachView
 * unregisters it, so the two must stay paired. Two fields are shared across the load and search
 * paths: artists holds the latest sorted list and query holds the last debounced query. The query
 * lets late filter results for an older query be dropped. Library, song and sort events trigger
 * reloadArtists.
 */
package com.media.music.ui.artist.list;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import android.content.Context;

import com.media.music.data.DatabaseManager;
import com.media.music.data.local.dao.GreenDAOHelper;
import com.media.music.data.local.preferences.MusicPreferences;
import com.media.music.data.models.Artist;
import com.media.music.data.models.Song;
import com.media.music.data.models.sorts.ArtistSort;
import com.media.music.events.EventType;
import com.media.music.events.MessageEvent;
import com.media.music.menu.MediaListBuilder;
import com.media.music.ui.base.BasePresenter;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ArtistListPresenter extends BasePresenter<ArtistListView> {

    /**
     * Latest sorted list; null until the first load finishes, and search input is ignored while it
     * is null or empty.
     */
    private List<Artist> artists;
    /**
     * Last debounced query; an empty value means no filter, so setArtists shows the full list.
     */
    private String query = "";

    /**
     * Guards against overlapping loads; it is set in reloadArtists on the caller's thread and
     * cleared in the result callbacks on the main thread, hence volatile.
     */
    private volatile boolean loading = false;
    private io.reactivex.processors.PublishProcessor<String> searchSubject;

    private Context context;
    private GreenDAOHelper daoHelper;

    public ArtistListPresenter(Context context) {
        this.context = context;
        daoHelper = DatabaseManager.getInstance().getGreenDaoHelper();

        initSearch();

        // Registration starts here, before any view is attached, and is undone only in detachView.
        EventBus.getDefault().register(this);
    }

    @Override
    public void detachView() {
        super.detachView();

        EventBus.getDefault().unregister(this);
    }

    public void reloadArtists() {
        if (getMvpView() == null) return;

        // A call while a load is still running returns without queuing another load.
        if (loading) return;

        // The song list is read synchronously on the calling thread; only the grouping into
        // artists runs on the io scheduler.
        List<Song> songs = daoHelper.getSongList();

        loading = true;
        MediaListBuilder.loadArtists(songs)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onArtistsLoaded, this::onLoadError);
    }

    private void onArtistsLoaded(List<Artist> artists) {
        // Cleared before setArtists so that an event arriving afterwards can start a new load.
        loading = false;

        setArtists(artists);
    }

    private void onLoadError(Throwable throwable) {
        loading = false;
        DebugLog.loge(throwable.getMessage());

        if (getMvpView() == null) return;
        // On failure the view gets an empty list instead of keeping what it showed.
        getMvpView().showArtists(new ArrayList<Artist>());
    }

    // -------------------------------------------------------------------------------------------
    // Search
    // -------------------------------------------------------------------------------------------

    /**
     * Init search
     */
    private void initSearch() {
        searchSubject = io.reactivex.processors.PublishProcessor.create();
        // Only a query followed by 300 ms of silence passes, so typing "a", "ab", "abc" quickly
        // produces one filter run for "abc".
        searchSubject.debounce(300L, TimeUnit.MILLISECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onQueryChanged);
    }

    /**
     * Called when text changed
     */
    private void onQueryChanged(String query) {
        // Stored before filtering so showFilteredArtists can tell whether its result is still
        // current.
        this.query = query;

        startFilter(query);
    }

    /**
     * Search
     */
    public void search(String query) {
        // Queries typed before the first non-empty load are dropped, and query keeps its old
        // value.
        if (artists == null || artists.isEmpty()) return;

        searchSubject.onNext(query);
    }

    /**
     * Start filtering
     */
    private void startFilter(String query) {
        // Each query starts its own filter; a result for an older query that arrives late is
        // discarded by the query check in showFilteredArtists.
        Observable.create((ObservableOnSubscribe<List<Artist>>) emitter -> filterArtists(query, emitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(artists -> showFilteredArtists(query, artists),
                        throwable -> showFilterError(query, throwable));
    }

    /**
     * Filter artists
     */
    private void filterArtists(String query, ObservableEmitter<List<Artist>> emitter) {
        // With no artist list the emitter gets neither a value nor completion, so nothing reaches
        // the view. An empty list filters to an empty result.
        if (artists == null) {
            return;
        }

        List<Artist> filteredArtists = new ArrayList<>();
        for (Artist artist : artists) {
            // Both the name passed through UtilsLib.removeAccents and the raw name are lowercased
            // and tested against the lowercased query; either containing it keeps the artist, and
            // an empty query keeps every artist.
            if (UtilsLib.removeAccents(artist.getArtistName()).toLowerCase().contains(query.toLowerCase())
                    || artist.getArtistName().toLowerCase().contains(query.toLowerCase())) {
                filteredArtists.add(artist);
            }
        }

        // The result is skipped if the subscriber is gone, but completion is still signalled.
        if (!emitter.isDisposed()) emitter.onNext(filteredArtists);

        emitter.onComplete();
    }

    /**
     * Called when artists filtered
     */
    private void showFilteredArtists(String query, List<Artist> artists) {
        if (getMvpView() == null) return;

        // Results for a query that has since been replaced are not shown.
        if (query.equals(this.query)) {
            getMvpView().showArtists(artists);
        }
    }

    /**
     * Show error
     */
    private void showFilterError(String query, Throwable throwable) {
        DebugLog.loge(throwable.getMessage());
        try {
            if (getMvpView() == null) return;

            if (query.equals(this.query)) {
                getMvpView().showArtists(new ArrayList<Artist>());
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    // -------------------------------------------------------------------------------------------
    // Helper
    // -------------------------------------------------------------------------------------------
    public synchronized void setArtists(List<Artist> artists) {
        // A null list is ignored and the previous list stays in place.
        if (artists == null) {
            return;
        }

        // Sort order and direction are read from preferences on every call, so a sort change takes
        // effect on the next reload.
        ArtistSort sortOrder = MusicPreferences.getArtistSort(context);
        boolean asc = MusicPreferences.isArtistSortAscending(context);

        // Sorts the caller's list in place; the same list object is then kept as artists.
        Collections.sort(artists, (lhs, rhs) ->
                compareArtists(sortOrder, lhs, rhs)
        );

        if (!asc) {
            // Descending order is the ascending sort reversed, so artists that compare equal also
            // swap their relative order.
            Collections.reverse(artists);
        }

        this.artists = artists;
        if (getMvpView() != null) {
            // With a search active the new list is filtered again so the view stays filtered
            // instead of showing every artist.
            if (query.isEmpty()) {
                getMvpView().showArtists(artists);
            } else {
                // Continue filter artists if search is on
                startFilter(query);
            }
        }
    }

    /**
     * Names compare through a default-locale Collator; track and album counts compare numerically,
     * e.g. 3 against 5 gives -1; any other sort order returns 0 and keeps the current order.
     */
    private static int compareArtists(ArtistSort sortOrder, Artist lhs, Artist rhs) {
        if (sortOrder == ArtistSort.NAME) {
            Collator instance = Collator.getInstance();
            return instance.compare(lhs.getArtistName(), rhs.getArtistName());
        } else if (sortOrder == ArtistSort.NO_OF_TRACKS) {
            return lhs.getNoOfTracks() < rhs.getNoOfTracks() ? -1
                    : (lhs.getNoOfTracks() == rhs.getNoOfTracks() ? 0 : 1);
        } else if (sortOrder == ArtistSort.NO_OF_ALBUMS) {
            return lhs.getNoOfAlbums() < rhs.getNoOfAlbums() ? -1
                    : (lhs.getNoOfAlbums() == rhs.getNoOfAlbums() ? 0 : 1);
        }

        return 0;
    }

    // -------------------------------------------------------------------------------------------
    // Subscribe events
    // -------------------------------------------------------------------------------------------
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        // Any of these five event types triggers a full reload; other events are ignored.
        if (messageEvent.getType() == EventType.ARTIST_LIST_CHANGED ||
                messageEvent.getType() == EventType.ARTIST_CHANGED ||
                messageEvent.getType() == EventType.ARTIST_SORT ||
                messageEvent.getType() == EventType.SONG_LIST_CHANGED ||
                messageEvent.getType() == EventType.SONG_DELETED) {
            reloadArtists();
        }
    }
}
