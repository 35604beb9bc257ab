/*
 * Spawns short-lived tech-element stickers while touches continue, adding one element for each
 * touch that comes more than 90 after the previous spawn. Each element picks one of sixteen shared
 * bitmaps and takes its width from a fifteenth of the shorter canvas side. It gets linear x, y,
 * alpha and rotation animators that last 1800, plus an endless y-scale flip. The static bitmap
 * array is filled by the constructor and recycled by onRelease, each only when its object record
 * call returns true.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class TechnologicalFramePart extends AbsTouchAnimPart {
    private static String[] imagePaths =new String[]{
            "frame/technological/technological_elements_0.webp",
            "frame/technological/technological_elements_1.webp",
            "frame/technological/technological_elements_2.webp",
            "frame/technological/technological_elements_3.webp",
            "frame/technological/technological_elements_4.webp",
            "frame/technological/technological_elements_5.webp",
            "frame/technological/technological_elements_6.webp",
            "frame/technological/technological_elements_7.webp",
            "frame/technological/technological_elements_8.webp",
            "frame/technological/technological_elements_9.webp",
            "frame/technological/technological_elements_10.webp",
            "frame/technological/technological_elements_11.webp",
            "frame/technological/technological_elements_12.webp",
            "frame/technological/technological_elements_13.webp",
            "frame/technological/technological_elements_14.webp",
            "frame/technological/technological_elements_15.webp",
    };

    /**
     * Shared across instances; slots are null before loading and after release.
     */
    private static Bitmap[] bitmaps=new Bitmap[imagePaths.length];
    private long lastTouchTime;

    public TechnologicalFramePart(Context context, long totalTime) {
        super(context, totalTime);
        if (addCreateObjectRecord(TechnologicalFramePart.class)) {
            for (int i = 0; i < imagePaths.length; i++) {
                bitmaps[i]=getImageFromAssets(imagePaths[i]);
            }
        }
    }

    @Override
    public int hashCode() {
        // Returns a constant string's hash, so every instance has the same hash code.
        return "PassThroughFramePart".hashCode();
    }

    @Override
    public void onRelease() {
        // Each non-null slot is recycled and then nulled, but only when delCreateObjectRecord
        // returns true.
        if (delCreateObjectRecord(TechnologicalFramePart.class)) {
            for (int i = 0; i < bitmaps.length; i++) {
                if(bitmaps[i]!=null){
                    bitmaps[i].recycle();
                }
                bitmaps[i]=null;
            }
        }

    }

    @Override
    public void onTouch(float x, float y, long time) {

        // lastTouchTime starts at 0, so the first touch spawns an element whenever its time is
        // more than 90.
        if(Math.abs(time - lastTouchTime)>90){
            addElement(time-startTime);
            lastTouchTime = time;
        }
    }
    @SuppressLint("AnimatorKeep")
    private void addElement(long time){
        int pos = random.nextInt(bitmaps.length);
        AnimImage image= new AnimImage(context);
        List<Bitmap> imgList=new ArrayList<>();
        imgList.add(bitmaps[pos]);
        image.setImages(imgList);
        image.setX(random.nextInt((int)canvasWidth));
        image.setY(100);
        image.setBmpIndex(0);
        // The base size is a fifteenth of the shorter side. On a 1080x1920 canvas w is 72, so pos
        // 1 gets 18 and pos 14 gets about 75.6.
        float w=canvasWidth>canvasHeight?canvasHeight: canvasWidth;
        w/=15;
        if(pos==0){
            image.setShowWidth(w);
        }else if(pos==1){
            image.setShowWidth(w/4);
        }else if(pos==2){
            image.setShowWidth(w/3);
        }else if(pos==3){
            image.setShowWidth(w);
        }else if(pos==4){
            image.setShowWidth(w/1.739f);
        }else if(pos==5){
            image.setShowWidth(w/2.35f);
        }else if(pos==6){
            image.setShowWidth(w/1.739f);
        }else if(pos==7){
            image.setShowWidth(w/2.105f);
        }else if(pos==8){
            image.setShowWidth(w/1.6f);
        }else if(pos==9){
            image.setShowWidth(w);
        }else if(pos==10){
            image.setShowWidth(w);
        }else if(pos==11){
            image.setShowWidth(w);
        }else if(pos==12){
            image.setShowWidth(w/1.081f);
        }else if(pos==13){
            image.setShowWidth(w/1.819f);
        }else if(pos==14){
            image.setShowWidth(w/0.952f);
        }else if(pos==15){
            image.setShowWidth(w);
        }
        image.setStartTime(time);
        image.setEndTime(time+1800);
        image.setAlpha(255);

        List<ValueAnimator> anims = new ArrayList<>();
        int sx=random.nextInt((int)canvasWidth);
        int sy =random.nextInt((int)canvasHeight);
        int rotation=random.nextInt(360);
        // Both axes add 200 times the sine of the same random angle, so the element travels along
        // a diagonal. Angle 90 adds 200 to x and y, angle 270 subtracts 200, and 0 or 180 leaves
        // it in place.
        ObjectAnimator xAnimator = ObjectAnimator.ofFloat(image, "x", sx, offsetByAngle(sx, rotation));
        setAnim(xAnimator,1800);
        ObjectAnimator yAnimator =ObjectAnimator.ofFloat(image, "y", sy, offsetByAngle(sy, rotation));
        setAnim(yAnimator,1800);
        // Ten keyframes over 1800 give nine steps of 200 each. The element is hidden until 200,
        // fades in by 400, stays opaque until 1400, fades out by 1600 and stays hidden to the end.
        ObjectAnimator alpha = ObjectAnimator.ofInt(image, "alpha", 0,0,255,255, 255, 255, 255,255,0,0);
        setAnim(alpha,1800);
        // Rotation runs from a start of 0 to 179 degrees to an end of 180 to 540 degrees.
        ObjectAnimator roAnimator=ObjectAnimator.ofFloat(image, "rotate",  random.nextInt(180),randomInRange(180,540));
        setAnim(roAnimator,1800);
        // yScale swings from 0.1 to 1 and back every second without end, so the element appears to
        // flip while it moves.
        ObjectAnimator yScaleAnimator=ObjectAnimator.ofFloat(image, "yScale", 0.1f,1f);
        yScaleAnimator.setDuration(1000L);
        yScaleAnimator.setInterpolator(new LinearInterpolator());
        yScaleAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        yScaleAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        anims.add(yScaleAnimator);
        anims.add(xAnimator);
        anims.add(yAnimator);
        anims.add(alpha);
        anims.add(roAnimator);
        image.setAnimators(anims);
        animImages.add(image);
    }
    private void setAnim(ObjectAnimator animator,long time){
        animator.setDuration(time);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
    }

    /**
     * Computes Math.random() * (max - min + 1) + min and truncates it, so randomInRange(180, 540)
     * returns 180 to 540 inclusive.
     */
    public int randomInRange(float min,float max) {
        return (int) (Math.random() * (max - min + 1) + min);
    }
    /**
     * The offset radius is in the same units as the raw x and y passed to the animators; it is not
     * converted by getIValueFromRelative.
     */
    int amplitude=200;
    /**
     * 根据角度，计算原坐标的偏移坐标
     * @param angle 偏移角度
     */
    private float offsetByAngle(int src, int angle) {
        // Converts degrees to radians and adds amplitude times the sine to src; for src 500 and
        // angle 30 it returns 600.
        return (float) (amplitude * Math.sin(angle * Math.PI / 180) + src);
    }
}
