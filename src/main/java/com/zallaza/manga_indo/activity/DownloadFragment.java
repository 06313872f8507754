/*
 * Shows the downloaded manga as a list, lets the user delete a selection of them, and keeps the
 * list redrawn while it is visible. Each resume and each deletion starts a DownloadLoadTask. The
 * task reads the "DOWNLOAD" url list from the app store, loads each MangaItem on a worker thread,
 * sorts them by the "OTHER_SORT" preference and swaps the result into mDownloads on the UI thread.
 * The adapter holds that same list, so a notifyDataSetChanged call is enough to show the change.
 * After a load, mRefreshRunnable redraws the list every ten seconds until onPause removes it.
 */
package com.zallaza.manga_indo.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zallaza.manga_indo.R;
import com.zallaza.manga_indo.adapter.DownloadAdapter;
import com.zallaza.manga_indo.common.AppGlobals;
import com.zallaza.manga_indo.common.MangaItem;
import com.zallaza.manga_indo.common.MangaItemStore;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public final class DownloadFragment extends Fragment {
    private ListView mListView;
    /**
     * Handed to the adapter in onCreateView; later loads clear and refill it rather than replacing
     * it, so the adapter keeps seeing the same list.
     */
    private ArrayList<MangaItem> mDownloads;
    private DownloadAdapter mAdapter;
    /**
     * Built in the constructor, posted by each load that finishes while the fragment is resumed,
     * and removed in onPause.
     */
    private Runnable mRefreshRunnable;
    private Handler mHandler = new Handler();
    private View mLoadingFooter;

    public static DownloadFragment newInstance() {
        return new DownloadFragment();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_download, container, false);
        setHasOptionsMenu(true);
        mListView = (ListView)view.findViewById(R.id.mangaList);
        mDownloads = new ArrayList<>();
        mLoadingFooter = inflater.inflate(R.layout.loading, null, false);
        mAdapter = new DownloadAdapter(getActivity(), mDownloads, -1);
        // The footer is added before setAdapter, which older ListView versions require for a
        // footer to show.
        mListView.addFooterView(mLoadingFooter);
        mListView.setAdapter(mAdapter);

        return view;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        // Edit and cancel only flip the adapter's edit flag; the notifyDataSetChanged call at the
        // end of the method shows the change.
        if (id == R.id.action_edit) {
            mAdapter.editMode = true;
        }

        if (id == R.id.action_cancel) {
            mAdapter.editMode = false;
        }

        // For every url the adapter has selected, clears its cache, resets and saves its stored
        // item, deletes its folder and drops it from the download list.
        if (id == R.id.action_ok) {
            // Read once, trimmed inside the loop and written back once after it.
            ArrayList<String> downloadList = AppGlobals.getStore(getActivity()).getList("DOWNLOAD");
            for (String mangaUrl : mAdapter.selectedItems) {
                AppGlobals.clearCache(mangaUrl);
                // An item with no stored record skips the reset, but its folder and list entry are
                // still removed.
                MangaItem downloadedItem = MangaItemStore.load(mangaUrl);
                if (downloadedItem != null) {
                    downloadedItem.isDownloaded = false;
                    for (MangaItem.MangaChapter chapter : downloadedItem.chapters) {
                        chapter.downloadedPages = 0;
                        chapter.totalPages = 0;
                        chapter.pages.clear();
                    }

                    downloadedItem.coverUrl = "";

                    MangaItemStore.save(downloadedItem);
                }

                // The folder path is the download directory plus the url, with every run of
                // characters stripped except word characters, the two listed Unicode ranges,
                // digits, underscore, slash, dot and hyphen; e.g. a url ending in abc?x=1 maps to
                // a folder ending in abcx1.
                String path = AppGlobals.downloadDirectory + "/" + mangaUrl;
                path = path.replaceAll("[^\\w\u0430-\u044f\u0410-\u042f0-9_/.-]+", "");
                File file = new File(path);
                // A failed delete is only logged, and the url is still removed from the list
                // below.
                try {
                    org.apache.commons.io.FileUtils.deleteDirectory(file);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                downloadList.remove(mangaUrl);
            }

            AppGlobals.getStore(getActivity()).putList("DOWNLOAD", downloadList);
            mAdapter.editMode = false;
            DownloadLoadTask downloadLoadTask = new DownloadLoadTask();
            downloadLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        mAdapter.notifyDataSetChanged();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Reloads on every resume, which also restarts the ten-second refresh that onPause
        // stopped.
        DownloadLoadTask downloadLoadTask = new DownloadLoadTask();
        downloadLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public final void onPause() {
        super.onPause();
        mHandler.removeCallbacks(mRefreshRunnable);
    }

    public DownloadFragment() {
        // The runnable removes its own pending posts before posting again, so at most one refresh
        // stays queued even when two loads have each posted it.
        mRefreshRunnable = new Runnable() {
            @Override
            public final void run() {
                mHandler.removeCallbacks(mRefreshRunnable);
                mAdapter.notifyDataSetChanged();
                mHandler.postDelayed(mRefreshRunnable, 10000L);
            }
        };
    }

    /**
     * The host activity must be a MainActivity, which is told that section 3 is shown.
     */
    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(3);
    }

    final class DownloadLoadTask extends AsyncTask<Void, Void, ArrayList<MangaItem>> {
        private DownloadFragment owner;

        private DownloadLoadTask() {
            super();
            owner = DownloadFragment.this;
        }

        @Override
        protected final ArrayList<MangaItem> doInBackground(Void... params) {
            // Runs on a worker thread, so it only builds a new list and never touches mDownloads.
            return loadDownloads();
        }

        @Override
        protected final void onPostExecute(ArrayList<MangaItem> downloadList) {
            owner.mDownloads.clear();
            owner.mDownloads.addAll(downloadList);
            owner.mAdapter.notifyDataSetChanged();
            // Started only while shown: a load that finishes after pause leaves the refresh stopped.
            if (owner.isResumed())
                owner.mHandler.postDelayed(owner.mRefreshRunnable, 10000L);

            // The count check stops a second load from trying to remove the footer again.
            if (owner.mListView.getFooterViewsCount() > 0)
                owner.mListView.removeFooterView(owner.mLoadingFooter);
        }

        @Override
        protected final void onPreExecute() {

        }

        private ArrayList<MangaItem> loadDownloads() {
            ArrayList<MangaItem> downloadList = new ArrayList<>();

            try {
                // Urls whose item cannot be loaded are left out of the result.
                ArrayList<String> list = AppGlobals.getStore(owner.getActivity()).getList("DOWNLOAD");
                for (String url : list) {
                    MangaItem item = MangaItemStore.load(url);
                    if (item != null)
                        downloadList.add(item);
                }

                // A value of 1 sorts by title and 2 by download date; any other value, including
                // the default 3, keeps store order.
                int sort = owner.getActivity().getSharedPreferences("MangaInfo", Context.MODE_PRIVATE).getInt("OTHER_SORT", 3);
                switch (sort) {
                    case 1:
                        Collections.sort(downloadList, new Comparator<MangaItem>() {
                            @Override
                            public final int compare(MangaItem manga1, MangaItem manga2) {
                                return manga1.title.compareTo(manga2.title);
                            }
                        });
                        break;

                    case 2:
                        Collections.sort(downloadList, new Comparator<MangaItem>() {
                            @Override
                            public final int compare(MangaItem manga1, MangaItem manga2) {
                                Date date1;
                                Date date2;
                                SimpleDateFormat ft = new SimpleDateFormat ("yyyy-MM-dd hh:mm:ss");

                                try {
                                    // A date that fails to parse counts as the current time, so
                                    // that item sorts as the newest.
                                    date1 = ft.parse(manga1.downloadDate);
                                } catch (ParseException e) {
                                    date1 = new Date();
                                    e.printStackTrace();
                                }

                                try {
                                    date2 = ft.parse(manga2.downloadDate);
                                } catch (ParseException e) {
                                    date2 = new Date();
                                    e.printStackTrace();
                                }

                                // Comparing date2 with date1 reverses the order, so later
                                // downloads come first.
                                return date2.compareTo(date1);
                            }
                        });
                        break;
                }
            } catch (Exception e) {
                // Any failure, such as a null activity after detaching, is logged, and the items
                // gathered so far are returned, unsorted if the failure came before sorting.
                e.printStackTrace();
            }

            return downloadList;
        }
    }
}
