/*
 * Checks the player screen under Robolectric: its controls page shows the current song and its
 * buttons change PlayerManager, a tap on a queue row plays and marks that song, and the seek
 * buttons appear for a long song or an audiobook and hide otherwise. Each test adds songs through
 * Host and then either starts playback from MainActivity and opens the screen from its mini
 * player, or calls PlayerManager.playSongs and builds PlayerActivity directly. screen() keeps
 * every controller it builds so tearDown can destroy each one and the main activity when a test
 * built it.
 */
package com.media.music.ui.player;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.media.music.Host;
import com.media.music.data.DatabaseManager;
import com.media.music.data.models.Song;
import com.media.music.pservices.PlayerManager;
import com.media.music.ui.main.MainActivity;
import com.media.music.ui.player.fragments.playing.PlayingListFragment;
import com.media.music.ui.playlist.addsong.song.SongToPlaylistActivity;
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

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The player screen: controls page, opened from the mini player, and queue page. */
@RunWith(RobolectricTestRunner.class)
public class PlayerScreenTest {
    private ActivityController<MainActivity> main;
    /**
     * Every PlayerActivity built by screen() is added here so tearDown can destroy it.
     */
    private final List<ActivityController<PlayerActivity>> screens = new ArrayList<>();

    @Before
    public void setUp() {
        Host.grantStorage();
        Host.setUp();
    }

    @After
    public void tearDown() {
        for (ActivityController<PlayerActivity> screen : screens) {
            screen.pause().stop().destroy();
        }
        // Only the first test builds MainActivity, so main stays null in the others.
        if (main != null) {
            main.pause().stop().destroy();
        }
    }

    private PlayerActivity screen(Intent intent) throws Exception {
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        screens.add(controller);
        Host.settle(300);
        return controller.get();
    }

    private static int icon(PlayerActivity activity, int id) {
        // Reads the resource id the shown drawable was created from, which lets icons be compared
        // with R.drawable ids.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String text(PlayerActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** ButterKnife takes the next tap only once the looper ran. */
    private static void tap(PlayerActivity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        Host.settle(100);
    }

    @Test
    public void controlsShowTheSongAndTheirButtonsChangeThePlayer() throws Exception {
        Host.addSong("Music/Morning", "Morning Road", "Blue Hours", "Ana Lee", 65000);
        Host.addSong("Music/Evening", "Night Train", "City Lights", "Tom Berg", 52000);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Settles long enough for MainActivity to scan the two songs and fill its lists.
        Host.settle(8000);
        MainActivity home = main.get();
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SongsFragment) {
                RecyclerView list = fragment.getView().findViewById(R.id.rv_list);
                // Measuring and laying out the list creates view holders, without which
                // findViewHolderForAdapterPosition returns null; songs sort by title, so position
                // 0 is Morning Road.
                list.measure(0, 0);
                list.layout(0, 0, 1080, 1920);
                list.findViewHolderForAdapterPosition(0).itemView.performClick();
            }
        }
        Host.settle(300);
        home.findViewById(R.id.rl_home_player_container).performClick();
        // The tap on the mini player starts PlayerActivity; that intent is reused to build the
        // screen.
        Intent intent = shadowOf(home).getNextStartedActivity();
        PlayerActivity activity = screen(intent);
        Host.settle(2000);

        // Page 1 of the pager is the controls page the screen opens on.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.vp_player)).getCurrentItem());
        assertEquals("Morning Road", text(activity, R.id.tv_song_title));
        assertEquals("Ana Lee", text(activity, R.id.tv_song_artist));
        assertEquals("01:04", text(activity, R.id.tv_duration));
        // After about 2 s of the 65 s song, progress is near 3 percent; 3 or 4 allows for extra
        // elapsed time.
        assertEquals("00:02", text(activity, R.id.tv_position));
        int percent = ((SeekBar) activity.findViewById(R.id.sb_progress)).getProgress();
        assertTrue(percent == 3 || percent == 4);
        assertEquals(R.drawable.ic_pause_max, icon(activity, R.id.ib_play));

        tap(activity, R.id.ib_play);
        assertFalse(PlayerManager.isPlaying());
        assertEquals(R.drawable.ic_play_max, icon(activity, R.id.ib_play));
        SeekBar bar = activity.findViewById(R.id.sb_progress);
        // Calling the listener directly as a user change at 50 percent seeks to half of 65000 ms,
        // 32500 ms, shown as 00:32.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 50, true);
        ShadowLooper.idleMainLooper();
        assertEquals(32500, PlayerManager.getSongProgressMillis());
        assertEquals("00:32", text(activity, R.id.tv_position));
        tap(activity, R.id.ib_play);
        assertTrue(PlayerManager.isPlaying());
        assertEquals(R.drawable.ic_pause_max, icon(activity, R.id.ib_play));

        tap(activity, R.id.ib_next);
        assertEquals("Night Train", text(activity, R.id.tv_song_title));
        tap(activity, R.id.ib_prev);
        assertEquals("Morning Road", text(activity, R.id.tv_song_title));

