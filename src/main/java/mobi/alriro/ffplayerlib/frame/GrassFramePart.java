/*
 * Shows one large grass image centered on the canvas and spinning. A new one is added on the first
 * touch and then whenever a touch comes more than duration after the last addition. The single
 * bitmap is static, loaded in the constructor and recycled in onRelease, only when the inherited
 * create/delete record calls return true. addAnimImage does nothing while the bitmap is null.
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

public class GrassFramePart extends AbsTouchAnimPart {

    private static String framePath = "frame/grass/01.webp";
    private static Bitmap bitmap;
    private long lastAddTime;
    private boolean isFirst = true;


    public GrassFramePart(Context context, long duration) {
        super(context, duration);

        if (addCreateObjectRecord(GrassFramePart.class)) {
            bitmap = BitmapUtil.loadAssetBitmap(context.getResources(), framePath);
        }
    }

    @Override
    public int hashCode() {
        return "Grass".hashCode();
    }

    @Override
    public void onRelease() {
        if (delCreateObjectRecord(GrassFramePart.class)) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    private void addAnimImage(float px, float py, long time) {
        if (bitmap == null) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> tmpFrames = new ArrayList<>();
        tmpFrames.add(bitmap);

        animImage.setImages(tmpFrames);

        animImage.setStartTime(time);
        animImage.setEndTime(time + duration);

        // The image is a square 1280 relative units wide, wider than the 1080-unit reference. spx
        // and spy center it, so it overhangs opposite edges equally. For example, 853 wide on a
        // 720-wide canvas gives x -66.5.
        int w = getIValueFromRelative(1280);
        float h = w;
        float spx = -(w - canvasWidth) / 2f;
        float spy = -(h - canvasHeight) / 2;
        animImage.setX(spx);
        animImage.setY(spy);
        animImage.setShowWidth(w);

        List<ValueAnimator> animators = new ArrayList<>();

        ObjectAnimator animatorRota = ObjectAnimator.ofFloat(animImage, "rotate", 0, 360);
        animatorRota.setDuration(duration);
        animatorRota.setInterpolator(new LinearInterpolator());
        // A repeat count of 1 plays the 0 to 360 turn twice, each full turn taking duration at
        // constant speed.
        animatorRota.setRepeatCount(1);
        animators.add(animatorRota);

        animImage.setAlpha(255);

        animImage.setAnimators(animators);
        animImages.add(animImage);
    }


    @Override
    public void onTouch(float x, float y, long time) {
        if (isFirst) {
            addAnimImage(0, 0, time - startTime);
            isFirst = false;
            lastAddTime = time;
        }
        if (Math.abs(time - lastAddTime) > duration) {
            addAnimImage(0, 0, time - startTime);
            lastAddTime = time;
        }
    }
}
