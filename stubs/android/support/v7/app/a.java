/*
 * Stand-in for the support library's action bar, under the short name that the app's files call.
 * Hands on to android.app.ActionBar.
 */
package android.support.v7.app;

import android.app.ActionBar;

public final class a {
    private final ActionBar mActionBar;

    a(ActionBar actionBar) {
        mActionBar = actionBar;
    }

    public void a(boolean showHomeAsUp) {
        mActionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void a(CharSequence title) {
        mActionBar.setTitle(title);
    }

    public void a(int resId) {
        mActionBar.setTitle(resId);
    }

    public void b(boolean showTitle) {
        mActionBar.setDisplayShowTitleEnabled(showTitle);
    }

    public void b(int mode) {
        mActionBar.setNavigationMode(mode);
    }

    public void c(boolean enabled) {
        mActionBar.setHomeButtonEnabled(enabled);
    }

    public void c(int resId) {
        mActionBar.setHomeAsUpIndicator(resId);
    }
}
