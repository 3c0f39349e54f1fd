/*
 * Runs menu actions on album, artist, playlist and folder items by dispatching on the item's
 * runtime type. Delete and rename first show a confirmation or input dialog, then either run at
 * once or are stored as a PendingAction on a BaseActivity until storage permission is granted.
 * Playback, queue, favorite, exclude and share actions first resolve the item to a song list and
 * then go through performSongAction. Database and file work runs on the RxJava io scheduler and
 * its results come back on the Android main thread to show messages and close dialogs. The
 * progressDialog field is shared by showProgressDialog and dismissProgressDialog across one
 * rename.
 */
package com.media.music.menu;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;
import android.content.Intent;
import android.text.InputType;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.media.music.data.DatabaseManager;
import com.media.music.data.local.preferences.MusicPreferences;
import com.media.music.data.models.Album;
import com.media.music.data.models.Artist;
import com.media.music.data.models.Folder;
import com.media.music.data.models.JoinSongWithPlayList;
import com.media.music.data.models.Playlist;
import com.media.music.data.models.Song;
import com.media.music.data.models.sorts.SongSort;
import com.media.music.events.EventType;
import com.media.music.events.MessageEvent;
import com.media.music.pservices.PlayerManager;
import com.media.music.pservices.playlists.RecentSongsProvider;
import com.media.music.pservices.playlists.TopSongsProvider;
import com.media.music.ui.base.BaseActivity;
import com.media.music.ui.playlist.addsong.song.SongToPlaylistActivity;
import com.media.music.utils.UiUtils;
import com.media.music.utils.storage.FileOperationResult;
import com.media.music.utils.storage.FileUtils;
import com.media.music.utils.storage.MusicUtils;
import com.sja.music.mp3.musicplayer.R;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ItemMenuHandler {
    /**
     * Held so dismissProgressDialog can close the dialog that showProgressDialog opened; it is
     * reset to null after dismissal, so it is non-null only while a rename is showing progress.
     */
    MaterialDialog progressDialog;
    private final Context context;
    private final SettingsPermissionHelper actionHelper;

    public ItemMenuHandler(Context context) {
        this.context = context;
        actionHelper = new SettingsPermissionHelper(context);
    }

    /**
     * DELETE and RENAME are checked before the type dispatch, so they take the same dialog path
     * for every item type. Other actions go to the handler for the item's class. An item that is
     * none of the four types is ignored without a message.
     */
    public void handleAction(Object item, MenuAction action) {
        if (action == MenuAction.DELETE) {
            confirmDelete(item);
            return;
        }

        if (action == MenuAction.RENAME) {
            showRenameDialog(item);
            return;
        }

        if (item instanceof Album) {
            handleAlbumAction((Album) item, action);
        } else if (item instanceof Artist) {
            handleArtistAction((Artist) item, action);
        } else if (item instanceof Playlist) {
            handlePlaylistAction((Playlist) item, action);
        } else if (item instanceof Folder) {
            handleFolderAction((Folder) item, action);
        }
    }

    /**
     * ADD_TO_PLAY_LIST only opens the song picker keyed by album name. Every other action loads
     * the album's songs on the io thread and hands them to performSongAction on the main thread
     * with an empty title.
     */
    private void handleAlbumAction(final Album album, final MenuAction action) {
        if (action == MenuAction.ADD_TO_PLAY_LIST) {
            Intent intent = new Intent(context, SongToPlaylistActivity.class);
            intent.putExtra("ALBUM_NAME", album.getAlbumName());
            context.startActivity(intent);
        } else {
            Observable
                    .create((ObservableOnSubscribe<List<Song>>) emitter -> loadAlbumSongs(album, emitter))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(songs -> handleSongList(action, songs),
                            ItemMenuHandler::logAlbumError);
        }
    }

    /**
     * The query uses the user's saved sort field and direction, so play order matches the song
     * lists elsewhere. A null result is turned into an empty list so the subscriber always
     * receives a list.
     */
    private void loadAlbumSongs(Album album, ObservableEmitter<List<Song>> emitter) {
        try {
            List<Song> songs = DatabaseManager.getInstance()
                    .getGreenDaoHelper()
                    .getSongListInAlbum(album.getAlbumName(),
                            MusicPreferences.getSongSort(context),
                            MusicPreferences.isSongSortAscending(context));
            if (songs == null) {
                songs = new ArrayList<>();
            }
            emitter.onNext(songs);
        } catch (Exception e) {
            emitter.onError(e);
        }
        emitter.onComplete();
    }

    /**
     * Guards against a null list before delegating; loadAlbumSongs never emits null, so this only
     * matters for other callers.
     */
    private void handleSongList(MenuAction action, List<Song> songs) {
        if (songs != null) {
            performSongAction(songs, action, "");
        }
    }

    /**
     * Only the throwable's message is logged; the user sees nothing when loading album songs
     * fails.
     */
    private static void logAlbumError(Throwable throwable) {
        DebugLog.loge(throwable.getMessage());
    }

    /**
     * Mirrors handleAlbumAction, keyed by artist name: ADD_TO_PLAY_LIST opens the picker, and
     * other actions load the artist's songs off the main thread.
     */
    private void handleArtistAction(final Artist artist, final MenuAction action) {
        if (action == MenuAction.ADD_TO_PLAY_LIST) {
            Intent intent = new Intent(context, SongToPlaylistActivity.class);
            intent.putExtra("ARTIST_NAME", artist.getArtistName());
            context.startActivity(intent);
        } else {
            Observable.create(
                    (ObservableOnSubscribe<List<Song>>) emitter -> loadArtistSongs(artist, emitter)
            ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(songs -> handleArtistSongList(action, songs),
                    ItemMenuHandler::logArtistError
            );
        }
    }

    /**
     * Same shape as loadAlbumSongs, querying by artist name with the saved song sort.
     */
    private void loadArtistSongs(Artist artist, ObservableEmitter<List<Song>> emitter) {
        try {
            List<Song> songs = DatabaseManager.getInstance()
                    .getGreenDaoHelper()
                    .getSongListOfArtist(artist.getArtistName(),
                            MusicPreferences.getSongSort(context),
                            MusicPreferences.isSongSortAscending(context));
            if (songs == null) {
                songs = new ArrayList<>();
            }
            emitter.onNext(songs);
        } catch (Exception e) {
            emitter.onError(e);
        }
        emitter.onComplete();
    }

    private void handleArtistSongList(MenuAction action, List<Song> songs) {
        if (songs != null) {
            performSongAction(songs, action, "");
        }
    }

    private static void logArtistError(Throwable throwable) {
        DebugLog.loge(throwable.getMessage());
    }

    /**
     * Negative ids select the built-in lists: -1 is history, -2 is top songs and -3 is recent
     * songs. Any other id is read from the stored playlist.
     */
    private void handlePlaylistAction(Playlist playlist, MenuAction action) {
        // The playlist id goes to the picker, so built-in negative ids are passed through
        // unchanged as well.
        if (action == MenuAction.ADD_TO_PLAY_LIST) {
            Intent pick = new Intent(context, SongToPlaylistActivity.class);
            pick.putExtra("PLAYLIST_ID", playlist.getId());
            context.startActivity(pick);
        } else {
            // Unlike albums and artists, playlist songs are read on the calling thread, and the
            // playlist's displayed name is passed as the title.
            performSongAction(getPlaylistSongs(context, playlist), action, playlist.getShowedPlaylistName());
        }
    }

    /**
     * The songs that the playlist's Play plays, also shown by the playlist's own screen.
     */
    public static List<Song> getPlaylistSongs(Context context, Playlist playlist) {
        // The cached song list is reset first. A stored playlist is only queried when
        // getSongList() afterwards returns non-null; otherwise the result stays null and becomes
        // an empty list below.
        playlist.resetSongList();
        List<Song> songs = null;
        if (playlist.getId() == -1L) {
            songs = DatabaseManager.getInstance()
                    .getGreenDaoHelper()
                    .getSongListInHistory(MusicPreferences.getSongSort(context),
                            MusicPreferences.isSongSortAscending(context));
        } else if (playlist.getId() == -2L) {
            songs = TopSongsProvider.getSongs(context);
        } else if (playlist.getId() == -3L) {
            songs = RecentSongsProvider.getSongs(context);
        } else if (playlist.getSongList() != null) {
            songs = DatabaseManager.getInstance()
                    .getGreenDaoHelper()
                    .getSongListOfPlaylist(
                            playlist.getId(),
                            MusicPreferences.getSongSort(context),
                            MusicPreferences.isSongSortAscending(context));
        }
        // A null result becomes an empty list, so performSongAction can call isEmpty.
        return songs != null ? songs : new ArrayList<>();
    }

    /**
     * ADD_TO_PLAY_LIST sends the folder id to the picker. Other actions query the folder's songs
     * only when folder.getSongList() is non-null and pass the database list as it is.
     */
    private void handleFolderAction(Folder folder, MenuAction action) {
        if (action == MenuAction.ADD_TO_PLAY_LIST) {
            Intent intent = new Intent(context, SongToPlaylistActivity.class);
            intent.putExtra("FOLDER_ID", folder.getId());
            context.startActivity(intent);
        } else if (folder.getSongList() != null) {
            List<Song> songs = DatabaseManager.getInstance().getGreenDaoHelper().
                    getSongListInFolder(
                            folder.getId(),
                            MusicPreferences.getSongSort(context),
                            MusicPreferences.isSongSortAscending(context));
            performSongAction(songs, action, "");
        }
    }

    /**
     * The title and prefilled name default to empty strings when the item is none of the four
     * types.
     */
    private void showRenameDialog(final Object item) {
        String title = "";
        String currentName = "";

        if (item instanceof Album) {
            title = context.getString(R.string.lbl_rename_album);
            currentName = ((Album) item).getAlbumName();
        } else if (item instanceof Artist) {
            title = context.getString(R.string.lbl_rename_artist);
            currentName = ((Artist) item).getArtistName();
        } else if (item instanceof Playlist) {
            title = context.getString(R.string.rename_playlist);
            currentName = ((Playlist) item).getShowedPlaylistName();
        } else if (item instanceof Folder) {
            title = context.getString(R.string.lbl_rename_folder);
            currentName = ((Folder) item).getName();
        }

        // A final copy of the starting name, so the positive-button callback can compare against
        // it.
        final String originalName = currentName;

        // The dialog cannot be cancelled by tapping outside. Because autoDismiss is off, each
        // button closes the dialog itself, which lets an empty name keep the dialog open.
        new MaterialDialog.Builder(context)
                .title(title)
                .cancelable(false)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
                .input(context.getString(R.string.lbl_name),
                        currentName,
                        new MaterialDialog.InputCallback() {
                            // The typed text is read from the input field when the positive button
                            // is pressed, so this per-keystroke callback has no work.
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                //not implemented
                            }
                        })
                .negativeText(R.string.msg_cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        UtilsLib.hideKeyboard(context, dialog.getInputEditText());
                        dialog.dismiss();
                    }
                })
                .autoDismiss(false)
                .positiveText(R.string.lbl_change)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Whitespace is trimmed, so a name of only spaces counts as empty.
                        String newName = dialog.getInputEditText().getText().toString().trim();
                        if (newName.isEmpty()) {
                            UiUtils.showMessage(context, R.string.msg_playlist_name_empty);
                            return;
                        }

                        // An unchanged name closes the dialog without touching the database or
                        // files.
                        if (newName.equals(originalName)) {
                            dialog.dismiss();
                            return;
                        }

                        // When storage permission is needed, the rename is stored on the activity
                        // and run later through PendingAction.execute. The arguments {item,
                        // newName} match what execute reads for RENAME. If the context is not a
                        // BaseActivity, nothing is stored and the rename does not happen.
                        if (MusicUtils.needsStoragePermission(context, item)) {
                            PendingAction action = new PendingAction(PendingAction.ActionType.RENAME, item, newName);
                            if (context instanceof BaseActivity) {
                                ((BaseActivity) context).setPendingAction(action);
                                MusicUtils.requestStoragePermission(context);
                            }
                        } else {
                            ItemMenuHandler.this.renameItem(item, newName);
                        }
                        UtilsLib.hideKeyboard(context, dialog.getInputEditText());
                        dialog.dismiss();
                    }
                })
                .build().show();
    }

    /**
     * For playlists the duplicate-name check runs before the progress dialog is shown: renaming to
     * a name another playlist already has shows a message and returns with nothing changed. The
     * rename itself runs on the io thread, and the result is shown on the main thread.
     */
    public void renameItem(final Object item, final String newName) {
        if (item instanceof Playlist) {
            Playlist existing = DatabaseManager.getInstance()
                    .getGreenDaoHelper()
                    .getPlaylistByName(newName);
            if (existing != null) {
                UiUtils.showMessage(context, R.string.msg_playlist_name_exist);
                return;
            }
        }

        showProgressDialog();
        Observable
                .create((ObservableOnSubscribe<Boolean>) emitter -> renameItemAsync(item, newName, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(success -> showRenameResult(item, success));
    }

    /**
     * Each type gets its own rename routine; a playlist's name is set on the object before it is
     * written. An item of any other type reports success without changing anything.
     */
    private void renameItemAsync(Object item, String newName, ObservableEmitter<Boolean> emitter) {
        boolean success;
        if (item instanceof Album) {
            success = renameAlbum((Album) item, newName);
        } else if (item instanceof Artist) {
            success = renameArtist((Artist) item, newName);
        } else if (item instanceof Playlist) {
            Playlist playlist = (Playlist) item;
            playlist.setPlaylistName(newName);
            success = DatabaseManager.getInstance().getGreenDaoHelper().
                    updatePlayList(playlist);
        } else if (item instanceof Folder) {
            success = renameFolder((Folder) item, newName);
        } else {
            success = true;
        }
        emitter.onNext(success);
        emitter.onComplete();
    }

    /**
     * The progress dialog is closed first, then a success or failure message is chosen by item
     * type; other types get no message.
     */
    private void showRenameResult(Object item, Boolean success) {
        dismissProgressDialog();
        if (success) {
            if (item instanceof Album) {
                UiUtils.showMessage(context, R.string.msg_rename_album_ok);
            } else if (item instanceof Artist) {
                UiUtils.showMessage(context, R.string.msg_rename_artist_ok);
            } else if (item instanceof Playlist) {
                UiUtils.showMessage(context, R.string.msg_rename_playlist_success);
            } else if (item instanceof Folder) {
                UiUtils.showMessage(context, R.string.msg_rename_folder_success);
            }
        } else {
            if (item instanceof Album) {
                UiUtils.showMessage(context, R.string.msg_rename_album_failure);
            } else if (item instanceof Artist) {
                UiUtils.showMessage(context, R.string.msg_rename_artist_failure);
            } else if (item instanceof Playlist) {
                UiUtils.showMessage(context, R.string.msg_rename_playlist_failure);
            } else if (item instanceof Folder) {
                UiUtils.showMessage(context, R.string.msg_rename_folder_failure);
            }
        }
    }

    /**
     * A fixed sort is used because the order does not matter when rewriting every song. Only songs
     * whose file update returned true are written to the database, so the stored album name
     * follows the files that were actually changed. It succeeds only when every song's file was.
     */
    private boolean renameAlbum(Album album, String newName) {
        boolean renamed = false;
        if (album != null) {
            List<Song> songList = DatabaseManager.getInstance().
                    getGreenDaoHelper()
                    .getSongListInAlbum(album.getAlbumName(), SongSort.NAME, true);
            if (songList != null && !songList.isEmpty()) {
                List<Song> songs = new ArrayList<>();
                for (Song song : songList) {
                    song.setAlbumName(newName);
                    if (FileUtils.updateSongFile(context, song)) {
                        songs.add(song);
                    }
                }
                DatabaseManager.getInstance().getGreenDaoHelper().updateSongs(songs);
                renamed = songs.size() == songList.size();
            }
        }
        return renamed;
    }

    /**
     * Works like renameAlbum on the artist's songs. Example: with 10 songs where 9 files update,
     * those 9 are stored with the new artist name and the method returns false.
     */
    private boolean renameArtist(Artist artist, String newName) {
        boolean renamed = false;
        if (artist != null) {
            List<Song> songList = DatabaseManager.getInstance().
                    getGreenDaoHelper()
                    .getSongListOfArtist(artist.getArtistName(), SongSort.NAME, true);
            if (songList != null && !songList.isEmpty()) {
                List<Song> songs = new ArrayList<>();
                for (Song song : songList) {
                    song.setArtistName(newName);
                    if (FileUtils.updateSongFile(context, song)) {
                        songs.add(song);
                    }
                }
                DatabaseManager.getInstance().getGreenDaoHelper().updateSongs(songs);
                renamed = songs.size() == songList.size();
            }
        }
        return renamed;
    }

    /**
     * Folder renames succeed or fail on the file-system rename alone; the database is changed only
     * after it succeeds.
     */
    private boolean renameFolder(Folder folder, String newName) {
        if (folder != null) {
            String newPath;
            // The new path keeps everything up to and including the last slash. Example:
            // "/music/old" becomes "/music/" plus "new", so "/music/new". With no slash,
            // lastIndexOf gives -1, so the new path is just the new name.
            newPath = folder.getPath().substring(0, folder.getPath().lastIndexOf("/") + 1) + newName;
            FileOperationResult result = MusicUtils.renameFile(context, newName, folder.getPath());
            if (result.isSuccess()) {
                folder.setName(newName);
                folder.setPath(newPath);
                DatabaseManager.getInstance().getGreenDaoHelper().updateFolder(folder);
                // The song records and PlayerManager.refreshSongs are updated only when the
                // folder has songs.
                List<Song> songList = folder.getSongList();
                if (songList != null && !songList.isEmpty()) {
                    for (Song song : songList) {
                        // Each song path is rebuilt from the new folder path and the song's file
                        // name. The result of updateSongFile is not checked here, unlike in the
                        // album and artist renames.
                        song.setData(newPath + File.separator + song.getNameFile());
                        FileUtils.updateSongFile(context, song);
                    }
                    DatabaseManager.getInstance().getGreenDaoHelper().updateSongs(songList);
                    PlayerManager.refreshSongs(songList);
                }
            }
            return result.isSuccess();
        }
        return false;
    }

    /**
     * The confirmation text is chosen by type and stays empty for other items. Nothing happens
     * unless the positive button is pressed.
     */
    private void confirmDelete(final Object item) {
        String message = "";
        if (item instanceof Album) {
            message = context.getString(R.string.confirm_delete_album);
        } else if (item instanceof Artist) {
            message = context.getString(R.string.confirm_delete_artist);
        } else if (item instanceof Playlist) {
            message = context.getString(R.string.confirm_delete_playlist);
        } else if (item instanceof Folder) {
            message = context.getString(R.string.confirm_delete_folder);
        }

        new MaterialDialog.Builder(context)
                .content(message)
                .negativeText(R.string.msg_cancel)
                .positiveText(R.string.mi_delete)
                .onPositive((dialog, action) -> onDeleteConfirmed(item, dialog, action))
                .build().show();
    }

    /**
     * When permission is needed, a DELETE PendingAction is stored with the item as its only
     * argument, as execute expects. If the context is not a BaseActivity, the delete is dropped.
     */
    private void onDeleteConfirmed(Object item, MaterialDialog dialog, DialogAction action) {
        if (MusicUtils.needsStoragePermission(context, item)) {
            PendingAction pendingAction = new PendingAction(PendingAction.ActionType.DELETE, item);
            if (context instanceof BaseActivity) {
                ((BaseActivity) context).setPendingAction(pendingAction);
                MusicUtils.requestStoragePermission(context);
            }
        } else {
            deleteItem(item);
        }
    }

    /**
     * The loading dialog is shown only when the context is a BaseActivity, and showDeleteResult
     * closes it the same way. The delete runs on the io thread.
     */
    public void deleteItem(Object item) {
        if (context != null && context instanceof BaseActivity) {
            ((BaseActivity) context).showLoadingDialog(context.getString(R.string.lbl_please_wait));
        }
        Observable
                .create((ObservableOnSubscribe<Boolean>) emitter -> deleteItemAsync(item, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(success -> showDeleteResult(item, success));
    }

    /**
     * Albums, artists and playlists are removed from the database only. A folder is deleted on
     * disk first, and its database record is removed only if the file delete succeeds. Other types
     * report success.
     */
    private void deleteItemAsync(Object item, ObservableEmitter<Boolean> emitter) {
        boolean success = true;
        if (item instanceof Album) {
            success = DatabaseManager.getInstance().getGreenDaoHelper().
                    deleteAlbum(((Album) item).getAlbumName());
        } else if (item instanceof Artist) {
            success = DatabaseManager.getInstance().getGreenDaoHelper().
                    deleteArtist(((Artist) item).getArtistName());
        } else if (item instanceof Playlist) {
            success = DatabaseManager.getInstance().getGreenDaoHelper().
                    deletePlayList((Playlist) item);
        } else if (item instanceof Folder) {
            FileOperationResult result = new MusicUtils().deleteFile(context, new File(((Folder) item).getPath()));
            if (result.isSuccess()) {
                DatabaseManager.getInstance().getGreenDaoHelper().deleteFolder((Folder) item);
            }
            success = result.isSuccess();
        }
        emitter.onNext(success);
        emitter.onComplete();
    }

    /**
     * The loading dialog is closed before any message, so it does not stay open on failure.
     */
    private void showDeleteResult(Object item, Boolean success) {
        if (context != null && context instanceof BaseActivity) {
            ((BaseActivity) context).dismissLoadingDialog();
        }
        if (success) {
            if (item instanceof Album) {
                UiUtils.showMessage(context, R.string.msg_delete_album_ok);
            } else if (item instanceof Artist) {
                UiUtils.showMessage(context, R.string.msg_delete_artist_ok);
            } else if (item instanceof Playlist) {
                UiUtils.showMessage(context, R.string.msg_delete_playlist_ok);
            } else if (item instanceof Folder) {
                UiUtils.showMessage(context, R.string.msg_delete_folder_success);
            }
        } else {
            if (item instanceof Album) {
                UiUtils.showMessage(context, R.string.msg_delete_album_failed);
            } else if (item instanceof Artist) {
                UiUtils.showMessage(context, R.string.msg_delete_artist_failed);
            } else if (item instanceof Playlist) {
                UiUtils.showMessage(context, R.string.msg_delete_playlist_failed);
            } else if (item instanceof Folder) {
                UiUtils.showMessage(context, R.string.msg_delete_folder_failed);
            }
        }
    }

    /**
     * Only PLAY checks for an empty list and shows a message; playback starts at index 0. The
     * other actions pass the list to the player, database or share sheet as given.
     */
    private void performSongAction(List<Song> songs, MenuAction action, String title) {
        if (action == MenuAction.PLAY) {
            if (songs.isEmpty()) {
                UiUtils.showMessage(context, R.string.s_no_song_to_play);
            } else {
                PlayerManager.playSongs(songs, 0, true);
            }
        } else if (action == MenuAction.PLAY_NEXT) {
            PlayerManager.playNext(songs);
        } else if (action == MenuAction.ADD_TO_QUEUE) {
            PlayerManager.addToQueue(songs);
        } else if (action == MenuAction.SHUFFLE_ALL) {
            PlayerManager.shuffleSongs(songs, true);
        } else if (action == MenuAction.ADD_TO_FAVORITES) {
            addToFavorites(songs);
        } else if (action == MenuAction.EXCLUDE) {
            DatabaseManager.getInstance().getGreenDaoHelper().excludeSongs(songs, false);
        } else if (action == MenuAction.SHARE) {
            UiUtils.shareSongs(context, songs);
        }
    }

    /**
     * Favorites are written on the io thread. The success message follows on the main thread, and
     * errors are only logged.
     */
    private void addToFavorites(List<Song> songs) {
        Observable
                .create((ObservableOnSubscribe<Boolean>) emitter -> addSongsToFavorites(songs, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(success -> showAddToPlaylistSuccess(success),
                        ItemMenuHandler::logFavoriteError);
    }

    /**
     * If the favorites playlist does not exist it is saved and then read back, so its id is
     * available for the join rows. A song already in favorites is skipped, so adding the same
     * songs twice creates no duplicate rows. The change event is posted only when at least one
     * song was given.
     */
    private static void addSongsToFavorites(List songs, ObservableEmitter<Boolean> emitter) {
        try {
            Playlist favoritePlaylist = DatabaseManager.getInstance().
                    getGreenDaoHelper().
                    getFavoritesPlaylist();
            if (favoritePlaylist == null) {
                DatabaseManager.getInstance().getGreenDaoHelper().saveFavoritesPlaylist();
                favoritePlaylist = DatabaseManager.getInstance().
                        getGreenDaoHelper().
                        getFavoritesPlaylist();
            }
            if (songs != null && !songs.isEmpty()) {
                for (Song item : (List<Song>) songs) {
                    if (!DatabaseManager.getInstance().
                            getGreenDaoHelper().
                            isExistSongInPlayList(item.getId(), favoritePlaylist.getId())) {
                        JoinSongWithPlayList join = new JoinSongWithPlayList();
                        join.setPlaylistId(favoritePlaylist.getId());
                        join.setSongId(item.getId());
                        DatabaseManager.getInstance().
                                getGreenDaoHelper().saveJoin(join);
                    }
                }
                MessageEvent event = new MessageEvent(EventType.PLAYLIST_CHANGED);
                event.setPlaylistId(favoritePlaylist.getId().longValue());
                org.greenrobot.eventbus.EventBus.getDefault().post(event);
            }
            emitter.onNext(true);
        } catch (Exception e) {
            e.printStackTrace();
            emitter.onError(e);
        }
        emitter.onComplete();
    }

    /**
     * The message does not depend on the value received; the emitter only ever sends true.
     */
    private void showAddToPlaylistSuccess(Boolean success) {
        UiUtils.showMessage(context, R.string.msg_add_song_to_playlist_ok);
    }

    private static void logFavoriteError(Throwable throwable) {
        DebugLog.loge(throwable.getMessage());
    }

    /**
     * Returns early while a dialog is already showing, so overlapping renames do not stack
     * dialogs. progress(true, 100) builds an indeterminate spinner.
     */
    private void showProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }

        progressDialog = new MaterialDialog.Builder(context)
                .content(R.string.lbl_please_wait)
                .widgetColor(android.support.v4.content.ContextCompat.getColor(context, R.color.green_common))
                .progress(true, 100)
                .build();
        progressDialog.show();
    }

    /**
     * Clearing the field after dismissal lets the next showProgressDialog build a fresh dialog.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
