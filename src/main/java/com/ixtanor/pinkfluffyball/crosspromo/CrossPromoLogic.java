/*
 * Stores the cross-promo set as one JSON string in a private preferences file named "crosspromo",
 * with the time of the last successful download beside it. initialize must run before any other
 * instance method, because preferences() and the download address both need the context and app id
 * it sets. downloadData fetches "<server><appId>.json" on an AsyncTask and parses it with the same
 * fromJson that reads the saved string. On success it saves the set, stamps the time and calls
 * refreshData on the initializing context if that context implements CrossPromoRefreshable.
 */
package com.ixtanor.pinkfluffyball.crosspromo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.ixtanor.pinkfluffyball.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

/**
 * Keeps the cross-promo set in the app's preferences and downloads a new one from the cross-promo
 * server once a day.
 */
public class CrossPromoLogic {

    /**
     * 86,400,000 ms, one day.
     */
    private static final long DOWNLOAD_INTERVAL_MILLIS = 24 * 60 * 60 * 1000L;
    private static final String KEY_SET = "crossPromoSet";
    private static final String KEY_LAST_DOWNLOAD = "crossPromoLastDownload";

    /**
     * Created lazily by getInstance and shared by every caller, so the last initialize call
     * decides which context gets refreshed.
     */
    private static CrossPromoLogic instance;

    private String appId;
    private Context context;

    public static synchronized CrossPromoLogic getInstance() {
        if (instance == null) {
            instance = new CrossPromoLogic();
        }
        return instance;
    }

    public void initialize(String appId, Context context) {
        this.appId = appId;
        this.context = context;
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences("crosspromo", Context.MODE_PRIVATE);
    }

    /**
     * The saved set, or null before one is saved.
     */
    public CrossPromoSet getCrossPromoSet() {
        String json = preferences().getString(KEY_SET, null);
        try {
            // A stored string that no longer parses is treated as no set at all.
            return json == null ? null : fromJson(json);
        } catch (JSONException e) {
            return null;
        }
    }

    public void saveCrossPromoSet(CrossPromoSet set) {
        try {
            JSONObject json = new JSONObject();
            json.put("launcher", toJson(set.launcher));
            json.put("settings", toJson(set.settings));
            // commit writes synchronously, so a read right after this sees the new set.
            preferences().edit().putString(KEY_SET, json.toString()).commit();
        } catch (JSONException e) {
            Log.e("CrossPromoLogic", "cannot save the set", e);
        }
    }

    /**
     * True when no download has succeeded yet or the last one is older than a day.
     */
    public boolean ifDownloadNewData() {
        long last = preferences().getLong(KEY_LAST_DOWNLOAD, 0);
        // Example: with no stamp, last is 0, so the difference is the whole epoch time and the
        // result is true. A stamp 23 hours old gives 82,800,000, which is not above 86,400,000, so
        // the result is false.
        return System.currentTimeMillis() - last > DOWNLOAD_INTERVAL_MILLIS;
    }

    /**
     * Fetches the set for the app off the main thread, saves it and refreshes the screen that
     * initialized this logic; a failed download keeps the saved set.
     */
    public void downloadData() {
        // For example, app id "wp-pinkfluffyball" fetches the server string followed directly by
        // "wp-pinkfluffyball.json", so the string resource must end where a file name can follow.
        final String address = context.getString(R.string.crosspromo_server) + appId + ".json";
        new AsyncTask<Void, Void, CrossPromoSet>() {
            @Override
            protected CrossPromoSet doInBackground(Void... params) {
                try (InputStream input = new URL(address).openStream()) {
                    ByteArrayOutputStream data = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    // read returns -1 at the end of the stream, which ends the copy.
                    for (int n; (n = input.read(buffer)) > 0; ) {
                        data.write(buffer, 0, n);
                    }
                    return fromJson(data.toString("UTF-8"));
                } catch (IOException | JSONException e) {
                    Log.w("CrossPromoLogic", "download failed: " + e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(CrossPromoSet set) {
                // A failed fetch writes neither the set nor the stamp, so ifDownloadNewData stays
                // true and the next check tries again.
                if (set == null) {
                    return;
                }
                saveCrossPromoSet(set);
                preferences().edit().putLong(KEY_LAST_DOWNLOAD, System.currentTimeMillis()).commit();
                if (context instanceof CrossPromoRefreshable) {
                    ((CrossPromoRefreshable) context).refreshData();
                }
            }
        }.execute();
    }

    private static CrossPromoSet fromJson(String text) throws JSONException {
        JSONObject json = new JSONObject(text);
        CrossPromoSet set = new CrossPromoSet();
        // A missing "launcher" or "settings" array throws, so a file lacking either is rejected
        // whole rather than half applied.
        fromJson(json.getJSONArray("launcher"), set.launcher);
        fromJson(json.getJSONArray("settings"), set.settings);
        return set;
    }

    private static void fromJson(JSONArray array, List<CrossPromoItem> items) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            CrossPromoItem item = new CrossPromoItem();
            // title is required and throws when absent. optString gives "" for a missing url or
            // ico_url, and optInt gives 0 for a missing ico_local, which the screens read as no
            // local icon.
            item.title = json.getString("title");
            item.url = json.optString("url");
            item.ico_url = json.optString("ico_url");
            item.ico_local = json.optInt("ico_local");
            items.add(item);
        }
    }

    private static JSONArray toJson(List<CrossPromoItem> items) throws JSONException {
        JSONArray array = new JSONArray();
        for (CrossPromoItem item : items) {
            // org.json drops a key whose value is null, so a null url or ico_url is saved as
            // absent and reads back as "".
            array.put(new JSONObject().put("title", item.title).put("url", item.url)
                    .put("ico_url", item.ico_url).put("ico_local", item.ico_local));
        }
        return array;
    }
}
