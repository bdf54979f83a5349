/*
 * Lists the launcher items of the saved cross-promo set through CrossPromoListViewAdapter and
 * turns a tap into an ACTION_VIEW intent for the tapped item's url.
 */
package com.ixtanor.pinkfluffyball.crosspromo;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.ixtanor.pinkfluffyball.R;

import java.util.List;

/**
 * "My other apps": the launcher items of the saved set; tapping one opens its address.
 */
public class CrossPromoActivity extends ListActivity {

    /**
     * Holds the same list the adapter shows, so a tap's position indexes the item that row drew.
     */
    private List<CrossPromoItem> items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        items = CrossPromoLogic.getInstance().getCrossPromoSet().launcher;
        setListAdapter(new CrossPromoListViewAdapter(this, R.layout.custom_list_item, items));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        String url = items.get(position).url;
        // A null or empty url makes the tap do nothing; an item parsed without a url carries ""
        // here.
        if (url != null && url.length() > 0) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }
}
