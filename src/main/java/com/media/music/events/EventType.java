package com.media.music.events;

/**
 * What changed. Most are carried by a MessageEvent; MAIN_TAB_CHANGE, CHANGE_THEME and
 * REQUEST_PERMISSION are posted on the EventBus as they are (MainActivity.onEvent).
 */
public enum EventType {
    SONG_LIST_CHANGED,
    /** A song row was deleted; the MessageEvent carries its path, album and artist. */
    SONG_DELETED,
    SONG_SORT,
    ALBUM_SORT,
    ARTIST_SORT,
    ARTIST_CHANGED,
    ARTIST_LIST_CHANGED,
    PLAYLIST_SORT,
    /** Songs of a playlist changed; the MessageEvent carries the playlist id (101: several). */
    PLAYLIST_CHANGED,
    PLAYLIST_LIST_CHANGED,
    ADD_SONG_TO_PLAYLIST_SORT,
    AUDIO_BOOK_LIST_CHANGED,
    FOLDER_CHANGED,
    FOLDER_LIST_CHANGED,
    MAIN_TAB_CHANGE,
    CHANGE_THEME,
    REQUEST_PERMISSION
}
