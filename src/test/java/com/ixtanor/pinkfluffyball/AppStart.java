/*
 * Renders the launcher and settings screens to target/launcher.png and target/settings.png, then
 * runs the wallpaper engine for about five seconds. It asserts nothing; its results are the
 * pictures and the log on standard output. The native graphics mode lets View.draw produce real
 * pixels.
 */
package com.ixtanor.pinkfluffyball;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.View;

import com.ixtanor.pinkfluffyball.free.LauncherActivity;
import com.ixtanor.pinkfluffyball.free.PinkFluffyBallPreferenceActivity;
import com.ixtanor.pinkfluffyball.free.PinkFluffyBallWallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app with Robolectric as its host: the two screens, saved as PNGs under target/, and
 * the wallpaper as the wallpaper system starts it, with the engine's log on standard output.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        // The host decodes sound; Robolectric's player needs to be told each sound's length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        save(Robolectric.setupActivity(LauncherActivity.class), "target/launcher.png");
        save(Robolectric.setupActivity(PinkFluffyBallPreferenceActivity.class), "target/settings.png");

        // Calls run in the order the wallpaper system uses: create the engine, give it its
        // surface, set that surface's format and size (320×470, RGBA_8888), then make it visible.
        PinkFluffyBallWallpaperService service = Robolectric.setupService(PinkFluffyBallWallpaperService.class);
        WallpaperService.Engine engine = service.onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 320, 470);
        engine.onVisibilityChanged(true);
        // Each pass sleeps 50 ms of real time and advances the paused main looper by 50 ms, about
        // five seconds of each in total. Delayed messages on the main looper come due while other
        // threads also get real time to run.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static void save(Activity activity, String file) throws Exception {
        View window = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which setupActivity has already
        // measured. The target/ directory must exist, or FileOutputStream throws.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream output = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        }
    }
}
