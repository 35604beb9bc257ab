package com.callerel.videoeditor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.player.FrameCompositor;
import mobi.alriro.ffplayerlib.player.VideoPlayListener;

/**
 * Previews a VideoProject: each frame is composed by FrameCompositor into a buffer of the
 * project's ratio, the largest that fits the view, drawn centred. Playback advances on the main
 * looper, one posted step per frame, by the uptime passed since it started. "Preview" means
 * paused: the user, not the playback, then drives the position.
 */
public class VideoPlayView extends View {
    private static final long FRAME_INTERVAL = 40;
    private VideoProject project;
    private Bitmap frameBitmap;
    private Handler handler = new Handler(Looper.getMainLooper());
    private VideoPlayListener playListener;
    private PlayLaterPauseListener pauseListener;
    private PlayProgressListener progressListener;
    private boolean preview = true;
    private long playTime;
    private long playStartTime;
    private long playStartUptime;

    private final Runnable playStep = new Runnable() {
        @Override
        public void run() {
            if (preview || project == null) return;
            long time = playStartTime + SystemClock.uptimeMillis() - playStartUptime;
            long duration = project.getDuration();
            if (time >= duration) {
                setPlayTime(duration);
                pause();
                if (playListener != null) {
                    playListener.stop();
                }
                return;
            }
            setPlayTime(time);
            handler.postDelayed(this, FRAME_INTERVAL);
        }
    };

    public VideoPlayView(Context context) {
        super(context);
    }

    public VideoPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the project from its start and plays it.
     */
    public void setVideoProject(VideoProject project) {
        pause();
        this.project = project;
        setPlayTime(0);
        play();
    }

    public void play() {
        if (project == null || !preview) return;
        if (playTime >= project.getDuration()) {
            playTime = 0;
        }
        preview = false;
        playStartTime = playTime;
        playStartUptime = SystemClock.uptimeMillis();
        handler.post(playStep);
        if (pauseListener != null) {
            pauseListener.onPlay();
        }
    }

    public void pause() {
        if (preview) return;
        preview = true;
        handler.removeCallbacks(playStep);
        if (pauseListener != null) {
            pauseListener.onPause();
        }
    }

    /**
     * Plays again from the start (called when playback reached the end).
     */
    public void playBack() {
        pause();
        setPlayTime(0);
        play();
    }

    public boolean isPreview() {
        return preview;
    }

    /**
     * Shows the frame at time (ms); while playing, playback goes on from there.
     */
    public void seekTo(long time) {
        if (project == null) return;
        time = Math.max(0, Math.min(time, project.getDuration()));
        playStartTime = time;
        playStartUptime = SystemClock.uptimeMillis();
        setPlayTime(time);
    }

    /**
     * Shows the frame with the given index in the project (the parts' frames one after another).
     */
    public void seekFrame(int frameNumber) {
        if (project == null) return;
        seekTo(FrameCompositor.frameToTime(project, frameNumber));
    }

    public long getPlayTime() {
        return playTime;
    }

    /**
     * Shows the current frame again, e.g. after the project was edited.
     */
    public void refresh() {
        if (project != null && playTime > project.getDuration()) {
            seekTo(project.getDuration());
        }
        invalidate();
    }

    private void setPlayTime(long time) {
        playTime = time;
        invalidate();
        if (progressListener != null) {
            progressListener.onProgress(time);
        }
    }

    /**
     * Frees the frame buffer; the next draw makes a new one.
     */
    public void releaseGPUResource() {
        if (frameBitmap != null) {
            frameBitmap.recycle();
            frameBitmap = null;
        }
    }

    public void setVideoPlayListener(VideoPlayListener listener) {
        this.playListener = listener;
    }

    public void setPlayLaterPauseListener(PlayLaterPauseListener listener) {
        this.pauseListener = listener;
    }

    public void setPlayProgressListener(PlayProgressListener listener) {
        this.progressListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (project == null || project.getVideoPartCount() == 0 || getWidth() == 0 || getHeight() == 0) return;
        float ratio = FrameCompositor.getOutputRatio(project);
        int w = getWidth();
        int h = Math.round(w / ratio);
        if (h > getHeight()) {
            h = getHeight();
            w = Math.round(h * ratio);
        }
        if (frameBitmap == null || frameBitmap.getWidth() != w || frameBitmap.getHeight() != h) {
            releaseGPUResource();
            frameBitmap = Bitmap.createBitmap(Math.max(1, w), Math.max(1, h), Bitmap.Config.ARGB_8888);
        }
        FrameCompositor.drawFrame(project, playTime, new Canvas(frameBitmap));
        canvas.drawBitmap(frameBitmap, (getWidth() - w) / 2f, (getHeight() - h) / 2f, null);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        pause();
    }

    /**
     * Told when playback starts and when it pauses.
     */
    public interface PlayLaterPauseListener {
        void onPause();

        void onPlay();
    }

    /**
     * Told the time (ms) of each frame the view shows.
     */
    public interface PlayProgressListener {
        void onProgress(long time);
    }
}
