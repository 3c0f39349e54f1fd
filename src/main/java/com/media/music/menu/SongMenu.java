/*
 * Shows a themed popup of actions for one song anchored to a list item view, wiring each row to
 * playback, playlist, ringtone, share, tag-edit or delete flows. showSongMenu inflates the layout,
 * lets positionPopup place it above or below the anchor, then sets each row's listener, and every
 * listener dismisses the popup before acting. The anchor's tag must hold a Long: positive is a
 * playlist id, negative hides delete. showProperties, editTags and confirmDelete are the dialogs
 * some rows open; showProperties is static so it works without a menu.
 */
package com.media.music.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.media.music.data.models.Song;
import com.media.music.pservices.PlayerManager;
import com.media.music.ui.base.BaseActivity;
import com.media.music.ui.editor.RingtoneEditActivity;
import com.media.music.ui.editor.RingtoneUtils;
import com.media.music.ui.main.MainActivity;
import com.media.music.ui.playlist.addsong.song.SongToPlaylistActivity;
import com.media.music.ui.tageditor.DialogEditTagSong;
import com.media.music.ui.theme.ThemeColors;
import com.media.music.ui.theme.ThemeManager;
import com.media.music.utils.UiUtils;
import com.media.music.utils.storage.MusicUtils;
import com.sja.music.mp3.musicplayer.R;

import java.io.File;
import java.util.ArrayList;

public class SongMenu {

    /**
     * Must be an Activity, since positionPopup casts it to read window metrics; as MainActivity it
     * starts the ringtone editor for a result.
     */
    private final Context context;
    /**
     * Used only by editTags to show the tag dialog fragment.
     */
    private FragmentManager fragmentManager;
    /**
     * The popup on screen; showSongMenu dismisses the previous one before building another, and
     * each row listener dismisses whatever this field holds.
     */
    private PopupWindow popup;
    private String emptyText = "";
    private final SettingsPermissionHelper ringtoneSetter;

    public SongMenu(Context context, FragmentManager fragmentManager) {
        this.context = context;
        ringtoneSetter = new SettingsPermissionHelper(context);
        this.fragmentManager = fragmentManager;
    }

