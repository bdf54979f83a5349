package com.ixtanor.pinkfluffyball.free;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.ixtanor.pinkfluffyball.R;
import com.ixtanor.pinkfluffyball.scaleandcrop.ScaleAndCropTask;
import com.ixtanor.pinkfluffyball.scaleandcrop.ScaleAndCropTaskInterface;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

@SuppressWarnings({"FieldCanBeLocal", "PublicInnerClass"})
public class PinkFluffyBallWallpaperService extends WallpaperService implements ScaleAndCropTaskInterface {

    // Vertical anchor for drawHvAlignedText: the edge of the measured text bounds (or the
    // baseline) that is placed at the given y.
    public enum TextVertAlign{
        Top,
        Middle,
        Baseline,
        Bottom
    };

    private FluffyBallEngine _engine;

    // Draws text so the chosen horizontal and vertical anchor sits at (x, y). getTextBounds
    // returns a rectangle relative to the baseline, so r.top is negative for glyphs above it.
    private static void drawHvAlignedText(Canvas canvas, float x, float y, String text, Paint paint, Paint.Align horizAlign, TextVertAlign vertAlign ){

        paint.setTextAlign(horizAlign);
        Rect r = new Rect();
        paint.getTextBounds(text, 0, text.length(), r);

        // Worked example with r.top = -70 and r.bottom = 20 (height 90): Top draws the baseline at
        // y+70, Middle at y+25, Bottom at y-20, and Baseline at y.
        switch (vertAlign) {
            case Top:
                y = y - r.top;
                break;
            case Middle:
                y = y - r.top - r.height()/2;
                break;
            case Baseline:
                break;
            case Bottom:
                y = y - (r.height()+r.top);
                break;
        }
        canvas.drawText(text, x, y, paint);
    }

    @Override
    public Engine onCreateEngine() {
        // Each new engine replaces _engine, so the scale-and-crop callbacks below always reach the
        // most recently created engine.
        _engine = new FluffyBallEngine();
        return _engine;
    }

    @Override
    public void scaleAndCropProgress(Integer percent) {
        _engine.drawProgress(getString(R.string.app_files_scaleandcrop_pending), percent);
    }

    @Override
    public void scaleAndCropError(String errorDesc) {
        Toast t = Toast.makeText(getApplicationContext(), errorDesc, Toast.LENGTH_LONG);
        t.show();
    }

    @Override
    public void scaleAndCropFinished(Boolean result) {
        // On success the first frame is loaded before filesOnDevice is set, so the restarted draw
        // loop has a bitmap to show.
        if (result) {
            _engine.drawProgress(getString(R.string.app_files_scaleandcrop_finished), 100);

            try {
                _engine.prepareBitmap();
            } catch (IOException e) {
                e.printStackTrace();
            }
            SharedPreferences wmbPreference = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor = wmbPreference.edit();
            // mark first run as done
            editor.putBoolean("1_1_0_0", false);
            // commit() writes synchronously, so the next onCreate already reads the first-run flag
            // as false and skips the scale-and-crop task.
            editor.commit();
            _engine.scaleAndCropTask = null;
            // Enables the frame loop and the tap handlers, which both do nothing while this is
            // false.
            _engine.filesOnDevice = true;
            // Reloads the preferences and restarts the idle animation exactly as if the wallpaper
            // had just become visible, or keeps the frame loop stopped while it is hidden.
            _engine.onVisibilityChanged(_engine.visible);
        } else {
            // 999 is drawn as "999%" next to the problem message.
            _engine.drawProgress(getString(R.string.app_files_scaleandcrop_problem), 999);

            Toast t = Toast.makeText(getApplicationContext(), getString(R.string.app_files_scaleandcrop_problem), Toast.LENGTH_LONG);
            t.show();
        }
    }

    // Wallpaper engine that plays frame-by-frame animations from image files, layers the glasses
    // and headdress images over them, and starts reaction animations with sounds on taps and
    // drags.
    private class FluffyBallEngine
            extends Engine
            implements GestureDetector.OnGestureListener,
            MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

        private Rect rAnim1;
        private Rect rAnim2;
        private int screenWidth;
        private int screenHeight;

        private GestureDetector gestureDetector;

        private MediaPlayer mp;

        private final Handler handler = new Handler();

