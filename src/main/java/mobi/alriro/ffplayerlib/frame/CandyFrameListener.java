package mobi.alriro.ffplayerlib.frame;

import android.animation.ValueAnimator;

/**
 * Copies each animated int into minAddInterval, so the candy add interval follows
 * progressAnimator.
 */
class CandyFrameListener implements ValueAnimator.AnimatorUpdateListener {
    final CandyFramePart framePart;

    CandyFrameListener(CandyFramePart framePart) {
        this.framePart = framePart;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        framePart.minAddInterval = (int) animation.getAnimatedValue();
    }
}