    /**
     * The anchor's top is compared with six one-item heights plus the anchor's height: above that
     * line the menu opens below with the up arrow, its top at the anchor bottom minus the arrow
     * size; otherwise it opens above with the down arrow. Example: a 48 px item gives 288, so a 56
     * px anchor with top 300 is under 344 and opens downward. Horizontally the x offset is half
     * the anchor width, measured from the right edge.
     */
    private void positionPopup(View anchor, View view) {
        popup = new PopupWindow(view,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(true);
        UiUtils.setOverlapAnchor(popup, false);
        popup.setFocusable(true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Both arrows come from the popup layout; exactly one is made visible below.
        ImageView pwArrowUp = (ImageView) view.findViewById(R.id.pw_song_arrow_up);
        ImageView pwArrowDown = (ImageView) view.findViewById(R.id.pw_song_arrow_down);

        int anchorLocation[] = new int[2];
        anchor.getLocationOnScreen(anchorLocation);

        Rect anchorRect = new Rect();
        anchorRect.left = anchorLocation[0];
        anchorRect.top = anchorLocation[1];
        anchorRect.right = anchorRect.left + anchor.getWidth();
        anchorRect.bottom = anchorRect.top + anchor.getHeight();

        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int threshold = (int) context.getResources().getDimension(R.dimen.dp_popup_threshold_one_item) * 6;
        int dpArrow = (int) context.getResources().getDimension(R.dimen.dp_popup_arrow);
        if (anchorRect.top < threshold + anchor.getHeight()) {
            pwArrowDown.setVisibility(View.GONE);
            pwArrowUp.setVisibility(View.VISIBLE);
            popup.showAtLocation(anchor, Gravity.TOP | Gravity.RIGHT, anchor.getWidth() / 2, (anchorRect.bottom - dpArrow));
        } else {
            pwArrowDown.setVisibility(View.VISIBLE);
            pwArrowUp.setVisibility(View.GONE);
            // Here y counts from the screen bottom: a 1920 px screen, anchor top 1500 and a 12 px
            // arrow give 408.
            popup.showAtLocation(anchor, Gravity.BOTTOM | Gravity.RIGHT, anchor.getWidth() / 2, (metrics.heightPixels - anchorRect.top - dpArrow));
        }
    }

    /**
     * Builds a fresh menu for song at position in songs; the playlist and delete rows depend on
     * the anchor's tag, so the caller must set a Long tag first.
     */
    public void showSongMenu(View anchor, final Song song, final int position, final ArrayList<Song> songs) {
        if (popup != null) {
            popup.dismiss();
        }

        final View view = LayoutInflater.from(context).inflate(R.layout.popup_more_song, null);
        positionPopup(anchor, view);
        final ThemeColors theme = ThemeManager.getInstance().getCurrentTheme();
        view.findViewById(com.utility.R.id.container).setBackgroundResource(theme.backgroundRes);
        LinearLayout playHere = (LinearLayout) view.findViewById(R.id.pw_song_play);
        playHere.setBackgroundResource(theme.backgroundRes);
        playHere.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                // Replaces playback with the whole list, starting at the chosen position.
                PlayerManager.playSongs(songs, position, true);
            }
        });
        LinearLayout playNext = (LinearLayout) view.findViewById(R.id.pw_song_play_next);
        playNext.setBackgroundResource(theme.backgroundRes);
        playNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                // Matching cursorId stops the current song from being queued right after itself.
                if (PlayerManager.getCurrentSong().cursorId != song.cursorId) {
                    PlayerManager.playNext(song);
                } else {
                    UiUtils.showToast(context, R.string.msg_cannot_playnext_playing_song);
                }
            }
        });
        LinearLayout addQueue = (LinearLayout) view.findViewById(R.id.pw_add_song_to_queue);
        addQueue.setBackgroundResource(theme.backgroundRes);
        addQueue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                PlayerManager.addToQueue(song);
            }
        });
        LinearLayout makeRingtoneLayout = (LinearLayout) view.findViewById(R.id.pw_make_ringtone);
        makeRingtoneLayout.setBackgroundResource(theme.backgroundRes);
        makeRingtoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                // Only formats RingtoneUtils accepts open the editor; the song path becomes the
                // intent data and the class is set explicitly so the app's own editor handles it.
                // MainActivity starts it for a result with request code 1234.
                if(RingtoneUtils.isSupportedFile(song.data)) {
                    Intent intent = new Intent(
                            Intent.ACTION_EDIT,
                            Uri.parse(song.data));
                    intent.setClassName(context.getPackageName(), RingtoneEditActivity.class.getName());
                    if (context instanceof MainActivity) {
                        ((MainActivity) context).startActivityForResult(intent, 1234);
                    } else {
                        context.startActivity(intent);
                    }
                } else {
                    UiUtils.showToast(context, R.string.msg_not_support_edit_audio_file);
                }
            }
        });

        LinearLayout setRingtoneLayout = (LinearLayout) view.findViewById(R.id.pw_set_as_ringtone);
        setRingtoneLayout.setBackgroundResource(theme.backgroundRes);
        setRingtoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                ringtoneSetter.setAsRingtone(song);
            }
        });

        LinearLayout shareLayout = (LinearLayout) view.findViewById(R.id.pw_share_song);
        shareLayout.setBackgroundResource(theme.backgroundRes);
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                UiUtils.shareSong(context, song);
            }
        });
        LinearLayout smartShareLayout = (LinearLayout) view.findViewById(R.id.pw_smart_share_song);
        smartShareLayout.setBackgroundResource(theme.backgroundRes);

        LinearLayout addPlaylist = (LinearLayout) view.findViewById(R.id.pw_song_add_playlist);
        addPlaylist.setBackgroundResource(theme.backgroundRes);
        // A positive tag turns the row into remove-from-playlist with a minus icon; otherwise it
        // opens SongToPlaylistActivity with the song id under SONG_ID.
        if ((long) anchor.getTag() > 0) {

            TextView tvPlaylistName = (TextView) view.findViewById(R.id.tv_song_add_playlist);
            ImageButton ibAddToPlaylist = (ImageButton) view.findViewById(R.id.ib_add_song_to_playlist);
            tvPlaylistName.setText(R.string.mi_remove_from_playlist);
            ibAddToPlaylist.setImageResource(R.drawable.ic_more_sub);
            addPlaylist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                    // The tag is read again at click time, so the playlist id is the tag's value
                    // when the row is tapped.
                    PlayerManager.removeFromPlaylist(song, (long) anchor.getTag());
                }
            });

        } else {
            addPlaylist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                    Intent intent = new Intent(context, SongToPlaylistActivity.class);
                    intent.putExtra("SONG_ID", song.getId());
                    context.startActivity(intent);
                }
            });
        }

        LinearLayout favorite = (LinearLayout) view.findViewById(R.id.pw_song_add_favorite);
        favorite.setBackgroundResource(theme.backgroundRes);
        favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                PlayerManager.addSongToFavorites(song);
            }
        });

        LinearLayout rename = (LinearLayout) view.findViewById(R.id.pw_song_rename);
        rename.setBackgroundResource(theme.backgroundRes);
        rename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                // Renaming is refused only while this song is both current and playing; a paused
                // current song can still be renamed.
                if (PlayerManager.isPlaying() && PlayerManager.getCurrentSong().cursorId == song.cursorId) {
                    UiUtils.showToast(context, R.string.msg_song_playing_song_rename);
                } else {
                    PlayerManager.renameSong(context, song);
                }
            }
        });

        LinearLayout deleteItemLayout = (LinearLayout) view.findViewById(R.id.pw_song_delete);
        View spDelete = view.findViewById(R.id.spDeleteSong);
        deleteItemLayout.setBackgroundResource(theme.backgroundRes);
        // A negative tag hides the delete row and its separator; zero or a playlist id shows them.
        if ((long) anchor.getTag() < 0) {
            deleteItemLayout.setVisibility(View.GONE);
            spDelete.setVisibility(View.GONE);
        } else {
            deleteItemLayout.setVisibility(View.VISIBLE);
            spDelete.setVisibility(View.VISIBLE);
            deleteItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                    confirmDelete(song);
                }
            });
        }

        LinearLayout editLayout = (LinearLayout) view.findViewById(R.id.pw_edit_tag);
        View spEditTag = view.findViewById(R.id.spEditTag);
        // Tag editing and its separator are hidden for files on the SD card.
        if (MusicUtils.isOnSdCard(context, song.getData())) {
            editLayout.setVisibility(View.GONE);
            spEditTag.setVisibility(View.GONE);
        } else {
            editLayout.setVisibility(View.VISIBLE);
            spEditTag.setVisibility(View.VISIBLE);
            editLayout.setBackgroundResource(theme.backgroundRes);
            editLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                    editTags(song);
                }
            });
        }


        LinearLayout properties = (LinearLayout) view.findViewById(R.id.pw_song_properties);
        properties.setBackgroundResource(theme.backgroundRes);
        properties.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                showProperties(context, song);
            }
        });
    }

    /**
     * File size comes from File.length, which gives 0 for a file that no longer exists; type and
     * modified date are formatted by MusicUtils with the context's date format.
     */
    public static void showProperties(Context ctx, Song song) {
        View view = LayoutInflater.from(ctx).inflate(R.layout.dialog_properties_song, null);
        TextView tvName = (TextView) view.findViewById(R.id.tv_song_name);
        TextView tvAlbum = (TextView) view.findViewById(R.id.tv_album_name);
        TextView tvArtist = (TextView) view.findViewById(R.id.tv_artist_name);
        TextView tvLocation = (TextView) view.findViewById(R.id.tv_location);
        TextView tvFileSize = (TextView) view.findViewById(R.id.tv_file_size);
        TextView tvFileType = (TextView) view.findViewById(R.id.tv_file_type);
        TextView tvModified = (TextView) view.findViewById(R.id.tv_file_modified);

        tvName.setText(song.title);
        tvAlbum.setText(song.albumName);
        tvArtist.setText(song.artistName);

        tvLocation.setText(song.data);
        tvFileSize.setText(MusicUtils.formatFileSize(new File(song.data).length()));
        tvFileType.setText(MusicUtils.getFileType(song.data));
        tvModified.setText(MusicUtils.formatLastModified(song.data, MusicUtils.getDateFormat(ctx)));

        new com.afollestad.materialdialogs.MaterialDialog.Builder(ctx)
                .title(R.string.tt_file_properties)
                .customView(view, true)
                .positiveText(R.string.ok)
                .show();
    }

    /**
     * Relies on the FragmentManager given to the constructor.
     */
    public void editTags(final Song song) {
        DialogEditTagSong.newInstance(song).show(fragmentManager, "EditSongTag");
    }

    /**
     * On confirm, deletes through PlayerManager, unless MusicUtils says storage permission is
     * needed: then, for a BaseActivity context, a DELETE PendingAction for the song is stored on
     * the activity and permission is requested instead of deleting now.
     */
    public void confirmDelete(final Song song) {
        new com.afollestad.materialdialogs.MaterialDialog.Builder(context)
                .content(R.string.confirm_delete_song)
                .negativeText(R.string.msg_cancel)
                .positiveText(R.string.mi_delete)
                .onPositive(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                        if (MusicUtils.needsStoragePermission(context, song)) {
                            if (context instanceof BaseActivity) {
                                PendingAction pendingAction = new PendingAction(PendingAction.ActionType.DELETE, song);
                                ((BaseActivity) context).setPendingAction(pendingAction);
                                MusicUtils.requestStoragePermission(context);
                            }
                        } else {
                            PlayerManager.deleteSong(context, song);
                        }
                    }
                }).build().show();
    }
}
