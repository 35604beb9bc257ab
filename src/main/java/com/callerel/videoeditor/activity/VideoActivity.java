package com.callerel.videoeditor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerel.videoeditor.R;
import com.callerel.videoeditor.application.MyMovieApplication;
import com.callerel.videoeditor.view.VideoPlayView;
import com.callerel.videoeditor.view.VideoProgress;
import com.callerel.videoeditor.widgets.ExitDialog;
import com.callerel.videoeditor.widgets.VideoBottomView;
import com.callerel.videoeditor.widgets.VideoControlView;
import com.callerel.videoeditor.widgets.VideoEditBottomView;
import com.callerel.videoeditor.widgets.VideoProgressView;
import com.callerel.videoeditor.widgets.adapters.PartAdapter;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.ClipVideoSource;
import mobi.alriro.ffplayerlib.core.ImageVideoSource;
import mobi.alriro.ffplayerlib.core.MediaItemInfo;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.core.VideoSource;
import mobi.alriro.ffplayerlib.mementos.ProjectDraft;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftHolder;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftManager;
import mobi.alriro.ffplayerlib.mementos.VideoPartMemento;
import mobi.alriro.ffplayerlib.part.ImageVideoPart;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.player.FrameCompositor;
import mobi.alriro.ffplayerlib.player.VideoPlayListener;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;
import mobi.alriro.ffplayerlib.resource.ColorBackgroundRes;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.sysutillib.PreferencesUtil;
import mobi.alriro.lib.sysutillib.SysUtil;

/**
 * The editor. It builds the project from the gallery's choice ("video_time" extra and the "Tag"
 * prefs) or from a draft ("project_type_key": 4 the draft ProjectDraftHolder holds, any other
 * value the latest draft), previews it, and edits its parts; each edit is saved as a draft step.
 */
public class VideoActivity extends FragmentActivityTemplate {
    /** The speeds btn_speed steps through, in this order. */
    private static final float[] SPEEDS = {1f, 1.5f, 2f, 0.5f};
    private static final int REQUEST_ADD_CLIP = 1;

