package com.callerel.videoeditor.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import mobi.alriro.lib.sysutillib.SysUtil;

/**
 * The time ruler over a timeline strip: its width is the whole project, with a tick each second
 * and a "m:ss" label at every tick that leaves room for one.
 */
public class TickView3 extends View {
    private long totalTime;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TickView3(Context context) {
        this(context, null);
    }

    public TickView3(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xffaaaaaa);
        paint.setTextSize(SysUtil.dpToPx(context, 9));
        paint.setStrokeWidth(1);
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (totalTime <= 0 || getWidth() == 0) return;
        float perSecond = getWidth() * 1000f / totalTime;
        int labelEvery = Math.max(1, (int) Math.ceil(SysUtil.dpToPx(getContext(), 40) / perSecond));
        int h = getHeight();
        for (int s = 0; s * 1000L <= totalTime; s++) {
            float x = s * perSecond;
            boolean label = s % labelEvery == 0;
            canvas.drawLine(x, h, x, label ? h / 2f : h * 0.75f, paint);
            if (label) {
                canvas.drawText(s / 60 + ":" + String.format("%02d", s % 60), x + 2, h / 2f - 2, paint);
            }
        }
    }
}
