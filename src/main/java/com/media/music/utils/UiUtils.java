package com.media.music.utils;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.PopupWindowCompat;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.media.music.AppConfig;
import com.media.music.data.models.Folder;
import com.media.music.data.models.Song;
import com.sja.music.mp3.musicplayer.R;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Small UI helpers shared by the screens and menus: messages, dialogs, formatting, sharing and the
 * ringtone setting.
 */
public class UiUtils {
    public static final int REQUEST_WRITE_SETTINGS = 10;

    public static void showToast(Context context, int resId) {
        showToast(context, context.getString(resId));
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The outcome of an operation, shown longer than a toast.
     */
    public static void showMessage(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    /**
     * The indeterminate "please wait" dialog that BaseActivity shows and dismisses.
     */
    public static MaterialDialog createLoadingDialog(Context context) {
        return new MaterialDialog.Builder(context)
                .content(R.string.lbl_please_wait)
                .progress(true, 0)
                .widgetColor(ContextCompat.getColor(context, R.color.green_common))
                .cancelable(false)
                .build();
    }

    /**
     * A top-to-bottom gradient between two colour resources.
     */
    public static Drawable createBackgroundDrawable(Context context, int startColorRes, int endColorRes) {
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{ContextCompat.getColor(context, startColorRes), ContextCompat.getColor(context, endColorRes)});
    }

    public static void setOverlapAnchor(PopupWindow popupWindow, boolean overlapAnchor) {
        PopupWindowCompat.setOverlapAnchor(popupWindow, overlapAnchor);
    }

    /**
     * Shows the artwork embedded in the audio file at path, or defaultRes when it has none.
     */
    public static void loadImage(Context context, String path, int defaultRes, ImageView imageView) {
        byte[] artwork = null;
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            artwork = retriever.getEmbeddedPicture();
            retriever.release();
        } catch (Exception e) {
            // no readable artwork: the default image is shown
        }
        Glide.with(context).load(artwork).placeholder(defaultRes).error(defaultRes).into(imageView);
    }

    /**
     * Position as a whole percentage of the duration; 0 while the duration is unknown.
     */
    public static int getProgressPercentage(long position, long duration) {
        return duration <= 0 ? 0 : (int) (position * 100 / duration);
    }

    /**
     * Milliseconds as "mm:ss", or "h:mm:ss" from one hour on.
     */
    public static String formatTime(long millis) {
        long seconds = millis / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * A song's duration in the same form as formatTime.
     */
    public static String formatDuration(long millis) {
        return formatTime(millis);
    }

    /**
     * Ads are asked for only in the free build and while a network is connected.
     */
    public static boolean canShowAds(Context context) {
        return !AppConfig.isPro && UtilsLib.isNetworkConnect(context);
    }

    /**
     * True when folders holds one with this path; the song is then linked to it.
     */
    public static boolean containsFolder(String path, List<Folder> folders, Song song) {
        for (Folder folder : folders) {
            if (folder.getPath().equals(path)) {
                song.setFolderId(folder.getId());
                return true;
            }
        }
        return false;
    }

    /**
     * The song's MediaStore audio entry, which other apps can read.
     */
    private static Uri getSongUri(Song song) {
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song.getCursorId());
    }

    public static void shareSong(Context context, Song song) {
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("audio/*")
                .putExtra(Intent.EXTRA_STREAM, getSongUri(song));
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.menu_share)));
    }

    public static void shareSongs(Context context, List<Song> songs) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (Song song : songs) {
            uris.add(getSongUri(song));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE)
                .setType("audio/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.menu_share)));
    }

    public static boolean canWriteSettings(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context);
    }

    /**
     * Opens the system screen that grants this app write-settings access. The context must be an
     * Activity; the result comes back as request 10.
     */
    public static void requestWriteSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + context.getPackageName()));
        ((Activity) context).startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
    }

    /**
     * Makes the song the phone's ringtone. Needs write-settings access (canWriteSettings).
     */
    public static void setRingtone(Context context, Song song) {
        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, getSongUri(song));
        showToast(context, context.getString(R.string.msg_ringtone_set, song.getTitle()));
    }
}
