/*
 * Plays a decoded animated GIF as a full-canvas overlay while currentTimestamp lies between
 * startTime and endTime, inclusive. restoreFromMemento copies timing, sizes and gifPath and then
 * calls initPaint. initPaint takes a FrameSequenceHolder from the static sharedHolders map or
 * builds one, reads the frame count and timing, and allocates the bitmap that draw decodes into.
 * Parts with the same gifPath share one holder through a GifCache that counts its users.
 * releaseBitmap takes this part out of that count, and the holder is released once no users
 * remain.
 */
package mobi.alriro.ffplayerlib.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.rastermill.FrameSequenceHolder;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mobi.alriro.ffplayerlib.mementos.FramePartType;
import mobi.alriro.ffplayerlib.mementos.GifFramePartMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.player.PlayerSettings;

public class GifFramePart extends FramePart {
    protected Context context;
    protected FrameSequenceHolder frameHolder;
    protected double frameDuration;
    protected int frameCount;
    protected long totalDuration;
    /**
     * Index of the frame now decoded into bitmap; -1 forces the first draw to decode.
     */
    protected int currentFrame = -1;
    protected String gifPath;

    public GifFramePart(Context context){
        super(0,0,0,0,0);
        this.context = context;
    }

    @Override
    public void draw(Canvas canvas,long currentTimestamp) {
        if(startTime>currentTimestamp||currentTimestamp>endTime) {
            return;
        }
        Log.i("MyData","frame w h  "+frameWidth+" * "+frameHeight);
        if(frameHolder==null){
            return;
        }
        // Elapsed time is divided by the whole-millisecond frame length and wrapped by frameCount
        // so the GIF loops. With frameDuration 66, 500 ms elapsed and 3 frames, 500/66 = 7 and 7 %
        // 3 gives frame 1.
        int frame =(int)((currentTimestamp-startTime)/Math.round(frameDuration))%frameCount;

        // Decoding only when the index changes lets repeated draws within one frame reuse the
        // bitmap.
        if(frame != currentFrame){
            currentFrame = frame;
            // clear the previous frame before decoding the next one into the bitmap
            Canvas temp = new Canvas(bitmap);
            temp.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            frameHolder.getFrame(bitmap, currentFrame);
        }

        if(bitmap!=null&&!bitmap.isRecycled()) {
            // The middle of the bitmap is cropped to frameWidth x frameHeight, scaled by bitmap
            // width over phoneWidth, and the crop is stretched over the whole canvas. For a
            // 540-wide bitmap, phoneWidth 1080 and frameWidth 720, scale is 0.5, w is 360 and the
            // crop runs from x 90 to 450. A side not larger than the bitmap keeps its full extent.
            float scale = ((float) bitmap.getWidth()) / phoneWidth;
            float w = frameWidth * scale;
            float h = frameHeight * scale;
            int x1 = 0;
            int y1 = 0;
            int x2 = bitmap.getWidth();
            int y2 = bitmap.getHeight();
            if(bitmap.getWidth()>w){
                x1 = (bitmap.getWidth()-(int)w)/2;
                x2 = x1+(int)w;
            }

            if(bitmap.getHeight()>h){
                y1 = (bitmap.getHeight()-(int)h)/2;
                y2 = y1+(int)h;
            }

            Rect src = new Rect(x1, y1, x2, y2);
            RectF rectF = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
            canvas.drawBitmap(bitmap, src, rectF, paint);
        }
    }


