/*
 * Settings-screen entry for one cross-promo item: setLabel, setUrl and the two icon setters fill
 * it, and a click opens the url with ACTION_VIEW. setIconId must come before setIconUrl, because
 * setIconUrl downloads only while iconId is still 0. Called the other way round, a late download
 * could replace the local icon.
 */
package com.ixtanor.pinkfluffyball.free;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.Preference;

import com.ixtanor.pinkfluffyball.crosspromo.IconDownloadTask;

/**
 * A cross-promo entry of the settings screen: its label and icon, opening its url when clicked.
 */
public class LinkPreference extends Preference {

    private String url;
    private int iconId;

    public LinkPreference(Context context) {
        super(context);
    }

    public void setLabel(String label) {
        setTitle(label);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
        // 0 means no local drawable, and then setIcon is skipped.
        if (iconId != 0) {
            setIcon(iconId);
        }
    }

    /**
     * Downloads the icon when no local one is set.
     */
    public void setIconUrl(String iconUrl) {
        if (iconId == 0 && iconUrl != null && iconUrl.length() > 0) {
            new IconDownloadTask() {
                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    // A failed download leaves whatever icon is already set.
                    if (bitmap != null) {
                        setIcon(new BitmapDrawable(getContext().getResources(), bitmap));
                    }
                }
            }.execute(iconUrl);
        }
    }

    @Override
    protected void onClick() {
        // A null or empty url makes the click do nothing.
        if (url != null && url.length() > 0) {
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }
}
