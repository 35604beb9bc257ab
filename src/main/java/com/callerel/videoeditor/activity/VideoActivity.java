/*
 * Runs the video editor. onCreate builds a VideoProject, either from the gallery's saved picks or
 * from a stored draft, and finishes if the project has no parts; otherwise it hands the project to
 * the player VideoPlayView and the part timeline VideoProgressView. Toolbar buttons and part taps
 * open one panel at a time in panelLayout, and the music and effects panels also hide the part
 * timeline. Every edit goes through onProjectEdited, which stores a draft step, refreshes the
 * times and redraws the frame, so the effects panel's undo and redo can walk those steps. The play
 * listener keeps the control bar, the timeline and any open panel in step with playback.
 */
package com.callerel.videoeditor.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.callerel.videoeditor.R;
import com.callerel.videoeditor.application.MyMovieApplication;
import com.callerel.videoeditor.resources.EffectRes;
import com.callerel.videoeditor.view.VideoPlayView;
import com.callerel.videoeditor.view.VideoProgress;
import com.callerel.videoeditor.widgets.EditMusicView;
import com.callerel.videoeditor.widgets.EffectView;
import com.callerel.videoeditor.widgets.ExitDialog;
import com.callerel.videoeditor.widgets.TransitionsView;
import com.callerel.videoeditor.widgets.VideoBottomView;
import com.callerel.videoeditor.widgets.VideoCanvasView;
import com.callerel.videoeditor.widgets.VideoControlView;
import com.callerel.videoeditor.widgets.VideoEditBottomView;
import com.callerel.videoeditor.widgets.VideoProgressView;
import com.callerel.videoeditor.widgets.adapters.LongTouchListAdapter;
import com.callerel.videoeditor.widgets.adapters.PartAdapter;
import com.fentalix.onlinemusic.OnlineMusicActivity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.ClipVideoSource;
import mobi.alriro.ffplayerlib.core.ImageVideoSource;
import mobi.alriro.ffplayerlib.core.MediaItemInfo;
import mobi.alriro.ffplayerlib.core.MusicPart;
import mobi.alriro.ffplayerlib.core.OverlayPart;
import mobi.alriro.ffplayerlib.core.TransitionEffect;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.core.VideoSource;
import mobi.alriro.ffplayerlib.filter.BaseFilterPart;
import mobi.alriro.ffplayerlib.frame.FramePart;
import mobi.alriro.ffplayerlib.mementos.ProjectDraft;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftHolder;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftManager;
import mobi.alriro.ffplayerlib.mementos.VideoPartMemento;
import mobi.alriro.ffplayerlib.part.FilterPart;
import mobi.alriro.ffplayerlib.part.ImageVideoPart;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.player.FrameCompositor;
import mobi.alriro.ffplayerlib.player.VideoPlayListener;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;
import mobi.alriro.ffplayerlib.resource.ColorBackgroundRes;
import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.resource.TransRes;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.rate.RateDialog;
import mobi.alriro.lib.resource.buy.BuyMaterial;
import mobi.alriro.lib.sysutillib.PreferencesUtil;
import mobi.alriro.lib.sysutillib.SysUtil;

/**
 * The editor. It builds the project from the gallery's choice ("video_time" extra and the "Tag"
 * prefs) or from a draft ("project_type_key": 4 the draft ProjectDraftHolder holds, any other
 * value the latest draft), previews it, and edits its parts; each edit is saved as a draft step.
 * PRO transitions are unlocked through RewardedHandler.
 */
public class VideoActivity extends FragmentActivityTemplate implements RewardedHandler.RewardedHandlerListener {
    /** The speeds btn_speed steps through, in this order. */
    private static final float[] SPEEDS = {1f, 1.5f, 2f, 0.5f};
    /**
     * Request code for adding a clip through the gallery; REQUEST_MUSIC is the other code that
     * onActivityResult handles.
     */
    private static final int REQUEST_ADD_CLIP = 1;

