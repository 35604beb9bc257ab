/*
 * Raises rows of dogs from the bottom of the frame in timed stages during the opening touches.
 * onTouch maps the elapsed time to a stage from stageTimes and adds eight dogs across the width
 * each time the stage changes. addDog places later stages' rows higher, slides each dog up over
 * its stage's span, then bounces it forever. The single shared bitmap is loaded and recycled under
 * the object record calls. Dogs have no end time, so rows pile up.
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

public class TksDogFramePart  extends AbsTouchAnimPart{
    /**
     * Upper bounds on elapsed time for each stage. stageIndex is the stage last spawned, and -1
     * before any.
     */
    private int[] stageTimes=new int[]{600,1100,1500,1900,2300,2500};
    private int stageIndex=-1;
    private static String[] dogPaths =new String[]{
            "frame/tks_dog/01.webp",
    };

    private static Bitmap[] dogBitmaps=new Bitmap[dogPaths.length];

    public TksDogFramePart(Context context, long totalTime) {
        super(context, totalTime);
        if (addCreateObjectRecord(TksDogFramePart.class)) {
            for (int i = 0; i < dogPaths.length; i++) {
                dogBitmaps[i]=getImageFromAssets(dogPaths[i]);
            }
        }
    }

    @Override
    public int hashCode() {
        return "TksDogFramePart".hashCode();
    }

    @Override
    public void onRelease() {
        if (delCreateObjectRecord(TksDogFramePart.class)) {
            for (Bitmap bitmap : dogBitmaps) {
                if(bitmap!=null&&!bitmap.isRecycled()){
                    bitmap.recycle();
                }
            }
            for (int i = 0; i < dogBitmaps.length; i++) {
                dogBitmaps[i]=null;
            }
        }
    }

    @Override
    protected void onTouch(float x, float y, long time) {
        long newTime=time-startTime;
        boolean add=false;
        // Picks the first stage whose bound is not below the elapsed time; for example, elapsed
        // 1200 gives stage 2. Past 2500 no stage matches and nothing is added. A stage that passes
        // between two touches is skipped, not filled in.
        for (int i = 0; i < stageTimes.length; i++) {
            if(newTime<=stageTimes[i]){
                if(stageIndex!=i){
                    stageIndex=i;
                    add=true;
                }
                break;
            }
        }
        if(add){
            for (int i = 0; i < 8; i++) {
                addDog(0, 0, time-startTime,i);
            }
        }
    }
    private void addDog(int tx, int ty, long time, int pos){

        if(dogBitmaps ==null){
            return;
        }
        AnimImage image=new AnimImage(context);
        List<Bitmap> imgList=new ArrayList<>();
        if(dogBitmaps[0]==null|| dogBitmaps[0].isRecycled()){
            return;
        }
        imgList.add(dogBitmaps[0]);
        image.setImages(imgList);
        time+=random.nextInt(200);
        image.setStartTime(time);
        image.setEndTime(Long.MAX_VALUE);
        int dogW =getIValueFromRelative(230);
        // In 1080-wide reference units, 154.28572 is 1080/7, so pos 0 gives 965 and pos 7 gives
        // -115, spacing the eight dogs evenly.
        float sx=1080-pos*154.28572f-230/2;
        float beatHeight=random.nextInt(20)+20;
        // Each stage raises the row by 1080/6 = 180: stage 0 sits at 1080 and stage 5 at 180.
        float sy=1080- 1080f/stageTimes.length*stageIndex;
        float dogWidth= dogW;
        float dogX=getFValueFromRelative(sx);
        float beatHeightA=getFValueFromRelative(beatHeight);
        float dogY=getFValueFromRelative(sy)-dogWidth;
        image.setShowWidth(dogWidth);
        image.setX(dogX);
        image.setY(dogY-dogWidth);
        List<ValueAnimator> anims = new ArrayList<>();
        // The slide-up lasts the stage's own span: 600 for stage 0, and 1500 - 1100 = 400 for
        // stage 2.
        long upDuration= stageTimes[stageIndex];
        if(stageIndex>0){
            upDuration=upDuration-stageTimes[stageIndex-1];
        }
        // Slides the dog up by one dog width, slowing as it arrives.
        ObjectAnimator popUp= ObjectAnimator.ofFloat(image,"y", dogY+dogWidth, dogY);
        popUp.setDuration(upDuration);
        popUp.setInterpolator(new DecelerateInterpolator());
        popUp.setRepeatCount(0);

        // Once the slide ends, the dog bounces down by 20 to 39 reference units and back, 400 per
        // pass, without end.
        ObjectAnimator beat= ObjectAnimator.ofFloat(image,"y",dogY, dogY+beatHeightA,dogY);
        beat.setStartDelay(upDuration);
        beat.setDuration(400);
        beat.setInterpolator(new LinearInterpolator());
        beat.setRepeatCount(ObjectAnimator.INFINITE);
        beat.setRepeatMode(ObjectAnimator.REVERSE);
        anims.add(popUp);
        anims.add(beat);
        ObjectAnimator alpha=ObjectAnimator.ofInt(image, "alpha", 0, 255);
        setAnim(alpha,400L);
        anims.add(alpha);
        // The dog starts invisible, and the alpha animator fades it in over 400.
        image.setAlpha(0);
        image.setAnimators(anims);
        // The new dog is placed at the front of animImages, ahead of every earlier image.
        ArrayList<AnimImage> earlierImages=new ArrayList<>(animImages);
        animImages.clear();
        animImages.add(image);
        animImages.addAll(earlierImages);
    }
    private void setAnim(ObjectAnimator animator,long time){
        animator.setDuration(time);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
    }
}
