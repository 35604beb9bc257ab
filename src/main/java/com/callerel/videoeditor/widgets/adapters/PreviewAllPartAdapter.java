/*
 * Builds a preview strip whose cell count is set by setThumbCount rather than by the number of
 * parts, and fills it asynchronously. Each setThumbCount call replaces the thumbs array and queues
 * one load per slot on a single worker thread. Each load writes its bitmap into the array it was
 * queued for and posts a change for that cell to the main thread. Bind reads whatever array is
 * current, so a slot shows nothing until its load lands, and release stops the worker and drops
 * the array.
 */
package com.callerel.videoeditor.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.player.FrameCompositor;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.lib.sysutillib.SysUtil;

/**
 * The whole project as one strip of thumbnails of equal width (thumbnail i shows the middle of
 * its share of the duration), between a leading and a trailing filler half the screen wide, so the
 * screen centre is the playhead at both ends. Thumbnails load on a worker thread.
 */
public class PreviewAllPartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_FILL = 0;
    private static final int TYPE_THUMB = 1;
    private Context context;
    private VideoProject videoProject;
    private int thumbWidth;
    private int thumbCount;
    private Bitmap[] thumbs = new Bitmap[0];
    /**
     * A single worker thread, so loads run one at a time in queue order.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private Handler handler = new Handler(Looper.getMainLooper());

    public PreviewAllPartAdapter(Context context, VideoProject videoProject) {
        this.context = context;
        this.videoProject = videoProject;
        thumbWidth = SysUtil.dpToPx(context, 40);
        setThumbCount(8);
    }

    /** Number of thumbnails over the whole project; the strip's width follows it. */
    public void setThumbCount(int count) {
        // Counts below 1 become 1, which keeps at least one slot and a non-zero divisor in the
        // time formula below.
        thumbCount = Math.max(1, count);
        final Bitmap[] list = new Bitmap[thumbCount];
        // Once the new array is published, loads queued for an older array return as they start,
        // and their posted updates are dropped.
        thumbs = list;
        final long duration = videoProject.getDuration();
        if (executor.isShutdown() || videoProject.getVideoPartCount() == 0) return;
        for (int i = 0; i < thumbCount; i++) {
            final int index = i;
            executor.execute(() -> {
                if (thumbs != list) return;
                // Samples the middle of slot index: with duration 8000 and 8 slots, slot 0 samples
                // 500 and slot 7 samples 7500.
                long time = Math.round((index + 0.5) * duration / list.length);
                int partIndex = FrameCompositor.partIndexAt(videoProject, time);
                VideoPart part = videoProject.getVideoPart(partIndex);
                // The time within the part is kept between 0 and the part's last time, so rounding
                // at a part's edge stays inside it.
                long inPart = Math.max(0, Math.min(time - FrameCompositor.partStartTime(videoProject, partIndex), (long) part.getLengthInTime() - 1));
                Bitmap frame = FrameCompositor.getPartFrame(part, inPart);
                if (frame == null) return;
                // Scales to the thumbnail width and keeps the frame's aspect ratio: a 1280x720
                // frame at width 120 gives height 67 through integer division, never less than 1.
                list[index] = Bitmap.createScaledBitmap(frame, thumbWidth, Math.max(1, thumbWidth * frame.getHeight() / Math.max(1, frame.getWidth())), true);
                handler.post(() -> {
                    // Updates cell index+1 because the leading filler is position 0, and skips the
                    // update if the array was replaced meanwhile.
                    if (thumbs == list) notifyItemChanged(index + 1);
                });
            });
        }
        // Shows the new cell count at once, with empty slots until their loads finish.
        notifyDataSetChanged();
    }

    public int getShowPartWidth() {
        // Example: 8 slots at 40 dp each give 320 dp of strip between the fillers.
        return thumbCount * thumbWidth;
    }

    public int getLeftFillWidth() {
        return SysUtil.getScreenWidth(context) / 2;
    }

    public void release() {
        // Interrupts the running load and drops the queued ones; the empty array turns any update
        // still posted into a no-op.
        executor.shutdownNow();
        thumbs = new Bitmap[0];
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 || position == getItemCount() - 1 ? TYPE_FILL : TYPE_THUMB;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_FILL) {
            view = new View(context);
            // Both fillers are half the screen wide, and their width is set only here, when the
            // view is created.
            view.setLayoutParams(new RecyclerView.LayoutParams(getLeftFillWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setBackgroundColor(0xff333333);
            image.setLayoutParams(new RecyclerView.LayoutParams(thumbWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            view = image;
        }
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.itemView instanceof ImageView) {
            // Reads the array once, so the length check and the read use the same array; the check
            // covers a count larger than the array, as after release.
            Bitmap[] list = thumbs;
            ((ImageView) holder.itemView).setImageBitmap(position - 1 < list.length ? list[position - 1] : null);
        }
    }

    @Override
    public int getItemCount() {
        return thumbCount + 2;
    }
}
