/*
 * Edits timed overlay effects on a horizontal strip of video thumbnails. setData must run first:
 * it binds the project, builds the thumbnail adapter and converts the current time into a pixel
 * offset, nowMove. From then on, user scrolls turn pixels back into time for the listener, and
 * setProgress turns playback time into pixels. The tick view and the part-time view are shifted by
 * the same dx as the strip so they stay on the thumbnails. The project's part callbacks keep the
 * part-time view's list in step with added and deleted parts, and updataUR reflects the draft
 * history in the undo and redo buttons.
 */
package com.callerel.videoeditor.widgets;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.callerel.videoeditor.R;
import com.callerel.videoeditor.resources.EffectItemMananger;
import com.callerel.videoeditor.widgets.adapters.LockLinearLayoutManager;
import com.callerel.videoeditor.widgets.adapters.LongTouchListAdapter;
import com.callerel.videoeditor.widgets.adapters.LongTouchListAdapter.OnItemTouchListener;
import com.callerel.videoeditor.widgets.adapters.PreviewAllPartAdapter;

import mobi.alriro.ffplayerlib.core.OverlayPart;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.mementos.ProjectDraft;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftHolder;

public class EffectView extends FrameLayout {
    private EffectViewListener listener;
    private LongTouchListAdapter adapter;
    private RecyclerView effectList;
    private RecyclerView recyclerView;
    private TickView3 tickView;
    private ShowPartTimeView partTimeView;
    private LockLinearLayoutManager lockLinearLayoutManager;
    private PreviewAllPartAdapter previewAdapter;
    private ImageView undoButton;
    private ImageView reUndoButton;
    private VideoProject videoProject;
    /**
     * Pixels the thumbnail strip has been scrolled from its start. It is kept by hand because
     * RecyclerView does not expose an absolute offset.
     */
    private int nowMove;
    private long nowTime;
    /**
     * Created on the constructing thread, so posted runnables run after the current layout pass on
     * that thread.
     */
    private Handler handler = new Handler();
    /**
     * Last scroll state reported by recyclerView. onScrolled counts dx into nowMove only while
     * this is not idle.
     */
    private int state = RecyclerView.SCROLL_STATE_IDLE;
    private boolean isMove = true;

    public EffectView(Context context) {
        super(context);
        iniView();
    }

