package com.callerel.videoeditor.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that, once setClipOutLines(true) is called, draws its content clipped to a rounded
 * rectangle of the clip radius; a radius of half the short side or more gives a circle.
 */
public class CircleImageView extends ImageView {
    private boolean clipOutLines;
    private int clipRadius = Integer.MAX_VALUE;
    private final Path clipPath = new Path();
    private final RectF clipRect = new RectF();

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setClipOutLines(boolean clipOutLines) {
        this.clipOutLines = clipOutLines;
        invalidate();
    }

    public void setClipRadius(int clipRadius) {
        this.clipRadius = clipRadius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (clipOutLines) {
            float radius = Math.min(clipRadius, Math.min(getWidth(), getHeight()) / 2f);
            clipRect.set(0, 0, getWidth(), getHeight());
            clipPath.reset();
            clipPath.addRoundRect(clipRect, radius, radius, Path.Direction.CW);
            canvas.save();
            canvas.clipPath(clipPath);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }
}
