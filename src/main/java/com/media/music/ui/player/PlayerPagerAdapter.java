/*
 * Supplies the two pages of the player screen's pager: the playing-queue list at position 0 and
 * the player controls at position 1. Each page is created fresh through its factory method
 * whenever the adapter asks for it.
 */
package com.media.music.ui.player;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.media.music.ui.player.fragments.player.PlayingPlayerFragment;
import com.media.music.ui.player.fragments.playing.PlayingListFragment;

public class PlayerPagerAdapter extends FragmentStatePagerAdapter
{
    public PlayerPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return PlayingListFragment.newInstance();
            case 1:
                return PlayingPlayerFragment.newInstance();
        }
        // This is only reached for a position other than 0 or 1, which getCount's value of 2 keeps
        // the pager from requesting.
        return null;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
