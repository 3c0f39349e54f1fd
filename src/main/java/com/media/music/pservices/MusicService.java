package com.media.music.pservices;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.media.music.data.DatabaseManager;
import com.media.music.data.local.dao.GreenDAOHelper;
import com.media.music.data.local.preferences.MusicPreferences;
import com.media.music.data.models.AudioBook;
import com.media.music.data.models.Song;
import com.media.music.events.MusicEvent;
import com.media.music.playback.state.PlaybackState;
import com.media.music.pservices.listener.PlayerServiceListener;
import com.media.music.pservices.playlists.TopSongsProvider;
import com.utility.DebugLog;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Plays the queue through one MediaPlayer. It tells its listeners (the bound activities) and posts
 * MusicEvents on every change, and records history, play counts and played positions.
 * Shuffle 0 is off, 1 on; repeat 0 is off, 1 all, 2 one.
 */
public class MusicService extends Service implements MediaPlayer.OnCompletionListener {
    private final IBinder binder = new LocalBinder();
    private final List<PlayerServiceListener> listeners = new ArrayList<>();
    private MediaPlayer player;
    /** True once the current song is loaded; false after an open failed or a song completed. */
    private boolean prepared;
    /** The songs in the order they were given; playingQueue is this order, or shuffled. */
    private List<Song> originalQueue = new ArrayList<>();
    private List<Song> playingQueue = new ArrayList<>();
    private int position = -1;
    private int shuffleMode;
    private int repeatMode;

    public class LocalBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    private interface Call {
        void on(PlayerServiceListener listener);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        player = new MediaPlayer();
        player.setOnCompletionListener(this);
        PlayerManager.service = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        saveProgress();
        player.release();
        PlayerManager.service = null;
        super.onDestroy();
    }

    public void addListener(PlayerServiceListener listener) {
        listeners.add(listener);
    }

    public void removeListener(PlayerServiceListener listener) {
        listeners.remove(listener);
    }

    private void tell(Call call) {
        for (PlayerServiceListener listener : new ArrayList<>(listeners)) {
            call.on(listener);
        }
    }

    private void post(PlaybackState state) {
        EventBus.getDefault().post(new MusicEvent(state));
    }

    Song getCurrentSong() {
        return position >= 0 && position < playingQueue.size() ? playingQueue.get(position) : Song.EMPTY_SONG;
    }

    List<Song> getPlayingQueue() {
        return playingQueue;
    }

    boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    int getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    int getSongProgressMillis() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    int getShuffleMode() {
        return shuffleMode;
    }

    int getRepeatMode() {
        return repeatMode;
    }

    /**
     * An empty list leaves the queue as it is. The song being left keeps its progress before the
     * queue is replaced.
     */
    void playSongs(List<Song> songs, int startPosition, boolean startPlaying) {
        if (songs.isEmpty()) {
            return;
        }
        saveProgress();
        prepared = false;
        originalQueue = new ArrayList<>(songs);
        buildQueue(startPosition);
        tell(PlayerServiceListener::onQueueChanged);
        open(position, startPlaying);
    }

    /**
     * Turns shuffle on and plays the songs in a random order.
     */
    void shuffleSongs(List<Song> songs, boolean startPlaying) {
        if (songs.isEmpty()) {
            return;
        }
        shuffleMode = 1;
        tell(PlayerServiceListener::onShuffleModeChanged);
        playSongs(songs, new Random().nextInt(songs.size()), startPlaying);
    }

    /**
     * playingQueue becomes a copy of originalQueue with position on its song at index first. With
     * shuffle on, that song comes first and the others follow in a random order, each once.
     */
    private void buildQueue(int first) {
        playingQueue = new ArrayList<>(originalQueue);
        position = first;
        if (shuffleMode == 1) {
            Song head = playingQueue.remove(first);
            Collections.shuffle(playingQueue);
            playingQueue.add(0, head);
            position = 0;
        }
    }

    void playQueueItem(int index) {
        open(index, true);
    }

    void resumePlaying() {
        if (!prepared) {
            if (!playingQueue.isEmpty()) {
                open(position, true);
            }
            return;
        }
        player.start();
        post(PlaybackState.STARTED);
        tell(PlayerServiceListener::onPlayStateChanged);
    }

    void pause() {
        if (isPlaying()) {
            player.pause();
            saveProgress();
            post(PlaybackState.PAUSED);
            tell(PlayerServiceListener::onPlayStateChanged);
        }
    }

    /**
     * Next and previous wrap around the queue whatever the repeat mode.
     */
    void playNextSong() {
        if (!playingQueue.isEmpty()) {
            open((position + 1) % playingQueue.size(), true);
        }
    }

    void playPreviousSong() {
        if (!playingQueue.isEmpty()) {
            open((position - 1 + playingQueue.size()) % playingQueue.size(), true);
        }
    }

    /**
     * The position is kept within the song, so the seek buttons cannot go past either end.
     */
    void seekTo(int millis) {
        if (prepared) {
            player.seekTo(Math.max(0, Math.min(millis, player.getDuration())));
        }
    }

    void toggleShuffleMode() {
        shuffleMode = 1 - shuffleMode;
        if (!playingQueue.isEmpty()) {
            buildQueue(originalQueue.indexOf(getCurrentSong()));
        }
        tell(PlayerServiceListener::onShuffleModeChanged);
        tell(PlayerServiceListener::onQueueChanged);
    }

