/*
 * Draws a candy frame effect in which touches, spaced by minAddInterval, drop pop-in images onto
 * free, evenly spaced slots of a rectangle inset from the canvas edge, each paired with a smaller
 * extra image pulled inward from that rectangle. The bitmaps sit in static arrays shared by all
 * instances; the constructor loads them and onRelease recycles them, each gated by the
 * superclass's create/delete record for this class. The path measure and slot count are built
 * lazily by the first addPathImage call, so addRandomImage must run after it. Positions use a
 * 1080-unit design space mapped onto the canvas.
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

public class CandyFramePart extends AbsTouchAnimPart {
    private final static String frameName = "frame/vd_candy/0";
    /**
     * Filled by each constructor with the names frame/vd_candy/01.webp through 08.webp.
     */
    private static String[] framePaths = new String[8];
    private static String[] extraFramePaths = new String[]{
            "frame/vd_candy/09.webp",
    };
    /**
     * Indices match framePaths, and the arrays are shared by every instance.
     */
    private static Bitmap[] frameBitmaps = new Bitmap[framePaths.length];
    private static Bitmap[] extraBitmaps = new Bitmap[extraFramePaths.length];
    private ValueAnimator progressAnimator;
    private float pathLength = 0;
    private PathMeasure pathMeasure;
    private boolean isFirst = true;
    private long lastAddTime;
    /**
     * Minimum gap in milliseconds between adds, compared with the absolute difference of touch
     * times.
     */
    int minAddInterval;
    private int addedCount = 0;
    /**
     * Starts at 10, is replaced by the slot count when the path is built, and caps addedCount.
     */
    private int maxCount = 10;
    /**
     * Starts in design units and becomes the exact path length per slot, in canvas pixels, once
     * the path exists.
     */
    private float spacing = 130;

    public CandyFramePart(Context context, long duration) {
        super(context, duration);
        for (int i = 0; i < framePaths.length; i++) {
            framePaths[i] = frameName + (i + 1) + ".webp";
        }
        // Bitmaps are loaded only when the record call returns true; otherwise this instance draws
        // from whatever the static arrays already hold.
        if (addCreateObjectRecord(CandyFramePart.class)) {
            for (int i = 0; i < framePaths.length; i++) {
                frameBitmaps[i] = getImageFromAssets(framePaths[i]);
            }
            for (int i = 0; i < extraFramePaths.length; i++) {
                extraBitmaps[i] = getImageFromAssets(extraFramePaths[i]);
            }
        }

        // Counts from 300 down to 60 linearly over one second; it is never started and is only
        // seeked by hand in onTouch.
        progressAnimator = ValueAnimator.ofInt(300, 60);
        progressAnimator.setDuration(1000);
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.addUpdateListener(new CandyFrameListener(this));
    }

    /**
     * Maps design units onto the canvas, e.g. f = 540 with canvasHeight 1920 gives 960.
     */
    public float getFHeightFromRelative(float f) {
        return canvasHeight * (f / 1080.0F);
    }

    public float getFWidthFromRelative(float f) {
        return canvasWidth * (f / 1080.0F);
    }

    @Override
    public int hashCode() {
        // Every instance returns the same hash, while equals still compares identity.
        return "VDCandyFramePart".hashCode();
    }

    @Override
    protected void onTouch(float x, float y, long curTime) {
        if (isFirst) {
            addPathImage(curTime - startTime);
            addRandomImage(curTime - startTime);
            isFirst = false;
            lastAddTime = curTime;
        }
        progressAnimator.setCurrentPlayTime(curTime - startTime);
        // On the first touch lastAddTime was just set to curTime, so the difference of 0 does not
        // pass a non-negative interval and nothing is added twice.
        if (Math.abs(curTime - lastAddTime) > minAddInterval) {
            // This cap also keeps the slot search below finite, since usedIndexes grows only
            // together with addedCount.
            if (addedCount < maxCount) {
                addPathImage(curTime - startTime);
                addRandomImage(curTime - startTime);
            }
            lastAddTime = curTime;
        }
    }

    ArrayList<Integer> usedIndexes = new ArrayList<>();

    // Places an image at a free, evenly spaced slot along a rectangular path around the frame
    @SuppressLint("AnimatorKeep")
    private void addPathImage(long time) {
        if (frameBitmaps == null) return;
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> mBitmaps = new ArrayList<>();
        int bIndex = random.nextInt(frameBitmaps.length);
        if (frameBitmaps[bIndex] == null || frameBitmaps[bIndex].isRecycled()) return;
        mBitmaps.add(frameBitmaps[bIndex]);
        animImage.setImages(mBitmaps);
        animImage.setStartTime(time);
        animImage.setEndTime(Long.MAX_VALUE);
        animImage.setRotate((random.nextInt(180) - 90));

        List<ValueAnimator> animators = new ArrayList<>();
        // The width is the bitmap width times 1.2 in relative units plus a random extra of up to
        // 20 units.
        float w = random.nextInt(getIValueFromRelative(20)) + getIValueFromRelative(frameBitmaps[bIndex].getWidth() * 1.2f);
        int h = Math.round(w / animImage.getWhScale());

        // Built on the first call: a clockwise rectangle inset by 80 units on every side.
        if (pathMeasure == null) {
            Path path = new Path();
            float padding = getIValueFromRelative(80);
            RectF rectF = new RectF(padding, padding, getFWidthFromRelative(1080) - padding, getFHeightFromRelative(1080) - padding);
            path.addRect(rectF, Path.Direction.CW);
            path.close();
            pathMeasure = new PathMeasure();
            pathMeasure.setPath(path, true);
            pathLength = pathMeasure.getLength();
            // Rounding to whole slots and then recomputing spacing spreads the slots evenly, e.g.
            // a perimeter of 4000 with 130 per slot gives 31 slots spaced 129.03 apart.
            maxCount = Math.round(pathLength / getIValueFromRelative(spacing));
            spacing = pathLength / maxCount;
        }
        float[] posXY = new float[2];
        int index;
        // Retries random slots until it finds one not yet taken.
        do {
            index = random.nextInt(maxCount);
        } while (usedIndexes.contains(index));
        usedIndexes.add(index);
        pathMeasure.getPosTan(spacing * index, posXY, null);

        animImage.setShowWidth(w);

        // Jitters the slot position by -10 to 9 units on each axis.
        float mRandomX = getIValueFromRelative(random.nextInt(20) - 10);
        float mRandomY = getIValueFromRelative(random.nextInt(20) - 10);

        animImage.setX(posXY[0] - w / 2 + mRandomX);
        animImage.setY(posXY[1] - h / 2.0f + mRandomY);

        // Both axes grow from 20% to full size over 500 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(animImage, "xScale", 0.2f, 1.0f);
        animator.setDuration(500);
        animators.add(animator);
        animator = ObjectAnimator.ofFloat(animImage, "yScale", 0.2f, 1.0f);
        animator.setDuration(500);
        animators.add(animator);
        animImage.setAlpha(255);
        animImage.setAnimators(animators);
        animImages.add(animImage);
        addedCount++;
    }

    // Places a small extra image near a random point on the path, shifted towards the inside
    private void addRandomImage(long time) {
        if (frameBitmaps == null) return;
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> mBitmaps = new ArrayList<>();
        int bIndex = random.nextInt(extraBitmaps.length);
        if (extraBitmaps[bIndex] == null || extraBitmaps[bIndex].isRecycled()) return;
        mBitmaps.add(extraBitmaps[bIndex]);
        animImage.setImages(mBitmaps);
        animImage.setStartTime(time);
        animImage.setEndTime(Long.MAX_VALUE);
        animImage.setRotate((random.nextInt(60) - 30));

        List<ValueAnimator> animators = new ArrayList<>();
        // The width is 15 units plus a random 0 to 14.
        float w = random.nextInt(getIValueFromRelative(15)) + getIValueFromRelative(15);
        int h = Math.round(w / animImage.getWhScale());

        float[] posXY = new float[2];
        // This depends on pathMeasure and pathLength from addPathImage and picks a point at a
        // multiple of 60 units along the path.
        int intervals = Math.round(pathLength / getIValueFromRelative(60));
        pathMeasure.getPosTan(getIValueFromRelative(60) * random.nextInt(intervals), posXY, null);
        animImage.setShowWidth(w);

        float drift;
        // A point right of the midline shifts left by 50 to 149 units; a point on the left shifts
        // right by 70 to 169, so the image lands inside the rectangle.
        if (posXY[0] > getFWidthFromRelative(540)) {
            drift = -getIValueFromRelative(random.nextInt(100)) - getIValueFromRelative(50);
        } else {
            drift = getIValueFromRelative(120) + getIValueFromRelative(random.nextInt(100)) - getIValueFromRelative(50);
        }

        // Same inward pull for the vertical position, compared with the height's 540 midline.
        float driftY;
        if (posXY[1] > getFHeightFromRelative(540)) {
            driftY = -getIValueFromRelative(random.nextInt(100)) - getIValueFromRelative(50);
        } else {
            driftY = getIValueFromRelative(120) + getIValueFromRelative(random.nextInt(100)) - getIValueFromRelative(50);
        }

        animImage.setX(posXY[0] - w / 2 + drift);
        animImage.setY(posXY[1] - h / 2.0f + driftY);

        ObjectAnimator animator = ObjectAnimator.ofFloat(animImage, "xScale", 0.6f, 1.0f);
        animator.setDuration(500);
        animators.add(animator);
        animator = ObjectAnimator.ofFloat(animImage, "yScale", 0.6f, 1.0f);
        animator.setDuration(500);
        animators.add(animator);
        animImage.setAlpha(255);
        animImage.setAnimators(animators);
        animImages.add(animImage);
    }

    @Override
    public void onRelease() {
        // Only when the record call returns true are the shared bitmaps recycled, and the slots
        // are nulled so that a later constructor reloads them.
        if (delCreateObjectRecord(CandyFramePart.class)) {
            for (Bitmap bitmap : frameBitmaps) {
                if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
            }
            for (Bitmap bitmap : extraBitmaps) {
                if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
            }
            for (int i = 0; i < frameBitmaps.length; i++) {//清除所有旧的引用
                frameBitmaps[i] = null;
            }
            for (int i = 0; i < extraBitmaps.length; i++) {//清除所有旧的引用
                extraBitmaps[i] = null;
            }
        }
    }

}
