/*
 * Base for frame overlays that cover the whole canvas while a time lies in the inclusive range
 * startTime..endTime. draw crops the centre of bitmap to frameWidth by frameHeight and stretches
 * that crop over the full canvas. createMemento saves the timing, size and a FramePartType matched
 * to the exact concrete class. createFramePart builds a bare instance from such a type, ready for
 * restoreFromMemento to fill. loadBitmap reads an asset, using the scaled loader with factor 2
 * when PlayerSettings.smallImageMode is set.
 */
package mobi.alriro.ffplayerlib.frame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import lib.bitmap.asset.util.BitmapUtil;
import mobi.alriro.ffplayerlib.core.OverlayPart;
import mobi.alriro.ffplayerlib.mementos.FramePartMemento;
import mobi.alriro.ffplayerlib.mementos.FramePartType;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;
import mobi.alriro.ffplayerlib.player.PlayerSettings;

public abstract class FramePart implements OverlayPart, ObjectOriginator {
    protected int phoneWidth;    //手机屏宽
    protected long startTime;// the start time of the sticker
    protected long endTime;// the end time of the sticker
    /**
     * Size, in bitmap pixels, of the centred crop that draw takes from bitmap.
     */
    protected float frameWidth;
    protected float frameHeight;

    /**
     * Anti-aliased paint created in the constructor and reused for every draw.
     */
    protected Paint paint;
    protected Bitmap bitmap;

    public FramePart(int phoneWidth, long start, long end, float width, float height) {
        this.phoneWidth = phoneWidth;
        this.startTime = start;
        this.endTime = end;
        this.frameWidth = width;
        this.frameHeight = height;
        initPaint();
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    @Override
    public boolean contains(long stickerTime) {
        // Both ends are inclusive, so a time equal to endTime still counts as inside.
        return (startTime <= stickerTime) && (stickerTime <= endTime);
    }

    @Override
    public long getEndTime() {
        return endTime;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public long getOriginatorMark() {
        // Always 0 here, so every instance that does not override this reports the same mark.
        return 0;
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        if(memento instanceof FramePartMemento){
            FramePartMemento framePartMemento = (FramePartMemento) memento;
            this.phoneWidth = framePartMemento.getPhoneWidth();
            // Goes through setStartTime, so a subclass override of that setter also runs on
            // restore.
            this.setStartTime(framePartMemento.getStartTime());
            // The saved end as it is: MomSticker's setEndTime would add its fade-out again.
            this.endTime = framePartMemento.getEndTime();
            this.frameWidth = framePartMemento.getFrameWidth();
            this.frameHeight = framePartMemento.getFrameHeight();
        }
    }


    @Override
    public String toString() {
        return "FramePart{" +
                "startTime=" + startTime +
                ", endTime=" + endTime +
                '}';
    }

    public void draw(Canvas canvas, long currentUs) {
        // Same inclusive range as contains; nothing is drawn while bitmap is null or recycled.
        if (startTime <=currentUs && currentUs <= endTime) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    int left = 0;
                    int top = 0;
                    int right=0;
                    int bottom=0;
                    // A wider bitmap is cropped around its centre. For example, width 1200 with
                    // frameWidth 1080 gives left 60 and right 1140. A bitmap no wider than
                    // frameWidth is used across its full width from 0.
                    if (bitmap.getWidth() > frameWidth) {
                        left = (int) (bitmap.getWidth() - frameWidth) / 2;
                        right=left+(int)frameWidth;
                    }else {
                        right=bitmap.getWidth();
                    }

                    // Same centring rule vertically: height 1300 with frameHeight 1080 gives top
                    // 110 and bottom 1190.
                    if (bitmap.getHeight() > frameHeight) {
                        top = (int) (bitmap.getHeight() - frameHeight) / 2;
                        bottom=top+(int)frameHeight;
                    }else {
                        bottom=bitmap.getHeight();
                    }

                    Rect src=new Rect(left,top,right,bottom);

                    // The crop is stretched to the full canvas, so its aspect ratio changes when
                    // the canvas ratio differs.
                    RectF dst = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
                    canvas.drawBitmap(bitmap, src, dst, paint);
                }
            }
    }
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public FramePartMemento createMemento() {
        FramePartMemento framePartMemento = new FramePartMemento();

        framePartMemento.setStartTime(startTime);
        framePartMemento.setEndTime(endTime);
        framePartMemento.setFrameWidth(frameWidth);
        framePartMemento.setFrameHeight(frameHeight);
        framePartMemento.setPhoneWidth(phoneWidth);

        FramePartType framePartType = null;
        // Exact class comparison: a subclass of a listed class, or any class not listed here,
        // leaves the type null. GifSticker maps to LOVIE_FRAME, which createFramePart turns back
        // into a GifSticker.
        Class c = this.getClass();
        if(c == RainFramePart.class){
            framePartType = FramePartType.RAIN_FRAME;
        }else if(c == StarFramePart.class){
            framePartType = FramePartType.STAR_FRAME;
        }else if(c == LightFramePart.class){
            framePartType = FramePartType.LIGHT_FRAME;
        }else if(c == HatFramePart.class){
            framePartType = FramePartType.HAT_FRAME;
        }else if(c == MomSticker.class){
            framePartType = FramePartType.MOM_FRAME;
        }else if(c==RainbowBigFramePart.class){
            framePartType= FramePartType.RAINBOW_BIG_FRAME;
        }else if(c==RainbowSmallFramePart.class){
            framePartType= FramePartType.RAIN_BOW_SMALL_FRAME;
        }else if(c==WaterFramePart.class){
            framePartType = FramePartType.WATER_FRAME;
        }else if (c==GifSticker.class){
            framePartType = FramePartType.LOVIE_FRAME;
        }

        framePartMemento.setFramePartType(framePartType);

        return framePartMemento;
    }


