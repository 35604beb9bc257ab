/*
 * Spawns batches of falling Santa images when touched. The six asset frames load into a static
 * array when addCreateObjectRecord returns true, and are recycled and nulled when
 * delCreateObjectRecord returns true. onTouch adds 15 AnimImage objects on its first call and 15
 * more whenever over a quarter of duration has passed since the last batch. Each image gets a
 * frame, a start offset, a width and an x position in one of four rotating columns. Linear
 * animators shrink it and move it from above the canvas to below it.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import lib.bitmap.asset.util.BitmapUtil;
import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

/**
 * 圣诞老人动画
 */
public class SantaClausAnimPart extends AbsTouchAnimPart {
    private static String[] framePaths = new String[]{
            "frame/santaclaus/01.png",
            "frame/santaclaus/02.png",
            "frame/santaclaus/03.png",
            "frame/santaclaus/04.png",
            "frame/santaclaus/05.png",
            "frame/santaclaus/06.png"
    };

    /**
     * Shared across instances and parallel to framePaths.
     */
    private static Bitmap[] bitmaps = new Bitmap[framePaths.length];

    /**
     * Time of the most recent batch, compared in onTouch.
     */
    private long lastAddTime ;
    /**
     * Column selector cycling 0 to 3.
     */
    private int slot = 0;

    public SantaClausAnimPart(Context context, long duration) {
        super(context, duration);

        if (addCreateObjectRecord(SantaClausAnimPart.class)) {
            for (int i = 0; i < framePaths.length; i++) {
                bitmaps[i] = BitmapUtil.loadAssetBitmap(context.getResources(), framePaths[i]);
            }
        }
    }

    /**
     * Makes the first image of each batch use frame 0; it starts true, so the first batch leads
     * with frame 0 too.
     */
    private boolean needsReset = true;
    private boolean isFirst = true;

    private void addAnimImage(float x, float y, long showTime) {
        if (bitmaps == null)
            return;

        AnimImage animImage = new AnimImage(context);

        List<Bitmap> list = new ArrayList<>();

        // nextInt(5) gives 0 to 4 and adding one gives 1 to 5, so only batch leaders use frame 0.
        int frameIndex = random.nextInt(bitmaps.length - 1);

        frameIndex = frameIndex + 1;

        //每批的第一张使用第0帧
        if (needsReset) {
            needsReset = false;
            frameIndex = 0;
        }

        list.add(bitmaps[frameIndex]);
        animImage.setImages(list);

        // The offset is in [0, duration/4); duration must be at least 4, or nextInt gets a zero
        // bound and throws.
        long startTime = showTime + random.nextInt((int) duration / 4);
        long endTime = startTime + duration;

        if (frameIndex != 0) {
            // nextInt(100) - 200 lies in -200 to -101, so non-leader images live 101 to 200 units
            // longer.
            endTime = endTime - (random.nextInt(100) - 200);
        }

        // dTime drives the animators, so longer-lived images fall the same distance more slowly.
        long dTime = endTime - startTime;

        animImage.setStartTime(startTime);
        animImage.setEndTime(endTime);

        int w = (int) canvasWidth;
        // The minimum of 20 keeps w / 4 at least 5, a valid positive bound for nextInt.
        if (w < 20) {
            w = 20;
        }

        int aw = 0;
        // Frame 0 gets the largest base width, frames 4 and 5 smaller ones, and frames 1 to 3 the
        // smallest. Each adds up to 20 relative units at random.
        if (frameIndex == 0) {
            aw = getIValueFromRelative(200) + random.nextInt(getIValueFromRelative(20));
        } else if (frameIndex == 4) {
            aw = getIValueFromRelative(75) + random.nextInt(getIValueFromRelative(20));
        } else if (frameIndex == 5) {
            aw = getIValueFromRelative(50) + random.nextInt(getIValueFromRelative(20));
        } else {
            aw = getIValueFromRelative(25) + random.nextInt(getIValueFromRelative(20));
        }

        //轮流放在画布的四个横向区域
        if (slot == 0) {
            // The slots fill the first, third, second and fourth quarters in turn; subtracting aw
            // / 2 centres the image on the chosen x.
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

        // Width shrinks by 20 relative units over the image's life.
        ObjectAnimator widthAnim = ObjectAnimator.ofFloat(animImage, "showWidth", aw, aw - getIValueFromRelative(20));
        setAnim(widthAnim, dTime);

        animators.add(widthAnim);

        // Falls from 240 units above the top to 300 units below the bottom.
        ObjectAnimator yAnim = ObjectAnimator.ofFloat(animImage, "y", -getIValueFromRelative(240), canvasHeight + getIValueFromRelative(300));
        setAnim(yAnim, dTime);

        animators.add(yAnim);

        animImage.setAlpha(255);

        animImage.setAnimators(animators);

        animImages.add(animImage);
    }

    /**
     * Shared setup: linear timing, played once.
     */
    private void setAnim(ObjectAnimator animator, long duration) {
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        return "santaclaus".hashCode();
    }


    @Override
    public void onRelease() {
        // Only when delCreateObjectRecord returns true; nulling the slots lets a later constructor
        // load fresh bitmaps.
        if (delCreateObjectRecord(SantaClausAnimPart.class)) {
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
    public void onTouch(float x, float y, long time) {
        // The first touch spawns a batch at once, with times relative to startTime.
        if (isFirst) {
            for (int i = 0; i < 15; i++) {
                addAnimImage(0, 0, time - this.startTime);
            }

            isFirst = false;
            lastAddTime = time;
        }

        // Later batches need a gap over duration/4 either way, because of abs; duration 4000 needs
        // more than 1000. needsReset makes the new batch lead with frame 0.
        if (Math.abs(time - lastAddTime) > duration / 4) {
            needsReset = true;
            for (int i = 0; i < 15; i++) {
                addAnimImage(0, 0, time - this.startTime);
            }

            lastAddTime = time;
        }
    }
}
