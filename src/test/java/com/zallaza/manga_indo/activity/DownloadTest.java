/*
 * Tests the downloads screen. Each test stores MangaItem files, writes the download list and a
 * sort order into preferences, opens drawer row 2 and reads the resulting list. They check the
 * stored order, sorting by title or date, the progress text, and a ten-second redraw that stops on
 * pause. They also check that edit mode deletes the selected downloads from the list, the store
 * and the disk.
 */
package com.zallaza.manga_indo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zallaza.manga_indo.AppHost;
import com.zallaza.manga_indo.R;
import com.zallaza.manga_indo.common.AppGlobals;
import com.zallaza.manga_indo.common.MangaItem;
import com.zallaza.manga_indo.common.MangaItemStore;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DownloadTest extends AppTest {
    private ActivityController<MainActivity> controller;
    private ListView list;

    @Before
    public void openMain() throws Exception {
        controller = launch();
    }

    /**
     * Saves a downloaded item with one chapter at 3 of 10 pages and returns its URL, which is also
     * the key used in the download list.
     */
    private static String store(String title, String downloadDate) {
        MangaItem item = new MangaItem();
        item.title = title;
        item.url = "http://manganesia.net/manga/" + title;
        item.downloadDate = downloadDate;
        item.isDownloaded = true;
        item.coverUrl = "cover.jpg";
        MangaItem.MangaChapter chapter = new MangaItem.MangaChapter();
        chapter.downloadedPages = 3;
        chapter.totalPages = 10;
        chapter.pages.add("page1.jpg");
        item.chapters.add(chapter);
        MangaItemStore.save(item);
        return item.url;
    }

    /** Stores the download list and sort order, then opens the Downloads screen from the drawer. */
    private void openDownloads(int sort, String... urls) throws Exception {
        MainActivity activity = controller.get();
        // The "DOWNLOAD" list holds the URLs that the screen loads, in stored order.
        AppGlobals.getStore(activity).putList("DOWNLOAD", new ArrayList<>(Arrays.asList(urls)));
        // As these tests expect, 1 sorts by title, 2 puts the newest date first, and 3 keeps the
        // stored order.
        activity.getSharedPreferences("MangaInfo", Context.MODE_PRIVATE).edit().putInt("OTHER_SORT", sort).commit();
        // Row 2 is the downloads row, for which MainActivity shows a DownloadFragment.
        drawer(activity).performItemClick(null, 2, 2);
        AppHost.settle();
        // Looked up after settle, so the list already holds the loaded rows.
        list = (ListView) activity.findViewById(R.id.mangaList);
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            titles.add(((MangaItem) list.getAdapter().getItem(i)).title);
        return titles;
    }

    private View row(int position) {
        // Builds a fresh row without a recycled view, so its state comes only from the adapter.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void listsStoredDownloadsInStoredOrderWithProgress() throws Exception {
        // Empty dates don't matter here, because sort 3 keeps the stored order.
        String beta = store("Beta", "");
        String alpha = store("alpha", "");
        // The URL with no stored item is skipped, leaving two rows and no footer.
        openDownloads(3, beta, "http://manganesia.net/manga/not-stored", alpha);

        assertEquals(Arrays.asList("Beta", "alpha"), titles());
        assertEquals(0, list.getFooterViewsCount());
        // The single chapter has 3 of 10 pages downloaded.
        assertEquals("3 / 10", ((TextView) row(0).findViewById(R.id.progress)).getText().toString());
    }

    @Test
    public void sortsByTitleOrNewestWithUnparseableDateFirst() throws Exception {
        String zeta = store("Zeta", "2026-01-01 10:00:00");
        String alpha = store("alpha", "not a date");
        String beta = store("Beta", "2026-03-01 10:00:00");
        openDownloads(1, zeta, alpha, beta);
        // Title order is case-sensitive: uppercase "B" and "Z" sort before lowercase "a", giving
        // Beta, Zeta, alpha.
        assertEquals(Arrays.asList("Beta", "Zeta", "alpha"), titles());

        controller.get().getSharedPreferences("MangaInfo", Context.MODE_PRIVATE).edit().putInt("OTHER_SORT", 2).commit();
        // The screen reads the sort order again on resume, which this pause and resume triggers.
        controller.pause().resume();
        AppHost.settle();
        // Newest first, with the unparseable date ahead of all others: alpha, then Beta with the
        // later date, then Zeta.
        assertEquals(Arrays.asList("alpha", "Beta", "Zeta"), titles());
    }

    @Test
    public void redrawsEveryTenSecondsUntilPaused() throws Exception {
        openDownloads(3, store("Beta", ""));
        final int[] redraws = { 0 };
        // Counts each change notification on the list's adapter, which marks one redraw.
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                redraws[0]++;
            }
        });

        // Moving the main looper's clock forward by 10 s must give exactly one redraw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1, redraws[0]);

        controller.pause();
        // After pause, 30 more seconds, three whole periods, must bring no further redraw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(1, redraws[0]);
    }

    @Test
    public void okDeletesSelectedDownloadsAndCancelLeavesEditMode() throws Exception {
        String lotus = store("Iron Lotus!", "");
        String beta = store("Beta", "");
        // The test expects the space and the '!' of "Iron Lotus!" to be dropped from the folder
        // name, giving IronLotus.
        File lotusFolder = new File(AppGlobals.downloadDirectory + "/http/manganesia.net/manga/IronLotus");
        File betaFolder = new File(AppGlobals.downloadDirectory + "/http/manganesia.net/manga/Beta");
        // The "1" subfolder means the delete has to remove a folder that isn't empty.
        assertTrue(new File(lotusFolder, "1").mkdirs() && betaFolder.mkdirs());
        openDownloads(3, lotus, beta);
        MainActivity activity = controller.get();

        // Edit shows the check boxes, and cancel hides them again without changing anything.
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.check).getVisibility());
        shadowOf(activity).clickMenuItem(R.id.action_cancel);
        assertEquals(View.GONE, row(0).findViewById(R.id.check).getVisibility());

        shadowOf(activity).clickMenuItem(R.id.action_edit);
        // In stored order, row 0 is Iron Lotus, so this click selects only its URL.
        row(0).findViewById(R.id.check).performClick();
        shadowOf(activity).clickMenuItem(R.id.action_ok);
        AppHost.settle();

        assertEquals(Arrays.asList("Beta"), titles());
        // Only Beta stays in the stored download list, and only the Iron Lotus folder is removed
        // from disk.
        assertEquals(Arrays.asList(beta), AppGlobals.getStore(activity).getList("DOWNLOAD"));
        assertFalse(lotusFolder.exists());
        assertTrue(betaFolder.exists());
        assertEquals(View.GONE, row(0).findViewById(R.id.check).getVisibility());

        // Dropping the cached copy makes load read the rewritten file. That file should keep one
        // chapter, with the cover, flag, counts and pages reset.
        AppGlobals.clearCache(lotus);
        MangaItem reset = MangaItemStore.load(lotus);
        assertFalse(reset.isDownloaded);
        assertEquals("", reset.coverUrl);
        assertEquals(1, reset.chapters.size());
        assertEquals(0, reset.chapters.get(0).downloadedPages);
        assertEquals(0, reset.chapters.get(0).totalPages);
        assertTrue(reset.chapters.get(0).pages.isEmpty());
    }
}
