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
import mobi.alriro.ffplayerlib.tools.VideoReverse;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.sysutillib.PreferencesUtil;
import mobi.alriro.lib.sysutillib.SysUtil;

/**
 * Previews one chosen video in a reverse mode and exports it through ShareActivity's reverse
 * recorder. The exported project holds the one part and the mode; the preview plays the same
 * source as parts in the mode's order (backwards, forwards then backwards, or backwards then
 * forwards).
 */
public class ReversedActivity extends FragmentActivityTemplate {

    private VideoPlayView playView;
    private ImageView playImage;
    private VideoProject videoProject;
    private VideoItemInfo info;
    private VideoReverse.ReverseMode reverseMode = VideoReverse.ReverseMode.REVERSE;
    private View reverseButton, originalReverseButton, reverseOriginalButton;
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reversed);
        // The chosen video is handed over as JSON in the preferences; without it there is nothing
        // to reverse.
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
        reverseButton = findViewById(R.id.btn_reverse);
        originalReverseButton = findViewById(R.id.btn_original_reverse);
        reverseOriginalButton = findViewById(R.id.btn_reverse_original);
        reverseButton.setOnClickListener(v -> setReverseMode(VideoReverse.ReverseMode.REVERSE));
        originalReverseButton.setOnClickListener(v -> setReverseMode(VideoReverse.ReverseMode.ORIGINAL_REVERSE));
        reverseOriginalButton.setOnClickListener(v -> setReverseMode(VideoReverse.ReverseMode.REVERSE_ORIGINAL));

        findViewById(R.id.btn_export).setOnClickListener(v -> {
            // Until runLoad has built the project, export clicks do nothing.
            if (videoProject != null) {
                videoProject.createVideoFile();
                // ShareActivity records part 0 with ReverseRecorder and releases the sources.
                ShareActivity.videoProject = videoProject;
                Intent shareIntent = new Intent(ReversedActivity.this, ShareActivity.class);
                shareIntent.putExtra("coding_type_key", 2);
                startActivity(shareIntent);
                finish();
            }
        });
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        showButton();
    }

    /**
     * Exactly one mode button stays selected; a mode picked before the project is loaded is
     * applied when it is.
     */
    private void setReverseMode(VideoReverse.ReverseMode mode) {
        reverseMode = mode;
        showButton();
        if (videoProject != null) {
            videoProject.setReverseMode(mode);
            initPlayer();
        }
    }

    private void showButton() {
        reverseButton.setSelected(reverseMode == VideoReverse.ReverseMode.REVERSE);
        originalReverseButton.setSelected(reverseMode == VideoReverse.ReverseMode.ORIGINAL_REVERSE);
        reverseOriginalButton.setSelected(reverseMode == VideoReverse.ReverseMode.REVERSE_ORIGINAL);
    }

    /**
     * Gives the player a project of the exported part's frames in the mode's order and plays it
     * from the start.
     */
    private void initPlayer() {
        VideoPart part = videoProject.getVideoPart(0);
        VideoProject preview = new VideoProject();
        preview.setVideoScale(videoProject.getVideoScale());
        preview.setBackground(videoProject.getBackground());
        boolean backwardsFirst = reverseMode != VideoReverse.ReverseMode.ORIGINAL_REVERSE;
        preview.addVideoPart(copyPart(part, backwardsFirst));
        if (reverseMode != VideoReverse.ReverseMode.REVERSE) {
            preview.addVideoPart(copyPart(part, !backwardsFirst));
        }
        playView.setVideoProject(preview);
        playView.setVideoPlayListener(() -> playView.playBack());
        playImage.setImageResource(R.mipmap.img_stop);
    }

    private VideoPart copyPart(VideoPart part, boolean reverse) {
        VideoPart copy = new VideoPart(part.getVideoSource(), part.getStartFrameIndex(), part.getEndFrameIndex());
        copy.setReverse(reverse);
        return copy;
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
                videoSource.setHighResolution(SysUtil.getScreenWidth(ReversedActivity.this) >= 1080);
                videoSource.setPath(info.getPath());
                project.addVideoPart(new VideoPart(videoSource, 0, videoSource.getFrameCount() - 2));
                project.setVideoScale(videoSource.getVideoScale());
                project.updateTimeFormat();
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
                    setReverseMode(reverseMode);
                });
            }
        }.start();
    }
}
