// Stand-in for the ad SDK, which cannot be had here: no ad network is reached. An interstitial
// shows nothing and its listener goes on at once, as after a closed ad; a banner is a plain
// placeholder view.
package com.camocode.android.ads;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.camocode.android.ads.banner.BannerPosition;

public class AdsWrapper {

    private static final String TAG = "AdsWrapper";

    public static void init(Activity activity) {
        Log.d(TAG, "init " + activity.getLocalClassName());
    }

    public static void loadInterstitial(Activity activity) {
        Log.d(TAG, "interstitial " + activity.getLocalClassName());
    }

    public static void loadInterstitialWithAction(Activity activity, ActionAdListener listener) {
        loadInterstitial(activity);
        listener.startAction();
    }

    public static void loadInterstitialEnd(Activity activity, EndAdListener listener) {
        loadInterstitial(activity);
        listener.onClick();
    }

    public static void loadBanner(Activity activity, RelativeLayout layout, BannerPosition position,
                                  BannerAdListener listener) {
        TextView banner = new TextView(activity);
        banner.setText("Ad");
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(Color.WHITE);
        banner.setBackgroundColor(Color.DKGRAY);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, (int) (50 * activity.getResources().getDisplayMetrics().density));
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layout.addView(banner, params);
        listener.onAdLoaded();
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }
}
