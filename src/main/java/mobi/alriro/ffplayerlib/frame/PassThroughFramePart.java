/*
 * Spawns images that fly outward from near the canvas center toward points beyond its edges while
 * growing, two per qualifying touch. A static list holds one entry per asset with its bitmap,
 * start and end scale, and the geometry of the latest spawn that used it; the constructor fills it
 * and onRelease empties it, each gated by a base-class record helper. onTouch picks random entries
 * and addPassThroughImage turns each into an AnimImage with x, y and width animators, added to the
 * inherited animImages list.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class PassThroughFramePart extends AbsTouchAnimPart {
    /**
     * Shared by all instances; a spawn writes its angle and endpoints into the chosen entry and
     * reads them back at once, so an entry's geometry reflects only its latest spawn.
     */
    private static List<PassThroughImage> frameStates = new ArrayList<>();
    private static String[] passThroughPaths = {
            "frame/passthrough/pass_through_0.webp",
            "frame/passthrough/pass_through_1.webp",
            "frame/passthrough/pass_through_2.webp",
            "frame/passthrough/pass_through_3.webp",
            "frame/passthrough/pass_through_4.webp",
            "frame/passthrough/pass_through_5.webp",
            "frame/passthrough/pass_through_6.webp",
            "frame/passthrough/pass_through_7.webp",
    };
    private boolean isFirst = true;
    public PassThroughFramePart(Context context, long startTime) {
        super(context, startTime);
        // When the helper returns false the list is left as is; running this block again would
        // append a second set of eight entries.
        if(addCreateObjectRecord(PassThroughFramePart.class)){
            // Entries 0 to 4 grow from 0.1 to 1 of the base width; 5, 6 and 7 end larger, at 1.2,
            // 1.1 and 1.3, and 7 starts from 0.
            PassThroughImage itemFrameState = new PassThroughImage();
            itemFrameState.setBitmap(getImageFromAssets(passThroughPaths[0]));
            itemFrameState.setEndScale(1f);
            itemFrameState.setStartScale(0.1f);
            frameStates.add(itemFrameState);
            itemFrameState = new PassThroughImage();
            itemFrameState.setBitmap(getImageFromAssets(passThroughPaths[1]));
            itemFrameState.setEndScale(1f);
            itemFrameState.setStartScale(0.1f);
            frameStates.add(itemFrameState);
            itemFrameState = new PassThroughImage();
            itemFrameState.setBitmap(getImageFromAssets(passThroughPaths[2]));
            itemFrameState.setEndScale(1f);
            itemFrameState.setStartScale(0.1f);
            frameStates.add(itemFrameState);
            itemFrameState = new PassThroughImage();
            itemFrameState.setBitmap(getImageFromAssets(passThroughPaths[3]));
            itemFrameState.setEndScale(1f);
            itemFrameState.setStartScale(0.1f);
            frameStates.add(itemFrameState);
            itemFrameState = new PassThroughImage();
            itemFrameState.setBitmap(getImageFromAssets(passThroughPaths[4]));
            itemFrameState.setEndScale(1f);
            itemFrameState.setStartScale(0.1f);
            frameStates.add(itemFrameState);
            itemFrameState = new PassThroughImage();
            itemFrameState.setBitmap(getImageFromAssets(passThroughPaths[5]));
            itemFrameState.setEndScale(1.2f);
            itemFrameState.setStartScale(0.1f);
            frameStates.add(itemFrameState);
            itemFrameState = new PassThroughImage();
            itemFrameState.setBitmap(getImageFromAssets(passThroughPaths[6]));
            itemFrameState.setEndScale(1.1f);
            itemFrameState.setStartScale(0.1f);
            frameStates.add(itemFrameState);
            itemFrameState = new PassThroughImage();
            itemFrameState.setBitmap(getImageFromAssets(passThroughPaths[7]));
            itemFrameState.setEndScale(1.3f);
            itemFrameState.setStartScale(0);
            frameStates.add(itemFrameState);
        }

    }

    @Override
    public int hashCode() {
        return "PassThroughFramePart".hashCode();
    }

    @Override
    public void onRelease() {
        // Bitmaps are recycled and the entries dropped, so the next first instance loads them anew.
        if(delCreateObjectRecord(PassThroughFramePart.class)){
            for (int i = 0; i < frameStates.size(); i++) {
                if(frameStates.get(i).getBitmap() != null){
                    frameStates.get(i).getBitmap().recycle();
                }
                frameStates.get(i).setBitmap(null);
            }
            frameStates.clear();
        }
    }

    @Override
    public void onTouch(float x, float y, long time) {
        // This log call draws a random number too, and like the spawns below it throws
        // IllegalArgumentException when the list is empty, as after onRelease.
        Log.e("TAG"," random.nextInt(bmps.size()="+random.nextInt(frameStates.size()));
        // The gap is measured from the previous touch, since lastAddTime is updated on every call,
        // so touches arriving within 2 of each other spawn nothing; each qualifying touch spawns
        // two images from random entries, which may be the same one.
        if(Math.abs(time-lastAddTime)>2){
            addPassThroughImage(time-startTime,random.nextInt(frameStates.size()));
            addPassThroughImage(time-startTime,random.nextInt(frameStates.size()));
        }
        lastAddTime = time;
    }

    /**
     * Builds one image from entry imageIndex and queues it; the annotation silences the lint
     * warning that ObjectAnimator reaches the x, y and showWidth setters by reflection.
     */
    @SuppressLint("AnimatorKeep")
    private void addPassThroughImage(long startTime,int imageIndex) {
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList<>();
        images.add(frameStates.get(imageIndex).getBitmap());
        animImage.setImages(images);
        //在画面宽度内随机获取一个x
        animImage.setX(random.nextInt((int) canvasWidth));
        // These x and y are initial values; once the animators run they set x and y from the
        // computed start point.
        animImage.setY(100);
        animImage.setBmpIndex(0);
        //初始大小是整个画面的1/10大小
        animImage.setShowWidth(canvasWidth / 10);
        animImage.setStartTime(startTime);
        // The image lives for 10000 after its start, while its animators finish after 1800.
        animImage.setEndTime(startTime + 10000);
        animImage.setAlpha(255);
        // Angle 0 points straight up and grows clockwise, because x below adds sin and y subtracts
        // cos in screen coordinates.
        frameStates.get(imageIndex).setAngle(random.nextInt(360));
        // maxSide is max(width, height). Half the canvas diagonal is at most maxSide * 0.707, so a radius of maxSide
        // plus about 0.6 canvas widths always puts the end point outside the canvas. For example,
        // 1080x1920 gives r = 1920 + 648 = 2568.
        float maxSide = canvasWidth;
        if (maxSide < canvasHeight){
            maxSide = canvasHeight;
        }
        //半径
        float r = maxSide + canvasWidth / 10 * 6;
        //初始值
        //startX = 屏幕中心点 + canvasWidth / 8 * sinX
        frameStates.get(imageIndex).setStartX((float) ((canvasWidth / 2f + ((canvasWidth / 8f) * Math.sin(frameStates.get(imageIndex).getAngle() * Math.PI / 180.0)))));
        //startY = 屏幕中心点 - canvasWidth / 8 * cosX
        frameStates.get(imageIndex).setStartY((float) ((canvasHeight / 2f - ((canvasWidth / 8f) * Math.cos(frameStates.get(imageIndex).getAngle() * Math.PI / 180.0)))));

        //EndX = 屏幕中心点 + r * sinX
        frameStates.get(imageIndex).setEndX((float) (canvasWidth / 2f + (r * Math.sin(frameStates.get(imageIndex).getAngle() * Math.PI / 180.0))));
        //EndY = 屏幕中心点 - r * cosX
        frameStates.get(imageIndex).setEndY((float) (canvasHeight / 2f - (r * Math.cos(frameStates.get(imageIndex).getAngle() * Math.PI / 180.0))));

        //新建存放动画的对象
        List<ValueAnimator> valueAnimatorList = new ArrayList<>();
        //新建Y轴移动的动画
        ObjectAnimator anim = ObjectAnimator.ofFloat(animImage, "y", new float[]{
                frameStates.get(imageIndex).getStartY(),
                frameStates.get(imageIndex).getEndY()});
        // Example at angle 90 on 1080x1920: y stays at 960 while x goes from 540 + 135 = 675 to
        // 540 + 2568 = 3108, all in 1800 with linear timing and no repeat.
        setAnim(anim,1800);
        //新建X轴移动的偏差角度移动动画
        ObjectAnimator animx = ObjectAnimator.ofFloat(animImage, "x", new float[]{
                frameStates.get(imageIndex).getStartX(),
                frameStates.get(imageIndex).getEndX()});
        setAnim(animx,1800);
        //宽度缩放动画
        ObjectAnimator widthAnim = ObjectAnimator.ofFloat(animImage, "showWidth", new float[]{
                animImage.getShowWidth() * frameStates.get(imageIndex).getStartScale(),
                animImage.getShowWidth() * frameStates.get(imageIndex).getEndScale()
        });
        // Width grows from base times startScale to base times endScale; with base 1080 / 10 =
        // 108, entry 0 goes from 10.8 to 108 and entry 7 from 0 to 140.4.
        setAnim(widthAnim,1800);
        //List封装动画，存入animImage
        valueAnimatorList.add(anim);
        valueAnimatorList.add(animx);
        valueAnimatorList.add(widthAnim);
        // The image is turned by the same angle as its direction of flight.
        animImage.setRotate(frameStates.get(imageIndex).getAngle());
        animImage.setAnimators(valueAnimatorList);
        animImages.add(animImage);
    }

    /**
     * Shared setup for the three animators: the given duration, linear timing, played once.
     */
    private void setAnim(ObjectAnimator anim, long duration) {
        anim.setDuration(duration);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
    }
    /**
     * Per-asset record: bitmap and scale range set once at load, plus angle and start and end
     * points overwritten by each spawn that uses it.
     */
    public class PassThroughImage {
        //Bitmap
        private Bitmap bitmap;
        //开始X点
        private float startX;
        //开始Y点
        private float startY;
        //终点X
        private float endX;
        //终点Y
        private float endY;
        //角度
        private int angle = 0;
        //开始缩放比例
        private float startScale = 1f;
        //结束缩放比例
        private float endScale = 1f;

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public float getEndX() {
            return endX;
        }

        public void setStartX(float startX) {
            this.startX = startX;
        }

        public void setStartY(float startY) {
            this.startY = startY;
        }

        public float getStartX() {
            return startX;
        }

        public float getStartY() {
            return startY;
        }

        public float getStartScale() {
            return startScale;
        }

        public int getAngle() {
            return angle;
        }

        public void setEndY(float endY) {
            this.endY = endY;
        }

        public void setEndScale(float endScale) {
            this.endScale = endScale;
        }

        public float getEndY() {
            return endY;
        }

        public float getEndScale() {
            return endScale;
        }

        public void setStartScale(float startScale) {
            this.startScale = startScale;
        }

        public void setAngle(int angle) {
            this.angle = angle;
        }

        public void setEndX(float endX) {
            this.endX = endX;
        }
    }
}
