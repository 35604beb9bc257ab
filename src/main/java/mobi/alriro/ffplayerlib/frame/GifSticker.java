/*
 * Animated sticker that, while playTime is within its start and end, draws frames of a decoded
 * image sequence scaled into the largest centred square the canvas holds. Decoders are shared per
 * path through the static sharedGifs map: each constructor registers the sticker as a user of its
 * path's SharedGif, and releaseBitmap removes it and releases the decoder when no users remain.
 * Each sticker owns its own bitmap and decodes into it only when the frame index changes.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mobi.alriro.ffplayerlib.player.PlayerSettings;

public class GifSticker extends FramePart {
    /**
     * -1 matches no frame, so the first draw always decodes.
     */
    protected int currentFrame = -1;
    protected Context context;
    protected String path;
    protected FrameSequenceHolder holder;
    protected long totalDuration;
    protected double frameDuration;
    protected int frameCount;
    // Frame sequences shared by all stickers of the same path
    protected static HashMap<String,SharedGif> sharedGifs = new HashMap<>();

    /**
     * Pairs one decoder with the stickers using it; the user count decides when the decoder is
     * released.
     */
    public class SharedGif{
        private FrameSequenceHolder holder;
        private List<GifSticker> users = new ArrayList<>();

        public SharedGif(FrameSequenceHolder holder) {
            this.holder = holder;
        }

        public FrameSequenceHolder getHolder() {
            return holder;
        }

        public int removeUser(GifSticker gifSticker){
            users.remove(gifSticker);
            return users.size();
        }

        public int userCount(){
            return users.size();
        }

        public void setHolder(FrameSequenceHolder holder) {
            this.holder = holder;
        }

        public void addUser(GifSticker gifSticker){
            users.add(gifSticker);
        }

        public void releaseHolder(){
            if(holder!=null){
                holder.release();
            }
            holder = null;
        }
    }
    @Override
    public void draw(Canvas canvas, long playTime) {
        if(this.startTime > playTime || playTime > this.endTime ){
            return;
        }
        if(holder==null){
            return;
        }
        // Elapsed time over the rounded frame duration, wrapped by the frame count; e.g.
        // frameDuration 40, 1000 after start and 10 frames gives 25 % 10 = 5.
        int currFrame = (int)((playTime-startTime)/Math.round(frameDuration)) % frameCount;
        if(currFrame != currentFrame) {
            currentFrame = currFrame;
            Canvas cv = new Canvas(bitmap);
            // Clears the previous frame first so its pixels cannot show through transparent parts
            // of the new one.
            cv.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            holder.getFrame(bitmap, currentFrame,currentFrame-3);
        }
        if(bitmap!=null && !bitmap.isRecycled()){
            float destW;
            float destH;
            // The square's side is the shorter canvas edge; e.g. a 1080x1920 canvas gives a 1080
            // square at offsetY 420.
            if(canvas.getWidth() < canvas.getHeight()){
                destW = canvas.getWidth();
                destH = canvas.getWidth();
            }else{
                destW = canvas.getHeight();
                destH = canvas.getHeight();
            }
            float offsetX = (canvas.getWidth()- destW)/2;
            float offsetY = (canvas.getHeight() - destH)/2;

            Rect src = new Rect(0,0,bitmap.getWidth(),bitmap.getHeight());
            RectF target = new RectF(offsetX,offsetY,offsetX+destW,offsetY+destH);
            canvas.drawBitmap(bitmap, src, target, paint);
        }
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    public GifSticker(Context context) {
        // Uses a fixed asset path with zero width, times and sizes.
        this(0, context,"frame/gif/15.webp", 0, 0, 0, 0);
    }

    public GifSticker(int phoneWidth, Context context, String path, long startTime, long endTime, float width, float height) {
        super(phoneWidth, startTime, endTime, width, height);
        SharedGif sharedGif = sharedGifs.get(path);
        this.context = context;
        this.path = path;
        // The first sticker of a path creates the decoder and registers the entry.
        if(sharedGif == null){
            holder = new FrameSequenceHolder(context,path);
            holder.createFrameSequence();
            sharedGif = new SharedGif(holder);
            sharedGif.addUser(this);
            sharedGifs.put(path,sharedGif);
        }else{
            // An entry left with no users gets a fresh decoder, built with PlayerSettings.context
            // rather than the passed context.
            if(sharedGif.userCount() == 0){
                holder = new FrameSequenceHolder(PlayerSettings.context,path);
                holder.createFrameSequence();
                sharedGif.setHolder(holder);
                sharedGif.addUser(this);

            }else{
                sharedGif.addUser(this);
                holder = sharedGif.getHolder();
            }
        }
        if(holder!=null){
            frameDuration = holder.getWaitGifFrameTime();
            frameCount = holder.getFrameCount();
            // Total time is rounded and the per-frame time rederived from it by long division;
            // e.g. 7 frames at 33.3 give a total of 233 and a frameDuration of 33.
            totalDuration = Math.round(frameCount*frameDuration);
            frameDuration = totalDuration/frameCount;
            // Sized to the decoder's frames; this bitmap is per sticker, not shared.
            bitmap = Bitmap.createBitmap(holder.getWidth(), holder.getHeight(), Bitmap.Config.ARGB_8888);
        }
    }

    @Override
    public void releaseBitmap() {
        super.releaseBitmap();
        SharedGif sharedGif = sharedGifs.get(path);
        // Dropping the path from the map when the last user leaves makes the next sticker of that
        // path build a new decoder.
        if(sharedGif!=null && sharedGif.removeUser(this)==0){
            sharedGifs.remove(path);
            sharedGif.releaseHolder();
        }
        // With holder null, later draw calls return early.
        holder =null;
    }
}
