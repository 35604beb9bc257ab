/*
 * Places roses one at a time on a rectangular loop inset from the canvas edges while the part is
 * touched. Each rose pops in from 0.2 to full scale and has no end time. The loop is cut into
 * evenly spaced slots, and each rose takes a random free slot, so no two share a spot and
 * placement stops once every slot is filled. progressAnimator, through IntValueUpdater, shortens
 * the gap between roses from 300 ms to 60 ms over the first second after startTime.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class RoseFramePart extends AbsTouchAnimPart {
    public RoseFramePart(Context context, long startTime) {
        super(context, startTime);
        if (addCreateObjectRecord(RoseFramePart.class)) {
            for (int i = 0; i < imagePaths.length; i++) {
                bitmaps[i] = getImageFromAssets(imagePaths[i]);
            }
        }
        progressAnimator = ValueAnimator.ofInt(300, 60);
        progressAnimator.setDuration(1000);
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.addUpdateListener(new IntValueUpdater(this));
    }

    private static String[] imagePaths = new String[]{
            "frame/rose/01.webp",
    };
    private static Bitmap[] bitmaps = new Bitmap[imagePaths.length];
    private boolean isFirst = true;
    private long lastAddTime;
    private ValueAnimator progressAnimator;
    /**
     * Slots that already hold a rose; its size matches imageCount.
     */
    ArrayList<Integer> usedSlots = new ArrayList<>();
    private int imageCount = 0;
    private int placementIndex = 0;
    /**
     * Starts at 10 and is replaced from the path length when the loop is first built.
     */
    private int pathSlots = 10;

    public float getFHeightFromRelative(float wr) {
        return canvasHeight * (wr / 1080);
    }

    public float getFWidthFromRelative(float wr) {
        return canvasWidth * (wr / 1080);
    }

    @Override
    public int hashCode() {
        return "VDRoseFramePart".hashCode();
    }

    @Override
    public void onRelease() {
        if (delCreateObjectRecord(RoseFramePart.class)) {
            for (Bitmap bitmap : bitmaps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            for (int i = 0; i < bitmaps.length; i++) {
                bitmaps[i] = null;
            }
        }
    }

    int touchInterval;
    private float pathStep = 130;
    private PathMeasure pathMeasure;

    @Override
    protected void onTouch(float x, float y, long currentTime) {
        if (isFirst) {
            addPathImage(currentTime - startTime);
            isFirst = false;
            lastAddTime = currentTime;
        }
        // Seeking the animator fires IntValueUpdater, so touchInterval follows elapsed time: 300
        // at 0 ms, 180 at 500 ms, and 60 from 1000 ms on.
        progressAnimator.setCurrentPlayTime(currentTime - startTime);
        if (Math.abs(currentTime - lastAddTime) > touchInterval) {
            // Capping imageCount at pathSlots leaves a free slot for the search in addPathImage to
            // find.
            if (imageCount < pathSlots) {
                addPathImage(currentTime - startTime);
            }
            lastAddTime = currentTime;
        }
    }

    @SuppressLint("AnimatorKeep")
    private void addPathImage(long startTime) {

        if (bitmaps == null) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> bitmapList = new ArrayList<>();

        int bitmapIndex = random.nextInt(bitmaps.length);
        if (bitmaps[bitmapIndex] != null && !bitmaps[bitmapIndex].isRecycled()) {
            bitmapList.add(bitmaps[bitmapIndex]);
        } else {
            return;
        }

        animImage.setImages(bitmapList);

        animImage.setStartTime(startTime);
        // No end time, so each rose stays once placed.
        animImage.setEndTime(Long.MAX_VALUE);

        List<ValueAnimator> animators = new ArrayList<>();

        float w = getIValueFromRelative(100) + random.nextInt(getIValueFromRelative(110));
        // Height follows the image aspect so the rose can be centred on its path point.
        int h = Math.round(w / animImage.getWhScale());

        Path path;
        // The loop is built once, from the canvas size at the first rose, and then reused.
        if (pathMeasure == null) {
            path = new Path();
            float inset = getIValueFromRelative(80);
            path.addRect(new RectF(inset, inset, getFWidthFromRelative(1080) - inset, getFHeightFromRelative(1080) - inset), Path.Direction.CW);
            path.close();
            pathMeasure = new PathMeasure();
            pathMeasure.setPath(path, true);
            float length = pathMeasure.getLength();
            // The slot count is the loop length over a 130-unit step, rounded, and the step is
            // then adjusted to fill the loop exactly. A 3680-pixel loop with a 130-pixel step
            // gives 28 slots about 131.4 apart.
            pathSlots = Math.round(length / getIValueFromRelative(pathStep));
            pathStep = length / pathSlots;
        }

        int slot = 0;
        // Random draws repeat until an unused slot turns up.
        do {
            slot = random.nextInt(pathSlots);
        } while (usedSlots.contains(slot));
        usedSlots.add(slot);

        float[] position = new float[2];
        pathMeasure.getPosTan(pathStep * slot, position, null);
        animImage.setShowWidth(w);
        animImage.setX(position[0] - w / 2);
        animImage.setY(position[1] - h / 2f);

        // Both scales grow from 0.2 to 1 over 500 ms.
        ObjectAnimator aXsAnim = ObjectAnimator.ofFloat(animImage, "xScale", 0.2f, 1);
        aXsAnim.setDuration(500);
        animators.add(aXsAnim);
        ObjectAnimator aYsAnim = ObjectAnimator.ofFloat(animImage, "yScale", 0.2f, 1);
        aYsAnim.setDuration(500);
        animators.add(aYsAnim);

        animImage.setAlpha(255);
        animImage.setAnimators(animators);
        animImages.add(animImage);
        imageCount++;

    }
}
