/*
 * Still-image sticker that fades in and out over its time range and draws one bitmap, shared by
 * every instance, into the centred square set by the canvas's shorter side. A static reference
 * count governs the bitmap: the constructor loads it when the count goes from 0 to 1, and
 * releaseBitmap recycles it when the count returns to 0, so each instance should be released
 * exactly once.
 */
package mobi.alriro.ffplayerlib.frame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

public class MomSticker extends FramePart {
    /**
     * Field initialisers run before the constructor body, so the first instance loads this path.
     */
    protected String imagePath = "frame/mom/mom.png";
    private int alpha = 0;
    private static Bitmap sharedBitmap;
    private static int refCount;
    public MomSticker() {
        super(0, 0, 0, 0, 0);
        // The first live instance loads the image; releaseBitmap frees it with the last one.
        if (refCount++ == 0) {
            sharedBitmap = loadBitmap(imagePath);
        }
    }

    @Override
    public void draw(Canvas canvas, long playTime) {
        if (this.startTime > playTime || playTime > this.endTime) {
            return;
        }
        // Fade in after the start and fade out before the end
        long start = playTime - startTime;
        long end = endTime -playTime;
        // Alpha tracks the distance from the start edge, or from the end edge once the start is
        // past 255, capped at 255; e.g. 100 after start gives 100, 400 after start with 50 left
        // gives 50.
        if(start>255&& end>255){
            alpha = 255;
        }else if(start<=255){
            alpha = (int)start;
        }else{
            alpha = (int)end;
        }
        if (sharedBitmap != null && !sharedBitmap.isRecycled()) {
            float destW;
            float destH;
            if (canvas.getWidth() < canvas.getHeight()) {
                destW = canvas.getWidth();
                destH = canvas.getWidth();
            } else {
                destW = canvas.getHeight();
                destH = canvas.getHeight();
            }
            float offsetX = (canvas.getWidth() - destW) / 2;
            float offsetY = (canvas.getHeight() - destH) / 2;

            Rect src = new Rect(0, 0, sharedBitmap.getWidth(), sharedBitmap.getHeight());
            RectF target = new RectF(offsetX, offsetY, offsetX + destW, offsetY + destH);
            // Set on every draw because the paint keeps the last alpha between calls.
            paint.setAlpha(alpha);
            canvas.drawBitmap(sharedBitmap, src, target, paint);
        }
    }

    @Override
    public int hashCode() {
        return imagePath.hashCode();
    }

    @Override
    public void releaseBitmap() {
        super.releaseBitmap();
        // Decremented for each release, in step with the constructor's increment.
        refCount--;
        if(refCount == 0){
             if(sharedBitmap!=null){
                 if(!sharedBitmap.isRecycled()){
                     sharedBitmap.recycle();
                 }
             }
             sharedBitmap =null;
        }
    }

    @Override
    public void setEndTime(long endTime) {
        // The stored end is 300 past the one given, which lengthens how long the sticker stays
        // drawn and fades.
        this.endTime = endTime+300;
    }

}
