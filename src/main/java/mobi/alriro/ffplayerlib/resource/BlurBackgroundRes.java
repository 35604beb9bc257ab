package mobi.alriro.ffplayerlib.resource;

import android.graphics.Bitmap;

import mobi.alriro.ffplayerlib.mementos.BackgroundMemento;

/** A blurred copy of the current frame behind the video. */
public class BlurBackgroundRes extends BackgroundRes {
    private static final int BLUR_STEP = 16;

    /** The frame blurred: shrunk 16 times and stretched back with filtering. */
    public Bitmap createBlurBitmap(Bitmap frame) {
        Bitmap small = Bitmap.createScaledBitmap(frame, Math.max(1, frame.getWidth() / BLUR_STEP),
                Math.max(1, frame.getHeight() / BLUR_STEP), true);
        Bitmap blur = Bitmap.createScaledBitmap(small, frame.getWidth(), frame.getHeight(), true);
        if (small != frame && small != blur) {
            small.recycle();
        }
        return blur;
    }

    @Override
    public BackgroundMemento createMemento() {
        BackgroundMemento m = super.createMemento();
        m.setBlur(true);
        return m;
    }
}
