/*
 * Rains gold hearts down the canvas in batches triggered by touches. onTouch spawns each batch of
 * seven large and fourteen small hearts. addHeartImage gives every heart a random start time, size
 * and horizontal position, plus a linear fall and a late fade, and appends it to the inherited
 * animImages list. The four bitmaps are static and shared: index 0 is the large heart and indexes
 * 1 to 3 the small ones. They are loaded and recycled only when the inherited create/delete record
 * calls return true.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import lib.bitmap.asset.util.BitmapUtil;
import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class GoldHeartFramePart extends AbsTouchAnimPart {

    private static String[] framePaths = {"frame/gold_heart/01.webp", "frame/gold_heart/010.webp", "frame/gold_heart/012.webp", "frame/gold_heart/013.webp"};
    private static Bitmap[] frameBitmaps = new Bitmap[framePaths.length];
    private long lastAddTime;
    private boolean isFirst = true;


    public GoldHeartFramePart(Context context, long duration) {
        super(context, duration);

        if (addCreateObjectRecord(GoldHeartFramePart.class)) {
            for (int i = 0; i < framePaths.length; i++) {
                frameBitmaps[i] = BitmapUtil.loadAssetBitmap(context.getResources(), framePaths[i]);
            }
        }
    }

    @Override
    public int hashCode() {
        return "snowman".hashCode();
    }

    @Override
    public void onRelease() {
        if (delCreateObjectRecord(GoldHeartFramePart.class)) {
            for (Bitmap bitmap : frameBitmaps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            for (int i = 0; i < frameBitmaps.length; i++) {
                frameBitmaps[i] = null;
            }
        }
    }

    private void addHeartImage(long time, int small) {
        if (frameBitmaps == null) {
            return;
        }

        AnimImage animImage = new AnimImage(context);

        List<Bitmap> tmpFrames = new ArrayList<Bitmap>();
        int bitmapIndex = 0;
        if (small == 1) {
            // Small hearts pick uniformly among indexes 1 to 3; any other value of small keeps
            // index 0.
            bitmapIndex = 1 + random.nextInt(frameBitmaps.length - 1);
        }

        tmpFrames.add(frameBitmaps[bitmapIndex]);
        animImage.setImages(tmpFrames);

        // Staggers the start by 0 to duration - 1 after time, so duration must be a positive value
        // that fits an int for nextInt.
        long imageStartTime = time + random.nextInt((int) duration);
        animImage.setStartTime(imageStartTime);
        animImage.setEndTime(imageStartTime + duration);

        float relativeWidth = 1080;

        int range = 0;
        if (small == 1) {
            range = getIValueFromRelative(10);
        } else {
            range = getIValueFromRelative(60);
        }
        int w = 0;
        if (bitmapIndex == 0) {
            // nextInt(range) needs range > 0. Large hearts (bitmapIndex 0) only occur when small != 1,
            // so they always use the 60-unit range.
            w = getIValueFromRelative(170) + random.nextInt(range);
        } else {
            // Small hearts end up 10 plus 0 to 9 relative units wide, and large ones 170 plus 0 to
            // 59.
            w = getIValueFromRelative(10) + random.nextInt(range);
        }

        // The random x is the heart's center across the 1080-unit width. Subtracting half the
        // width makes it the left edge, so hearts near either side hang partly off-canvas.
        float px = random.nextInt(getIValueFromRelative(relativeWidth));
        px -= w / 2f;

        animImage.setX(px);

        animImage.setShowWidth(w);

        List<ValueAnimator> animators = new ArrayList<ValueAnimator>();
        float oy = 0;
        if (small == 1) {
            oy = 0;
        } else {
            oy = getIValueFromRelative(300);
        }
        // Small hearts fall from y 0 to 750 relative units, while large ones start 300 above the
        // top and end at 450. Both fall at constant speed over the full duration.
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(animImage, "y",
            -oy, getIValueFromRelative(750) - oy
        );
        setAnim(animatorY, duration);
        animators.add(animatorY);

        // Six keyframes give five spans, so the fade covers the last fifth of the animated
        // fraction. Under decelerate timing that fraction, 0.8, is reached at about 55% of the
        // duration, e.g. 553 into 1000.
        ObjectAnimator alphaAnim = ObjectAnimator.ofInt(animImage, "alpha", 255, 255, 255, 255, 255, 0);
        alphaAnim.setDuration(duration);
        alphaAnim.setInterpolator(new DecelerateInterpolator());
        alphaAnim.setRepeatCount(0);
        animators.add(alphaAnim);
        animImage.setAlpha(255);
        animImage.setAnimators(animators);

        animImages.add(animImage);
    }

    private void setAnim(ObjectAnimator animator, long duration) {
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
    }

    @Override
    public void onTouch(float x, float y, long time) {
        // The first touch spawns a batch at once. Later touches spawn another only after more than
        // duration has passed since the last batch.
        if (isFirst) {
            for (int i = 0; i < 7; i++) {
                addHeartImage(time - startTime, 0);
            }
            for (int ic = 0; ic < 14; ic++) {
                addHeartImage(time - startTime, 1);
            }
            isFirst = false;
            lastAddTime = time;
        }
        if (Math.abs(time - lastAddTime) > duration) {
            for (int i = 0; i < 7; i++) {
                addHeartImage(time - startTime, 0);
            }
            for (int ic = 0; ic < 14; ic++) {
                addHeartImage(time - startTime, 1);
            }
            lastAddTime = time;
        }
    }

}