    /**
     * The project being edited; it is null only until onCreate builds it, and onCreate finishes
     * when it stays null or has no parts.
     */
    VideoProject videoProject;
    VideoPlayView playView;
    ImageView playImage;
    VideoControlView videoControlView;
    VideoProgressView videoProgressView;
    VideoBottomView videoBottomView;
    VideoEditBottomView videoEditBottomView;
    TransitionsView transitionsView;
    /**
     * Loads and shows rewarded ads; its listener callbacks are buy, cancelBuy and cancelWatermark
     * below.
     */
    RewardedHandler rewardedHandler;
    /** Reopened by the export screen: leaving then shows the rate prompt once. */
    private boolean exported;
    /**
     * One shared Runnable, so the transition preview can cancel a pause it scheduled earlier
     * before it posts a new one.
     */
    private final Runnable stopPreview = this::pause;
    private FrameLayout panelLayout;
    private static final int REQUEST_MUSIC = 12;
    private EditMusicView editMusicView;
    /**
     * Volumes remembered when a mute button sets a volume to 0, and restored on the next press;
     * they are 1 when nothing was remembered.
     */
    private float mutedVideoVolume = 1;
    private float mutedMusicVolume = 1;
    /**
     * Non-null only while the effects panel is open, and the play listener feeds the held part
     * only in that state.
     */
    private EffectView effectView;
    /** The effect part being held down in the effects panel, fed at each played time. */
    private OverlayPart heldPart;
    /** Logical canvas (units) the held part draws on: 1080 wide at the project's ratio. */
    private int effectWidth;
    private int effectHeight;
    /**
     * Enabled while a part is selected, or when the timeline reports through isCanOperate that the
     * part may be deleted.
     */
    private View delPartButton;
    /**
     * The part the part bar acts on; while it is null, editListener and delSelectPart do nothing.
     */
    private VideoPart selectPart;
    /**
     * Set by the timeline through isCanOperate; splitSelectPart refuses to cut while it is false.
     */
    private boolean canSplit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        // Created before anything else because onResume, onPause and onDestroy use it, even when
        // onCreate finishes early; the flag below picks which loader runs.
        rewardedHandler = new RewardedHandler(this, this, SysConfig.REWARD_VIDEO_ID, SysConfig.FACEBOOK_WM, SysConfig.ADMOIB_WM);
        if (SysConfig.isChina) {
            rewardedHandler.loadRewardTTAd();
        } else {
            rewardedHandler.loadRewardedAD();
        }
        iniView();
        // True for any project_type_key except 4. A missing key leaves it false, so a fresh
        // gallery start never shows the rate prompt on leaving.
        exported = getIntent().hasExtra("project_type_key") && getIntent().getIntExtra("project_type_key", 5) != 4;
        // A video_time extra marks a fresh gallery pick. Anything else restores a draft, and the
        // default 5 (not 4) takes the latest draft.
        if (getIntent().hasExtra("video_time")) {
            buildFromGallery();
        } else {
            buildFromDraft(getIntent().getIntExtra("project_type_key", 5));
        }
        // Either builder can leave the project null or empty (no readable media, no draft step),
        // and the player needs at least one part.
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

