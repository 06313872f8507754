/*
 * Base for the activity tests. Before each test it turns on AppHost task counting, empties the
 * static manga list and item cache, and starts a MangaSite on its data; after each test it stops
 * the site. launch takes MainActivity through its whole start-up and waits until its background
 * loads are done.
 */
package com.zallaza.manga_indo.activity;

import android.widget.ListView;

import com.zallaza.manga_indo.AppHost;
import com.zallaza.manga_indo.R;
import com.zallaza.manga_indo.common.AppGlobals;
import com.zallaza.manga_indo.common.MangaItemStore;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import site.MangaSite;

/** Each test starts with empty shared lists and the stand-in site serving its data file. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Package-visible so that subclasses can stop or replace it, as DrawerTest does.
     */
    MangaSite site;

    @Before
    public void startSite() throws Exception {
        AppHost.track();
        // These are static, so without clearing, one test's data could reach the next.
        AppGlobals.mangaList.clear();
        MangaItemStore.cache.clear();
        site = new MangaSite(MangaSite.DATA);
        site.useAsProxy();
    }

    @After
    public void stopSite() {
        site.stop();
    }

    static ActivityController<MainActivity> launch() throws Exception {
        // setup runs create, start and resume. settle then waits for the loads those steps
        // started.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        AppHost.settle();
        return controller;
    }

    static ListView drawer(MainActivity activity) {
        return (ListView) activity.findViewById(R.id.navigation_drawer);
    }
}
