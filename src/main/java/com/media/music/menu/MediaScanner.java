/*
 * Builds the song library from the Android media store and reports progress to a ScanCallback.
 * startScan runs the media-store query together with a database cleanup of missing songs on an
 * RxJava io thread, then delivers the songs on the main thread through finishScan. startRescan
 * pairs the query with a recursive walk of internal and SD-card storage, asks the system to index
 * audio files the media store lacks, and falls back to startScan when the counts differ. The
 * scanning flag is set when either scan starts and cleared in finishScan.
 */
package com.media.music.menu;

import io.reactivex.Observable;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;

import com.media.music.data.DatabaseManager;
import com.media.music.data.models.Folder;
import com.media.music.data.models.Song;
import com.media.music.utils.UiUtils;
import com.media.music.utils.storage.FileUtils;
import com.media.music.utils.storage.MusicUtils;
import com.utility.DebugLog;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;

public class MediaScanner {

    /**
     * Used for content queries, toasts and SD-card checks; progress callbacks are posted to the UI
     * thread only when it is an Activity, and queryMediaStore returns null when it is null.
     */
    private final Context context;
    private final ScanCallback listener;
    /**
     * Volatile so isScanning() on any thread sees the value last written by startScan,
     * startRescan or finishScan.
     */
    private volatile boolean scanning = false;

    /**
     * onScanStart fires on the thread that starts the scan. onDirectoryFound receives both
     * directory paths and single audio file paths during a rescan walk. onSongsFound gets the
     * final list on the main thread, or an empty list after an error.
     */
    public interface ScanCallback {
        void onScanStart();
        void onDirectoryFound(String path);
        void onSongsFound(List<Song> songs);
    }

    public MediaScanner(Context context, ScanCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    public boolean isScanning() {
        return scanning;
    }

    public void startScan() {
        scanning = true;
        DebugLog.loge("Start");
        if (listener != null) {
            listener.onScanStart();
        }
        // zip emits only after both sources finish, so songs arrive after the cleanup; the
        // cleanup's Boolean is dropped and only the list is passed on.
        Observable.zip(createSongsObservable(),
                createDeleteMissingObservable(), (songs, missingDeleted) -> songs)//pass songs to next step
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onSongsScanned,
                        this::onSongScanError);
    }


    private void onSongsScanned(List<Song> songs) {
        finishScan(songs);
    }

