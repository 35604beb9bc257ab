/*
 * Moves an AnimImage along a measured Path as a ValueAnimator runs, so the animator's value must
 * be a distance along that same path.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ValueAnimator;
import android.graphics.PathMeasure;

import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

class GhostPathPositionListener implements ValueAnimator.AnimatorUpdateListener {
    final GhostFramePart framePart;
    final PathMeasure mMeasure;
    final AnimImage animImage;

    GhostPathPositionListener(GhostFramePart framePart, PathMeasure measure, AnimImage image) {
        this.framePart = framePart;
        mMeasure = measure;
        animImage = image;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        float distance = ((Float) animator.getAnimatedValue()).floatValue();
        float pos[] = new float[2];
        // Only the position is needed, so no tangent array is passed. The point is in the canvas
        // units the path was built in.
        mMeasure.getPosTan(distance, pos, null);
        animImage.setX(pos[0]);
        animImage.setY(pos[1]);
    }
}