    /**
     * Each call adds this part as one more user of the cache for gifPath, so each call pairs with
     * one releaseBitmap. An existing cache with zero users gets a newly built holder before this
     * part joins it.
     */
    public void initPaint() {
        GifCache gifCache = sharedHolders.get(gifPath);
        if(gifCache == null){
            frameHolder = new FrameSequenceHolder(context,gifPath);
            frameHolder.createFrameSequence();
            gifCache = new GifCache(frameHolder);
            gifCache.addUser(this);
            sharedHolders.put(gifPath,gifCache);
        }else{
            if(gifCache.getUserCount()==0){ //上次所有的用户都不再使用，重新产生FrameSequenceHolder
                frameHolder = new FrameSequenceHolder(PlayerSettings.context,gifPath);
                frameHolder.createFrameSequence();
                gifCache.setHolder(frameHolder);
                gifCache.addUser(this);
            }else{
                gifCache.addUser(this);
                frameHolder = gifCache.getHolder();
            }
        }

        if(frameHolder!=null) {
            frameDuration = frameHolder.getWaitGifFrameTime();
            frameCount = frameHolder.getFrameCount();
            // The total is rounded to whole milliseconds and divided back by frameCount with long
            // division, so the per-frame time is whole. For example, 3 frames at 66.7 give 200 in
            // total and 66 per frame.
            totalDuration = Math.round(frameCount * frameDuration);

            frameDuration = totalDuration / frameCount;

            bitmap = Bitmap.createBitmap(frameHolder.getWidth(), frameHolder.getHeight(), Bitmap.Config.ARGB_8888);
        }
    }

    @Override
    public int hashCode() {
        // The hash follows gifPath, so parts of the same file hash alike.
        return gifPath.hashCode();
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        if(memento instanceof GifFramePartMemento){
            GifFramePartMemento gifFramePartMemento = (GifFramePartMemento)memento;
            this.phoneWidth  = gifFramePartMemento.getPhoneWidth();
            this.setStartTime(gifFramePartMemento.getStartTime());
            this.setEndTime(gifFramePartMemento.getEndTime());

            this.frameWidth = gifFramePartMemento.getFrameWidth();
            this.frameHeight = gifFramePartMemento.getFrameHeight();

            this.gifPath = gifFramePartMemento.getGifPath();
            initPaint();
        }
    }

    @Override
    public GifFramePartMemento createMemento() {
        GifFramePartMemento memento = new GifFramePartMemento();
        memento.setStartTime(startTime);
        memento.setEndTime(endTime);
        memento.setFrameWidth(frameWidth);
        memento.setFrameHeight(frameHeight);
        memento.setPhoneWidth(phoneWidth);

        // The exact runtime class picks the stored type; any class other than these three leaves
        // it null.
        Class clazz = this.getClass();
        FramePartType framePartType = null;
        if(clazz==GifFramePart.class){
            framePartType = FramePartType.GIF_FRAME;
        }else if(clazz==MonochGifFramePart.class){
            framePartType = FramePartType.MONOCH_GIF_FRAME;
        }else if(clazz == DropGifFramePart.class){
            framePartType = FramePartType.DROP_GIF_FRAME;
        }
        memento.setFramePartType(framePartType);

        memento.setGifPath(gifPath);

        return memento;
    }

    @Override
    public void releaseBitmap() {
        super.releaseBitmap();

        // When the last user leaves, the entry is removed from the map before its holder is
        // released, so a later initPaint for that path builds a new cache.
        GifCache cache = sharedHolders.get(gifPath);
        if(cache!=null){
            int userCount = cache.removeUser(this);
            if(userCount==0){ //被所有用户弃用
                sharedHolders.remove(gifPath); //不再使用，没人用了，就删除
                cache.releaseHolder();
            }
        }

        frameHolder = null;
    }

    protected static HashMap<String,GifCache> sharedHolders = new HashMap<>();

    /**
     * Counts the users of one holder. removeUser drops one matching entry and returns how many are
     * left, which releaseBitmap uses to decide when to release.
     */
    public class GifCache{
        private FrameSequenceHolder holder;
        private List<GifFramePart> users = new ArrayList<>();

        public GifCache(FrameSequenceHolder holder){
            this.holder = holder;
        }

        public FrameSequenceHolder getHolder(){
            return holder;
        }

        public void addUser(GifFramePart framePart){
            users.add(framePart);
        }

        public int removeUser(GifFramePart framePart){
            users.remove(framePart);
            return users.size();
        }

        public void setHolder(FrameSequenceHolder holder){
            this.holder = holder;
        }

        public int getUserCount(){
            return users.size();
        }

        public void releaseHolder(){
            if(holder!=null) {
                holder.release();
            }
            holder = null;
        }
    }

    @Override
    public long getOriginatorMark() {
        return 0;
    }
}