    public void releaseBitmap(){
        // bitmap is nulled after recycling, so a second call does nothing and draw skips drawing
        // from then on.
        if(bitmap!=null&&!bitmap.isRecycled()){
            bitmap.recycle();
        }
        bitmap=null;
    }

    public static FramePart createFramePart(FramePartType type){
        // Returns null for a null type or any type not matched below; the GIF-based parts are
        // built with PlayerSettings.context.
        if(type == FramePartType.RAIN_FRAME){
            return new RainFramePart();
        }else if(type == FramePartType.STAR_FRAME){
            return new StarFramePart();
        }else if(type == FramePartType.LIGHT_FRAME){
            return new LightFramePart();
        }else if(type == FramePartType.HAT_FRAME){
            return new HatFramePart();
        }else if(type == FramePartType.MOM_FRAME){
            return new MomSticker();
        }else if(type==FramePartType.GIF_FRAME){
            return new GifFramePart(PlayerSettings.context);
        }else if(type==FramePartType.MONOCH_GIF_FRAME){
                        return new MonochGifFramePart(PlayerSettings.context);
        }else if(type == FramePartType.DROP_GIF_FRAME){
            return new DropGifFramePart(PlayerSettings.context);
        } else if(type == FramePartType.RAINBOW_BIG_FRAME){
            return new RainbowBigFramePart();
        }else if(type== FramePartType.RAIN_BOW_SMALL_FRAME){
            return new RainbowSmallFramePart();
        }else if(type== FramePartType.WATER_FRAME){
            return new WaterFramePart();
        }else if(type == FramePartType.LOVIE_FRAME){
            return new GifSticker(PlayerSettings.context);
        }

        return null;
    }

    public Bitmap loadBitmap(String uri){
        // smallImageMode selects the scaled loader with factor 2; otherwise the asset is loaded
        // unscaled.
        return PlayerSettings.smallImageMode  ? BitmapUtil.loadAssetBitmapScaled(PlayerSettings.context.getResources(), uri, 2) :
                BitmapUtil.loadAssetBitmap(PlayerSettings.context.getResources(), uri);
    }
}
