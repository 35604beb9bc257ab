package com.callerel.videoeditor.activity;

import android.view.View;

import com.callerel.videoeditor.R;

import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.tools.VideoReverse;

/**
 * Previews one chosen video in a reverse mode and exports it through ShareActivity's reverse
 * recorder. The exported project holds the one part and the mode; the preview plays the same
 * source as parts in the mode's order (backwards, forwards then backwards, or backwards then
 * forwards).
 */
public class ReversedActivity extends OneVideoActivity {

    private VideoReverse.ReverseMode reverseMode = VideoReverse.ReverseMode.REVERSE;
    private View reverseButton, originalReverseButton, reverseOriginalButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reversed;
    }

    @Override
    protected int getCodingType() {
        return ShareActivity.CODING_TYPE_REVERSE;
    }

    @Override
    protected void iniControls() {
        reverseButton = findViewById(R.id.btn_reverse);
        originalReverseButton = findViewById(R.id.btn_original_reverse);
        reverseOriginalButton = findViewById(R.id.btn_reverse_original);
        reverseButton.setOnClickListener(v -> setReverseMode(VideoReverse.ReverseMode.REVERSE));
        originalReverseButton.setOnClickListener(v -> setReverseMode(VideoReverse.ReverseMode.ORIGINAL_REVERSE));
        reverseOriginalButton.setOnClickListener(v -> setReverseMode(VideoReverse.ReverseMode.REVERSE_ORIGINAL));
        showButton();
    }

    @Override
    protected void onProjectLoaded() {
        setReverseMode(reverseMode);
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
        startPreview(preview);
    }

    private VideoPart copyPart(VideoPart part, boolean reverse) {
        VideoPart copy = new VideoPart(part.getVideoSource(), part.getStartFrameIndex(), part.getEndFrameIndex());
        copy.setReverse(reverse);
        return copy;
    }
}
