/*
 * Reads and writes the player's user settings in key-value storage through static SharedPreference
 * calls, with one key constant per setting. Each setting has a setter and a getter that supplies
 * its own default when the key is unset: sort fields default to NAME, sort directions to
 * ascending, and most on/off switches to off. Sort choices are stored as enum text and read back
 * with valueOf. Two settings go beyond a plain value. Visible tabs are stored as a bracketed list
 * with each index offset by 30, and the current song is stored as Gson JSON and checked against
 * the file system when it is read.
 */
package com.media.music.data.local.preferences;

import android.content.Context;

import com.google.gson.GsonBuilder;
import com.media.music.data.models.Song;
import com.media.music.data.models.sorts.AlbumSort;
import com.media.music.data.models.sorts.ArtistSort;
import com.media.music.data.models.sorts.PlaylistSort;
import com.media.music.data.models.sorts.SongSort;
import com.media.music.pservices.PlayerManager;
import com.utility.SharedPreference;

import java.io.File;
import java.util.Arrays;

public class MusicPreferences {

    /**
     * Each key is a separate string, and changing one leaves the value stored under the old text
     * unreachable, so its getter falls back to the default.
     */
    private static final String MUSICPLAYER_TAB_SHOWED = "com.media.music.mp3.musicplayerTAB_SHOWED";
    private static final String MUSICPLAYER_FIRST_APP_OPENED =
            "com.media.music.mp3.musicplayerFIRST_APP_OPENED";
    private static final String MUSICPLAYER_SONG_SORT_BY = "com.media.music.mp3.musicplayerSONG_SORT_BY";
    private static final String MUSICPLAYER_ADDSONGPLAYLIST_SORT_BY = "com.media.music.mp3.musicplayerADDSONGPLAYLIST_SORT_BY";
    private static final String MUSICPLAYER_ALBUM_SORT_BY = "com.media.music.mp3.musicplayerALBUM_SORT_BY";
    private static final String MUSICPLAYER_ARTIST_SORT_BY = "com.media.music.mp3.musicplayerARTIST_SORT_BY";
    private static final String MUSICPLAYER_PLAYLIST_SORT_BY = "com.media.music.mp3.musicplayerPLAYLIST_SORT_BY";
    private static final String MUSICPLAYER_SONG_SORT_ASCENDING = "com.media.music.mp3.musicplayerSONG_SORT_ASCENDING";
    private static final String MUSICPLAYER_ADD_SONG_PLAYLIST_SORT_ASCENDING =
            "com.media.music.mp3.musicplayerADD_SONG_PLAYLIST_SORT_ASCENDING";
    private static final String MUSICPLAYER_ALBUM_SORT_ASCENDING =
            "com.media.music.mp3.musicplayerALBUM_SORT_ASCENDING";
    private static final String MUSICPLAYER_ARTIST_SORT_ASCENDING =
            "com.media.music.mp3.musicplayerARTIST_SORT_ASCENDING";
    private static final String MUSICPLAYER_PLAYLIST_SORT_ASCENDING =
            "com.media.music.mp3.musicplayerPLAYLIST_SORT_ASCENDING";
    private static final String MUSICPLAYER_DEFAULT_BACKGROUND_PLAYING_PLAYER =
            "com.media.music.mp3.musicplayerDEFAULT_BACKGROUND_PLAYING_PLAYER";
    private static final String MUSICPLAYER_TIMER_SONG = "com.media.music.mp3.musicplayerTIMER_SONG";
    private static final String MUSICPLAYER_GRID_ALBUM = "com.media.music.mp3.musicplayerGRID_ALBUM";
    private static final String MUSICPLAYER_ON_OFF_HIDE_SONG =
            "com.media.music.mp3.musicplayerON_OFF_HIDE_SONG";
    private static final String MUSICPLAYER_DURATION_HIDE_SONG =
            "com.media.music.mp3.musicplayerDURATION_HIDE_SONG";
    private static final String MUSICPLAYER_ON_OFF_FADE_VOLUME =
            "com.media.music.mp3.musicplayerON_OFF_FADE_VOLUME";
    private static final String MUSICPLAYER_ON_OFF_SHAKE_HAND =
            "com.media.music.mp3.musicplayerON_OFF_SHAKE_HAND";
    private static final String MUSICPLAYER_ON_OFF_PLAY_LOCKSCREEN = "com.media.music.mp3.musicplayerON_OFF_PLAY_LOCKSCREEN";
    private static final String MUSICPLAYER_SMART_PLAYLIST_SHOW = "com.media.music.mp3.musicplayerSMART_PLAYLIST_SHOW";

