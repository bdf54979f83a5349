package com.ixtanor.pinkfluffyball.free;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * A preference that shows an icon beside its title and summary.
 */
public class IconPreference extends Preference {

    public IconPreference(Context context) {
        super(context);
    }

    public IconPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIconPref(Drawable icon) {
        setIcon(icon);
    }
}
