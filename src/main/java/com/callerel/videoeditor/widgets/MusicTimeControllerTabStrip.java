package com.callerel.videoeditor.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.MusicPart;
import mobi.alriro.ffplayerlib.resource.MusicRes;
import mobi.alriro.lib.sysutillib.SysUtil;

/**
 * The project's music parts drawn over the timeline strip, one tab per part in the project's
 * order, at the part's start..end time (the strip's width is the project's duration). A tap
 * (onTouch, forwarded by the thumbnail strip) selects or deselects a tab.
 */
public class MusicTimeControllerTabStrip extends View {
    private List<MusicRes> resList = new ArrayList<>();
    private List<MusicPart> partList = new ArrayList<>();
    private long videoTime;
    private int totalWidth;
    private int selectPos = -1;
    private int handleWidth;
    private MoveBean moveBean = new MoveBean();
    private AddChangeListener listener;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MusicTimeControllerTabStrip(Context context) {
        this(context, null);
    }

    public MusicTimeControllerTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        handleWidth = SysUtil.dpToPx(context, 8);
        paint.setTextSize(SysUtil.dpToPx(context, 11));
    }

    public MoveBean getMoveBean() {
        return moveBean;
    }

    public void setAddChangeListener(AddChangeListener listener) {
        this.listener = listener;
    }

    public void setVideoTime(long videoTime) {
        this.videoTime = videoTime;
        invalidate();
    }

    public void setTotalWidth(int totalWidth) {
        this.totalWidth = totalWidth;
        invalidate();
    }

    public float getDrawableWidth() {
        return handleWidth;
    }

    /** A new part: it goes right after the last music, cut at the project's end. */
    public void addMusicPart(MusicRes res, MusicPart part) {
        long start = 0;
        for (MusicPart mp : partList) {
            start = Math.max(start, mp.getEndTime());
        }
        long length = part.getEndTime() - part.getStartTime();
        part.setStartTime(start);
        part.setEndTime(Math.min(start + length, videoTime));
        addTab(res, part);
    }

    /** A part the project already holds. */
    public void addTab(MusicRes res, MusicPart part) {
        resList.add(res);
        partList.add(part);
        changed();
    }

    public void delete(int index) {
        if (index < 0 || index >= partList.size()) return;
        resList.remove(index);
        partList.remove(index);
        // The host resets its delete button and then removes the project's part at the same index.
        selectPos = -1;
        changed();
    }

    /** A tap at x in the thumbnail strip's coordinates. */
    public void onTouch(int x) {
        float local = x - ((View) getParent()).getLeft() - getLeft();
        for (int i = 0; i < partList.size(); i++) {
            if (toX(partList.get(i).getStartTime()) <= local && local < toX(partList.get(i).getEndTime())) {
                select(i == selectPos ? -1 : i);
                if (listener != null) listener.touch(i);
                return;
            }
        }
        if (selectPos != -1) select(-1);
    }

    private void select(int pos) {
        selectPos = pos;
        if (listener != null) listener.selectMusic(pos != -1, pos);
        invalidate();
    }

    private void changed() {
        float end = 0;
        for (MusicPart mp : partList) {
            end = Math.max(end, toX(mp.getEndTime()));
        }
        if (listener != null) listener.right(end);
        invalidate();
    }

    private float toX(long time) {
        return videoTime > 0 ? time * (float) totalWidth / videoTime : 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int h = getHeight();
        for (int i = 0; i < partList.size(); i++) {
            RectF r = new RectF(toX(partList.get(i).getStartTime()), 2, toX(partList.get(i).getEndTime()), h - 2);
            paint.setColor(i == selectPos ? 0xffff4081 : 0xff4caf50);
            canvas.drawRoundRect(r, 6, 6, paint);
            if (i == selectPos) {
                paint.setColor(Color.WHITE);
                canvas.drawRect(r.right - handleWidth / 2f, 0, r.right + handleWidth / 2f, h, paint);
            }
            MusicRes res = resList.get(i);
            if (res != null && res.getMusicName() != null) {
                paint.setColor(Color.WHITE);
                canvas.save();
                canvas.clipRect(r);
                canvas.drawText(res.getMusicName(), r.left + 6, h / 2f + paint.getTextSize() / 3, paint);
                canvas.restore();
            }
        }
    }

    /** Drag state shared with the thumbnail strip, which does not scroll while isMove is set. */
    public static class MoveBean {
        public boolean isMove;
    }

    public interface AddChangeListener {
        void selectMusic(boolean isSelect, int pos);

        /** endPx: where the last music ends, 0 when there is none. */
        void right(float endPx);

        void clear();

        void touch(int pos);
    }
}
