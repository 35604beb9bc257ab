/*
 * Floats pink hearts up the frame while the part is touched. Two bitmaps are loaded from assets
 * into a static array shared by all instances; the constructor loads them under
 * addCreateObjectRecord, and onRelease recycles them under delCreateObjectRecord. onTouch paces
 * two spawners, addLargeFloatImage and addSmallFloatImage. Each builds an AnimImage with a random
 * bitmap, position, width, tilt, rising motion and fade, then appends it to animImages from the
 * base class. Both spawners share nextSide, so large and small hearts together rotate through the
 * horizontal quarters.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

/**
 * 画框(粉色爱心飞舞)
 */
public class PinkLoveFramePart extends AbsTouchAnimPart {
    public PinkLoveFramePart(Context context, long startTime) {
        super(context, startTime);
        if (addCreateObjectRecord(PinkLoveFramePart.class)) {
            for (int i = 0; i < imagePaths.length; i++) {
                bitmaps[i] = getImageFromAssets(imagePaths[i]);
            }
        }
    }

    private static String[] imagePaths = new String[]{
            "frame/vd_pink_love/01.webp",
            "frame/vd_pink_love/02.webp"
    };
    private static Bitmap[] bitmaps = new Bitmap[imagePaths.length];
    private boolean isFirst = true;
    private long lastAddTime, lastLargeAddTime;
    /**
     * Quarter for the next heart, cycling 0, 1, 2, 3 across both sizes.
     */
    private int nextSide;

    @Override
    public int hashCode() {
        return "VDPinkLoveFramePart".hashCode();
    }