    void cycleRepeatMode() {
        repeatMode = (repeatMode + 1) % 3;
        tell(PlayerServiceListener::onRepeatModeChanged);
    }

    /**
     * The songs go right after the current one. An empty queue plays them instead.
     */
    void playNext(List<Song> songs) {
        if (playingQueue.isEmpty()) {
            playSongs(songs, 0, true);
            return;
        }
        originalQueue.addAll(originalQueue.indexOf(getCurrentSong()) + 1, songs);
        playingQueue.addAll(position + 1, songs);
        tell(PlayerServiceListener::onQueueChanged);
    }

    void addToQueue(List<Song> songs) {
        if (playingQueue.isEmpty()) {
            playSongs(songs, 0, true);
            return;
        }
        originalQueue.addAll(songs);
        playingQueue.addAll(songs);
        tell(PlayerServiceListener::onQueueChanged);
    }

    /**
     * Every entry of the song leaves the queue. When it was the current song, the song that takes
     * its place is opened, and plays if the removed one did.
     */
    void removeSong(Song song) {
        boolean removesCurrent = getCurrentSong().equals(song);
        boolean wasPlaying = isPlaying();
        if (removesCurrent) {
            saveProgress();
            player.reset();
            prepared = false;
        }
        originalQueue.removeAll(Collections.singleton(song));
        for (int i = playingQueue.size() - 1; i >= 0; i--) {
            if (playingQueue.get(i).equals(song)) {
                playingQueue.remove(i);
                if (i < position) {
                    position--;
                }
            }
        }
        tell(PlayerServiceListener::onQueueChanged);
        if (!removesCurrent) {
            return;
        }
        if (playingQueue.isEmpty()) {
            position = -1;
            tell(PlayerServiceListener::onPlayingMetaChanged);
            tell(PlayerServiceListener::onPlayStateChanged);
        } else {
            open(Math.min(position, playingQueue.size() - 1), wasPlaying);
        }
    }

    /**
     * Queue entries of these songs are replaced by the given objects, which hold their new data.
     */
    void refreshSongs(Collection<Song> songs) {
        for (Song song : songs) {
            Collections.replaceAll(originalQueue, song, song);
            Collections.replaceAll(playingQueue, song, song);
        }
        if (songs.contains(getCurrentSong())) {
            MusicPreferences.setCurrentSong(this, getCurrentSong());
        }
        tell(PlayerServiceListener::onMediaStoreChanged);
    }

    /**
     * Saves the progress of the song being left, then loads the song at index. A song is resumed
     * where it was left: an audiobook at its book position, any other song at its played position
     * (GreenDAOHelper keeps those only while the save-played-position preference is on).
     */
    private void open(int index, boolean startPlaying) {
        saveProgress();
        position = index;
        Song song = getCurrentSong();
        prepared = false;
        post(PlaybackState.PREPARING);
        tell(PlayerServiceListener::onBufferingStarted);
        try {
            player.reset();
            player.setDataSource(song.getData());
            player.prepare();
            prepared = true;
            player.seekTo((int) getResumePosition(song));
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        MusicPreferences.setCurrentSong(this, song);
        post(PlaybackState.PREPARED);
        tell(PlayerServiceListener::onPlayingMetaChanged);
        if (startPlaying && prepared) {
            getHelper().addSongHistory(song.getCursorId());
            TopSongsProvider.countPlay(this, song);
            resumePlaying();
        } else {
            tell(PlayerServiceListener::onPlayStateChanged);
        }
    }

    private long getResumePosition(Song song) {
        if (song.isFromAudioBook()) {
            AudioBook book = getHelper().getAnAudioBook(song.getCursorId());
            return book != null ? book.getSeekPos() : 0;
        }
        return MusicPreferences.isSavePlayedSong(this) ? getHelper().getPlayedPosition(song.getCursorId()) : 0;
    }

    private void saveProgress() {
        if (prepared) {
            saveProgress(getCurrentSong(), player.getCurrentPosition());
        }
    }

    /**
     * An audiobook song whose book was removed meanwhile has no position to keep.
     */
    private void saveProgress(Song song, long millis) {
        if (song.isFromAudioBook()) {
            if (getHelper().getAnAudioBook(song.getCursorId()) != null) {
                getHelper().updateSongInAudioBookPosition(song.getCursorId(), millis);
            }
        } else {
            getHelper().addSongInPlayedPosition(song.getCursorId(), millis);
        }
    }

    private GreenDAOHelper getHelper() {
        return DatabaseManager.getInstance().getGreenDaoHelper();
    }

    /**
     * A finished song starts from its beginning next time. Repeat one plays it again; otherwise the
     * next song plays, and after the last one the first with repeat all. With repeat off the queue
     * stops on its last song, which plays again from the start when resumed.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        saveProgress(getCurrentSong(), 0);
        prepared = false;
        post(PlaybackState.COMPLETED);
        if (repeatMode == 2) {
            open(position, true);
        } else if (position < playingQueue.size() - 1) {
            open(position + 1, true);
        } else if (repeatMode == 1) {
            open(0, true);
        } else {
            tell(PlayerServiceListener::onPlayStateChanged);
        }
    }
}
