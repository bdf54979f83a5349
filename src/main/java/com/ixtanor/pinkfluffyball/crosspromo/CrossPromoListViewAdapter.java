/*
 * Builds one list row per cross-promo item, putting the title into R.id.title and the icon into
 * R.id.icon. The icon comes from a local drawable when ico_local is set, otherwise from an
 * IconDownloadTask whose result arrives later on the main thread.
 */
package com.ixtanor.pinkfluffyball.crosspromo;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtanor.pinkfluffyball.R;

import java.util.List;

/**
 * Shows each item's icon and title in the given layout.
 */
public class CrossPromoListViewAdapter extends ArrayAdapter<CrossPromoItem> {

    private final int layout;

    public CrossPromoListViewAdapter(Context context, int layout, List<CrossPromoItem> items) {
        super(context, layout, items);
        // Kept so getView can inflate the same row layout the adapter was built with.
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row each time, so a late icon download never lands in a reused row.
        View row = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        CrossPromoItem item = getItem(position);
        ((TextView) row.findViewById(R.id.title)).setText(item.title);
        final ImageView icon = row.findViewById(R.id.icon);
        // A local drawable wins over ico_url; an item with neither keeps whatever icon the layout
        // itself defines.
        if (item.ico_local != 0) {
            icon.setImageResource(item.ico_local);
        } else if (item.ico_url != null && item.ico_url.length() > 0) {
            // The anonymous task holds the final icon view of this one row, so the picture lands
            // in the row that started the download.
            new IconDownloadTask() {
                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    icon.setImageBitmap(bitmap);
                }
            }.execute(item.ico_url);
        }
        return row;
    }
}
