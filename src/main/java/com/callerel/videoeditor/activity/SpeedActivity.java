package com.callerel.videoeditor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.callerel.videoeditor.R;
import com.callerel.videoeditor.application.MyMovieApplication;
import com.callerel.videoeditor.view.VideoPlayView;
import com.google.gson.Gson;

import mobi.alriro.ffplayerlib.core.ClipVideoSource;
import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.core.VideoSource;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;
import mobi.alriro.ffplayerlib.resource.ColorBackgroundRes;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.sysutillib.PreferencesUtil;
import mobi.alriro.lib.sysutillib.SysUtil;

/**
 * Previews one chosen video at a picked speed and exports it through ShareActivity's video
 * recorder. The speed is the part's own, the one the editor's part bar steps.
 */
public class SpeedActivity extends FragmentActivityTemplate {

    private VideoPlayView playView;
    private ImageView playImage;
    private VideoProject videoProject;
    private VideoItemInfo info;
    private float speed = 1f;
    private View[] speedButtons;
    private static final float[] SPEEDS = {0.5f, 1f, 1.5f, 2f};
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed);
        // The chosen video is handed over as JSON in the preferences; without it there is nothing
        // to play.
        String json = PreferencesUtil.get(this, "Tag", "add_one_video_info_key");
        if (json == null) {
            finish();
            return;
        }
        info = new Gson().fromJson(json, VideoItemInfo.class);
        iniView();
        runLoad();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (playView != null) {
            pause();
        }
    }

    public void pause() {
        playView.pause();
        playImage.setImageResource(R.mipmap.img_play);
    }

    public void play() {
        playView.play();
        playImage.setImageResource(R.mipmap.img_stop);
    }

    private void iniView() {
        playView = (VideoPlayView) findViewById(R.id.video_play_view);
        playImage = (ImageView) findViewById(R.id.btn_play);
        playImage.setOnClickListener(v -> {
            if (playView.isPreview()) {
                play();
            } else {
                pause();
            }
        });
        speedButtons = new View[]{findViewById(R.id.btn_speed_half), findViewById(R.id.btn_speed_normal),
                findViewById(R.id.btn_speed_fast), findViewById(R.id.btn_speed_double)};
        for (int i = 0; i < SPEEDS.length; i++) {
            float s = SPEEDS[i];
            speedButtons[i].setOnClickListener(v -> setSpeed(s));
        }

        findViewById(R.id.btn_export).setOnClickListener(v -> {
            // Until runLoad has built the project, export clicks do nothing.
            if (videoProject != null) {
                videoProject.createVideoFile();
                // ShareActivity records the whole project and releases the sources.
                ShareActivity.videoProject = videoProject;
                Intent shareIntent = new Intent(SpeedActivity.this, ShareActivity.class);
                shareIntent.putExtra("coding_type_key", 4);
                startActivity(shareIntent);
                finish();
            }
        });
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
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
            playView.setVideoProject(videoProject);
            playView.setVideoPlayListener(() -> playView.playBack());
            playImage.setImageResource(R.mipmap.img_stop);
        }
    }

    /**
     * Builds the one-part project off the main thread and hands it to the player on the main
     * thread.
     */
    private void runLoad() {
        new Thread() {
            @Override
            public void run() {
                VideoProject project = new VideoProject();
                VideoSource videoSource = info.isReadIcon() ? new ClipVideoSource() : new VideoSource();
                // High quality is used only on screens at least 1080 px wide.
                videoSource.setHighResolution(SysUtil.getScreenWidth(SpeedActivity.this) >= 1080);
                videoSource.setPath(info.getPath());
                project.addVideoPart(new VideoPart(videoSource, 0, videoSource.getFrameCount() - 2));
                project.setVideoScale(videoSource.getVideoScale());
                // Low-end screens get an opaque black background instead of blur.
                if (MyMovieApplication.isLowPhone) {
                    ColorBackgroundRes colorBackgroundRes = new ColorBackgroundRes();
                    colorBackgroundRes.setColor(0xff000000);
                    project.setBackground(colorBackgroundRes);
                } else {
                    project.setBackground(new BlurBackgroundRes());
                }
                handler.post(() -> {
                    if (isFinishing()) {
                        return;
                    }
                    videoProject = project;
                    setSpeed(speed);
                });
            }
        }.start();
    }
}
