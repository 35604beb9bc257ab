/*
 * Drops egg and gold-heart images down the canvas while the part is touched. The bitmaps sit in a
 * static array that all instances share, loaded only when addCreateObjectRecord returns true and
 * recycled only when delCreateObjectRecord returns true. onTouch spawns a batch of 6 eggs and 12
 * hearts on the first touch, then again whenever more than duration/2 has passed since the last
 * batch. spawnImage builds each AnimImage with a jittered start, a column-based x, a linear fall
 * and a late fade, and appends it to animImages.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

/**
 * 点击时从顶部分四列落下鸡蛋和金色爱心
 */
public class EggFramePart extends AbsTouchAnimPart {
    //imagePath
    private final static String[] imagePaths = new String[]{
            "frame/egg/01.webp",
            "frame/egg/02.webp",
            "frame/egg/03.webp",
            "frame/egg/04.webp",
            "frame/egg/05.webp",
            "frame/egg/06.webp",
            "frame/gold_heart/010.webp",
            "frame/gold_heart/012.webp",
            "frame/gold_heart/013.webp",
    };
    /**
     * Static, so a recycle in onRelease affects every live instance that reads it.
     */
    private static Bitmap[] bitmaps = new Bitmap[imagePaths.length];

    private boolean isFirst=true;
    private long lastAddTime;
    /**
     * Kept across spawnImage calls and touches, so consecutive spawns rotate through the four
     * columns.
     */
    private int columnIndex;

    public EggFramePart(Context context, long duration) {
        super(context, duration);
        // Bitmaps are decoded only when this call reports true, so instances created while the
        // array is already filled reuse it.
        if(addCreateObjectRecord(EggFramePart.class)){
            for(int i=0;i<imagePaths.length;i++){
                //根据图片路径获取图片
                bitmaps[i] = getImageFromAssets(imagePaths[i]);
            }
        }
    }

    /**
     * 生成下落的图片
     * @param time 开始时间
     * @param type 0：鸡蛋，1：金色爱心
     */
    private void spawnImage(long time,int type){
        if(bitmaps==null) return;
        AnimImage animImage=new AnimImage(context);
        List<Bitmap> list=new ArrayList<>();
        int index=0;
        if (type==0){
            // In imagePaths, indices 0..5 are egg images and 6..8 are heart images.
            index=random.nextInt(6);
        }else {
            index=6+random.nextInt(3);
        }
       list.add(bitmaps[index]);
        animImage.setImages(list);
        // The cast happens before the division, so duration 2000 gives a start delay of 0..999 and
        // an end exactly duration later; nextInt throws when the bound is 0 or less, for example
        // when duration is below 2.
        time+=random.nextInt((int)duration/2);
        animImage.setStartTime(time);
        animImage.setEndTime(time + duration);
        // Widths and positions are given in a 1080-wide reference and converted through
        // getIValueFromRelative.
        int spreadWidth=getIValueFromRelative(1080.0F);
        int pxWidth = 0;
        if (type==0){
             // Eggs are 100..119 reference units wide and hearts 10..19, before conversion.
             pxWidth =getIValueFromRelative(100.0F)+ random.nextInt(getIValueFromRelative(20.0F));
        }else {
             pxWidth =getIValueFromRelative(10.0F)+ random.nextInt(getIValueFromRelative(10.0F));
        }
        // Columns cycle 0, 1, 2, 3 across calls but land in quarters 0, 2, 1, 3 of spreadWidth. For
        // example, spreadWidth 1080 gives column 1 a left edge in 540..809 before centering by
        // pxWidth/2.
        if (columnIndex==0){
            int width=spreadWidth/4;

            animImage.setX(random.nextInt(width)-pxWidth/2);
            columnIndex=1;
        }else if (columnIndex==1){
            int width=spreadWidth/2;
            animImage.setX(width+random.nextInt(width/2)-pxWidth/2);
            columnIndex=2;
        }else if (columnIndex==2){
            int width=spreadWidth/4;
            animImage.setX(width+random.nextInt(width)-pxWidth/2);
            columnIndex=3;
        }else if (columnIndex==3){
            int width=spreadWidth/4;
            animImage.setX(spreadWidth*3/4+random.nextInt(width)-pxWidth/2);
            columnIndex=0;
        }
        animImage.setShowWidth(pxWidth);

        List<ValueAnimator> valueAnimatorList=new ArrayList<>();
        // Falls from 300 reference units above the top to 600 below it, at a constant speed over
        // the full duration (see setAnim).
        ObjectAnimator objectAnimator=ObjectAnimator.ofFloat(animImage,"y",new float[]{-getIValueFromRelative(300),getIValueFromRelative(600)});
        setAnim(objectAnimator,duration);
        valueAnimatorList.add(objectAnimator);
        // The six equally spaced keyframes hold 255 until fraction 0.8 and then fade to 0.
        // DecelerateInterpolator makes the fraction rise quickly at first, so 0.8 is reached near
        // 55% of the duration, and the fade takes roughly the last 45%.
        ObjectAnimator alphaObjectAnimator= ObjectAnimator.ofInt(animImage, "alpha", new int[]{255, 255, 255, 255, 255, 0});
        alphaObjectAnimator.setDuration(duration);
        alphaObjectAnimator.setInterpolator(new DecelerateInterpolator());
        alphaObjectAnimator.setRepeatCount(0);
        valueAnimatorList.add(alphaObjectAnimator);
        animImage.setAlpha(255);
        animImage.setAnimators(valueAnimatorList);
        animImages.add(animImage);
    }

    private void setAnim(ObjectAnimator objectAnimator,long duration){
        objectAnimator.setDuration(duration);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        // Every instance returns the same hash; equals is not overridden, so instances still
        // compare by identity.
        return "EggFramePart".hashCode();
    }

    @Override
    public void onRelease() {
        if (delCreateObjectRecord(EggFramePart.class)) {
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
    public void onTouch(float screenX, float screenY, long time) {
        if (isFirst){
            for (int i=0;i<6;i++){
                // time - startTime turns the touch time into time relative to this part.
                spawnImage(time-startTime,0);
            }
            for (int i=0;i<12;i++){
                spawnImage(time-startTime,1);
            }

            // Setting lastAddTime here makes the check below fail on this same call, so the first
            // touch spawns one batch, not two.
            isFirst=false;
            lastAddTime=time;
        }
        // With duration 2000, a continuous touch spawns a new batch of 18 images every time more
        // than 1000 has elapsed.
        if( Math.abs(time-lastAddTime)>duration/2){
            for (int i=0;i<6;i++){
                spawnImage(time-startTime,0);
            }
            for (int i=0;i<12;i++){
                spawnImage(time-startTime,1);
            }
            lastAddTime=time;
        }
    }

}
