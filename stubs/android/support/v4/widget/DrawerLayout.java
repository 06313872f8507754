/*
 * Stand-in for the support library's DrawerLayout. The child whose layout_gravity is start is the
 * drawer: hidden while closed (as it starts), shown over the content while open.
 */
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.app.ActionBarDrawerToggle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {
    private ActionBarDrawerToggle mListener;
    private Drawable mShadow;

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (isDrawer(child)) {
            child.setVisibility(GONE);
        }
    }

    private static boolean isDrawer(View child) {
        // Only Gravity.START marks a drawer here; the support library also accepts LEFT, RIGHT and
        // END.
        return ((LayoutParams) child.getLayoutParams()).gravity == Gravity.START;
    }

    /** The drawer child, or null when there is none. */
    public View findDrawer() {
        for (int i = 0; i < getChildCount(); i++) {
            if (isDrawer(getChildAt(i))) {
                return getChildAt(i);
            }
        }
        return null;
    }

    /** Opens the drawer. */
    public void openDrawer(View drawer) {
        if (!isDrawerOpen(drawer)) {
            drawer.setVisibility(VISIBLE);
            if (mListener != null) {
                mListener.onDrawerOpened(drawer);
            }
        }
    }

    /** Closes the drawer. */
    public void closeDrawer(View drawer) {
        if (isDrawerOpen(drawer)) {
            drawer.setVisibility(GONE);
            if (mListener != null) {
                mListener.onDrawerClosed(drawer);
            }
        }
    }

    /** Whether the drawer is open. */
    public boolean isDrawerOpen(View drawer) {
        return drawer.getVisibility() == VISIBLE;
    }

    /** The shadow drawn at the open drawer's edge; the drawer here is always at start. */
    public void setDrawerShadow(int shadowResId, int gravity) {
        mShadow = getContext().getDrawable(shadowResId);
        invalidate();
    }

    public void setDrawerListener(ActionBarDrawerToggle listener) {
        mListener = listener;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View drawer = findDrawer();
        if (mShadow != null && drawer != null && isDrawerOpen(drawer)) {
            mShadow.setBounds(drawer.getRight(), 0, drawer.getRight() + mShadow.getIntrinsicWidth(), getHeight());
            mShadow.draw(canvas);
        }
    }
}
