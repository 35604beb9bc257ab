/*
 * Builds a surfing border: four solid strips around the canvas plus nine asset pictures at fixed
 * spots, all kept fully opaque for 10 seconds. Each touch is logged, then tested against a refresh
 * threshold that falls one second before the current set ends. createAnimImages then appends
 * thirteen new AnimImage items to the inherited animImages list and advances cycleCount. The
 * static bitmaps array holds the two strip bitmaps in slots 0 to 3, rebuilt with each set, and the
 * assets in slots 4 to 12. The assets are loaded by the constructor when addCreateObjectRecord
 * returns true and recycled in onRelease.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.animation.AccelerateDecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;
import mobi.alriro.lib.sysutillib.SysUtil;

/**
 * 冲浪
 */

public class SurfingFramePart extends AbsTouchAnimPart {
    private static String[] framePaths = new String[]{
            "frame/surfing/surfing_0.webp", "frame/surfing/surfing_1.webp", "frame/surfing/surfing_2.webp", "frame/surfing/surfing_3.webp",
            "frame/surfing/surfing_4.webp", "frame/surfing/surfing_5.webp", "frame/surfing/surfing_6.webp", "frame/surfing/surfing_7.webp",
            "frame/surfing/surfing_8.webp"
    };
    /**
     * Four extra slots at the front hold the border strips.
     */
    private static Bitmap[] bitmaps = new Bitmap[framePaths.length + 4];
    /**
     * Strip thickness of 15 dp in pixels, also used in several picture offsets.
     */
    private int bmpSize;

    public SurfingFramePart(Context context, long duration) {
        super(context, duration);
        if(addCreateObjectRecord(SurfingFramePart.class)){
            for (int i = 0; i < framePaths.length; i++) {
                // Assets go from slot 4 onward, after the strip slots.
                bitmaps[i+4] = getImageFromAssets(framePaths[i]);
            }
        }

        bmpSize = SysUtil.dpToPx(context, 15f);
    }

    /**
     * Index of the next 10 s cycle; the threshold cycleCount*10000 - 1000 is -1000 at 0, so the
     * first touch always builds a set.
     */
    int cycleCount = 0;

    @Override
    public void onTouch(float x, float y, long time) {
        // Logs every touch at error level with time, startTime, duration and cycleCount.
        Log.e("TAG", " (time - startTime)>=duration="+ time + " startTime="+startTime + " duration=" + duration+ " index=" + cycleCount);
        // After a set at 0 ms, cycleCount is 1 and the next build comes at 9000 ms, one second
        // before that set's 10000 ms end, so consecutive sets overlap.
        boolean isRefresh = (time - startTime) >= (cycleCount * 10000 - 1000);

        createAnimImages(time-startTime, isRefresh);
    }

