package com.media.music.ui.playlist.list;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.clans.fab.FloatingActionMenu;
import com.media.music.data.DatabaseManager;
import com.media.music.data.local.dao.GreenDAOHelper;
import com.media.music.data.local.preferences.MusicPreferences;
import com.media.music.data.models.Playlist;
import com.media.music.events.EventType;
import com.media.music.ui.custom.ItemListFragment;
import com.media.music.ui.main.MainActivity;
import com.media.music.ui.songs.SongsFragment;
import com.media.music.utils.UiUtils;
import com.sja.music.mp3.musicplayer.R;

/**
 * The playlists tab in GreenDAOHelper.getPlaylistList's order: favorites, the recently added, most
 * played and recently played lists, then the user's playlists in the sort chosen in the sort
 * popup. The main screen's new-playlist button creates one from here. A tap shows the playlist's
 * songs over the list, until back; its Play is in the row's more menu.
 */
public class PlaylistFragment extends ItemListFragment<Playlist> {

    private GreenDAOHelper daoHelper;

    public static PlaylistFragment newInstance() {
        return new PlaylistFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        daoHelper = DatabaseManager.getInstance().getGreenDaoHelper();
        // Favorites is made on first use elsewhere; the tab lists it from the start.
        if (daoHelper.getFavoritesPlaylist() == null) {
            daoHelper.saveFavoritesPlaylist();
        }
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() instanceof MainActivity) {
            FloatingActionMenu fab = ((MainActivity) getActivity()).fabCreatePlaylist;
            fab.findViewById(R.id.fab_new_playlist).setOnClickListener(v -> {
                fab.close(true);
                showCreatePlaylistDialog();
            });
        }
    }

    @Override
    protected String getSortTag() {
        return "PLAYLIST";
    }

    @Override
    protected int getEmptyText() {
        return R.string.tab_playlist_no_playlist;
    }

    @Override
    protected void loadData() {
        showItems(daoHelper.getPlaylistList(MusicPreferences.getPlaylistSort(context),
                MusicPreferences.isPlaylistSortAscending(context), true));
    }

    @Override
    protected boolean reloadsOn(EventType type) {
        return type == EventType.PLAYLIST_SORT || type == EventType.PLAYLIST_LIST_CHANGED
                || type == EventType.PLAYLIST_CHANGED;
    }

    @Override
    public void onItemClick(View v, Playlist playlist, int pos) {
        getChildFragmentManager().beginTransaction()
                .add(R.id.fl_list_root, SongsFragment.newInstance(playlist))
                .addToBackStack(null)
                .commit();
    }

    @Override
    public String getTitle(Playlist playlist) {
        return playlist.getShowedPlaylistName();
    }

    @Override
    public String getSubtitle(Playlist playlist) {
        return null;
    }

    /**
     * Asks for a name. An empty or taken name is refused with a message and the dialog stays
     * open; a new one is saved, which reloads the list.
     */
    private void showCreatePlaylistDialog() {
        new MaterialDialog.Builder(context)
                .title(R.string.add_new_playlist_title)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
                .input(getString(R.string.add_new_playlist_hint), "", (dialog, input) -> {
                })
                .negativeText(R.string.msg_cancel)
                .positiveText(R.string.msg_add)
                .autoDismiss(false)
                .onNegative((dialog, which) -> dialog.dismiss())
                .onPositive((dialog, which) -> {
                    String name = dialog.getInputEditText().getText().toString().trim();
                    if (name.isEmpty()) {
                        UiUtils.showToast(context, R.string.msg_playlist_name_empty);
                    } else if (daoHelper.getPlaylistByName(name) != null) {
                        UiUtils.showToast(context, R.string.msg_playlist_name_exist);
                    } else {
                        long now = System.currentTimeMillis();
                        daoHelper.savePlayList(new Playlist(null, name, false, now, now));
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
