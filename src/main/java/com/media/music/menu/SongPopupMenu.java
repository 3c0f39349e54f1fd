/*
 * Shows a popup menu anchored to a view for a song, playlist, folder or other item. positionPopup
 * creates and places the window, then showPopup styles each row and wires it. Each row listener
 * dismisses the popup and passes the item and a MenuAction to ItemMenuHandler. Which rows show
 * depends on the item type: a favorites playlist hides favorite and rename, and a negative
 * playlist id hides rename and delete. Folders get an exclude toggle that updates both the
 * preference list and the database. Calling showPopup again dismisses the previous popup first.
 */
package com.media.music.menu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.media.music.data.DatabaseManager;
import com.media.music.data.models.Folder;
import com.media.music.data.models.Playlist;
import com.media.music.ui.settings.LocaleHelper;
import com.media.music.ui.theme.ThemeColors;
import com.media.music.ui.theme.ThemeManager;
import com.media.music.utils.UiUtils;
import com.sja.music.mp3.musicplayer.R;

public class SongPopupMenu {
    /**
     * One handler per menu, shared by every row and every popup it shows.
     */
    private final ItemMenuHandler actionRunner;
    private final Context context;
    /**
     * Replaced on each showPopup. Listeners dismiss through this field, so they close whichever
     * popup is current.
     */
    private PopupWindow popupWindow;

    public SongPopupMenu(Context context) {
        this.context = context;
        this.actionRunner = new ItemMenuHandler(context);
    }

