/*
 * Builds one timeline cell's sizes and thumbnails from a VideoPart: a fixed 16 dp head strip plus
 * a content width of one 40 dp thumbnail per second of the part's length. update() recomputes the
 * sizes, and starts a background reload only when the length or the reverse flag changed.
 * loadThumbs() renders the frames on the executor, swaps in the finished list and calls the
 * listener. The UI then reads getThumbs() and the width getters.
 */
package com.callerel.videoeditor.widgets;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import mobi.alriro.ffplayerlib.core.TransitionEffect;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.player.FrameCompositor;
import mobi.alriro.lib.sysutillib.SysUtil;

/**
 * One timeline cell of a VideoPart: a head transition strip of a fixed width (the same for every
 * part) followed by the content, one thumbnail per second of the part. Thumbnails load on the
 * given executor.
 */
public class PartShowHandler {
    private Context context;
    private VideoPart part;
    private ExecutorService executor;
    private LoadListener listener;
    private int transWidth;
    private int thumbWidth;
    private int contentWidth;
    private int thumbCount;
    private boolean transition;
    /**
     * -1 marks that nothing has loaded yet, so the first update with a real length starts a load.
     */
    private double loadedLength = -1;
    /**
     * The executor task writes this and the UI thread reads it. The list is only ever replaced
     * whole, never changed in place.
     */
    private volatile List<Bitmap> thumbs = new ArrayList<>();

    public PartShowHandler(Context context, VideoPart part, ExecutorService executor, LoadListener listener) {
        this.context = context;
        this.part = part;
        this.executor = executor;
        this.listener = listener;
        transWidth = SysUtil.dpToPx(context, 16);
        thumbWidth = SysUtil.dpToPx(context, 40);
        update();
    }

    /**
     * Recomputes the width from the part's length and reloads the thumbnails when it changed.
     */
    public void update() {
        double length = part.getLengthInTime();
        // One thumbnail width per second, never under half a thumbnail. Example with thumbWidth 80
        // px and 2500 ms: round(2.5 * 80) = 200 px. A 0 ms part gets 40 px.
        contentWidth = Math.max(thumbWidth / 2, (int) Math.round(length / 1000.0 * thumbWidth));
        // Ceiling division, so a partly covered last slot still gets a thumbnail: (200 + 79) / 80
        // = 3.
        thumbCount = (contentWidth + thumbWidth - 1) / thumbWidth;
        // Sizes are refreshed on every call, but frames are re-rendered only when the length or
        // the playback direction changed.
        if (length != loadedLength || part.isReverse() != loadedReverse) {
            loadedLength = length;
            loadedReverse = part.isReverse();
            loadThumbs();
        }
    }

    private boolean loadedReverse;

    private void loadThumbs() {
        // Without a running executor, nothing loads and the previous thumbnails stay.
        if (executor == null || executor.isShutdown()) return;
        // The count and length are copied now, so the task renders what was current when it was
        // scheduled.
        final int count = thumbCount;
        final double length = loadedLength;
        executor.execute(() -> {
            List<Bitmap> list = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                // Thumbnail i shows second i, clamped to the last millisecond. For 2500 ms this
                // gives 0, 1000 and 2000.
                long t = (long) Math.min(length - 1, i * 1000.0);
                Bitmap frame = FrameCompositor.getPartFrame(part, Math.max(0, t));
                // Each frame is scaled to thumbWidth wide with its aspect ratio kept. A missing
                // frame stays a null entry, so index i still matches second i.
                list.add(frame == null ? null : Bitmap.createScaledBitmap(frame, thumbWidth, thumbWidth * frame.getHeight() / Math.max(1, frame.getWidth()), true));
            }
            thumbs = list;
            if (listener != null) {
                // Called from the task, on whatever thread the executor runs it.
                listener.loadedFinish();
            }
        });
    }

    public List<Bitmap> getThumbs() {
        return thumbs;
    }

    public int getWidth() {
        return transWidth + contentWidth;
    }

    public int getTransWidth() {
        return transWidth;
    }

    public int getThumbWidth() {
        return thumbWidth;
    }

    /**
     * 0 when the part has no head transition.
     */
    public long getTransTime() {
        TransitionEffect effect = part.getHeadTransition();
        return effect == null ? 0 : effect.getTransTime();
    }

    public TransitionEffect getHeadTransition() {
        return part.getHeadTransition();
    }

    public int getFrameLength() {
        return part.getFrameLength();
    }

    public double getLengthInTime() {
        return part.getLengthInTime();
    }

    public VideoPart getVideoPart() {
        return part;
    }

    /**
     * Shows or hides the transition button in the head strip; the strip keeps its width.
     */
    public void setTransition(boolean transition) {
        this.transition = transition;
    }

    public boolean isTransition() {
        return transition;
    }

    public int getContentWidth() {
        return contentWidth;
    }

    public int getThumbCount() {
        return thumbCount;
    }

    public void release() {
        // Drops the references to the bitmaps; getThumbs() returns an empty list afterwards.
        thumbs = new ArrayList<>();
    }

    public interface LoadListener {
        void loadedFinish();
    }
}
