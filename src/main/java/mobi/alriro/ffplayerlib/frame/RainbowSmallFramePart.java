/*
 * Draws one still rainbow image from the smallbow asset folder in the lower right part of the
 * canvas during a time window. Like the other frame parts, it loads a static bitmap list for the
 * first live instance and recycles it on the last release. Its crop is twice as large relative to
 * the frame as the large rainbow's, which usually selects more or all of the bitmap.
 */
package mobi.alriro.ffplayerlib.frame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.player.PlayerSettings;

public class RainbowSmallFramePart extends FramePart{

    private static List<Bitmap> frames = new ArrayList<>();
    /**
     * Fixed asset folder read by loadFrames.
     */
    private String framesDir = "frame/smallbow";
    private static int instanceCount = 0;

    private void loadFrames() {
        frames = new ArrayList<>();
        try {
            for (String name : PlayerSettings.context.getAssets().list(framesDir)) {
                frames.add((loadBitmap(framesDir + "/" + name)));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
	
	@Override
	public void draw(Canvas canvas,long time) {
        if (null == frames) {
            return;
        }

        // Inclusive time window; outside it nothing is drawn.
        if (startTime > time || time > endTime) return;

        // Always the first loaded bitmap; the list must not be empty here.
        bitmap = frames.get(0);
		
		if (bitmap == null || bitmap.isRecycled()) return;
		
		
		// The factor of 2 doubles the crop: a 1080-wide bitmap, phoneWidth 540 and a 540-wide
		// frame give w = 2160, which exceeds the bitmap, so the full width is used.
		float w_scale = (float) bitmap.getWidth() / phoneWidth * 2;
		float w = frameWidth * w_scale;
		float h = frameHeight * w_scale;
		
		//裁剪bitmap的矩形
		int l = 0;
		int t = 0;
		int r = 0;
		int b = 0;
		
		//裁剪出能看到的Bitmap
		if(bitmap.getWidth() > w){
			// Centres the crop when the bitmap is larger than it.
			l = (bitmap.getWidth()-(int)w)/2;
			r = l + (int)w;
		}else {
			l = 0;
			r = bitmap.getWidth();
		}
		if(bitmap.getHeight() > h){
			t = (bitmap.getHeight()-(int)h)/2;
			b = t + (int)h;
		}else {
			t = 0;
			b = bitmap.getHeight();
		}
		
		

		Rect outRect = new Rect(l,t,r,b);
		// Left is a third of the canvas width by integer division, and the bottom is raised by
		// half the bitmap's height in bitmap pixels. A 900x1600 canvas and a 400-high bitmap give
		// (300, 0, 900, 1400).
		RectF drawRect = new RectF(canvas.getWidth()/3,0,canvas.getWidth(),canvas.getHeight()-bitmap.getHeight()/2);
		
		canvas.drawBitmap(bitmap,outRect,drawRect, paint);

	}

    public RainbowSmallFramePart() {
        this(0,0,0,0,0);
    }
	public RainbowSmallFramePart(int phoneWidth, long startTime, long endTime, float w, float h) {
		super(phoneWidth,startTime,endTime,w,h);
        // Only the first live instance loads the shared frames.
        if (instanceCount == 0) {
            loadFrames();
        }

        instanceCount++;
	}

    @Override
    public int hashCode() {
        return "RainbowSmallFramePart".hashCode();
    }

    @Override
    public void releaseBitmap() {
        // bitmap points into the shared frames, which only the last instance recycles below.
        bitmap = null;
        super.releaseBitmap();
        instanceCount--;
        // Last live instance recycles the shared bitmaps and empties the list.
        if (instanceCount == 0 && null != frames) {
            for (Bitmap bitmap : frames) {
                if (null != bitmap && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            frames.clear();
        }
    }
}
