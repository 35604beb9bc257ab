/*
 * Builds a beach border: four solid strips around the canvas plus seven asset pictures at fixed
 * spots, all kept fully opaque for 10 seconds. onTouch checks whether the relative time has
 * reached the next refresh threshold. createAnimImages then appends a fresh set of eleven
 * AnimImage items to the inherited animImages list and advances cycleCount. Slots 0 to 3 of the
 * static bitmaps array hold the strips, rebuilt with each set. Slots 4 to 10 hold the assets,
 * loaded by the constructor when addCreateObjectRecord returns true and recycled together with the
 * strips in onRelease.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.animation.AccelerateDecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;
import mobi.alriro.lib.sysutillib.SysUtil;

/**
 * 海滩
 */

public class BeachFramePart extends AbsTouchAnimPart {
    private static String[] framePaths = new String[]{
            "frame/beach/beach_1.webp","frame/beach/beach_2.webp","frame/beach/beach_3.webp","frame/beach/beach_4.webp","frame/beach/beach_5.webp",
            "frame/beach/beach_6.webp","frame/beach/beach_7.webp"
    };
    /**
     * Four extra slots at the front hold the border strips.
     */
    private static Bitmap[] bitmaps = new Bitmap[framePaths.length + 4];
    /**
     * Strip thickness of 15 dp in pixels, also used in several picture offsets.
     */
    private int bmpSize;

    public BeachFramePart(Context context, long duration) {
        super(context, duration);
        boolean newOneTime = addCreateObjectRecord(BeachFramePart.class);
        if(newOneTime){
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
        // Refreshes one second before the current set's 10 s end: after a set at 0 ms, cycleCount
        // is 1 and the next build comes at 9000 ms, so consecutive sets overlap by about 1 s.
        boolean isRefresh = (time - startTime) >= (cycleCount * 10000 - 1000);

        createAnimImages(time-startTime, isRefresh);
    }

    /**
     * Only tested for null, as a marker that a set has been built.
     */
    private AnimImage currentImage;
    @SuppressLint("AnimatorKeep")
    private void createAnimImages(long curDuration, boolean isRefresh){
        if(bitmaps == null){
            return;
        }

        // A first touch at 25000 ms gives (26000/10000) + 1 = 3, so the next set is due at 29000
        // ms.
        if(currentImage == null || isRefresh){
            // The next threshold is the first one after this set's start, so a late first touch
            // builds one set rather than one per touch until the count catches up.
            cycleCount = (int) ((curDuration + 1000) / 10000) + 1;
            currentImage = new AnimImage(context);
            // Vertical strip: bmpSize wide and full canvas height, filled with one opaque color.
            // The horizontal strip below is full width and bmpSize tall.
            Bitmap bitmapW = Bitmap.createBitmap(bmpSize, (int)canvasHeight, Bitmap.Config.ARGB_8888);
            Canvas canvasW = new Canvas(bitmapW);
            canvasW.drawColor(0xfffff9db);

            Bitmap bitmapH = Bitmap.createBitmap((int)canvasWidth, bmpSize, Bitmap.Config.ARGB_8888);
            Canvas canvasH = new Canvas(bitmapH);
            canvasH.drawColor(0xfffff9db);

            // Left and right share one bitmap; top and bottom share the other.
            bitmaps[0] = bitmapW;
            bitmaps[1] = bitmapH;
            bitmaps[2] = bitmapW;
            bitmaps[3] = bitmapH;


            // One item per slot, eleven in all, each showing a single bitmap.
            for (int i = 0;i < bitmaps.length; i++) {
                AnimImage animImage = new AnimImage(context);
                List<Bitmap> images = new ArrayList();
                images.add(bitmaps[i]);

                animImage.setImages(images);
                animImage.setBmpIndex(0);
                // Placeholder width; each branch below sets its own.
                animImage.setShowWidth(canvasWidth/10);
                animImage.setStartTime(curDuration);
                // Each item lives 10000 ms from the touch time.
                animImage.setEndTime(10000 + curDuration);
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
                    animImage.setX(canvasWidth * 0.6f);
                    animImage.setY(bmpSize * 0.3f + SysUtil.dpToPx(context, 11f));
                    animImage.setShowWidth(canvasWidth * 0.6f - (canvasWidth * 0.6f - SysUtil.dpToPx(context, 17f)));
                } else if (i == 5) {
                    animImage.setX(0);
                    animImage.setY(0);
                    animImage.setShowWidth(SysUtil.dpToPx(context, 64f));
                } else if (i == 6) {
                    animImage.setX(canvasWidth - SysUtil.dpToPx(context, 53f));
                    animImage.setY(canvasHeight - SysUtil.dpToPx(context, 63f));
                    animImage.setShowWidth(canvasWidth - (canvasWidth - SysUtil.dpToPx(context, 53f)));
                } else if (i == 7) {
                    animImage.setX(canvasWidth * 0.431f);
                    animImage.setY(canvasHeight - SysUtil.dpToPx(context, 28f) - bmpSize/2);
                    animImage.setShowWidth(canvasWidth * 0.431f - (canvasWidth * 0.431f - SysUtil.dpToPx(context, 23f)));
                } else if (i == 8) {
                    animImage.setX(canvasWidth * 0.62f);
                    animImage.setY(canvasHeight - SysUtil.dpToPx(context, 20f) - bmpSize * 0.3f);
                    animImage.setShowWidth(canvasWidth * 0.62f + SysUtil.dpToPx(context, 64f) - canvasWidth * 0.62f);
                } else if (i == 9) {
                    animImage.setX(bmpSize * 0.3f);
                    animImage.setY((float) (canvasHeight * 0.53));
                    animImage.setShowWidth(bmpSize * 0.3f + SysUtil.dpToPx(context, 14f) - bmpSize * 0.3f);
                } else if (i == 10) {
                    animImage.setX(canvasWidth * 0.379f);
                    animImage.setY(bmpSize/2);
                    animImage.setShowWidth(canvasWidth * 0.379f + SysUtil.dpToPx(context, 22f) - canvasWidth * 0.379f);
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
        // Constant, so every instance hashes equal.
        return ("BeachFramePart").hashCode();
    }

    @Override
    public void onRelease() {
        // When the record call returns true, the strips in slots 0 to 3 are recycled along with
        // the assets, and every slot is then nulled.
        boolean last = delCreateObjectRecord(BeachFramePart.class);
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
