package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * One image of a touch-animated part. Positions and widths are in the part's logical canvas units
 * and times in ms from the part's start. Its animators change the properties below by name
 * (ObjectAnimator finds the setters by reflection, so keep them from shrinking) and are driven
 * from the frame time, never started.
 */
@SuppressLint("AnimatorKeep")
public class AnimImage {
    protected Context context;
    private List<Bitmap> images = new ArrayList<>();
    private int bmpIndex;
    private long startTime;
    private long endTime;
    private float x;
    private float y;
    private float showWidth;
    private int alpha = 255;
    private float rotate;
    private float xScale = 1;
    private float yScale = 1;
    /** Percent of the image's own brightness; 100 leaves it unchanged. */
    private int brightness = 100;
    private List<ValueAnimator> animators = new ArrayList<>();

    public AnimImage(Context context) {
        this.context = context;
    }

    public void setImages(List<Bitmap> images) {
        this.images = images;
    }

    public void setBmpIndex(int bmpIndex) {
        this.bmpIndex = bmpIndex;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /** Width over height of the image shown, 1 while there is none. */
    public float getWhScale() {
        Bitmap bitmap = getBitmap();
        return bitmap == null || bitmap.getHeight() == 0 ? 1 : (float) bitmap.getWidth() / bitmap.getHeight();
    }

    public float getShowWidth() {
        return showWidth;
    }

    public void setShowWidth(float showWidth) {
        this.showWidth = showWidth;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public float getRotate() {
        return rotate;
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
    }

    public float getXScale() {
        return xScale;
    }

    public void setXScale(float xScale) {
        this.xScale = xScale;
    }

    public float getYScale() {
        return yScale;
    }

    public void setYScale(float yScale) {
        this.yScale = yScale;
    }

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public void setAnimators(List<ValueAnimator> animators) {
        this.animators = animators;
    }

    public List<ValueAnimator> getAnimators() {
        return animators;
    }

    private Bitmap getBitmap() {
        return images != null && bmpIndex >= 0 && bmpIndex < images.size() ? images.get(bmpIndex) : null;
    }

    /** Inclusive; an end of Long.MAX_VALUE never comes. */
    public boolean contains(long partTime) {
        return startTime <= partTime && partTime <= endTime;
    }

    /**
     * Sets every animator to partTime (ms from the part's start), in list order. An animator's
     * start delay is counted here, since setCurrentPlayTime ignores it: a delayed animator leaves
     * the properties alone until its delay has passed.
     */
    public void animateTo(long partTime) {
        if (animators == null) {
            return;
        }
        for (ValueAnimator animator : animators) {
            long playTime = partTime - startTime - animator.getStartDelay();
            if (playTime >= 0) {
                animator.setCurrentPlayTime(playTime);
            }
        }
    }

    /**
     * Draws the image at its place scaled by ratio (canvas pixels per logical unit), turned and
     * scaled about its centre; a missing or recycled image or a width of 0 or less draws nothing.
     */
    public void draw(Canvas canvas, float ratio, Paint paint) {
        Bitmap bitmap = getBitmap();
        if (bitmap == null || bitmap.isRecycled() || showWidth <= 0) {
            return;
        }
        float w = showWidth * ratio;
        float h = showWidth / getWhScale() * ratio;
        paint.setAlpha(Math.max(0, Math.min(255, alpha)));
        if (brightness != 100) {
            ColorMatrix matrix = new ColorMatrix();
            float b = brightness / 100f;
            matrix.setScale(b, b, b, 1);
            paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        } else {
            paint.setColorFilter(null);
        }
        canvas.save();
        canvas.translate(x * ratio + w / 2, y * ratio + h / 2);
        canvas.rotate(rotate);
        canvas.scale(xScale, yScale);
        canvas.drawBitmap(bitmap, null, new RectF(-w / 2, -h / 2, w / 2, h / 2), paint);
        canvas.restore();
    }
}
