/*
 * Wraps a VideoProgress bar next to a play-back button. It starts the bar at position 0 and
 * forwards position updates, drag enabling and progress callbacks to it.
 */
package com.callerel.videoeditor.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.callerel.videoeditor.R;
import com.callerel.videoeditor.view.VideoProgress;

public class VideoControlView extends FrameLayout {
    private VideoProgress videoProgress;
    private int allTime = 0;

    public VideoControlView(Context context) {
        super(context);
        iniView();
    }

    /**
     * This constructor is the one used when the view is declared in a layout XML file.
     */
    public VideoControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_video_control, this, true);
        videoProgress = (VideoProgress) findViewById(R.id.video_progress);
        videoProgress.setPosition(0);
    }

    public void setVideoProgressControListener(VideoProgress.OnControlListener controListener) {
        videoProgress.setListener(controListener);
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        // The override wires the listener to the play-back button only, not to this view.
        findViewById(R.id.btn_play_back).setOnClickListener(onClickListener);
    }

    public void updateProgress(int position) {
        videoProgress.setPosition(position);
    }

    public void setVideoIsCanMove(boolean move) {
        videoProgress.setCanMove(move);
    }
}
