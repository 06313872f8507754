/*
 * Starts the app. It sets the shared download folder, builds the layout with its navigation
 * drawer, and reacts to drawer selections by swapping the container's fragment and the action bar
 * title. The drawer fragment calls onNavigationDrawerItemSelected with a row position and that
 * row's String array. Row 2 puts a DownloadFragment in the container; any other row empties the
 * container and uses the row's first string as the title. The chosen position is saved for
 * AppGlobals.getLastSelectedPosition to read back. mTitle reaches the action bar only in
 * onCreateOptionsMenu, and only while the drawer is closed.
 */
package com.zallaza.manga_indo.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;

import com.zallaza.manga_indo.R;
import com.zallaza.manga_indo.common.AppGlobals;

/**
 * The app's start: hosts the navigation drawer and shows the screen of the selected row.
 */
public class MainActivity extends Activity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    /**
     * Title resources of the first five rows. onSectionAttached indexes this array with number -
     * 1, so any number outside 1 to 5 throws ArrayIndexOutOfBoundsException.
     */
    private static final int[] SECTION_TITLES = {
            R.string.title_section1, R.string.title_section2, R.string.title_section3,
            R.string.title_section4, R.string.title_section5
    };

    private NavigationDrawerFragment mNavigationDrawerFragment;
    /**
     * Holds the title that the next onCreateOptionsMenu puts on the action bar. It starts as the
     * activity's own title.
     */
    private CharSequence mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, before the layout creates the drawer fragment, because every MangaItemStore
        // file path is built from this folder.
        AppGlobals.downloadDirectory = getExternalFilesDir(null) + "/download";
        mTitle = getTitle();
        setContentView(R.layout.activity_main);

        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getFragmentManager().findFragmentById(R.id.navigation_drawer);
        // setUp needs the DrawerLayout from the inflated layout, so it has to come after
        // setContentView.
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));
    }

    @Override
    public void onNavigationDrawerItemSelected(int position, String[] section) {
        // A null section comes before the drawer's list is built: nothing to show yet.
        if (section == null)
            return;

        // apply writes in the background; the position is stored before the screen changes.
        getSharedPreferences(AppGlobals.PREFS, MODE_PRIVATE).edit()
                .putInt(AppGlobals.LAST_SELECTED_POSITION, position).apply();

        FragmentManager fragmentManager = getFragmentManager();
        // Row 2 is the downloads row. replace drops whatever fragment the container held.
        if (position == 2) {
            fragmentManager.beginTransaction().replace(R.id.container, DownloadFragment.newInstance()).commit();
        } else {
            Fragment shown = fragmentManager.findFragmentById(R.id.container);
            if (shown != null)
                fragmentManager.beginTransaction().remove(shown).commit();
            // For example, the row array of "Recent" makes "Recent" the title shown at the next
            // menu rebuild.
            mTitle = section[0];
        }
    }

    /**
     * Takes a 1-based section number; for example, 3 reads SECTION_TITLES[2].
     */
    public void onSectionAttached(int number) {
        mTitle = getString(SECTION_TITLES[number - 1]);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // While the drawer is open, the drawer shows its own menu and title.
        if (!mNavigationDrawerFragment.isDrawerOpen()) {
            getMenuInflater().inflate(R.menu.main, menu);
            ActionBar actionBar = getActionBar();
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(mTitle);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the search item is handled here; every other item goes to the superclass.
        if (item.getItemId() == R.id.action_search) {
            startActivity(new Intent(this, SearchActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
