/*
 * Fills the canvas with a mix of three kinds of sprite: snowflakes chosen from eight asset images
 * that drift, turn and scale, and two kinds built on one blurred white dot, short-lived bubbles
 * that either pulse or drift, and longer circles that fall to the bottom. onTouch adds an opening
 * burst and then small batches, and each add method builds an AnimImage with its own animators and
 * appends it to the inherited animImages list. The snowflake bitmaps and the dot bitmap are static
 * and shared; drawCircle makes the dot, and onRelease recycles it together with the assets.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class SnowflakeFramePart extends AbsTouchAnimPart {
	private static  String[] imagePaths = new String[] {"frame/cd_snowflake/01.png","frame/cd_snowflake/02.webp",
			"frame/cd_snowflake/03.webp","frame/cd_snowflake/04.webp","frame/cd_snowflake/05.webp",
			"frame/cd_snowflake/06.webp","frame/cd_snowflake/07.webp","frame/cd_snowflake/08.webp"};
	private static Bitmap[] imageBitmaps = new Bitmap[imagePaths.length];
	/**
	 * Drawn by drawCircle and shared by addBubble and addFallingCircle.
	 */
	private static Bitmap circleBitmap;
	private boolean isFirst = true;
	private long lastAddTime;

	public SnowflakeFramePart(Context context, long startTime) {
		super(context, startTime);
		// The dot is redrawn on every construction, outside the record check, so a new instance
		// has it again after an earlier onRelease recycled it.
		drawCircle();
		if(addCreateObjectRecord(SnowflakeFramePart.class)){
			for(int i=0; i<imagePaths.length;i++){
				imageBitmaps[i] = getImageFromAssets(imagePaths[i]);
			}
		}
	}

	@Override
	protected void onTouch(float x, float y, long t) {
		// The first touch adds 8 snowflakes, 8 falling circles and 10 bubbles, and it resets
		// lastAddTime so that the spacing check below does not fire again in the same call.
		if(isFirst){
			for(int i=0; i<8;i++){
				addSnowflake(0, 0, t - startTime);
				addFallingCircle(0, 0, t - startTime);
			}
			for(int i=0; i< 10;i++){
				addBubble(0, 0, t - startTime);
			}
			isFirst = false;
			lastAddTime = t;
		}
		// Later batches of one snowflake, one circle and three bubbles come every hundredth of the
		// duration; with a duration of 5000 that is every 50 ms.
		if(Math.abs(t-lastAddTime)>duration/100){
			addSnowflake(0, 0, t - startTime);
			addFallingCircle(0, 0, t - startTime);
			for(int i=0; i< 3;i++){
				addBubble(0, 0, t - startTime);
			}
			lastAddTime = t;
		}
	}
	
	
	private void addSnowflake(int x, int y, long touchTime) {
		if (imageBitmaps == null) {
			return;
		}
		AnimImage animImage = new AnimImage(context);
		List<Bitmap> bitmaps = new ArrayList<>();
		int imageIndex = random.nextInt(imageBitmaps.length);
		if (imageBitmaps[imageIndex] == null || imageBitmaps[imageIndex].isRecycled()) {
			return;
		} 
		bitmaps.add(imageBitmaps[imageIndex]);
		animImage.setImages(bitmaps);
		long sTime = touchTime + random.nextInt(300);
		animImage.setStartTime(sTime);
		animImage.setEndTime(sTime + duration);
		animImage.setAlpha(200);

		
		int showWidth;
		// The size depends on the image: index 0 is drawn at 150 to 209 relative units, index 2 at
		// 35 to 49, and the others at 50 to 89.
		if(imageIndex == 0){
			showWidth = getIValueFromRelative(150) + getIValueFromRelative(random.nextInt(60));
		}else if(imageIndex == 2){
			showWidth = getIValueFromRelative(35) + getIValueFromRelative(random.nextInt(15));
		}else{
			showWidth = getIValueFromRelative(50) + getIValueFromRelative(random.nextInt(40));
		}
		
		// Both canvas sizes must be at least 1, because nextInt throws for a bound that is zero or
		// negative.
		animImage.setX(random.nextInt((int)canvasWidth));
		animImage.setShowWidth(showWidth);
		
		animImage.setY(random.nextInt((int)canvasHeight));
		animImage.setRotate(random.nextInt(2) == 0 ? -random.nextInt(30): random.nextInt(30));

		List<ValueAnimator> animators = new ArrayList<>();
		
		int x1 = random.nextInt((int)canvasWidth);
		int y1 = random.nextInt((int)canvasHeight);
		
		// The opacity starts at 100 to 169, so the alpha set earlier is replaced once this
		// animator runs, and it fades to 0 over the full life.
		ObjectAnimator alphaAnimator = ObjectAnimator.ofInt(animImage, "alpha", new int[] { random.nextInt(70) + 100, 0 });
		alphaAnimator.setDuration(duration);
		animators.add(alphaAnimator);
		
		// Turns from 0 to 50 to 99 degrees in a random direction.
		ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(animImage, "rotate",new float[] {0,random.nextInt(2) == 0 ? (-50- random.nextInt(50)): 50+random.nextInt(50) });
		rotateAnimator.setDuration(duration);
		animators.add(rotateAnimator);
		
		ObjectAnimator scaleXAnimator=null,scaleYAnimator=null;
		
		int variant = random.nextInt(2);
		// Variant 0 shrinks the sprite to 0.3 of its size and variant 1 grows it to 1.3. Both sway
		// sideways once by 10 to 24 relative units and sink by 100 to 299.
		if(variant == 0){
			 scaleXAnimator = ObjectAnimator.ofFloat(animImage,
					"xScale" , new float[] { 1f, 0.3f });
			 scaleYAnimator = ObjectAnimator.ofFloat(animImage,
					"yScale", new float[] { 1f, 0.3f });
			
			int iSign = random.nextInt(2) == 0 ? -1 : 1;
			int pX = iSign * (getIValueFromRelative(10) + getIValueFromRelative(random.nextInt(15)));
			
			ObjectAnimator xAnimator = ObjectAnimator.ofFloat(animImage,
					"x", new float[] { animImage.getX() + pX });
			xAnimator.setDuration(duration);
			// CycleInterpolator(1) runs one full sine cycle, so x swings to +pX and then -pX and
			// finishes where it started.
			xAnimator.setInterpolator(new CycleInterpolator(1));
			animators.add(xAnimator);
			
			int pY = getIValueFromRelative(100 + random.nextInt(200));
			ObjectAnimator yAnimator = ObjectAnimator.ofFloat(animImage,
					"y", new float[] { animImage.getY() + pY });//下降距离
			yAnimator.setDuration(duration);
			animators.add(yAnimator);
		}else if(variant == 1){
			 scaleXAnimator = ObjectAnimator.ofFloat(animImage, "xScale", new float[] { 1f, 1.3f });
			 scaleYAnimator = ObjectAnimator.ofFloat(animImage, "yScale", new float[] { 1f, 1.3f });
			
			int iSign = random.nextInt(2) == 0 ? -1 : 1;
			int pX = iSign * (getIValueFromRelative(10) + getIValueFromRelative(random.nextInt(15)));
			
			ObjectAnimator xAnimator = ObjectAnimator.ofFloat(animImage, "x", new float[] { animImage.getX() + pX });
			xAnimator.setDuration(duration);
			xAnimator.setInterpolator(new CycleInterpolator(1));
			animators.add(xAnimator);
			
			int pY = getIValueFromRelative(100 + random.nextInt(200));
			ObjectAnimator yAnimator = ObjectAnimator.ofFloat(animImage,  "y", new float[] { animImage.getY() + pY});//下降距离
			
			yAnimator.setDuration(duration);
			animators.add(yAnimator);
		}
		// Only guards variant values other than 0 or 1, which nextInt(2) never returns.
		if(scaleXAnimator !=null && scaleYAnimator !=null){
			scaleXAnimator.setDuration(duration);
			scaleYAnimator.setDuration(duration);
			animators.add(scaleXAnimator);
			animators.add(scaleYAnimator);
		}
		animImage.setAnimators(animators);
		animImages.add(animImage);
	}

	private void addBubble(int x, int y, long touchTime) {
		if (circleBitmap == null) {
			return;
		}
		AnimImage animImage = new AnimImage(context);
		List<Bitmap> bitmaps = new ArrayList<>();
		bitmaps.add(circleBitmap);
		animImage.setImages(bitmaps);
		// The start time is scaled by 1.5 and jittered by up to duration/60; with touchTime 1000
		// and duration 6000 the bubble starts at 1500 to 1599 and lives for 1500 ms. The duration
		// must be at least 60, or nextInt gets a zero bound and throws.
		long sTime = (long)(touchTime*1.5) + random.nextInt((int) (duration / 60));
		long eTime = sTime + duration / 4;
		animImage.setStartTime(sTime);
		animImage.setEndTime(eTime);
		// The width mixes raw pixels (0 to 49) with 40 relative units.
		int showWidth = random.nextInt(50)+ getIValueFromRelative(40);
		animImage.setShowWidth(showWidth );
		animImage.setX(random.nextInt((int) canvasWidth));//x
		animImage.setY(random.nextInt((int) canvasHeight));//y
		
		List<ValueAnimator> animators = new ArrayList<>();
		int variant = random.nextInt(2);
		// Variant 0 pulses: the width and the alpha animate over duration/5. Variant 1 drifts
		// sideways by up to 49 relative units and down by 100, then fades after holding 150 for
		// the first half.
		if (variant == 0) {
			
			ObjectAnimator widthAnimator = ObjectAnimator.ofFloat(animImage, "showWidth",
					new float[] {  showWidth + getIValueFromRelative( random.nextInt(50)), showWidth + getIValueFromRelative( 50 + random.nextInt(100)) });//呼吸时，改width
			widthAnimator.setDuration(duration / 5);
			animators.add(widthAnimator);
			
			ObjectAnimator alphaAnimator = ObjectAnimator.ofInt(animImage,
					"alpha", new int[] { 100 + random.nextInt(50), 50 });//呼吸时，改aplha
			alphaAnimator.setDuration(duration / 5);
			alphaAnimator.setInterpolator(new DecelerateInterpolator());//设置 快出慢入
			animators.add(alphaAnimator);
		} else {
			//通过x方向移动
			int iSign = random.nextInt(2) == 0 ? -1 : 1;
			int pX = iSign * getIValueFromRelative(random.nextInt(50));
			ObjectAnimator xAnimation = ObjectAnimator.ofFloat(animImage, "x",
					new float[] { animImage.getX(), animImage.getX() + pX });//x方向移动
			xAnimation.setDuration(duration / 4);
			animators.add(xAnimation);
			
			int pY = getIValueFromRelative(100);
			ObjectAnimator yAnimation = ObjectAnimator.ofFloat(animImage, "y",
					new float[] { animImage.getY(), animImage.getY() + pY });//y方法移动
			
			yAnimation.setDuration(duration / 4);
			animators.add(yAnimation);
			ObjectAnimator alphaAnimator = ObjectAnimator.ofInt(animImage,
					"alpha", new int[] {150, 150,0});
			alphaAnimator.setDuration(duration / 4);
			alphaAnimator.setInterpolator(new DecelerateInterpolator());//设置 快出慢入
			animators.add(alphaAnimator);
		}
		animImage.setAnimators(animators);
		animImages.add(animImage);
	}

	private void addFallingCircle(int x, int y, long touchTime) {

		if (circleBitmap == null) {
			return;
		}
		AnimImage animImage = new AnimImage(context);
		List<Bitmap> bitmaps = new ArrayList<>();
		bitmaps.add(circleBitmap);
		animImage.setImages(bitmaps);
		// Uses the same start formula as addBubble, but the circle lives for the whole duration.
		long sTime = (long)(touchTime*1.5) + random.nextInt((int) (duration / 60));
		long eTime = sTime + duration;
		animImage.setStartTime(sTime);
		animImage.setEndTime(eTime);
		int showWidth = random.nextInt(20) + getIValueFromRelative(30);
		animImage.setShowWidth(showWidth );
		animImage.setX(random.nextInt((int) canvasWidth));
		// Starting in the top half of the canvas gives the fall down to canvasHeight some
		// distance.
		animImage.setY(random.nextInt((int) canvasHeight) / 2);

		List<ValueAnimator> animators = new ArrayList<>();
		ObjectAnimator alphaAnimator = ObjectAnimator.ofInt(animImage, "alpha", new int[] { 180, 0 });
		alphaAnimator.setDuration(duration);
		alphaAnimator.setInterpolator(new DecelerateInterpolator());//设置 快出慢入
		animators.add(alphaAnimator);

		//向下滚动效果
		ObjectAnimator yAnimation = ObjectAnimator.ofFloat(animImage, "y",	new float[] {animImage.getY(),canvasHeight});
		yAnimation.setDuration(duration);
		animators.add(yAnimation);

		animImage.setAnimators(animators);
		animImages.add(animImage);

	}

	public void drawCircle() {
		// The 70 px square leaves room around the radius-15 circle at (40,40) and its 3 px blur,
		// which spans about 22 to 58 px.
		circleBitmap = Bitmap.createBitmap(70, 70, Bitmap.Config.ARGB_8888);
		Canvas newcanvas = new Canvas(circleBitmap);
		Paint newpaint = new Paint();
		newpaint.setColor(Color.WHITE);
		newpaint.setAntiAlias(true);
		newpaint.setMaskFilter(new BlurMaskFilter(3, BlurMaskFilter.Blur.NORMAL));
		newcanvas.drawCircle(40, 40, 15, newpaint);
	}

	@Override
	public int hashCode() {
		return "CDSnowflakeFramePart".hashCode();
	}
	
	@Override
	public void onRelease() {
		// After recycling, the nulled slots and the null dot make the add methods return without
		// adding anything.
		if(delCreateObjectRecord(SnowflakeFramePart.class)){
			for(Bitmap bitmap:imageBitmaps){
				if(bitmap!=null&&!bitmap.isRecycled()){
					bitmap.recycle();
				}
			}
			for(int i=0;i<imageBitmaps.length;i++){
				imageBitmaps[i] = null;
			}
			if(circleBitmap!=null&&!circleBitmap.isRecycled()){
				circleBitmap.recycle();
				circleBitmap = null;
			}
		}
	}
}