    private static final String MUSICPLAYER_SAVE_PLAYED_SONG = "com.media.music.mp3.musicplayerSAVE_PLAYED_SONG";
    private static final String MUSICPLAYER_CURRENT_SONG = "com.media.music.mp3.musicplayerCURRENT_SONG";

    /**
     * set tab showed
     */
    public static void setTabsShowed(Context mContext, Integer[] tabs) {
        // Tab indexes are stored offset by 30
        if (tabs.length > 0 && tabs[0] < 30) {
            // Only tabs[0] decides whether the offset is added. {0, 2, 5} becomes {30, 32, 35},
            // while an array whose first entry is already 30 or more is stored as given.
            for (int i = 0; i < tabs.length; i++) {
                // This writes into the caller's array, so after the call its entries hold the
                // offset values.
                tabs[i] += 30;
            }
        }
        // Arrays.toString writes text such as "[30, 32, 35]" with a space after each comma, which
        // getTabsShowed strips with trim after splitting on commas.
        SharedPreference.setString(mContext, MUSICPLAYER_TAB_SHOWED, Arrays.toString(tabs));
    }

    public static Integer[] getTabsShowed(Context mContext) {
        // When nothing is stored, the default lists all seven tabs with the offset, which decodes
        // to 0 through 6, the same as the fallback below.
        String[] tabsShowed = SharedPreference.getString(mContext, MUSICPLAYER_TAB_SHOWED, "[30,31,32,33,34," +
                        "35,36]")
                .replace("[", "")
                .replace("]", "")
                .split(",");
        Integer[] tabInt = new Integer[tabsShowed.length];
        // Only the first entry is checked against the offset. Stored text that is empty or whose
        // first value is below 30 is ignored, and all seven tabs are returned.
        if (tabsShowed.length > 0 && !tabsShowed[0].trim().isEmpty() && Integer.parseInt(tabsShowed[0].trim()) >= 30) {
            // Every entry is parsed, so a later entry that is not a number throws
            // NumberFormatException instead of falling back.
            for (int i = 0; i < tabInt.length; i++) {
                // Stored text "[35, 30, 32]" gives {5, 0, 2}, which the sort below turns into {0,
                // 2, 5}.
                tabInt[i] = Integer.parseInt(tabsShowed[i].trim()) - 30;
            }
            // Because of this sort, the order passed to setTabsShowed is not kept, only which tabs
            // are in it.
            Arrays.sort(tabInt);
            return tabInt;
        } else {
            return new Integer[]{0, 1, 2, 3, 4, 5, 6};
        }
    }

    /**
     * set first app is opened
     */
    public static void setFirstAppOpened(Context mContext, boolean isFirst) {
        SharedPreference.setBoolean(mContext, MUSICPLAYER_FIRST_APP_OPENED, isFirst);
    }

    public static boolean isFirstAppOpened(Context mContext) {
        // Defaults to true, so a first open is reported until setFirstAppOpened is called with
        // false.
        return SharedPreference.getBoolean(mContext, MUSICPLAYER_FIRST_APP_OPENED, true);
    }

    /**
     * set value sort by for song
     */
    public static void setSongSort(Context mContext, SongSort value) {
        // The getter reads this text back with valueOf, so it only round-trips while toString
        // returns the constant's name.
        SharedPreference.setString(mContext, MUSICPLAYER_SONG_SORT_BY, value.toString());
    }

    public static SongSort getSongSort(Context mContext) {
        // valueOf throws IllegalArgumentException when the stored text matches no SongSort
        // constant, for instance after a constant is renamed; the same holds for the other sort
        // getters.
        return SongSort.valueOf(SharedPreference.getString(mContext,
                MUSICPLAYER_SONG_SORT_BY,
                SongSort.NAME.toString()));
    }

    /**
     * set value sort by for song in dialog add song to playlist
     */
    public static void setAddSongPlaylistSort(Context mContext, SongSort value) {
        SharedPreference.setString(mContext, MUSICPLAYER_ADDSONGPLAYLIST_SORT_BY, value.toString());
    }

    /**
     * This uses a key separate from the main song list, so the add-to-playlist dialog keeps its
     * own sort field; both default to NAME.
     */
    public static SongSort getAddSongPlaylistSort(Context mContext) {
        return SongSort.valueOf(SharedPreference.getString(mContext, MUSICPLAYER_ADDSONGPLAYLIST_SORT_BY,
                SongSort.NAME.toString()));
    }

    /**
     * set value sort by for album
     */
    public static void setAlbumSort(Context mContext, AlbumSort value) {
        SharedPreference.setString(mContext, MUSICPLAYER_ALBUM_SORT_BY, value.toString());
    }

