/*
 * Draws a seek bar for one track and turns touches into times. setTime gives the length and
 * setPlayProgress the position, both in ms. A touch maps its x across the width to a time and
 * reports it to the listener, which OnlineMusicActivity implements to pause, seek and resume.
 */
package com.fentalix.onlinemusic.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The seek bar of a playing music row: a track with the played part and a thumb. Dragging it
 * reports onScrollPlayBefore, the new times (onScrollChangePlayTime) and onScrollPlayAfter.
 */
public class PlayMusicControllerNewView extends View {
    /**
     * Track length in ms; while it is 0 no progress is drawn and touches are ignored.
     */
    private long totalTime;
    private int playProgress;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnMusicPlayControllerListener listener;

    public PlayMusicControllerNewView(Context context) {
        this(context, null);
    }

    public PlayMusicControllerNewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTime(long totalTime) {
        this.totalTime = totalTime;
        invalidate();
    }

    public void setPlayProgress(int playProgress) {
        this.playProgress = playProgress;
        invalidate();
    }

    public void setOnMusicPlayControllerListener(OnMusicPlayControllerListener listener) {
        this.listener = listener;
    }

    /**
     * x of the played end: 30000 of 120000 ms on a 400 px bar gives 100 px. Past the end it stays
     * at the full width, and it is 0 when the length is unknown.
     */
    private float progressX() {
        return totalTime > 0 ? getWidth() * Math.min(1f, playProgress / (float) totalTime) : 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        // The thumb's radius is a quarter of the height, and the line is half as thick as the
        // radius.
        float r = getHeight() / 4f;
        paint.setStrokeWidth(r / 2);
        paint.setColor(0xff666666);
        canvas.drawLine(0, cy, getWidth(), cy, paint);
        paint.setColor(0xffff4081);
        canvas.drawLine(0, cy, progressX(), cy, paint);
        // The thumb's centre is kept r px inside each edge, so the circle is never cut off, while
        // the played line still starts at 0.
        canvas.drawCircle(Math.max(r, Math.min(getWidth() - r, progressX())), cy, r, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false with no length or width lets the touch go elsewhere; otherwise the rest
        // of the gesture comes here.
        if (totalTime <= 0 || getWidth() == 0) return false;
        // x is clamped to the bar, so dragging off either side gives 0 or totalTime; x 300 of 400
        // px on a 200000 ms track gives 150000.
        long time = (long) (Math.max(0, Math.min(1, event.getX() / getWidth())) * totalTime);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) listener.onScrollPlayBefore();
                // fall through: the touch point is the first new time
            case MotionEvent.ACTION_MOVE:
                setPlayProgress((int) time);
                if (listener != null) listener.onScrollChangePlayTime(time);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) listener.onScrollPlayAfter();
                break;
        }
        return true;
    }

    public interface OnMusicPlayControllerListener {
        void onStartTime(long time);

        void onEndTime(long time);

        void onScrollPlayBefore();

        void onScrollChangePlayTime(long time);

        void onScrollPlayAfter();
    }
}
