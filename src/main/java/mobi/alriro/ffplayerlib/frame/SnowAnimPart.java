/*
 * Spawns batches of falling, rotating snowflake images when touched. Six asset frames load into a
 * static array when addCreateObjectRecord returns true and are recycled and nulled when
 * delCreateObjectRecord returns true. onTouch adds 10 AnimImage objects on its first call and 10
 * more whenever over an eighth of duration has passed since the last batch. Each flake gets a
 * random frame, a start offset under 200, a width based on its frame and an x in one of four
 * rotating columns. Animators shrink it, move it down past the canvas and rotate it.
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

/**
 * 雪的动画贴图
 */
public class SnowAnimPart extends AbsTouchAnimPart {
    private static String[] framePaths = new String[]{
            "frame/snow/snow_01.png",
            "frame/snow/snow_02.png",
            "frame/snow/snow_03.png",
            "frame/snow/snow_04.png",
            "frame/snow/snow_05.png",
            "frame/snow/snow_06.png"
    };
    /**
     * Shared across instances, one slot per path in framePaths.
     */
    private static Bitmap[] bitmaps = new Bitmap[framePaths.length];

    /**
     * Time of the last spawned batch.
     */
    private long lastAddTime ;
    /**
     * Column selector cycling 0 to 3.
     */
    private int slot = 0;

    public SnowAnimPart(Context context, long duration) {
        super(context, duration);

        if (addCreateObjectRecord(SnowAnimPart.class)) {
            for (int i = 0; i < framePaths.length; i++) {
                bitmaps[i] = BitmapUtil.loadAssetBitmap(context.getResources(), framePaths[i]);
            }
        }
    }

    /**
     * Set false after the first touch so later touches wait for the time gap.
     */
    private boolean isFirst = true;

    private void addAnimImage(float x, float y, long showTime) {
        if (bitmaps == null)
            return;

        AnimImage animImage = new AnimImage(context);

        List<Bitmap> list = new ArrayList<>();

        // Uniform over all six frames; unlike the Santa part, no frame is reserved.
        int frameIndex = random.nextInt(bitmaps.length);

        list.add(bitmaps[frameIndex]);
        animImage.setImages(list);

        // Start offset in [0, 200).
        long startTime = showTime + random.nextInt(200);
        long endTime = startTime + duration;
        // Always equals duration, so every flake takes the same time to fall.
        long dTime = endTime - startTime;

        animImage.setStartTime(startTime);
        animImage.setEndTime(endTime);

        int w = (int) canvasWidth;
        if (w < 20) {
            w = 20;
        }

        int aw = 0;
        // Each frame has its own base width, plus up to 20 relative units at random; the bound
        // from getIValueFromRelative(20) must be at least 1.
        if (frameIndex == 0) {
            aw = getIValueFromRelative(70) + random.nextInt(getIValueFromRelative(20));
        } else if (frameIndex == 1) {
            aw = getIValueFromRelative(7) + random.nextInt(getIValueFromRelative(20));
        } else if (frameIndex == 2) {
            aw = getIValueFromRelative(15) + random.nextInt(getIValueFromRelative(20));
        } else if (frameIndex == 3) {
            aw = getIValueFromRelative(25) + random.nextInt(getIValueFromRelative(20));
        } else if (frameIndex == 4) {
            aw = getIValueFromRelative(30) + random.nextInt(getIValueFromRelative(20));
        } else if (frameIndex == 5) {
            aw = getIValueFromRelative(10) + random.nextInt(getIValueFromRelative(20));
        }

        //轮流放在画布的四个横向区域
        if (slot == 0) {
            // The slots fill the first, third, second and fourth quarters in turn, centred by aw /
            // 2.
            animImage.setX(random.nextInt(w / 4) - aw / 2);
            slot = 1;
        } else if (slot == 1) {
            animImage.setX(w / 2 + random.nextInt(w / 4) - aw / 2);
            slot = 2;
        } else if (slot == 2) {
            animImage.setX(w / 4 + random.nextInt(w / 4) - aw / 2);
            slot = 3;
        } else if (slot == 3) {
            animImage.setX(w * 3 / 4 + random.nextInt(w / 4) - aw / 2);
            slot = 0;
        }


        animImage.setShowWidth(aw);

        List<ValueAnimator> animators = new ArrayList<>();

        // Width shrinks by 20 relative units over the fall.
        ObjectAnimator widthAnim = ObjectAnimator.ofFloat(animImage, "showWidth",aw,aw-getIValueFromRelative(20));

        setAnim(widthAnim, dTime);

        animators.add(widthAnim);

        // Moves from 100 units above the top to 300 units below the bottom.
        ObjectAnimator yAnim = ObjectAnimator.ofFloat(animImage, "y", -getIValueFromRelative(100), canvasHeight + getIValueFromRelative(300));
        setAnim(yAnim, dTime);

        animators.add(yAnim);

        // Turns 0 to 90 degrees, slowing down. repeatCount 1 plays it twice, each time for dTime
        // and restarting at 0 by the ValueAnimator default, so it outlasts the fall.
        ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(animImage, "rotate", 0, 90);
        rotateAnim.setDuration(dTime);
        rotateAnim.setInterpolator(new DecelerateInterpolator());
        rotateAnim.setRepeatCount(1);

        animators.add(rotateAnim);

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
    public int hashCode() {
        return "snow".hashCode();
    }

    @Override
    public void onRelease() {
        // Only when delCreateObjectRecord returns true are the shared bitmaps recycled and the
        // slots nulled for a later reload.
        if (delCreateObjectRecord(SnowAnimPart.class)) {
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
    public void onTouch(float x, float y,long time) {
        // The first touch spawns 10 flakes at once, timed relative to startTime.
        if (isFirst) {
            for (int i = 0; i < 10; i++) {
                addAnimImage(0,0, time - this.startTime);
            }

            isFirst = false;
            lastAddTime = time;
        }

        // Batches repeat after a gap over duration/8 either way; duration 4000 needs more than
        // 500.
        if (Math.abs(time - lastAddTime) > duration / 8) {
            for (int i = 0; i < 10; i++) {
                addAnimImage(0,0, time - this.startTime);
            }


            lastAddTime = time;
        }
    }
}