        // Shuffle toggles between modes 1 and 0, each with its own icon.
        tap(activity, R.id.ib_shuffle);
        assertEquals(1, PlayerManager.getShuffleMode());
        assertEquals(R.drawable.ic_shuffter_sel, icon(activity, R.id.ib_shuffle));
        tap(activity, R.id.ib_shuffle);
        assertEquals(0, PlayerManager.getShuffleMode());
        assertEquals(R.drawable.ic_no_shuffter, icon(activity, R.id.ib_shuffle));

        // Starting from mode 0, three taps give modes 1, 2, 0 (mode % 3) with the repeat-all,
        // repeat-one and no-repeat icons in that order.
        int[] repeatIcons = {R.drawable.ic_repeat_all, R.drawable.ic_repeat_one, R.drawable.ic_no_repeat};
        for (int mode = 1; mode <= 3; mode++) {
            tap(activity, R.id.ib_repeat);
            assertEquals(mode % 3, PlayerManager.getRepeatMode());
            assertEquals(repeatIcons[mode - 1], icon(activity, R.id.ib_repeat));
        }

        // The same id is used to check the favorites table and the SONG_ID extra passed to the
        // playlist picker.
        long id = PlayerManager.getCurrentSong().getId();
        tap(activity, R.id.ib_favorite);
        assertTrue(DatabaseManager.getInstance().getGreenDaoHelper().isExistSongInFavorites(id));
        assertEquals(R.drawable.ic_favorite_active, icon(activity, R.id.ib_favorite));
        tap(activity, R.id.ib_favorite);
        assertFalse(DatabaseManager.getInstance().getGreenDaoHelper().isExistSongInFavorites(id));
        assertEquals(R.drawable.ic_favorite, icon(activity, R.id.ib_favorite));

        tap(activity, R.id.ib_add_song_to_playlist);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(SongToPlaylistActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(id, pick.getLongExtra("SONG_ID", 0));
    }

    @Test
    public void queueRowTapPlaysThatSongAndMarksIt() throws Exception {
        // Three songs with the given lengths are queued from index 0, so tapping position 2 must
        // switch without changing the queue.
        List<Song> songs = Host.songs(4000, 5000, 6000);
        PlayerManager.playSongs(songs, 0, true);
        PlayerActivity activity = screen(new Intent());
        RecyclerView list = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PlayingListFragment) {
                list = fragment.getView().findViewById(R.id.rv_playing_list);
            }
        }
        // Without layout no view holder exists for position 2.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Host.settle(100);
        assertEquals(songs.get(2), PlayerManager.getCurrentSong());
        assertEquals(songs, PlayerManager.getPlayingQueue());
        assertTrue(PlayerManager.isPlaying());
        // Laying out again rebinds the rows so the current song's color reflects the tap.
        list.layout(0, 0, 1080, 1920);
        TextView current = list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_queue_song_title);
        TextView other = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_queue_song_title);
        assertEquals(activity.getColor(R.color.player_current), current.getCurrentTextColor());
        assertEquals(activity.getColor(R.color.white), other.getCurrentTextColor());
        // The third song's title is Song 3, so the controls page follows the queue tap.
        assertEquals("Song 3", text(activity, R.id.tv_song_title));
    }

    @Test
    public void seekButtonsServeBooksAndLongSongsOnly() throws Exception {
        // Only the first song is long (600000 ms); the other two last 60 s each.
        List<Song> songs = Host.songs(600000, 60000, 60000);
        PlayerManager.playSongs(songs, 0, true);
        PlayerActivity activity = screen(new Intent());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_seekTo).getVisibility());
        // 60 + 30 − 5 seconds puts playback at 85000 ms; the upper bound allows for time played
        // between taps.
        tap(activity, R.id.action_next_60);
        tap(activity, R.id.action_next_30);
        tap(activity, R.id.action_prev_5);
        ShadowLooper.idleMainLooper();
        int at = PlayerManager.getSongProgressMillis();
        assertTrue(String.valueOf(at), at >= 85000 && at < 86000);
        // 85 − 60 − 30 would be −5 s, so progress ends at the start of the song, below 1000 ms.
        tap(activity, R.id.action_prev_60);
        tap(activity, R.id.action_prev_30);
        ShadowLooper.idleMainLooper();
        assertTrue(PlayerManager.getSongProgressMillis() < 1000);
        // While paused the buttons do nothing.
        tap(activity, R.id.ib_play);
        tap(activity, R.id.action_next_60);
        ShadowLooper.idleMainLooper();
        assertTrue(PlayerManager.getSongProgressMillis() < 1000);

        // The open screen follows each song change.
        PlayerManager.playNextSong();
        // The second song is a short non-audiobook, so the seek row hides.
        assertEquals(View.GONE, activity.findViewById(R.id.layout_seekTo).getVisibility());
        // Marking the third song as an audiobook makes the seek row show though the song is as
        // short as the second.
        songs.get(2).setFromAudioBook(true);
        PlayerManager.playNextSong();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_seekTo).getVisibility());
    }
}
