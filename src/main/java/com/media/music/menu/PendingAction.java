/*
 * Holds one deferred delete, rename or tag edit, given by a type and positional arguments, until
 * storage permission is granted, and replays it through execute. DELETE reads the item from
 * args[0]. RENAME reads the item and new name from args[0] and args[1], plus args[2] for a song.
 * EDITAG reads a song and a tag map from args[0] and args[1]. Songs go to PlayerManager or
 * TagEditorTask; other items go to a new ItemMenuHandler built on the given context.
 */
package com.media.music.menu;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.media.music.data.models.Song;
import com.media.music.pservices.PlayerManager;
import com.media.music.ui.tageditor.TagEditor;
import com.media.music.ui.tageditor.TagEditorTask;
import com.media.music.utils.UiUtils;
import com.sja.music.mp3.musicplayer.R;

import java.util.Collections;
import java.util.Map;

public class PendingAction {
    public ActionType type;
    public Object[] args;

    public PendingAction(ActionType type, Object... args) {
        this.type = type;
        this.args = args;
    }

    public enum ActionType {
        DELETE, RENAME, EDITAG
    }

    /**
     * The argument positions read here must match the order in which the action was built; a
     * mismatch raises ClassCastException or ArrayIndexOutOfBoundsException.
     */
    public void execute(final Context context) {
        switch (type) {
            case DELETE: {
                if (args[0] instanceof Song) {
                    PlayerManager.deleteSong(context, (Song) args[0]);
                } else {
                    new ItemMenuHandler(context).deleteItem(args[0]);
                }
                break;
            }
            case RENAME: {
                if (args[0] instanceof Song) {
                    PlayerManager.renameSong(context, (Song) args[0], (String) args[1], (String) args[2]);
                } else {
                    new ItemMenuHandler(context).renameItem(args[0], (String) args[1]);
                }
                break;
            }
            case EDITAG: {
                // The tag edit runs only for a Song; any other item under EDITAG does nothing.
                if (args[0] instanceof Song) {
                    final Song song = (Song) args[0];
                    final Map tagMap = (Map) args[1];

                    final TagEditorTask task = new TagEditorTask(context, new TagEditor.TagEditorListener() {
                        @Override
                        public void onSuccess() {
                            UiUtils.showMessage(context, R.string.edit_tag_success);
                        }

                        @Override
                        public void onFailure() {
                            // The failure message is posted to the main looper, so it is shown on
                            // the UI thread whichever thread reports the failure.
                            Handler h = new Handler(Looper.getMainLooper());
                            h.post(new Runnable() {
                                @Override
                                public void run() {
                                    UiUtils.showMessage(context, R.string.edit_tag_fail);
                                }
                            });
                        }
                    });
                    // The request edits the one file at the song's data path, using the map as the
                    // new tag values.
                    task.execute(new TagEditorTask.TagEditorRequest(song, Collections.singletonList(song.getData()), tagMap, null));

                }
            }
            break;
        }
    }
}
