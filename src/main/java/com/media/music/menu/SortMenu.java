/*
 * Shows a popup sort menu beside an anchor view for one of five list screens, chosen by a fragment
 * tag: SONG, ADD_SONG_TO_PLAYLIST, ALBUM, ARTIST or PLAYLIST. show() inflates the layout and
 * positions it through positionPopup, then shows only the section for the tag. It reads the saved
 * sort choices and sort direction from MusicPreferences into boolean fields and copies them onto
 * the radio buttons. Each radio click saves a new sort value, notifies listeners through
 * SortEventSender or EventBus, and closes the popup. The checkbox flips and saves the direction
 * for the current tag.
 */
package com.media.music.menu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.media.music.events.EventType;
import com.media.music.events.MessageEvent;
import com.media.music.data.local.preferences.MusicPreferences;
import com.media.music.data.models.sorts.AlbumSort;
import com.media.music.data.models.sorts.ArtistSort;
import com.media.music.data.models.sorts.PlaylistSort;
import com.media.music.data.models.sorts.SongSort;
import com.sja.music.mp3.musicplayer.R;

import org.greenrobot.eventbus.EventBus;

public class SortMenu {

    /**
     * Replaced on every show(); kept so the next show() can close a popup still open and so every
     * click handler can dismiss the current one.
     */
    private PopupWindow popupWindow;
    /**
     * Must be an Activity at run time, because positionPopup casts it to Activity to read the
     * display metrics; any other Context throws ClassCastException there.
     */
    private Context context;

    private SortEventSender sortEventSender;

    /**
     * Sort direction for the current tag, read by loadAscending and flipped by the checkbox
     * handler; an unrecognised tag leaves it at the previous value, or false on first use.
     */
    private boolean ascending = false;
    /**
     * Each song flag is true when the stored song sort equals its constant; for
     * ADD_SONG_TO_PLAYLIST they come from that screen's separate preference instead.
     */
    private boolean songSortName = false;
    private boolean songSortArtist = false;
    private boolean songSortAlbum = false;
    private boolean songSortDuration = false;
    private boolean songSortDateModified = false;

    /**
     * Album, artist and playlist flags are loaded the same way for every tag, since their
     * preferences do not depend on the screen.
     */
    private boolean albumSortName = false;
    private boolean albumSortNoOfTracks = false;

    private boolean artistSortName = false;
    private boolean artistSortNoOfAlbums = false;
    private boolean artistSortNoOfTracks = false;

    private boolean playlistSortName = false;
    private boolean playlistSortDateAdded = false;
    private boolean playlistSortDateModified = false;

    /**
     * Only one of these sections is made visible per show(), by updateMenuVisibility.
     */
    private LinearLayout layoutMenuSong, layoutMenuArtists, layoutMenuPlaylist, layoutMenuAlbum;

    /**
     * Looked up again from each newly inflated layout, so these always point at the views of the
     * current popup.
     */
    private RadioButton rbSortTitle, rbSortAlbum, rbSortArtists, rbSortDuration, rbSortAlbumAlbums,
            rbSortNoTracksAlbums, rbSortArtistArtists, rbNoOfAlbumArtist, rbNoOfTracksArtist,
            rbSortPlaylist, rbSortDateAdded, rbSortDateModified, rbSortSongDateModified;

    /**
     * Creates the event sender once; it is reused by every later show() on this instance.
     */
    public SortMenu(Context context) {
        this.context = context;
        this.sortEventSender = new SortEventSender(this.context);
    }

