/*
 * Tests the navigation drawer through MainActivity. It covers the fixed rows and their look, which
 * row is selected at launch online and offline, and the genre fetch that adds rows and fills
 * AppGlobals.mangaList. It also covers a failed fetch and its retry from the options menu, how a
 * selection is restored after recreate and relaunch, the home button, and the unread badge. Row
 * views are built fresh with getView, so each check sees only the adapter's current state.
 */
package com.zallaza.manga_indo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zallaza.manga_indo.AppHost;
import com.zallaza.manga_indo.R;
import com.zallaza.manga_indo.common.AppGlobals;
import com.zallaza.manga_indo.common.MangaItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import site.MangaSite;

public class DrawerTest extends AppTest {

    private static String rowName(ListView list, int position) {
        return ((String[]) list.getAdapter().getItem(position))[0];
    }

    private static View rowView(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * DrawerAdapter sets the row color with setBackgroundColor, which leaves a ColorDrawable whose
     * color is compared with drawer_selected.
     */
    private static boolean highlighted(ListView list, int position) {
        return ((ColorDrawable) rowView(list, position).getBackground()).getColor()
                == list.getContext().getColor(R.color.drawer_selected);
    }

    @Test
    public void launchShowsFixedRowsOpenDrawerAndSelectsRowZero() throws Exception {
        MainActivity activity = launch().get();
        ListView list = drawer(activity);

        // Six fixed rows: five sections followed by the genres title at row 5.
        String[] names = { "Home", "Favorites", "Downloads", "Recent", "Settings", "Genres" };
        for (int i = 0; i < names.length; i++)
            assertEquals(names[i], rowName(list, i));
        ImageView icon = (ImageView) rowView(list, 2).findViewById(R.id.icon);
        // getCreatedFromResId gives the drawable resource that the icon was made from.
        assertEquals(R.drawable.download_green, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // On the first launch, the drawer starts open, with row 0 checked and the app's own title
        // on the action bar.
        assertTrue(list.isShown());
        assertEquals(0, list.getCheckedItemPosition());
        assertEquals("Manga Indo", activity.getActionBar().getTitle());
    }

    @Test
    public void offlineLaunchSelectsDownloadsAndFetchesNothing() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, AppGlobals.isNetworkAvailable returns false.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity activity = launch().get();

        // Offline, the drawer selects Downloads instead of row 0 and adds no genre rows, so only
        // the six fixed rows remain.
        assertEquals(2, drawer(activity).getCheckedItemPosition());
        assertTrue(highlighted(drawer(activity), 2));
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.container) instanceof DownloadFragment);
        assertEquals(6, drawer(activity).getCount());
    }

    @Test
    public void fetchAddsGenreRowsAndFillsMangaList() throws Exception {
        ListView list = drawer(launch().get());

        // The site's data gives 41 genres after the six fixed rows; the first, Action, sits at row
        // 6.
        assertEquals(6 + 41, list.getCount());
        assertEquals("Action", rowName(list, 6));
        // Row 15 is the tenth genre. Its second string is the name with the space written as '+'.
        assertEquals("Gender+Bender", ((String[]) list.getAdapter().getItem(6 + 9))[1]);
        // The six parsed manga keep the site's order, so index 1 is the second one listed.
        assertEquals(6, AppGlobals.mangaList.size());
        assertEquals("Red Fox Academy", AppGlobals.mangaList.get(1).title);
        assertEquals("http://manganesia.net/manga/red-fox-academy", AppGlobals.mangaList.get(1).url);
    }

    @Test
    public void failedFetchAddsNoGenreAndKeepsListUntilMenuRetries() throws Exception {
        // A preexisting entry shows that a failed fetch leaves mangaList as it was.
        MangaItem old = new MangaItem();
        old.title = "Old";
        AppGlobals.mangaList.add(old);
        // Stopping the site before launch makes the first fetch fail.
        site.stop();
        MainActivity activity = launch().get();

        assertEquals(6, drawer(activity).getCount());
        assertEquals(1, AppGlobals.mangaList.size());

        site = new MangaSite(MangaSite.DATA);
        site.useAsProxy();
        // Rebuilding the options menu starts the fetch again after the failure, and this time the
        // genres and manga arrive.
        activity.invalidateOptionsMenu();
        AppHost.settle();
        assertEquals(6 + 41, drawer(activity).getCount());
        assertEquals(6, AppGlobals.mangaList.size());
    }

    @Test
    public void menuStartsNoSecondFetchWhileFirstRuns() throws Exception {
        List<Runnable> queued = new ArrayList<>();
        // Queues tasks without running them, so the first fetch stays pending while the menu is
        // rebuilt. This replaces the executor that track set.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(drawer(activity).isShown());
        // A single queued task means the menu rebuild started no second fetch.
        assertEquals(1, queued.size());
    }

    @Test
    public void pageWithoutMangaListKeepsOldList() throws Exception {
        // Port 0 picks a free port. The server answers every path with a page that has no manga
        // list.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "<html><body><p>maintenance</p></body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Replaces the proxy port, so the app's request reaches this server instead of the site.
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        MangaItem old = new MangaItem();
        old.title = "Old";
        AppGlobals.mangaList.add(old);
        try {
            launch();
        } finally {
            server.stop(0);
        }
        // The page parsed to no manga, and the old list is kept rather than cleared.
        assertEquals(1, AppGlobals.mangaList.size());
        assertEquals("Old", AppGlobals.mangaList.get(0).title);
    }

    @Test
    public void selectedRowShowsItsScreenAndIsSelectedAgain() throws Exception {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        ListView list = drawer(activity);

        // Choosing Downloads closes the drawer, shows a DownloadFragment titled "Downloads" and
        // highlights row 2.
        list.performItemClick(null, 2, 2);
        AppHost.settle();
        assertFalse(list.isShown());
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.container) instanceof DownloadFragment);
        assertEquals("Downloads", activity.getActionBar().getTitle());
        assertTrue(highlighted(list, 2));

        // Row 2 stays selected after recreate and again on a new launch, which reads the saved
        // position.
        controller.recreate();
        AppHost.settle();
        assertEquals(2, drawer(controller.get()).getCheckedItemPosition());

        MainActivity next = launch().get();
        assertEquals(2, drawer(next).getCheckedItemPosition());
        assertTrue(highlighted(drawer(next), 2));
        assertTrue(next.getFragmentManager().findFragmentById(R.id.container) instanceof DownloadFragment);
    }

    @Test
    public void otherRowsTitleTheScreenAndGenresTitleDoesNothing() throws Exception {
        MainActivity activity = launch().get();
        ListView list = drawer(activity);

        // Clicking the genres title changes nothing: the drawer stays open and row 0 stays
        // highlighted.
        list.performItemClick(null, 5, 5);
        AppHost.settle();
        assertTrue(list.isShown());
        assertTrue(highlighted(list, 0));
        assertFalse(highlighted(list, 5));

        // Row 3 isn't Downloads, so the container is emptied and the row's name becomes the title.
        list.performItemClick(null, 3, 3);
        AppHost.settle();
        assertEquals("Recent", activity.getActionBar().getTitle());
        assertNull(activity.getFragmentManager().findFragmentById(R.id.container));
    }

    @Test
    public void homeButtonTogglesDrawerAndOpeningByHandIsLearned() throws Exception {
        MainActivity activity = launch().get();
        ListView list = drawer(activity);

        // The home button closes the open drawer. The closed drawer shows the section's title and
        // the main menu, which contains action_edit.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        AppHost.settle();
        assertFalse(list.isShown());
        assertEquals("Home", activity.getActionBar().getTitle());
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.action_edit) != null);

        // Opening the drawer again brings back the app title and drops the main menu, because
        // onCreateOptionsMenu skips the menu while the drawer is open.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        AppHost.settle();
        assertTrue(list.isShown());
        assertEquals("Manga Indo", activity.getActionBar().getTitle());
        assertNull(shadowOf(activity).getOptionsMenu().findItem(R.id.action_edit));

        // The drawer was opened by hand in this run, so the next launch starts with it closed.
        assertFalse(drawer(launch().get()).isShown());
    }

    @Test
    public void unreadBadgeShowsCountAndClearsAtZero() throws Exception {
        MainActivity activity = launch().get();
        NavigationDrawerFragment fragment = (NavigationDrawerFragment)
                activity.getFragmentManager().findFragmentById(R.id.navigation_drawer);
        ListView list = drawer(activity);

        // Row 1's badge shows the count as text, and a count of 0 hides the badge.
        fragment.setUnreadCount(3);
        TextView badge = (TextView) rowView(list, 1).findViewById(R.id.badge);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", badge.getText().toString());

        fragment.setUnreadCount(0);
        assertEquals(View.GONE, rowView(list, 1).findViewById(R.id.badge).getVisibility());
    }
}
