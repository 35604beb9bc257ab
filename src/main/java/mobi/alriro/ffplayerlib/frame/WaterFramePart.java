/*
 * Draws the first bitmap from the frame/water asset folder between startTime and endTime. It is
 * center-cropped to the frame's aspect and stretched over the whole canvas. The frames list is
 * static and reference-counted: the constructor loads it when instanceCount is 0, and
 * releaseBitmap recycles and clears it when the count drops back to 0.
 */
package mobi.alriro.ffplayerlib.frame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.player.PlayerSettings;

public class WaterFramePart extends FramePart {
    private String framesDir = "frame/water";
    private static List<Bitmap> frames = new ArrayList<Bitmap>();
    private static int instanceCount = 0;

    public WaterFramePart() {
        this(0, 0, 0, 0, 0);
    }

    /**
     * Loads every file the asset folder lists, in listing order. On an IOException the trace is
     * printed and the list keeps whatever was added before it.
     */
    private void loadFrames() {
        frames = new ArrayList<Bitmap>();
        String[] fileNames = null;
        try {
            fileNames = PlayerSettings.context.getAssets().list(framesDir);
            for (String str : fileNames) {
                frames.add(loadBitmap(framesDir + "/" + str));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void draw(Canvas canvas, long time) {
        if (frames == null) {
            return;
        }
        if (startTime > time || time > endTime) {
            return;
        }
        bitmap = frames.get(0);
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }

        Rect src = null;
        RectF dst = null;

        // wd converts phone pixels to bitmap pixels, giving a crop of fw by fh. Example: a
        // 1080x1920 bitmap with phoneWidth 1080 and a 1080x1080 frame gives wd 1. That keeps the
        // full width and crops rows 420 to 1500.
        float wd = (float) bitmap.getWidth() / phoneWidth;
        float fw = frameWidth * wd;
        float fh = frameHeight * wd;

        int x0 = 0;
        int x1 = bitmap.getWidth();
        int y0 = 0;
        int y1 = bitmap.getHeight();

        if (bitmap.getWidth() > fw) {
            int cropWidth = (int) fw;
            x0 = (bitmap.getWidth() - cropWidth) / 2;
            x1 = cropWidth + x0;
        }
        if (bitmap.getHeight() > fh) {
            int cropHeight = (int) fh;
            y0 = (bitmap.getHeight() - cropHeight) / 2;
            y1 = cropHeight + y0;
        }

        src = new Rect(x0, y0, x1, y1);
        dst = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());

        canvas.drawBitmap(bitmap, src, dst, paint);
    }

    @Override
    public int hashCode() {
        return "WaterFramePart".hashCode();
    }

    public WaterFramePart(int screenWidth, long start, long end, float width, float height) {
        super(screenWidth, start, end, width, height);
        // Only the first live instance loads. A constructor that runs after releaseBitmap has
        // taken the count back to 0 loads the frames again.
        if (instanceCount == 0) {
            loadFrames();
        }
        instanceCount++;
    }

    @Override
    public void releaseBitmap() {
        // bitmap points into the shared frames, which only the last instance recycles below.
        bitmap = null;
        super.releaseBitmap();
        instanceCount--;
        if (instanceCount == 0) {
            if (frames != null) {
                for (Bitmap bitmap : frames) {
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
                frames.clear();
            }

        }
    }
}
