/*
 * Places heart images, one at a time while touched, at spots along a rectangle inset 120 reference
 * units from the canvas edges, and draws that rectangle as a gold gradient outline. The first
 * successful addHeart builds the rectangle path once and splits its perimeter into positionCount
 * evenly spaced points. Each heart takes a point not used before, plus a small random offset, and
 * grows from 0.2 to full scale over 500 ms. It then stays until the part ends. The gap between
 * added hearts shrinks from 300 to 60 ms over the first second of part time through timeAnimator.
 * The bitmaps are static and shared, loaded and recycled under the create and delete record calls.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;
import mobi.alriro.lib.sysutillib.SysUtil;

public class VdHeartFramePart extends AbsTouchAnimPart {

    /**
     * Static and refilled by every constructor with the same nine paths, 01 to 09.
     */
    private static String[] framePaths = new String[9];
    private static Bitmap[] bitmaps = new Bitmap[framePaths.length];

    private boolean isFirst;
    private long lastAddTime;
    /**
     * Milliseconds required between added hearts, written only by timeAnimator's listener; it
     * stays 0 until onTouch first sets the play time.
     */
    int interval;

    //测量路径和计算点
    private PathMeasure pathMeasure;

    private int startIndex=0;
    /**
     * Starts as 180 reference units. After the path is measured it is replaced by the exact
     * perimeter divided by positionCount, in canvas pixels.
     */
    private float stepLength;
    /**
     * 10 until the path is built and then recomputed. A 1080 by 1080 canvas gives an 840 by 840
     * rectangle, perimeter 3360 and round(3360/180) = 19 points, with stepLength about 176.8.
     */
    private int positionCount;
    private int addedCount=0;  //已经添加的数量
    /**
     * Perimeter point indices already given a heart. addHeart picks by retrying until it finds an
     * index not in this list.
     */
    ArrayList<Integer> usedIndices;

    private RectF pathBounds;  //默认是矩形边框绘制
    private Paint strokePaint;
    RectF drawRect;
    private ValueAnimator timeAnimator;

    public VdHeartFramePart(Context context, long duration) {
        super(context, duration);
        isFirst=true;
        positionCount=10;
        stepLength=180f;
        usedIndices = new ArrayList<>();
        drawRect = new RectF();
        for (int i = 0; i < framePaths.length; i++) {
            framePaths[i] = "frame/vd_heart/0" + (i + 1) + ".webp";
        }
        if(addCreateObjectRecord(VdHeartFramePart.class)){
            for (int i = 0; i < framePaths.length; i++) {
                bitmaps[i] = getImageFromAssets(framePaths[i]);
            }
        }
        // Driven from onTouch through setCurrentPlayTime and never started. It maps elapsed
        // 0..1000 linearly from 300 to 60 into interval, the ms between added hearts.
        timeAnimator = ValueAnimator.ofInt(300,60);
        timeAnimator.setDuration(1000);
        timeAnimator.setInterpolator(new LinearInterpolator());
        timeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                interval = (int) animation.getAnimatedValue();
            }
        });
        strokePaint = new Paint();
        strokePaint.setStrokeWidth(SysUtil.dpToPx(context, 4.0F));
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    public float getFHeightFromRelative(float height) {
        // Maps a height in the 1080 reference to canvas units; the width version below does the
        // same with canvasWidth.
        return this.canvasHeight * (height / 1080.0F);
    }

    public float getFWidthFromRelative(float width) {
        return this.canvasWidth * (width / 1080.0F);
    }


    @Override
    public int hashCode() {
        return "VDHeartFramePart".hashCode();
    }



    @Override
    public void onDraw(Canvas canvas, long time) {
        if (pathBounds != null){
            // pathBounds is in canvasWidth units, so both axes are scaled by the width ratio to
            // fit the canvas actually drawn on.
            float ratio = canvas.getWidth() / canvasWidth;
            drawRect.set(pathBounds.left * ratio, pathBounds.top * ratio, pathBounds.right * ratio,
                    pathBounds.bottom * ratio);
            // The outline is drawn first, so hearts drawn by super.onDraw appear above it.
            canvas.drawRect(drawRect,strokePaint);
        }
        super.onDraw(canvas, time);
    }

    @Override
    public void onRelease() {
        if (delCreateObjectRecord(VdHeartFramePart.class)) {
            for(Bitmap b:bitmaps){
                if(b!=null&&!b.isRecycled()){
                    b.recycle();
                }
            }
            for(int i=0;i<bitmaps.length;i++){
                bitmaps[i]=null;
            }
        }
    }


    @Override
    protected void onTouch(float realX, float realY, long realTime) {
        if (isFirst){
            // The first touch adds a heart immediately, without waiting for interval.
            addHeart(realTime-startTime);
            isFirst=false;
            lastAddTime=realTime;
        }
        // Updates interval before it is compared below.
        timeAnimator.setCurrentPlayTime(realTime - startTime);

        // Once 1000 ms of part time have passed, the animator stays at its end value, so hearts
        // keep coming at most every 60 ms until every point is used. The addedCount check keeps at
        // least one free index whenever addHeart runs, so its retry loop can end.
        if (Math.abs(realTime-lastAddTime)>interval){
            if (addedCount < positionCount) {
                addHeart(realTime-startTime);
            }
            lastAddTime=realTime;
        }
    }

    /**
     * 生成爱心
     * @param time
     */
    @SuppressLint("AnimatorKeep")
    private void addHeart(long time) {
        if (bitmaps==null){
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> list = new ArrayList<>();
        // Any of the nine bitmaps; a null or recycled pick adds nothing and does not count toward
        // addedCount.
        int index=random.nextInt(bitmaps.length);
        if (null != bitmaps[index] && !bitmaps[index].isRecycled()) {
            list.add(bitmaps[index]);
            animImage.setImages(list);
            animImage.setStartTime(time);
           animImage.setEndTime(Long.MAX_VALUE);
            List<ValueAnimator> animatorList = new ArrayList<>();
            //先随机生成爱心的宽度
            int size = 0;
            // Indices 0..4 get a random width of 50..199 reference units; the others scale their
            // own pixel width by 1.2 and add 0..19.
            if (index < 5) {
                size = random.nextInt(getIValueFromRelative(150.0F)) + getIValueFromRelative(50F);
            } else {
                size = getIValueFromRelative(bitmaps[index].getWidth() * 1.2F) + random.nextInt(getIValueFromRelative(20.0F));
            }
            // Height comes from the width and the image's width-to-height scale, so the aspect
            // ratio is kept.
            int height = Math.round((size /animImage.getWhScale()));

            //测量路径点
            if (pathMeasure==null){
                Path path=new Path();
                float inset=getIValueFromRelative(120.0F);
                float endX=getFWidthFromRelative(1080.0F)-inset;
                float endY=getFHeightFromRelative(1080.0F)-inset;
                RectF rectF=new RectF(inset,inset,endX,endY);

                path.addRect(rectF, Path.Direction.CW);
                path.close();

                pathMeasure=new PathMeasure();
                pathMeasure.setPath(path,true);
                float length = pathMeasure.getLength();
                positionCount=Math.round(length / getIValueFromRelative(stepLength));

                stepLength=length/positionCount;

                float startX2=getIValueFromRelative(120.0F);
                pathBounds=new RectF(startX2,startX2,getFWidthFromRelative(1080.0F)-startX2,getFHeightFromRelative(1080.0F)-startX2);

                LinearGradient linearGradient=new LinearGradient(0f,0f,getFWidthFromRelative(1080.0F),getFHeightFromRelative(1080.0F),new int[]{Color.parseColor("#dac46f"),Color.parseColor("#bb9432")},new float[]{0f,1f}, Shader.TileMode.CLAMP);
                strokePaint.setShader(linearGradient);
            }

            //根据位置点个数随机生成位置
            float []posArray =new float[2];

            int randomIndex;
            do{
                // Picks again until it hits an index not yet used; the cost grows as fewer points
                // remain free.
                randomIndex=random.nextInt(positionCount);
            }while (usedIndices.contains(randomIndex));

            usedIndices.add(randomIndex);

            // Distance along the perimeter measured by pathMeasure from the start of the rectangle
            // path; point 0 sits at the start of the path.
            float pos= randomIndex*stepLength;

            pathMeasure.getPosTan(pos,posArray,null);

            animImage.setShowWidth(size);
            float offset = 50;
            // nextInt(100) - 50 gives a shift of -50..49 reference units on each axis, so hearts
            // do not line up exactly on the outline.
            float offsetX = getIValueFromRelative(random.nextInt((int) (2 * offset)) - offset);
            float offsetY = getIValueFromRelative(random.nextInt((int) (2 * offset)) - offset);
            // Subtracting half the size and height centres the heart on the chosen point.
            animImage.setX(posArray[0]- size /2f+offsetX);
            animImage.setY(posArray[1]- height /2f+offsetY);

            // Both scale animators grow from 0.2 to 1.0 over 500 ms with the default interpolator,
            // so the heart pops in around its position.
            ObjectAnimator xScale = ObjectAnimator.ofFloat(animImage, "xScale", 0.2F, 1.0F);
            xScale.setDuration(500);
            animatorList.add(xScale);

            ObjectAnimator yScale = ObjectAnimator.ofFloat(animImage, "yScale", 0.2F, 1.0F);
            yScale.setDuration(500);
            animatorList.add(yScale);

            animImage.setAlpha(255);
            animImage.setAnimators(animatorList);
            animImages.add(animImage);
            // Counted only when a heart was actually added, keeping addedCount equal to the size
            // of usedIndices.
            addedCount++;
        }
    }
}
