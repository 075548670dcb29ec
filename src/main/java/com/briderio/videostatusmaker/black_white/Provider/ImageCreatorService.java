package com.briderio.videostatusmaker.black_white.Provider;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.briderio.videostatusmaker.util.App;
import com.briderio.videostatusmaker.util.AppUtils;
import com.briderio.videostatusmaker.util.DownloadCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Turns App's selected photos into img00.jpg, img01.jpg... of VIDEO_WIDTH x VIDEO_HEIGHT in
 * AppUtils.prepareImageDirectory(): each photo fitted whole over a blurred, cropped fill of itself,
 * written as a run of FRAMES_PER_IMAGE numbered frames (photo 1 img00..img19, photo 2 img20..).
 * The "selected_theme" extra is not read, since Shine is the only style.
 */
public class ImageCreatorService extends Service {
    /**
     * Static, because setDLL is called on an instance the caller made itself, not on the one the
     * system starts. Read on the main looper when each report is delivered.
     */
    private static DownloadCallback downloadCallback;

    /** About 2 seconds of video at EditVideoActivity's 10 frames per second. */
    private static final int FRAMES_PER_IMAGE = 20;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void setDLL(DownloadCallback callback) {
        downloadCallback = callback;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                createImages();
            }
        }).start();
        return START_NOT_STICKY;
    }

    /**
     * Runs on the worker thread; every report and the final stopSelf are posted to the main looper.
     * Stops without a report when App.isBreak is set.
     */
    private void createImages() {
        ArrayList<String> images = App.getInstance().getSelectedImages();
        File directory = AppUtils.prepareImageDirectory();
        int total = images.size();
        try {
            for (int i = 0; i < total; i++) {
                if (App.isBreak) {
                    post(null, true);
                    return;
                }
                final String path = images.get(i);
                Bitmap frame = createFrame(path.startsWith("file://") ? path.substring(7) : path);
                if (frame == null) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            downloadCallback.failed("Cannot read image " + path);
                        }
                    }, true);
                    return;
                }
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                frame.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
                frame.recycle();
                for (int f = 0; f < FRAMES_PER_IMAGE; f++) {
                    FileOutputStream out = new FileOutputStream(new File(directory, String.format(Locale.US, "img%02d.jpg", i * FRAMES_PER_IMAGE + f)));
                    jpeg.writeTo(out);
                    out.close();
                }
                final int percent = (i + 1) * 100 / total;
                post(new Runnable() {
                    @Override
                    public void run() {
                        downloadCallback.Process(percent, 1);
                        OnImageProgressListener listener = App.getInstance().getOnProgressReceiver();
                        if (listener != null) {
                            listener.onImageProgressFrameUpdate(percent);
                        }
                    }
                }, false);
            }
            post(new Runnable() {
                @Override
                public void run() {
                    downloadCallback.Sucess();
                }
            }, true);
        } catch (final Exception e) {
            post(new Runnable() {
                @Override
                public void run() {
                    downloadCallback.failed(e.getMessage());
                }
            }, true);
        }
    }

    /**
     * Posts the report (none when null) to the main looper; the last one also stops the service.
     */
    private void post(final Runnable report, final boolean last) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (report != null && downloadCallback != null) {
                    report.run();
                }
                if (last) {
                    stopSelf();
                }
            }
        });
    }

    /**
     * Returns null when the file cannot be decoded.
     */
    private static Bitmap createFrame(String file) {
        int width = AppUtils.VIDEO_WIDTH;
        int height = AppUtils.VIDEO_HEIGHT;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, options);
        // Halves while the decoded photo stays at least the size it is drawn at.
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= width
                || options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap photo = BitmapFactory.decodeFile(file, options);
        if (photo == null) {
            return null;
        }
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

        // Fill: the photo cropped to cover a quarter-size frame, blurred, then stretched to full
        // size. Blur radius 25 is ScriptIntrinsicBlur's maximum.
        Bitmap small = Bitmap.createBitmap(width / 4, height / 4, Bitmap.Config.ARGB_8888);
        float cover = Math.max((float) small.getWidth() / photo.getWidth(), (float) small.getHeight() / photo.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(cover, cover);
        matrix.postTranslate((small.getWidth() - photo.getWidth() * cover) / 2, (small.getHeight() - photo.getHeight() * cover) / 2);
        new Canvas(small).drawBitmap(photo, matrix, paint);
        Bitmap blurred = BlurUtil.doBlur(small, 25, true);

        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        canvas.drawColor(Color.BLACK);
        canvas.drawBitmap(blurred, null, new Rect(0, 0, width, height), paint);
        // The photo itself, scaled to fit whole with its aspect kept, centred.
        float fit = Math.min((float) width / photo.getWidth(), (float) height / photo.getHeight());
        float left = (width - photo.getWidth() * fit) / 2;
        float top = (height - photo.getHeight() * fit) / 2;
        canvas.drawBitmap(photo, null, new RectF(left, top, left + photo.getWidth() * fit, top + photo.getHeight() * fit), paint);
        photo.recycle();
        small.recycle();
        blurred.recycle();
        return frame;
    }
}
