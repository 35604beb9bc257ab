package com.callerel.videoeditor.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The export progress on the share screen: an EncodedProgressView drawing the outline as the
 * export goes, out of 1000.
 */
public class SaveProgressWidget extends FrameLayout {
    private EncodedProgressView progressView;

    public SaveProgressWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFF2A2A32);
        progressView = new EncodedProgressView(context, attrs);
        addView(progressView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void start() {
        progressView.setProgress(0);
    }

    public void setProgress(int progress) {
        progressView.setProgress(progress);
    }

    /** A finished export shows the whole outline. */
    public void stop() {
        progressView.setProgress(1000);
    }
}
