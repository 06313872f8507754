/*
 * Stand-in for the support library's drawer toggle, under the short name that the app's files
 * call. It ties the framework action bar's Home button to a DrawerLayout.
 */
package android.support.v4.app;

import android.app.ActionBar;
import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;

public class a {
    private final Activity mActivity;
    private final DrawerLayout mDrawerLayout;
    private final int mDrawerIcon;
    private final int mOpenDescription;
    private final int mCloseDescription;

    public a(Activity activity, DrawerLayout drawerLayout, int drawerIcon, int openDescription,
             int closeDescription) {
        mActivity = activity;
        mDrawerLayout = drawerLayout;
        mDrawerIcon = drawerIcon;
        mOpenDescription = openDescription;
        mCloseDescription = closeDescription;
    }

    /** The drawer has opened. */
    public void a(View drawerView) {
        a();
    }

    /** The drawer has closed. */
    public void b(View drawerView) {
        a();
    }

    /** Syncs the Home button's icon and description with the drawer's state. */
    public void a() {
        ActionBar actionBar = mActivity.getActionBar();
        actionBar.setHomeAsUpIndicator(mDrawerIcon);
        actionBar.setHomeActionContentDescription(
                mDrawerLayout.g(mDrawerLayout.findDrawer()) ? mCloseDescription : mOpenDescription);
    }

    /** After a configuration change. */
    public void b() {
        a();
    }

    /** The Home item opens a closed drawer and closes an open one; other items are not handled. */
    public boolean a(MenuItem item) {
        if (item == null || item.getItemId() != android.R.id.home) {
            return false;
        }
        View drawer = mDrawerLayout.findDrawer();
        if (mDrawerLayout.g(drawer)) {
            mDrawerLayout.f(drawer);
        } else {
            mDrawerLayout.e(drawer);
        }
        return true;
    }
}