        private final Runnable drawStartDownloadRunner = new Runnable() {
            public void run() {
                try {
                    drawProgress(getString(R.string.app_files_scaleandcrop_pending), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        Boolean isFirstRun = true;
        private boolean visible = true;
        public ScaleAndCropTask scaleAndCropTask;
        private Boolean filesOnDevice = false;
        private int currentFrame = 0;
        private int currentAnimation = 0;
        private int currentRepeat = 0;
        private int currentGlassesFrame = 0;
        private int currentGlassesAnimation = 0;
        private Bitmap animationBitmap = null;
        private Bitmap headdressBitmap = null;
        private Bitmap glassesBitmap = null;
        private Paint paint = new Paint();

        private float volume = 0.5f;
        private String background = "0";
        private String glasses = "none";
        private String headdress = "none";

        public FluffyBallEngine() {

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(PinkFluffyBallWallpaperService.this);
            background = prefs.getString("selected_background", "1");
            glasses = prefs.getString("prefGlasses", "none");
            headdress = prefs.getString("prefHeaddress", "none");
            // The stored volume is a percentage: 50 becomes 0.5f, the value passed to
            // MediaPlayer.setVolume.
            volume = prefs.getInt("volume", 50) * 0.01f;
            // This already calls runAnimationNo and prepareBitmap. On first run the frame files
            // may not exist yet; the resulting exception is caught inside prepareBitmap.
            setPrimaryAngGlassAnimationForSelectedBackground();
            Log.e("dfdfd", background + " <> " + headdress + " <> " + glasses + " <> " + volume + "{}" + currentAnimation);

            paint.setAntiAlias(true);
            paint.setColor(Color.argb(128, 128, 255, 255));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(10f);
        }

        /**
         * Each frame step of the draw loop. It is re-posted from draw() and runAnimationNo, and
         * does nothing until the frame files are on the device.
         */
        private final Runnable drawRunner = new Runnable() {
            public void run() {
                if (filesOnDevice) {
                    try {
                        draw();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            try {
                // The "1_1_0_0" flag stays true until scaleAndCropFinished succeeds. Until then
                // the scale-and-crop task runs and reports progress to the service.
                isFirstRun = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("1_1_0_0", true);
                if (isFirstRun) {
                    scaleAndCropTask = new ScaleAndCropTask();
                    scaleAndCropTask.connect(PinkFluffyBallWallpaperService.this);
                    scaleAndCropTask.execute();
                } else {
                    filesOnDevice = true;
                    prepareBitmap();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // GestureDetector passes the down event of the tap, or of the first tap of a double
            // tap, so the ACTION_DOWN checks in proccessTap and proccessDoubleTap see that action.
            gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    if (filesOnDevice) {
                        proccessTap((int) e.getX(), (int) e.getY(), e.getAction());
                    }
                    return false;
                }

                public boolean onDoubleTap(MotionEvent e) {
                    if (filesOnDevice) {
                        proccessDoubleTap((int) e.getX(), (int) e.getY(), e.getAction());
                    }
                    return false;
                }
            });
        }

        @Override
        public void onDestroy() {
            // Cancels only a task that is still running, so a task that has finished or was
            // cancelled before is left alone.
            if (scaleAndCropTask != null && !scaleAndCropTask.isCancelled() && scaleAndCropTask.isRunning()) {
                scaleAndCropTask.cancel(true);
            }
            if (mp != null) {
                mp.release();
                mp = null;
            }
            super.onDestroy();
        }

        /**
         * Loads the bitmaps for the current animation frame, the glasses and the headdress from
         * the app's private files. Any failure is logged and the previous bitmaps are kept.
         * Returns the elapsed milliseconds so draw() can shorten the wait before the next frame.
         */
        @SuppressWarnings("UnusedReturnValue")
        private long prepareBitmap() throws IOException {
            long milisStart = Calendar.getInstance().getTimeInMillis();
            if (mp != null) {
                mp.setVolume(volume, volume);
            }
            InputStream input = null;
            try {
                // Consts.frames is indexed [animation][frame], so currentAnimation must be a valid
                // row and currentFrame must be inside that row.
                String frameImage = String.format(Locale.getDefault(), "%d.jpg", Consts.frames[currentAnimation][currentFrame]);
                if (frameImage != null && frameImage.length() != 0) {
                    input = openFileInput(frameImage);
                    animationBitmap = BitmapFactory.decodeStream(input);
                    input.close();
                }

                if (!glasses.equalsIgnoreCase("none")) {
                    String glassesImage = null;
                    // During the drag animations 8, 18, 28 and 38 each glasses choice uses one
                    // fixed image instead of the per-frame glasses sequence.
                    if (glasses.equalsIgnoreCase("glasses1") &&
                            (currentAnimation == 8 || currentAnimation == 18 || currentAnimation == 28 || currentAnimation == 38)
                            ) {
                        glassesImage = "83.png";
                    } else if (glasses.equalsIgnoreCase("glasses2") &&
                            (currentAnimation == 8 || currentAnimation == 18 || currentAnimation == 28 || currentAnimation == 38)
                            ) {
                        glassesImage = "86.png";
                    } else if (glasses.equalsIgnoreCase("glasses3") &&
                            (currentAnimation == 8 || currentAnimation == 18 || currentAnimation == 28 || currentAnimation == 38)
                            ) {
                        glassesImage = "89.png";
                    } else {
                        // The glasses image is chosen by currentFrame, so every glassesFrames row
                        // in use needs at least as many entries as the animation it is drawn over.
                        glassesImage = String.format(Locale.getDefault(), "%s.png", Consts.glassesFrames[currentGlassesAnimation][currentFrame]);
                    }
                    if (glassesImage != null && glassesImage.length() != 0) {
                        input = openFileInput(glassesImage);
                        glassesBitmap = BitmapFactory.decodeStream(input);
                        input.close();
                    }
                } else {
                    glassesBitmap = null;
                }

                // The headdress is a single static image, so it is decoded only while
                // headdressBitmap is null. onVisibilityChanged clears it to force a reload.
                if (!headdress.equalsIgnoreCase("none") && headdressBitmap == null) {
                    String headressImage = String.format(Locale.getDefault(), "%s.png", headdress);
                    if (headressImage != null && headressImage.length() != 0) {
                        input = openFileInput(headressImage);
                        headdressBitmap = BitmapFactory.decodeStream(input);
                        input.close();
                    }
                } else if (headdress.equalsIgnoreCase("none")) {
                    headdressBitmap = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            long milisEnd = Calendar.getInstance().getTimeInMillis();
            return milisEnd - milisStart;
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            try {
                this.visible = visible;
                // Preferences are read again on every show, so changes made in the settings screen
                // take effect the next time the wallpaper becomes visible.
                if (visible) {
                    handler.post(drawRunner);

                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(PinkFluffyBallWallpaperService.this);
                    background = prefs.getString("selected_background", "1");
                    headdress = prefs.getString("prefHeaddress", "none");
                    glasses = prefs.getString("prefGlasses", "none");
                    volume = prefs.getInt("volume", 50) * 0.01f;

                    // Clearing the bitmaps forces prepareBitmap to load them again for the new
                    // settings. The headdress in particular is otherwise never reloaded.
                    animationBitmap = null;
                    headdressBitmap = null;
                    glassesBitmap = null;

                    if (mp != null) {
                        mp.setVolume(volume, volume);
                    }
                    setPrimaryAngGlassAnimationForSelectedBackground();
                    Log.e("dfdfd", background + " <> " + headdress + " <> " + volume + "{} " + currentAnimation);
                } else {
                    // While hidden, no frames are scheduled and any playing sound is stopped.
                    handler.removeCallbacks(drawRunner);
                    if (mp != null) {
                        if (mp.isPlaying()) {
                            mp.stop();
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            visible = false;
            handler.removeCallbacks(drawRunner);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            screenWidth = width;
            screenHeight = height;

            // Touch zones as fractions of the surface height. With a height of 1920, rAnim1 spans
            // y 600..1151 (upper part) and rAnim2 spans y 1153..1575 (lower part). Rect.contains
            // excludes the bottom edge.
            rAnim1 = new Rect((int) (0.00 * screenWidth), (int) (0.3125 * screenHeight), (int) (1.00 * screenWidth), (int) (0.60 * screenHeight));
            rAnim2 = new Rect((int) (0.00 * screenWidth), (int) (0.601 * screenHeight), (int) (1.00 * screenWidth), (int) (0.821 * screenHeight));

            super.onSurfaceChanged(holder, format, width, height);
        }

        private void draw() {
            if (filesOnDevice) {
                SurfaceHolder holder = getSurfaceHolder();
                Canvas c = null;
                handler.removeCallbacks(drawRunner);
                long prepareTime = 0;
                int frameTime;
                try {
                    c = holder.lockCanvas();
                    // frameTime is read before drawPattern advances currentFrame, so it is the
                    // duration of the frame being shown now.
                    frameTime = Consts.frameAnimationTimes[currentAnimation][currentFrame];
                    prepareTime = drawPattern(c);
                } finally {
                    if (c != null) holder.unlockCanvasAndPost(c);
                }
                if (visible) {
                    // The time spent loading the next frame is subtracted from its display time.
                    // With an 80 ms frame and a 30 ms load, the next step runs after 50 ms. A load
                    // longer than the frame runs the next step at once.
                    handler.postDelayed(drawRunner, (prepareTime > frameTime) ? 0 : frameTime - prepareTime);
                }
            }
        }

        /**
         * Draws a progress screen while the frame files are being produced. It removes any pending
         * frame step so the animation does not overwrite it.
         */
        private void drawProgress(Object info, Integer progress) {
            if (visible) {
                SurfaceHolder holder = getSurfaceHolder();
                if (holder != null) {
                    Canvas c = null;
                    handler.removeCallbacks(drawRunner);
                    try {
                        c = holder.lockCanvas();
                        paint.setStyle(Paint.Style.FILL);
                        paint.setAntiAlias(true);
                        if (c != null) {
                            // Clears the surface to transparent before the text is drawn.
                            c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                            String infoMessage = info.toString();
                            paint.setTextSize(100f);
                            // The percentage has its top edge at a quarter of the height. The
                            // message has its bottom edge at half the height.
                            drawHvAlignedText(c, screenWidth / 2, screenHeight / 4, progress + "%", paint, Paint.Align.CENTER, TextVertAlign.Top);
                            paint.setTextSize(20f);
                            drawHvAlignedText(c, screenWidth / 2, screenHeight / 2, infoMessage, paint, Paint.Align.CENTER, TextVertAlign.Bottom);
                        }
                    } finally {
                        if (c != null) holder.unlockCanvasAndPost(c);
                    }
                }
            }
        }

        /**
         * Advances the frame, repeat and glasses counters, then draws the bitmaps prepared for the
         * previous step and loads those for the new step.
         */
        @SuppressWarnings("UnusedReturnValue")
        private long drawPattern(Canvas c) {

            Bitmap image = animationBitmap;
            Rect dst;
            long prepareTime = 0;
            int framesLimit = Consts.frames[currentAnimation].length - 1;
            int glassesFramesLimit;

            Log.e("Anim-frame-repeat-glassesframe: ", currentAnimation + "-" + currentFrame + "-" + currentRepeat
                    + " " + Consts.frames[currentAnimation][currentFrame]
                    + " " + (
                    ((!glasses.equalsIgnoreCase("none")) ? Consts.glassesFrames[currentGlassesAnimation][currentFrame] : "N/A")


            ));

            // The frame counter wraps to 0 after the last entry of the current animation's row.
            if (currentFrame < framesLimit) {
                currentFrame++;
            } else {
                currentFrame = 0;
            }

            if (!glasses.equalsIgnoreCase("none")) {

                glassesFramesLimit = Consts.glassesFrames[currentGlassesAnimation].length - 1;
                if (currentGlassesFrame < glassesFramesLimit) {
                    currentGlassesFrame++;
                } else {
                    currentGlassesFrame = 0;
                }

            }

            if (currentFrame == 0) {
                // A negative repeat count loops the animation forever. Otherwise it plays repeats
                // + 1 full passes: with 2, the third wrap returns to the idle animation.
                if (currentRepeat >= Consts.repeats[currentAnimation] && Consts.repeats[currentAnimation] >= 0) {
                    setPrimaryAngGlassAnimationForSelectedBackground();
                    currentRepeat = 0;
                } else {
                    currentRepeat++;
                }
            }

            dst = new Rect(0, 0, screenWidth, screenHeight);
            if (c != null && image != null) {
                // All layers are stretched to the whole surface, in this order: animation, then
                // glasses, then headdress on top.
                c.drawBitmap(image, null, dst, null);
            }
            if (c != null && glassesBitmap != null) {
                c.drawBitmap(glassesBitmap, null, dst, null);
            }

            if (c != null && headdressBitmap != null) {
                c.drawBitmap(headdressBitmap, null, dst, null);
            }

            try {
                prepareTime = prepareBitmap();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return prepareTime;
        }

        @Override
        public void onTouchEvent(MotionEvent e) {

            // Move events go straight to proccessMove and never reach the gesture detector.
            int action = e.getAction();
            if (action == MotionEvent.ACTION_MOVE) {
                proccessMove((int) e.getX(), (int) e.getY(), action);
            } else if (action == MotionEvent.ACTION_UP) {
                // Lifting the finger while a drag animation (x7 or x8) still has its sound playing
                // stops the sound and returns to the idle animation.
                if (mp != null && mp.isPlaying() && (currentAnimation == 7 || currentAnimation == 8 || currentAnimation == 17 || currentAnimation == 18 || currentAnimation == 27 || currentAnimation == 28 || currentAnimation == 37 || currentAnimation == 38)) {
                    mp.stop();
                    setPrimaryAngGlassAnimationForSelectedBackground();
                } else {
                    gestureDetector.onTouchEvent(e);
                }
            } else {
                gestureDetector.onTouchEvent(e);
            }
        }

        public boolean onDown(MotionEvent e) {
            return false;
        }

        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        public void onLongPress(MotionEvent e) {
        }

        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        public void onShowPress(MotionEvent e) {
        }

        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        /**
         * Switches to an animation and its sound. A soundNumber of -1 means no sound and stops any
         * sound still playing. The sound start and the first frame step are both delayed by
         * startDelayMillis so they stay in step.
         */
        private void runAnimationNo(int animationNumber, int defaultFrame, int soundNumber, int startDelayMillis) {

            try {
                if (soundNumber != -1) {
                    String soundFileNameWithLanguagePrefix = String.format(Locale.getDefault(), "dzwiek%d%s.mp3", soundNumber, Consts.getLanguageSuffix());
                    String soundFileNameWithOutLanguagePrefix = String.format(Locale.getDefault(), "dzwiek%d.mp3", soundNumber);

                    // A sound file with the language suffix is used when it exists in the assets.
                    // Otherwise the file without the suffix is used.
                    if (Arrays.asList(getResources().getAssets().list("")).contains(soundFileNameWithLanguagePrefix)) {
                        createPlayer(soundFileNameWithLanguagePrefix, startDelayMillis);
                    } else {
                        createPlayer(soundFileNameWithOutLanguagePrefix, startDelayMillis);
                    }
                } else if (mp != null) {
                    if (mp.isPlaying()) {
                        mp.stop();
                    }
                }
                // The counters are set before prepareBitmap so the first frame of the new
                // animation is loaded before the delayed frame step shows it.
                currentFrame = defaultFrame;
                currentAnimation = animationNumber;
                currentGlassesFrame = 0;
                currentRepeat = 0;
                handler.removeCallbacks(drawRunner);
                prepareBitmap();
            } catch (IOException e) {
                e.printStackTrace();
            }
            handler.postDelayed(drawRunner, startDelayMillis);
        }

        /**
         * Backgrounds 1 to 4 own the animation blocks 0-9, 10-19, 20-29 and 30-39. Animations 1 to
         * 5 within a block play sounds 1 to 5. A background outside 1 to 4 leaves nrAnimation at
         * -1.
         */
        private void setAnimationOnDoubleTapOnTouchUpperFluffyPart() {
            int nrAnimation = -1;
            int soundNumber = -1;
            switch (Integer.valueOf(background)) {
                case 1:
                    nrAnimation = randomAnimation(1, 5, true, 20000);
                    break;
                case 2:
                    nrAnimation = randomAnimation(11, 15, true, 20000);
                    break;
                case 3:
                    nrAnimation = randomAnimation(21, 25, true, 20000);
                    break;
                case 4:
                    nrAnimation = randomAnimation(31, 35, true, 20000);
                    break;
            }
            if (nrAnimation == 1 || nrAnimation == 11 || nrAnimation == 21 || nrAnimation == 31) {
                soundNumber = 1;
            }
            if (nrAnimation == 2 || nrAnimation == 12 || nrAnimation == 22 || nrAnimation == 32) {
                soundNumber = 2;
            }
            if (nrAnimation == 3 || nrAnimation == 13 || nrAnimation == 23 || nrAnimation == 33) {
                soundNumber = 3;
            }
            if (nrAnimation == 4 || nrAnimation == 14 || nrAnimation == 24 || nrAnimation == 34) {
                soundNumber = 4;
            }
            if (nrAnimation == 5 || nrAnimation == 15 || nrAnimation == 25 || nrAnimation == 35) {
                soundNumber = 5;
            }

            runAnimationNo(nrAnimation, 0, soundNumber, 0);
        }

        private void setAnimationOnDoubleTapOnTouchLowerFluffyPart() {
            int nrAnimation = -1;
            int soundNumber = -1;
            switch (Integer.valueOf(background)) {
                case 1:
                    nrAnimation = randomAnimation(1, 6, true, 20000);
                    break;
                case 2:
                    nrAnimation = randomAnimation(11, 16, true, 20000);
                    break;
                case 3:
                    nrAnimation = randomAnimation(21, 26, true, 20000);
                    break;
                case 4:
                    nrAnimation = randomAnimation(31, 36, true, 20000);
                    break;
            }
            if (nrAnimation == 1 || nrAnimation == 11 || nrAnimation == 21 || nrAnimation == 31) {
                soundNumber = 1;
            }
            if (nrAnimation == 2 || nrAnimation == 12 || nrAnimation == 22 || nrAnimation == 32) {
                soundNumber = 2;
            }
            if (nrAnimation == 3 || nrAnimation == 13 || nrAnimation == 23 || nrAnimation == 33) {
                soundNumber = 3;
            }
            if (nrAnimation == 4 || nrAnimation == 14 || nrAnimation == 24 || nrAnimation == 34) {
                soundNumber = 4;
            }
            if (nrAnimation == 5 || nrAnimation == 15 || nrAnimation == 25 || nrAnimation == 35) {
                soundNumber = 5;
            }
            // Animation 6 of each block plays a random sound from 6 to 15, and any one of them is
            // not repeated within 30 seconds.
            if (nrAnimation == 6 || nrAnimation == 16 || nrAnimation == 26 || nrAnimation == 36) {
                soundNumber = randomFile(6, 15, true, 30000);
            }
            runAnimationNo(nrAnimation, 0, soundNumber, 0);
        }

        /**
         * A drag on the upper part plays x7 without accessories or x8 with them. Sound 16 and the
         * animation start after 250 ms.
         */
        private void setAnimationOnMoveOnUpperFluffyPart() {
            switch (Integer.valueOf(background)) {
                case 1:
                    if (headdress.equalsIgnoreCase("none") && glasses.equalsIgnoreCase("none")) {
                        runAnimationNo(7, 0, 16, 250);
                    } else {
                        runAnimationNo(8, 0, 16, 250);
                    }
                    break;
                case 2:
                    if (headdress.equalsIgnoreCase("none") && glasses.equalsIgnoreCase("none")) {
                        runAnimationNo(17, 0, 16, 250);
                    } else {
                        runAnimationNo(18, 0, 16, 250);
                    }

                    break;
                case 3:
                    if (headdress.equalsIgnoreCase("none") && glasses.equalsIgnoreCase("none")) {
                        runAnimationNo(27, 0, 16, 250);
                    } else {
                        runAnimationNo(28, 0, 16, 250);
                    }

                    break;
                case 4:
                    if (headdress.equalsIgnoreCase("none") && glasses.equalsIgnoreCase("none")) {
                        runAnimationNo(37, 0, 16, 250);
                    } else {
                        runAnimationNo(38, 0, 16, 250);
                    }
                    break;
            }
        }

        /**
         * A single tap on the lower part reacts only when no glasses and no headdress are worn.
         */
        private void setAnimationOnSingleTapOnTouchLowerFluffyPart() {
            switch (Integer.valueOf(background)) {
                case 1:
                    if (headdress.equalsIgnoreCase("none") && glasses.equalsIgnoreCase("none")) {
                        runAnimationNo(9, 0, 17, 0);
                    }
                    break;
                case 2:
                    if (headdress.equalsIgnoreCase("none") && glasses.equalsIgnoreCase("none")) {
                        runAnimationNo(19, 0, 17, 0);
                    }
                    break;
                case 3:
                    if (headdress.equalsIgnoreCase("none") && glasses.equalsIgnoreCase("none")) {
                        runAnimationNo(29, 0, 17, 0);
                    }
                    break;
                case 4:
                    if (headdress.equalsIgnoreCase("none") && glasses.equalsIgnoreCase("none")) {
                        runAnimationNo(39, 0, 17, 0);
                    }
                    break;
            }
        }

        private void proccessTap(int x, int y, int action) {
            if (rAnim2.contains(x, y)) {
                if (action == MotionEvent.ACTION_DOWN) {
                    // New gestures are accepted only during the idle animations (0, 10, 20, 30 and
                    // 40 to 45), so a running reaction is never interrupted.
                    if (currentAnimation == 0 || currentAnimation == 10 || currentAnimation == 20 || currentAnimation == 30 ||
                            (currentAnimation >= 40 && currentAnimation <= 45)
                            ) {
                        setAnimationOnSingleTapOnTouchLowerFluffyPart();
                    }
                }
            }

        }

        /**
         * A double tap on the upper zone and one on the lower zone pick from different animation
         * ranges. The lower range also includes animation 6 of the block.
         */
        private void proccessDoubleTap(int x, int y, int action) {
            if (rAnim1.contains(x, y)) {
                if (action == MotionEvent.ACTION_DOWN) {
                    if (
                            (currentAnimation == 0 ||
                                    currentAnimation == 10 ||
                                    currentAnimation == 20 ||
                                    currentAnimation == 30 ||
                                    (currentAnimation >= 40 && currentAnimation <= 45))

                            ) {
                        setAnimationOnDoubleTapOnTouchUpperFluffyPart();
                    }
                }
            }

            if (rAnim2.contains(x, y)) {
                if (action == MotionEvent.ACTION_DOWN) {
                    if (
                            (currentAnimation == 0 ||
                                    currentAnimation == 10 ||
                                    currentAnimation == 20 ||
                                    currentAnimation == 30 ||
                                    (currentAnimation >= 40 && currentAnimation <= 45))
                            ) {
                        setAnimationOnDoubleTapOnTouchLowerFluffyPart();
                    }
                }
            }
        }

        private void proccessMove(int x, int y, int action) {
            if (rAnim1.contains(x, y)) {
                if (MotionEvent.ACTION_MOVE == action) {
                    if ((currentAnimation == 0 ||
                            currentAnimation == 10 ||
                            currentAnimation == 20 ||
                            currentAnimation == 30 ||
                            (currentAnimation >= 40 && currentAnimation <= 45))
                            ) {
                        setAnimationOnMoveOnUpperFluffyPart();
                    }
                }
            }
        }

        /**
         * Releases the previous player and replaces it with a new MediaPlayer for an asset file.
         * Preparation starts after startDelayMillis, and onPrepared starts playback.
         */
        public void createPlayer(String filename, final int startDelayMillis) {
            try {
                if (mp != null) {
                    mp.release();
                }
                mp = null;
                mp = new MediaPlayer();
                mp.setOnPreparedListener(this);
                mp.setOnCompletionListener(this);
                mp.setOnErrorListener(this);

                AssetFileDescriptor descriptor = getApplicationContext().getAssets().openFd(filename);
                if (mp != null && descriptor != null) {
                    mp.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                    // MediaPlayer allows the descriptor to be closed once setDataSource returns.
                    descriptor.close();

                    mp.setVolume(volume, volume);
                    Log.e("Prepare", "prepare");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The engine may have released its player in onDestroy meanwhile.
                            if (mp != null) {
                                mp.prepareAsync();
                            }
                        }
                    }, startDelayMillis);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        public void onPrepared(MediaPlayer player) {
            player.start();
        }

        /**
         * When a sound ends, the idle animation for the current background starts again.
         */
        public void onCompletion(MediaPlayer player) {
            setPrimaryAngGlassAnimationForSelectedBackground();
        }

        public boolean onError(MediaPlayer player, int what, int extra) {
            Log.e("error", "Error");
            return false;
        }

        /**
         * Returns a random number in [minNumber, maxNumber] that has not been returned within the
         * last timeOffset ms. For 1 and 5 the formula gives floor(random * 5 + 1), which is 1 to
         * 5.
         */
        private int randomAnimation(int minNumber, int maxNumber, boolean checkRepeat, int timeOffset) {
            int selectedAnimation;
            if (checkRepeat) {
                long currentTimestamp = (new Date()).getTime();
                boolean isPossibleRandom = false;
                Long timestamp;
                for (int k = minNumber; k <= maxNumber; k++) {
                    timestamp = selectedAnimations.get(k);
                    if (timestamp == null) {
                        isPossibleRandom = true;
                        break;
                    } else if ((timestamp + timeOffset) < currentTimestamp) {
                        isPossibleRandom = true;
                        break;
                    }
                }
                // When every number in the range is still within its waiting time, the range is
                // cleared so the draw below can finish.
                if (!isPossibleRandom) {
                    for (int k = minNumber; k <= maxNumber; k++) {
                        selectedAnimations.remove(k);
                    }
                }
                // This loop ends because the check above guarantees that at least one number in
                // the range is free.
                do {
                    selectedAnimation = (int) Math.floor(Math.random() * (maxNumber - minNumber + 1) + minNumber);
                } while (selectedAnimations.containsKey(selectedAnimation) && (selectedAnimations.get(selectedAnimation) + timeOffset) >= currentTimestamp);

                selectedAnimations.put(selectedAnimation, currentTimestamp);
            } else {
                selectedAnimation = (int) Math.floor(Math.random() * (maxNumber - minNumber + 1) + minNumber);
            }
            return selectedAnimation;
        }

        /**
         * Same selection rule as randomAnimation, kept in its own map so the sound numbers do not
         * collide with the animation numbers.
         */
        private int randomFile(int minNumber, int maxNumber, boolean checkRepeat, int timeOffset) {
            int selectedFile;
            if (checkRepeat) {
                long currentTimestamp = (new Date()).getTime();
                boolean isPossibleRandom = false;
                Long timestamp;
                for (int k = minNumber; k <= maxNumber; k++) {
                    timestamp = selections.get(k);
                    if (timestamp == null) {
                        isPossibleRandom = true;
                        break;
                    } else if ((timestamp + timeOffset) < currentTimestamp) {
                        isPossibleRandom = true;
                        break;
                    }
                }
                if (!isPossibleRandom) {
                    for (int k = minNumber; k <= maxNumber; k++) {
                        selections.remove(k);
                    }
                }

                do {
                    selectedFile = (int) Math.floor(Math.random() * (maxNumber - minNumber + 1) + minNumber);
                } while (selections.containsKey(selectedFile) && (selections.get(selectedFile) + timeOffset) >= currentTimestamp);

                selections.put(selectedFile, currentTimestamp);
            } else {
                selectedFile = (int) Math.floor(Math.random() * (maxNumber - minNumber + 1) + minNumber);
            }
            return selectedFile;
        }

        /**
         * Resets the counters and starts the idle animation for the background: 0, 10, 20 or 30
         * without glasses, or 40 to 43 with glasses1, glasses2 or glasses3 (glasses rows 0, 1 or
         * 2).
         */
        private void setPrimaryAngGlassAnimationForSelectedBackground() {
            currentFrame = 0;
            currentGlassesFrame = 0;
            currentRepeat = 0;

            if (glasses.equalsIgnoreCase("none")) {
                // -1 marks that no glasses row is in use. prepareBitmap and drawPattern read
                // glassesFrames only when glasses is not "none".
                currentGlassesAnimation = -1;
                switch (Integer.valueOf(background)) {
                    case 1:
                        runAnimationNo(0, 0, -1, 0);
                        break;
                    case 2:
                        runAnimationNo(10, 0, -1, 0);
                        break;
                    case 3:
                        runAnimationNo(20, 0, -1, 0);
                        break;
                    case 4:
                        runAnimationNo(30, 0, -1, 0);
                        break;
                }

            }

            if (glasses.equalsIgnoreCase("glasses1") || glasses.equalsIgnoreCase("glasses2") || glasses.equalsIgnoreCase("glasses3")) {

                if (glasses.equalsIgnoreCase("glasses1")) {
                    currentGlassesAnimation = 0;
                }
                if (glasses.equalsIgnoreCase("glasses2")) {
                    currentGlassesAnimation = 1;
                }
                if (glasses.equalsIgnoreCase("glasses3")) {
                    currentGlassesAnimation = 2;
                }
                switch (Integer.valueOf(background)) {
                    case 1:
                        runAnimationNo(40, 0, -1, 0);
                        break;
                    case 2:
                        runAnimationNo(41, 0, -1, 0);
                        break;
                    case 3:
                        runAnimationNo(42, 0, -1, 0);
                        break;
                    case 4:
                        runAnimationNo(43, 0, -1, 0);
                        break;
                }
            }
        }

        /**
         * These maps store the last pick time in ms for each number. Animation numbers and sound
         * numbers are kept in separate maps.
         */
        @SuppressLint("UseSparseArrays")
        private HashMap<Integer, Long> selections = new HashMap<>(42);
        @SuppressLint("UseSparseArrays")
        private HashMap<Integer, Long> selectedAnimations = new HashMap<>(42);
    } // end of Main Engine

}// end of class