        // Tapping the preview or the control bar toggles playback, while the large play image only
        // starts it, since that image is hidden during play.
        playView.setOnClickListener(v -> togglePlay());
        playImage.setOnClickListener(v -> play());
        videoControlView.setOnClickListener(v -> togglePlay());
        videoControlView.setVideoProgressControListener(new VideoProgress.OnControlListener() {
            @Override
            public void onMove(int position) {
                // Maps the 0..MAX slider position to project time: a position of half MAX on a
                // 10000 ms project seeks to 5000 ms. The multiplication comes first, so integer
                // division keeps its precision.
                long time = videoProject.getDuration() * position / VideoProgress.MAX;
                playView.seekTo(time);
                // The timeline is aligned by part index and by the offset inside that part, not by
                // project time.
                int index = FrameCompositor.partIndexAt(videoProject, time);
                videoProgressView.alignmentProgress(time - FrameCompositor.partStartTime(videoProject, index), index);
            }
        });
        delPartButton.setOnClickListener(v -> delSelectPart());
        findViewById(R.id.btn_back).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.btn_export).setOnClickListener(v -> export());
        // Pauses first so playback does not keep running behind the gallery; the pick comes back
        // in onActivityResult.
        findViewById(R.id.btn_add_clip).setOnClickListener(v -> {
            pause();
            startActivityForResult(new Intent(this, VideoManageAty.class).putExtra("gallery_type_key", VideoManageAty.ADD_VIDEO), REQUEST_ADD_CLIP);
        });
        videoBottomView.setOnClickListener(v -> onBottomClick(v));
    }

    /**
     * The main toolbar. Each button opens its panel in the panel area (showPanel):
     * btn_background the canvas panel, btn_music the music panel, btn_effects,
     * btn_filter and btn_sticker the effects panel, btn_text the text screen.
     */
    private void onBottomClick(View v) {
        // Each toolbar action pauses first, so a panel never opens over running playback; ids not
        // listed below do nothing more.
        pause();
        switch (v.getId()) {
            case R.id.btn_background:
                showCanvasView();
                break;
            case R.id.btn_text:
                startActivity(new Intent(this, TextActivity.class));
                break;
            case R.id.btn_music:
                showMusicPanel();
                break;
            case R.id.btn_effects:
            case R.id.btn_filter:
            case R.id.btn_sticker:
                showEffectPanel();
                break;
        }
    }

    /**
     * The canvas panel, built for the parts the project has now: its ratio tab sets the project's
     * video scale, its background tab the project's background.
     */
    private void showCanvasView() {
        // A new canvas view is built on each open, so it offers the ratios of the parts the
        // project has now.
        VideoCanvasView canvasView = new VideoCanvasView(this, videoProject);
        canvasView.setListener(new VideoCanvasView.OnCanvasScaleListener() {
            @Override
            public void onItemClick(VideoCanvasView.CanvasScale canvasScale, int pos) {
                videoProject.setVideoScale(canvasScale.scale);
                onProjectEdited();
            }

            @Override
            public void onBack() {
                hidePanel();
            }

            // The colour and scale callbacks need no action here, because changes arrive through
            // onItemClick and the background listener.
            @Override
            public void onBgColor() {
            }

            @Override
            public void onScale() {
            }
        });
        // The picked background replaces the project's own and is saved as a draft step.
        canvasView.setBgListener(res -> {
            videoProject.setBackground((BackgroundRes) res);
            onProjectEdited();
        });
        showPanel(canvasView);
    }

    /**
     * The gallery's choice: one part per MediaItemInfo (images become ImageVideoParts) and the
     * canvas ratio VideoSizeDialog picked.
     */
    private void buildFromGallery() {
        Gson gson = new Gson();
        videoProject = new VideoProject();
        // The gallery stores a count plus one JSON entry per index. Missing entries and unreadable
        // media are skipped, so the project can end up with fewer parts than the count.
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
        // With no parts there are no ratios to choose from, and onCreate then finishes.
        if (videoProject.getVideoPartCount() == 0) return;
        // The saved index picks from the same list VideoCanvasView shows, and an index out of
        // range falls back to the first part's ratio. For example, parts of 16/9 and 9/16 give
        // [16/9, 9/16, 1, 4/5, 16/9, 9/16], and index 2 gives 1:1.
        List<Float> scales = canvasScales(videoProject);
        int select = PreferencesUtil.getInt(this, "Tag", "PRE_SELECTION_VIDEO_SIZE");
        videoProject.setVideoScale(select >= 0 && select < scales.size() ? scales.get(select) : scales.get(0));
        // Low-end devices get an opaque black background instead of blur.
        if (MyMovieApplication.isLowPhone) {
            ColorBackgroundRes colorBackgroundRes = new ColorBackgroundRes();
            colorBackgroundRes.setColor(Color.BLACK);
            videoProject.setBackground(colorBackgroundRes);
        } else {
            videoProject.setBackground(new BlurBackgroundRes());
        }
        videoProject.updateTimeFormat();
        // The held draft is cleared before this new project's first step is saved.
        ProjectDraftHolder.SetProjectDraft(null);
        ProjectDraftHolder.SaveMementosToDraft(videoProject, null);
    }

    private VideoPart loadPart(MediaItemInfo info) {
        // An image is kept only with a positive width and a video only with frames, so unreadable
        // files give null and callers skip them.
        if (!info.isVideo()) {
            ImageVideoSource source = new ImageVideoSource();
            source.setPath(info.getPath());
            return source.getWidth() > 0 ? new ImageVideoPart(source) : null;
        }
        VideoSource source = info.isReadIcon() ? new ClipVideoSource() : new VideoSource();
        // High resolution is used only on screens at least 1080 px wide.
        source.setHighResolution(SysUtil.getScreenWidth(this) >= 1080);
        source.setPath(info.getPath());
        return source.getFrameCount() > 0 ? new VideoPart(source) : null;
    }

    /**
     * A new part like part (speed, rotation, flip, mirror, reverse) on its source's frames
     * [start, end), with no head transition.
     */
    private static VideoPart copyPart(VideoPart part, int start, int end) {
        // The copy shares the original's source, and an image part is copied as an ImageVideoPart
        // so that it stays an image.
        VideoPart copy = part instanceof ImageVideoPart ? new ImageVideoPart((ImageVideoSource) part.getVideoSource()) : new VideoPart(part.getVideoSource());
        // Taking a memento carries the part's settings over in one step; only the frame range, the
        // mark and the head transition are then overridden.
        VideoPartMemento m = part.createMemento();
        // Gives the copy's memento a mark of its own instead of the original's.
        m.setOriginatorMark(System.nanoTime());
        m.setStartFrameIndex(start);
        m.setEndFrameIndex(end);
        // No head transition, so the copy does not repeat the transition that leads into the
        // original.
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
        // Counts the whole frames played before the cut, and the 1e-9 keeps an exact multiple from
        // flooring one short through rounding. A timeInPart of 1000 with a frame wait of 40 gives
        // n = 25.
        int n = (int) Math.floor(timeInPart / part.getFrameWaitTime() + 1e-9);
        // An n of 0, or an n at the full length, would leave one side empty, so no split is made.
        if (n <= 0 || n >= part.getFrameLength()) return null;
        int start = part.getStartFrameIndex();
        int end = part.getEndFrameIndex();
        // A reversed part plays down from its end, so the first n played frames are the top ones.
        // With start 0, end 100 and n 25 the cut is 75 when reversed and 25 when not.
        int cut = part.isReverse() ? end - n : start + n;
        VideoPartMemento m = part.createMemento();
        // The original keeps the side played first: frames [cut, end) when reversed and [start,
        // cut) otherwise.
        if (part.isReverse()) {
            m.setStartFrameIndex(cut);
        } else {
            m.setEndFrameIndex(cut);
        }
        // The second part gets the other side, built from the original before the original is
        // narrowed.
        VideoPart second = part.isReverse() ? copyPart(part, start, cut) : copyPart(part, cut, end);
        part.restoreFromMemento(m);
        return second;
    }

    /**
     * The canvas ratios VideoCanvasView offers, in its order: each distinct source ratio, then
     * 1:1, 4:5, 16:9 and 9:16.
     */
    private static List<Float> canvasScales(VideoProject project) {
        // Ratios are matched with List.contains on boxed floats, so only exactly equal ratios
        // merge.
        List<Float> scales = new ArrayList<>();
        for (VideoPart part : project.getVideoParts()) {
            float r = part.getVideoSource().getAspectRatio();
            if (!scales.contains(r)) scales.add(r);
        }
        // The fixed ratios are always appended, even when a source already has one of them, to
        // keep the same order as VideoCanvasView.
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
        // Starts from the draft the holder has, which is the one type 4 uses.
        ProjectDraft draft = ProjectDraftHolder.GetProjectDraft();
        // Any other type takes the manager's first draft and also puts it in the holder, which the
        // undo and redo handlers read.
        if (projectType != 4 && ProjectDraftManager.getInstance().getCount() > 0) {
            draft = ProjectDraftManager.getInstance().getDraft(0);
            ProjectDraftHolder.SetProjectDraft(draft);
        }
        // No draft, or no current step, leaves the project null, and onCreate then finishes.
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
        // Called with the play time as playback advances.
        playView.setPlayProgressListener(time -> {
            // The duration is kept at least 1, so an empty project cannot divide by zero.
            long duration = Math.max(1, videoProject.getDuration());
            videoControlView.updateProgress((int) (time * VideoProgress.MAX / duration));
            videoProgressView.setNowTime(videoProject.formatTime(time));
            // Panels and the part timeline follow only real playback; while playback is stopped
            // (isPreview), their own scrolling drives the time.
            if (editMusicView != null && !playView.isPreview()) {
                editMusicView.setProgress(time);
            }
            if (effectView != null && !playView.isPreview()) {
                feedHeldPart(time);
                effectView.setProgress(time);
            }
            if (!playView.isPreview()) {
                int index = FrameCompositor.partIndexAt(videoProject, time);
                videoProgressView.setProgress(time - FrameCompositor.partStartTime(videoProject, index), index);
            }
        });
        // When playback stops at its end, the controls switch back to their paused state.
        playView.setVideoPlayListener(new VideoPlayListener() {
            @Override
            public void stop() {
                pause();
            }
        });
        playView.setVideoProject(videoProject);
        // Shows the controls in their playing state right after the project is set.
        onPlayStateChanged(true);
    }

    /**
     * Saves the project to a new video file on the share screen, which brings the editor back
     * with the same project type when the user returns.
     */
    private void export() {
        pause();
        // The project reaches the share screen through a static field, not through the intent.
        videoProject.createVideoFile();
        ShareActivity.videoProject = videoProject;
        Intent intent = new Intent(this, ShareActivity.class);
        intent.putExtra(ShareActivity.CODING_TYPE_KEY, ShareActivity.CODING_TYPE_EDIT_VIDEO);
        // Passes the editor's own type on, or 5 when it had none; any value other than 4 makes
        // exported true if the editor gets it back.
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
        // The large play image shows only while paused, and the control bar can be dragged only
        // then.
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

        // Selecting a part pauses playback, enables delete and shows the part bar for that part.
        @Override
        public void onItemClick(VideoPart part, int position) {
            pause();
            selectPart = part;
            delPartButton.setEnabled(true);
            showEditBar();
        }

        @Override
        public void onItemClickTrans(VideoPart part, int position) {
            pause();
            // A new TransitionsView for the tapped joint's part; the field keeps it for the reward
            // callbacks.
            transitionsView = new TransitionsView(VideoActivity.this, part, videoProject);
            transitionsView.setListener(transListener);
            // A click on the panel itself clears the timeline's joint selection and closes the
            // panel.
            transitionsView.setOnClickListener(v -> {
                videoProgressView.cancelSelctTrans();
                hidePanel();
            });
            showPanel(transitionsView);
        }

        @Override
        public void onItemLongClick(PartAdapter.PartHolder holder) {
            pause();
            // A long press lets the user drag the part to another place in the timeline.
            videoProgressView.movePart(holder);
        }
    };

    /**
     * A chosen transition is saved and its joint previewed: from a second before the joint to the
     * transition's end, where playback pauses and VideoPauseListener offers a PRO one for a reward.
     */
    private final TransitionsView.TransitionsViewListener transListener = new TransitionsView.TransitionsViewListener() {
        @Override
        public void changeTrans(TransRes transRes) {
            pause();
            // The listener acts where the preview pauses, and passing transRes lets it offer a
            // reward for a PRO transition.
            playView.setPlayLaterPauseListener(new VideoPauseListener(VideoActivity.this, transRes));
            videoProgressView.notifyDataChanged();
            onProjectEdited();
            // The joint is the start time of the part that the transition leads into.
            long joint = FrameCompositor.partStartTime(videoProject, videoProject.indexOfVideoPart(transitionsView.getVideoPart()));
            // Starts up to a second before the joint, but never before 0. For a joint at 5000 ms
            // the start is 4000 ms, and the pause is posted after 5000 + TRANS_TIME - 4000 ms.
            long start = Math.max(0, joint - 1000);
            playView.seekTo(start);
            play();
            // Removing the pending pause first keeps a quick second pick from having its preview
            // stopped early.
            playView.removeCallbacks(stopPreview);
            playView.postDelayed(stopPreview, joint + TransitionEffect.TRANS_TIME - start);
        }
    };

    /**
     * The PRO transition is kept: its material needs no more reward.
     */
    @Override
    public void buy(BuyMaterial material) {
        // setLook(false) on the material, then the list is redrawn to show it.
        material.setLook(false);
        if (transitionsView != null) {
            transitionsView.update();
        }
    }

    /**
     * The PRO transition is not had: it is taken off the joint again.
     */
    @Override
    public void cancelBuy(BuyMaterial material) {
        // Acts only when the panel's selected transition is the one the reward was for, so a
        // different pick made meanwhile stays.
        if (transitionsView == null || transitionsView.getSelectTransRes() == null
                || transitionsView.getSelectTransRes().getBuyMaterial() != material) return;
        transitionsView.cancelTransition();
        // A listener with no transition, so the next pause offers nothing.
        playView.setPlayLaterPauseListener(new VideoPauseListener(this, null));
        videoProgressView.notifyDataChanged();
        onProjectEdited();
    }

    /**
     * This editor puts no watermark on its videos.
     */
    @Override
    public void cancelWatermark() {
    }

    /**
     * Shows the part bar for the selected part in the panel area.
     */
    private void showEditBar() {
        // The part bar is built once, on the first selection, and then reused.
        if (videoEditBottomView == null) {
            videoEditBottomView = new VideoEditBottomView(this, !(selectPart instanceof ImageVideoPart));
            videoEditBottomView.setOnClickListener(editListener);
        }
        // The speed label is refreshed on each show, since the same bar serves every part.
        showPanel(videoEditBottomView);
        ((TextView) videoEditBottomView.findViewById(R.id.txt_edit_speed)).setText(getString(R.string.edit_speed_value, String.valueOf(selectPart.getSpeed())));
    }

    /**
     * The one panel area over the main toolbar: it shows one panel at a time.
     */
    private void showPanel(View panel) {
        // A panel already shown stays in place and keeps its state; any other panel replaces the
        // current one.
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
        // With nothing selected, or with the selected part no longer in the project, the click is
        // ignored.
        if (selectPart == null) return;
        int index = videoProject.indexOfVideoPart(selectPart);
        if (index < 0) return;
        switch (v.getId()) {
            case R.id.btn_hide:
                cancelSelect();
                return;
            case R.id.btn_copy:
                // The copy goes right after the original, and the transitions are relinked because
                // the joints have changed.
                videoProgressView.addVideoPart(index + 1, copyPart(selectPart, selectPart.getStartFrameIndex(), selectPart.getEndFrameIndex()));
                videoProject.relinkTransitions();
                break;
            case R.id.btn_trim:
                // A refused split saves no draft step.
                if (!splitSelectPart(index)) return;
                break;
            case R.id.btn_speed:
                // Steps to the next speed in SPEEDS and wraps around: 1, 1.5, 2, 0.5, then 1
                // again. A speed not in the list goes to 1.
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
                // Each press adds 90 degrees to the part's rotation.
                selectPart.setRotation(selectPart.getRotation() + 90);
                break;
            case R.id.btn_flip:
                selectPart.setFlip(!selectPart.isFlip());
                break;
            case R.id.btn_mirror:
                selectPart.setMirror(!selectPart.isMirror());
                break;
            case R.id.btn_reversed:
                // Reversing changes how the part shows, so its timeline entry is redrawn.
                selectPart.setReverse(!selectPart.isReverse());
                videoProgressView.updatePartShowHandler(index);
                break;
            // Buttons not listed above save no step.
            default:
                return;
        }
        // Each change that reaches this point is saved as one draft step.
        onProjectEdited();
    };

    /**
     * Splits the selected part at the playhead; false when the playhead is not inside it.
     */
    private boolean splitSelectPart(int index) {
        // The playhead's offset into the selected part: a part starting at 3000 ms with the
        // playhead at 4200 ms gives 1200.
        long start = FrameCompositor.partStartTime(videoProject, index);
        long at = playView.getPlayTime() - start;
        // The cut must fall strictly inside the part, and the timeline must allow it.
        if (!canSplit || at <= 0 || at >= selectPart.getLengthInTime()) return false;
        VideoPart second = splitPart(selectPart, at);
        if (second == null) return false;
        videoProgressView.updatePartShowHandler(index);
        videoProgressView.addSplitVideoPart(index + 1, second);
        videoProject.relinkTransitions();
        return true;
    }

    private void delSelectPart() {
        // The last remaining part is never deleted, so the project keeps at least one part.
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
        // The step is saved first, then the time labels update and the frame at the playhead is
        // redrawn.
        ProjectDraftHolder.SaveMementosToDraft(videoProject, null);
        updateTimes();
        playView.refresh();
    }

    /** The gallery (ADD_VIDEO) answers 100 with the picked clip saved under add_one_video_info_key; it goes last. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The music picker's track is added to the open music panel; if the panel has been closed,
        // the track is dropped.
        if (requestCode == REQUEST_MUSIC && resultCode == RESULT_OK && editMusicView != null) {
            editMusicView.addAudio(OnlineMusicActivity.getMusicRes(data));
            onProjectEdited();
        }
        // From here on only the add-clip request answered with 100 counts.
        if (requestCode != REQUEST_ADD_CLIP || resultCode != 100) return;
        String json = PreferencesUtil.get(this, "Tag", "add_one_video_info_key");
        // A missing or unreadable pick gives null and adds nothing.
        VideoPart part = json == null ? null : loadPart(new Gson().fromJson(json, MediaItemInfo.class));
        if (part == null) return;
        // The new clip goes at the end of the project.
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
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes on any button, but only btn_exit_ok leaves the editor.
                dialog.dismiss();
                if (v.getId() != R.id.btn_exit_ok) return;
                // The current project replaces the latest draft step before the editor leaves by
                // either branch below.
                ProjectDraftHolder.ReplaceLatestMemento(videoProject);
                SysConfig.DRAFT_IS_REF = true;
                // Without an export, or once the rate prompt has been answered, the editor simply
                // finishes.
                if (!exported || RateDialog.isAnswered(VideoActivity.this)) {
                    finish();
                    return;
                }
                // Leaving after an export: the rate prompt opens once the exit dialog has gone,
                // and leaving goes on when it closes.
                playView.post(new RatePromptTask(VideoActivity.this));
            }
        });
    }

    /**
     * The music panel: the project's music over its timeline, the video and music volumes; its
     * add button opens the music picker, whose track onActivityResult adds.
     */
    private void showMusicPanel() {
        // The music panel is built once and reused until its back button releases it.
        if (editMusicView == null) {
            editMusicView = new EditMusicView(this);
            editMusicView.setOnClickListener(musicListener);
            editMusicView.setOnScrollChangeListener(new EditMusicView.OnScrollChangeListener() {
                @Override
                public void moveNowTime(String s) {
                    videoProgressView.setNowTime(s);
                }

                @Override
                public void moveFrameNumber(int frameNumber) {
                    playView.seekFrame(frameNumber);
                }
            });
            // Only one of the two seek bars is passed: a non-null video bar sets the video volume,
            // otherwise the music bar sets the music volume. Each is scaled to 0..1 by its max, so
            // 30 of 100 gives 0.3.
            editMusicView.addOnSeekBarChangeListener((videoVolume, musicVolume) -> {
                if (videoVolume != null) {
                    videoProject.setVideoVolume(videoVolume.getProgress() / (float) videoVolume.getMax());
                } else {
                    videoProject.setMusicVolume(musicVolume.getProgress() / (float) musicVolume.getMax());
                }
                onProjectEdited();
            });
            // One thumbnail per second: a group of 8 per 8 s of the project.
            int groupNum = (int) Math.max(1, (videoProject.getDuration() + 7999) / 8000);
            // The panel opens at the frame under the playhead.
            editMusicView.setData(videoProject, videoProject.getVideoPart(0), videoProject.timeToFrameIndex(playView.getPlayTime()), groupNum);
            // The project's existing music parts are shown when the panel opens.
            for (MusicPart part : videoProject.getMusicParts()) {
                editMusicView.addMusicPart(part.getMusicRes(), part);
            }
        }
        showTimelinePanel(editMusicView);
    }

    /**
     * A panel with its own timeline (music, effects): it takes the part timeline's place; the
     * panel area grows to the panel.
     */
    private void showTimelinePanel(View panel) {
        ((View) videoProgressView.getParent()).setVisibility(View.GONE);
        showPanel(panel);
    }

    /** Closes a timeline panel: the part timeline is back. */
    private void hideTimelinePanel() {
        hidePanel();
        ((View) videoProgressView.getParent()).setVisibility(View.VISIBLE);
    }

    private final View.OnClickListener musicListener = v -> {
        pause();
        switch (v.getId()) {
            // Returns without a step, because the picked track is added in onActivityResult.
            case R.id.btn_add:
                startActivityForResult(new Intent(this, OnlineMusicActivity.class), REQUEST_MUSIC);
                return;
            case R.id.btn_music_del:
                editMusicView.delete();
                break;
            case R.id.btn_sounds:
                // Mute, or back to the volume before it.
                float video = videoProject.getVideoVolume();
                // At a volume of 0.6, muting sets 0 and remembers 0.6; the next press restores 0.6
                // and resets the memory to 1.
                videoProject.setVideoVolume(video > 0 ? 0 : mutedVideoVolume);
                mutedVideoVolume = video > 0 ? video : 1;
                editMusicView.setShowVolumeProgress();
                break;
            case R.id.btn_music_sounds:
                float music = videoProject.getMusicVolume();
                videoProject.setMusicVolume(music > 0 ? 0 : mutedMusicVolume);
                mutedMusicVolume = music > 0 ? music : 1;
                editMusicView.setShowVolumeProgress();
                break;
            case R.id.img_back:
                // Closing releases the panel, so the next open builds a new one from the project.
                hideTimelinePanel();
                editMusicView.release();
                editMusicView = null;
                return;
            default:
                return;
        }
        onProjectEdited();
    };

    /**
     * The effects panel: the project's frame, touch and filter parts over its timeline, and the
     * effect list; holding an effect adds its part at the strip's time while the video plays.
     */
    private void showEffectPanel() {
        // Built once and reused until back() releases it.
        if (effectView == null) {
            effectView = new EffectView(this);
            effectView.setListener(effectListener);
            effectView.setFilterOnItemTouchListener(effectTouchListener);
            effectView.findViewById(R.id.btn_effect_del).setOnClickListener(v -> delEffectPart());
            // One thumbnail group per started 8 s, and at least one: a 17000 ms project gives
            // (17000 + 7999) / 8000 = 3.
            int groupNum = (int) Math.max(1, (videoProject.getDuration() + 7999) / 8000);
            effectView.setData(videoProject, playView.getPlayTime(), groupNum);
        }
        showTimelinePanel(effectView);
    }

    private final EffectView.EffectViewListener effectListener = new EffectView.EffectViewListener() {
        @Override
        public void back() {
            pause();
            hideTimelinePanel();
            videoProject.setPartListener(null);
            effectView.release();
            effectView = null;
        }

        @Override
        public void moveNowTime(String time) {
            videoProgressView.setNowTime(time);
        }

        @Override
        public void moveFrameNumber(int frameNumber) {
            playView.seekFrame(frameNumber);
        }

        @Override
        public void undo() {
            pause();
            ProjectDraft draft = ProjectDraftHolder.GetProjectDraft();
            // undo and redo report whether a step was taken, and only then are the panel and the
            // player refreshed.
            if (draft != null && draft.undo(videoProject)) {
                onDraftStepped();
            }
        }

        @Override
        public void reundo() {
            pause();
            ProjectDraft draft = ProjectDraftHolder.GetProjectDraft();
            if (draft != null && draft.redo(videoProject)) {
                onDraftStepped();
            }
        }
    };

    private void onDraftStepped() {
        effectView.updataUR();
        effectView.updataView();
        updateTimes();
        playView.refresh();
    }

    /**
     * Holding an effect: its part starts at the strip's time and plays; each played time feeds it
     * (feedHeldPart) until the effect is let go, which pauses and saves the step.
     */
    private final LongTouchListAdapter.OnItemTouchListener effectTouchListener = new LongTouchListAdapter.OnItemTouchListener() {
        @Override
        public void onTouchDown(EffectRes res) {
            // The held part starts at the effect strip's time, not at the player's time.
            long start = effectView.getThisTime();
            effectWidth = 1080;
            // At a 16:9 output ratio the canvas is 1080 wide by round(1080 / 1.777...) = 608 high.
            effectHeight = Math.round(effectWidth / FrameCompositor.getOutputRatio(videoProject));
            heldPart = res.createPart(VideoActivity.this, start, effectWidth, effectHeight);
            // Some resources give no part; the touch is then ignored, and onTouchUp does nothing
            // for it.
            if (heldPart == null) return;
            effectView.setScrollEnabled(false);
            effectView.noMovemen();
            // Fed once at its start before it joins the project, so it already has its first
            // point.
            feedHeldPart(start);
            // Filter parts go to the project's filter list, and every other part goes to the frame
            // list.
            if (heldPart instanceof FilterPart) {
                videoProject.addFilterPart((FilterPart) heldPart);
            } else {
                videoProject.addFramePart(heldPart);
            }
            // Plays from the part's start, and the play listener feeds the part while the effect
            // stays held.
            playView.seekTo(start);
            play();
        }

        @Override
        public void onTouchUp(EffectRes res) {
            if (heldPart == null) return;
            // A last feed at the current play time fixes the part's end before it is let go.
            feedHeldPart(playView.getPlayTime());
            heldPart = null;
            pause();
            effectView.setScrollEnabled(true);
            effectView.removeNoMovemen();
            // The whole hold is saved as a single draft step.
            onProjectEdited();
            effectView.updataUR();
        }
    };

    /**
     * Moves the held part's end to time: a touch part is touched at the canvas centre, a filter
     * part gets its centre there as a key point.
     */
    private void feedHeldPart(long time) {
        // Touch parts get a touch at the canvas centre at each time, and frame parts move their
        // end to the time.
        if (heldPart instanceof AbsTouchAnimPart) {
            ((AbsTouchAnimPart) heldPart).touch(effectWidth / 2f, effectHeight / 2f, time);
        } else if (heldPart instanceof FramePart) {
            ((FramePart) heldPart).setEndTime(time);
        } else if (heldPart instanceof BaseFilterPart) {
            BaseFilterPart part = (BaseFilterPart) heldPart;
            // A filter part gains a key point only when the time reaches or passes its end, and
            // its duration stretches to match: start 2000 and time 3500 give 1500.
            if (time >= part.getEndTime()) {
                part.addKeyPoint(time, 0.5f, 0.5f);
                part.setDuration(time - part.getStartTime());
            }
        }
    }

    /** Deletes the part selected on the effects panel's time view, as a new step. */
    private void delEffectPart() {
        // With nothing selected on the panel, nothing is deleted.
        OverlayPart part = effectView.getSeletDelPart();
        if (part == null) return;
        pause();
        if (part instanceof FilterPart) {
            videoProject.removeFilterPart((FilterPart) part);
        } else {
            videoProject.removeFramePart(part);
        }
        onProjectEdited();
        effectView.updataUR();
    }

    /**
     * Opens the user's mail app on a feedback mail to the app's address.
     */
    public static void toMailFeedback(Activity activity) {
        // ACTION_SENDTO with a mailto: URI is answered only by mail apps.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(R.string.feedback_mail)));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.feedback_subject, activity.getString(R.string.app_name)));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.feedback_mail, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        rewardedHandler.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        rewardedHandler.onPause();
        // Only once a project exists: playback pauses and the player's GPU resources are freed on
        // each pause of the screen.
        if (videoProject != null) {
            pause();
            playView.releaseGPUResource();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        rewardedHandler.onDestroy();
        videoProgressView.release();
        // The effects panel is released only if it is still open.
        if (effectView != null) {
            effectView.release();
        }
    }
}
