/*
 * Robolectric tests of playback through PlayerManager's static calls and of the mini player shown
 * on MainActivity. Each test grants storage and resets Host first. Tests that need the screen call
 * start(), which scans three songs and builds MainActivity. The other tests take songs from
 * Host.songs and drive PlayerManager directly. pass() moves the main looper's clock forward, so
 * song time elapses and end-of-song handling runs. The tests cover queue order, shuffle, repeat,
 * adding and removing songs, renamed, deleted and missing files, saved play positions, audiobook
 * progress, and what happens when the service reconnects or the activity is destroyed.
 */
package com.media.music.pservices;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.media.music.Host;
import com.media.music.data.DatabaseManager;
import com.media.music.data.local.dao.GreenDAOHelper;
import com.media.music.data.local.preferences.MusicPreferences;
import com.media.music.data.models.AudioBook;
import com.media.music.data.models.Song;
import com.media.music.data.models.sorts.SongSort;
import com.media.music.pservices.playlists.TopSongsProvider;
import com.media.music.ui.audiobook.BookFragment;
import com.media.music.ui.main.MainActivity;
import com.media.music.ui.songs.SongsFragment;
import com.sja.music.mp3.musicplayer.R;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Playback and the mini player. */
@RunWith(RobolectricTestRunner.class)
public class PlayerManagerTest {
    /**
     * Stays null in tests that never call start(), so tearDown only destroys an activity that was
     * built.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        Host.grantStorage();
        Host.setUp();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** Starts the app with three songs scanned; the Songs tab lists them by name. */
    private MainActivity start() throws Exception {
        // By name, the Songs tab order is Morning Road, Night Train, Quiet River, and the tests'
        // row indexes and next/previous titles follow that order.
        Host.addSong("Music/Morning", "Morning Road", "Blue Hours", "Ana Lee", 65000);
        Host.addSong("Music/Morning", "Quiet River", "Blue Hours", "Ana Lee", 48000);
        Host.addSong("Music/Evening", "Night Train", "City Lights", "Tom Berg", 52000);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        Host.settle(8000);
        return controller.get();
    }

