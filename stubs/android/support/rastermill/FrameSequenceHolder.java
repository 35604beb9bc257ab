package android.support.rastermill;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the rastermill animated GIF/WebP decoder (native code): decodes the file, or the
 * asset of that path, with BitmapFactory as one frame.
 */
public class FrameSequenceHolder {
    private final Context context;
    private final String path;
    private Bitmap frame;

    public FrameSequenceHolder(Context context, String path) {
        this.context = context;
        this.path = path;
    }

    public void createFrameSequence() {
        if (path == null) {
            return;
        }
        if (new File(path).isFile()) {
            frame = BitmapFactory.decodeFile(path);
            return;
        }
        try (InputStream in = context.getAssets().open(path)) {
            frame = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            frame = null;
        }
    }

    public int getFrameCount() {
        return frame == null ? 0 : 1;
    }

    /** ms each frame shows. */
    public double getWaitGifFrameTime() {
        return 100;
    }

    public int getWidth() {
        return frame == null ? 0 : frame.getWidth();
    }

    public int getHeight() {
        return frame == null ? 0 : frame.getHeight();
    }

    /**
     * The index is ignored here: every index draws the single decoded bitmap stretched to out,
     * where an animated GIF or WebP decoder gives that frame.
     */
    public void getFrame(Bitmap out, int index) {
        if (frame != null && !frame.isRecycled() && out != null && !out.isRecycled()) {
            new Canvas(out).drawBitmap(frame, null, new Rect(0, 0, out.getWidth(), out.getHeight()), null);
        }
    }

    public void getFrame(Bitmap out, int index, int previousIndex) {
        getFrame(out, index);
    }

    public void release() {
        if (frame != null) {
            frame.recycle();
        }
        frame = null;
    }
}
