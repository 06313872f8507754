/*
 * Runs MainActivity once under Robolectric against a local MangaSite and waits for its loads. It
 * then prints the action bar title, every drawer row name and the fetched manga titles, and
 * renders the window to a PNG. NATIVE graphics mode makes draw produce real pixels.
 */
package com.zallaza.manga_indo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zallaza.manga_indo.activity.MainActivity;
import com.zallaza.manga_indo.common.AppGlobals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import site.MangaSite;

/**
 * The README's start command: runs the app from its launcher activity in its host, Robolectric,
 * with the stand-in site, prints what the screen shows and saves it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // track has to come before the activity is built, or settle won't count the first fetch.
        AppHost.track();
        MangaSite site = new MangaSite(MangaSite.DATA);
        // Runs before the activity starts, so that its first fetch already goes to this site.
        site.useAsProxy();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.settle();

        System.out.println("Title: " + activity.getActionBar().getTitle());
        ListAdapter rows = ((ListView) activity.findViewById(R.id.navigation_drawer)).getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            // Each drawer item is a String array whose first element is the row name.
            System.out.println("Drawer row " + i + ": " + ((String[]) rows.getItem(i))[0]);
        }
        for (int i = 0; i < AppGlobals.mangaList.size(); i++) {
            System.out.println("Manga: " + AppGlobals.mangaList.get(i).title);
        }

        View screen = activity.getWindow().getDecorView();
        // createBitmap throws when the width or height is 0, so the window has to be laid out by
        // setup first.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target folder has to exist already; the file is overwritten on each run.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to target/screen.png");
        site.stop();
    }
}
