package com.callerel.videoeditor.activity;

import android.view.View;

import com.callerel.videoeditor.R;

/**
 * Previews one chosen video at a picked speed and exports it through ShareActivity's video
 * recorder. The speed is the part's own, the one the editor's part bar steps.
 */
public class SpeedActivity extends OneVideoActivity {

    private static final float[] SPEEDS = {0.5f, 1f, 1.5f, 2f};
    private float speed = 1f;
    private View[] speedButtons;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_speed;
    }

    @Override
    protected int getCodingType() {
        return ShareActivity.CODING_TYPE_SPEED;
    }

    @Override
    protected void iniControls() {
        speedButtons = new View[]{findViewById(R.id.btn_speed_half), findViewById(R.id.btn_speed_normal),
                findViewById(R.id.btn_speed_fast), findViewById(R.id.btn_speed_double)};
        for (int i = 0; i < SPEEDS.length; i++) {
            float s = SPEEDS[i];
            speedButtons[i].setOnClickListener(v -> setSpeed(s));
        }
        setSpeed(speed);
    }

    @Override
    protected void onProjectLoaded() {
        setSpeed(speed);
    }

    /**
     * Exactly one speed button stays selected; a speed picked before the project is loaded is
     * applied when it is. The preview starts again at the new speed.
     */
    private void setSpeed(float speed) {
        this.speed = speed;
        for (int i = 0; i < SPEEDS.length; i++) {
            speedButtons[i].setSelected(SPEEDS[i] == speed);
        }
        if (videoProject != null) {
            videoProject.getVideoPart(0).setSpeed(speed);
            videoProject.updateTimeFormat();
            startPreview(videoProject);
        }
    }
}