    /**
     * Builds the popup around the inflated layout and picks whether it opens below or above the
     * anchor from the anchor's screen position, showing the matching arrow.
     */
    private void positionPopup(View view, View layoutView) {
        popupWindow = new PopupWindow(layoutView, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Outside-touchable together with a background drawable lets a touch outside the popup
        // close it.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Both arrow ids must exist in the layout; otherwise findViewById returns null and the
        // setVisibility calls below throw.
        ImageView arrowUp = (ImageView) layoutView.findViewById(R.id.pw_song_arrow_up);
        ImageView arrowDown = (ImageView) layoutView.findViewById(R.id.pw_song_arrow_down);

        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Converts the anchor's on-screen origin and size into absolute screen bounds.
        Rect anchorRect = new Rect(
                location[0],
                location[1],
                location[0] + view.getWidth(),
                location[1] + view.getHeight());

        // Screen height is needed only by the upward branch, to turn the anchor's top into a
        // distance from the bottom edge.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context)
                .getWindowManager()
                .getDefaultDisplay()
                .getMetrics(displayMetrics);

        // The menu height is estimated as four rows of the per-item dimension, whichever section
        // is shown; with a 50 px row this gives 200 px.
        int numberOfItems = 4;
        int heightOfMenu = numberOfItems * (int) context.getResources().getDimension(R.dimen.dp_popup_threshold_one_item);
        int dpArrowHeight = (int) context.getResources().getDimension(R.dimen.dp_popup_arrow);

        // Example: a 48 px anchor with its top at 150 px against a 200 px menu gives 150 < 248, so
        // the menu opens downward; a top at 600 px opens it upward.
        if (anchorRect.top < heightOfMenu + view.getHeight()) {
            //menu open downward
            arrowDown.setVisibility(View.GONE);
            arrowUp.setVisibility(View.VISIBLE);
            // With TOP|RIGHT gravity, y counts from the top edge, so the popup starts at the
            // anchor's bottom, raised by the arrow height; x is half the anchor width in from the
            // right.
            popupWindow.showAtLocation(view, Gravity.TOP | Gravity.RIGHT, view.getWidth() / 2, anchorRect.bottom - dpArrowHeight);
        } else {
            //menu open upward
            arrowDown.setVisibility(View.VISIBLE);
            arrowUp.setVisibility(View.GONE);
            // With BOTTOM gravity, y counts up from the bottom edge. Example: a 1920 px screen, an
            // anchor top of 600 and a 20 px arrow give 1300, placing the popup's bottom just above
            // the anchor.
            popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.RIGHT, view.getWidth() / 2, displayMetrics.heightPixels - anchorRect.top - dpArrowHeight);
        }
    }