    VideoProject videoProject;
    VideoPlayView playView;
    ImageView playImage;
    VideoControlView videoControlView;
    VideoProgressView videoProgressView;
    VideoBottomView videoBottomView;
    VideoEditBottomView videoEditBottomView;
    private FrameLayout panelLayout;
    private View delPartButton;
    private VideoPart selectPart;
    private boolean canSplit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        iniView();
        if (getIntent().hasExtra("video_time")) {
            buildFromGallery();
        } else {
            buildFromDraft(getIntent().getIntExtra("project_type_key", 5));
        }
        if (videoProject == null || videoProject.getVideoPartCount() == 0) {
            finish();
            return;
        }
        initPlayer();
    }

    private void iniView() {
        playView = (VideoPlayView) findViewById(R.id.video_play_view);
        playImage = (ImageView) findViewById(R.id.img_play);
        videoControlView = (VideoControlView) findViewById(R.id.video_control_view);
        videoProgressView = (VideoProgressView) findViewById(R.id.video_progress_view);
        videoBottomView = (VideoBottomView) findViewById(R.id.video_bottom_view);
        panelLayout = (FrameLayout) findViewById(R.id.panel_layout);
        delPartButton = findViewById(R.id.btn_del_part);

        playView.setOnClickListener(v -> togglePlay());
        playImage.setOnClickListener(v -> play());
        videoControlView.setOnClickListener(v -> togglePlay());
        videoControlView.setVideoProgressControListener(new VideoProgress.OnControlListener() {
            @Override
            public void onMove(int position) {
                long time = videoProject.getDuration() * position / VideoProgress.MAX;
                playView.seekTo(time);
                int index = FrameCompositor.partIndexAt(videoProject, time);
                videoProgressView.alignmentProgress(time - FrameCompositor.partStartTime(videoProject, index), index);
            }
        });
        delPartButton.setOnClickListener(v -> delSelectPart());
        findViewById(R.id.btn_back).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.btn_export).setOnClickListener(v -> export());
        findViewById(R.id.btn_add_clip).setOnClickListener(v -> {
            pause();
            startActivityForResult(new Intent(this, VideoManageAty.class).putExtra("gallery_type_key", VideoManageAty.ADD_VIDEO), REQUEST_ADD_CLIP);
        });
        videoBottomView.setOnClickListener(v -> onBottomClick(v));
    }

    /**
     * The main toolbar. Each button opens its panel in the panel area (showPanel) as the panel
     * joins the editor: btn_background the canvas panel, btn_music the music panel, btn_effects,
     * btn_filter and btn_sticker the effects panel, btn_text the text screen.
     */
    private void onBottomClick(View v) {
        pause();
    }

    /**
     * The gallery's choice: one part per MediaItemInfo (images become ImageVideoParts) and the
     * canvas ratio VideoSizeDialog picked.
     */
    private void buildFromGallery() {
        Gson gson = new Gson();
        videoProject = new VideoProject();
        int count = PreferencesUtil.getInt(this, "Tag", "gallery_video_info_number_key");
        for (int i = 0; i < count; i++) {
            String json = PreferencesUtil.get(this, "Tag", "gallery_select_video_info_key" + i);
            if (json == null) continue;
            MediaItemInfo info = gson.fromJson(json, MediaItemInfo.class);
            VideoPart part = loadPart(info);
            if (part != null) {
                videoProject.addVideoPart(part);
            }
        }
        if (videoProject.getVideoPartCount() == 0) return;
        List<Float> scales = canvasScales(videoProject);
        int select = PreferencesUtil.getInt(this, "Tag", "PRE_SELECTION_VIDEO_SIZE");
        videoProject.setVideoScale(select >= 0 && select < scales.size() ? scales.get(select) : scales.get(0));
        if (MyMovieApplication.isLowPhone) {
            ColorBackgroundRes colorBackgroundRes = new ColorBackgroundRes();
            colorBackgroundRes.setColor(0xff000000);
            videoProject.setBackground(colorBackgroundRes);
        } else {
            videoProject.setBackground(new BlurBackgroundRes());
        }
        videoProject.updateTimeFormat();
        ProjectDraftHolder.SetProjectDraft(null);
        ProjectDraftHolder.SaveMementosToDraft(videoProject, null);
    }

    private VideoPart loadPart(MediaItemInfo info) {
        if (!info.isVideo()) {
            ImageVideoSource source = new ImageVideoSource();
            source.setPath(info.getPath());
            return source.getWidth() > 0 ? new ImageVideoPart(source) : null;
        }
        VideoSource source = info.isReadIcon() ? new ClipVideoSource() : new VideoSource();
        source.setHighResolution(SysUtil.getScreenWidth(this) >= 1080);
        source.setPath(info.getPath());
        return source.getFrameCount() > 0 ? new VideoPart(source) : null;
    }

    /**
     * A new part like part (speed, rotation, flip, mirror, reverse) on its source's frames
     * [start, end), with no head transition.
     */
    private static VideoPart copyPart(VideoPart part, int start, int end) {
        VideoPart copy = part instanceof ImageVideoPart ? new ImageVideoPart((ImageVideoSource) part.getVideoSource()) : new VideoPart(part.getVideoSource());
        VideoPartMemento m = part.createMemento();
        m.setOriginatorMark(System.nanoTime());
        m.setStartFrameIndex(start);
        m.setEndFrameIndex(end);
        m.setHeadTransType(null);
        copy.restoreFromMemento(m);
        return copy;
    }

    /**
     * Cuts part at timeInPart: part keeps what plays before it and the returned new part what
     * plays after (for a reversed part the source frames run the other way); null when either side
     * would be empty.
     */
    private static VideoPart splitPart(VideoPart part, long timeInPart) {
        int n = (int) Math.floor(timeInPart / part.getFrameWaitTime());
        if (n <= 0 || n >= part.getFrameLength()) return null;
        int start = part.getStartFrameIndex();
        int end = part.getEndFrameIndex();
        int cut = part.isReverse() ? end - n : start + n;
        VideoPartMemento m = part.createMemento();
        if (part.isReverse()) {
            m.setStartFrameIndex(cut);
        } else {
            m.setEndFrameIndex(cut);
        }
        VideoPart second = part.isReverse() ? copyPart(part, start, cut) : copyPart(part, cut, end);
        part.restoreFromMemento(m);
        return second;
    }

    /**
     * The canvas ratios VideoCanvasView offers, in its order: each distinct source ratio, then
     * 1:1, 4:5, 16:9 and 9:16.
     */
    private static List<Float> canvasScales(VideoProject project) {
        List<Float> scales = new ArrayList<>();
        for (VideoPart part : project.getVideoParts()) {
            float r = part.getVideoSource().getAspectRatio();
            if (!scales.contains(r)) scales.add(r);
        }
        scales.add(1f);
        scales.add(4 / 5f);
        scales.add(16 / 9f);
        scales.add(9 / 16f);
        return scales;
    }

    /**
     * project_type_key 4: the draft the drafts page put in ProjectDraftHolder; otherwise (back from
     * the export) the latest draft.
     */
    private void buildFromDraft(int projectType) {
        ProjectDraft draft = ProjectDraftHolder.GetProjectDraft();
        if (projectType != 4 && ProjectDraftManager.getInstance().getCount() > 0) {
            draft = ProjectDraftManager.getInstance().getDraft(0);
            ProjectDraftHolder.SetProjectDraft(draft);
        }
        if (draft == null || draft.getNowMemento() == null) return;
        videoProject = new VideoProject();
        videoProject.restoreFromMemento(draft.getNowMemento());
        videoProject.updateTimeFormat();
    }

    private void initPlayer() {
        videoProgressView.setActivity(this);
        videoProgressView.setListener(progressListener);
        videoProgressView.initialize(videoProject);
        updateTimes();
        playView.setPlayProgressListener(time -> {
            long duration = Math.max(1, videoProject.getDuration());
            videoControlView.updateProgress((int) (time * VideoProgress.MAX / duration));
            videoProgressView.setNowTime(videoProject.formatTime(time));
            if (!playView.isPreview()) {
                int index = FrameCompositor.partIndexAt(videoProject, time);
                videoProgressView.setProgress(time - FrameCompositor.partStartTime(videoProject, index), index);
            }
        });
        playView.setVideoPlayListener(new VideoPlayListener() {
            @Override
            public void stop() {
                pause();
            }
        });
        playView.setVideoProject(videoProject);
        onPlayStateChanged(true);
    }

    /**
     * Saves the project to a new video file on the share screen, which brings the editor back
     * with the same project type when the user returns.
     */
    private void export() {
        pause();
        videoProject.createVideoFile();
        ShareActivity.videoProject = videoProject;
        Intent intent = new Intent(this, ShareActivity.class);
        intent.putExtra(ShareActivity.CODING_TYPE_KEY, ShareActivity.CODING_TYPE_EDIT_VIDEO);
        intent.putExtra("project_type_key", getIntent().getIntExtra("project_type_key", 5));
        startActivity(intent);
        finish();
    }

    public VideoPlayView getPlayView() {
        return playView;
    }

    public void play() {
        playView.play();
        onPlayStateChanged(true);
    }

    public void pause() {
        if (playView != null) {
            playView.pause();
        }
        onPlayStateChanged(false);
    }

    private void togglePlay() {
        if (playView.isPreview()) {
            play();
        } else {
            pause();
        }
    }

    private void onPlayStateChanged(boolean playing) {
        playImage.setVisibility(playing ? View.INVISIBLE : View.VISIBLE);
        findViewById(R.id.btn_play_back).setSelected(playing);
        videoControlView.setVideoIsCanMove(!playing);
        videoProgressView.setAutoPlay(playing);
    }

    private void updateTimes() {
        videoProject.updateTimeFormat();
        videoProgressView.setTotalTime(videoProject.formatTime(videoProject.getDuration()));
        videoProgressView.setNowTime(videoProject.formatTime(playView.getPlayTime()));
    }

    private final VideoProgressView.VideoProgressListener progressListener = new VideoProgressView.VideoProgressListener() {
        @Override
        public void isCanOperate(boolean isCan, boolean isCanDelPart) {
            canSplit = isCan;
            delPartButton.setEnabled(isCanDelPart);
        }

        @Override
        public void moveFrameNumber(int frameNumber) {
            playView.seekFrame(frameNumber);
        }

        @Override
        public void onClick() {
        }

        @Override
        public void onItemClick(VideoPart part, int position) {
            pause();
            selectPart = part;
            delPartButton.setEnabled(true);
            showEditBar();
        }

        @Override
        public void onItemClickTrans(VideoPart part, int position) {
            // The transitions panel opens here when it joins the editor.
        }

        @Override
        public void onItemLongClick(PartAdapter.PartHolder holder) {
            pause();
            videoProgressView.movePart(holder);
        }
    };

    /**
     * Shows the part bar for the selected part in the panel area.
     */
    private void showEditBar() {
        if (videoEditBottomView == null) {
            videoEditBottomView = new VideoEditBottomView(this, !(selectPart instanceof ImageVideoPart));
            videoEditBottomView.setOnClickListener(editListener);
        }
        showPanel(videoEditBottomView);
        ((TextView) videoEditBottomView.findViewById(R.id.txt_edit_speed)).setText(getString(R.string.edit_speed_value, String.valueOf(selectPart.getSpeed())));
    }

    /**
     * The one panel area over the main toolbar: it shows one panel at a time.
     */
    private void showPanel(View panel) {
        if (panel.getParent() != panelLayout) {
            panelLayout.removeAllViews();
            panelLayout.addView(panel, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        panelLayout.setVisibility(View.VISIBLE);
    }

    private void hidePanel() {
        panelLayout.removeAllViews();
        panelLayout.setVisibility(View.GONE);
    }

    private final View.OnClickListener editListener = v -> {
        if (selectPart == null) return;
        int index = videoProject.indexOfVideoPart(selectPart);
        if (index < 0) return;
        switch (v.getId()) {
            case R.id.btn_hide:
                cancelSelect();
                return;
            case R.id.btn_copy:
                videoProgressView.addVideoPart(index + 1, copyPart(selectPart, selectPart.getStartFrameIndex(), selectPart.getEndFrameIndex()));
                videoProject.relinkTransitions();
                break;
            case R.id.btn_trim:
                if (!splitSelectPart(index)) return;
                break;
            case R.id.btn_speed:
                float speed = SPEEDS[0];
                for (int i = 0; i < SPEEDS.length; i++) {
                    if (SPEEDS[i] == selectPart.getSpeed()) {
                        speed = SPEEDS[(i + 1) % SPEEDS.length];
                    }
                }
                selectPart.setSpeed(speed);
                ((TextView) v.findViewById(R.id.txt_edit_speed)).setText(getString(R.string.edit_speed_value, String.valueOf(speed)));
                videoProgressView.updatePartShowHandler(index);
                videoProgressView.notifyDataChanged();
                break;
            case R.id.btn_rotate:
                selectPart.setRotation(selectPart.getRotation() + 90);
                break;
            case R.id.btn_flip:
                selectPart.setFlip(!selectPart.isFlip());
                break;
            case R.id.btn_mirror:
                selectPart.setMirror(!selectPart.isMirror());
                break;
            case R.id.btn_reversed:
                selectPart.setReverse(!selectPart.isReverse());
                videoProgressView.updatePartShowHandler(index);
                break;
            default:
                return;
        }
        onProjectEdited();
    };

    /**
     * Splits the selected part at the playhead; false when the playhead is not inside it.
     */
    private boolean splitSelectPart(int index) {
        long start = FrameCompositor.partStartTime(videoProject, index);
        long at = playView.getPlayTime() - start;
        if (!canSplit || at <= 0 || at >= selectPart.getLengthInTime()) return false;
        VideoPart second = splitPart(selectPart, at);
        if (second == null) return false;
        videoProgressView.updatePartShowHandler(index);
        videoProgressView.addSplitVideoPart(index + 1, second);
        videoProject.relinkTransitions();
        return true;
    }

    private void delSelectPart() {
        if (selectPart == null || videoProject.getVideoPartCount() <= 1) return;
        pause();
        videoProgressView.delVideoPart(selectPart);
        videoProject.relinkTransitions();
        cancelSelect();
        onProjectEdited();
    }

    private void cancelSelect() {
        selectPart = null;
        videoProgressView.cancelSelectPart();
        delPartButton.setEnabled(false);
        hidePanel();
    }

    /**
     * After each edit: a draft step, the new times and the frame at the playhead.
     */
    private void onProjectEdited() {
        ProjectDraftHolder.SaveMementosToDraft(videoProject, null);
        updateTimes();
        playView.refresh();
    }

    /** The gallery (ADD_VIDEO) answers 100 with the picked clip saved under add_one_video_info_key; it goes last. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_ADD_CLIP || resultCode != 100) return;
        String json = PreferencesUtil.get(this, "Tag", "add_one_video_info_key");
        VideoPart part = json == null ? null : loadPart(new Gson().fromJson(json, MediaItemInfo.class));
        if (part == null) return;
        videoProgressView.addVideoPart(videoProject.getVideoPartCount(), part);
        videoProject.relinkTransitions();
        onProjectEdited();
    }

    @Override
    public void onBackPressed() {
        pause();
        ExitDialog dialog = new ExitDialog(this);
        dialog.show();
        dialog.setTitleContext(getString(R.string.exit_editor_title));
        dialog.setReminderContext(getString(R.string.exit_editor_reminder));
        dialog.setOnClickListener(v -> {
            dialog.dismiss();
            if (v.getId() == R.id.btn_exit_ok) {
                ProjectDraftHolder.ReplaceLatestMemento(videoProject);
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoProject != null) {
            pause();
            playView.releaseGPUResource();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoProgressView.release();
    }
}
