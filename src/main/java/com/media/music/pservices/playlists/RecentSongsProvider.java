package com.media.music.pservices.playlists;

import android.content.Context;

import com.media.music.data.DatabaseManager;
import com.media.music.data.models.Song;
import com.media.music.data.models.sorts.SongSort;

import java.util.List;

/**
 * The "recently added" playlist: the library's songs, newest file first.
 */
public class RecentSongsProvider {

    public static List<Song> getSongs(Context context) {
        return DatabaseManager.getInstance().getGreenDaoHelper().getSongList(SongSort.DATE_MODIFIED, false);
    }
}
