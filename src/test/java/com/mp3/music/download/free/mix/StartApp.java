/*
 * Launches MainActivity under Robolectric as a single test and reports its first screen: the
 * title, menu titles, list size and visible row titles go to standard output, then the window is
 * drawn into a PNG. It repeats MainActivityTest's setup of pausing the choreographer and idling
 * ten frames, so layout is done before anything is read.
 */
package com.mp3.music.download.free.mix;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Starts the app: MainActivity under Robolectric, its host here. Prints what the screen shows
 * and writes target/screen.png where Robolectric's native graphics load.
 * Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The choreographer is paused, so the looper idling below drives the frames, not real
        // time.
        ShadowChoreographer.setPaused(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < 10; i++) {
            shadowOf(getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
        }

        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        Menu menu = ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("Menu item: " + menu.getItem(i).getTitle());
        }
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        // The adapter count includes rows that are not laid out, while the loop below prints only
        // laid-out children.
        System.out.println("List: " + list.getAdapter().getItemCount() + " rows shown");
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("  " + ((TextView) list.getChildAt(i).findViewById(R.id.title)).getText());
        }

        try {
            View screen = activity.getWindow().getDecorView();
            // Sized from the laid-out decor view; a zero size, or graphics without native support,
            // throws and ends up in the catch.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // The path is relative to the working directory, and a missing target folder also ends
            // up in the catch.
            try (OutputStream out = new FileOutputStream("target/screen.png")) {
                // PNG is lossless, so the quality argument of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen: target/screen.png");
        } catch (Throwable noNativeGraphics) {
            System.out.println("No screenshot: " + noNativeGraphics);
        }
    }
}
