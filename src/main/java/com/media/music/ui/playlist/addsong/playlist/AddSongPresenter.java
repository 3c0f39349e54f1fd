/*
 * Backs a screen that lists device songs not yet in a chosen playlist, or not yet stored as audio
 * books, and saves the user's picks into one of the two. loadArguments picks the mode and target,
 * then refresh loads the candidate songs on an io thread into allSongs and shows them on the main
 * thread. Search queries pushed through search are debounced, filtered against allSongs in the
 * background, and shown only if they still equal searchQuery, so a late result for an older query
 * is dropped. A view must be attached before loadArguments, since refresh does nothing without
 * one, and detachView ends the search pipeline and unregisters from EventBus.
 */
package com.media.music.ui.playlist.addsong.playlist;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import android.content.Context;
import android.os.Bundle;

import com.media.music.events.EventType;
import com.media.music.events.MessageEvent;
import com.media.music.data.DatabaseManager;
import com.media.music.data.local.dao.GreenDAOHelper;
import com.media.music.data.local.preferences.MusicPreferences;
import com.media.music.data.models.AudioBook;
import com.media.music.data.models.JoinSongWithPlayList;
import com.media.music.data.models.Playlist;
import com.media.music.data.models.Song;
import com.media.music.ui.base.BasePresenter;
import com.media.music.utils.UiUtils;
import com.sja.music.mp3.musicplayer.R;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AddSongPresenter extends BasePresenter<AddSongView> {
    /**
     * Set by loadArguments from the PLAYLIST_ID extra; loadSongsForPlaylist reads it, so playlist
     * mode needs that key.
     */
    Playlist currentPlaylist;
    private Context context;
    private GreenDAOHelper daoHelper;
    /**
     * Target playlist id written into every join built by savePlaylistJoins.
     */
    private long playlistId;
    /**
     * Chooses between the audio book path and the playlist path in addSongs and refresh; if both
     * argument keys are present, the later check leaves it true.
     */
    private boolean audioBookMode = false;
    /**
     * Stores all the available songs and used as data source for searching.
     */
    private List<Song> allSongs;
    /**
     * Stores the latest search query used in {@link #searchSongs(String)}.
     */
    private String searchQuery = "";
    /**
     * A subject used for hosting search queries.
     *
     * @see #initSearch()
     * @see #search(String)
     */
    private io.reactivex.processors.PublishProcessor<String> searchSubject;

    public AddSongPresenter(Context context) {
        this.context = context;
        // Creates the processor before anything can call search.
        initSearch();
        daoHelper = DatabaseManager.getInstance().getGreenDaoHelper();
        // Registration lets onMessageEvent trigger reloads; detachView undoes it.
        EventBus.getDefault().register(this);
    }

    public void loadArguments(Bundle arguments) {
        if (arguments != null && arguments.containsKey("PLAYLIST_ID")) {
            audioBookMode = false;
            playlistId = arguments.getLong("PLAYLIST_ID");
            currentPlaylist = daoHelper.getPlaylist(playlistId);
            showPlaylistTitle(currentPlaylist);
        }
        if (arguments != null && arguments.containsKey("AUDIOBOOKS_ID")) {
            audioBookMode = true;
            showAudioBookTitle();
        }
        // Runs even without arguments; it returns early when no view is attached, so attachView
        // has to come before this call.
        refresh();
    }

    private void showPlaylistTitle(Playlist playlist) {
        if (playlist == null) {
            return;
        }
        AddSongView v = getMvpView();
        if (v == null) return;
        String headerTextFormatted =
                context.getString(R.string.mi_add_to_playlist);
        // The playlist's shown name is wrapped in double quotes after the localized prefix, so a
        // playlist named Mix gives the prefix, a space and "Mix".
        v.showTitle(headerTextFormatted + " " + '"' + playlist.getShowedPlaylistName() + '"');
    }

    private void showAudioBookTitle() {
        AddSongView v = getMvpView();
        if (v == null) return;
        String headerTextFormatted =
                context.getString(R.string.add_to_audiobooks);
        v.showTitle("" + headerTextFormatted);
    }

    /**
     * Adds the given songs to current playlist, or to the audio books in audio book mode.
     */
    public void addSongs(final List<Song> audioArray) {
        // An empty selection only shows a toast; nothing is written and the screen stays open.
        if (audioArray.isEmpty()) {
            UiUtils.showToast(context, R.string.msg_add_at_least_one_song);
            return;
        }
        // Both branches write on an io thread and return to the main thread, where success closes
        // the screen and an error is only logged, leaving the screen open.
        if (audioBookMode) {
            Observable.create((ObservableOnSubscribe<Boolean>) emitter -> saveAudioBooks(audioArray, emitter))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(saved -> onAudioBooksSaved(saved),
                            throwable -> logAudioBookSaveError(throwable));
        } else {
            Observable.create((ObservableOnSubscribe<Boolean>) emitter -> savePlaylistJoins(audioArray, emitter))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(saved -> onPlaylistJoinsSaved(saved),
                            throwable -> logPlaylistSaveError(throwable));
        }
    }

    private void saveAudioBooks(List audioArray, ObservableEmitter<Boolean> e) {
        List<AudioBook> updateList = new ArrayList<>();
        // New entries continue after the highest stored position: with a maximum of 4 and three
        // new songs, they get orders 5, 6 and 7.
        int order = DatabaseManager.getInstance().getGreenDaoHelper().getMaxPosOfAudioBook() + 1;
        for (Song song : (List<Song>) audioArray) {
            AudioBook pre = daoHelper.getAnAudioBook(song.getCursorId());
            // Songs already stored as audio books are skipped and use up no order number, so if
            // the second of three is already stored the other two get 5 and 6.
            if (pre == null) {
                AudioBook book = new AudioBook(song.getCursorId(), 0L, 1);
                book.setOrder(order);
                updateList.add(book);
                order++;
            }
        }

        // All new entries are saved in one call after the loop; an empty list still reaches the
        // save and still reports success.
        DatabaseManager.getInstance().getGreenDaoHelper().saveAudioBooks(updateList);
        e.onNext(true);
        e.onComplete();
    }

    private void onAudioBooksSaved(Boolean result) {
        AddSongView v = getMvpView();
        if (v == null) return;
        v.finishActivity();
    }

    private static void logAudioBookSaveError(Throwable e) {
        DebugLog.loge(e.getMessage());
    }

    private void savePlaylistJoins(List audioArray, ObservableEmitter<Boolean> e) {
        List<JoinSongWithPlayList> joins = new ArrayList<>();
        for (Song audio : (List<Song>) audioArray) {
            JoinSongWithPlayList join = new JoinSongWithPlayList();
            join.setPlaylistId(playlistId);
            // Playlist joins key songs by getId, while the audio book path keys them by
            // getCursorId.
            join.setSongId(audio.getId());
            joins.add(join);
        }
        // Joins are saved as built, without a membership check here; refresh only lists songs that
        // are not already in the playlist.
        DatabaseManager.getInstance().getGreenDaoHelper().saveJoins(joins);
        e.onNext(true);
        e.onComplete();
    }

    private void onPlaylistJoinsSaved(Boolean result) {
        AddSongView v = getMvpView();
        if (v == null) return;
        v.finishActivity();
    }

    private static void logPlaylistSaveError(Throwable e) {
        DebugLog.loge(e.getMessage());
    }

    @Override
    public void detachView() {
        super.detachView();

        // Stop the search pipeline and stop receiving events.
        searchSubject.onComplete();
        // search must not be called after this point, since it reads this field.
        searchSubject = null;
        EventBus.getDefault().unregister(this);
    }

    /**
     * Pushes the given query into the search pipeline.
     * <p>
     * This method is non-blocking and returns immediately.
     */
    public void search(String query) {
        searchSubject.onNext(query);
    }

    /**
     * Creates the search subject; queries are debounced by 300 ms before
     * the search runs.
     */
    private void initSearch() {
        searchSubject = io.reactivex.processors.PublishProcessor.create();
        // Debounce keeps only the last query after 300 ms without a new one: typing a, ab and abc
        // inside that window runs a single search for abc. Completing the processor in detachView
        // ends this subscription.
        searchSubject
                .debounce(300L, TimeUnit.MILLISECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(s -> onQueryChanged(s));
    }

    private void onQueryChanged(String query) {
        // searchQuery is updated before the search starts, which is what lets onSearchResults and
        // onSearchError recognise results for older queries.
        searchQuery = query;
        searchSongs(query);
    }

    /**
     * Searches songs based on the given {@code query} in the background.
     */
    private void searchSongs(final String query) {
        Observable.create((ObservableOnSubscribe<List>) emitter -> filterSongs(query, emitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(list -> onSearchResults(query, list),
                        throwable -> onSearchError(query, throwable));
    }

    private void filterSongs(String query, ObservableEmitter<List> emitter) {
        // No operation if {@code allSongs} is null or empty
        if (allSongs == null || allSongs.isEmpty()) {
            // With no songs loaded yet nothing is emitted, so the view keeps what it shows; the
            // load callbacks rerun the search once songs arrive.
            return;
        }

        List<Song> filteredSongs = new ArrayList<>();
        for (Song song : allSongs) {
            // A song matches when the lowercased query occurs in the lowercased title, either
            // after UtilsLib.removeAccents or as it is.
            if (UtilsLib.removeAccents(song.getTitle()).toLowerCase().contains(query.toLowerCase()) ||
                    song.getTitle().toLowerCase().contains(query.toLowerCase())) {
                filteredSongs.add(song);
            }
        }
        // Skips emitting when the subscriber is already disposed.
        if (!emitter.isDisposed()) {
            emitter.onNext(filteredSongs);
        }
    }

    private void onSearchResults(String query, List list) {
        AddSongView v = getMvpView();
        // Drops results whose query is no longer the latest: if the search for ab finishes after
        // abc was set, its list is ignored.
        if (v == null || !query.equals(searchQuery)) {
            return;
        }

        v.showSongs(list);
    }

    private void onSearchError(String query, Throwable e) {
        DebugLog.loge(e.getMessage());
        try {
            AddSongView v = getMvpView();
            // On error the shown list is emptied, but only for the current query and an attached
            // view; failures while doing so are logged, not thrown.
            if (v == null || !query.equals(searchQuery)) {
                return;
            }
            v.showSongs(new ArrayList<Song>());
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Only the sort-change event reloads; it arrives on the main thread, where refresh reads
        // the view.
        if (event.getType() == EventType.ADD_SONG_TO_PLAYLIST_SORT) {
            refresh();
        }
    }

    public void refresh() {
        AddSongView v = getMvpView();
        if (v == null) return;

        // loadSongsForPlaylist reads currentPlaylist, so this path needs a playlist loaded by
        // loadArguments.
        if (!audioBookMode) {
            // Get all local songs;
            Observable.create((ObservableOnSubscribe<List>) emitter -> loadSongsForPlaylist(emitter))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(list -> onPlaylistSongsLoaded(list),
                            throwable -> logPlaylistLoadError(throwable));

        }

        if (audioBookMode) {
            // Get all local songs;
            Observable.create((ObservableOnSubscribe<List>) emitter -> loadSongsForAudioBooks(emitter))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(list -> onAudioBookSongsLoaded(list),
                            throwable -> logAudioBookLoadError(throwable));

        }

    }

    private void loadSongsForPlaylist(ObservableEmitter<List> emitter) {
        // The playlist's song list is reset before it is read for the membership check below.
        currentPlaylist.resetSongList();
        List songsToAdd = new ArrayList<>();
        List<Song> playlistSongList = currentPlaylist.getSongList();
        // Sort field and direction come from the same preferences the audio book path uses.
        List<Song> songs = daoHelper.getSongList(MusicPreferences.getAddSongPlaylistSort(context), MusicPreferences.isAddSongPlaylistSortAscending(context));
        // An empty playlist offers every song; otherwise songs already in it are left out through
        // Song equality in contains, which scans the playlist's list once per song.
        if (playlistSongList == null || playlistSongList.isEmpty()) {
            songsToAdd.addAll(songs);
        } else if (songs != null && !songs.isEmpty()) {
            for (Song song : songs) {
                if (!playlistSongList.contains(song)) {
                    songsToAdd.add(song);
                }
            }
        }
        emitter.onNext(songsToAdd);
        emitter.onComplete();
    }

    private void onPlaylistSongsLoaded(List songs) {
        // The loaded list replaces the search source, so later searches filter these songs.
        allSongs = songs;

        // Show all songs now;
        if (searchQuery.isEmpty()) {
            AddSongView v = getMvpView();
            if (v != null) {
                v.showSongs(allSongs);
            }
        } else {
            // Otherwise, the user must be searching something. Let's refresh!
            searchSongs(searchQuery);
        }
    }

    private static void logPlaylistLoadError(Throwable e) {
        DebugLog.loge(e.getMessage());
    }

    private void loadSongsForAudioBooks(ObservableEmitter<List> emitter) {
        List songsToAdd = new ArrayList<>();
        List<AudioBook> existingBooks = daoHelper.getAudioBooks();
        List<Song> songs = daoHelper.getSongList(MusicPreferences.getAddSongPlaylistSort(context), MusicPreferences.isAddSongPlaylistSortAscending(context));
        // No stored audio books means every song is offered.
        if (existingBooks == null || existingBooks.isEmpty()) {
            songsToAdd.addAll(songs);
        } else if (songs != null && !songs.isEmpty()) {
            for (Song song : songs) {
                boolean exists = false;
                for (AudioBook book : existingBooks) {
                    // A book matches a song when its track id equals the song's cursor id; the
                    // nested loops make up to songs times books comparisons, e.g. 500 songs and 20
                    // books give up to 10,000 checks.
                    if (book.getTrackId() == song.getCursorId()) {
                        exists = true;
                        break;
                    }
                }
                if (!exists) {
                    songsToAdd.add(song);
                }
            }
        }
        emitter.onNext(songsToAdd);
        emitter.onComplete();
    }

    private void onAudioBookSongsLoaded(List songs) {
        // Same handling as onPlaylistSongsLoaded, so search and display behave alike in both
        // modes.
        allSongs = songs;

        // Show all songs now;
        if (searchQuery.isEmpty()) {
            AddSongView v = getMvpView();
            if (v != null) {
                v.showSongs(allSongs);
            }
        } else {
            // Otherwise, the user must be searching something. Let's refresh!
            searchSongs(searchQuery);
        }
    }

    private static void logAudioBookLoadError(Throwable e) {
        DebugLog.loge(e.getMessage());
    }

}
