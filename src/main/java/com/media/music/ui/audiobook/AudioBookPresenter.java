/*
 * Loads the audiobook songs and the book list from the GreenDAO helper and hands them to the
 * attached view. It reloads whenever a song-deleted or audiobook-list-changed event arrives on the
 * main thread. Reordered song lists are written back on one background thread shared by every
 * instance. A new save flags the previous task, so a queued order that has not started yet is
 * skipped. The owner must call onDestroy to detach the view and unregister from EventBus.
 */
package com.media.music.ui.audiobook;

import android.content.Context;
import android.util.Log;

import com.media.music.data.DatabaseManager;
import com.media.music.events.EventType;
import com.media.music.events.MessageEvent;
import com.media.music.data.local.dao.GreenDAOHelper;
import com.media.music.data.models.AudioBook;
import com.media.music.data.models.Song;
import com.media.music.ui.base.BasePresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AudioBookPresenter extends BasePresenter<AudioBookView> {

  /**
   * Static, so one single-thread executor serves every presenter and runs saves one after another
   * in submit order; it is created on the first save.
   */
  private static ExecutorService executorService;
  private Context context;
  private GreenDAOHelper dataManager;
  private List<Song> songs;
  private List<AudioBook> audioBooks;
  private SongOrderSaver songOrderSaver;

  public AudioBookPresenter(Context context) {
    this.context = context;
    dataManager = DatabaseManager.getInstance().getGreenDaoHelper();
    EventBus.getDefault().register(this);
  }

  public void onDestroy() {
    detachView();
    EventBus.getDefault().unregister(this);
  }

  public void loadData() {
    // With no view attached the query is skipped entirely, so a load after onDestroy does nothing.
    if (getMvpView() != null) {
      songs = dataManager.getAllSongsInAudioBook();
      audioBooks = dataManager.getAudioBooks();
      getMvpView().showSongsAndBooks(songs, audioBooks);
    }
  }

  public void saveSongOrder(List<Song> songs) {
    if (songOrderSaver != null) {
      songOrderSaver.cancel();
    }
    // Copying the list means later changes to the caller's list do not alter what this task
    // writes.
    songOrderSaver = new SongOrderSaver(new ArrayList<>(songs), dataManager);
    if (executorService == null) {
      executorService = Executors.newSingleThreadExecutor();
    }
    executorService.submit(songOrderSaver);
  }

  private class SongOrderSaver implements Runnable {

    private volatile boolean cancelled = false;
    private ArrayList<Song> songs;
    private GreenDAOHelper dataManager;

    public SongOrderSaver(ArrayList<Song> songs, GreenDAOHelper dataManager) {
      this.songs = songs;
      this.dataManager = dataManager;
    }

    public void cancel() {
      cancelled = true;
    }

    @Override
    public void run() {
      // A task cancelled before the executor reaches it returns without writing; once the write
      // has begun, the flag is no longer checked.
      if (cancelled) {
        return;
      }
      try {
        dataManager.saveSongOrderInAudioSong(songs);
      } catch (Exception e) {
        Log.e("music", "save order fail: " + e.getMessage(), e);
      }
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(MessageEvent event) {
    if (event.getType() == EventType.SONG_DELETED) {
      loadData();
    } else if (event.getType() == EventType.AUDIO_BOOK_LIST_CHANGED) {
      loadData();
    }
  }
}