    /**
     * Only tested for null, as a marker that a set has been built.
     */
    private AnimImage currentImage;
    @SuppressLint("AnimatorKeep")
    private void createAnimImages(long showTime, boolean isRefresh){
        if(bitmaps == null){
            return;
        }

        // A first touch at 25000 ms gives (26000/10000) + 1 = 3, so the next set is due at 29000
        // ms.
        if(currentImage == null || isRefresh){
            // The next threshold is the first one after this set's start, so a late first touch
            // builds one set rather than one per touch until the count catches up.
            cycleCount = (int) ((showTime + 1000) / 10000) + 1;
            currentImage = new AnimImage(context);
            Log.e("TAG", " AnimImage 开始绘画");
            // Vertical strip: bmpSize wide and full canvas height, filled with one opaque color.
            // The horizontal strip below is full width and bmpSize tall.
            Bitmap bitmapW = Bitmap.createBitmap(bmpSize, (int)canvasHeight, Bitmap.Config.ARGB_8888);
            Canvas canvasW = new Canvas(bitmapW);
            canvasW.drawColor(0xff9adffa);

            Bitmap bitmapH = Bitmap.createBitmap((int)canvasWidth, bmpSize, Bitmap.Config.ARGB_8888);
            Canvas canvasH = new Canvas(bitmapH);
            canvasH.drawColor(0xff9adffa);

            // Left and right share one bitmap; top and bottom share the other.
            bitmaps[0] = bitmapW;
            bitmaps[1] = bitmapH;
            bitmaps[2] = bitmapW;
            bitmaps[3] = bitmapH;


            // One item per slot, thirteen in all, each showing a single bitmap.
            for (int i = 0;i < bitmaps.length; i++) {
                AnimImage animImage = new AnimImage(context);
                List<Bitmap> images = new ArrayList();
                images.add(bitmaps[i]);

                animImage.setImages(images);
                animImage.setBmpIndex(0);
                // Placeholder width; each branch below sets its own.
                animImage.setShowWidth(canvasWidth/10);
                animImage.setStartTime(showTime);
                // Each item lives 10000 ms from the touch time.
                animImage.setEndTime(10000 + showTime);
                animImage.setAlpha(255);

                List<ValueAnimator> animators = new ArrayList<>();
                // Alpha goes from 255 to 255 over 1800 ms, so the item stays fully opaque.
                ObjectAnimator alphaAim =ObjectAnimator.ofInt(animImage,"alpha",
                        new int[]{255,255});
                setAnim(alphaAim, 1800);
                animators.add(alphaAim);

                animImage.setAnimators(animators);

                // Slots 0 to 3 are the left, top, right and bottom strips.
                if(i == 0){
                    animImage.setX(0);
                    animImage.setY(0);
                    animImage.setShowWidth(bmpSize);
                }else if(i == 1){
                    animImage.setX(0);
                    animImage.setY(0);
                    animImage.setShowWidth(canvasWidth);
                }else if(i == 2){
                    animImage.setX(canvasWidth - bmpSize);
                    animImage.setY(0);
                    animImage.setShowWidth(bmpSize);
                }else if(i == 3){
                    animImage.setX(0);
                    animImage.setY(canvasHeight - bmpSize);
                    animImage.setShowWidth(canvasWidth);
                }else if (i == 4) {
                    animImage.setX(0);
                    animImage.setY(canvasHeight - SysUtil.dpToPx(context, 46f));
                    animImage.setShowWidth(SysUtil.dpToPx(context, 45f));
                } else if (i == 5) {
                    animImage.setX(0);
                    animImage.setY(0);
                    animImage.setShowWidth(SysUtil.dpToPx(context, 55f));
                } else if (i == 6) {
                    animImage.setX(canvasWidth * 0.262f);
                    animImage.setY(bmpSize/2);
                    // The width expression reduces to 113 dp, since the canvasWidth*0.262 terms
                    // cancel; the later branches reduce the same way to their dp constants.
                    animImage.setShowWidth(canvasWidth * 0.262f + SysUtil.dpToPx(context, 113f) - canvasWidth * 0.262f);
                } else if (i == 7) {
                    animImage.setX(canvasWidth * 0.394f);
                    animImage.setY(bmpSize * 0.3f);
                    animImage.setShowWidth(canvasWidth * 0.394f + SysUtil.dpToPx(context, 21f) - canvasWidth * 0.394f);
                } else if (i == 8) {
                    animImage.setX(canvasWidth * 0.688f);
                    animImage.setY(bmpSize * 0.66f);
                    animImage.setShowWidth(canvasWidth * 0.688f + SysUtil.dpToPx(context, 9f) - canvasWidth * 0.688f);
                } else if (i == 9) {
                    animImage.setX(canvasWidth - SysUtil.dpToPx(context, 58f));
                    animImage.setY(canvasHeight - SysUtil.dpToPx(context, 52f));
                    animImage.setShowWidth(canvasWidth - (canvasWidth - SysUtil.dpToPx(context, 58f)));
                } else if (i == 10) {
                    animImage.setX(canvasWidth * 0.650f);
                    animImage.setY(canvasHeight - SysUtil.dpToPx(context, 18f) - bmpSize/2);
                    animImage.setShowWidth(canvasWidth * 0.650f + SysUtil.dpToPx(context, 20f) - canvasWidth * 0.650f);
                } else if (i == 11) {
                    animImage.setX(canvasWidth * 0.569f);
                    animImage.setY(canvasHeight - SysUtil.dpToPx(context, 21.12f) - bmpSize * 0.6f);
                    animImage.setShowWidth(canvasWidth * 0.569f + SysUtil.dpToPx(context, 23f) - canvasWidth * 0.569f);
                } else if (i == 12) {
                    animImage.setX(canvasWidth * 0.510f);
                    animImage.setY(canvasHeight - SysUtil.dpToPx(context, 7.8f) - bmpSize * 0.66f);
                    animImage.setShowWidth(canvasWidth * 0.510f + SysUtil.dpToPx(context, 14f) - canvasWidth * 0.510f);
                }

                animImages.add(animImage);
            }
        }
    }

    /**
     * Eases in and out, single run.
     */
    private void setAnim(ValueAnimator anim, long timeLong){
        anim.setDuration(timeLong);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        // Constant string, the same one BeachFramePart hashes, so instances of both classes hash
        // equal.
        return ("BeachFramePart").hashCode();
    }

    @Override
    public void onRelease() {
        // Recycles the shared bitmaps, strips included, only when the record call returns true;
        // the slots keep their references afterwards.
        if(delCreateObjectRecord(SurfingFramePart.class)){
            for (Bitmap bitmap: bitmaps) {
                if(bitmap != null && !bitmap.isRecycled()){
                    bitmap.recycle();
                }
            }
        }
    }
}
