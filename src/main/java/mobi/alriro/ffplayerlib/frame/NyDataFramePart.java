/*
 * Draws a touch-triggered frame effect: four small images hang from colored vertical lines and bob
 * up and down, while batches of larger images fall from the top, spinning and fading. Bitmaps live
 * in static arrays shared by all instances; the constructor fills them and onRelease recycles
 * them, each gated by a base-class record helper. onTouch builds the animated images into the
 * inherited animImages list, first the hanging set plus a falling batch, then further falling
 * batches at a fixed interval. onDraw lets the base class draw the images, then draws a line from
 * the top edge down to each hanging image.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.player.PlayerSettings;
import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class NyDataFramePart extends AbsTouchAnimPart {
    private static String framePath ="frame/ny_date/";
    private static String [] smallFramePaths={framePath+"01.webp",framePath+"02.webp",framePath+"03.webp",framePath+"04.webp"};
    private static String [] largeFramePaths={framePath+"001.webp",framePath+"002.webp",framePath+"003.webp",framePath+"004.webp",framePath+"005.webp"};
    /**
     * Shared by every instance; entries may be null or recycled after onRelease, which the add
     * methods check before using one.
     */
    private static Bitmap[] smallBitmaps=new Bitmap[smallFramePaths.length];
    private static Bitmap[] largeBitmaps=new Bitmap[largeFramePaths.length];

    private Paint paint;
    /**
     * Stays 0 until the first onTouch sets it to 10/1080 of the canvas width, so a draw before any
     * touch uses width 0, which Paint treats as a hairline.
     */
    private int strokeWidth;//线的宽度

    public NyDataFramePart(Context context, long startTime) {
        super(context, startTime);
        // When the record helper returns false, loading is skipped and the static arrays are left
        // as they are.
        if(addCreateObjectRecord(NyDataFramePart.class)){
            for (int i=0;i<smallFramePaths.length;i++){
                smallBitmaps[i] = getImageFromAssets(smallFramePaths[i]);
            }
            for (int i=0;i<largeFramePaths.length;i++){
                largeBitmaps[i] = getImageFromAssets(largeFramePaths[i]);
            }
        }
        // One Paint is reused for every line, with its color, alpha and width reset on each draw.
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);
    }
    /**
     * An AnimImage that also carries its line color index and an offset added to the line's
     * anchor; onDraw draws lines only for this type, so falling images get none.
     */
    class NyDataImage extends AnimImage {
        private float colorIndex;
        public NyDataImage(Context context) {
            super(context);
        }
        public float getColorIndex() {
            return colorIndex;
        }
        public void setColorIndex(float colorIndex) {
            this.colorIndex = colorIndex;
        }
        private float offsetX;
        private float offsetY;
        public void setOffsetX(float offsetX) {
            this.offsetX = offsetX;
        }
        public void setOffsetY(float offsetY) {
            this.offsetY = offsetY;
        }
        public float getOffsetX() {
            return offsetX;
        }
        public float getOffsetY() {
            return offsetY;
        }
    }
    /**
     * Builds the hanging image for one small bitmap, placed around x = 540 of a 1080-wide design
     * and bobbing for as long as the part runs.
     */
    private void addSmallImage(int x, int y, long startTime,int index) {
        if(smallBitmaps==null)return;
        NyDataImage animImage =new NyDataImage(context);
        List<Bitmap> images = new ArrayList<>();
        if(smallBitmaps[index]!=null && !smallBitmaps[index].isRecycled()){
            images.add(smallBitmaps[index]);
            animImage.setColorIndex(index);
            animImage.setImages(images);
            animImage.setStartTime(startTime);
            animImage.setEndTime(Long.MAX_VALUE);
            int bmpMaxWidth = smallBitmaps[index].getWidth();
            // Doubling the base width here doubles the shown width that is computed from it.
            if(PlayerSettings.smallImageMode){
                bmpMaxWidth = bmpMaxWidth * 2;
            }
            float w = getIWidthFromRelative(270f * index);
            // Shown width is 1.3 times the bitmap width in design units, converted to canvas
            // pixels; e.g. a 60 px bitmap on a 720-wide canvas gives round(720 * 78 / 1080) = 52.
            int showWidth = getIWidthFromRelative((int) (bmpMaxWidth *1.3f ));
            animImage.setShowWidth(showWidth);
            // Images 0 and 1 sit left of the design center and 2 and 3 right of it, spaced by
            // multiples of showWidth, with 2 pulled 30 design units back toward the center.
            if(index == 0){
                animImage.setX(getIWidthFromRelative(540)-showWidth*3);
            }else if(index==1){
                animImage.setX(getIWidthFromRelative(540)-showWidth);
            }else if(index==2){
                animImage.setX(getIWidthFromRelative(540)+showWidth-getIWidthFromRelative(30));
            }else if(index==3){
                animImage.setX(getIWidthFromRelative(540)+showWidth*2);
            }else{
                animImage.setX(w);
            }
            animImage.setAlpha(255);
            List<ValueAnimator> valueAnimatorList = new ArrayList<>();
            ObjectAnimator anim;
            // Each y animator has three keyframes and reverses forever; 0 and 2 start at the top
            // and dip by 106 and 76 design units, while 1 and 3 start low and rise, so neighbors
            // bob against each other.
            if(index == 0){
                anim = ObjectAnimator.ofFloat(animImage,"y",0,getIValueFromRelative(106),0);
                anim.setDuration(duration);
                anim.setInterpolator(new LinearInterpolator());
                anim.setRepeatMode(ValueAnimator.REVERSE);
                anim.setRepeatCount(ObjectAnimator.INFINITE);
                valueAnimatorList.add(anim);
            }else if(index == 2){
                anim = ObjectAnimator.ofFloat(animImage,"y",0,getIValueFromRelative(76),0);
                anim.setDuration(duration);
                anim.setInterpolator(new LinearInterpolator());
                anim.setRepeatMode(ValueAnimator.REVERSE);
                anim.setRepeatCount(ObjectAnimator.INFINITE);
                valueAnimatorList.add(anim);
            }else if(index == 1 || index == 3){
                anim = ObjectAnimator.ofFloat(animImage,"y",getIValueFromRelative(106),0,getIValueFromRelative(106));
                anim.setDuration(duration);
                anim.setInterpolator(new LinearInterpolator());
                anim.setRepeatMode(ValueAnimator.REVERSE);
                anim.setRepeatCount(ObjectAnimator.INFINITE);
                valueAnimatorList.add(anim);
            }
            //alpha渐入
            anim = ObjectAnimator.ofInt(animImage,"alpha",0,255);
            // Runs once, unlike the y animator, so the image and its line fade in over one
            // duration and then stay opaque.
            anim.setDuration(duration);
            valueAnimatorList.add(anim);
            animImage.setAnimators(valueAnimatorList);
            animImages.add(animImage);
            // The offsets shift where the line meets each image, set per bitmap; onDraw adds them
            // to the line's x and y.
            if(index ==0) {
                animImage.setOffsetX(getIWidthFromRelative(8));
            }else if(index ==1){
                animImage.setOffsetX(getIWidthFromRelative(5));
            }else if(index ==2){
                animImage.setOffsetX(-getIWidthFromRelative(15));
            }else if(index ==3){
                animImage.setOffsetX(getIWidthFromRelative(1));
            }
            animImage.setOffsetY(getIWidthFromRelative(1));
        }
    }

    /**
     * Maps a coordinate on a 1080-wide design to the current canvas width, rounded; e.g. 540 on a
     * 720-wide canvas gives 360.
     */
    public int getIWidthFromRelative(float relative){
        return Math.round(canvasWidth * (relative / 1080));
    }
    @Override
    public int hashCode() {
        return "NyDataFramePart".hashCode();
    }
    @Override
    public void onDraw(Canvas canvas, long currentTimeUs) {
        super.onDraw(canvas, currentTimeUs);
        // Image positions are in canvasWidth space while the target canvas may differ in size, so
        // positions and stroke width are multiplied by this ratio.
        float scale = canvas.getWidth() / canvasWidth;
        float w = strokeWidth * scale;
        paint.setStrokeWidth(w);
        for (AnimImage animImage : animImages) {
            if(animImage instanceof NyDataImage){
                // Centers the line on the image: half the shown width reaches its middle, minus
                // half the stroke so the stroke straddles that point, plus the per-image offset.
                float x = animImage.getX()+ animImage.getShowWidth() / 2f - w / 2f+((NyDataImage)animImage).getOffsetX();
                float y = animImage.getY()+((NyDataImage)animImage).getOffsetY();
                x = x * scale;
                y = y * scale;
                //Canvas drawLine颜色格式  paint.setARGB(alpha,r,g,b);
                if(((NyDataImage) animImage).getColorIndex()==0){
                    paint.setARGB(0,242,10,83);
                }else if(((NyDataImage) animImage).getColorIndex()==1){
                    paint.setARGB(0,0,207,187);
                }else if(((NyDataImage) animImage).getColorIndex()==2){
                    paint.setARGB(0,0,161,228);
                }else if(((NyDataImage) animImage).getColorIndex()==3){
                    paint.setARGB(0,255,177,30);
                }else{
                    paint.setARGB(0,0,0,0);
                }
                // setARGB above sets alpha 0, but this replaces it with the image's current alpha,
                // so each line fades in together with its image.
                paint.setAlpha(animImage.getAlpha());
                // The line runs from the top of the canvas down to the image's y plus its offset.
                canvas.drawLine(x,0,x,y,paint);
            }
        }
    }

    @Override
    public void onRelease() {
        // Recycling runs only when the delete helper returns true; entries are then set to null,
        // so the add methods skip them until a constructor loads them again.
        if(delCreateObjectRecord(NyDataFramePart.class)){
            for (Bitmap smallBitmap : smallBitmaps) {
                if (smallBitmap != null && (!smallBitmap.isRecycled())) {
                    smallBitmap.recycle();
                }
            }
            for (int i=0;i<smallBitmaps.length;i++){
                smallBitmaps[i]=null;
            }
            for (Bitmap bitmap : largeBitmaps) {
                if (bitmap != null && (!bitmap.isRecycled())) {
                    bitmap.recycle();
                }
            }
            for (int i=0;i<largeBitmaps.length;i++){
                largeBitmaps[i]=null;
            }

        }
    }
    @Override
    protected void onTouch(float x, float y, long time) {
        strokeWidth = getIWidthFromRelative(10);
        // On the first touch all four hanging images and a first falling batch of five are added,
        // with times taken relative to startTime.
        if(isFirst){
            for (int i = 0; i < smallBitmaps.length; i++) {
                addSmallImage(0, 0, time-startTime,i);
            }
            for (int i = 0;i < 5;i++){
                addFallingImage(0, 0, time-startTime);
            }
            isFirst = false;
            lastAddTime = time;
        }
        //添加的时间间隔
        long interval = duration / 10;
        // Math.abs lets a touch earlier than lastAddTime, as after seeking back, also qualify;
        // with duration 3000 a new batch follows any touch more than 300 from the last batch.
        if(Math.abs(time-lastAddTime)>interval){
            for (int i = 0;i < 5;i++){
                addFallingImage(0, 0, time-startTime);
            }
            lastAddTime = time;
        }
    }
    /**
     * Adds one falling image from a random large bitmap; if that entry is null or recycled nothing
     * is added, so a batch may hold fewer than five.
     */
    private void addFallingImage(int touchX, int touchY,long fallStartTime) {
        if(largeBitmaps==null)return;
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList<>();
        int index = random.nextInt(largeBitmaps.length);
        if(largeBitmaps[index]!=null && (!largeBitmaps[index].isRecycled())){
            images.add(largeBitmaps[index]);
            animImage.setImages(images);
            // Staggers images of one batch by 0 to 299 so they do not all start together.
            fallStartTime += random.nextInt(300);
            animImage.setStartTime(fallStartTime);
            animImage.setEndTime(fallStartTime + duration);
            int bmpMaxWidth = getIValueFromRelative(1080);

            // Width is 19 to 34 design units, converted by getIValueFromRelative.
            int w = getIValueFromRelative(19) + getIValueFromRelative(random.nextInt(16));
            animImage.setShowWidth(w);
            // Subtracting half the width centers the image on the random x.
            animImage.setX(random.nextInt(bmpMaxWidth) - w*1f/2);
            List<ValueAnimator> valueAnimatorList = new ArrayList<>();
            ObjectAnimator anim;
            // Falls from one width above the top edge down to the canvas height over one duration.
            anim = ObjectAnimator.ofFloat(animImage, "y", -w, canvasHeight);
            anim.setDuration(duration);
            valueAnimatorList.add(anim);
            //alpha渐出
            anim = ObjectAnimator.ofInt(animImage, "alpha", 255,255,255,0);
            // Four evenly spaced keyframes keep full alpha for two thirds of this animator and
            // fade in the last third; with duration 3000 it lasts 2000, opaque until about 1333
            // and gone by 2000, while the fall runs to 3000.
            anim.setDuration((long) (duration / 1.5));
            valueAnimatorList.add(anim);

            // Two full turns, fast at first and slowing toward the end.
            anim = ObjectAnimator.ofFloat(animImage, "rotate", 0f,360f,720f);
            anim.setDuration(duration);
            anim.setInterpolator(new DecelerateInterpolator());
            valueAnimatorList.add(anim);
            animImage.setAlpha(255);
            animImage.setAnimators(valueAnimatorList);
            animImages.add(animImage);
        }

    }

}
