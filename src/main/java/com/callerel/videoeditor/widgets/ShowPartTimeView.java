/*
 * Draws the effect parts as coloured bars on a time axis that spans viewWidth pixels for totalTime
 * milliseconds. rows() packs overlapping parts into separate rows. onDraw and onTouchEvent both
 * recompute these rows, so a tap hits exactly what was drawn. The host adds and removes parts and
 * supplies totalTime and viewWidth. A tap's result is read back through getSelectPart().
 */
package com.callerel.videoeditor.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.OverlayPart;
import mobi.alriro.ffplayerlib.part.FilterPart;
import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;

/**
 * The effect parts' time ranges as bars over the strip's width (the whole project): frame parts
 * blue, touch parts orange, filter parts green, overlapping parts in rows of their own. A tap
 * selects the part under it (outlined white) or clears the selection.
 */
public class ShowPartTimeView extends View {
    private List<OverlayPart> partList = new ArrayList<>();
    private OverlayPart selectPart;
    private long totalTime;
    /**
     * Set by the host, not taken from the measured width. The x positions scale to this value.
     */
    private int viewWidth;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ShowPartTimeView(Context context) {
        this(context, null);
    }

    public ShowPartTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(2);
    }

    public void addPart(OverlayPart part) {
        partList.add(part);
        invalidate();
    }

    public void delPart(OverlayPart part) {
        partList.remove(part);
        if (selectPart == part) {
            selectPart = null;
        }
        invalidate();
    }

    public void ClearPartList() {
        partList.clear();
        selectPart = null;
    }

    public int getPartListSize() {
        return partList.size();
    }

    public OverlayPart getSelectPart() {
        return selectPart;
    }

    public void setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
        invalidate();
    }

    /** Redraws at each played time, so the bar of a part being held grows. */
    public void setPlayTime(long playTime) {
        invalidate();
    }

    private float timeToX(long time) {
        // Example with totalTime 10000 and viewWidth 1000: 2500 ms maps to x 250. Times past the
        // end sit at the right edge, and an unset total maps everything to 0.
        return totalTime <= 0 ? 0 : Math.min(time, totalTime) * (float) viewWidth / totalTime;
    }

    /** Row of each part: the first row where it overlaps no earlier part. */
    private int[] rows() {
        int[] rows = new int[partList.size()];
        for (int i = 0; i < rows.length; i++) {
            OverlayPart p = partList.get(i);
            for (int j = 0; j < i; j++) {
                OverlayPart q = partList.get(j);
                // The ranges are inclusive, so parts that only touch end to start still count as
                // overlapping.
                if (rows[j] == rows[i] && p.getStartTime() <= q.getEndTime() && q.getStartTime() <= p.getEndTime()) {
                    rows[i]++;
                    // Setting j to -1 restarts the scan at 0 after the increment, so the new row
                    // is checked against every earlier part. Example: A 0–5000 takes row 0. B
                    // 4000–6000 clashes with A and takes row 1. C 5500–7000 misses A, so it takes
                    // row 0.
                    j = -1;
                }
            }
        }
        return rows;
    }

    private static int rowCount(int[] rows) {
        // At least one row, so the height division works even with no parts.
        int count = 1;
        for (int r : rows) {
            count = Math.max(count, r + 1);
        }
        return count;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int[] rows = rows();
        float rowHeight = getHeight() / (float) rowCount(rows);
        for (int i = 0; i < rows.length; i++) {
            OverlayPart p = partList.get(i);
            float left = timeToX(p.getStartTime());
            // At least 2 px wide, so a very short part stays visible.
            float right = Math.max(left + 2, timeToX(p.getEndTime()));
            float top = rows[i] * rowHeight;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(p instanceof FilterPart ? 0xcc2e9e5b : p instanceof AbsTouchAnimPart ? 0xccf08a24 : 0xcc3478d4);
            // A 1 px gap at the top and bottom keeps adjacent rows apart.
            canvas.drawRect(left, top + 1, right, top + rowHeight - 1, paint);
            if (p == selectPart) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.WHITE);
                canvas.drawRect(left, top + 1, right, top + rowHeight - 1, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float x = event.getX();
            int[] rows = rows();
            // Maps y to a row the same way onDraw lays rows out. The max(1) avoids dividing by
            // zero before layout.
            int row = (int) (event.getY() * rowCount(rows) / Math.max(1, getHeight()));
            // Cleared first, so a tap on empty space deselects. When several bars match, the last
            // in the list wins.
            selectPart = null;
            for (int i = 0; i < rows.length; i++) {
                OverlayPart p = partList.get(i);
                // A few pixels of slack, so a short part can be hit too.
                if (rows[i] == row && x >= timeToX(p.getStartTime()) - 8 && x <= Math.max(timeToX(p.getStartTime()) + 2, timeToX(p.getEndTime())) + 8) {
                    selectPart = p;
                }
            }
            invalidate();
        }
        // Every event is consumed. Returning true for ACTION_DOWN is what makes the view receive
        // the ACTION_UP.
        return true;
    }
}
