/*
 * Moves an AnimImage along a path: the animator's current float value is taken as a distance along
 * the measured path, and the point at that distance becomes the image's x and y.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ValueAnimator;
import android.graphics.PathMeasure;

import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

class PathPositionListener implements ValueAnimator.AnimatorUpdateListener {
    final AnimImage image;
    final PathMeasure measure;
    final PathAnimPart owner;
    PathPositionListener(PathAnimPart owner, PathMeasure measure, AnimImage image) {
        this.owner = owner;
        this.measure = measure;
        this.image = image;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float distance = (Float) animation.getAnimatedValue();
        float[] posF = new float[2];
        // A null tangent array asks getPosTan for the position only.
        measure.getPosTan(distance, posF, null);
        image.setX(posF[0]);// 把当前点的x坐标设置给image
        image.setY(posF[1]);// 把当前点的y坐标设置给image
    }
}