    /**
     * The context must be an Activity, because it is cast to read the display height. The popup is
     * focusable, and its background drawable together with outside-touchable lets a tap outside
     * dismiss it.
     */
    private void positionPopup(View anchor, View popupView) {
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ImageView upArrow = popupView.findViewById(R.id.pw_arrow_up);
        ImageView downArrow = popupView.findViewById(R.id.pw_arrow_down);

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        Rect anchorRect = new Rect();
        anchorRect.left = location[0];
        anchorRect.top = location[1];
        anchorRect.right = anchorRect.left + anchor.getWidth();
        anchorRect.bottom = anchorRect.top + anchor.getHeight();

        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // The room needed above the anchor is nine times the one-item dimension. For example, with
        // that dimension at 48 px the threshold is 432. An anchor at top 300 with height 100 gives
        // 300 < 532, so the popup goes below.
        int threshold = ((int) context.getResources().getDimension(R.dimen.dp_popup_threshold_one_item)) * 9;
        int arrowSize = (int) context.getResources().getDimension(R.dimen.dp_popup_arrow);

        // Not enough room above the anchor: show the popup below it, otherwise above it
        if (anchorRect.top < threshold + anchor.getHeight()) {
            downArrow.setVisibility(View.GONE);
            upArrow.setVisibility(View.VISIBLE);
            // With TOP|RIGHT gravity the offsets count from the window's right and top edges. The
            // popup starts arrowSize above the anchor's bottom, so the up arrow overlaps it.
            popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.RIGHT, anchor.getWidth() / 2, anchorRect.bottom - arrowSize);
        } else {
            downArrow.setVisibility(View.VISIBLE);
            upArrow.setVisibility(View.GONE);
            // With BOTTOM gravity the y offset counts up from the screen bottom. For example, with
            // a 2000 px height, an anchor top of 1200 and a 20 px arrow, the offset is 780, so the
            // popup's bottom edge sits at 1220, just inside the anchor.
            popupWindow.showAtLocation(anchor, Gravity.BOTTOM | Gravity.RIGHT, anchor.getWidth() / 2, metrics.heightPixels - anchorRect.top - arrowSize);
        }
    }

    public void showPopup(View anchor, Object item) {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }

        // The popup is created and shown before its rows are styled and wired. Every listener
        // below captures this item.
        View popupView = LayoutInflater.from(context).inflate(R.layout.popup_more, null);
        positionPopup(anchor, popupView);

        ThemeColors colors = ThemeManager.getInstance().getCurrentTheme();
        popupView.findViewById(com.utility.R.id.container).setBackgroundResource(colors.backgroundRes);

        LinearLayout playLayout = popupView.findViewById(R.id.pw_play);
        playLayout.setBackgroundResource(colors.backgroundRes);
        playLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                actionRunner.handleAction(item, MenuAction.PLAY);
            }
        });

        LinearLayout shuffleLayout = popupView.findViewById(R.id.pw_shuffle_all);
        shuffleLayout.setBackgroundResource(colors.backgroundRes);
        shuffleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                actionRunner.handleAction(item, MenuAction.SHUFFLE_ALL);
            }
        });

        LinearLayout playNextLayout = popupView.findViewById(R.id.pw_play_next);
        playNextLayout.setBackgroundResource(colors.backgroundRes);
        playNextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                actionRunner.handleAction(item, MenuAction.PLAY_NEXT);
            }
        });

        LinearLayout queueLayout = popupView.findViewById(R.id.pw_add_to_queue);
        queueLayout.setBackgroundResource(colors.backgroundRes);
        queueLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                actionRunner.handleAction(item, MenuAction.ADD_TO_QUEUE);
            }
        });

        LinearLayout shareLayout = popupView.findViewById(R.id.pw_share);
        shareLayout.setBackgroundResource(colors.backgroundRes);
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                actionRunner.handleAction(item, MenuAction.SHARE);
            }
        });

        LinearLayout playlistLayout = popupView.findViewById(R.id.pw_add_playlist);
        playlistLayout.setBackgroundResource(colors.backgroundRes);
        playlistLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                actionRunner.handleAction(item, MenuAction.ADD_TO_PLAY_LIST);
            }
        });

        LinearLayout favoriteLayout = popupView.findViewById(R.id.pw_add_favorite);
        View favoriteDivider = popupView.findViewById(R.id.spAddPlaylist);
        favoriteLayout.setBackgroundResource(colors.backgroundRes);

        // For the favorites playlist this row is hidden and gets no listener.
        if (item instanceof Playlist && ((Playlist) item).getFavorite()) {
            favoriteLayout.setVisibility(View.GONE);
            favoriteDivider.setVisibility(View.GONE);
        } else {
            favoriteLayout.setVisibility(View.VISIBLE);
            favoriteDivider.setVisibility(View.VISIBLE);
            favoriteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    actionRunner.handleAction(item, MenuAction.ADD_TO_FAVORITES);
                }
            });
        }

        LinearLayout blacklistLayout = popupView.findViewById(R.id.pw_add_blacklist);
        View blacklistDivider = popupView.findViewById(R.id.sp_blacklist);
        TextView blacklistText = popupView.findViewById(R.id.tv_blacklist);
        ImageButton blacklistButton = popupView.findViewById(R.id.ib_blacklist);
        blacklistLayout.setBackgroundResource(colors.backgroundRes);

        if (item instanceof Folder) {
            blacklistLayout.setVisibility(View.VISIBLE);
            blacklistDivider.setVisibility(View.VISIBLE);

            // The database state is read once, when the menu is shown. It decides whether this row
            // adds the folder or removes it.
            if (DatabaseManager.getInstance().getGreenDaoHelper().isExcludeFolder(((Folder) item).getId())) {
                blacklistButton.setImageResource(R.drawable.ic_remove_blacklist);
                blacklistText.setText(R.string.s_remove_from_blacklist);

                blacklistLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                        Folder folder = (Folder) item;
                        // Removes the folder from the preference list by path and clears its
                        // exclusion in the database, keeping both stores in step.
                        ExcludedFolderStore.removeExcludedFolder(context, folder.getPath());
                        DatabaseManager.getInstance().getGreenDaoHelper().excludeFolder(folder, false);
                        String message = "'" + folder.getName() + "' " +
                                LocaleHelper.getLocalizedContext(context).getString(R.string.txt_show_folder);
                        UiUtils.showToast(context, message);
                    }
                });
            } else {
                blacklistButton.setImageResource(R.drawable.ic_blacklist);
                blacklistText.setText(R.string.s_add_to_blacklist);

                blacklistLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                        Folder folder = (Folder) item;
                        // The add path mirrors the removal: it records the path in preferences and
                        // marks the folder excluded in the database.
                        ExcludedFolderStore.addExcludedFolder(context, folder.getPath());
                        DatabaseManager.getInstance().getGreenDaoHelper().excludeFolder(folder, true);
                        String message = "'" + folder.getName() + "' " +
                                LocaleHelper.getLocalizedContext(context).getString(R.string.txt_hidden_folder);
                        UiUtils.showToast(context, message);
                    }
                });
            }
        } else {
            blacklistLayout.setVisibility(View.GONE);
            blacklistDivider.setVisibility(View.GONE);
        }

        LinearLayout renameLayout = popupView.findViewById(R.id.pw_rename);
        renameLayout.setBackgroundResource(colors.backgroundRes);
        View renameDivider = popupView.findViewById(R.id.sp_rename);

        // Favorites and built-in playlists (negative ids) cannot be renamed
        if (item instanceof Playlist && (((Playlist) item).getFavorite() || ((Playlist) item).getId() < 0)) {
            renameLayout.setVisibility(View.GONE);
            renameDivider.setVisibility(View.GONE);
        } else {
            renameLayout.setVisibility(View.VISIBLE);
            renameDivider.setVisibility(View.VISIBLE);
            renameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    if (item instanceof Folder) {
                        Folder folder = (Folder) item;

                        // A fixed folder under the external storage root, compared
                        // case-insensitively. A match shows a toast instead of dispatching RENAME.
                        String sendPath = Environment.getExternalStorageDirectory().toString() + "/SendAnywhere";
                        if (folder.getPath().equalsIgnoreCase(sendPath)) {
                            UiUtils.showToast(context, R.string.s_cannot_rename_smartshare_folder);
                            return;
                        }
                    }
                    actionRunner.handleAction(item, MenuAction.RENAME);
                }
            });
        }

        LinearLayout deleteLayout = popupView.findViewById(R.id.pw_delete);
        deleteLayout.setBackgroundResource(colors.backgroundRes);

        // Unlike rename, the favorites playlist keeps its delete row unless its id is negative.
        // The listener is attached either way, but a hidden row receives no clicks.
        if (item instanceof Playlist && ((Playlist) item).getId() < 0) {
            deleteLayout.setVisibility(View.GONE);
        } else {
            deleteLayout.setVisibility(View.VISIBLE);
        }

        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                actionRunner.handleAction(item, MenuAction.DELETE);
            }
        });
    }
}
