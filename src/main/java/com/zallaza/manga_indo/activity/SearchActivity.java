/*
 * Lets the user filter the app-wide manga index by title while typing. On creation, a
 * SearchLoadTask runs behind a progress dialog: it fills AppGlobals.mangaList from the web if the
 * list is still empty and copies it into mResults, the list the adapter shows. Each text change
 * then rebuilds mResults from that shared list. The Up button acts as Back.
 */
package com.zallaza.manga_indo.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.SearchView;

import com.zallaza.manga_indo.R;
import com.zallaza.manga_indo.adapter.SearchResultAdapter;
import com.zallaza.manga_indo.common.AppGlobals;
import com.zallaza.manga_indo.common.MangaItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SearchActivity extends Activity implements SearchView.OnQueryTextListener {

    private ListView mListView;
    private SearchResultAdapter mAdapter;
    SearchView mSearchView;
    /**
     * Shared with the adapter, and always emptied and refilled in place.
     */
    private ArrayList<MangaItem> mResults;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.search_name));

        mListView = (ListView)findViewById(R.id.lstDetail);
        mResults = new ArrayList<>();
        mAdapter = new SearchResultAdapter(this, mResults, -1);
        mListView.setAdapter(mAdapter);

        SearchLoadTask searchLoadTask = new SearchLoadTask();
        searchLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onResume() {
        // Registered in AppGlobals before the base onResume runs.
        AppGlobals.currentSearchActivity = this;
        super.onResume();
        mAdapter.notifyDataSetChanged();
        // The orientation is reapplied on each resume, so a changed setting takes effect when the
        // user returns.
        setRequestedOrientation(AppGlobals.getOrientationSetting(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search, menu);

        final MenuItem searchItem = menu.findItem(R.id.action_search);
        mSearchView = (SearchView)searchItem.getActionView();
        mSearchView.setQueryHint(getString(R.string.input_manga_name));
        // Shown as an expanded field rather than collapsed to an icon.
        mSearchView.setIconifiedByDefault(false);

        mSearchView.setOnQueryTextListener(this);
        mSearchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View v, boolean hasFocus) {
                // Hides the soft keyboard whenever the search view itself reports no focus after a
                // focus change.
                if(!mSearchView.isFocused()) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
                }
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bRet;

        // The Home/Up button goes back.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                bRet = true;
                break;
            default:
                bRet = super.onOptionsItemSelected(item);
                break;
        }

        return bRet;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Matching is a case-insensitive substring test in the default locale, e.g. "pie" matches
        // a title "Apple Pie"; an empty query lists every manga.
        String query = newText.toLowerCase(Locale.getDefault());
        mResults.clear();

        if (query.length() == 0) {
            mResults.addAll(AppGlobals.mangaList);
        } else {
            for (MangaItem manga : AppGlobals.mangaList) {
                if (manga.title.toLowerCase(Locale.getDefault()).contains(query)) {
                    mResults.add(manga);
                }
            }
        }

        mAdapter.notifyDataSetChanged();

        // Returning false also lets the SearchView run its default handling.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting adds nothing to the SearchView's default action, because filtering already
        // happens on each text change.
        return false;
    }

    final class SearchLoadTask extends AsyncTask<Void, Void, List<MangaItem>> {
        private SearchActivity owner;
        private ProgressDialog mProgressDialog;

        private SearchLoadTask() {
            super();
            owner = SearchActivity.this;
        }

        @Override
        protected final List<MangaItem> doInBackground(Void... params) {
            return fetchSearchList();
        }

        @Override
        protected final void onPostExecute(List<MangaItem> mangaList) {
            owner.mResults.clear();
            // Replaces the results with the full list, so text typed while loading stays
            // unfiltered until it changes again.
            owner.mResults.addAll(mangaList);

            if (mProgressDialog != null) {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }

            owner.mAdapter.notifyDataSetChanged();
        }

        @Override
        protected final void onPreExecute() {
            // Modal dialog shown on the UI thread until onPostExecute dismisses it.
            mProgressDialog = ProgressDialog.show(owner, "Loading data", "Please wait...");
        }

        private List<MangaItem> fetchSearchList() {
            // Fetches only when no earlier fetch, here or in the drawer, has filled the shared
            // list; a failed fetch is logged and leaves the list empty, so the next search screen
            // tries again.
            if (AppGlobals.mangaList.size() == 0) {
                try {
                    Document doc = Jsoup.connect("http://manganesia.net/manga").timeout(5000).get();
                    Element content = doc.body();
                    Elements mangas = content.getElementsByClass("mangalist").first().getElementsByClass("az").first().getElementsByTag("li");

                    AppGlobals.mangaList.clear();
                    for (Element manga : mangas) {
                        Element a = manga.getElementsByTag("a").first();
                        MangaItem mangaItem = new MangaItem();
                        mangaItem.title = a.text();
                        mangaItem.url = a.attr("href");
                        AppGlobals.mangaList.add(mangaItem);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Returns the shared list itself; onPostExecute copies its items into mResults.
            return AppGlobals.mangaList;
        }
    }
}
