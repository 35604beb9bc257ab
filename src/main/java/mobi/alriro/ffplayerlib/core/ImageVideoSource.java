package mobi.alriro.ffplayerlib.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A still image used as a video source: every frame is the image, decoded with BitmapFactory. It
 * lasts DEFAULT_DURATION ms at 25 frames per second unless its part is trimmed.
 */
public class ImageVideoSource extends VideoSource {
    public static final long DEFAULT_DURATION = 3000;
    private static final double IMAGE_FRAME_WAIT_TIME = 40;

    private Bitmap image;

    public ImageVideoSource() {
    }

    @Override
    public void setPath(String path) {
        this.path = path;
        release();
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        decode(o);
        width = o.outWidth;
        height = o.outHeight;
        rotation = 0;
        hasAudio = false;
        duration = DEFAULT_DURATION;
        frameWaitTime = IMAGE_FRAME_WAIT_TIME;
        frameCount = (int) Math.round(DEFAULT_DURATION / IMAGE_FRAME_WAIT_TIME);
    }

    /** The image for every index; low resolution decodes it at half size when it is over 1440 px. */
    @Override
    public synchronized Bitmap getFrame(int frameIndex) {
        if (image == null && path != null) {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inSampleSize = !highResolution && Math.max(width, height) > 1440 ? 2 : 1;
            image = decode(o);
        }
        return image;
    }

    private Bitmap decode(BitmapFactory.Options o) {
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, o);
        } catch (IOException e) {
            Log.e("ImageVideoSource", "cannot read " + path, e);
            return null;
        }
    }

    @Override
    public synchronized void release() {
        if (image != null && !image.isRecycled()) {
            image.recycle();
        }
        image = null;
    }
}
