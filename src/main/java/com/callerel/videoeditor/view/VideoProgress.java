/*
 * Maps a 0..MAX position onto a track inset by the thumb radius at both ends. Touches and drawing
 * use the same mapping, so the thumb lands under the finger. A touch sets the position and calls
 * the listener; setPosition from the host only redraws.
 */
package com.callerel.videoeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import mobi.alriro.lib.sysutillib.SysUtil;

/**
 * The editor's playback progress bar. The position runs from 0 to MAX (per mille of the project
 * time). While it may move (the player is paused) a drag reports each new position.
 */
public class VideoProgress extends View {
    /**
     * Position 500 is the middle of the bar.
     */
    public static final int MAX = 1000;
    private int position;
    private boolean canMove = true;
    private OnControlListener listener;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int barHeight;
    private int thumbRadius;

    public VideoProgress(Context context) {
        this(context, null);
    }

    public VideoProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both sizes are converted from dp to pixels once, when the view is made.
        barHeight = SysUtil.dpToPx(context, 2);
        thumbRadius = SysUtil.dpToPx(context, 6);
    }

    public void setPosition(int position) {
        // Clamping keeps drags past either end in range: -5 becomes 0 and 1200 becomes 1000.
        this.position = Math.max(0, Math.min(MAX, position));
        invalidate();
    }

    public void setListener(OnControlListener listener) {
        this.listener = listener;
    }

    /**
     * false while the player plays: touches are ignored then.
     */
    public void setCanMove(boolean canMove) {
        this.canMove = canMove;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When the view is this narrow, the divisor below would be zero or negative. Returning
        // false also lets the touch go to the parent.
        if (!canMove || getWidth() <= 2 * thumbRadius) {
            return false;
        }
        int action = event.getActionMasked();
        // Other actions, such as cancel, leave the position as it is but are still consumed.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            // Example: width 212 and thumbRadius 6 give a 200 px track; a touch at x = 106 gives p
            // = 0.5, so position 500.
            float p = (event.getX() - thumbRadius) / (getWidth() - 2 * thumbRadius);
            setPosition(Math.round(p * MAX));
            if (listener != null) {
                listener.onMove(position);
            }
        }
        // Consuming ACTION_DOWN is what lets this view receive the MOVE and UP events that follow.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        float left = thumbRadius;
        float right = getWidth() - thumbRadius;
        // This uses the same inset as the touch mapping: position 500 on the track 6..206 draws at
        // x = 106.
        float x = left + (right - left) * position / MAX;
        // The steps are drawn in order, so the coloured progress covers the grey track and the
        // white thumb sits on top of both.
        paint.setColor(0xff666666);
        canvas.drawRect(left, cy - barHeight / 2f, right, cy + barHeight / 2f, paint);
        paint.setColor(0xffff4f6d);
        canvas.drawRect(left, cy - barHeight / 2f, x, cy + barHeight / 2f, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(x, cy, thumbRadius, paint);
    }

    /**
     * Only touches call this; a setPosition call from the host does not.
     */
    public interface OnControlListener {
        /**
         * The user dragged the bar to position (0..MAX).
         */
        void onMove(int position);
    }
}
