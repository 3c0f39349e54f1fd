/*
 * Starts MainActivity under Robolectric with native graphics after Host has granted storage and
 * been given three songs, then lets Host.settle(8000) run the app's start-up work. It then lays
 * the window out at a fixed 1080x1920, draws it into a bitmap and saves that bitmap as a PNG.
 * Finally it prints each of the pager adapter's page titles and every song-title text found under
 * the pager's first child view.
 */
package com.media.music;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.media.music.ui.main.MainActivity;
import com.sja.music.mp3.musicplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app on Robolectric, the host doing only the device's part (see {@link Host}); writes
 * a screenshot of the main screen to target/start/main-screen.png and prints the tabs and the
 * songs that the Songs tab lists. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Host.grantStorage();
        Host.setUp();
        Host.addSong("Music/Morning", "Morning Road", "Blue Hours", "Ana Lee", 65000);
        Host.addSong("Music/Morning", "Quiet River", "Blue Hours", "Ana Lee", 48000);
        Host.addSong("Music/Evening", "Night Train", "City Lights", "Tom Berg", 52000);

        // setup() drives the activity through create, start and resume, so the main screen and its
        // pager exist before anything is drawn or read.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle(8000);

        View root = activity.getWindow().getDecorView();
        // Measuring with EXACTLY specs and laying out at the same size makes the view tree fill
        // the bitmap exactly, whatever size Robolectric's display reports.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start/main-screen.png");
        // The target/start directory may not exist yet, and FileOutputStream fails on a missing
        // parent directory.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());

        ViewPager pager = activity.findViewById(R.id.pager_main);
        System.out.print("Tabs:");
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            System.out.print(" [" + pager.getAdapter().getPageTitle(i) + "]");
        }
        System.out.println();
        System.out.println("Songs tab:");
        // Only the pager's first attached child view is searched, so titles appear only for rows
        // that view actually holds.
        printTitles(pager.getChildAt(0));
    }

    /**
     * Walks the tree depth-first and prints each view whose id is tv_item_song_title, in child
     * order, without looking inside a matching view; any view that is neither a match nor a
     * ViewGroup is skipped.
     */
    private static void printTitles(View view) {
        if (view.getId() == R.id.tv_item_song_title) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTitles(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
