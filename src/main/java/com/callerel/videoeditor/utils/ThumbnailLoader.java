/*
 * Thumbnail jobs run one at a time on a shared background thread and post their bitmap back
 * through a main-looper handler. The view's tag is set to the path on each load call, and it
 * decides whether a finished result is still wanted.
 */
package com.callerel.videoeditor.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the small picture of a video (its first frame) or an image into a cell's ImageView, off the
 * main thread; a "video" that has no frame is tried as an image. A cell rebound to another file
 * meanwhile keeps its new picture.
 */
public class ThumbnailLoader {
    /**
     * With a single thread, jobs run one at a time in the order load was called.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void load(ImageView imageView, String path, boolean isVideo) {
        // The tag is set before any work, so a later load on the same view replaces it and the
        // older job's result is dropped at the check below.
        imageView.setTag(path);
        imageView.setImageDrawable(null);
        // A null path leaves the view empty with a null tag.
        if (path == null) {
            return;
        }
        executor.execute(() -> {
            Bitmap bitmap = isVideo ? videoFrame(path) : null;
            if (bitmap == null) {
                bitmap = image(path);
            }
            Bitmap picture = bitmap;
            handler.post(() -> {
                // A stale path or a null bitmap leaves whatever the view shows now.
                if (picture != null && path.equals(imageView.getTag())) {
                    imageView.setImageBitmap(picture);
                }
            });
        });
    }

    private static Bitmap videoFrame(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime(0);
        } catch (Exception e) {
            // Any failure, such as an unreadable file or a file with no video track, gives null,
            // so load falls back to decoding the path as an image.
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static Bitmap image(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image's size, without allocating pixels.
        options.inJustDecodeBounds = true;
        decode(path, options);
        // Example: 1920x1080 gives 1920/256 = 7, which BitmapFactory rounds down to a power of
        // two, 4. Images under 256 px, and failed bounds reads whose sizes are -1, give 0, which
        // is raised to 1.
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 256);
        options.inJustDecodeBounds = false;
        return decode(path, options);
    }

    private static Bitmap decode(String path, BitmapFactory.Options options) {
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }
}
