/*
 * Builds a gold-snow overlay from three pools of bitmaps loaded from assets: swinging flakes,
 * flickering sparkles and small falling snow. On each onTouch call, the time since the last spawns
 * decides which kinds to add. Each add method builds an AnimImage with a random bitmap, size,
 * position and a set of property animators, then appends it to animImages. The bitmap arrays are
 * static, so every instance shares them. The constructor fills them and onRelease recycles and
 * clears them, but only when the object record call returns true.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.CycleInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

/**
 * Note：CdGoldSnowFramePart 金色飞雪
 */
public class CdGoldSnowFramePart  extends AbsTouchAnimPart {

    private static String[] flakePaths = new String[]{
            "frame/cd_goldsnow/01.webp",
            "frame/cd_goldsnow/02.webp",
            "frame/cd_goldsnow/05.webp",
            "frame/cd_goldsnow/06.webp",
    };
    private static String[] sparklePaths = new String[]{
            "frame/cd_goldsnow/03.webp",
            "frame/cd_goldsnow/04.webp"
    };
    private static String[] snowPaths = new String[]{
            "frame/cd_goldsnow/07.webp"
    };

    /**
     * Static, so shared by all instances. Entries stay null until a constructor loads them and go
     * back to null after release.
     */
    private static Bitmap[] flakeBitmaps;
    private static Bitmap[] sparkleBitmaps;
    private static Bitmap[] snowBitmaps;

    static {
        // Each array is sized to match its path list, so the loading loops and the random picks in
        // the add methods stay within bounds.
        flakeBitmaps = new Bitmap[flakePaths.length];
        sparkleBitmaps = new Bitmap[sparklePaths.length];
        snowBitmaps = new Bitmap[snowPaths.length];
    }

    public CdGoldSnowFramePart(Context context, long totalTime) {
        super(context, totalTime);
        // Bitmaps are decoded only when addCreateObjectRecord returns true; otherwise the
        // constructor leaves the shared arrays as they are.
        if (addCreateObjectRecord(CdGoldSnowFramePart.class)) {
            for (int i = 0; i < flakePaths.length; i++) {
                flakeBitmaps[i] = getImageFromAssets(flakePaths[i]);
            }

            for (int i = 0; i < sparklePaths.length; i++) {
                sparkleBitmaps[i] = getImageFromAssets(sparklePaths[i]);
            }

            // The bound uses snowBitmaps.length, which the static block sets equal to
            // snowPaths.length.
            for (int i = 0; i < snowBitmaps.length; i++) {
                snowBitmaps[i] = getImageFromAssets(snowPaths[i]);
            }
        }
    }

    @Override
    public int hashCode() {
        // Returns a constant, so every instance of this class has the same hash code.
        return "CDGoldSnowFramePart".hashCode();
    }