    /**
     * 初始化游标view
     */
    private void iniTickView() {
        // Layout params are read before the null check, so tickView must already be inflated even
        // when no project is set.
        LayoutParams layoutParams = (FrameLayout.LayoutParams) tickView.getLayoutParams();
        if (previewAdapter == null)
            return;
        layoutParams.width = previewAdapter.getShowPartWidth();
        // The overlay starts where the strip's left padding ends, minus the distance already
        // scrolled. With a fill width of 300 and nowMove 120, leftMargin is 180.
        layoutParams.leftMargin = previewAdapter.getLeftFillWidth() - nowMove;
        tickView.setLayoutParams(layoutParams);
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) partTimeView.getLayoutParams();
        layoutParams1.width = previewAdapter.getShowPartWidth();
        layoutParams1.leftMargin = previewAdapter.getLeftFillWidth() - nowMove;
        partTimeView.setViewWidth(previewAdapter.getShowPartWidth());
        partTimeView.setLayoutParams(layoutParams1);
    }

    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_effect, this, true);
        // The three button handlers call listener directly, so setListener must be called before
        // any of them is tapped.
        findViewById(R.id.btn_effect_ok).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.back();
            }
        });
        partTimeView = (ShowPartTimeView) findViewById(R.id.show_part_time_view);
        undoButton = (ImageView) findViewById(R.id.img_undo);
        undoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.undo();
            }
        });
        reUndoButton = (ImageView) findViewById(R.id.img_reundo);
        reUndoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.reundo();
            }
        });
        reUndoButton = (ImageView) findViewById(R.id.img_reundo);
        effectList = (RecyclerView) findViewById(R.id.effect_list);
        lockLinearLayoutManager = new LockLinearLayoutManager(getContext());
        lockLinearLayoutManager.setOrientation(LockLinearLayoutManager.HORIZONTAL);
        effectList.setLayoutManager(lockLinearLayoutManager);
        adapter = new LongTouchListAdapter(getContext(), EffectItemMananger.getInstance(getContext()));
        effectList.setAdapter(adapter);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // Horizontal scrolling of the thumbnail strip is gated by isMove. Touch blocking is done
        // separately through noMovemen.
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                return isMove;
            }
        };
        recyclerView.setLayoutManager(linearLayoutManager);
        tickView = (TickView3) findViewById(R.id.tick_view);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                state = newState;
                Log.e("TAG", " statestatestate=" + state);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only scrolls reported with a non-idle state move the time. setData, setProgress,
                // setThumbCount and moveToStart update nowMove themselves around their scrollBy
                // calls.
                if (state != RecyclerView.SCROLL_STATE_IDLE && videoProject != null) {
                    nowMove += dx;
                    float width = previewAdapter.getShowPartWidth();
                    // With a width of 2000 px, nowMove 500 and a duration of 8000, progress is
                    // 0.25 and the time is 2000. A result at or past the duration is clamped to
                    // duration minus 1.
                    float progress = nowMove / width;
                    double ct = videoProject.getDuration() * progress;
                    nowTime = (int) (ct >= videoProject.getDuration() ? (videoProject.getDuration() - 1) : ct);
                    if (listener != null) {
                        listener.moveFrameNumber(videoProject.timeToFrameIndex(nowTime));
                        listener.moveNowTime(videoProject.formatTime(nowTime));
                    }
                }
                // Runs for every scroll, including programmatic ones, so the tick and part
                // overlays move with the content.
                FrameLayout.LayoutParams ll = (LayoutParams) tickView.getLayoutParams();
                ll.leftMargin -= dx;
                tickView.setLayoutParams(ll);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) partTimeView.getLayoutParams();
                layoutParams.leftMargin -= dx;
                partTimeView.setLayoutParams(layoutParams);
            }
        });
    }

    public OverlayPart getSeletDelPart() {
        return partTimeView.getSelectPart();
    }

    public int getState() {
        return state;
    }

    /**
     * Recomputes the time from nowMove using the same formula and clamp as onScrolled, and also
     * stores it in nowTime. Needs setData to have run.
     */
    public long getThisTime() {
        float progress = nowMove / (float) previewAdapter.getShowPartWidth();
        double ct = videoProject.getDuration() * progress;
        nowTime = (int) (ct >= videoProject.getDuration() ? (videoProject.getDuration() - 1) : ct);
        return nowTime;
    }

    @Override
    public void invalidate() {
        super.invalidate();
        partTimeView.invalidate();
    }

    public void moveToStart() {
        // Scrolls back by exactly the accumulated offset, then zeroes it so later pixel and time
        // conversions start from the beginning.
        recyclerView.scrollBy(-nowMove, 0);
        nowMove = 0;
    }

    public void noMovemen() {
        // A touch listener that returns true consumes every touch, so the user cannot drag the
        // strip. removeNoMovemen installs one that returns false.
        recyclerView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posted so that the overlay sizes are computed once the new size has been laid out.
        handler.post(new Runnable() {
            @Override
            public void run() {
                iniTickView();
            }
        });
    }

    public void release() {
        // Both adapters are dereferenced, so this must only be called after setData.
        previewAdapter.release();
        adapter.release();
    }

    public void removeNoMovemen() {
        recyclerView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    /**
     * @param videoProject 视频工程
     * @param nowTime      当前预览的时间
     * @param multiple     倍数
     */
    public void setData(VideoProject videoProject, final long nowTime, final int multiple) {
        this.videoProject = videoProject;
        this.nowTime = nowTime;
        previewAdapter = new PreviewAllPartAdapter(getContext(), videoProject);
        recyclerView.setAdapter(previewAdapter);
        // Converts the start time into pixels. A nowTime of 3000 in a 12000 project with a 2000 px
        // strip gives nowMove 500.
        float progress = nowTime / (float) videoProject.getDuration();
        nowMove = Math.round(previewAdapter.getShowPartWidth() * progress);
        // Posted because the strip cannot scroll until the new adapter has been laid out.
        handler.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollBy(nowMove, 0);
            }
        });

        tickView.setTotalTime(videoProject.getDuration());
        partTimeView.setTotalTime(Math.round(videoProject.getDuration()));
        // Posted after the initial scroll, so setThumbCount reapplies the adapter with multiple *
        // 8 thumbs and recomputes nowMove from nowTime against the resulting width.
        handler.post(new Runnable() {
            @Override
            public void run() {
                setThumbCount(multiple * 8);
            }
        });

        // From here on the project pushes each added or deleted part to the timeline view.
        videoProject.setPartListener(new VideoProject.PartListener() {
            @Override
            public void onAddPart(OverlayPart p) {
                partTimeView.addPart(p);
            }

            @Override
            public void onDelPart(OverlayPart p) {
                partTimeView.delPart(p);
            }
        });
        // The timeline is seeded only when it is still empty and the project already holds parts:
        // frame parts first, then filter parts.
        if (partTimeView.getPartListSize() == 0 && (videoProject.getFilterPartCount() > 0 || videoProject.getFramePartCount() > 0)) {
            for (OverlayPart p : videoProject.getFrameParts()) {
                partTimeView.addPart(p);
            }
            for (OverlayPart p : videoProject.getFilterParts()) {
                partTimeView.addPart(p);
            }
        }
        updataUR();
        setProgress(nowTime);
    }

    public void setFilterOnItemTouchListener(OnItemTouchListener onItemTouchListener) {
        if (adapter != null) {
            adapter.setOnItemTouchListener(onItemTouchListener);
        }
    }

    public void setListener(EffectViewListener listener) {
        this.listener = listener;
    }

    public void setProgress(double nowTime) {
        if (previewAdapter != null) {
            double d = videoProject.getDuration();
            partTimeView.setPlayTime((long) nowTime);
            // Maps playback time to a pixel target. With a 2000 px strip, a duration of 10000 and
            // a time of 2500, the target is 500; if nowMove is 498, the strip scrolls by 2.
            float progress = previewAdapter.getShowPartWidth() * (float) (nowTime / d);
            // Only forward moves of at least one pixel scroll the strip, so seeking backwards
            // leaves the strip and nowTime unchanged while the play time still updates.
            if ((progress - nowMove) >= 1) {
                int offset = Math.round(progress - nowMove);
                recyclerView.scrollBy(offset, 0);
                nowMove += offset;
                this.nowTime = (long) nowTime;
            }
        }
    }

    /**
     * 设置是否滚动
     *
     * @param isMove
     */
    public void setScrollEnabled(boolean isMove) {
        // Applies to the effect list's layout manager only, not to the thumbnail strip.
        lockLinearLayoutManager.setScrollEnabled(isMove);
    }

    /**
     * 设置图片缩略图个数
     *
     * @param count 每次加载图片数量
     */
    public void setThumbCount(int count) {
        if (previewAdapter == null)
            return;
        previewAdapter.setThumbCount(count);
        // The adapter is set again so the strip is laid out with the new thumb count before the
        // offset is recomputed.
        recyclerView.setAdapter(previewAdapter);
        float progress = nowTime / (float) videoProject.getDuration();
        nowMove = Math.round(previewAdapter.getShowPartWidth() * progress);
        handler.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollBy(nowMove, 0);
                // Runs after the scroll so the overlays take the new part width and offset.
                iniTickView();
            }
        });
    }

    public void updataUR() {
        // With no draft held, both buttons keep their current state.
        ProjectDraft d = ProjectDraftHolder.GetProjectDraft();
        if (d != null) {
            // 设置undo按钮
            if (d.getNowDraftIndex() == 1) {
                // 不可以undo
                undoButton.setEnabled(false);
                undoButton.setImageResource(R.mipmap.img_top_undo_no);
            } else {
                // 可以undo
                undoButton.setEnabled(true);
                undoButton.setImageResource(R.drawable.btn_undo_operation_selector);
            }

            // 设置redo按钮
            if (d.getDraftCount() == 1) {// 不可以redo
                reUndoButton.setEnabled(false);
                reUndoButton.setImageResource(R.mipmap.img_top_redo_no);
            } else if (d.getNowDraftIndex() < d.getDraftCount()) {// 可以redo
                reUndoButton.setEnabled(true);
                reUndoButton.setImageResource(R.drawable.btn_reundo_operation_selector);
            } else if (d.getNowDraftIndex() == d.getDraftCount()) {// 不可以redo
                reUndoButton.setEnabled(false);
                reUndoButton.setImageResource(R.mipmap.img_top_redo_no);
            }
        }

    }

    public void updataView() {
        // Because the list was just cleared, the size check below always passes, so the timeline
        // is rebuilt whenever the project holds frame or filter parts.
        partTimeView.ClearPartList();
        if (partTimeView.getPartListSize() == 0 && (videoProject.getFilterPartCount() > 0 || videoProject.getFramePartCount() > 0)) {
            for (OverlayPart p : videoProject.getFrameParts()) {
                partTimeView.addPart(p);
            }
            for (OverlayPart p : videoProject.getFilterParts()) {
                partTimeView.addPart(p);
            }
        }
        partTimeView.invalidate();
    }

    public void update() {
        if (adapter != null) {
            // Redraws the effect list so that it reflects changed item data.
            adapter.notifyDataSetChanged();
        }
    }

    public void setDelBtnGone() {
    }

    public void setDelBtnVisible() {
    }

    public interface EffectViewListener {
        void back();

        void moveNowTime(String time);

        /**
         * Receives videoProject.timeToFrameIndex of the time derived from the scroll.
         */
        void moveFrameNumber(int frameNuber);

        void undo();

        void reundo();
    }
}