    /**
     * The tag must be non-null, since equals is called on it. A tag other than the five known ones
     * changes no section visibility and saves no direction. The checkbox still posts an event for
     * it.
     */
    public void show(View anchorView, final String fragmentTag) {
        // dismiss popup when previous dialog has not been dismissed.
        if (popupWindow != null) {
            // Closes a popup left open by an earlier call before this one replaces the field.
            popupWindow.dismiss();
        }
        //inflate layout popup menu sort
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent, so the popup's WRAP_CONTENT size set in positionPopup decides
        // its dimensions.
        View layoutView = inflater.inflate(R.layout.popup_more_sort, null);

        //create the popup and show it at the anchor
        positionPopup(anchorView, layoutView);

        // find view by ID
        layoutMenuSong = (LinearLayout) layoutView.findViewById(R.id.ll_layout_menu_song);
        layoutMenuAlbum = (LinearLayout) layoutView.findViewById(R.id.ll_layout_menu_album);
        layoutMenuArtists = (LinearLayout) layoutView.findViewById(R.id.ll_layout_menu_artists);
        layoutMenuPlaylist = (LinearLayout) layoutView.findViewById(R.id.ll_layout_menu_playlist);
        rbSortTitle = (RadioButton) layoutView.findViewById(R.id.rb_sort_title);
        rbSortAlbum = (RadioButton) layoutView.findViewById(R.id.rb_sort_album);
        rbSortArtists = (RadioButton) layoutView.findViewById(R.id.rb_sort_artists);
        rbSortDuration = (RadioButton) layoutView.findViewById(R.id.rb_sort_duration);
        rbSortAlbumAlbums = (RadioButton) layoutView.findViewById(R.id.rb_sort_album_albums);
        rbSortNoTracksAlbums = (RadioButton) layoutView.findViewById(R.id.rb_sort_no_tracks_albums);
        rbSortArtistArtists = (RadioButton) layoutView.findViewById(R.id.rb_sort_artist_artists);
        rbNoOfAlbumArtist = (RadioButton) layoutView.findViewById(R.id.rb_no_of_album_artist);
        rbNoOfTracksArtist = (RadioButton) layoutView.findViewById(R.id.rb_no_of_tracks_artist);
        rbSortPlaylist = (RadioButton) layoutView.findViewById(R.id.rb_sort_playlist);
        rbSortDateAdded = (RadioButton) layoutView.findViewById(R.id.rb_sort_date_added);
        rbSortDateModified = (RadioButton) layoutView.findViewById(R.id.rb_sort_date_modified);
        rbSortSongDateModified = (RadioButton) layoutView.findViewById(R.id.rb_sort_song_date_modified);


        // Final so the click lambda below can refer to it.
        final CheckBox cbAscendingDescending = (CheckBox) layoutView.findViewById(R.id.chk_ascending);

        // Views must be found before these steps run. loadSortSelections must come before
        // restoreCheckedStates, which only copies the fields it fills.
        updateMenuVisibility(fragmentTag);

        loadSortSelections(fragmentTag);

        loadAscending(fragmentTag);

        // setChecked does not fire the OnClickListener below, so restoring the saved direction
        // saves nothing and posts nothing.
        cbAscendingDescending.setChecked(ascending);

        restoreCheckedStates();

        // Each song handler checks its own button and clears the other four itself, so exactly one
        // song option shows as chosen before the popup closes.
        rbSortTitle.setOnClickListener(v -> {

            rbSortTitle.setChecked(true);
            rbSortAlbum.setChecked(false);
            rbSortArtists.setChecked(false);
            rbSortDuration.setChecked(false);
            rbSortSongDateModified.setChecked(false);
            // The add-to-playlist screen keeps its own song sort preference and is told through an
            // EventBus event instead of through sortEventSender.
            if (fragmentTag.equals("ADD_SONG_TO_PLAYLIST")) {
                MusicPreferences.setAddSongPlaylistSort(context, SongSort.NAME);
                EventBus.getDefault().post(new MessageEvent(EventType.ADD_SONG_TO_PLAYLIST_SORT));
            } else {
                MusicPreferences.setSongSort(context, SongSort.NAME);
                sortEventSender.postSongSort();
            }
            // Dismissed only after the preference is written and the event posted, so listeners
            // already see the new value.
            popupWindow.dismiss();
        });

        rbSortArtists.setOnClickListener(v -> {
            rbSortTitle.setChecked(false);
            rbSortArtists.setChecked(true);
            rbSortAlbum.setChecked(false);
            rbSortDuration.setChecked(false);
            rbSortSongDateModified.setChecked(false);
            if (fragmentTag.equals("ADD_SONG_TO_PLAYLIST")) {
                MusicPreferences.setAddSongPlaylistSort(context, SongSort.ARTIST);
                EventBus.getDefault().post(new MessageEvent(EventType.ADD_SONG_TO_PLAYLIST_SORT));
            } else {
                MusicPreferences.setSongSort(context, SongSort.ARTIST);
                sortEventSender.postSongSort();
            }
            popupWindow.dismiss();
        });

        rbSortAlbum.setOnClickListener(v -> {

            rbSortTitle.setChecked(false);
            rbSortAlbum.setChecked(true);
            rbSortArtists.setChecked(false);
            rbSortDuration.setChecked(false);
            rbSortSongDateModified.setChecked(false);

            if (fragmentTag.equals("ADD_SONG_TO_PLAYLIST")) {
                MusicPreferences.setAddSongPlaylistSort(context, SongSort.ALBUM);
                EventBus.getDefault().post(new MessageEvent(EventType.ADD_SONG_TO_PLAYLIST_SORT));
            } else {
                MusicPreferences.setSongSort(context, SongSort.ALBUM);
                sortEventSender.postSongSort();
            }
            popupWindow.dismiss();
        });

        rbSortDuration.setOnClickListener(v -> {
            rbSortTitle.setChecked(false);
            rbSortAlbum.setChecked(false);
            rbSortArtists.setChecked(false);
            rbSortDuration.setChecked(true);
            rbSortSongDateModified.setChecked(false);
            if (fragmentTag.equals("ADD_SONG_TO_PLAYLIST")) {
                MusicPreferences.setAddSongPlaylistSort(context, SongSort.DURATION);
                EventBus.getDefault().post(new MessageEvent(EventType.ADD_SONG_TO_PLAYLIST_SORT));
            } else {
                MusicPreferences.setSongSort(context, SongSort.DURATION);
                sortEventSender.postSongSort();
            }
            popupWindow.dismiss();
        });

        rbSortSongDateModified.setOnClickListener(v -> {
            rbSortTitle.setChecked(false);
            rbSortAlbum.setChecked(false);
            rbSortArtists.setChecked(false);
            rbSortDuration.setChecked(false);
            rbSortSongDateModified.setChecked(true);
            if (fragmentTag.equals("ADD_SONG_TO_PLAYLIST")) {
                MusicPreferences.setAddSongPlaylistSort(context, SongSort.DATE_MODIFIED);
                EventBus.getDefault().post(new MessageEvent(EventType.ADD_SONG_TO_PLAYLIST_SORT));
            } else {
                MusicPreferences.setSongSort(context, SongSort.DATE_MODIFIED);
                sortEventSender.postSongSort();
            }
            popupWindow.dismiss();
        });

        // Album handlers ignore the tag and always write the album preference and post the album
        // event; the section itself is visible only for ALBUM.
        rbSortAlbumAlbums.setOnClickListener(v -> {
            rbSortAlbumAlbums.setChecked(true);
            rbSortNoTracksAlbums.setChecked(false);
            MusicPreferences.setAlbumSort(context, AlbumSort.NAME);
            sortEventSender.postAlbumSort();
            popupWindow.dismiss();
        });

        rbSortNoTracksAlbums.setOnClickListener(v -> {
            rbSortAlbumAlbums.setChecked(false);
            rbSortNoTracksAlbums.setChecked(true);
            MusicPreferences.setAlbumSort(context, AlbumSort.NO_OF_TRACKS);
            sortEventSender.postAlbumSort();
            popupWindow.dismiss();
        });

        // Artist handlers follow the album pattern across three options, clearing the two not
        // chosen.
        rbSortArtistArtists.setOnClickListener(v -> {
            rbSortArtistArtists.setChecked(true);
            rbNoOfAlbumArtist.setChecked(false);
            rbNoOfTracksArtist.setChecked(false);
            MusicPreferences.setArtistSort(context, ArtistSort.NAME);
            sortEventSender.postArtistSort();
            popupWindow.dismiss();
        });

        rbNoOfAlbumArtist.setOnClickListener(v -> {
            rbSortArtistArtists.setChecked(false);
            rbNoOfAlbumArtist.setChecked(true);
            rbNoOfTracksArtist.setChecked(false);
            MusicPreferences.setArtistSort(context, ArtistSort.NO_OF_ALBUMS);
            sortEventSender.postArtistSort();
            popupWindow.dismiss();
        });

        rbNoOfTracksArtist.setOnClickListener(v -> {
            rbSortArtistArtists.setChecked(false);
            rbNoOfAlbumArtist.setChecked(false);
            rbNoOfTracksArtist.setChecked(true);
            MusicPreferences.setArtistSort(context, ArtistSort.NO_OF_TRACKS);
            sortEventSender.postArtistSort();
            popupWindow.dismiss();
        });

        // Playlist handlers post using the literal PLAYLIST tag rather than the tag passed to
        // show().
        rbSortPlaylist.setOnClickListener(v -> {
            rbSortPlaylist.setChecked(true);
            rbSortDateAdded.setChecked(false);
            rbSortDateModified.setChecked(false);
            MusicPreferences.setPlaylistSort(context, PlaylistSort.NAME);
            sortEventSender.postSortForFragmentTag("PLAYLIST");
            popupWindow.dismiss();
        });

        rbSortDateAdded.setOnClickListener(v -> {
            rbSortPlaylist.setChecked(false);
            rbSortDateAdded.setChecked(true);
            rbSortDateModified.setChecked(false);
            MusicPreferences.setPlaylistSort(context, PlaylistSort.DATE_ADDED);
            sortEventSender.postSortForFragmentTag("PLAYLIST");
            popupWindow.dismiss();
        });

        rbSortDateModified.setOnClickListener(v -> {
            rbSortPlaylist.setChecked(false);
            rbSortDateAdded.setChecked(false);
            rbSortDateModified.setChecked(true);
            MusicPreferences.setPlaylistSort(context, PlaylistSort.DATE_MODIFIED);
            sortEventSender.postSortForFragmentTag("PLAYLIST");
            popupWindow.dismiss();
        });

        // Flips the field instead of reading the checkbox, then forces the box to match. Example:
        // a loaded false becomes true, is saved under the current tag, and an event is posted for
        // that tag.
        cbAscendingDescending.setOnClickListener(v -> {
            ascending = !ascending;
            cbAscendingDescending.setChecked(ascending);
            saveAscending(fragmentTag, ascending);
            sortEventSender.postSortForFragmentTag(fragmentTag);
            popupWindow.dismiss();
        });
    }

