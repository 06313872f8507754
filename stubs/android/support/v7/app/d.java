/*
 * Stand-in for the support library's action bar activity, under the short name that the app's
 * files call. Hands on to android.app.Activity and its framework action bar.
 */
package android.support.v7.app;

import android.app.Activity;

public class d extends Activity {

    public final a d() {
        return new a(getActionBar());
    }

    public final void a() {
        invalidateOptionsMenu();
    }
}