    @Override
    public void onRelease() {
        // Only when delCreateObjectRecord returns true, each non-null, unrecycled bitmap is
        // recycled and then every slot is nulled. The add methods return early on a null or
        // recycled entry, so nothing is drawn from a released slot.
        if (delCreateObjectRecord(CdGoldSnowFramePart.class)) {
            for (Bitmap bitmap : flakeBitmaps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            for (int i = 0; i < flakeBitmaps.length; i++) {
                flakeBitmaps[i] = null;
            }
            for (Bitmap bitmap : sparkleBitmaps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            for (int i = 0; i < sparkleBitmaps.length; i++) {
                sparkleBitmaps[i] = null;
            }
            for (Bitmap bitmap : snowBitmaps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            for (int i = 0; i < snowBitmaps.length; i++) {
                snowBitmaps[i] = null;
            }
        }

    }

    /**
     * lastAddTime paces the sparkles and lastSpawnTime paces flakes and snow; the first touch
     * seeds both.
     */
    private long lastAddTime;
    private long lastSpawnTime;
    private boolean isFirst = true;

    @Override
    protected void onTouch(float x, float y, long time) {
        // The first touch fills the scene at once with one sparkle, one flake and eight
        // snowflakes, then sets both timers so the interval checks below measure from it.
        if (isFirst) {
            addBrightnessSparkle(0, 0, time - startTime);//补充亮光
            addSwingingFlake(0, 0, time - startTime);//摇摆片片
            for (int i = 0; i < 8; i++) addFallingSnow(0, 0, time - startTime);//下落雪花
            isFirst = false;
            lastAddTime = time;
            lastSpawnTime = time;
        }
        // A new sparkle is added once more than a tenth of duration has passed; with a duration of
        // 3000 that is any touch more than 300 after the last sparkle.
        if (Math.abs(time - lastAddTime) > duration / 10) {
            addBrightnessSparkle(0, 0, time - startTime);//补充亮光
            lastAddTime = time;
        }
        // Flakes and snow come far more often, once more than a hundredth of duration has passed,
        // which is 30 for a duration of 3000.
        if (Math.abs(time - lastSpawnTime) > duration / 100) {
            addFallingSnow(0, 0, time - startTime);//下落雪花
            addSwingingFlake(0, 0, time - startTime);//摇摆片片
            lastSpawnTime = time;
        }
    }


    //亮光
    private void addBrightnessSparkle(int tx, int ty, long time) {

        if(CdGoldSnowFramePart.sparkleBitmaps==null){
            return;
        }

        AnimImage image = new AnimImage(context);
        List<Bitmap> imgList = new ArrayList<>();

        int pos = random.nextInt(CdGoldSnowFramePart.sparkleBitmaps.length);//随机获取某一片
        if(CdGoldSnowFramePart.sparkleBitmaps[pos]==null ||
                CdGoldSnowFramePart.sparkleBitmaps[pos].isRecycled()){
            return;
        }
        imgList.add(CdGoldSnowFramePart.sparkleBitmaps[pos]);
        image.setImages(imgList);
        // The start is pushed back by 0 to 299 so a sparkle does not begin exactly on the touch
        // time.
        time += random.nextInt(300);
        image.setStartTime(time);
        image.setEndTime(time + duration);
        image.setAlpha(200);
        // Width is 40 plus 0 to 79 in relative units, each part converted by
        // getIValueFromRelative.
        image.setShowWidth(getIValueFromRelative(40) + getIValueFromRelative(random.nextInt(80)));
        // A canvas side below 20 is raised to 20 before it is used as a random bound.
        int randwidth = (int) canvasWidth < 20 ? 20 : (int) canvasWidth;
        int randheight = (int) canvasHeight < 20 ? 20 : (int) canvasHeight;
        image.setX(random.nextInt(randwidth - 30));
        float minY = (canvasHeight / 4.0f);//起始点不高于画面上方四分之一处
        // With canvasHeight 1920, minY is 480 and nextInt gets 1920 - 30 - 480 = 1410, so y lands
        // in 480 to 1889, keeping the sparkle 30 above the bottom.
        image.setY(minY + random.nextInt((int) (randheight - 30 - minY)));

        //动画
        List<ValueAnimator> anims = new ArrayList<>();
        // One random shift of 0 to 9 is added to every brightness keyframe, so different sparkles
        // flicker at slightly different levels.
        int brightShift = random.nextInt(10);

        // The keyframes run from 35+shift through peaks of 90+shift. Each pass lasts duration/15
        // and repeats in reverse without end, so the flicker continues while alpha fades on its
        // own.
        ObjectAnimator bright = ObjectAnimator.ofInt(image, "brightness", 25 + 10 + brightShift, 90 + brightShift,
                60 + brightShift, 75 + brightShift, 69 + brightShift, 29 + 10 + brightShift, 69 + brightShift,
                75 + brightShift, 69 + brightShift, 90 + brightShift, 60 + brightShift, 75 + brightShift, 90 + brightShift);
        bright.setDuration(duration / 15);
        bright.setRepeatCount(ObjectAnimator.INFINITE);//无限循环
        bright.setRepeatMode(ObjectAnimator.REVERSE);//一次正序一次逆序
        anims.add(bright);

        // Alpha starts between 116 and 175 and reaches 0 after the full duration, which matches
        // the end time set above.
        ObjectAnimator alpha = ObjectAnimator.ofInt(image, "alpha", 116 + random.nextInt(60), 0);
        alpha.setDuration(duration);
        anims.add(alpha);
        image.setAnimators(anims);
        animImages.add(image);
    }

    //摇动片片(左右摇动,位置随机)
    private void addSwingingFlake(int tx, int ty, long time) {

        if(CdGoldSnowFramePart.flakeBitmaps==null){
            return;
        }

        AnimImage image = new AnimImage(context);
        List<Bitmap> imgList = new ArrayList<>();
        int pos = random.nextInt(CdGoldSnowFramePart.flakeBitmaps.length);//随机获取某一片
        if(CdGoldSnowFramePart.flakeBitmaps[pos]==null
                || CdGoldSnowFramePart.flakeBitmaps[pos].isRecycled()){
            return;
        }

        imgList.add(CdGoldSnowFramePart.flakeBitmaps[pos]);
        image.setImages(imgList);
        // The start is the elapsed time scaled by 1.5 plus up to duration/60 of jitter; for time
        // 1000 and duration 3000 it lands in 1500 to 1549.
        time = (long) (time * 1.5) + random.nextInt((int) (duration / 60));
        long end = time + duration;
        image.setStartTime(time);
        image.setEndTime(end);

        // Indices 0 and 3 are 01.webp and 06.webp in flakePaths. These get the larger width range.
        if (pos == 0 || pos == 3) {
            image.setShowWidth(getIValueFromRelative(random.nextInt(60)) + getIValueFromRelative(90));//随机宽在90~150
        } else {
            image.setShowWidth(getIValueFromRelative(random.nextInt(60)) + getIValueFromRelative(39));//随机宽在39~99
        }

        int randwidth = (int) canvasWidth;
        int randheight = (int) canvasHeight;
        // x spans the whole width. startY comes from the top half, because the random height is
        // halved.
        image.setX(random.nextInt(randwidth));
        float startY = random.nextInt(randheight) / 2;
        image.setY(startY);

        List<ValueAnimator> anims = new ArrayList<>();
        ObjectAnimator alpha = ObjectAnimator.ofInt(image, "alpha", 118 + random.nextInt(60), 0);
        // The flake fades out over its whole life, as long as its motion runs.
        alpha.setDuration(duration);
        anims.add(alpha);

        // The swing offset is 10 to 24 relative units, to the left or right with equal odds.
        int offset_x;//片片飞行的宽度变化
        if (random.nextInt(2) == 0) {
            offset_x = -getIValueFromRelative(10) - getIValueFromRelative(random.nextInt(15));
        } else {
            offset_x = getIValueFromRelative(10) + getIValueFromRelative(random.nextInt(15));
        }
        //飞行移动
        ObjectAnimator flyX = ObjectAnimator.ofFloat(image, "x", image.getX() + offset_x);
        flyX.setDuration(duration);
        flyX.setInterpolator(new CycleInterpolator(1f));//摆动1次,左一次右一次
        anims.add(flyX);

        // Flakes sink linearly from startY and stop 200 relative units above the bottom edge.
        float h = canvasHeight - getIValueFromRelative(200);
        ObjectAnimator flyY = ObjectAnimator.ofFloat(image, "y", startY, h);
        flyY.setDuration(duration);
        flyY.setInterpolator(new LinearInterpolator());
        anims.add(flyY);

        // The total spin is 60 to 109 degrees, clockwise or anticlockwise with equal odds.
        int r = random.nextInt(2) == 0 ? (-60 - random.nextInt(50)) : 60 + random.nextInt(50);
        ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(image, "rotate", 0, r);
        rotateAnim.setDuration(duration);
        anims.add(rotateAnim);
        image.setAnimators(anims);
        animImages.add(image);
    }

    //下落雪花(高度随机)
    private void addFallingSnow(int tx, int ty, long time) {

        if(CdGoldSnowFramePart.snowBitmaps==null){
            return;
        }

        AnimImage image = new AnimImage(context);
        List<Bitmap> imgList = new ArrayList<>();
        int pos = random.nextInt(CdGoldSnowFramePart.snowBitmaps.length);//随机获取某一片
        if(CdGoldSnowFramePart.snowBitmaps[pos]==null
                || CdGoldSnowFramePart.snowBitmaps[pos].isRecycled()){
            return;
        }

        imgList.add(CdGoldSnowFramePart.snowBitmaps[pos]);
        image.setImages(imgList);
        // Uses the same start scaling as the flakes: elapsed time times 1.5, plus up to
        // duration/60.
        long start = (long) (time * 1.5) + random.nextInt((int) (duration / 60));
        long end = start + duration;
        image.setStartTime(start);
        image.setEndTime(end);
        // Snow is the smallest item, 10 to 29 relative units wide.
        image.setShowWidth(getIValueFromRelative(random.nextInt(20)) + getIValueFromRelative(10));
        int randwidth = (int) canvasWidth;
        int randheight = (int) canvasHeight;
        int tw = random.nextInt(randwidth);
        int startY = random.nextInt(randheight) / 2;
        image.setX(tw);
        image.setY(startY);
        List<ValueAnimator> anims = new ArrayList<>();
        ObjectAnimator alpha = ObjectAnimator.ofInt(image, "alpha", 116 + random.nextInt(60), 0);
        alpha.setDuration(duration);
        anims.add(alpha);

        //下落
        ObjectAnimator flyY = ObjectAnimator.ofFloat(image, "y", startY, canvasHeight);
        flyY.setDuration(duration);
        flyY.setInterpolator(new LinearInterpolator());
        anims.add(flyY);

        image.setAnimators(anims);
        animImages.add(image);
    }
}
