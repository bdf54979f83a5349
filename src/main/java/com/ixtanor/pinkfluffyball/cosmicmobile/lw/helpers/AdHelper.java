package com.ixtanor.pinkfluffyball.cosmicmobile.lw.helpers;

import android.app.Activity;

import com.camocode.android.ads.AdsWrapper;

/**
 * Starts the ad SDK for a screen.
 */
public class AdHelper {

    public static void initAds(Activity activity) {
        AdsWrapper.init(activity);
    }
}