    /**
     * Independent checks mean exactly one preference is written for a known tag and none for any
     * other tag.
     */
    private void saveAscending(String fragmentTag, boolean ascending) {
        if (fragmentTag.equals("SONG")){
            MusicPreferences.setSongSortAscending(context, ascending);
        }
        if (fragmentTag.equals("ADD_SONG_TO_PLAYLIST")){
            MusicPreferences.setAddSongPlaylistSortAscending(context, ascending);
        }
        Log.d("SortMenu", "fragmentTAg :: " + fragmentTag);
        if (fragmentTag.equals("ALBUM")){
            MusicPreferences.setAlbumSortAscending(context, ascending);
        }
        if (fragmentTag.equals("ARTIST")){
            MusicPreferences.setArtistSortAscending(context, ascending);
        }
        if (fragmentTag.equals("PLAYLIST")){
            MusicPreferences.setPlaylistSortAscending(context, ascending);
        }
    }

    /**
     * Mirrors saveAscending tag for tag, so a direction saved for a screen is read back for the
     * same screen.
     */
    private void loadAscending(String fragmentTag) {
        Log.d("SortMenu", "checkSortAscendingByTab :: " + fragmentTag);
        if (fragmentTag.equals("SONG")) {
            ascending = MusicPreferences.isSongSortAscending(context);
        }
        if (fragmentTag.equals("ADD_SONG_TO_PLAYLIST")) {
            ascending = MusicPreferences.isAddSongPlaylistSortAscending(context);
        }
        if (fragmentTag.equals("ALBUM")) {
            ascending = MusicPreferences.isAlbumSortAscending(context);
        }
        if (fragmentTag.equals("ARTIST")) {
            ascending = MusicPreferences.isArtistSortAscending(context);
        }
        if (fragmentTag.equals("PLAYLIST")) {
            ascending = MusicPreferences.isPlaylistSortAscending(context);
        }
    }