    /**
     * Finds the first fragment of the given class and forces a measure and a 1080 by 1920 layout
     * of its list. That layout is what creates view holders, so the requested row can be returned.
     * Gives null if no such fragment is attached.
     */
    private static View row(MainActivity activity, Class<? extends Fragment> tab, int id, int index) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                RecyclerView list = fragment.getView().findViewById(id);
                list.measure(0, 0);
                list.layout(0, 0, 1080, 1920);
                return list.findViewHolderForAdapterPosition(index).itemView;
            }
        }
        return null;
    }

    private static int icon(MainActivity activity, int id) {
        // Returns the resource id the button's drawable was built from, which tells the play icon
        // from the pause icon.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Taps a button; ButterKnife takes the next tap only once the looper ran. */
    private static void click(MainActivity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        Host.settle(300);
    }

    private static String miniTitle(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv_playing_song_title)).getText().toString();
    }

    private static void pass(long ms) {
        // Advances the main looper's clock by ms and runs every task due by then. pass(0) runs
        // only what is already due.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private static GreenDAOHelper dao() {
        return DatabaseManager.getInstance().getGreenDaoHelper();
    }

    @Test
    public void miniPlayerFollowsPlaybackAndItIsRecorded() throws Exception {
        MainActivity activity = start();
        // Starts at index 0 of the name-sorted list, which is Morning Road.
        PlayerManager.playSongs(dao().getSongList(SongSort.NAME, true), 0, true);
        Host.settle(300);
        assertTrue(PlayerManager.isPlaying());
        assertEquals("Morning Road", miniTitle(activity));
        assertTrue(activity.findViewById(R.id.tv_playing_song_title).isShown());
        assertEquals(R.drawable.ic_pause_min, icon(activity, R.id.iv_playing_play));

        click(activity, R.id.iv_playing_next);
        // The trace runs: next goes to Night Train, and the first previous goes back to Morning
        // Road. The second previous wraps from the first song to the last, Quiet River.
        assertEquals("Night Train", miniTitle(activity));
        click(activity, R.id.iv_playing_prev);
        click(activity, R.id.iv_playing_prev);
        assertEquals("Quiet River", miniTitle(activity));

        click(activity, R.id.iv_playing_play);
        assertFalse(PlayerManager.isPlaying());
        assertEquals(R.drawable.ic_play_min, icon(activity, R.id.iv_playing_play));
        click(activity, R.id.iv_playing_play);
        assertTrue(PlayerManager.isPlaying());
        assertEquals(R.drawable.ic_pause_min, icon(activity, R.id.iv_playing_play));
        // Next from the last song wraps to the first, Morning Road.
        click(activity, R.id.iv_playing_next);
        assertEquals("Morning Road", miniTitle(activity));

        // Recently played holds each song once; most played counts each start, not a resume.
        assertEquals(3, dao().getSongListInHistory(SongSort.NAME, true).size());
        // Before this, Morning Road was started three times and each other song once. The pause
        // and resume added nothing, so it ranks first.
        List<Song> top = TopSongsProvider.getSongs(activity);
        assertEquals(3, top.size());
        assertEquals("Morning Road", top.get(0).getTitle());

        // After the service reconnects, the mini player shows again and follows playback.
        ServiceConnection connection = shadowOf(Host.app()).getBoundServiceConnections().get(0);
        ComponentName name = new ComponentName(activity, MusicService.class);
        connection.onServiceDisconnected(name);
        assertFalse(activity.findViewById(R.id.tv_playing_song_title).isShown());
        connection.onServiceConnected(name, PlayerManager.service.onBind(null));
        click(activity, R.id.iv_playing_next);
        assertTrue(activity.findViewById(R.id.tv_playing_song_title).isShown());
        assertEquals("Night Train", miniTitle(activity));

        // Its progress updates stop with the screen.
        Object mini = ReflectionHelpers.getField(activity, "playerSongView");
        Handler handler = ReflectionHelpers.getField(mini, "handler");
        Runnable tick = ReflectionHelpers.getField(mini, "progressRunnable");
        assertTrue(handler.hasCallbacks(tick));
        controller.pause().stop().destroy();
        controller = null;
        assertFalse(handler.hasCallbacks(tick));
    }

    @Test
    public void audiobookPausedShowsProgressInItsTabAndResumesThere() throws Exception {
        MainActivity activity = start();
        // Column 5 of the first added row is its path, so this is Morning Road's database entry.
        Song road = dao().getSongByPath(Host.rows.get(0)[5].toString());
        // Saving an AudioBook with the song's cursor id and zero values makes it appear in the
        // book tab after the settle.
        dao().saveAudioBooks(Collections.singletonList(new AudioBook(road.getCursorId(), 0, 0)));
        Host.settle(500);
        row(activity, BookFragment.class, R.id.rv_pl_detail, 0).performClick();
        Host.settle(300);
        assertEquals("Morning Road", miniTitle(activity));
        // Seeking to 19500 ms and then pausing stores that position on the book.
        PlayerManager.seekTo(19500);
        pass(0);
        click(activity, R.id.iv_playing_play);
        assertEquals(19500, dao().getAnAudioBook(road.getCursorId()).getSeekPos());
        TextView artist = row(activity, BookFragment.class, R.id.rv_pl_detail, 0)
                .findViewById(R.id.tv_item_song_artist);
        // 19500 of 65000 ms is 0.3, shown after the artist and two spaces as "30%".
        assertEquals("Ana Lee  30%", artist.getText().toString());

        // Songs row 1 is Night Train in name order.
        row(activity, SongsFragment.class, R.id.rv_list, 1).performClick();
        Host.settle(1000);
        assertEquals("Night Train", miniTitle(activity));
        // Tapping the book again brings Morning Road back at its stored 19500 ms, not from 0.
        row(activity, BookFragment.class, R.id.rv_pl_detail, 0).performClick();
        pass(0);
        assertEquals("Morning Road", PlayerManager.getCurrentSong().getTitle());
        assertEquals(19500, PlayerManager.getSongProgressMillis());
        // A book removed while it plays has no position left to keep.
        dao().deleteAudioBook(dao().getAnAudioBook(road.getCursorId()));
        click(activity, R.id.iv_playing_play);
        assertFalse(PlayerManager.isPlaying());
    }

    @Test
    public void shuffleKeepsEverySongOnceAndOffRestoresTheOrder() throws Exception {
        // Six songs of one second each.
        List<Song> songs = Host.songs(1000, 1000, 1000, 1000, 1000, 1000);
        PlayerManager.playSongs(songs, 2, true);
        // Turning shuffle on keeps the current song, songs.get(2), at the front of a queue that
        // holds the same six songs. Turning it off puts back the original order without changing
        // the current song.
        PlayerManager.toggleShuffleMode();
        List<Song> queue = PlayerManager.getPlayingQueue();
        assertEquals(1, PlayerManager.getShuffleMode());
        assertEquals(songs.get(2), queue.get(0));
        assertEquals(songs.get(2), PlayerManager.getCurrentSong());
        assertEquals(6, queue.size());
        assertEquals(new HashSet<>(songs), new HashSet<>(queue));
        PlayerManager.toggleShuffleMode();
        assertEquals(songs, PlayerManager.getPlayingQueue());
        assertEquals(songs.get(2), PlayerManager.getCurrentSong());

        // shuffleSongs switches to shuffle mode and queues all six songs.
        PlayerManager.shuffleSongs(songs, true);
        assertEquals(1, PlayerManager.getShuffleMode());
        assertEquals(new HashSet<>(songs), new HashSet<>(PlayerManager.getPlayingQueue()));
        assertEquals(6, PlayerManager.getPlayingQueue().size());
    }

    @Test
    public void repeatModesAtTheEndOfTheQueue() throws Exception {
        // Songs of 2 s and 3 s. After 2100 ms the first one has ended, and 3100 ms more passes the
        // end of the second.
        List<Song> songs = Host.songs(2000, 3000);
        PlayerManager.playSongs(songs, 0, true);
        pass(2100);
        assertEquals(songs.get(1), PlayerManager.getCurrentSong());
        assertTrue(PlayerManager.isPlaying());
        // Off: the queue stops on its last song, which plays again from the start when resumed.
        pass(3100);
        assertFalse(PlayerManager.isPlaying());
        assertEquals(songs.get(1), PlayerManager.getCurrentSong());
        PlayerManager.resumePlaying();
        assertTrue(PlayerManager.isPlaying());
        assertEquals(0, PlayerManager.getSongProgressMillis());
        // All: after the last song comes the first.
        PlayerManager.cycleRepeatMode();
        pass(3100);
        assertEquals(songs.get(0), PlayerManager.getCurrentSong());
        assertTrue(PlayerManager.isPlaying());
        // One: the song plays again.
        PlayerManager.cycleRepeatMode();
        pass(2100);
        assertEquals(songs.get(0), PlayerManager.getCurrentSong());
        assertTrue(PlayerManager.isPlaying());
    }

    @Test
    public void playNextAddToQueueAndRemove() throws Exception {
        List<Song> songs = Host.songs(4000, 5000, 6000, 7000);
        Song a = songs.get(0), b = songs.get(1), c = songs.get(2), d = songs.get(3);
        // An empty queue plays what is added.
        PlayerManager.addToQueue(a);
        assertEquals(a, PlayerManager.getCurrentSong());
        assertTrue(PlayerManager.isPlaying());
        PlayerManager.addToQueue(b);
        // playNext puts c right after the current a, ahead of b, which was appended before it.
        // Appending d gives a, c, b, d.
        PlayerManager.playNext(c);
        PlayerManager.addToQueue(d);
        assertEquals(Arrays.asList(a, c, b, d), PlayerManager.getPlayingQueue());
        assertEquals(a, PlayerManager.getCurrentSong());
        PlayerManager.playNextSong();
        assertEquals(c, PlayerManager.getCurrentSong());

        // Removing an earlier song keeps the current one; removing the current one plays the next.
        PlayerManager.removeSong(a);
        assertEquals(c, PlayerManager.getCurrentSong());
        PlayerManager.removeSong(c);
        assertEquals(b, PlayerManager.getCurrentSong());
        assertTrue(PlayerManager.isPlaying());
        PlayerManager.pause();
        // While paused, removing the current b moves on to d without starting playback.
        PlayerManager.removeSong(b);
        assertEquals(d, PlayerManager.getCurrentSong());
        assertFalse(PlayerManager.isPlaying());
        // Removing the last entry leaves an empty queue and Song.EMPTY_SONG as current.
        PlayerManager.removeSong(d);
        assertTrue(PlayerManager.getPlayingQueue().isEmpty());
        assertEquals(Song.EMPTY_SONG, PlayerManager.getCurrentSong());
        assertFalse(PlayerManager.isPlaying());
    }

    @Test
    public void renamedAndDeletedSongsFollowInTheQueue() throws Exception {
        MainActivity activity = start();
        List<Song> library = dao().getSongList(SongSort.NAME, true);
        PlayerManager.playSongs(library, 0, true);
        // Index 2 of the name order is Quiet River.
        Song river = library.get(2);
        // The menu's song is another object than the queue's entry.
        PlayerManager.renameSong(activity, new Gson().fromJson(new Gson().toJson(river), Song.class),
                "Still River", "Still River.mp3");
        // The queue's own entry carries the new title and a path that exists on disk.
        Song queued = PlayerManager.getPlayingQueue().get(2);
        assertEquals("Still River", queued.getTitle());
        assertTrue(new File(queued.getData()).exists());
        assertEquals("Still River", dao().getSong(river.getId()).getTitle());

        // Deleting the current song removes its file and its queue entry. Playback moves on to
        // Night Train and keeps playing.
        PlayerManager.deleteSong(activity, library.get(0));
        assertFalse(new File(library.get(0).getData()).exists());
        assertEquals(2, PlayerManager.getPlayingQueue().size());
        assertEquals("Night Train", PlayerManager.getCurrentSong().getTitle());
        assertTrue(PlayerManager.isPlaying());
    }

    @Test
    public void playedPositionsResumeOnlyWithThePreferenceOn() throws Exception {
        // Two 60 s songs with saving of played positions on.
        List<Song> songs = Host.songs(60000, 60000);
        MusicPreferences.setSavePlayedSong(Host.app(), true);
        PlayerManager.playSongs(songs, 0, true);
        pass(5000);
        PlayerManager.pause();
        PlayerManager.playNextSong();
        PlayerManager.playPreviousSong();
        pass(0);
        assertEquals(songs.get(0), PlayerManager.getCurrentSong());
        // 5000 ms were played before leaving the song, and returning to it resumes there.
        assertEquals(5000, PlayerManager.getSongProgressMillis());
        // A song heard to its end starts from the beginning next time.
        pass(55100);
        assertEquals(songs.get(1), PlayerManager.getCurrentSong());
        PlayerManager.playPreviousSong();
        pass(0);
        assertEquals(0, PlayerManager.getSongProgressMillis());

        MusicPreferences.setSavePlayedSong(Host.app(), false);
        // With the preference off, the 4000 ms just played on the first song is not kept.
        pass(4000);
        PlayerManager.playNextSong();
        PlayerManager.playPreviousSong();
        pass(0);
        assertEquals(0, PlayerManager.getSongProgressMillis());
    }

    @Test
    public void missingFileLeavesTheQueueAndTheMiniPlayerShowsTheNextSong() throws Exception {
        MainActivity activity = start();
        // Tapping row 0 plays Morning Road with the name-ordered queue, whose index 1 is Night
        // Train.
        row(activity, SongsFragment.class, R.id.rv_list, 0).performClick();
        Host.settle(300);
        new File(PlayerManager.getPlayingQueue().get(1).getData()).delete();
        // Night Train's file is gone, so next drops it from the queue and plays Quiet River. That
        // leaves 2 entries.
        click(activity, R.id.iv_playing_next);
        assertEquals(2, PlayerManager.getPlayingQueue().size());
        assertEquals("Quiet River", PlayerManager.getCurrentSong().getTitle());
        assertEquals("Quiet River", miniTitle(activity));
        assertTrue(activity.findViewById(R.id.tv_playing_song_title).isShown());
    }
}
