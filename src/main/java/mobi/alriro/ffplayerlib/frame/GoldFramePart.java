/*
 * Spawns falling, spinning gold pieces while the part is touched. Four bitmaps are loaded from
 * assets into a static array shared by all instances; the constructor loads them when
 * addCreateObjectRecord returns true, and onRelease recycles them when delCreateObjectRecord
 * returns true. onTouch adds pieces in bursts. addAnimImage builds each AnimImage with a random
 * bitmap, horizontal slot, size and animators, then appends it to animImages from the base class.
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

public class GoldFramePart extends AbsTouchAnimPart {

    private static String[] imagePaths = new String[]{
            "frame/gold/gold_01.webp",
            "frame/gold/gold_02.webp",
            "frame/gold/gold_03.webp",
            "frame/gold/gold_04.webp",
    };
    private static Bitmap[] bitmaps = new Bitmap[imagePaths.length];
    /**
     * Cycles 0, 1, 2, 3 to pick the horizontal quarter for the next piece.
     */
    private int nextColumn;
    private boolean isFirst;
    private long lastAddTime;

    public GoldFramePart(Context context, long duration) {
        super(context, duration);
        nextColumn = 0;
        isFirst = true;
        if (addCreateObjectRecord(GoldFramePart.class)) {
            for (int i = 0; i < imagePaths.length; i++) {
                bitmaps[i] = getImageFromAssets(imagePaths[i]);
            }
        }
    }


    private void addAnimImage(float x, float y, long startTime) {

        if (bitmaps == null) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> bitmapList = new ArrayList<>();

        int bitmapIndex = random.nextInt(bitmaps.length);
        bitmapList.add(bitmaps[bitmapIndex]);

        animImage.setImages(bitmapList);

        // Adds up to 199 ms of random delay so pieces in one burst do not start together; the
        // length of the animation stays duration.
        startTime += random.nextInt(200);
        long endTime = startTime + duration;
        long aniTime = endTime - startTime;
        animImage.setStartTime(startTime);
        animImage.setEndTime(endTime);

        // Clamping to 20 keeps w / 4 at least 5, so random.nextInt gets a positive bound.
        int w = (int) canvasWidth;
        if (w < 20) {
            w = 20;
        }
        int rw = getIValueFromRelative(20);

        int showWidth = 0;
        // Each bitmap index has its own base width plus up to 20 relative units of jitter.
        if (bitmapIndex == 0) {
            showWidth = getIValueFromRelative(110) + random.nextInt(rw);
        } else if (bitmapIndex == 1) {
            showWidth = getIValueFromRelative(40) + random.nextInt(rw);
        } else if (bitmapIndex == 2) {
            showWidth = getIValueFromRelative(70) + random.nextInt(rw);
        } else if (bitmapIndex == 3) {
            showWidth = getIValueFromRelative(35) + random.nextInt(rw);
        }
        // Quarters are visited in the order first, third, second, fourth, so successive pieces
        // alternate sides. With w 1080 the second piece lands between 540 and 809, less half its
        // width to centre it.
        if (nextColumn == 0) {
            animImage.setX(random.nextInt(w / 4) - showWidth / 2);
            nextColumn = 1;
        } else if (nextColumn == 1) {
            animImage.setX(w * 2 / 4 + random.nextInt(w / 4) - showWidth / 2);
            nextColumn = 2;
        } else if (nextColumn == 2) {
            animImage.setX(w / 4 + random.nextInt(w / 4) - showWidth / 2);
            nextColumn = 3;
        } else if (nextColumn == 3) {
            animImage.setX(w * 3 / 4 + random.nextInt(w / 4) - showWidth / 2);
            nextColumn = 0;
        }
        animImage.setShowWidth(showWidth);

        List<ValueAnimator> animators = new ArrayList<>();

        // The piece shrinks by 20 relative units while falling from 300 units above the top to 300
        // below the bottom, both linear over its life.
        ObjectAnimator aWAnim = ObjectAnimator.ofFloat(animImage, "showWidth", showWidth, showWidth - getIValueFromRelative(20));
        setAnim(aWAnim, aniTime);
        animators.add(aWAnim);

        ObjectAnimator aYAnim = ObjectAnimator.ofFloat(animImage, "y", -getIValueFromRelative(300), canvasHeight + getIValueFromRelative(300));
        setAnim(aYAnim, aniTime);
        animators.add(aYAnim);

        ObjectAnimator aRAnim;
        if (random.nextInt(2) == 0) {
            aRAnim = ObjectAnimator.ofFloat(animImage, "rotate", 0, 360);
        } else {
            aRAnim = ObjectAnimator.ofFloat(animImage, "rotate", 360, 0);
        }
        // Spins in a random direction with a period of about half the life, repeating until the
        // piece ends.
        aRAnim.setDuration(aniTime / 2 + random.nextInt(200));
        aRAnim.setInterpolator(new LinearInterpolator());
        aRAnim.setRepeatCount(ValueAnimator.INFINITE);
        aRAnim.setRepeatMode(ValueAnimator.RESTART);
        animators.add(aRAnim);

        animImage.setAlpha(255);

        animImage.setAnimators(animators);

        animImages.add(animImage);

    }

    private void setAnim(ObjectAnimator aXAnim, long duration) {
        aXAnim.setDuration(duration);
        aXAnim.setInterpolator(new LinearInterpolator());
        aXAnim.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        return "gold".hashCode();
    }

    @Override
    public void onRelease() {
        if (delCreateObjectRecord(GoldFramePart.class)) {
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
        // The first touch adds one piece. After that, a burst of ten is added whenever more than
        // duration / 8 has passed since the last addition, for example every 500 ms for a 4000 ms
        // duration. Start times passed on are relative to the part's startTime.
        if (isFirst) {
            addAnimImage(0, 0, currentTime - startTime);
            isFirst = false;
            lastAddTime = currentTime;
        }
        if (Math.abs(currentTime - lastAddTime) > duration / 8) {
            for (int i = 0; i < 10; i++) {
                addAnimImage(0, 0, currentTime - startTime);
            }
            lastAddTime = currentTime;
        }
    }
}