    /**
     * Copies all thirteen flags, including those of hidden sections, so every button matches the
     * stored preferences.
     */
    private void restoreCheckedStates() {
        rbSortTitle.setChecked(songSortName);
        rbSortAlbum.setChecked(songSortAlbum);
        rbSortArtists.setChecked(songSortArtist);
        rbSortDuration.setChecked(songSortDuration);
        rbSortSongDateModified.setChecked(songSortDateModified);
        rbSortAlbumAlbums.setChecked(albumSortName);
        rbSortNoTracksAlbums.setChecked(albumSortNoOfTracks);
        rbSortArtistArtists.setChecked(artistSortName);
        rbNoOfAlbumArtist.setChecked(artistSortNoOfAlbums);
        rbNoOfTracksArtist.setChecked(artistSortNoOfTracks);
        rbSortPlaylist.setChecked(playlistSortName);
        rbSortDateAdded.setChecked(playlistSortDateAdded);
        rbSortDateModified.setChecked(playlistSortDateModified);
    }

    /**
     * SONG and ADD_SONG_TO_PLAYLIST both show the song section; an unknown tag leaves the inflated
     * layout's own visibility unchanged.
     */
    private void updateMenuVisibility(String fragmentTag) {
        if (fragmentTag.equals("SONG")) {
            layoutMenuSong.setVisibility(View.VISIBLE);
            layoutMenuPlaylist.setVisibility(View.GONE);
            layoutMenuArtists.setVisibility(View.GONE);
            layoutMenuAlbum.setVisibility(View.GONE);
        }
        if (fragmentTag.equals("ADD_SONG_TO_PLAYLIST")) {
            layoutMenuSong.setVisibility(View.VISIBLE);
            layoutMenuPlaylist.setVisibility(View.GONE);
            layoutMenuArtists.setVisibility(View.GONE);
            layoutMenuAlbum.setVisibility(View.GONE);
        }
        if (fragmentTag.equals("ALBUM")) {
            layoutMenuSong.setVisibility(View.GONE);
            layoutMenuAlbum.setVisibility(View.VISIBLE);
            layoutMenuArtists.setVisibility(View.GONE);
            layoutMenuPlaylist.setVisibility(View.GONE);
        }
        if (fragmentTag.equals("ARTIST")) {
            layoutMenuSong.setVisibility(View.GONE);
            layoutMenuPlaylist.setVisibility(View.GONE);
            layoutMenuArtists.setVisibility(View.VISIBLE);
            layoutMenuAlbum.setVisibility(View.GONE);
        }
        if (fragmentTag.equals("PLAYLIST")) {
            layoutMenuSong.setVisibility(View.GONE);
            layoutMenuPlaylist.setVisibility(View.VISIBLE);
            layoutMenuArtists.setVisibility(View.GONE);
            layoutMenuAlbum.setVisibility(View.GONE);
        }
    }

