/*
 * Stand-in for the support library's drawer toggle. It ties the framework action bar's Home button
 * to a DrawerLayout.
 */
package android.support.v4.app;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Configuration;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;

/**
 * Unlike the support library class, this one implements no DrawerLayout.DrawerListener and has no
 * slide callback. The Home icon is set outright, not animated.
 */
public class ActionBarDrawerToggle {
    private final Activity mActivity;
    private final DrawerLayout mDrawerLayout;
    private final int mDrawerIcon;
    private final int mOpenDescription;
    private final int mCloseDescription;

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, int drawerIcon,
                                 int openDescription, int closeDescription) {
        mActivity = activity;
        mDrawerLayout = drawerLayout;
        mDrawerIcon = drawerIcon;
        mOpenDescription = openDescription;
        mCloseDescription = closeDescription;
    }

    /** The drawer has opened. */
    public void onDrawerOpened(View drawerView) {
        syncState();
    }

    /** The drawer has closed. */
    public void onDrawerClosed(View drawerView) {
        syncState();
    }

    /** Syncs the Home button's icon and description with the drawer's state. */
    public void syncState() {
        ActionBar actionBar = mActivity.getActionBar();
        actionBar.setHomeAsUpIndicator(mDrawerIcon);
        actionBar.setHomeActionContentDescription(
                mDrawerLayout.isDrawerOpen(mDrawerLayout.findDrawer()) ? mCloseDescription : mOpenDescription);
    }

    /** After a configuration change. */
    public void onConfigurationChanged(Configuration newConfig) {
        syncState();
    }

    /** The Home item opens a closed drawer and closes an open one; other items are not handled. */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null || item.getItemId() != android.R.id.home) {
            return false;
        }
        View drawer = mDrawerLayout.findDrawer();
        if (mDrawerLayout.isDrawerOpen(drawer)) {
            mDrawerLayout.closeDrawer(drawer);
        } else {
            mDrawerLayout.openDrawer(drawer);
        }
        return true;
    }
}
