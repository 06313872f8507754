/*
 * Robolectric tests that drive SearchActivity through its list view, action bar and search field.
 * The shared AppGlobals.mangaList decides whether the activity fetches titles: the first test
 * clears it and expects six fetched titles, and the second fills it and expects only its own entry
 * back. Each test reads the list only after AppHost.settle(). The filtering test takes the list as
 * it stands after opening, with no setup of its own.
 */
package com.zallaza.manga_indo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.zallaza.manga_indo.AppHost;
import com.zallaza.manga_indo.R;
import com.zallaza.manga_indo.common.AppGlobals;
import com.zallaza.manga_indo.common.MangaItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class SearchTest extends AppTest {

    /**
     * setup() takes the activity through create, start and resume. settle() comes after it so that
     * any results are read only once that has finished.
     */
    private static ActivityController<SearchActivity> openSearch() throws Exception {
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
        AppHost.settle();
        return controller;
    }

    /**
     * Each row is built through the adapter with a null convertView, so rows are read without a
     * layout pass. The cast assumes every row view is a TextView and would throw
     * ClassCastException otherwise.
     */
    private static List<String> results(SearchActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.lstDetail);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++)
            titles.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        return titles;
    }

    @Test
    public void searchActionOpensSearchWhichFetchesEveryMangaAndGoesBackUp() throws Exception {
        MainActivity main = launch().get();
        // With the list emptied, the activity has to fetch the titles itself for six rows to
        // appear.
        AppGlobals.mangaList.clear();
        shadowOf(main).clickMenuItem(R.id.action_search);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());

        // Building the activity from the captured intent gives it exactly what the menu click
        // sent.
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class, intent).setup();
        // The dialog is taken before settle() because it is the one shown during setup. After
        // settle() it must be dismissed, which shows the load finished.
        ProgressDialog dialog = (ProgressDialog) ShadowProgressDialog.getLatestDialog();
        AppHost.settle();
        SearchActivity search = controller.get();
        assertFalse(dialog.isShowing());
        assertEquals(6, results(search).size());
        assertEquals("Blade of the Red Moon", results(search).get(0));
        assertEquals("Search", search.getActionBar().getTitle());

        // commit() writes at once, so the resume that follows already sees LANDSCAPE. Passing the
        // test shows the orientation is read on resume and not only on create.
        search.getSharedPreferences("MangaInfo", Context.MODE_PRIVATE).edit()
                .putInt("ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE).commit();
        controller.pause().resume();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, search.getRequestedOrientation());

        // The Home item must finish the activity instead of opening another screen.
        shadowOf(search).clickMenuItem(android.R.id.home);
        assertTrue(search.isFinishing());
    }

    @Test
    public void filledListIsShownWithoutFetching() throws Exception {
        // A single pre-filled entry, instead of six, shows that a non-empty list is used as it is
        // and not replaced by a fetch.
        MangaItem kept = new MangaItem();
        kept.title = "Kept Title";
        AppGlobals.mangaList.add(kept);

        assertEquals(List.of("Kept Title"), results(openSearch().get()));
    }

    @Test
    public void typingFiltersTitlesIgnoringCaseAndSubmitChangesNothing() throws Exception {
        SearchActivity search = openSearch().get();

        // With submit false only the text-change path runs. "MOON" keeps just the two titles
        // containing "Moon", which proves the match ignores case.
        search.mSearchView.setQuery("MOON", false);
        assertEquals(List.of("Blade of the Red Moon", "Moon River Diaries"), results(search));

        // Submitting the same text must leave the filtered list unchanged.
        search.mSearchView.setQuery("MOON", true);
        assertEquals(List.of("Blade of the Red Moon", "Moon River Diaries"), results(search));

        // An empty query drops the filter and restores all six rows.
        search.mSearchView.setQuery("", false);
        assertEquals(6, results(search).size());
    }
}
