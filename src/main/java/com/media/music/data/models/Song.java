package com.media.music.data.models;

import java.io.File;

/**
 * One audio file of the library, stored in table "SONG". cursorId is the MediaStore _ID, which
 * audio books (TrackId) and history rows point to; id is the database key that playlist joins use.
 * The fields are public because callers read them directly. MusicPreferences stores a Song as JSON
 * with Gson, so every field here must stay readable by Gson.
 */
public class Song {

    /** Stand-in returned when there is no session or no row for a path. */
    public static final Song EMPTY_SONG = new Song(-1, "", -1, -1, -1, "", -1, -1, "", -1, "");

    public Long id;
    public int cursorId;
    public String title;
    public int trackNumber;
    public int year;
    /** Length in milliseconds. */
    public long duration;
    /** Absolute path of the file. */
    public String data;
    public long dateModified;
    public int albumId;
    public String albumName;
    public int artistId;
    public String artistName;
    public Long folderId;
    public boolean exclude;
    /** Excluded from the song list only, set together with exclude. */
    public boolean excludeOnlySongList;

    /** Not stored: the song's order in the audio book list. */
    private int posInPlaylist;
    /** Not stored: true when the song was loaded as an audio book. */
    private boolean fromAudioBook;

    /** Used by MediaScanner; id and folderId stay null, so saving inserts a new row. */
    public Song(int cursorId, String title, int trackNumber, int year, long duration, String data,
                long dateModified, int albumId, String albumName, int artistId, String artistName) {
        this.cursorId = cursorId;
        this.title = title;
        this.trackNumber = trackNumber;
        this.year = year;
        this.duration = duration;
        this.data = data;
        this.dateModified = dateModified;
        this.albumId = albumId;
        this.albumName = albumName;
        this.artistId = artistId;
        this.artistName = artistName;
    }

    public Song(Long id, int cursorId, String title, int trackNumber, int year, long duration,
                String data, long dateModified, int albumId, String albumName, int artistId,
                String artistName, Long folderId, boolean exclude, boolean excludeOnlySongList) {
        this(cursorId, title, trackNumber, year, duration, data, dateModified, albumId, albumName,
                artistId, artistName);
        this.id = id;
        this.folderId = folderId;
        this.exclude = exclude;
        this.excludeOnlySongList = excludeOnlySongList;
    }

    public Song() {
    }

    /** The file name of data, with its extension. */
    public String getNameFile() {
        return new File(data).getName();
    }

    /**
     * Songs are the same row when their ids match (AddSongPresenter's membership test). An unsaved
     * song (null id) equals only itself.
     */
    @Override
    public boolean equals(Object obj) {
        return this == obj || obj instanceof Song && id != null && id.equals(((Song) obj).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getCursorId() {
        return cursorId;
    }

    public void setCursorId(int cursorId) {
        this.cursorId = cursorId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTrackNumber() {
        return trackNumber;
    }

    public void setTrackNumber(int trackNumber) {
        this.trackNumber = trackNumber;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public long getDateModified() {
        return dateModified;
    }

    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    public int getAlbumId() {
        return albumId;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public int getArtistId() {
        return artistId;
    }

    public void setArtistId(int artistId) {
        this.artistId = artistId;
    }

    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public Long getFolderId() {
        return folderId;
    }

    public void setFolderId(Long folderId) {
        this.folderId = folderId;
    }

    public boolean getExclude() {
        return exclude;
    }

    public void setExclude(boolean exclude) {
        this.exclude = exclude;
    }

    public boolean getExcludeOnlySongList() {
        return excludeOnlySongList;
    }

    public void setExcludeOnlySongList(boolean excludeOnlySongList) {
        this.excludeOnlySongList = excludeOnlySongList;
    }

    public int getPosInPlaylist() {
        return posInPlaylist;
    }

    public void setPosInPlaylist(int posInPlaylist) {
        this.posInPlaylist = posInPlaylist;
    }

    public boolean isFromAudioBook() {
        return fromAudioBook;
    }

    public void setFromAudioBook(boolean fromAudioBook) {
        this.fromAudioBook = fromAudioBook;
    }
}
