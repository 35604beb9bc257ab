package com.callerel.videoeditor.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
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
 * A screen for the one video picked in the gallery, as VideoToMP3Activity does it: the video comes
 * as JSON in the "Tag" pref add_one_video_info_key (without it the screen finishes), a one-part
 * project is built off the main thread and previewed with play / pause, and export hands it to
 * ShareActivity with the screen's coding type.
 */
abstract class OneVideoActivity extends FragmentActivityTemplate {

    protected VideoPlayView playView;
    protected ImageView playImage;
    protected VideoProject videoProject;
    private VideoItemInfo info;
    private final Handler handler = new Handler();

    /** Holds video_play_view, btn_play, btn_export, btn_back and the screen's own controls. */
    protected abstract int getLayoutId();

    /** ShareActivity's coding_type_key for the export. */
    protected abstract int getCodingType();

    /** Binds the screen's own controls. */
    protected abstract void iniControls();

    /** videoProject is loaded: apply the screen's choice and start the preview. */
    protected abstract void onProjectLoaded();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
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

    /** Plays project from its start, again at its end. */
    protected void startPreview(VideoProject project) {
        playView.setVideoProject(project);
        playView.setVideoPlayListener(() -> playView.playBack());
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
        findViewById(R.id.btn_export).setOnClickListener(v -> {
            // Until runLoad has built the project, export clicks do nothing.
            if (videoProject != null) {
                videoProject.createVideoFile();
                // ShareActivity records the project and releases the sources.
                ShareActivity.videoProject = videoProject;
                Intent shareIntent = new Intent(this, ShareActivity.class);
                shareIntent.putExtra(ShareActivity.CODING_TYPE_KEY, getCodingType());
                startActivity(shareIntent);
                finish();
            }
        });
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        iniControls();
    }

    /**
     * Builds the one-part project off the main thread and hands it over on the main thread.
     */
    private void runLoad() {
        new Thread() {
            @Override
            public void run() {
                VideoProject project = new VideoProject();
                VideoSource videoSource = info.isReadIcon() ? new ClipVideoSource() : new VideoSource();
                // High quality is used only on screens at least 1080 px wide.
                videoSource.setHighResolution(SysUtil.getScreenWidth(OneVideoActivity.this) >= 1080);
                videoSource.setPath(info.getPath());
                project.addVideoPart(new VideoPart(videoSource, 0, videoSource.getFrameCount() - 2));
                project.setVideoScale(videoSource.getVideoScale());
                project.updateTimeFormat();
                // Low-end screens get an opaque black background instead of blur.
                if (MyMovieApplication.isLowPhone) {
                    ColorBackgroundRes colorBackgroundRes = new ColorBackgroundRes();
                    colorBackgroundRes.setColor(Color.BLACK);
                    project.setBackground(colorBackgroundRes);
                } else {
                    project.setBackground(new BlurBackgroundRes());
                }
                handler.post(() -> {
                    if (isFinishing()) {
                        return;
                    }
                    videoProject = project;
                    onProjectLoaded();
                });
            }
        }.start();
    }
}
