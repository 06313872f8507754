/*
 * Builds the navigation drawer list: six fixed sections followed by genre rows fetched from the
 * web. Each chosen row is reported to the host activity through NavigationDrawerCallbacks. The
 * host must implement that interface and call setUp with its DrawerLayout before the methods that
 * use the toggle run. When the network is up at view creation, a DrawerMangaListTask fetches the
 * manga index page on a worker thread, returns the genre rows and refills AppGlobals.mangaList,
 * which the search screen reads. Rows are appended only while just the fixed six exist, and the
 * fetch is retried from the options menu while the drawer is open. selectItem keeps the stored
 * position, the adapter's selection slot, the checked row and the host callback in step.
 */
package com.zallaza.manga_indo.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zallaza.manga_indo.adapter.DrawerAdapter;
import com.zallaza.manga_indo.common.AppGlobals;
import com.zallaza.manga_indo.common.MangaItem;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class NavigationDrawerFragment extends Fragment {

    /**
     * Remember the position of the selected item.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    /**
     * The drawer is shown on launch until the user manually opens it. This shared preference
     * tracks this.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

    /**
     * A pointer to the current callbacks instance (the Activity).
     */
    private NavigationDrawerCallbacks mCallbacks;

    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    private ActionBarDrawerToggle mActionBarDrawerToggle;

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;
    private View mFragmentContainerView;

    /**
     * Restored from the saved state in onCreate and saved again in onSaveInstanceState.
     */
    private int mCurrentSelectedPosition = 0;
    private boolean mFromSavedInstanceState;
    /**
     * Set once the user has opened the drawer and persisted; while it is false, setUp opens the
     * drawer by itself.
     */
    boolean mUserLearnedDrawer;

    private DrawerAdapter mAdapter;
    /**
     * One badge per icon; only slot 1 is ever set, by setUnreadCount, and a null entry shows no
     * badge.
     */
    private String[] mBadges;
    private int[] mIcons;
    /**
     * Single-element array shared with the adapter, so writing slot 0 changes which row it draws
     * as selected without building a new adapter.
     */
    private int[] mSelectedItemHolder;
    /**
     * Each entry is a title and a value: the six fixed rows carry "0", and genre rows carry the
     * genre with spaces turned into plus signs.
     */
    private List<String[]> mSections;
    /**
     * The last genre fetch started. The menu starts no other while it runs.
     */
    private DrawerMangaListTask mDrawerTask;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read in the flag indicating whether or not the user has demonstrated awareness of the
        // drawer. See PREF_USER_LEARNED_DRAWER for details.
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Read before setUp runs, because setUp uses it to decide whether to open the drawer.
        mUserLearnedDrawer = sp.getBoolean(PREF_USER_LEARNED_DRAWER, false);

        // At this point neither the views nor the sections exist, so the selectItem call below
        // only records the position and tells the host, with a null section.
        if (savedInstanceState != null) {
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
            mFromSavedInstanceState = false;
        }

        // Select either the default item (0) or the last selected item.
        selectItem(mCurrentSelectedPosition);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Indicate that this fragment would like to influence the set of actions in the action bar.
        setHasOptionsMenu(true);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root is the ListView itself, and it is returned as the fragment's view.
        mDrawerListView = (ListView) inflater.inflate(
                com.zallaza.manga_indo.R.layout.fragment_navigation_drawer, container, false);

        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 5 is the fixed genres heading and cannot be selected.
                if (position == 5)
                    return;

                // Rows 0 to 3 each reset the five icons to the same set that onCreateView builds;
                // row 4 and the genre rows leave the icons as they are.
                if (position == 0) {
                    mIcons[0] = com.zallaza.manga_indo.R.drawable.home_icon;
                    mIcons[1] = com.zallaza.manga_indo.R.drawable.favorites_icon;
                    mIcons[2] = com.zallaza.manga_indo.R.drawable.download_green;
                    mIcons[3] = com.zallaza.manga_indo.R.drawable.recent_icon;
                    mIcons[4] = com.zallaza.manga_indo.R.drawable.setting;
                } else if (position == 1) {
                    mIcons[0] = com.zallaza.manga_indo.R.drawable.home_icon;
                    mIcons[1] = com.zallaza.manga_indo.R.drawable.favorites_icon;
                    mIcons[2] = com.zallaza.manga_indo.R.drawable.download_green;
                    mIcons[3] = com.zallaza.manga_indo.R.drawable.recent_icon;
                    mIcons[4] = com.zallaza.manga_indo.R.drawable.setting;
                } else if (position == 2) {
                    mIcons[0] = com.zallaza.manga_indo.R.drawable.home_icon;
                    mIcons[1] = com.zallaza.manga_indo.R.drawable.favorites_icon;
                    mIcons[2] = com.zallaza.manga_indo.R.drawable.download_green;
                    mIcons[3] = com.zallaza.manga_indo.R.drawable.recent_icon;
                    mIcons[4] = com.zallaza.manga_indo.R.drawable.setting;
                } else if (position == 3) {
                    mIcons[0] = com.zallaza.manga_indo.R.drawable.home_icon;
                    mIcons[1] = com.zallaza.manga_indo.R.drawable.favorites_icon;
                    mIcons[2] = com.zallaza.manga_indo.R.drawable.download_green;
                    mIcons[3] = com.zallaza.manga_indo.R.drawable.recent_icon;
                    mIcons[4] = com.zallaza.manga_indo.R.drawable.setting;
                }

                // The shared selection slot is updated before the redraw so the new row shows as
                // selected.
                mSelectedItemHolder[0] = position;
                mAdapter.notifyDataSetChanged();

                selectItem(position);
            }
        });

        // The icon order follows the first five fixed sections; the adapter holds this array, so
        // assignments in the click handler appear on the next redraw.
        mIcons = new int[]{
                com.zallaza.manga_indo.R.drawable.home_icon,
                com.zallaza.manga_indo.R.drawable.favorites_icon,
                com.zallaza.manga_indo.R.drawable.download_green,
                com.zallaza.manga_indo.R.drawable.recent_icon,
                com.zallaza.manga_indo.R.drawable.setting
        };

        // Seeded with the restored position so the first draw highlights that row.
        mSelectedItemHolder = new int[] { mCurrentSelectedPosition };

        mBadges = new String[] { null, null, null, null, null };

        // The six fixed rows; the genres_name heading at index 5 is the row the click handler
        // ignores and the sixth row the size checks against 6 count.
        mSections = new ArrayList<>();
        mSections.add(new String[] { getString(com.zallaza.manga_indo.R.string.title_section1), "0" });
        mSections.add(new String[] { getString(com.zallaza.manga_indo.R.string.title_section2), "0" });
        mSections.add(new String[] { getString(com.zallaza.manga_indo.R.string.title_section3), "0" });
        mSections.add(new String[] { getString(com.zallaza.manga_indo.R.string.title_section4), "0" });
        mSections.add(new String[] { getString(com.zallaza.manga_indo.R.string.title_section5), "0" });
        mSections.add(new String[] { getString(com.zallaza.manga_indo.R.string.genres_name), "0" });
        mAdapter = new DrawerAdapter(getActivity(), mSections, mBadges, mIcons, mSelectedItemHolder);

        mDrawerListView.setAdapter(mAdapter);
        mDrawerListView.setItemChecked(mCurrentSelectedPosition, true);

        // When online, starts the genre fetch and jumps to the position AppGlobals stored last;
        // when offline, goes straight to row 2.
        if (AppGlobals.isNetworkAvailable(getActivity())) {
            DrawerMangaListTask drawerMenuListTask = new DrawerMangaListTask();
            drawerMenuListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            // Kept so onCreateOptionsMenu can tell whether a fetch is still running.
            mDrawerTask = drawerMenuListTask;

            int iLastSelected = AppGlobals.getLastSelectedPosition(getActivity());
            selectItem(iLastSelected);
        }
        else
        {
            selectItem(2);
        }

        return mDrawerListView;
    }

    /**
     * A positive count shows on the badge of row 1, e.g. 4 shows "4"; zero or a negative count
     * clears the badge.
     */
    public final void setUnreadCount(int count) {
        if (count > 0)
            mBadges[1] = String.valueOf(count);
        else
            mBadges[1] = null;

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Returns false until setUp has supplied the DrawerLayout.
     */
    public final boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param fragmentId   Not used; the drawer view is looked up by R.id.navigation_drawer.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     */
    public final void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // The drawer view is found by id in the activity, so it must already be in the activity's
        // layout when setUp is called.
        mFragmentContainerView = getActivity().findViewById(com.zallaza.manga_indo.R.id.navigation_drawer);
        mDrawerLayout = drawerLayout;

        // set a custom shadow that overlays the main content when the drawer opens
        mDrawerLayout.setDrawerShadow(com.zallaza.manga_indo.R.drawable.drawer_shadow, Gravity.START);

        // set up the action bar to show the drawer indicator
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setHomeAsUpIndicator(com.zallaza.manga_indo.R.drawable.ic_drawer);

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        mActionBarDrawerToggle = new ActionBarDrawerToggle(
                getActivity(),
                mDrawerLayout,
                com.zallaza.manga_indo.R.drawable.ic_drawer,
                com.zallaza.manga_indo.R.string.navigation_drawer_open,
                com.zallaza.manga_indo.R.string.navigation_drawer_close
        ) {
            @Override
            public final void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Drawer events can arrive after the fragment has been removed, when getActivity()
                // would return null.
                if (!isAdded()) {
                    return;
                }

                // Rebuilds the menu so onCreateOptionsMenu leaves out the global items.
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public final void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }

                if (!mUserLearnedDrawer) {
                    // The user manually opened the drawer; store this flag to prevent auto-showing
                    // the navigation drawer automatically in the future.
                    mUserLearnedDrawer = true;
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    // commit writes synchronously, so the flag is stored before the menu is
                    // rebuilt.
                    sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).commit();
                }

                // Rebuilds the menu so onCreateOptionsMenu adds the global items and may retry the
                // genre fetch.
                getActivity().invalidateOptionsMenu();
            }
        };

        // If the user hasn't 'learned' about the drawer, open it to introduce them to the drawer.
        if (!mUserLearnedDrawer) {
            mDrawerLayout.openDrawer(mFragmentContainerView);
        }

        // Sync the toggle state once the layout has processed the posted message.
        mDrawerLayout.post(new Runnable() {
            @Override
            public final void run() {
                mActionBarDrawerToggle.syncState();
            }
        });

        // Without this listener, neither the toggle's indicator nor the overridden open and close
        // handlers above would ever run.
        mDrawerLayout.setDrawerListener(mActionBarDrawerToggle);
    }

    /**
     * Records the position and pushes it to each part that exists at the time: the adapter slot,
     * the checked list row, the drawer (which it closes) and the host. A position beyond the
     * loaded sections, e.g. a stored genre row index of 10 before the fetch has added rows,
     * reaches the host with a null section.
     */
    private void selectItem(int position) {
        mCurrentSelectedPosition = position;
        if (mSelectedItemHolder != null)
            mSelectedItemHolder[0] = position;
        if (mDrawerListView != null) {
            mDrawerListView.setItemChecked(position, true);
        }
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        if (mCallbacks != null) {
            if (mSections != null && mSections.size() > position)
                mCallbacks.onNavigationDrawerItemSelected(position, mSections.get(position));
            else
                mCallbacks.onNavigationDrawerItemSelected(position, null);
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // onAttach runs before onCreate, so the host is known by the time of the first
            // selectItem call.
            mCallbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // After this, selectItem still updates state but no longer notifies the host.
        mCallbacks = null;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate when the fragment is recreated.
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The toggle exists only after setUp, so setUp must have run before a configuration change
        // reaches this method.
        super.onConfigurationChanged(newConfig);

        // Forward the new configuration the drawer toggle component.
        mActionBarDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The global menu and the app title are shown only while the drawer is open; otherwise
        // this fragment adds no items.
        if (mDrawerLayout != null && isDrawerOpen()) {
            inflater.inflate(com.zallaza.manga_indo.R.menu.global, menu);
            ActionBar actionBar = getActionBar();
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            actionBar.setTitle(com.zallaza.manga_indo.R.string.app_name);

            // Retry the genre fetch while only the six fixed rows exist, that is, when an earlier
            // fetch added nothing, and no fetch is still running.
            if (mSections.size() <= 6 && AppGlobals.isNetworkAvailable(getActivity())
                    && (mDrawerTask == null || mDrawerTask.getStatus() == AsyncTask.Status.FINISHED)) {
                DrawerMangaListTask drawerMenuListTask = new DrawerMangaListTask();
                drawerMenuListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                mDrawerTask = drawerMenuListTask;
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The toggle handles the home button press by opening or closing the drawer.
        if (mActionBarDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the action bar of the hosting activity.
     */
    private ActionBar getActionBar() {
        return getActivity().getActionBar();
    }

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onNavigationDrawerItemSelected(int position, String[] section);
    }

    final class DrawerMangaListTask extends AsyncTask<Void, Void, List<String[]>> {
        /**
         * The fragment whose sections and adapter the result is applied to.
         */
        private NavigationDrawerFragment owner;

        private DrawerMangaListTask() {
            super();
            owner = NavigationDrawerFragment.this;
        }

        @Override
        protected final List<String[]> doInBackground(Void... params) {
            // Runs on a worker thread; the result is applied in onPostExecute on the UI thread.
            return fetchDrawerMangaList();
        }

        @Override
        protected final void onPostExecute(List<String[]> mangaList) {
            // Appending only while the six fixed rows are the only ones stops a second finished
            // fetch from adding the genres twice.
            if (mangaList != null) {
                if (owner.mSections.size() <= 6)
                    owner.mSections.addAll(mangaList);
            }

            if (owner.mAdapter != null)
                owner.mAdapter.notifyDataSetChanged();
        }

        /**
         * The page is fetched first, so a failed fetch, with its 5000 ms timeout, returns an empty
         * list that adds no rows and leaves the fetch open to retry. The genre rows are built from
         * AppGlobals.genres before the page is parsed, so they are still returned if parsing
         * fails.
         */
        private List<String[]> fetchDrawerMangaList() {
            List<String[]> mangaList = new ArrayList<>();

            try {
                Document doc = Jsoup.connect("http://manganesia.net/manga").timeout(5000).get();
                Element content = doc.body();

                // Only the first 41 genres are added to the drawer.
                String[] genres = AppGlobals.genres;
                for (int i = 0; i < 41; i++) {
                    String genre = genres[i];
                    // For example, a genre "Slice of Life" gets the value "Slice+of+Life".
                    String name = genre.replaceAll(" ", "+");
                    String[] manga = { genre, name };
                    mangaList.add(manga);
                }

                // Each li in the first az block of the first mangalist element yields one title
                // and the href of its link.
                Elements mangas = content.getElementsByClass("mangalist").first().getElementsByClass("az").first().getElementsByTag("li");

                // The shared list is cleared only after the page has parsed this far, so a failed
                // fetch leaves the earlier contents; the list is refilled on this worker thread.
                AppGlobals.mangaList.clear();
                for (Element manga : mangas) {
                    Element a = manga.getElementsByTag("a").first();
                    MangaItem mangaItem = new MangaItem();
                    mangaItem.title = a.text();
                    mangaItem.url = a.attr("href");
                    AppGlobals.mangaList.add(mangaItem);
                }
            } catch(Exception e) {
                e.printStackTrace();
            }

            return mangaList;
        }
    }
}
