/*
 * Checks the cross-promo flow through the launcher screen, CrossPromoActivity and CrossPromoLogic.
 * It covers the list of the shipped set and its clicks, an item with an empty url, and the two
 * launcher buttons. It also covers a download from a stub HTTP server that replaces the set and
 * refreshes the launcher, and a failed download that keeps the saved set. AsyncTask work runs on
 * the calling thread while its onPostExecute still waits on the main looper, which is why the
 * download tests call idle before checking.
 */
package com.ixtanor.pinkfluffyball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtanor.pinkfluffyball.crosspromo.CrossPromoActivity;
import com.ixtanor.pinkfluffyball.crosspromo.CrossPromoItem;
import com.ixtanor.pinkfluffyball.crosspromo.CrossPromoLogic;
import com.ixtanor.pinkfluffyball.crosspromo.CrossPromoSet;
import com.ixtanor.pinkfluffyball.free.LauncherActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class CrossPromoTest {

    /**
     * The page that the "More apps" item of CrossPromoSet.initial opens.
     */
    private static final String DEVELOPER_PAGE = "https://play.google.com/store/apps/developer?id=Sample+Studio";

    @Before
    public void runTasksInPlace() {
        // Runnable::run makes execute run doInBackground at once on the test thread, so no
        // background thread has to be awaited.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static ListView list(LauncherActivity launcher) {
        return launcher.findViewById(R.id.list);
    }

    /**
     * Takes the next activity the shadow recorded as started, asserts it is an ACTION_VIEW, and
     * returns its data url.
     */
    private static String startedUrl(android.app.Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void launcherListsInitialSetOpensItemAndPlacesBanner() {
        LauncherActivity launcher = Robolectric.setupActivity(LauncherActivity.class);
        ListView list = list(launcher);
        // A fresh start, before any download, is expected to show one item, "More apps".
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("More apps", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.title)).getText());
        list.performItemClick(null, 0, 0);
        assertEquals(DEVELOPER_PAGE, startedUrl(launcher));

        RelativeLayout rlLauncher = launcher.findViewById(R.id.rlLauncher);
        // The banner is expected to be the last child of rlLauncher, with the text "Ad".
        TextView banner = (TextView) rlLauncher.getChildAt(rlLauncher.getChildCount() - 1);
        assertEquals("Ad", banner.getText().toString());
    }

    @Test
    public void itemWithEmptyUrlOpensNothing() {
        CrossPromoLogic logic = CrossPromoLogic.getInstance();
        logic.initialize("wp-pinkfluffyball", RuntimeEnvironment.getApplication());
        CrossPromoSet set = new CrossPromoSet();
        CrossPromoItem item = new CrossPromoItem();
        item.title = "Coming soon";
        item.url = "";
        set.launcher.add(item);
        // Saved before the launcher starts, so the launcher's list shows this single item.
        logic.saveCrossPromoSet(set);

        LauncherActivity launcher = Robolectric.setupActivity(LauncherActivity.class);
        list(launcher).performItemClick(null, 0, 0);
        // No activity may start for an empty url.
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }

    @Test
    public void buttonsOpenWallpaperChooserAndOtherApps() {
        LauncherActivity launcher = Robolectric.setupActivity(LauncherActivity.class);
        launcher.findViewById(R.id.btnSetWallpaper).performClick();
        // The first button must ask for the live wallpaper chooser.
        assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, shadowOf(launcher).getNextStartedActivity().getAction());

        launcher.findViewById(R.id.btnViewMyOtherApps).performClick();
        Intent otherApps = shadowOf(launcher).getNextStartedActivity();
        assertEquals(CrossPromoActivity.class.getName(), otherApps.getComponent().getClassName());

        // The intent the launcher started is replayed into a real CrossPromoActivity, which must
        // show the same single item and open the same page.
        CrossPromoActivity crossPromo = Robolectric.buildActivity(CrossPromoActivity.class, otherApps).setup().get();
        assertEquals(1, crossPromo.getListView().getAdapter().getCount());
        crossPromo.getListView().performItemClick(null, 0, 0);
        assertEquals(DEVELOPER_PAGE, startedUrl(crossPromo));
    }

    @Test
    public void downloadReplacesSetAndRefreshesLauncher() throws Exception {
        // StubServer belongs to the test sources; the finally block stops it so a failed assertion
        // does not leave its port bound.
        HttpServer server = StubServer.start(RuntimeEnvironment.getApplication());
        try {
            LauncherActivity launcher = Robolectric.setupActivity(LauncherActivity.class);
            // Runs the download's onPostExecute, which saves the set, stamps the time and
            // refreshes the launcher; without this step the list would still show the shipped set.
            shadowOf(Looper.getMainLooper()).idle();
            ListView list = list(launcher);
            // The downloaded set is expected to hold three launcher items, the first "Space Live
            // Wallpaper", and two settings items.
            assertEquals(3, list.getAdapter().getCount());
            assertEquals("Space Live Wallpaper", ((CrossPromoItem) list.getAdapter().getItem(0)).title);
            assertEquals(2, CrossPromoLogic.getInstance().getCrossPromoSet().settings.size());
            // False because onPostExecute has just written the download time.
            assertFalse(CrossPromoLogic.getInstance().ifDownloadNewData());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void failedDownloadKeepsSavedSet() {
        CrossPromoLogic logic = CrossPromoLogic.getInstance();
        logic.initialize("wp-pinkfluffyball", RuntimeEnvironment.getApplication());
        logic.saveCrossPromoSet(CrossPromoSet.initial("wp-pinkfluffyball"));
        // True because no download time has been written yet.
        assertTrue(logic.ifDownloadNewData());
        logic.downloadData();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("More apps", logic.getCrossPromoSet().launcher.get(0).title);
        // Still true, since a failed download writes no time and the next check retries.
        assertTrue(logic.ifDownloadNewData());
    }
}
