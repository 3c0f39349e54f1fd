/*
 * Builds the main screen's tab pages. A list of visible tab titles is taken from a string-array
 * resource and filtered by the tab indexes saved in preferences. Each pager position is mapped
 * back to a fragment by comparing its title with fixed slots of that array. Fragments are created
 * on first request and cached in fields, so later calls for the same tab return the same instance.
 * The constructor fills the visible list once, and later preference changes take effect only after
 * reloadTitles runs again. getSettingsFragment returns null until the settings tab has been
 * requested through getItem.
 */
package com.media.music.ui.main;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.media.music.data.local.preferences.MusicPreferences;
import com.media.music.ui.album.list.AlbumFragment;
import com.media.music.ui.artist.list.ArtistFragment;
import com.media.music.ui.audiobook.BookFragment;
import com.media.music.ui.folder.list.FolderFragment;
import com.media.music.ui.playlist.list.PlaylistFragment;
import com.media.music.ui.settings.SettingsFragment;
import com.media.music.ui.songs.SongsFragment;
import com.sja.music.mp3.musicplayer.R;

import java.util.ArrayList;
import java.util.List;

public class MainPagerAdapter extends FragmentStatePagerAdapter {

    private SongsFragment songsFragment;
    private AlbumFragment albumFragment;
    private ArtistFragment artistFragment;
    private FolderFragment folderFragment;
    private SettingsFragment settingsFragment;
    private BookFragment bookFragment;
    private PlaylistFragment playlistFragment;
    /**
     * Visible tab titles in display order; an index into this list is a pager position, so
     * getCount and getPageTitle read it directly.
     */
    private List<String> tabTitles = new ArrayList<>();
    /**
     * Full title array from resources; the slot a title holds here (0 to 6) decides which fragment
     * class getItem returns for it.
     */
    private final String[] titles;

    public MainPagerAdapter(FragmentManager fm, Context context) {
        super(fm);

        titles = context.getResources().getStringArray(R.array.titles);
        reloadTitles(context);
    }

    public SettingsFragment getSettingsFragment() {
        return settingsFragment;
    }

    // Keeps only the titles of the tabs enabled in the preferences
    public void reloadTitles(Context context) {
        tabTitles.clear();
        // Tabs appear in the order the saved indexes are stored, not in resource order.
        Integer[] tabsShowed = MusicPreferences.getTabsShowed(context);
        for (Integer showed : tabsShowed) {
            // Indexes past the end of the resource array are skipped; e.g. with 7 titles and saved
            // [0, 3, 9] the tabs are titles[0] and titles[3].
            if (titles.length > showed) {
                tabTitles.add(titles[showed]);
            }
        }
    }

    @Override
    public void setPrimaryItem(final ViewGroup container, int position, final Object object) {
        // Flushes the base adapter's pending fragment transaction before the primary page is
        // switched.
        finishUpdate(null);
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public Fragment getItem(int position) {
        // Position becomes a title and the title becomes a fragment; if two resource entries were
        // equal, the earliest matching branch would win.
        if (tabTitles.get(position).equals(titles[0])) {
            if (songsFragment == null) {
                songsFragment = SongsFragment.newInstance();
            }
            return songsFragment;
        } else if (tabTitles.get(position).equals(titles[1])) {
            if (albumFragment == null) {
                albumFragment = AlbumFragment.newInstance();
            }
            return albumFragment;
        } else if (tabTitles.get(position).equals(titles[2])) {
            if (artistFragment == null) {
                artistFragment = ArtistFragment.newInstance();
            }
            return artistFragment;
        } else if (tabTitles.get(position).equals(titles[3])) {
            if (playlistFragment == null) {
                playlistFragment = PlaylistFragment.newInstance();
            }
            return playlistFragment;
        } else if (tabTitles.get(position).equals(titles[4])) {
            if (bookFragment == null) {
                bookFragment = BookFragment.newInstance();
            }
            return bookFragment;
        } else if (tabTitles.get(position).equals(titles[5])) {
            if (folderFragment == null) {
                folderFragment = FolderFragment.newInstance();
            }
            return folderFragment;
        } else if (tabTitles.get(position).equals(titles[6])) {
            if (settingsFragment == null) {
                settingsFragment = SettingsFragment.newInstance();
            }
            return settingsFragment;
        }

        // Reached when the title matches none of the first seven resource entries.
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles.get(position);
    }

    @Override
    public int getCount() {
        return tabTitles.size();
    }
}
