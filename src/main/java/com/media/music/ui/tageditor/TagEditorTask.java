package com.media.music.ui.tageditor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.media.music.data.DatabaseManager;
import com.media.music.data.models.Song;
import com.media.music.pservices.PlayerManager;

import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.images.Artwork;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Writes a tag edit to the files off the main thread, then stores the new title, artist and album
 * in the song's row and refreshes it in the playing queue. The listener is told on the main thread.
 */
public class TagEditorTask extends AsyncTask<TagEditorTask.TagEditorRequest, Void, Boolean> {
    @SuppressLint("StaticFieldLeak")
    private final Context context;
    private final TagEditor.TagEditorListener listener;
    private TagEditorRequest request;

    public TagEditorTask(Context context, TagEditor.TagEditorListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(TagEditorRequest... requests) {
        request = requests[0];
        for (String path : request.paths) {
            if (!TagEditor.writeTags(context, path, request.fields, request.artwork)) {
                return false;
            }
        }
        Song song = request.song;
        song.setTitle(request.fields.get(FieldKey.TITLE));
        song.setArtistName(request.fields.get(FieldKey.ARTIST));
        song.setAlbumName(request.fields.get(FieldKey.ALBUM));
        DatabaseManager.getInstance().getGreenDaoHelper().updateSong(song);
        return true;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (success) {
            PlayerManager.refreshSongs(Collections.singletonList(request.song));
            listener.onSuccess();
        } else {
            listener.onFailure();
        }
    }

    /**
     * One edit: the song whose row takes the new title, artist and album, the files to write
     * (usually just the song's), the fields, and an optional artwork (null keeps the file's).
     */
    public static class TagEditorRequest {
        final Song song;
        final List<String> paths;
        final Map<FieldKey, String> fields;
        final Artwork artwork;

        public TagEditorRequest(Song song, List<String> paths, Map<FieldKey, String> fields, Artwork artwork) {
            this.song = song;
            this.paths = paths;
            this.fields = fields;
            this.artwork = artwork;
        }
    }
}
