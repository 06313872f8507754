/*
 * Builds the downloads list rows from MangaItem objects, summing each item's chapter page counts
 * into a "downloaded / total" text. The public editMode and selectedItems fields are shared with
 * the adapter's owner. editMode decides whether each row's check box is shown, and selectedItems
 * collects the URLs of checked rows. Because the selection is keyed by URL, it survives row
 * recycling.
 */
package com.zallaza.manga_indo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zallaza.manga_indo.R;
import com.zallaza.manga_indo.common.MangaItem;

import java.util.ArrayList;

/**
 * One row per downloaded manga: its title and its pages downloaded of the total. While editMode
 * is on, each row has a check box that adds its URL to selectedItems or removes it.
 */
public class DownloadAdapter extends ArrayAdapter<MangaItem> {
    public boolean editMode;
    public ArrayList<String> selectedItems = new ArrayList<>();

    /**
     * The third argument is ignored; rows always use row_download.
     */
    public DownloadAdapter(Context context, ArrayList<MangaItem> items, int unused) {
        super(context, R.layout.row_download, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.row_download, parent, false);
        final MangaItem item = getItem(position);

        // For example, chapters at 3 of 10 and 2 of 5 pages give "5 / 15". An item with no
        // chapters gives "0 / 0".
        int downloaded = 0;
        int total = 0;
        for (MangaItem.MangaChapter chapter : item.chapters) {
            downloaded += chapter.downloadedPages;
            total += chapter.totalPages;
        }
        ((TextView) row.findViewById(R.id.title)).setText(item.title);
        ((TextView) row.findViewById(R.id.progress)).setText(downloaded + " / " + total);

        CheckBox check = (CheckBox) row.findViewById(R.id.check);
        check.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // The old listener is removed first. A recycled row still carries its previous item's
        // listener, and setChecked would otherwise change that item's selection.
        check.setOnCheckedChangeListener(null);
        check.setChecked(selectedItems.contains(item.url));
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton button, boolean checked) {
                // Removing before adding keeps each URL in the list at most once, even if the same
                // state is reported twice.
                selectedItems.remove(item.url);
                if (checked)
                    selectedItems.add(item.url);
            }
        });
        return row;
    }
}