    @Override
    public void onRelease() {
        if (delCreateObjectRecord(PinkLoveFramePart.class)) {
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

    @Override
    public void onTouch(float x, float y, long currentTime) {
        // The first touch adds one large and two small hearts. After that, a large heart follows
        // each gap over 600 ms and a small one each gap over 300 ms, so small hearts come about
        // twice as often.
        if (isFirst) {
            addLargeFloatImage(currentTime - startTime);
            addSmallFloatImage(currentTime - startTime);
            addSmallFloatImage(currentTime - startTime);
            isFirst = false;
            lastAddTime = currentTime;
            lastLargeAddTime = currentTime;
        }
        if (Math.abs(currentTime - lastLargeAddTime) > 600) {
            addLargeFloatImage(currentTime - startTime);
            lastLargeAddTime = currentTime;
        }

        if (Math.abs(currentTime - lastAddTime) > 300) {
            addSmallFloatImage(currentTime - startTime);
            lastAddTime = currentTime;
        }
    }

    private void addSmallFloatImage(long startTime) {
        if (bitmaps == null) {
            return;
        }

        AnimImage animImage = new AnimImage(context);
        List<Bitmap> bitmapList = new ArrayList<>();

        int bitmapIndex = random.nextInt(2);
        // A missing or recycled bitmap, such as after onRelease, skips this heart instead of
        // drawing a freed image.
        if (bitmaps[bitmapIndex] != null && !bitmaps[bitmapIndex].isRecycled()) {
            bitmapList.add(bitmaps[bitmapIndex]);
        } else {
            return;
        }
        animImage.setImages(bitmapList);

        // Pushes the start back by up to half the duration; the cast applies before the division.
        startTime += random.nextInt((int) duration / 2);
        animImage.setStartTime(startTime);
        animImage.setEndTime(startTime + duration);

        // Width that 1080 relative units map to; the quarter slots are cut from it.
        int phoneWidth = getIValueFromRelative(1080);
        int w = getIValueFromRelative(random.nextInt(100) + 60);
        // Quarters run first, third, second, fourth. With phoneWidth 1080, side 1 places the heart
        // between 540 and 809, less half its width to centre it.
        if (nextSide == 0) {
            animImage.setX(random.nextInt(phoneWidth / 4) - w / 2);
            nextSide = 1;
        } else if (nextSide == 1) {
            animImage.setX(phoneWidth / 2 + random.nextInt(phoneWidth / 4) - w / 2);
            nextSide = 2;
        } else if (nextSide == 2) {
            animImage.setX(phoneWidth / 4 + random.nextInt(phoneWidth / 4) - w / 2);
            nextSide = 3;
        } else if (nextSide == 3) {
            animImage.setX(phoneWidth * 3 / 4 + random.nextInt(phoneWidth / 4) - w / 2);
            nextSide = 0;

        }

        // Small hearts start low, 760 to 959 units down, and rise until they are just above the
        // top edge.
        animImage.setY(getIValueFromRelative(760) + getIValueFromRelative(random.nextInt(200)));
        animImage.setShowWidth(w);
        animImage.setRotate(random.nextInt(120) - 60);

        List<ValueAnimator> animators = new ArrayList<>();

        ObjectAnimator aYAnim = ObjectAnimator.ofFloat(animImage, "y", animImage.getY(), -w);
        // The rise can end up to 199 ms before the fade, which spans the full duration.
        setAnim(aYAnim, duration - random.nextInt(200));
        animators.add(aYAnim);


        // Five evenly spaced keyframes give a linear fade in over the first quarter, a hold until
        // the last quarter, then a fade out; peak alpha is 200 to 249.
        int alpha = 200 + random.nextInt(50);
        ObjectAnimator imageFrameAnim = ObjectAnimator.ofInt(animImage, "alpha", 0, alpha, alpha, alpha, 0);
        imageFrameAnim.setDuration(duration);
        imageFrameAnim.setInterpolator(new LinearInterpolator());
        animators.add(imageFrameAnim);

        // Starts invisible so nothing shows before the alpha animation runs.
        animImage.setAlpha(0);

        animImage.setAnimators(animators);

        animImages.add(animImage);
    }

    private void addLargeFloatImage(long startTime) {
        if (bitmaps == null) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> bitmapList = new ArrayList<>();

        int bitmapIndex = random.nextInt(2);
        if (bitmaps[bitmapIndex] != null && !bitmaps[bitmapIndex].isRecycled()) {
            bitmapList.add(bitmaps[bitmapIndex]);
        } else {
            return;
        }
        animImage.setImages(bitmapList);

        startTime += random.nextInt((int) duration / 2);
        animImage.setStartTime(startTime);
        animImage.setEndTime(startTime + duration);

        int phoneWidth = getIValueFromRelative(1080);
        // Large hearts are 200 to 459 units wide, against 60 to 159 for small ones.
        int w = getIValueFromRelative(random.nextInt(260) + 200);
        if (nextSide == 0) {
            animImage.setX(random.nextInt(phoneWidth / 4) - w / 2);
            nextSide = 1;
        } else if (nextSide == 1) {
            animImage.setX(phoneWidth / 2 + random.nextInt(phoneWidth / 4) - w / 2);
            nextSide = 2;
        } else if (nextSide == 2) {
            animImage.setX(phoneWidth / 4 + random.nextInt(phoneWidth / 4) - w / 2);
            nextSide = 3;
        } else if (nextSide == 3) {
            animImage.setX(phoneWidth * 3 / 4 + random.nextInt(phoneWidth / 4) - w / 2);
            nextSide = 0;

        }


        // Large hearts start higher, 500 to 599 units down, and end 100 to 199 units above the
        // top.
        animImage.setY(getIValueFromRelative(500) + getIValueFromRelative(random.nextInt(100)));
        animImage.setShowWidth(w);
        animImage.setRotate(random.nextInt(100) - 50);

        List<ValueAnimator> animators = new ArrayList<>();

        ObjectAnimator aYAnim = ObjectAnimator.ofFloat(animImage, "y", animImage.getY(), -getIValueFromRelative(100 + random.nextInt(100)));
        setAnim(aYAnim, duration);
        animators.add(aYAnim);

        // Peak alpha is 10 to 249, so some large hearts stay faint.
        int alpha = 10 + random.nextInt(240);
        ObjectAnimator imageFrameAnim = ObjectAnimator.ofInt(animImage, "alpha", 0, alpha, alpha, alpha, 0);
        imageFrameAnim.setDuration(duration);
        imageFrameAnim.setInterpolator(new LinearInterpolator());
        animators.add(imageFrameAnim);

        animImage.setAlpha(0);

        animImage.setAnimators(animators);

        animImages.add(animImage);
    }

    private void setAnim(ObjectAnimator aXAnim, long duration) {
        aXAnim.setDuration(duration);
        aXAnim.setInterpolator(new LinearInterpolator());
        aXAnim.setRepeatCount(0);
    }
}
