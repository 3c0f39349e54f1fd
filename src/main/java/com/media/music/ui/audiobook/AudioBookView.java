/*
 * Callback the presenter uses to give the fragment the songs and audiobooks it loaded; it also
 * receives song-row events.
 */
package com.media.music.ui.audiobook;

import com.media.music.data.models.AudioBook;
import com.media.music.data.models.Song;
import com.media.music.ui.base.BaseView;
import com.media.music.ui.songs.SongItemListener;

import java.util.List;

public interface AudioBookView extends BaseView, SongItemListener {

  void showSongsAndBooks(List<Song> songs, List<AudioBook> audioBooks);
}
