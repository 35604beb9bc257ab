/*
 * Draws a fixed arrangement of five cloud bitmaps along the bottom of the canvas on every frame.
 * The base class then draws its animated images on top, though touches add none because onTouch is
 * empty. The bitmaps are static and shared. The constructor loads them and onRelease recycles and
 * nulls them, each only when the inherited create/delete record calls return true.
 */
package mobi.alriro.ffplayerlib.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;

public class WhiteCloudFramePart extends AbsTouchAnimPart {

    /**
     * Each static bitmap matches the framePaths entry of the same position, first to fifth.
     */
    private static Bitmap cloudBitmap1, cloudBitmap2, cloudBitmap3, cloudBitmap4, cloudBitmap5;
    private static String[] framePaths = {"frame/whitecloud/01.webp", "frame/whitecloud/02.webp", "frame/whitecloud/03.png", "frame/whitecloud/04.png", "frame/whitecloud/05.webp"};

    private Paint framePaint = new Paint();
    private Paint bitmapPaint = new Paint();
    private Paint cloudPaint = new Paint();

    public WhiteCloudFramePart(Context context, long duration) {
        super(context, duration);
        if (addCreateObjectRecord(WhiteCloudFramePart.class)) {
            cloudBitmap1 = getImageFromAssets(framePaths[0]);
            cloudBitmap2 = getImageFromAssets(framePaths[1]);
            cloudBitmap3 = getImageFromAssets(framePaths[2]);
            cloudBitmap4 = getImageFromAssets(framePaths[3]);
            cloudBitmap5 = getImageFromAssets(framePaths[4]);
        }
    }


    @Override
    public int hashCode() {
        return "WhiteCloudFramePart".hashCode();
    }

    @Override
    public void onDraw(Canvas canvas, long currentTime) {
        // cloudBitmap2 is drawn without a null check, so it must already be loaded whenever onDraw
        // runs. The clouds are placed on the logical canvas, scaled to this one.
        canvas.save();
        // Both axes use the width ratio, so layout keeps its proportions and vertical positions
        // scale with width, not height.
        canvas.scale(canvas.getWidth() / canvasWidth, canvas.getWidth() / canvasWidth);
        if (canvas != null) {

            // Each cloud's top is measured up from the canvas bottom. This one is a 282-unit
            // square whose top is 900 units above the bottom, drawn first so later clouds cover
            // it.
            float left = getIValueFromRelative(280);
            float top = canvasHeight - getIValueFromRelative(900);

            cloudPaint.setAntiAlias(true);
            Rect src = new Rect(0, 0, cloudBitmap2.getWidth(), cloudBitmap2.getHeight());
            RectF dst = new RectF(left, top, left + getIValueFromRelative(282), top + getIValueFromRelative(282));
            canvas.drawBitmap(cloudBitmap2, src, dst, cloudPaint);
        }

        if (cloudBitmap1 != null) {

            // A 390 by 504 cloud with its top 800 units above the bottom, drawn over the first
            // cloud.
            float left = getIValueFromRelative(100);
            float top = canvasHeight - getIValueFromRelative(800);

            bitmapPaint.setAntiAlias(true);
            Rect src = new Rect(0, 0, cloudBitmap1.getWidth(), cloudBitmap1.getHeight());
            RectF dst = new RectF(left, top, left + getIValueFromRelative(390), top + getIValueFromRelative(504));
            canvas.drawBitmap(cloudBitmap1, src, dst, bitmapPaint);
        }

        if (cloudBitmap4 != null) {
            float left = getIValueFromRelative(0);
            // Bitmaps 4 and 5 share the same full-width band, 1080 by 188 relative units, along
            // the canvas bottom. Bitmap 5 is drawn over 4.
            float top = canvasHeight - getIValueFromRelative(188);
            bitmapPaint.setAntiAlias(true);
            Rect src = new Rect(0, 0, cloudBitmap4.getWidth(), cloudBitmap4.getHeight());
            RectF dst = new RectF(left, top, left + getIValueFromRelative(1080), top + getIValueFromRelative(188));
            canvas.drawBitmap(cloudBitmap4, src, dst, bitmapPaint);
        }


        if (cloudBitmap5 != null) {
            float left = getIValueFromRelative(0);
            float top = canvasHeight - getIValueFromRelative(188);
            bitmapPaint.setAntiAlias(true);
            Rect src = new Rect(0, 0, cloudBitmap5.getWidth(), cloudBitmap5.getHeight());
            RectF dst = new RectF(left, top, left + getIValueFromRelative(1080), top + getIValueFromRelative(188));
            canvas.drawBitmap(cloudBitmap5, src, dst, bitmapPaint);
        }

        if (cloudBitmap3 != null) {

            // Drawn last of the clouds: a 216 by 88 cloud 680 units above the bottom, on top of
            // all the others.
            float left = getIValueFromRelative(75);
            float top = canvasHeight - getIValueFromRelative(680);
            bitmapPaint.setAntiAlias(true);
            Rect src = new Rect(0, 0, cloudBitmap3.getWidth(), cloudBitmap3.getHeight());
            RectF dst = new RectF(left, top, left + getIValueFromRelative(216), top + getIValueFromRelative(88));
            canvas.drawBitmap(cloudBitmap3, src, dst, bitmapPaint);
        }
        // Restoring before super.onDraw means the base class draws unscaled and over the clouds.
        canvas.restore();
        super.onDraw(canvas, currentTime);
    }


    @Override
    protected void onTouch(float x, float y, long time) {

    }

    @Override
    public void onRelease() {
        // Each bitmap is nulled after recycling, so later draws skip clouds 1, 3, 4 and 5.
        if (delCreateObjectRecord(WhiteCloudFramePart.class)) {
            if (cloudBitmap1 != null && !cloudBitmap1.isRecycled()) {
                cloudBitmap1.recycle();
                cloudBitmap1 = null;
            }
            if (cloudBitmap2 != null && !cloudBitmap2.isRecycled()) {
                cloudBitmap2.recycle();
                cloudBitmap2 = null;
            }
            if (cloudBitmap4 != null && !cloudBitmap4.isRecycled()) {
                cloudBitmap4.recycle();
                cloudBitmap4 = null;
            }
            if (cloudBitmap3 != null && !cloudBitmap3.isRecycled()) {
                cloudBitmap3.recycle();
                cloudBitmap3 = null;
            }
            if (cloudBitmap5 != null && !cloudBitmap5.isRecycled()) {
                cloudBitmap5.recycle();
                cloudBitmap5 = null;
            }
        }
    }
}