    /**
     * Shows the error message, then ends the scan with an empty list so the scanning flag is
     * cleared; exceptions raised here are only logged.
     */
    private void onSongScanError(Throwable throwable) {
        try {
            UiUtils.showToast(context, throwable.getMessage());
            finishScan(new ArrayList<>());
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Compares what the media store knows with what a file-system walk finds, so unindexed files
     * are submitted to the media store before the library is rebuilt.
     */
    public void startRescan() {
        scanning = true;
        DebugLog.loge("Start");
        if (listener != null) {
            listener.onScanStart();
        }
        Observable.zip(createSongsObservable(),
                createScanPathsObservable(), this::notifyNewFiles)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onRescanResult,
                        this::onFolderScanError);
    }

    /**
     * Hands every walked path missing from the media-store paths to FileUtils.scanFile. The songs
     * come back only when both lists have the same size, else an empty list tells onRescanResult
     * to run a full scan. Example: 10 songs and 12 walked files give two scanFile calls and an
     * empty result. Only sizes are compared, so equal counts of different files still return the
     * songs.
     */
    private List<Song> notifyNewFiles(List<Song> songs, List<String> scanFolderPaths) {
        if (songs != null) {
            List<String> nativeFilePaths = new ArrayList<>();
            for (int i = 0; i < songs.size(); i++) {
                nativeFilePaths.add(songs.get(i).getData());
            }
            for (int j = 0; j < scanFolderPaths.size(); j++) {
                if (!nativeFilePaths.contains(scanFolderPaths.get(j))) {//let the media store pick up the file
                    DebugLog.logd("tellAndroidAboutFile:\n" + scanFolderPaths.get(j));
                    FileUtils.scanFile(context, scanFolderPaths.get(j));
                }
            }
        }
        if (songs != null && scanFolderPaths.size() == songs.size()) {
            return songs;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * An empty list leads to a full startScan, leaving the scanning flag set; otherwise the
     * rescanned songs are delivered directly.
     */
    private void onRescanResult(List<Song> songs) {
        DebugLog.loge("End Scan - shouldRescanMusic: " + (songs == null));
        if (songs.isEmpty()) {
            startScan();
        } else {
            finishScan(songs);
        }
    }

    private void onFolderScanError(Throwable throwable) {
        try {
            UiUtils.showToast(context, throwable.getMessage());
            finishScan(new ArrayList<>());
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    private Observable<List<Song>> createSongsObservable() {
        return Observable.create((emitter) -> {
            List<Song> songs = queryMediaStore();
            if (!emitter.isDisposed()) {
                emitter.onNext(songs);
                emitter.onComplete();
            }
        });
    }

    private Observable<Boolean> createDeleteMissingObservable() {
        return Observable.create((emitter) -> {
            DatabaseManager.getInstance().getGreenDaoHelper().scanAndDeleteSongsDoestNotExist();
            if (!emitter.isDisposed()) {
                emitter.onNext(true);
                emitter.onComplete();
            }
        });
    }

    /**
     * Walks external storage, then the SD card when MusicUtils reports a path. A failure mid-walk
     * is logged and the paths collected so far are still emitted.
     */
    private Observable<List<String>> createScanPathsObservable() {
        return Observable.create((emitter) -> {
            List<String> scanPaths = new ArrayList<>();
            try {
                File internal = Environment.getExternalStorageDirectory();
                String externalPath = MusicUtils.getSdCardPath(context);

                scanDirectory(internal, scanPaths);
                if (externalPath != null && !externalPath.isEmpty()) {
                    scanDirectory(new File(externalPath), scanPaths);
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            }

            if (!emitter.isDisposed()) {
                emitter.onNext(scanPaths);
                emitter.onComplete();
            }
        });
    }

    /**
     * The walk is depth-first: acceptScanEntry calls back into scanDirectory for each subdirectory
     * before listFiles moves to the next entry.
     */
    public void scanDirectory(final File dir, final List<String> scanPaths) {
        if (context instanceof Activity) {
            ((Activity)context).runOnUiThread(() -> reportDirectory(dir));
        }

        // listFiles only walks the tree; matching files are collected inside the filter
        FilenameFilter filter = (file, s) -> acceptScanEntry(scanPaths, file, s);
        try {
            dir.listFiles(filter);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    private void reportDirectory(File dir) {
        if (listener != null) {
            listener.onDirectoryFound(dir.getAbsolutePath());
        }
    }

    /**
     * Rejects the entry when dir is unreadable or hidden, when the joined path contains a
     * dot-prefixed component, lies under an Android folder or is one, or when dir is dot-named or
     * holds .nomedia. Example: entry Android in /storage/emulated/0 fails the endsWith test.
     * Subdirectories recurse; audio files, judged by lowercase name, are collected.
     */
    private boolean acceptScanEntry(List<String> scanPaths, File dir, String s) {
        StringBuilder paddedName = new StringBuilder();
        paddedName.append(dir.getAbsolutePath());
        paddedName.append("/");
        paddedName.append(s);

        if (!dir.canRead() || dir.isHidden() ||
                paddedName.toString().contains("/.") ||
                paddedName.toString().contains("/Android/") ||
                paddedName.toString().endsWith("/Android") ||
                isHiddenDirectory(dir)) {
            return false;
        }

        File file = new File(dir, s);
        if (file.isDirectory()) {
            scanDirectory(file, scanPaths);
        } else {
            String fileName = s.toLowerCase();
            if (MusicUtils.isAudioFile(fileName)) {
                scanPaths.add(file.getPath());

                if (context instanceof Activity) {
                    ((Activity)context).runOnUiThread(() -> reportFile(file));
                }
            }
        }

        return true;
    }

    /**
     * Reuses onDirectoryFound for files, so listeners get both directory and file paths through
     * it.
     */
    private void reportFile(File file) {
        if (listener != null) {
            listener.onDirectoryFound(file.getPath());
        }
    }

    /**
     * Any exception while checking counts as not hidden.
     */
    public boolean isHiddenDirectory(File dir) {
        try {
            return dir.getName().startsWith(".") || new File(dir, ".nomedia").exists();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The flag is cleared before notifying, so the listener already sees isScanning() as false. If
     * the listener throws, it is called once more with an empty list.
     */
    protected void finishScan(List<Song> songs) {
        DebugLog.loge("End");
        scanning = false;
        try {
            if (listener != null) {
                listener.onSongsFound(songs);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
            if (listener != null) {
                listener.onSongsFound(new ArrayList<>());
            }
        }
    }


    /**
     * Clears the folder table first, so each scan rebuilds it; keeps only rows whose file exists,
     * saving folders as found and all songs in one batch at the end.
     */
    private List<Song> queryMediaStore() {
        if (context == null) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        List<Song> songs = new ArrayList<>();
        List<Folder> folders = new ArrayList<>();
        DatabaseManager.getInstance().getGreenDaoHelper().deleteAllFolders();
        try {
            Cursor cursor = resolver.query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{
                            MediaStore.Audio.Media._ID,
                            MediaStore.Audio.AudioColumns.TITLE,
                            MediaStore.Audio.AudioColumns.TRACK,
                            MediaStore.Audio.AudioColumns.YEAR,
                            MediaStore.Audio.AudioColumns.DURATION,
                            MediaStore.Audio.AudioColumns.DATA,
                            MediaStore.Audio.AudioColumns.DATE_MODIFIED,
                            MediaStore.Audio.AudioColumns.ALBUM_ID,
                            MediaStore.Audio.AudioColumns.ALBUM,
                            MediaStore.Audio.AudioColumns.ARTIST_ID,
                            MediaStore.Audio.AudioColumns.ARTIST,
                    },
                    null, null, null);

            DebugLog.loge("Start");
            if (cursor != null) {
                List<String> excludePaths = ExcludedFolderStore.getExcludedFolders(context);
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    try {
                        // Indexes follow the projection order above; reordering the projection
                        // means changing these reads.
                        int id = cursor.getInt(0);
                        String name = cursor.getString(1);
                        int trackNumber = cursor.getInt(2);
                        int year = cursor.getInt(3);
                        long duration = cursor.getLong(4);
                        String filePath = cursor.getString(5);
                        long dateModified = cursor.getLong(6);
                        int albumID = cursor.getInt(7);
                        String albumName = cursor.getString(8);
                        int artistID = cursor.getInt(9);
                        String artistName = cursor.getString(10);

                        File file = new File(filePath);
                        if (file.exists()) {

                            // On the SD card the title becomes the file name without extension,
                            // 'Song.mp3' giving 'Song'. The header length in seconds times 1000
                            // matches the media store's milliseconds: 215 becomes 215000. Any
                            // failure keeps the media-store values; a name without a dot makes
                            // substring throw and skips the header read.
                            try {
                                if(MusicUtils.isOnSdCard(context, filePath)){
                                    name = file.getName().substring(0, file.getName().lastIndexOf("."));
                                }
                                AudioFile audioFile = AudioFileIO.read(file);
                                duration = audioFile.getAudioHeader().getTrackLength();
                                duration = duration * 1000;
                            } catch (Exception e) {
                            }

                            Song song = new Song(id, name, trackNumber, year, duration, filePath, dateModified,
                                    albumID, albumName == null ? "<unknown>" : albumName, artistID,
                                    artistName == null ? "<unknown>" : artistName);

                            try {
                                // Excluded folders flag the song rather than drop it. A Folder is
                                // saved and linked only when UiUtils.containsFolder does not find
                                // the parent among this pass's folders; the id is taken after
                                // saveFolder.
                                File parentDir = new File(filePath).getParentFile();
                                if (excludePaths.contains(parentDir.getPath())) {
                                    song.setExclude(true);
                                }
                                if (parentDir.exists() && !UiUtils.containsFolder(parentDir.getPath(), folders, song)) {
                                    Folder folder = new Folder(parentDir.getName(), parentDir.getPath(), parentDir.lastModified());
                                    DatabaseManager.getInstance().getGreenDaoHelper().saveFolder(folder);
                                    song.setFolderId(folder.getId());
                                    folders.add(folder);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            songs.add(song);
                        } else {
                            DebugLog.loge("Path not exist: " + filePath);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    cursor.moveToNext();
                }
                cursor.close();
            }
            // An exception from the query itself is logged and the list built so far is returned.
            DatabaseManager.getInstance().getGreenDaoHelper().saveSongs(songs);

        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return songs;
    }
}
