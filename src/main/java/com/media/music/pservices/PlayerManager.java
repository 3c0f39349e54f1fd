package com.media.music.pservices;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;

import com.afollestad.materialdialogs.MaterialDialog;
import com.media.music.BaseApplication;
import com.media.music.data.DatabaseManager;
import com.media.music.data.local.dao.GreenDAOHelper;
import com.media.music.data.models.JoinSongWithPlayList;
import com.media.music.data.models.Playlist;
import com.media.music.data.models.Song;
import com.media.music.menu.PendingAction;
import com.media.music.ui.base.BaseActivity;
import com.media.music.utils.UiUtils;
import com.media.music.utils.storage.FileOperationResult;
import com.media.music.utils.storage.FileUtils;
import com.media.music.utils.storage.MusicUtils;
import com.sja.music.mp3.musicplayer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Static front of the player. Playback calls go to the running MusicService; while none runs they
 * do nothing, and the getters answer with an empty song, an empty queue, not playing and 0.
 */
public class PlayerManager {
    /** Set by MusicService while it is alive. */
    static MusicService service;

    public static void playSongs(List<Song> songs, int position, boolean startPlaying) {
        if (service != null) {
            service.playSongs(songs, position, startPlaying);
        }
    }

    /**
     * Turns shuffle on and plays the songs in a random order.
     */
    public static void shuffleSongs(List<Song> songs, boolean startPlaying) {
        if (service != null) {
            service.shuffleSongs(songs, startPlaying);
        }
    }

    /**
     * Plays the queue's song at index, leaving the queue as it is.
     */
    public static void playQueueItem(int index) {
        if (service != null) {
            service.playQueueItem(index);
        }
    }

    public static void resumePlaying() {
        if (service != null) {
            service.resumePlaying();
        }
    }

    public static void pause() {
        if (service != null) {
            service.pause();
        }
    }

    public static void playNextSong() {
        if (service != null) {
            service.playNextSong();
        }
    }

    public static void playPreviousSong() {
        if (service != null) {
            service.playPreviousSong();
        }
    }

    public static void seekTo(int millis) {
        if (service != null) {
            service.seekTo(millis);
        }
    }

    public static void toggleShuffleMode() {
        if (service != null) {
            service.toggleShuffleMode();
        }
    }

    public static void cycleRepeatMode() {
        if (service != null) {
            service.cycleRepeatMode();
        }
    }

    /**
     * Puts the song right after the current one.
     */
    public static void playNext(Song song) {
        playNext(Collections.singletonList(song));
    }

    public static void playNext(List<Song> songs) {
        if (service != null) {
            service.playNext(songs);
        }
    }

    public static void addToQueue(Song song) {
        addToQueue(Collections.singletonList(song));
    }

    public static void addToQueue(List<Song> songs) {
        if (service != null) {
            service.addToQueue(songs);
        }
    }

    public static void removeSong(Song song) {
        if (service != null) {
            service.removeSong(song);
        }
    }

    /**
     * The current song's file is gone: it leaves the queue.
     */
    public static void handleMissingSong() {
        removeSong(getCurrentSong());
    }

    /**
     * The songs were renamed or moved: their queue entries take the new data.
     */
    public static void refreshSongs(List<Song> songs) {
        if (service != null && Looper.myLooper() != Looper.getMainLooper()) {
            // The item menus call this from their io thread; the service's listeners touch views.
            new Handler(Looper.getMainLooper()).post(() -> refreshSongs(songs));
        } else if (service != null) {
            service.refreshSongs(songs);
        }
    }

    public static Song getCurrentSong() {
        return service != null ? service.getCurrentSong() : Song.EMPTY_SONG;
    }

    public static List<Song> getPlayingQueue() {
        return service != null ? service.getPlayingQueue() : new ArrayList<>();
    }

    public static boolean isPlaying() {
        return service != null && service.isPlaying();
    }

    public static int getDuration() {
        return service != null ? service.getDuration() : 0;
    }

    public static int getSongProgressMillis() {
        return service != null ? service.getSongProgressMillis() : 0;
    }

    public static int getShuffleMode() {
        return service != null ? service.getShuffleMode() : 0;
    }

    public static int getRepeatMode() {
        return service != null ? service.getRepeatMode() : 0;
    }

    /**
     * Adds the songs to the favorites playlist, creating it on first use; songs already in it are
     * skipped.
     */
    public static void addSongToFavorites(Song... songs) {
        GreenDAOHelper helper = DatabaseManager.getInstance().getGreenDaoHelper();
        Playlist favorites = helper.getFavoritesPlaylist();
        if (favorites == null) {
            helper.saveFavoritesPlaylist();
            favorites = helper.getFavoritesPlaylist();
        }
        for (Song song : songs) {
            if (!helper.isExistSongInPlayList(song.getId(), favorites.getId())) {
                JoinSongWithPlayList join = new JoinSongWithPlayList();
                join.setPlaylistId(favorites.getId());
                join.setSongId(song.getId());
                helper.saveJoin(join);
            }
        }
        UiUtils.showToast(BaseApplication.appContext, R.string.msg_added_song_to_favorite);
    }

    public static void removeFromPlaylist(Song song, long playlistId) {
        DatabaseManager.getInstance().getGreenDaoHelper().removeSongOutPlaylist(song.getId(), playlistId);
    }

    /**
     * Deletes the song's file, then its row, and takes it out of the queue.
     */
    public static void deleteSong(Context context, Song song) {
        boolean deleted = FileUtils.deleteFile(context, song.getData());
        if (deleted) {
            removeSong(song);
            DatabaseManager.getInstance().getGreenDaoHelper().deleteSong(song);
        }
        UiUtils.showMessage(context, deleted ? R.string.msg_delete_song_ok : R.string.msg_delete_song_failed);
    }

    /**
     * Asks for the song's new name, which becomes its title and, with the old extension, its file
     * name. A file on the SD card waits for the storage grant as a pending RENAME {song, title,
     * file name}.
     */
    public static void renameSong(final Context context, final Song song) {
        new MaterialDialog.Builder(context)
                .title(R.string.lbl_rename_song)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
                .input(context.getString(R.string.lbl_name), song.getTitle(), false, (dialog, input) -> {
                    String newTitle = input.toString().trim();
                    if (newTitle.isEmpty() || newTitle.equals(song.getTitle())) {
                        return;
                    }
                    String name = song.getNameFile();
                    String newFileName = newTitle + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
                    if (MusicUtils.needsStoragePermission(context, song)) {
                        ((BaseActivity) context).setPendingAction(
                                new PendingAction(PendingAction.ActionType.RENAME, song, newTitle, newFileName));
                        MusicUtils.requestStoragePermission(context);
                    } else {
                        renameSong(context, song, newTitle, newFileName);
                    }
                })
                .negativeText(R.string.msg_cancel)
                .positiveText(R.string.lbl_change)
                .show();
    }

    /**
     * Renames the song's file to newFileName in its folder, then writes newTitle to its tag and
     * row.
     */
    public static void renameSong(Context context, Song song, String newTitle, String newFileName) {
        FileOperationResult result = MusicUtils.renameFile(context, newFileName, song.getData());
        if (result.isSuccess()) {
            song.setData(new File(song.getData()).getParent() + File.separator + newFileName);
            song.setTitle(newTitle);
            FileUtils.updateSongFile(context, song);
            DatabaseManager.getInstance().getGreenDaoHelper().updateSong(song);
            refreshSongs(Collections.singletonList(song));
        }
        UiUtils.showMessage(context, result.isSuccess() ? R.string.msg_rename_song_ok : R.string.msg_rename_song_failed);
    }
}
