/*
 * Drives the free wallpaper service's engine under Robolectric with native graphics. It creates,
 * sizes and shows the engine, then advances the paused main looper by chosen spans of time.
 * Results are read through side channels: frame names logged under one tag, the sound sources the
 * media-info provider records, media player shadows in creation order, toasts, preferences and
 * files in the app's files folder. The setUp hooks must be in place before start, since
 * preparation and sounds begin from it. Touches all use x = 100, and their y is picked from the
 * zone constants.
 */
package com.ixtanor.pinkfluffyball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.ixtanor.pinkfluffyball.free.PinkFluffyBallWallpaperService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {

    /**
     * Touch heights: the tests expect a double tap here to start a reaction, a single tap at
     * LOWER_ZONE to start animation 9, and taps at OUTSIDE_ZONES to start nothing.
     */
    private static final int UPPER_ZONE = 200;
    private static final int LOWER_ZONE = 330;
    private static final int OUTSIDE_ZONES = 50;

    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Filled by the media-info provider in the order players ask for their sources, so index 0 is
     * the first sound played.
     */
    private final List<DataSource> sounds = new ArrayList<>();
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    /**
     * Set by start; a second start replaces it with a new engine.
     */
    private WallpaperService.Engine engine;

    @Before
    public void setUp() {
        // AsyncTask work runs inline on the calling thread, so the first-run preparation has
        // finished by the time start returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Sounds are told apart by where they start in the app's package.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        // Every sound gets a duration of 1000 ms and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sounds.add(source);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        // Kept in creation order, so players.get(1) is the second player made.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    /** Starts the wallpaper as the wallpaper system does. */
    private void start() {
        PinkFluffyBallWallpaperService service = Robolectric.setupService(PinkFluffyBallWallpaperService.class);
        engine = service.onCreateEngine();
        // The order matches the wallpaper system's: create, give the surface the screen's size,
        // then become visible.
        engine.onCreate(engine.getSurfaceHolder());
        DisplayMetrics screen = app.getResources().getDisplayMetrics();
        engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, screen.widthPixels, screen.heightPixels);
        engine.onVisibilityChanged(true);
        // A zero span runs only the tasks already due, such as the first frame.
        run(0);
    }

    /**
     * Moves the main looper's clock forward by millis and runs every task that falls due within
     * that span.
     */
    private static void run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static List<String> frames() {
        List<String> frames = new ArrayList<>();
        // The tag must match exactly, including the trailing colon and space; items come oldest
        // first and build up across every start in one test.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Anim-frame-repeat-glassesframe: ")) {
            frames.add(item.msg);
        }
        return frames;
    }

    /**
     * Parses the text before the first dash of the latest frame, so "41-0-0 101 glasses2_1" gives
     * 41; it throws if nothing has been logged yet.
     */
    private static int animation() {
        List<String> frames = frames();
        return Integer.parseInt(frames.get(frames.size() - 1).split("-")[0]);
    }

    private DataSource sound(int number) throws IOException {
        AssetFileDescriptor file = app.getAssets().openFd("dzwiek" + number + ".mp3");
        // Made with the same transform set in setUp, so it equals the recorded source whenever the
        // app played the same asset.
        return DataSource.toDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
    }

    /** How many files of the app's folder the process holds open. */
    private long openFiles() throws IOException {
        // Resolved to the real path so it can be compared with the link targets read below.
        Path folder = app.getFilesDir().toPath().toRealPath();
        try (Stream<Path> descriptors = Files.list(Paths.get("/proc/self/fd"))) {
            return descriptors.filter(descriptor -> {
                try {
                    // A descriptor whose link cannot be read, for example one closed during the
                    // listing, is not counted.
                    return Files.readSymbolicLink(descriptor).startsWith(folder);
                } catch (IOException e) {
                    return false;
                }
            }).count();
        }
    }

    private void touch(int action, int y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same moment, and x is fixed at 100.
        engine.onTouchEvent(MotionEvent.obtain(now, now, action, 100, y, 0));
    }

    private void tap(int y) {
        touch(MotionEvent.ACTION_DOWN, y);
        // The finger stays down for 50 ms.
        run(50);
        touch(MotionEvent.ACTION_UP, y);
    }

    private void doubleTap(int y) {
        tap(y);
        // The second down comes 150 ms after the first, the first tap's 50 ms plus this gap.
        run(100);
        tap(y);
    }

    @Test
    public void firstRunFitsPicturesToScreenAndSecondStartSkipsTask() {
        start();
        DisplayMetrics screen = app.getResources().getDisplayMetrics();
        Bitmap frame = BitmapFactory.decodeFile(new File(app.getFilesDir(), "1.jpg").getPath());
        assertEquals(screen.widthPixels, frame.getWidth());
        assertEquals(screen.heightPixels, frame.getHeight());
        // Picture 1 (90x160) has its ball at (20, 30), radius 14: scaled to cover 320x470 and cut
        // from the middle, the ball's centre lands at (71, 58).
        assertTrue(Color.green(frame.getPixel(71, 58)) < 0x60);
        // Further down the same column, away from the ball, the green channel is high, so the dark
        // spot lands where the scale-and-cut predicts.
        assertTrue(Color.green(frame.getPixel(71, 150)) > 0xA0);
        assertTrue(BitmapFactory.decodeFile(new File(app.getFilesDir(), "glasses1_1.png").getPath()).hasAlpha());
        // The flag defaults to true when absent, so false here means the first-run task finished.
        assertFalse(prefs.getBoolean("1_1_0_0", true));

        assertTrue(new File(app.getFilesDir(), "2.jpg").delete());
        start();
        run(1000);
        // The removed picture is not made again, so the second start skips preparation.
        assertFalse(new File(app.getFilesDir(), "2.jpg").exists());
        // Even without that picture, the idle animation 0 plays.
        assertEquals(0, animation());
    }

    @Test
    public void failedPreparationReportsProblemAndKeepsFirstRun() {
        // A folder now sits where 1.jpg would be written, so writing the scaled picture fails.
        assertTrue(new File(app.getFilesDir(), "1.jpg").mkdirs());
        start();
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.app_files_scaleandcrop_problem), ShadowToast.getTextOfLatestToast());
        // The flag stays true, so the next start tries the preparation again.
        assertTrue(prefs.getBoolean("1_1_0_0", true));
    }

    @Test
    public void idleAnimationStepsThroughItsRow() {
        start();
        run(1000);
        // After frame 2 the row wraps back to frame 0, and the third field goes from 0 to 1.
        assertEquals(List.of("0-0-0 1 N/A", "0-1-0 2 N/A", "0-2-0 3 N/A", "0-0-1 1 N/A"), frames().subList(0, 4));
    }

    @Test
    public void doubleTapOnUpperZoneStartsReactionWithSoundThenIdle() throws IOException {
        start();
        doubleTap(OUTSIDE_ZONES);
        run(400);
        tap(OUTSIDE_ZONES);
        run(400);
        assertEquals(0, animation());
        // Neither the double tap nor the single tap outside the zones starts a reaction or a
        // sound.
        assertTrue(sounds.isEmpty());

        doubleTap(UPPER_ZONE);
        run(100);
        int reaction = animation();
        assertTrue(reaction >= 1 && reaction <= 5);
        // The reaction's sound file carries its own number, and it is the only sound played so
        // far.
        assertEquals(List.of(sound(reaction)), sounds);
        run(2000);
        assertEquals(0, animation());
        // Its two frames, shown once and repeated twice, however long the idle row looped before.
        assertEquals(6, frames().stream().filter(frame -> frame.startsWith(reaction + "-")).count());
    }

    @Test
    public void singleTapOnLowerZoneAndDragOnUpperZone() throws IOException {
        start();
        tap(LOWER_ZONE);
        run(400);
        assertEquals(9, animation());
        // Lower-zone single tap: animation 9 with sound 17.
        assertEquals(sound(17), sounds.get(0));
        run(2000);
        assertEquals(0, animation());

        // A move with no down before it, in the upper zone, starts animation 7 with sound 16.
        touch(MotionEvent.ACTION_MOVE, UPPER_ZONE);
        run(400);
        assertEquals(7, animation());
        assertEquals(sound(16), sounds.get(1));
        // By the time the second sound plays, the first player has been released.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        touch(MotionEvent.ACTION_UP, UPPER_ZONE);
        run(250);
        // Lifting the finger brings back the idle animation within 250 ms.
        assertEquals(0, animation());
        engine.onDestroy();
        // Destroying the engine releases the player that is still held.
        assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
    }

    @Test
    public void settingsChangedWhileHiddenApplyWhenVisible() throws IOException {
        start();
        // commit writes at once, so the settings are stored before the engine is hidden.
        prefs.edit().putString("selected_background", "2").putString("prefGlasses", "glasses2").commit();
        engine.onVisibilityChanged(false);
        engine.onVisibilityChanged(true);
        run(100);
        List<String> frames = frames();
        // The last frame names the new background and glasses, so hiding and showing the engine
        // picked up both.
        assertEquals("41-0-0 101 glasses2_1", frames.get(frames.size() - 1));
        // Each frame's pictures are closed once read.
        assertEquals(0, openFiles());
    }
}
