package com.media.music.pservices.playlists;

import android.content.Context;
import android.content.SharedPreferences;

import com.media.music.data.DatabaseManager;
import com.media.music.data.models.Song;
import com.media.music.data.models.sorts.SongSort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The "most played" playlist. The database has no play count, so the counts live in their own
 * preferences file, one per song cursor id.
 */
public class TopSongsProvider {
    private static final String PREFS_NAME = "play_counts";

    private static SharedPreferences counts(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Called by the player each time a song starts.
     */
    public static void countPlay(Context context, Song song) {
        String key = String.valueOf(song.getCursorId());
        counts(context).edit().putInt(key, counts(context).getInt(key, 0) + 1).apply();
    }

    /**
     * The library's songs played at least once, most played first.
     */
    public static List<Song> getSongs(Context context) {
        final SharedPreferences counts = counts(context);
        List<Song> songs = new ArrayList<>();
        for (Song song : DatabaseManager.getInstance().getGreenDaoHelper().getSongList(SongSort.NAME, true)) {
            if (counts.contains(String.valueOf(song.getCursorId()))) {
                songs.add(song);
            }
        }
        Collections.sort(songs, (a, b) -> counts.getInt(String.valueOf(b.getCursorId()), 0)
                - counts.getInt(String.valueOf(a.getCursorId()), 0));
        return songs;
    }
}
