/*
 * Spawns sprites, picked at random from three asset images, that drop from y = -100 to the bottom
 * of the canvas while swaying, turning and fading. onTouch adds a burst of six on its first call
 * and then two more each time enough time has passed; addFilbert builds each one as an AnimImage
 * with its own animators and appends it to the inherited animImages list. The bitmaps are static
 * and shared by every instance: they are loaded only when addCreateObjectRecord returns true and
 * recycled only when delCreateObjectRecord returns true.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class FilbertFramePart extends AbsTouchAnimPart {
	private static  String[] imagePaths = new String[] {"frame/tks_filbert/01.webp","frame/tks_filbert/02.webp","frame/tks_filbert/03.webp"};
	/**
	 * Shared across instances, one slot per path; a slot stays null until the constructor loads it
	 * and returns to null after onRelease.
	 */
	private static Bitmap[] imageBitmaps = new Bitmap[imagePaths.length];
	private boolean isFirst = true;
	private long lastAddTime;

	public FilbertFramePart(Context context, long duration) {
		super(context, duration);
		// Only the call that addCreateObjectRecord accepts loads the bitmaps, so other instances
		// reuse the static array as it stands.
		if(addCreateObjectRecord(FilbertFramePart.class)){
			for(int i=0; i<imagePaths.length;i++){
				imageBitmaps[i] = getImageFromAssets(imagePaths[i]);
			}
		}
	}

	@Override
	protected void onTouch(float x, float y, long t) {
		// The first touch seeds six sprites and sets lastAddTime, so the spacing check below does
		// not fire again in the same call.
		if(isFirst){
			for(int i=0; i<6;i++){
				addFilbert(0, 0, t - startTime);
			}
			isFirst = false;
			lastAddTime = t;
		}
		// Batches are spaced by a tenth of the duration; with a duration of 3000 two sprites are
		// added once more than 300 ms has passed since the last batch.
		if(Math.abs(t-lastAddTime)>duration/10){
			for(int i=0; i< 2;i++){
				addFilbert(0, 0, t - startTime);
			}
			lastAddTime = t;
		}
	}
	
	/**
	 * Skips the sprite when the chosen slot is null or recycled, for example after onRelease, so a
	 * touch never animates a freed bitmap.
	 */
	private void addFilbert(int x, int y, long touchTime) {
		if (imageBitmaps == null) {
			return;
		}
		AnimImage animImage = new AnimImage(context);
		List<Bitmap> bitmaps = new ArrayList<>();
		int iRandom = random.nextInt(imageBitmaps.length);
		if (imageBitmaps[iRandom] == null || imageBitmaps[iRandom].isRecycled()) {
			return;
		} 
		bitmaps.add(imageBitmaps[iRandom]);
		animImage.setImages(bitmaps);
		// Start times are jittered by 0 to 299 ms so that sprites from one batch do not move in
		// step, and each one lives for the full duration.
		long sTime = touchTime + random.nextInt(300);
		animImage.setStartTime(sTime);
		animImage.setEndTime(sTime + duration);
		
		List<ValueAnimator> animators = new ArrayList<>();
	
		int canW = getIValueFromRelative(1080);
		
		// Width is 55 to 64 units on the relative scale, and x is shifted left by half of it so
		// that the sprite is centered on the random point.
		float showWidth = getIValueFromRelative(55) + getIValueFromRelative(random.nextInt(10));

		
		animImage.setShowWidth(showWidth);
		
		float IX = random.nextInt(canW) - showWidth / 2;
		animImage.setX(IX );
		
		//设置旋转角度
		boolean negativeAngle = random.nextInt(2) == 0 ? true: false;
		// negativeAngle true gives -30 to -69. False gives 0 to 9.
		int angle =  negativeAngle?(-30-random.nextInt(40)): random.nextInt(10);
		animImage.setRotate(angle);


		//掉落效果
		ObjectAnimator yAnimation = ObjectAnimator.ofFloat(animImage, "y", new float[] { -100, canvasHeight });
		yAnimation.setDuration(duration);
		animators.add(yAnimation);
		
		//透明度
		ObjectAnimator alphaAnimator = ObjectAnimator.ofInt(animImage,
				"alpha", new int[] { 255,255,255,255,255,0 });
		// With six keyframes the fade fills the last fifth of the interpolated fraction, and the
		// decelerating curve reaches 0.8 at about 55% of the time, so the fade begins a little
		// past halfway.
		alphaAnimator.setDuration(duration);
		alphaAnimator.setInterpolator(new DecelerateInterpolator());//设置 快出慢入
		alphaAnimator.setRepeatCount(0);
		animators.add(alphaAnimator);
		
		//左右移动
		boolean negativeShift = random.nextInt(2) == 0 ? true: false;
		int rx = negativeShift?  -getIValueFromRelative(random.nextInt(80)):   getIValueFromRelative(random.nextInt(80));
		// With one value ObjectAnimator starts from the current x, and CycleInterpolator(3) swings
		// it out to +rx and -rx three times before it ends where it began.
		ObjectAnimator xAnimator = ObjectAnimator.ofFloat(animImage,
				"x", new float[] { animImage.getX() + rx});//x的最终位置
		xAnimator.setDuration(duration);
		xAnimator.setInterpolator(new CycleInterpolator(3));
		animators.add(xAnimator);
		
		//设置旋转效果
		boolean negativeRotate = random.nextInt(2) == 0;
		float jiaoXiangCha = getIValueFromRelative(50); 
		jiaoXiangCha += getIValueFromRelative(random.nextInt(300));
		float rotateAngle = negativeRotate ? (-jiaoXiangCha):(jiaoXiangCha);
		// The single target makes the turn run from the angle set above to plus or minus 50 to 349
		// relative units over the sprite's life.
		ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(animImage, "rotate",new float[] {  rotateAngle });
		rotateAnimator.setDuration(duration);
		animators.add(rotateAnimator);
		animImage.setAlpha(255);
		animImage.setAnimators(animators);
		animImages.add(animImage);
	}

	@Override
	public int hashCode() {
		// A constant string hash gives every instance the same hash code.
		return "TksFilbertFramePart".hashCode();
	}
	
	@Override
	public void onRelease() {
		// Recycling happens only when delCreateObjectRecord returns true; nulling the slots makes
		// addFilbert skip sprites from then on.
		if(delCreateObjectRecord(FilbertFramePart.class)){
			for(Bitmap bitmap:imageBitmaps){
				if(bitmap!=null&&!bitmap.isRecycled()){
					bitmap.recycle();
				}
			}
			for(int i=0;i<imageBitmaps.length;i++){
				imageBitmaps[i] = null;
			}
		}
	}
}
