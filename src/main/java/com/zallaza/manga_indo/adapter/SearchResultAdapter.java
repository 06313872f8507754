/*
 * Lists MangaItem results by their titles, reusing ArrayAdapter's own row inflation and recycling.
 */
package com.zallaza.manga_indo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zallaza.manga_indo.R;
import com.zallaza.manga_indo.common.MangaItem;

import java.util.ArrayList;

/**
 * One row per manga, showing its title.
 */
public class SearchResultAdapter extends ArrayAdapter<MangaItem> {

    /**
     * The third argument is ignored.
     */
    public SearchResultAdapter(Context context, ArrayList<MangaItem> items, int unused) {
        super(context, R.layout.row_search, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The superclass inflates row_search, whose root must be a TextView, and fills it from
        // toString. The title then replaces that text.
        TextView row = (TextView) super.getView(position, convertView, parent);
        row.setText(getItem(position).title);
        return row;
    }
}
