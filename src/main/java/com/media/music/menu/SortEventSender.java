/*
 * Posts sort-change events on the default EventBus so that subscribers can re-sort their lists.
 * The several song, album and artist methods each post the same event type for their kind, so a
 * subscriber cannot tell which variant was called. postSortForFragmentTag maps a screen tag to the
 * matching event.
 */
package com.media.music.menu;

import android.content.Context;
import android.util.Log;

import com.media.music.events.EventType;
import com.media.music.events.MessageEvent;

public class SortEventSender {

    private Context context;

    public SortEventSender(Context context) {
        this.context = context;
    }

    public void postSongSort() {
        org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(EventType.SONG_SORT));
    }

    public void postSongSortRefresh() {
        org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(EventType.SONG_SORT));
    }

    public void postSongSortReload() {
        org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(EventType.SONG_SORT));
    }

    public void postSongSortUpdate() {
        org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(EventType.SONG_SORT));
    }

    public void postAlbumSort() {
        org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(EventType.ALBUM_SORT));
    }

    public void postAlbumSortRefresh() {
        org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(EventType.ALBUM_SORT));
    }

    public void postArtistSort() {
        org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(EventType.ARTIST_SORT));
    }

    public void postArtistSortRefresh() {
        org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(EventType.ARTIST_SORT));
    }

    public void postArtistSortReload() {
        org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(EventType.ARTIST_SORT));
    }

    public void postArtistSortUpdate() {
        org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(EventType.ARTIST_SORT));
    }

    public void postArtistSortApply() {
        org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(EventType.ARTIST_SORT));
    }

    public void postArtistSortSelect() {
        org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(EventType.ARTIST_SORT));
    }

    /**
     * Tags are compared exactly and case-sensitively. An unknown tag posts nothing, and a null tag
     * throws at the first equals. For example, "ALBUM" logs the tag and then posts ALBUM_SORT.
     */
    public void postSortForFragmentTag(String fragmentTag) {
        if (fragmentTag.equals("SONG")) {
            postSongSort();
        }
        if (fragmentTag.equals("ADD_SONG_TO_PLAYLIST")) {
            org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(EventType.ADD_SONG_TO_PLAYLIST_SORT));
        }
        // Logged for every tag, including ones that match nothing.
        Log.d("devuser", "fragmentTAg :: " + fragmentTag);
        if (fragmentTag.equals("ALBUM")) {
            postAlbumSort();
        }
        if (fragmentTag.equals("ARTIST")) {
            postArtistSort();
        }
        if (fragmentTag.equals("PLAYLIST")) {
            org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(EventType.PLAYLIST_SORT));
        }
    }
}
