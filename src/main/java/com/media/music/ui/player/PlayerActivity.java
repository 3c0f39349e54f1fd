package com.media.music.ui.player;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;

import com.media.music.pservices.PlayerManager;
import com.media.music.ui.base.MusicServiceActivity;
import com.media.music.ui.playlist.addsong.song.SongToPlaylistActivity;
import com.sja.music.mp3.musicplayer.R;

/**
 * The player screen, opened from the mini player: the queue on the first page and the controls on
 * the second, which shows first.
 */
public class PlayerActivity extends MusicServiceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lock-screen service opens this screen when the screen turns off.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.activity_player);
        ViewPager pager = findViewById(R.id.vp_player);
        pager.setAdapter(new PlayerPagerAdapter(getSupportFragmentManager()));
        pager.setCurrentItem(1);
        applyTheme(findViewById(R.id.ll_player_root));
    }

    /**
     * Opens the add-to-playlists screen for the current song. anchor is the button tapped.
     */
    public void addToPlaylist(View anchor) {
        Intent intent = new Intent(this, SongToPlaylistActivity.class);
        intent.putExtra("SONG_ID", PlayerManager.getCurrentSong().getId());
        startActivity(intent);
    }
}
