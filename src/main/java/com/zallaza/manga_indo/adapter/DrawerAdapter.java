/*
 * Draws each drawer row from a String array whose first element is the shown name. Rows whose
 * position is below icons.length are fixed rows with an icon and an optional badge; later rows
 * show only their name. The highlighted row is read from the shared one-element array on every
 * getView, so the owner changes the selection by writing selectedItemHolder[0] and redrawing.
 */
package com.zallaza.manga_indo.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallaza.manga_indo.R;

import java.util.List;

/**
 * The drawer's rows: rows 0-4 with their icon, name and badge, row 5 the genres title, then the
 * genre names. The row at selectedItemHolder[0] is drawn highlighted.
 */
public class DrawerAdapter extends ArrayAdapter<String[]> {
    /**
     * Indexed by row position for the fixed rows, so it must be at least as long as mIcons. A null
     * entry hides that row's badge.
     */
    private final String[] mBadges;
    private final int[] mIcons;
    /**
     * One-element array shared with the owner; element 0 is the selected position.
     */
    private final int[] mSelectedItemHolder;

    public DrawerAdapter(Context context, List<String[]> sections, String[] badges, int[] icons,
                         int[] selectedItemHolder) {
        super(context, R.layout.row_drawer, sections);
        mBadges = badges;
        mIcons = icons;
        mSelectedItemHolder = selectedItemHolder;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.row_drawer, parent, false);
        ImageView icon = (ImageView) row.findViewById(R.id.icon);
        TextView name = (TextView) row.findViewById(R.id.name);
        TextView badge = (TextView) row.findViewById(R.id.badge);
        // Fixed rows are those that have an icon entry; with five icons, these are rows 0 to 4.
        boolean fixedRow = position < mIcons.length;

        name.setText(getItem(position)[0]);
        // Recycled rows must get NORMAL back, so that row 5's bold style doesn't carry over to
        // another row.
        name.setTypeface(null, position == 5 ? Typeface.BOLD : Typeface.NORMAL);
        icon.setVisibility(fixedRow ? View.VISIBLE : View.GONE);
        badge.setVisibility(fixedRow && mBadges[position] != null ? View.VISIBLE : View.GONE);
        if (fixedRow) {
            icon.setImageResource(mIcons[position]);
            badge.setText(mBadges[position]);
        }

        // Starts at 0, a fully transparent color, so a recycled row loses an earlier highlight.
        // When row 5 is selected, the selected color wins over the genres color.
        int background = 0;
        if (position == mSelectedItemHolder[0])
            background = getContext().getColor(R.color.drawer_selected);
        else if (position == 5)
            background = getContext().getColor(R.color.genres_title);
        row.setBackgroundColor(background);
        return row;
    }
}
