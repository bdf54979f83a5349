/*
 * Checks the settings screen: list summaries that follow a choice, and the order of its
 * preferences once downloaded cross-promo links are added. It also checks the back key and the
 * manifest entries that let the wallpaper system find the service and its settings screen. start
 * builds a fresh activity on each call and keeps it in settings, which click and the
 * started-activity lookups then use.
 */
package com.ixtanor.pinkfluffyball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.app.WallpaperInfo;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.service.wallpaper.WallpaperService;

import com.ixtanor.pinkfluffyball.free.LinkPreference;
import com.ixtanor.pinkfluffyball.free.PinkFluffyBallPreferenceActivity;
import com.ixtanor.pinkfluffyball.free.PinkFluffyBallWallpaperService;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private PinkFluffyBallPreferenceActivity settings;

    @Before
    public void runTasksInPlace() {
        // Runs AsyncTask work at once on the test thread, so set and icon downloads finish within
        // the call that starts them, while their onPostExecute waits for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private PreferenceScreen start() {
        settings = Robolectric.setupActivity(PinkFluffyBallPreferenceActivity.class);
        return settings.getPreferenceScreen();
    }

    private void click(int position) {
        // Clicks by list position, which these tests take to be the preference's index on the
        // screen.
        settings.getListView().performItemClick(null, position, 0);
    }

    private static void choose(Preference preference, String value) {
        // Calls the change listener directly instead of setting the value, so only the summary
        // code is exercised and nothing is persisted.
        preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value);
    }

    @Test
    public void backgroundDefaultsToFirstAndSummaryFollowsChange() {
        ListPreference background = (ListPreference) start().findPreference("selected_background");
        // With no saved value the list defaults to "1", shown as "Sky"; choosing "3" must show
        // "Lavender".
        assertEquals("1", background.getValue());
        assertEquals("Sky", background.getSummary());
        choose(background, "3");
        assertEquals("Lavender", background.getSummary());
    }

    @Test
    public void headdressAndGlassesSummariesFollowChoice() {
        PreferenceScreen screen = start();
        Preference headdress = screen.findPreference("prefHeaddress");
        Preference glasses = screen.findPreference("prefGlasses");
        // Both choices start as "None"; crown must show "Crown" and glasses2 "Red glasses".
        assertEquals("None", headdress.getSummary());
        assertEquals("None", glasses.getSummary());
        choose(headdress, "crown");
        choose(glasses, "glasses2");
        assertEquals("Crown", headdress.getSummary());
        assertEquals("Red glasses", glasses.getSummary());
    }

    @Test
    public void linksFollowXmlThenOtherAppsAndTrademarkLast() throws Exception {
        HttpServer server = StubServer.start(RuntimeEnvironment.getApplication());
        try {
            PreferenceScreen screen = start();
            // The first start shows seven preferences, and the fourth of them must have an icon.
            assertEquals(7, screen.getPreferenceCount());
            assertNotNull(screen.getPreference(3).getIcon());
            // The first start shows the initial set; the download it starts is used from the next one.
            LinkPreference initial = (LinkPreference) screen.getPreference(4);
            assertEquals("More apps", initial.getTitle());
            assertNotNull(initial.getIcon());
            // A second start builds the screen from the set saved by the first start's download.
            // Its two links take the place of the one shipped "More apps", so 7 − 1 + 2 = 8
            // preferences.
            screen = start();
            assertEquals(8, screen.getPreferenceCount());
            String[] titles = {"Cat Live Wallpaper", "Rocket Live Wallpaper"};
            for (int i = 0; i < 2; i++) {
                LinkPreference link = (LinkPreference) screen.getPreference(4 + i);
                assertEquals(titles[i], link.getTitle());
                assertNotNull(link.getIcon());
            }
            // Position 5 is the second downloaded link, which must open its own details page.
            click(5);
            assertEquals("https://play.google.com/store/apps/details?id=com.example.rocket",
                    shadowOf(settings).getNextStartedActivity().getDataString());

            assertEquals("otherFunnyApps", screen.getPreference(6).getKey());
            // otherFunnyApps follows the links and must open the developer page.
            click(6);
            assertEquals("https://play.google.com/store/apps/developer?id=Sample+Studio",
                    shadowOf(settings).getNextStartedActivity().getDataString());
            // trademark must stay last however many links the set holds.
            assertEquals("trademark", screen.getPreference(screen.getPreferenceCount() - 1).getKey());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void backShowsEndAdThenCloses() {
        start();
        // Only the finishing is checked here; the end ad itself is not.
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void wallpaperSystemFindsServiceAndSettings() throws Exception {
        List<ResolveInfo> services = RuntimeEnvironment.getApplication().getPackageManager().queryIntentServices(
                new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA);
        // Exactly one service must answer the wallpaper service intent, and it must require
        // BIND_WALLPAPER.
        assertEquals(1, services.size());
        assertEquals(PinkFluffyBallWallpaperService.class.getName(), services.get(0).serviceInfo.name);
        assertEquals(android.Manifest.permission.BIND_WALLPAPER, services.get(0).serviceInfo.permission);
        // WallpaperInfo reads the service's wallpaper meta-data and throws when it is missing or
        // malformed, so this also checks that resource. The meta-data must name the settings
        // activity.
        WallpaperInfo info = new WallpaperInfo(RuntimeEnvironment.getApplication(), services.get(0));
        assertEquals(PinkFluffyBallPreferenceActivity.class.getName(), info.getSettingsActivity());
    }
}
