/*
 * Adds right-to-left scrolling pictures, one per throttled touch, each picked at random from a
 * shared set of asset bitmaps. onTouch decides when to add an item. addAnimImage builds an
 * AnimImage with its time window, width, vertical band and two linear animators, then appends it
 * to the inherited animImages list. The bitmaps are static and shared by all instances: the
 * constructor loads them when addCreateObjectRecord returns true, and onRelease recycles and
 * clears them when delCreateObjectRecord returns true.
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
 * 弹幕
 */

public class BarrageFramePart extends AbsTouchAnimPart {
    /**
     * Position i here is position i in bitmaps, and addAnimImage picks the shown width by that
     * index.
     */
    private static String[] framePaths = new String[]{
            "frame/barrage/01.png","frame/barrage/02.png","frame/barrage/03.png","frame/barrage/04.png","frame/barrage/05.png",
            "frame/barrage/06.png","frame/barrage/07.png","frame/barrage/08.png","frame/barrage/09.png", "frame/barrage/10.png", "frame/barrage/11.png"
    };

    /**
     * Static, so one load serves every instance; entries stay null after onRelease clears them
     * until a constructor loads them again.
     */
    private static Bitmap[] bitmaps = new Bitmap[framePaths.length];
    /**
     * Band for the next item, cycling 0 to 5 and back to 0.
     */
    private int slot = 0;// 0-5 共6个位置分布

    public BarrageFramePart(Context context, long duration) {
        super(context, duration);
        // Loads the assets only when the record call returns true, so later instances reuse the
        // bitmaps already loaded.
        boolean newOneTime = addCreateObjectRecord(BarrageFramePart.class);
        if(newOneTime){
            for (int i = 0; i < framePaths.length; i++) {
                bitmaps[i] = BitmapUtil.loadAssetBitmap(context.getResources(), framePaths[i]);
            }
        }
    }

    private boolean isFirst = true;
    private long lastAddTime;
    @Override
    public void onTouch(float x, float y,  long time) {
        // The first touch adds an item at once and starts the throttle clock.
        if(isFirst){
            addAnimImage(0, 0, time-startTime);
            isFirst = false;
            lastAddTime = time;
        }

        // Another item is added only once more than duration/20 has passed since the last one;
        // duration 10000, for example, allows one about every 500 ms. On the first touch
        // lastAddTime equals time, so this check cannot add a second item in that call, and abs
        // lets a backward jump in time also trigger an add.
        if(Math.abs(time - lastAddTime) > duration /20){
            addAnimImage(0, 0, time-startTime);
            lastAddTime = time;
        }
    }

    /**
     * curDuration is the touch time relative to startTime; x and y are not read, since position
     * comes from the band and the x animator.
     */
    private void addAnimImage(float x, float y, long curDuration){
        if(bitmaps == null){
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList();
        int index = random.nextInt(bitmaps.length);
        images.add(bitmaps[index]);

        animImage.setImages(images);

        // Start is jittered 0 to 149 ms after the touch.
        long startTime = curDuration + random.nextInt(150);
        // Adds duration plus 101 to 200 ms, since -(-200 + r) with r in 0..99 is 200 - r; start
        // 1000, duration 10000 and r 50 give end 11150 and lifetime 10150.
        long endTime = startTime + duration - (-200 + random.nextInt(100));
        long curLastTime = endTime - startTime;
        animImage.setStartTime(startTime);
        animImage.setEndTime(endTime);

        // Kept at least 20 so realCanvasHeight/6 is at least 3; Random.nextInt throws for a zero
        // bound, which any height under 6 would produce.
        int realCanvasHeight = (int)canvasHeight < 20 ? 20 : (int)canvasHeight;
        float showWidth = 0;
        // Widths in relative units per picture; indices 1, 4, 5 and 6 fall to the else branch.
        if (index == 0) {
            showWidth = getIValueFromRelative(233);
        } else if (index == 2) {
            showWidth = getIValueFromRelative(348);
        } else if (index == 3) {
            showWidth = getIValueFromRelative(320);
        } else if (index == 7) {
            showWidth = getIValueFromRelative(411);
        } else if (index == 8) {
            showWidth = getIValueFromRelative(76);
        } else if (index == 9) {
            showWidth = getIValueFromRelative(95);
        } else if (index == 10) {
            showWidth = getIValueFromRelative(82);
        } else {
            showWidth = getIValueFromRelative(285);
        }

        // Width divided by the image's scale after setImages; only the bottom band reads it.
        int showHeight = Math.round(showWidth/animImage.getWhScale());
        // Each band is one sixth of the height with a random offset inside it, and the bands are
        // visited in the order 0, 3, 1, 4, 2, 5 from the top.
        if(slot == 0){
            animImage.setY(random.nextInt(realCanvasHeight/6));
            slot = 1;
        }else if(slot == 1){
            animImage.setY(realCanvasHeight/2 + random.nextInt(realCanvasHeight/6));
            slot = 2;
        }else if(slot == 2){
            animImage.setY(realCanvasHeight/6 + random.nextInt(realCanvasHeight/6));
            slot = 3;
        }else if(slot == 3){
            animImage.setY(realCanvasHeight * 2/3 + random.nextInt(realCanvasHeight/6));
            slot = 4;
        }else if(slot == 4){
            animImage.setY(realCanvasHeight/3 + random.nextInt(realCanvasHeight/6));
            slot = 5;
        }else if(slot == 5){
            // Only the bottom band is shifted up by showHeight.
            animImage.setY(realCanvasHeight * 5/6 + random.nextInt(realCanvasHeight/6) - showHeight);
            slot = 0;
        }

        animImage.setShowWidth(showWidth);

        List<ValueAnimator> animators = new ArrayList<>();

        // Width shrinks by 20 relative units over the item's lifetime.
        ObjectAnimator scaleXAnim =ObjectAnimator.ofFloat(animImage,"showWidth",
                new float[]{ showWidth, showWidth - getIValueFromRelative(20)});
        // Both animators run for curLastTime, so they finish together at endTime.
        setAnim(scaleXAnim,curLastTime);
        animators.add(scaleXAnim);
        // x goes from the right edge to 300 relative units left of zero, so the item enters on the
        // right and leaves past the left edge.
        ObjectAnimator xAnim =ObjectAnimator.ofFloat(animImage,"x",
                new float[]{ canvasWidth, -getIValueFromRelative(300)});
        setAnim(xAnim,curLastTime);
        animators.add(xAnim);
        animImage.setAlpha(255);
        animImage.setAnimators(animators);
        animImages.add(animImage);
    }


    /**
     * Linear and single-run, giving a constant scroll speed.
     */
    private void setAnim(ObjectAnimator anim, long time){
        anim.setDuration(time);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
    }

    /**
     * Constant, so every instance hashes equal.
     */
    @Override
    public int hashCode() {
        return ("barrage").hashCode();
    }

    @Override
    public void onRelease() {
        // Shared bitmaps are recycled only when the record call returns true; nulling the slots
        // afterwards lets a later constructor reload them.
        boolean last = delCreateObjectRecord(BarrageFramePart.class);
        if(last){
            for (Bitmap bitmap: bitmaps) {
                if(bitmap != null && !bitmap.isRecycled()){
                    bitmap.recycle();
                }
            }

            for (int i = 0; i < bitmaps.length; i++) {
                bitmaps[i] = null;
            }
        }
    }
}
