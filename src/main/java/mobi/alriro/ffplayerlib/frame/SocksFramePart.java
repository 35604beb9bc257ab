/*
 * Hangs a row of eight sock images on vertical strings, each bobbing up and down indefinitely, and
 * scatters blinking dots over the top area. On its first touch onTouch adds every dot and sock,
 * and after that it adds a dot at a set interval. onDraw lets the base class paint the images,
 * then draws a white line from the top edge down to each SockImage, using that image's own offsets
 * so the line meets the picture. The bitmaps are static and shared, loaded only when
 * addCreateObjectRecord returns true and recycled only when delCreateObjectRecord returns true.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.player.PlayerSettings;
import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class SocksFramePart extends AbsTouchAnimPart {
	private static  String[] imagePaths = new String[] {"frame/cd_socks/01.webp","frame/cd_socks/02.webp",
			"frame/cd_socks/03.webp","frame/cd_socks/04.webp","frame/cd_socks/05.webp",
			"frame/cd_socks/09.webp","frame/cd_socks/06.webp","frame/cd_socks/07.webp"};
	private static  String[] dotPaths = new String[] {"frame/cd_socks/1.webp"};
	private static Bitmap[] socksBitmaps = new Bitmap[imagePaths.length];
	private static Bitmap dotBitmap;
	private static Bitmap spareBitmap;
	
	public SocksFramePart(Context context, long startTime) {
		super(context, startTime);
		if(addCreateObjectRecord(SocksFramePart.class)){
			dotBitmap = getImageFromAssets(dotPaths[0]);
			for(int i=0; i<imagePaths.length;i++){
				socksBitmaps[i] = getImageFromAssets(imagePaths[i]);
			}
		}
		
		
		// Each instance has its own paint for the string lines drawn in onDraw.
		paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setAntiAlias(true);
	}

	@Override
	protected void onTouch(float x, float y, long t) {
		// The stroke width is recomputed on each touch as 6 units of a 1080-wide reference, which
		// is 3 on a 540-wide canvas. It stays 0 until the first touch.
		strokeWidth = getIWidthFromRelative(6);
		
		// The first touch adds one dot and one sock per bitmap, placing the eight socks in their
		// fixed slots; after that only dots are added.
		if(isFirst){
			addDot(0, 0, t - startTime);
			for(int i=0;i<socksBitmaps.length;i++){
				addSock(0, 0, t - startTime,i);
			}
			isFirst = false;
			lastAddTime = t;
		}
		// With a duration of 3000 a new dot is added once more than 200 ms have passed.
		if(Math.abs(t-lastAddTime)>duration/15){
			addDot(0, 0, t - startTime);
			lastAddTime = t;
		}
	}
	
	private void addDot(int x, int y, long touchTime) {

		if (dotBitmap == null) {
			return;
		}
		AnimImage animImage = new AnimImage(context);
		List<Bitmap> bitmaps = new ArrayList<>();
		if (dotBitmap == null || dotBitmap.isRecycled()) {
			return;
		} else {
			bitmaps.add(dotBitmap);
		}
		animImage.setImages(bitmaps);
		long eTime = touchTime + duration;
		animImage.setStartTime(touchTime);
		animImage.setEndTime(eTime);
		animImage.setAlpha(255);
		
		animImage.setShowWidth( getIValueFromRelative(20) + getIValueFromRelative(random.nextInt(30)));
		
		int canW = (int) canvasWidth;
		if(canW < 20) canW = 20;
		
		// x is drawn from 0 up to 30 less than the canvas width, and y covers 0 to 398 relative
		// units.
		animImage.setX(random.nextInt(canW-30) );
		animImage.setY(getIValueFromRelative(random.nextInt(399)));

		List<ValueAnimator> animators = new ArrayList<>();
		
		//闪烁的频率
		ObjectAnimator alphaAnimator = ObjectAnimator.ofInt(animImage, "alpha", new int[] { 
				255,106, 255, 106, 255, 106, 255, 106, 255, 106,0});
		// The eleven keyframes give ten equal linear steps, so the dot blinks five times between
		// 255 and 106 and fades out in the last tenth; with a duration of 3000 each step lasts 300
		// ms.
		alphaAnimator.setInterpolator(new LinearInterpolator());
		alphaAnimator.setDuration(duration);
		animators.add(alphaAnimator);

		animImage.setAnimators(animators);
		animImages.add(animImage);
	}
	
	public int getIWidthFromRelative(float r){
		// Math.round(540 * (135 / 1080f)) gives 68, the second sock's slot on a 540-wide canvas.
		return Math.round(canvasWidth *(r/1080F));//以1080宽为基准，转化为相对值
	}

	private int strokeWidth ;
	private Paint paint;
	
	@Override
	public int hashCode() {
		return "CDSocksFramePart".hashCode();
	}

	
	
	@Override
	public void onDraw(Canvas canvas, long t) {
		super.onDraw(canvas, t);
		// The logical coordinates are scaled to the actual canvas; a 1080 px canvas with a
		// canvasWidth of 540 doubles both the positions and the 3 px stroke.
		float zxRatio = canvas.getWidth()/this.canvasWidth;
		float strokeShuLineW = strokeWidth*zxRatio;
		
		paint.setStrokeWidth( strokeShuLineW );
		
		for (AnimImage ai: animImages) {
			if(ai instanceof SockImage){
				SockImage sockImage = (SockImage)ai;
				// The string runs down to the sock's horizontal center, moved by offsetX and by
				// half the stroke so that the line stays centered on that point.
				float x1 = sockImage.getX()+sockImage.getShowWidth()/2.0F - strokeShuLineW/2 + sockImage.getOffsetX();
				float y2 = sockImage.getY() + sockImage.getOffsetY();
				
				x1 *= zxRatio;
				y2 *= zxRatio;
				// The string takes the sock's current alpha, so it fades in with the sock.
				paint.setAlpha(ai.getAlpha());
				canvas.drawLine(x1, 0, x1, y2 , paint);
			}
		}
	
	}
	
	@Override
	public void onRelease() {
		// Recycling happens only when delCreateObjectRecord returns true; the nulled fields then
		// make addDot and addSock return early.
		if(delCreateObjectRecord(SocksFramePart.class)){
			if(dotBitmap!=null&&!dotBitmap.isRecycled()){
				dotBitmap.recycle();
				dotBitmap = null;
			}
			for(Bitmap bitmap:socksBitmaps){
				if(bitmap!=null&&!bitmap.isRecycled()){
					bitmap.recycle();
				}
			}
			for(int i=0;i<socksBitmaps.length;i++){
				socksBitmaps[i] = null;
			}
			if(spareBitmap!=null&&!spareBitmap.isRecycled()){
				spareBitmap.recycle();
				spareBitmap = null;
			}
		}
	}
	
	
	/**
	 * index selects both the bitmap and the slot, so it must lie between 0 and 7 or
	 * socksBitmaps[index] throws.
	 */
	private void addSock(int x, int y, long touchTime, int index) {
		if (socksBitmaps == null) {
			return;
		}
		SockImage animImage = new SockImage(context);
		List<Bitmap> bitmaps = new ArrayList<>();
		if (socksBitmaps[index] == null || socksBitmaps[index].isRecycled()) {
			return;
		} else {
			bitmaps.add(socksBitmaps[index]);
		}
		animImage.setImages(bitmaps);

		long sTime = touchTime + random.nextInt(1000);
		// With an end of Long.MAX_VALUE the sock stays on screen for as long as the part runs.
		long eTime = Long.MAX_VALUE;//一直显示
		animImage.setStartTime(sTime);
		animImage.setEndTime(eTime);
		
		// Uses the bitmap's pixel width, doubled when PlayerSettings.smallImageMode is set. It
		// takes 80% of that and scales it again below. A 100 px bitmap gives 80, which is 40 on a
		// 540-wide canvas.
		int w = socksBitmaps[index].getWidth();
		if (PlayerSettings.smallImageMode) {
			w *= 2;
		}

		float size = 0.8f;
		int showWidth = (int) (w*size);
		int x1;
		// Slots are spaced 135 units apart on the 1080 scale, from 0 to 945; index 3 is moved a
		// further 20 relative units to the right.
		if(index == 0){
			x1 = getIWidthFromRelative(0*135);
			animImage.setShowWidth( getIWidthFromRelative(showWidth) );//改大小
			animImage.setX(x1 );//x
		}else if(index == 1){
			x1 = getIWidthFromRelative(1*135);
			animImage.setShowWidth( getIWidthFromRelative(showWidth) );//改大小
			animImage.setX(x1 );//x
		}else if(index == 2){
			x1 = getIWidthFromRelative(2*135);
			animImage.setShowWidth( getIWidthFromRelative(showWidth) );//改大小
			animImage.setX(x1 );//x
		}else if(index == 3){
			x1 = getIWidthFromRelative(3*135);
			animImage.setShowWidth( getIWidthFromRelative(showWidth) );//改大小
			animImage.setX(x1 + getIValueFromRelative(20) );//x
		}else if(index == 4){
			x1 = getIWidthFromRelative(4*135);
			animImage.setShowWidth( getIWidthFromRelative(showWidth) );//改大小
			animImage.setX(x1  );//x
		}else if(index == 5){
			x1 = getIWidthFromRelative(5*135);	
			animImage.setShowWidth( getIWidthFromRelative(showWidth) );//改大小
			animImage.setX(x1  );//x
		}else if(index == 6){
			x1 = getIWidthFromRelative(6*135);
			animImage.setShowWidth(getIWidthFromRelative(showWidth) );//改大小
			animImage.setX(x1 );//x
		}else if(index == 7){
			x1 = getIWidthFromRelative(7*135);
			animImage.setShowWidth(getIWidthFromRelative(showWidth) );//改大小
			animImage.setX(x1);//x
		}
			
		animImage.setAlpha(255);

		List<ValueAnimator> animators = new ArrayList<>();
		
		//上下浮动
		ObjectAnimator yAnimator = ObjectAnimator.ofFloat(animImage, "y", new float[] { 0, getIValueFromRelative(100),0 });
		yAnimator.setDuration(duration);
		yAnimator.setInterpolator(new LinearInterpolator());
		yAnimator.setRepeatMode(ValueAnimator.REVERSE);
		yAnimator.setRepeatCount(ValueAnimator.INFINITE);
		animators.add(yAnimator);
		
		ObjectAnimator alphaAnimator = ObjectAnimator.ofInt(animImage, "alpha", new int[] { 0, 255 });
		alphaAnimator.setDuration(duration);
		animators.add(alphaAnimator);

		
		animImage.setAnimators(animators);
		animImages.add(animImage);
		
		
		// These per-image offsets shift where onDraw attaches the string so that it lines up with
		// each picture.
		if(index == 0){
			animImage.setOffsetX(getIWidthFromRelative(8));//基本上和图狠匹配
		}else if(index == 1){
			animImage.setOffsetX(-getIWidthFromRelative(14));
		}else if(index == 2){
			animImage.setOffsetX(-getIWidthFromRelative(4));
		}else if(index == 3){
			animImage.setOffsetX(getIWidthFromRelative(12));
		}else if(index == 4){
			animImage.setOffsetX(getIWidthFromRelative(4));
		}else if(index == 5){
			animImage.setOffsetX(-getIWidthFromRelative(6));
		}else if(index == 6){
			animImage.setOffsetX(getIWidthFromRelative(4));
		}else if(index == 7){
			animImage.setOffsetX(getIWidthFromRelative(4));
		}
		animImage.setOffsetY(getIWidthFromRelative(1));
	}
	
	/**
	 * Adds an offset for the string's anchor point, which only onDraw reads.
	 */
	class SockImage extends AnimImage{
		private float offsetX;
		private float offsetY;
		public SockImage(Context context) {
			super(context);
		}
		public void setOffsetX(float offsetX) {
			this.offsetX = offsetX;
		}
		public float getOffsetY() {
			return offsetY;
		}
		public float getOffsetX() {
			return offsetX;
		}
		
		public void setOffsetY(float offsetY) {
			this.offsetY = offsetY;
		}
	}
}
