/*
 * Groups a list of songs into artist and album summaries, each wrapped in an RxJava Observable
 * that emits one list and then completes. Entries are matched by exact name through linear scans.
 * The try-increment helpers raise the track count of the first entry whose name matches and report
 * whether they found one. When they find none, the builders add a new entry built from that song.
 * An artist's album count rises only when one of its songs creates a new album. Artwork URIs are
 * formed by appending the song's album id to the media store album-art content URI.
 */
package com.media.music.menu;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import android.content.ContentUris;
import android.net.Uri;

import com.media.music.data.models.Album;
import com.media.music.data.models.Artist;
import com.media.music.data.models.Song;
import com.utility.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class MediaListBuilder {

    public static Observable<List<Artist>> loadArtists(final List<Song> songs) {
        // Observable.create runs the build only when subscribed, and again for each new
        // subscriber.
        return Observable.create(emitter -> buildArtists(songs, emitter));
    }

    /**
     * Trace with songs (artist A, album X), (A, Y), (B, X). Song 1 adds artist A and album X, and
     * A's album count rises. Song 2 raises A's track count, adds album Y, and A's album count
     * rises again. Song 3 adds artist B, but album X already exists, so X's track count rises and
     * B's album count is not raised. Albums are therefore keyed by name alone. A null name becomes
     * the string "null" through String.valueOf. A null or empty name never matches an existing
     * entry, so such a song always adds a new entry.
     */
    private static void buildArtists(List songs, ObservableEmitter emitter) {
        List<Artist> artists = new ArrayList<>();
        List<Album> albums = new ArrayList<>();
        if (songs != null && !songs.isEmpty()) {
            Uri artworkUri = Uri.parse("content://media/external/audio/albumart");
            for (Song song : (List<Song>) songs) {
                try {
                    if (!tryIncrementArtistTracks(String.valueOf(song.artistName), artists, song)) {
                        Uri artworkPath = ContentUris.withAppendedId(artworkUri, song.albumId);
                        artists.add(new Artist(String.valueOf(song.artistName), 0, 1, artworkPath));
                    }

                    if (!tryIncrementAlbumTracks(String.valueOf(song.albumName), albums, song)) {
                        Uri artworkPath = ContentUris.withAppendedId(artworkUri, song.albumId);
                        albums.add(new Album(song.albumId, String.valueOf(song.albumName), song.getArtistName(), 1, artworkPath));
                        // This gets the raw artistName rather than its String.valueOf form, so
                        // with a null artist name no artist's album count is raised.
                        incrementArtistAlbumCount(song.artistName, artists);
                    }
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
            }
        }
        // Exactly one list is always emitted, and it is empty when songs is null or empty.
        emitter.onNext(artists);
        emitter.onComplete();
    }

    public static Observable<List<Album>> loadAlbums(final List<Song> songs) {
        return Observable.create(emitter -> buildAlbums(songs, emitter));
    }

    /**
     * Same album grouping as in buildArtists, without artist counts. Each album keeps the album
     * id, artist and artwork of the first song that created it.
     */
    private static void buildAlbums(List songs, ObservableEmitter emitter) {
        List<Album> albums = new ArrayList<>();
        if (songs != null && !songs.isEmpty()) {
            Uri artworkUri = Uri.parse("content://media/external/audio/albumart");
            for (Song song : (List<Song>) songs) {
                try {
                    if (!tryIncrementAlbumTracks(String.valueOf(song.albumName), albums, song)) {
                        Uri artworkPath = ContentUris.withAppendedId(artworkUri, song.albumId);
                        albums.add(new Album(song.albumId, String.valueOf(song.albumName), String.valueOf(song.artistName), 1, artworkPath));
                    }
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
            }
        }
        emitter.onNext(albums);
        emitter.onComplete();
    }

    public static boolean tryIncrementArtistTracks(String artistName, List<Artist> artists, Song song) {
        // Returning false makes the caller add a new entry. This happens for a null or empty name
        // as well as for an empty list.
        if (artistName == null || artistName.isEmpty() || artists.isEmpty()) {
            return false;
        }
        for (Artist artist : artists) {
            if (artist != null) {
                try {
                    // The comparison is exact and case-sensitive, and only the first match is
                    // counted.
                    if (artist.getArtistName() != null && artist.getArtistName().equals(artistName)) {
                        artist.setNoOfTracks(artist.getNoOfTracks() + 1);
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    public static boolean tryIncrementAlbumTracks(String albumName, List<Album> albums, Song song) {
        if (albumName == null || albumName.isEmpty() || albums.isEmpty()) {
            return false;
        }
        for (Album album : albums) {
            if (album != null) {
                try {
                    if (album.getAlbumName() != null && album.getAlbumName().equals(albumName)) {
                        album.setNoOfTracks(album.getNoOfTracks() + 1);
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    public static void incrementArtistAlbumCount(String artistName, List<Artist> artists) {
        // Does nothing when no artist matches or the name is null or empty.
        if (artistName == null || artistName.isEmpty() || artists.isEmpty()) {
            return;
        }
        for (Artist artist : artists) {
            if (artist != null) {
                try {
                    if (artist.getArtistName() != null && artist.getArtistName().equals(artistName)) {
                        artist.setNoOfAlbums(artist.getNoOfAlbums() + 1);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
