/*
 * Forwards each animated int from a ValueAnimator into RoseFramePart.touchInterval, which sets the
 * gap between added roses.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ValueAnimator;

class IntValueUpdater implements ValueAnimator.AnimatorUpdateListener {
    final RoseFramePart framePart;

    IntValueUpdater(RoseFramePart framePart) {
        this.framePart = framePart;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        framePart.touchInterval = (int) animation.getAnimatedValue();
    }
}
