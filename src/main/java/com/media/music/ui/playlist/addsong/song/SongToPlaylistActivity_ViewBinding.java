/*
 * Connects SongToPlaylistActivity's annotated fields to views found under the given source view
 * and routes clicks on the create-playlist button to onCreatePlaylist. The constructor fails fast
 * through the Utils.findRequired calls if any view is missing or of the wrong type. unbind
 * reverses every assignment, removes the click listener, and throws if called a second time.
 */
package com.media.music.ui.playlist.addsong.song;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.media.music.ui.base.BaseActivity_ViewBinding;
import com.sja.music.mp3.musicplayer.R;

public class SongToPlaylistActivity_ViewBinding extends BaseActivity_ViewBinding {
    private SongToPlaylistActivity target;

    /**
     * Kept so unbind can remove the click listener set on it.
     */
    private View createPlaylistView;

    public SongToPlaylistActivity_ViewBinding(SongToPlaylistActivity target, View source) {
        super(target, source);

        this.target = target;

        target.toolbarSongToPl = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbarSongToPl'", Toolbar.class);
        target.appBarSongToPl = Utils.findRequiredViewAsType(source, R.id.app_bar_song_to_pl, "field 'appBarSongToPl'", AppBarLayout.class);
        target.rvSongToPlData = Utils.findRequiredViewAsType(source, R.id.rv_song_to_pl_data, "field 'rvSongToPlData'", RecyclerView.class);
        View view = Utils.findRequiredView(source, R.id.fab_create_playlist, "field 'fabCreatePlaylist' and method 'onCreatePlaylist'");
        target.fabCreatePlaylist = Utils.castView(view, R.id.fab_create_playlist, "field 'fabCreatePlaylist'", FloatingActionButton.class);
        createPlaylistView = view;
        // DebouncingOnClickListener filters out rapid repeat clicks, on top of the open-dialog
        // check inside onCreatePlaylist.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onCreatePlaylist();
            }
        });

        target.container = Utils.findRequiredView(source, com.utility.R.id.container, "field 'container'");
        target.llAdsContainerEmptySong = Utils.findRequiredViewAsType(source, R.id.ll_ads_container_empty, "field 'llAdsContainerEmptySong'", LinearLayout.class);
        target.ivSongToPlNoPl = Utils.findRequiredViewAsType(source, R.id.iv_no_data, "field 'ivSongToPlNoPl'", ImageView.class);
        target.tvSongToPlNoPl = Utils.findRequiredViewAsType(source, R.id.tv_no_data, "field 'tvSongToPlNoPl'", TextView.class);
        target.searchBoxContain = Utils.findRequiredViewAsType(source, R.id.collapsing_toolbar, "field 'searchBoxContain'", CollapsingToolbarLayout.class);
    }

    @Override
    public void unbind() {
        SongToPlaylistActivity target = this.target;
        // A second unbind throws, because target is cleared just below.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbarSongToPl = null;
        target.appBarSongToPl = null;
        target.rvSongToPlData = null;
        target.fabCreatePlaylist = null;
        target.container = null;
        target.llAdsContainerEmptySong = null;
        target.ivSongToPlNoPl = null;
        target.tvSongToPlNoPl = null;
        target.searchBoxContain = null;

        // Removing the listener drops its reference to the activity.
        createPlaylistView.setOnClickListener(null);
        createPlaylistView = null;

        // The base binding is released last, after this class's own fields.
        super.unbind();
    }
}