    public static AlbumSort getAlbumSort(Context mContext) {
        return AlbumSort.valueOf(SharedPreference.getString(mContext,
                MUSICPLAYER_ALBUM_SORT_BY,
                AlbumSort.NAME.toString()));
    }

    /**
     * set value sort by for artist
     */
    public static void setArtistSort(Context mContext, ArtistSort value) {
        SharedPreference.setString(mContext, MUSICPLAYER_ARTIST_SORT_BY, value.toString());
    }

    public static ArtistSort getArtistSort(Context mContext) {
        return ArtistSort.valueOf(SharedPreference.getString(mContext,
                MUSICPLAYER_ARTIST_SORT_BY,
                ArtistSort.NAME.toString()));
    }

    /**
     * set value sort by for playlist
     */
    public static void setPlaylistSort(Context mContext, PlaylistSort value) {
        SharedPreference.setString(mContext, MUSICPLAYER_PLAYLIST_SORT_BY, value.toString());
    }

    public static PlaylistSort getPlaylistSort(Context mContext) {
        return PlaylistSort.valueOf(SharedPreference.getString(mContext,
                MUSICPLAYER_PLAYLIST_SORT_BY,
                PlaylistSort.NAME.toString()));
    }

    /**
     * set Song sort ascending by value
     */
    public static void setSongSortAscending(Context mContext, boolean value) {
        SharedPreference.setBoolean(mContext, MUSICPLAYER_SONG_SORT_ASCENDING, value);
    }

    public static boolean isSongSortAscending(Context mContext) {
        // Each sort direction getter returns true, meaning ascending, until a value has been set
        // for that list.
        return SharedPreference.getBoolean(mContext, MUSICPLAYER_SONG_SORT_ASCENDING, true);
    }


    /**
     * set add song to playlist Song sort ascending by value
     */
    public static void setAddSongPlaylistSortAscending(Context mContext, boolean value) {
        SharedPreference.setBoolean(mContext, MUSICPLAYER_ADD_SONG_PLAYLIST_SORT_ASCENDING, value);
    }

    public static boolean isAddSongPlaylistSortAscending(Context mContext) {
        return SharedPreference.getBoolean(mContext,
                MUSICPLAYER_ADD_SONG_PLAYLIST_SORT_ASCENDING,
                true);
    }

    /**
     * set Album Song sort ascending by value
     */
    public static void setAlbumSortAscending(Context mContext, boolean value) {
        SharedPreference.setBoolean(mContext, MUSICPLAYER_ALBUM_SORT_ASCENDING, value);
    }

    public static boolean isAlbumSortAscending(Context mContext) {
        return SharedPreference.getBoolean(mContext, MUSICPLAYER_ALBUM_SORT_ASCENDING, true);
    }

    /**
     * set Artist Song sort ascending by value
     */
    public static void setArtistSortAscending(Context mContext, boolean value) {
        SharedPreference.setBoolean(mContext, MUSICPLAYER_ARTIST_SORT_ASCENDING, value);
    }

    public static boolean isArtistSortAscending(Context mContext) {
        return SharedPreference.getBoolean(mContext, MUSICPLAYER_ARTIST_SORT_ASCENDING, true);
    }

    /**
     * set Playlist Song sort ascending by value
     */
    public static void setPlaylistSortAscending(Context mContext, boolean value) {
        SharedPreference.setBoolean(mContext, MUSICPLAYER_PLAYLIST_SORT_ASCENDING, value);
    }

    public static boolean isPlaylistSortAscending(Context mContext) {
        return SharedPreference.getBoolean(mContext, MUSICPLAYER_PLAYLIST_SORT_ASCENDING, true);
    }

    /**
     * @return the last value of {@link #setDefaultBackgroundPlayingPlayer(Context, int)}
     */
    public static int getDefaultBackgroundPlayingPlayer(Context mContext) {
        // Returns 4 until setDefaultBackgroundPlayingPlayer has stored a value.
        return SharedPreference.getInt(mContext,
                MUSICPLAYER_DEFAULT_BACKGROUND_PLAYING_PLAYER,
                4);
    }

    /**
     * Set the player that will be used while in background
     */
    public static void setDefaultBackgroundPlayingPlayer(Context mContext, int appPlayer) {
        SharedPreference.setInt(mContext, MUSICPLAYER_DEFAULT_BACKGROUND_PLAYING_PLAYER, appPlayer);
    }

    public static long getTimerSong(Context mContext) {
        // Returns 0 until setTimerSong has stored a value.
        return SharedPreference.getLong(mContext, MUSICPLAYER_TIMER_SONG, 0L);
    }

    public static void setTimerSong(Context mContext, long value) {
        SharedPreference.setLong(mContext, MUSICPLAYER_TIMER_SONG, value);
    }

