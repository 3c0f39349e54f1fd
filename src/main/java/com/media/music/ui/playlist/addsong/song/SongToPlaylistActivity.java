/*
 * Shows the user's playlists in a selectable list and, on save, hands the selected ones to
 * presenter.savePlaylistJoins; a dialog also lets the user create a new playlist. onCreate binds
 * views, attaches a SongToPlaylistPresenter and passes it the intent extras, and the presenter
 * answers through showPlaylists, showSubtitle and onSongsAdded. The adapter shares the playlists
 * list with this activity, which refills it in place and then tells the adapter to update. When
 * the list is empty, a placeholder and, with ads enabled, a banner are shown instead.
 */
package com.media.music.ui.playlist.addsong.song;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.media.music.AppConfig;
import com.media.music.data.models.Playlist;
import com.media.music.ui.base.BaseActivity;
import com.media.music.utils.AdCache;
import com.media.music.utils.AdFactory;
import com.media.music.utils.UiUtils;
import com.sja.music.mp3.musicplayer.R;
import com.utility.KeyboardUtils;
import com.utility.UtilsLib;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class SongToPlaylistActivity extends BaseActivity implements SongToPlaylistView {
    @BindView(R.id.toolbar)
    Toolbar toolbarSongToPl;
    @BindView(R.id.app_bar_song_to_pl)
    AppBarLayout appBarSongToPl;
    @BindView(R.id.rv_song_to_pl_data)
    RecyclerView rvSongToPlData;
    @BindView(R.id.fab_create_playlist)
    FloatingActionButton fabCreatePlaylist;
    @BindView(com.utility.R.id.container)
    View container;
    @BindView(R.id.ll_ads_container_empty)
    LinearLayout llAdsContainerEmptySong;
    @BindView(R.id.iv_no_data)
    ImageView ivSongToPlNoPl;
    @BindView(R.id.tv_no_data)
    TextView tvSongToPlNoPl;
    @BindView(R.id.collapsing_toolbar)
    CollapsingToolbarLayout searchBoxContain;
    private Context context;
    private SongToPlaylistPresenter presenter;
    /**
     * Shared with the adapter, so it is changed in place and never replaced.
     */
    private List<Playlist> playlists = new ArrayList<>();
    private SongToPlaylistAdapter adapter;
    private MaterialDialog newPlaylistDialog;
    /**
     * Holds the last keyboard state reported; nothing else in this class reads it.
     */
    private boolean keyboardVisible = false;
    private Bundle arguments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_to_playlist);
        ButterKnife.bind(this);

        context = this;
        presenter = new SongToPlaylistPresenter(context);
        // The view is attached before loadArguments so the presenter can report back to it.
        presenter.attachView(this);
        ivSongToPlNoPl.setImageResource(R.drawable.ic_no_playlist);
        tvSongToPlNoPl.setText(R.string.tab_playlist_no_playlist);
        // The collapsing toolbar area is hidden on this screen.
        searchBoxContain.setVisibility(View.GONE);
        // arguments must be set before initView(), because that method reads PLAYLIST_ID
        // from it.
        arguments = getIntent().getExtras();
        // initView() creates the adapter, so it has to run before loadArguments() can lead
        // to showPlaylists().
        initView();
        presenter.loadArguments(arguments);
        setupKeyboardListener();
        onSetupComplete();
    }

    @Override
    protected void onSetupComplete() {

    }

    public void setupKeyboardListener() {
        if (AppConfig.SKIP_KEYBOARD_LISTENER) {
            return;
        }
        KeyboardUtils.addKeyboardToggleListener(this, isVisible -> onKeyboardToggled(isVisible));
    }

    private void onKeyboardToggled(boolean visible) {
        // Repeated reports of the same state are ignored.
        if (visible == keyboardVisible) {
            return;
        }
        keyboardVisible = visible;
    }

    private void initView() {
        setSupportActionBar(toolbarSongToPl);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        applyTheme(container);
        try {
            // Let the toolbar title scroll as a marquee when it is too long.
            final Field titleField = toolbarSongToPl.getClass().getDeclaredField("mTitleTextView");
            titleField.setAccessible(true);
            TextView title = (TextView) titleField.get(toolbarSongToPl);

            title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            title.setFocusable(true);
            title.setFocusableInTouchMode(true);
            // Marquee scrolling only runs on a focused, selected, single-line view, so these calls
            // go together; a repeat limit of -1 repeats without end.
            title.requestFocus();
            title.setSingleLine(true);
            title.setSelected(true);
            title.setMarqueeRepeatLimit(-1);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }

        // -1 is passed when the extras hold no PLAYLIST_ID.
        adapter = new SongToPlaylistAdapter(context, playlists,
                arguments.getLong("PLAYLIST_ID", -1));
        rvSongToPlData.setLayoutManager(new LinearLayoutManager(context));
        rvSongToPlData.setAdapter(adapter);
    }

    private void updateEmptyState() {
        if (playlists.isEmpty()) {
            llAdsContainerEmptySong.setVisibility(View.VISIBLE);
            tvSongToPlNoPl.setVisibility(View.VISIBLE);
            ivSongToPlNoPl.setVisibility(View.VISIBLE);
            // The banner is only tried while the list is empty.
            showEmptyBanner();
        } else {
            llAdsContainerEmptySong.setVisibility(View.GONE);
            tvSongToPlNoPl.setVisibility(View.GONE);
            ivSongToPlNoPl.setVisibility(View.GONE);
        }
    }

    @Override
    public void showSubtitle(String subTitle) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setSubtitle(subTitle);
        }
    }

    @Override
    public void showPlaylists(List<Playlist> playlists) {
        // A null list is treated as empty, which clears the shown playlists and brings up the
        // empty state.
        if (playlists == null) {
            playlists = new ArrayList<>();
        }
        // Refilled in place because the adapter holds this same list object.
        this.playlists.clear();
        this.playlists.addAll(playlists);
        adapter.updateData();
        updateEmptyState();
    }

    @Override
    public void onSongsAdded() {
        UiUtils.showToast(context, R.string.msg_add_song_to_playlist_ok);
        // After the toast the screen closes as if back was pressed.
        onBackPressed();
    }

    @OnClick(R.id.fab_create_playlist)
    void onCreatePlaylist() {
        // If there is already a dialog showing, don't show a second one.
        if (newPlaylistDialog != null && newPlaylistDialog.isShowing()) {
            return;
        }
        // cancelable(false) blocks closing by an outside touch or back, and autoDismiss(false)
        // keeps the dialog open after a button press, so onNewPlaylistConfirmed can reject a name
        // and leave it showing.
        newPlaylistDialog = new MaterialDialog.Builder(context)
                .title(R.string.add_new_playlist_title)
                .cancelable(false)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
                .input(context.getString(R.string.add_new_playlist_hint), "",
                        (dialog, input) -> onPlaylistNameChanged(dialog, input))
                .negativeText(R.string.msg_cancel)
                .onNegative((dialog, which) -> onNewPlaylistCancelled(dialog, which))
                .positiveText(R.string.msg_add)
                .autoDismiss(false)
                .onPositive((dialog, which) -> onNewPlaylistConfirmed(dialog, which))
                .build();

        // Stops the keyboard from switching to a full-screen editor.
        newPlaylistDialog.getInputEditText().setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        newPlaylistDialog.show();
    }

    private void onNewPlaylistCancelled(MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
        // The keyboard is hidden before dismissing, since autoDismiss is off and this handler
        // closes the dialog itself.
        UtilsLib.hideKeyboard(context, dialog.getInputEditText());
        dialog.dismiss();
    }

    private static void onPlaylistNameChanged(MaterialDialog dialog, CharSequence input) {
        // Currently do nothing
    }

    private void onNewPlaylistConfirmed(MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
        // Trimmed so a name of only spaces counts as empty, and a typed name with surrounding
        // spaces such as " Mix " is checked and created as Mix.
        String newPlaylistName = dialog.getInputEditText().getText().toString().trim();

        if (newPlaylistName.isEmpty()) {
            UiUtils.showToast(context, R.string.msg_playlist_name_empty);
            return;
        }
        if (presenter.isPlaylistNameExist(newPlaylistName)) {
            UiUtils.showToast(context, R.string.msg_playlist_name_exist);
            return;
        }
        // The dialog closes only after a non-empty, unused name was passed to the presenter.
        presenter.createPlaylist(newPlaylistName);
        dialog.dismiss();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add_song_to_pl, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_save) {
            // The adapter's selected playlists go to the presenter; this does not close the
            // screen, onSongsAdded does.
            presenter.savePlaylistJoins(adapter.getSelectedPlaylists());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Closes through onBackPressed before the default up handling runs.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void showEmptyBanner() {
        try {
            // Loads the cached banner into the empty-state container only with ads enabled and no
            // playlists; the placeholder image is hidden while the banner is visible and shown
            // otherwise.
            if (AppConfig.adsEnabled && playlists.isEmpty()) {
                AdFactory.loadBannerAd(llAdsContainerEmptySong, AdCache.bannerView);
                if (AdCache.bannerView != null && AdCache.bannerView.getVisibility() == View.VISIBLE) {
                    ivSongToPlNoPl.setVisibility(View.GONE);
                } else {
                    ivSongToPlNoPl.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            // Any failure while loading the banner is printed and otherwise ignored, leaving the
            // views as already set.
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is detached after the activity's own teardown.
        presenter.detachView();
    }
}