    /**
     * Only the song flags depend on the tag. Each flag reads the preference again and compares it
     * with its own constant.
     */
    private void loadSortSelections(final String fragmentTag) {
        if (fragmentTag.equals("ADD_SONG_TO_PLAYLIST")) {
            songSortName = MusicPreferences.getAddSongPlaylistSort(context).equals(SongSort.NAME);
            songSortAlbum = MusicPreferences.getAddSongPlaylistSort(context).equals(SongSort.ALBUM);
            songSortArtist = MusicPreferences.getAddSongPlaylistSort(context).equals(SongSort.ARTIST);
            songSortDuration = MusicPreferences.getAddSongPlaylistSort(context).equals(SongSort.DURATION);
            songSortDateModified = MusicPreferences.getAddSongPlaylistSort(context).equals(SongSort.DATE_MODIFIED);
        } else {
            songSortName = MusicPreferences.getSongSort(context).equals(SongSort.NAME);
            songSortAlbum = MusicPreferences.getSongSort(context).equals(SongSort.ALBUM);
            songSortArtist = MusicPreferences.getSongSort(context).equals(SongSort.ARTIST);
            songSortDuration = MusicPreferences.getSongSort(context).equals(SongSort.DURATION);
            songSortDateModified = MusicPreferences.getSongSort(context).equals(SongSort.DATE_MODIFIED);
        }
        albumSortName = MusicPreferences.getAlbumSort(context).equals(AlbumSort.NAME);
        albumSortNoOfTracks = MusicPreferences.getAlbumSort(context).equals(AlbumSort.NO_OF_TRACKS);
        artistSortName = MusicPreferences.getArtistSort(context).equals(ArtistSort.NAME);
        artistSortNoOfAlbums = MusicPreferences.getArtistSort(context).equals(ArtistSort.NO_OF_ALBUMS);
        artistSortNoOfTracks = MusicPreferences.getArtistSort(context).equals(ArtistSort.NO_OF_TRACKS);
        playlistSortName = MusicPreferences.getPlaylistSort(context).equals(PlaylistSort.NAME);
        playlistSortDateAdded = MusicPreferences.getPlaylistSort(context).equals(PlaylistSort.DATE_ADDED);
        playlistSortDateModified = MusicPreferences.getPlaylistSort(context).equals(PlaylistSort.DATE_MODIFIED);
    }
}
