/*
 * Spawns ghost sprites that fly across the canvas along randomized paths while touches keep
 * arriving. onTouch decides when to spawn, trying two ghosts at a time. addGhostImage builds each
 * AnimImage with a move animator and a fade animator, then appends it to the inherited animImages
 * list. The move animator is driven by GhostPathPositionListener along a measured Path. The six
 * ghost bitmaps are static and shared by all instances. They are loaded in the constructor and
 * recycled in onRelease, each only when the inherited create/delete record call returns true. Path
 * coordinates use a 1080-unit reference, scaled to the canvas by getFWidthFromRelative and
 * getFHeightFromRelative.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class GhostFramePart extends AbsTouchAnimPart {

    private static String[] framePaths = {"frame/wh_ghost/001.webp", "frame/wh_ghost/002.webp", "frame/wh_ghost/003.webp", "frame/wh_ghost/004.webp", "frame/wh_ghost/005.webp", "frame/wh_ghost/006.webp"};
    private static Bitmap[] bitmaps = new Bitmap[framePaths.length];
    private long lastAddTime;
    private boolean isFirst = true;


    public GhostFramePart(Context context, long duration) {
        super(context, duration);

        if (addCreateObjectRecord(GhostFramePart.class)) {
            for (int i = 0; i < framePaths.length; i++) {
                bitmaps[i] = getImageFromAssets(framePaths[i]);
            }
        }
    }

    @Override
    public int hashCode() {
        return "HWGhostFramePart".hashCode();
    }

    private void setAnim(ValueAnimator animator, long duration) {
        animator.setDuration(duration);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setRepeatCount(0);
    }

    @Override
    public void onRelease() {
        // Recycling happens only when delCreateObjectRecord returns true. The slots are then
        // nulled, so addGhostImage returns early instead of using a recycled bitmap.
        if (delCreateObjectRecord(GhostFramePart.class)) {
            for (Bitmap bitmap : bitmaps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            for (int i = 0; i < bitmaps.length; i++) {
                bitmaps[i] = null;
            }
        }
    }

    @SuppressLint("AnimatorKeep")
    private void addGhostImage(long time) {
        if (bitmaps == null) {
            return;
        }

        AnimImage animImage = new AnimImage(context);

        List<Bitmap> tmpFrames = new ArrayList<Bitmap>();
        float startX = 0;
        float startY = 0;

        int ghostIndex = random.nextInt(bitmaps.length);
        if (bitmaps[ghostIndex] == null || bitmaps[ghostIndex].isRecycled()) {
            return;
        }

        tmpFrames.add(bitmaps[ghostIndex]);
        animImage.setImages(tmpFrames);

        // Staggers the start by a random 0 to duration/2 - 1 after time. The cast binds before the
        // division, and nextInt needs a positive bound, so duration must be at least 2. Example:
        // duration 2000 and time 500 give a start in 500..1499 and an end 2000 later.
        long imageStartTime = time + random.nextInt((int) duration / 2);
        animImage.setStartTime(imageStartTime);
        animImage.setEndTime(imageStartTime + duration);

        int minSpDuration = (int) duration;

        float scale = 2.5f;
        // Shown 2.5 times the bitmap's pixel width, so a 120-pixel ghost is drawn 300 wide.
        int w = Math.round(tmpFrames.get(0).getWidth() * scale);

        List<ValueAnimator> animators = new ArrayList<ValueAnimator>();
        Path path = new Path();

        float px;
        float py;
        float endX = 0;
        float endY = 0;

        if (ghostIndex == 0) {
            // Starts right of center, at x 900 to 1179 and y 540 to 1039, and ends 1100 left and
            // 600 up. For example, (1000, 600) goes to (-100, 0), curving through a control point
            // 100 right of the end and 140 below the start.
            px = 900 + random.nextInt(280);
            py = 540 + random.nextInt(500);

            startX = px;
            startY = py;

            endX = px - 1100;
            endY = py - 600;

            startX = getFWidthFromRelative(startX);
            startY = getFHeightFromRelative(startY);
            endX = getFWidthFromRelative(endX);
            endY = getFHeightFromRelative(endY);
            path.moveTo(startX, startY);

            path.quadTo(endX + getFWidthFromRelative(100), startY + getFHeightFromRelative(140), endX, endY);
        } else if (ghostIndex == 1) {
            // Starts 201 to 300 units left of the canvas, then flies 1280 right and 700 up,
            // bending around a point 300 left of the end.
            px = -300 + random.nextInt(100);
            py = 700 + random.nextInt(380);

            startX = px;
            startY = py;

            endX = px + 1280;
            endY = py - 700;

            startX = getFWidthFromRelative(startX);
            startY = getFHeightFromRelative(startY);
            endX = getFWidthFromRelative(endX);
            endY = getFHeightFromRelative(endY);
            path.moveTo(startX, startY);

            path.quadTo(endX - getFWidthFromRelative(300), startY - getFHeightFromRelative(140), endX, endY);
        } else if (ghostIndex == 2) {
            // Start x is 100 minus 0..199, so -99 to 100. The control point shares the end's x and
            // sits 500 above the start.
            px = 100 - random.nextInt(200);
            py = 800 + random.nextInt(200);

            startX = px;
            startY = py;

            endX = px + 680;
            endY = py - 1100;

            startX = getFWidthFromRelative(startX);
            startY = getFHeightFromRelative(startY);
            endX = getFWidthFromRelative(endX);
            endY = getFHeightFromRelative(endY);
            path.moveTo(startX, startY);

            path.quadTo(endX, startY - getFHeightFromRelative(500), endX, endY);
        } else if (ghostIndex == 3) {
            // Same left-edge start as index 1, but higher. The end is drawn independently, at x
            // 700 to 1099 and y 0 to -199, on or above the top edge.
            px = -300 + random.nextInt(100);
            py = 500 + random.nextInt(380);

            startX = px;
            startY = py;

            endX = 700 + random.nextInt(400);
            endY = -random.nextInt(200);

            startX = getFWidthFromRelative(startX);
            startY = getFHeightFromRelative(startY);
            endX = getFWidthFromRelative(endX);
            endY = getFHeightFromRelative(endY);
            path.moveTo(startX, startY);

            path.quadTo(endX - getFWidthFromRelative(200), startY - getFHeightFromRelative(280), endX, endY);
        } else if (ghostIndex == 4) {
            // Rises in a straight vertical line from anywhere across the width, ending 300 to 399
            // units above the top edge.
            px = 150 + random.nextInt(930);
            py = 900 + random.nextInt(380);

            startX = px;
            startY = py;

            endX = px;
            endY = -300 - random.nextInt(100);

            startX = getFWidthFromRelative(startX);
            startY = getFHeightFromRelative(startY);
            endX = getFWidthFromRelative(endX);
            endY = getFHeightFromRelative(endY);
            path.moveTo(startX, startY);

            path.lineTo(endX, endY);
        } else if (ghostIndex == 5) {
            // The arc itself is the path. It lies on an oval from (-50, -80) to (900, 800), shrunk
            // on every side by a random 0 to 49 unit inset, and starts at 60 degrees, sweeping
            // 190.
            float left = -50;
            float top = -80;
            float right = 900;
            float bottom = 800;

            float ro = getFValueFromRelative(random.nextInt(50));

            path.addArc(new RectF(getFWidthFromRelative(left) + ro, getFHeightFromRelative(top) + ro, getFWidthFromRelative(right) - ro, getFHeightFromRelative(bottom) - ro), 60, 190);
        }

        PathMeasure measure = new PathMeasure();
        measure.setPath(path, false);
        ValueAnimator moveAnim = ValueAnimator.ofFloat(0, measure.getLength());
        setAnim(moveAnim, minSpDuration);
        moveAnim.addUpdateListener(new GhostPathPositionListener(this, measure, animImage));
        animators.add(moveAnim);

        animImage.setShowWidth(w);

        // Places the image at the path start before the first update. In the arc branch startX and startY
        // stay 0.
        animImage.setX(startX);
        animImage.setY(startY);

        // Seven keyframes make six equal spans under the linear timing set below: fade in over the
        // first sixth, hold, fade out over the last sixth. With duration 1200, each fade lasts
        // 200.
        ObjectAnimator alphaAnim = ObjectAnimator.ofInt(animImage, "alpha", 0, 255, 255, 255, 255, 255, 0);
        setAnim(alphaAnim, minSpDuration);
        // Must follow setAnim, which would otherwise leave ease-in, ease-out timing on the fade.
        alphaAnim.setInterpolator(new LinearInterpolator());
        animators.add(alphaAnim);
        animImage.setAlpha(255);

        animImage.setAnimators(animators);
        animImages.add(animImage);
    }


    @Override
    public void onTouch(float x, float y, long time) {
        // The first touch spawns at once and stamps lastAddTime, so the check below cannot fire on
        // that same call.
        if (isFirst) {
            for (int i = 0; i < 2; i++) {
                addGhostImage(time - startTime);
            }
            isFirst = false;
            lastAddTime = time;
        }

        // Afterwards a touch spawns only when more than a quarter of duration has passed since the
        // last spawn, e.g. more than 500 with duration 2000.
        if (Math.abs(time - lastAddTime) > duration / 4) {
            for (int i = 0; i < 2; i++) {
                addGhostImage(time - startTime);
            }
            lastAddTime = time;
        }
    }

    /**
     * Example: 540 reference units on a 720-wide canvas give 360.
     */
    public float getFWidthFromRelative(float dp) {
        float supportDp = 1080;
        return canvasWidth * (dp / supportDp);
    }

    /**
     * Heights share the 1080 reference with widths, so 540 on a 1920-high canvas gives 960.
     */
    public float getFHeightFromRelative(float dp) {
        float supportDp = 1080;
        return canvasHeight * (dp / supportDp);
    }
}
