/*
 * Draws an animated rain overlay during a fixed time window. The first constructor call, when no
 * instance is alive, loads every bitmap in the rain asset folder into a static list shared by all
 * instances. draw picks one of the first four frames from the elapsed time, crops a centred region
 * sized from the frame dimensions, and stretches it over the whole canvas. releaseBitmap lowers
 * the shared instance count and recycles the shared frames when it reaches zero, so each
 * construction should be matched by one release.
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

/**
 * 下雨
 */
public class RainFramePart extends FramePart {

    /**
     * Shared by all instances; loadFrames replaces it with a new list and the last release clears
     * it but does not null it.
     */
    private static List<Bitmap> frames = new ArrayList<>();

    /**
     * Live instance count: frames load only when it is 0 and are recycled when it returns to 0.
     */
    private static int instanceCount = 0;

    private void loadFrames() {
        frames = new ArrayList<>();

        String path = "frame/rain";
        try {
            // Each file is loaded in the order list() returns. An IOException stops the loop and
            // keeps the frames already added.
            for (String name : PlayerSettings.context.getAssets().list(path)) {
                frames.add((loadBitmap(path + "/" + name)));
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

        // Both ends of the window are inclusive; outside it nothing is drawn.
        if (startTime > time || time > endTime) return;

        //根据时间选择哪一帧
        int index = (int) ((time - startTime) / 80) % 4;


        // Each frame lasts 80 ms and the cycle repeats every four frames: 250 ms after start gives
        // 250/80 = 3 and 3 % 4 = 3. With fewer than four frames, an out-of-range index keeps the
        // previous bitmap.
        if (index < frames.size()) {
            bitmap = frames.get(index);
        }
		
		if (bitmap == null || bitmap.isRecycled()) return;
		
		
		// The scale converts screen pixels to bitmap pixels: a 1080-wide bitmap with phoneWidth
		// 540 gives 2, so a 540x960 frame becomes a 1080x1920 crop. With phoneWidth 0, from the
		// no-argument constructor, w and h are infinite or NaN, both comparisons below are false,
		// and the whole bitmap is used.
		float w_scale = (float) bitmap.getWidth() / phoneWidth;
		float w = frameWidth * w_scale;
		float h = frameHeight * w_scale;
		
		//裁剪bitmap的矩形
		int l = 0;
		int t = 0;
		int r = 0;
		int b = 0;
		
		//裁剪出能看到的Bitmap
		if(bitmap.getWidth() > w){
			// Centres the crop: a 1200-wide bitmap with w = 1000 gives l = 100 and r = 1100.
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
		// The crop is stretched to the full canvas whatever its aspect ratio.
		RectF drawRect = new RectF(0,0,canvas.getWidth(),canvas.getHeight());

		canvas.drawBitmap(bitmap,outRect,drawRect, paint);
	}

    public RainFramePart() {
        this(0,0,0,0,0);
    }
	public RainFramePart(int phoneWidth,long startTime,long endTime,float w,float h) {
		super(phoneWidth,startTime,endTime,w,h);
        // Only the first live instance loads frames; later ones reuse the static list.
        if (instanceCount == 0) {
            loadFrames();
        }

        instanceCount++;
	}

    @Override
    public int hashCode() {
        // Every instance returns the same hash.
        return "RainFramePart".hashCode();
    }

    @Override
    public void releaseBitmap() {
        // bitmap points into the shared frames, which only the last instance recycles below.
        bitmap = null;
        super.releaseBitmap();
        // The count must fall before the check below, so only the last live instance recycles.
        instanceCount--;
        if (instanceCount == 0 && null != frames) {
            for (Bitmap bitmap : frames) {
                if (null != bitmap && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            // The emptied list stays in place until the next first constructor replaces it.
            frames.clear();
        }

    }
}
