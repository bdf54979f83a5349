/*
 * The owner calls connect before execute, supplying the context whose assets, display size and
 * files are used. The same owner receives progress, an error text and the final result through
 * ScaleAndCropTaskInterface on the main thread. The work stops at the first picture that cannot be
 * read, decoded or written, and the error names that picture.
 */
package com.ixtanor.pinkfluffyball.scaleandcrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * First-run preparation: every picture of the assets is scaled to cover the screen, keeping its
 * proportions, cropped to the screen around its centre and written under the same name into the
 * app's private files.
 */
public class ScaleAndCropTask extends AsyncTask<Void, Integer, Boolean> {

    private Context context;
    private ScaleAndCropTaskInterface listener;
    private String error;

    public <T extends Context & ScaleAndCropTaskInterface> void connect(T owner) {
        context = owner;
        listener = owner;
    }

    /**
     * True from execute until the task finishes; PENDING and FINISHED both give false.
     */
    public boolean isRunning() {
        return getStatus() == Status.RUNNING;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        String name = "";
        try {
            List<String> pictures = new ArrayList<>();
            for (String asset : context.getAssets().list("")) {
                // Pictures at the top of the assets only; a host may list the framework's too.
                if (!asset.contains("/") && (asset.endsWith(".jpg") || asset.endsWith(".png"))) {
                    pictures.add(asset);
                }
            }
            // Cancelling ends the loop early; AsyncTask then calls onCancelled instead of
            // onPostExecute, so the listener hears no finish.
            for (int i = 0; i < pictures.size() && !isCancelled(); i++) {
                name = pictures.get(i);
                Bitmap source;
                try (InputStream input = context.getAssets().open(name)) {
                    source = BitmapFactory.decodeStream(input);
                }
                // BitmapFactory gives null for bytes it cannot decode; turning that into an
                // IOException sends it down the same error path as a read failure.
                if (source == null) {
                    throw new IOException("not a picture");
                }
                // The larger ratio makes both sides at least the screen's size. Example: for a
                // 1080×1920 screen and an 800×600 picture, the ratios are 1.35 and 3.2. A scale of
                // 3.2 gives 2560×1920, and the crop then starts at x 740, y 0.
                float scale = Math.max((float) width / source.getWidth(), (float) height / source.getHeight());
                // ceil keeps float rounding from leaving a side one pixel short of the screen,
                // which would push the crop outside the scaled picture.
                Bitmap scaled = Bitmap.createScaledBitmap(source, (int) Math.ceil(source.getWidth() * scale),
                        (int) Math.ceil(source.getHeight() * scale), true);
                Bitmap cropped = Bitmap.createBitmap(scaled, (scaled.getWidth() - width) / 2,
                        (scaled.getHeight() - height) / 2, width, height);
                try (OutputStream output = context.openFileOutput(name, Context.MODE_PRIVATE)) {
                    boolean png = name.endsWith(".png");
                    cropped.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, output);
                }
                // Example: three pictures report 33, 66 and 100.
                publishProgress((i + 1) * 100 / pictures.size());
            }
            return true;
        } catch (IOException e) {
            // name is still "" when listing the assets fails, giving ": <message>".
            error = name + ": " + e.getMessage();
            return false;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        listener.scaleAndCropProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // error is set only on failure, so the listener hears scaleAndCropError before
        // scaleAndCropFinished(false).
        if (error != null) {
            listener.scaleAndCropError(error);
        }
        listener.scaleAndCropFinished(result);
    }
}
