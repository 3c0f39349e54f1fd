/*
 * Loads a song by id, fills three text boxes with its title, artist and album, and on Save
 * collects the trimmed texts into a field map. saveTags then either defers the edit until SD-card
 * write access is granted or runs a TagEditorTask over the song's file path. That task reports
 * success or failure with a message. The tag writing itself is done by TagEditor.writeTags, which
 * deletes a field whose value is empty.
 */
package com.media.music.ui.tageditor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.media.music.data.DatabaseManager;
import com.media.music.data.models.Song;
import com.media.music.menu.PendingAction;
import com.media.music.ui.base.BaseActivity;
import com.media.music.utils.UiUtils;
import com.media.music.utils.storage.MusicUtils;
import com.sja.music.mp3.musicplayer.R;

import org.jaudiotagger.tag.FieldKey;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * Dialog that edits a song's title, artist and album. The song is reloaded from the database by
 * the id in the arguments, so the dialog survives being recreated.
 */
public class DialogEditTagSong extends DialogFragment {
    /**
     * The key under which newInstance stores the song id and onCreateDialog reads it back.
     */
    private static final String ARG_SONG_ID = "SONG_ID";

    public static DialogEditTagSong newInstance(Song song) {
        DialogEditTagSong dialog = new DialogEditTagSong();
        Bundle args = new Bundle();
        args.putLong(ARG_SONG_ID, song.getId());
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Song song = DatabaseManager.getInstance().getGreenDaoHelper().getSong(getArguments().getLong(ARG_SONG_ID));
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_edit_tag_song, null);
        final EditText etTitle = view.findViewById(R.id.et_tag_title);
        final EditText etArtist = view.findViewById(R.id.et_tag_artist);
        final EditText etAlbum = view.findViewById(R.id.et_tag_album);
        etTitle.setText(song.getTitle());
        etArtist.setText(song.getArtistName());
        etAlbum.setText(song.getAlbumName());
        return new MaterialDialog.Builder(getActivity())
                .title(R.string.tag_edit_title)
                .customView(view, true)
                .negativeText(R.string.msg_cancel)
                .positiveText(R.string.tag_save)
                .onPositive((dialog, which) -> {
                    // EnumMap keeps the keys in FieldKey order. All three fields are put, even
                    // unchanged ones. A box cleared to "" removes that field from the file, so
                    // clearing the album box deletes ALBUM rather than writing an empty value.
                    Map<FieldKey, String> fields = new EnumMap<>(FieldKey.class);
                    fields.put(FieldKey.TITLE, etTitle.getText().toString().trim());
                    fields.put(FieldKey.ARTIST, etArtist.getText().toString().trim());
                    fields.put(FieldKey.ALBUM, etAlbum.getText().toString().trim());
                    saveTags(song, fields);
                })
                .build();
    }

    /**
     * A file that needs the SD-card grant is not written now: the edit is left on the activity as
     * a pending EDITAG action, which PendingAction.execute runs once the grant arrives.
     */
    private void saveTags(Song song, Map<FieldKey, String> fields) {
        Activity activity = getActivity();
        // The early return leaves the file untouched until the grant; the pending action holds the
        // song and the same field map for the later run.
        if (MusicUtils.needsStoragePermission(activity, song)) {
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).setPendingAction(new PendingAction(PendingAction.ActionType.EDITAG, song, fields));
                MusicUtils.requestStoragePermission(activity);
            }
            return;
        }
        // The application context outlives this dialog and its activity, which may already be gone
        // when the task reports back.
        final Context context = activity.getApplicationContext();
        // The request lists only this song's path, so exactly one file is tagged.
        new TagEditorTask(context, new TagEditor.TagEditorListener() {
            @Override
            public void onSuccess() {
                UiUtils.showMessage(context, R.string.edit_tag_success);
            }

            @Override
            public void onFailure() {
                UiUtils.showMessage(context, R.string.edit_tag_fail);
            }
        }).execute(new TagEditorTask.TagEditorRequest(song, Collections.singletonList(song.getData()), fields, null));
    }
}
