/*
 * Draws export progress as a white line that traces the view's border. It starts at the top-left
 * corner, runs right along the top and continues around the rectangle. setProgress maps an int out
 * of 1000 to a fraction, and each draw cuts that fraction of the border path's length out of it.
 * When the fraction reaches exactly 1, the end listener is called. setProgress may be called from
 * any thread.
 */
package com.callerel.videoeditor.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import mobi.alriro.lib.sysutillib.SysUtil;

/**
 * 导出进度动画
 */

public class EncodedProgressView extends View {
    private int max = 1000;
    private int progress;
    private boolean isCreate = true;
    private int strokeWidth;
    /**
     * Fraction of the border drawn, written by setProgress from any thread and read in onDraw.
     */
    private volatile float value;
    private float length;
    private Path path;
    private Path mDestPath;
    private Paint progressPaint;
    private PathMeasure pathMeasure;
    private AnimationEndlistener animationEndlistener;

    public EncodedProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokeWidth = SysUtil.dpToPx(context, 3);
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(Color.WHITE);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.SQUARE);
        progressPaint.setStrokeWidth(strokeWidth);
        path = new Path();
        mDestPath = new Path();
    }

    private void changeProgress(Canvas canvas) {
        // With a perimeter of 1200 px and a value of 0.25, the first 300 px are drawn, starting at
        // the top-left corner.
        float stop = length * value;
        mDestPath.reset();
        // The destination path is rebuilt on every draw so that only the current segment is
        // painted.
        mDestPath.moveTo(strokeWidth / 2, strokeWidth / 2);
        mDestPath.lineTo(strokeWidth / 2, strokeWidth / 2);
        pathMeasure.getSegment(0, stop, mDestPath, true);
        canvas.drawPath(mDestPath, progressPaint);
        // This fires on every draw while progress is exactly max, so the listener can run more
        // than once.
        if (value == 1) {
            if (animationEndlistener != null) {
                animationEndlistener.onAnimationEnd();
            }
        }
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Measured as a closed path, so the length covers the whole perimeter.
        pathMeasure = new PathMeasure(path, true);
        length = pathMeasure.getLength();
        Log.d("zzzz", "length:" + length);
        changeProgress(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The border path is built only on the first size change, so later resizes keep the
        // original rectangle.
        if (isCreate) {
            path.reset();
            // The path is inset by half the stroke so the full line width stays inside the view
            // bounds.
            path.moveTo(strokeWidth / 2F, strokeWidth / 2F);
            path.lineTo(w - strokeWidth / 2F, strokeWidth / 2F);
            path.lineTo(w - strokeWidth / 2F, h - strokeWidth / 2F);
            path.lineTo(strokeWidth / 2F, h - strokeWidth / 2F);
            path.lineTo(strokeWidth / 2F, strokeWidth / 2F);
            // 闭合
            path.close();
        }
        isCreate = false;
    }

    public void setOnAnimationEndListener(AnimationEndlistener listener) {
        animationEndlistener = listener;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // With max 1000, a progress of 250 gives 0.25. Values above 1000 give a fraction above 1.
        value = (float) progress / max;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // UI线程
            invalidate();
        } else {
            // 非UI线程
            postInvalidate();
        }
        Log.d("zzzz", "value:" + value);
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        progressPaint.setStrokeWidth(strokeWidth);
        // invalidate may only be called on the UI thread, so other threads use postInvalidate.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // UI线程
            invalidate();
        } else {
            // 非UI线程
            postInvalidate();
        }

    }

    public interface AnimationEndlistener {
        void onAnimationEnd();
    }
}