    public static boolean isGridAlbum(Context mContext) {
        return SharedPreference.getBoolean(mContext, MUSICPLAYER_GRID_ALBUM, false);
    }

    public static void setGridAlbum(Context mContext, boolean value) {
        SharedPreference.setBoolean(mContext, MUSICPLAYER_GRID_ALBUM, value);
    }

    public static void setOnOffHideSong(Context mContext, boolean value) {
        SharedPreference.setBoolean(mContext, MUSICPLAYER_ON_OFF_HIDE_SONG, value);
    }

    public static boolean isOnOffHideSong(Context mContext) {
        return SharedPreference.getBoolean(mContext, MUSICPLAYER_ON_OFF_HIDE_SONG, false);
    }

    public static void setDurationHideSong(Context mContext, long value) {
        SharedPreference.setLong(mContext, MUSICPLAYER_DURATION_HIDE_SONG, value);
    }

    public static long getDurationHideSong(Context mContext) {
        // Returns 3000 until setDurationHideSong has stored a value.
        return SharedPreference.getLong(mContext, MUSICPLAYER_DURATION_HIDE_SONG, 3000L);
    }

    public static void setOnOffFadeVolume(Context mContext, boolean value) {
        SharedPreference.setBoolean(mContext, MUSICPLAYER_ON_OFF_FADE_VOLUME, value);
    }

    public static boolean isOnOffFadeVolume(Context mContext) {
        return SharedPreference.getBoolean(mContext, MUSICPLAYER_ON_OFF_FADE_VOLUME, false);
    }

    public static void setOnOffShakeHand(Context mContext, boolean value) {
        SharedPreference.setBoolean(mContext, MUSICPLAYER_ON_OFF_SHAKE_HAND, value);
    }

    public static boolean isOnOffShakeHand(Context mContext) {
        return SharedPreference.getBoolean(mContext, MUSICPLAYER_ON_OFF_SHAKE_HAND, false);
    }

    public static void setOnOffPlayLockscreen(Context mContext, boolean value) {
        SharedPreference.setBoolean(mContext, MUSICPLAYER_ON_OFF_PLAY_LOCKSCREEN, value);
    }

    public static boolean isOnOffPlayLockscreen(Context mContext) {
        return SharedPreference.getBoolean(mContext, MUSICPLAYER_ON_OFF_PLAY_LOCKSCREEN, false);
    }

    public static boolean isSmartPlaylistShow(Context mContext) {
        // Defaults to false, so the smart playlist stays hidden until showSmartPlaylist runs;
        // hideSmartPlaylist and showSmartPlaylist both write this one key.
        return SharedPreference.getBoolean(mContext, MUSICPLAYER_SMART_PLAYLIST_SHOW, false);
    }

    public static void hideSmartPlaylist(Context mContext) {
        SharedPreference.setBoolean(mContext, MUSICPLAYER_SMART_PLAYLIST_SHOW, false);
    }

    public static void showSmartPlaylist(Context mContext) {
        SharedPreference.setBoolean(mContext, MUSICPLAYER_SMART_PLAYLIST_SHOW, true);
    }

    public static boolean isSavePlayedSong(Context mContext) {
        return SharedPreference.getBoolean(mContext, MUSICPLAYER_SAVE_PLAYED_SONG, false);
    }

    public static void setSavePlayedSong(Context mContext, boolean value) {
        SharedPreference.setBoolean(mContext, MUSICPLAYER_SAVE_PLAYED_SONG, value);
    }

    public static void setCurrentSong(Context mContext, Song song) {
        // A new Gson instance serializes the whole Song; a null song is written as the JSON text
        // "null".
        SharedPreference.setString(mContext, MUSICPLAYER_CURRENT_SONG, new GsonBuilder().create().toJson(song));
    }

    public static Song getCurrentSong(Context mContext) {
        // The null default separates a song that was never saved from one that was.
        String json = SharedPreference.getString(mContext, MUSICPLAYER_CURRENT_SONG, null);
        // A saved song is returned only while the file at its data path still exists. When no song
        // was saved, or the saved one cannot be used, the result comes from
        // PlayerManager.getCurrentSong instead.
        if (json != null) {
            Song song = new GsonBuilder().create().fromJson(json, Song.class);
            // Stored text "null" parses to a null Song, which falls through to the PlayerManager
            // call.
            if (song != null) {
                // song.data is treated as a file path, and new File throws NullPointerException if
                // it is null.
                File file = new File(song.data);
                if (file.exists()) return song;
            }
            return PlayerManager.getCurrentSong();
        } else {
            return PlayerManager.getCurrentSong();
        }
    }
}
