package com.callerel.videoeditor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

import com.callerel.videoeditor.widgets.MusicTimeControllerTabStrip;

/**
 * A RecyclerView whose flings are scaled, so a timeline does not fly past the playhead. It reports
 * taps (a touch that doesn't move) with their x, and ignores touches while the music strip's
 * drag state (setMoveBean) is on.
 */
public class CustomRecyclerView extends RecyclerView {
    private double flingScale = 1;
    private MusicTimeControllerTabStrip.MoveBean moveBean;
    private OnRecyclerViewClikListener listener;
    private float downX;

    public CustomRecyclerView(Context context) {
        super(context);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setflingScale(double flingScale) {
        this.flingScale = flingScale;
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        return super.fling((int) (velocityX * flingScale), (int) (velocityY * flingScale));
    }

    public void setMoveBean(MusicTimeControllerTabStrip.MoveBean moveBean) {
        this.moveBean = moveBean;
    }

    public void setListener(OnRecyclerViewClikListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (moveBean != null && moveBean.isMove) {
            return false;
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        } else if (ev.getAction() == MotionEvent.ACTION_UP && listener != null
                && Math.abs(ev.getX() - downX) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            listener.onClik((int) ev.getX());
        }
        return super.dispatchTouchEvent(ev);
    }

    public interface OnRecyclerViewClikListener {
        void onClik(int x);
    }
}
