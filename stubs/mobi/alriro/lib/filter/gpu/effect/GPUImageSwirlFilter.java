package mobi.alriro.lib.filter.gpu.effect;

import android.graphics.PointF;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/** Stand-in for the GPU filter library's swirl effect: keeps the centre and flip it is given, renders nothing. */
public class GPUImageSwirlFilter extends GPUImageFilter {
    private PointF center = new PointF(0.5f, 0.5f);
    private int flip;

    public void setCenter(PointF center) {
        this.center = center;
    }

    public PointF getCenter() {
        return center;
    }

    public void setFlip(int flip) {
        this.flip = flip;
    }

    public int getFlip() {
        return flip;
    }
}
