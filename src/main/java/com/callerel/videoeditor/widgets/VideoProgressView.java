/*
 * Shows the project's video parts as a horizontal strip, with one PartShowHandler per VideoPart in
 * a RecyclerView, and keeps a pixel playhead offset, nowMove, in step with both user scrolling and
 * playback. While previewing, scroll deltas are added to nowMove and passed to adjustNowPlayFrame,
 * which turns the pixel offset into a frame number and an "operations allowed" flag for
 * VideoProgressListener. setProgress and alignmentProgress go the other way: they turn a time
 * inside one part into a pixel offset and scroll to it. Inserting, splitting, deleting and
 * drag-reordering change the VideoProject and partShowList at the same index, then recompute
 * transition flags through updatePartShowHandler. setListener and setActivity should be called
 * before initialize, and initialize before the rest, because several paths use listener, activity,
 * partShowList and partAdapter without a null check.
 */
package com.callerel.videoeditor.widgets;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.callerel.videoeditor.R;
import com.callerel.videoeditor.activity.VideoActivity;
import com.callerel.videoeditor.view.CustomRecyclerView;
import com.callerel.videoeditor.widgets.adapters.PartAdapter;
import com.callerel.videoeditor.widgets.layoutmanager.ScrollLinearLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftHolder;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.lib.sysutillib.SysUtil;

public class VideoProgressView extends FrameLayout {

    /**
     * Adapter over partShowList; onMove and the insert notifications treat adapter position p as
     * list index p - 1, so adapter position 0 and the last adapter position hold no part.
     */
    private PartAdapter partAdapter;
    private ScrollLinearLayoutManager manager;
    private ItemTouchHelper touchHelper;
    private VideoProgressListener listener;
    private CustomRecyclerView recyclerView;
    private VideoActivity activity;
    /**
     * Cleared before programmatic scrolls so their onScrolled deltas are not added to nowMove a
     * second time; set back to true when the scroll state returns to idle.
     */
    private boolean isCanChangeNowMove = true;
    private TextView nowTime;
    private TextView totalTime;
    /**
     * Created with no Looper argument, so it posts to the looper of the thread that builds the
     * view.
     */
    private Handler handler = new Handler();
    /**
     * Holds one handler per project part, in the same order as project.getVideoParts(); it stays
     * null until initialize runs.
     */
    private List<PartShowHandler> partShowList;
    private VideoProject project;
    /**
     * Holds the last state from onScrollStateChanged; setProgress skips its update while the list
     * is settling.
     */
    private int scrollState = RecyclerView.SCROLL_STATE_IDLE;
    /**
     * Margin in pixels that the playhead must keep inside a part's edges before operations are
     * reported as allowed; iniView replaces this value with 8dp.
     */
    private int moveLimi = 20;
    private boolean isSommthMove = false;
    /**
     * Playhead offset in pixels from the timeline start; 0 is the end of the first part's head
     * transition strip, because every width sum subtracts part 0's transWidth.
     */
    private int nowMove;
    /**
     * Sum of every horizontal scroll delta, kept whatever the preview state or flags.
     */
    private int nowTirmMove;
    /**
     * Stays true from the start of delVideoPart until 800 ms later, so the scrolls made while
     * deleting are not read as playhead moves.
     */
    private boolean delMoveFlag;
    private String nowTimeStr;
    /**
     * Set only around addSplitVideoPart's scrollBy calls, so onScrolled skips its own frame update
     * and the method sets nowMove itself.
     */
    private boolean skipAUTOMove;
    /**
     * A single worker thread shared by every PartShowHandler; release shuts it down and sets it to
     * null.
     */
    private ExecutorService executorService;
    /**
     * Posts the refresh through handler, so notifyDataSetChanged runs on the handler's looper
     * thread even when loading finishes on the executor.
     */
    private PartShowHandler.LoadListener loadListener = new PartShowHandler.LoadListener() {
        @Override
        public void loadedFinish() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    partAdapter.notifyDataSetChanged();
                }
            });
        }
    };

    public VideoProgressView(Context context) {
        super(context);
        // Both constructors share this setup.
        iniView();
    }

    public VideoProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    /**
     * Makes two passes over the cumulative part widths. The first pass finds whether nowMove lies
     * in any part's operable window and reports it, together with whether a part is selected. The
     * second pass adds the full frame length of every part that ends before nowMove, plus the
     * matching share of the part that contains it. Example: with widths 300 and 300, part 0's
     * transWidth at 50 and 100 frames each, part 0 ends at 250. nowMove 400 then adds 100 frames,
     * and part 1 ends at 550 with a local width of 150. The method always returns false.
     */
    private boolean adjustNowPlayFrame(int nowMove) {
        if (partShowList == null) return false;
        int allPartWidth = 0;
        boolean isCan = false;
        boolean isCanDelPart = true;
        for (int i = 0; i < partShowList.size(); i++) {
            PartShowHandler handler = partShowList.get(i);
            allPartWidth += handler.getWidth();
            if (i == 0) {
                allPartWidth -= handler.getTransWidth();
            }
            // Operations are allowed only when the playhead is at least moveLimi inside the part's
            // right edge, and at least moveLimi past its head transition strip (the first part's
            // strip lies before the timeline's zero point).
            if (nowMove <= allPartWidth - moveLimi && nowMove >= allPartWidth - handler.getWidth() + handler.getTransWidth() + moveLimi) {
                isCan = true;
                break;
            }
        }
        // Delete is allowed only while the adapter has a selected part, whatever the playhead
        // position.
        if (partAdapter.getSelectPartPos() == -1) {
            isCanDelPart = false;
        }
        listener.isCanOperate(isCan, isCanDelPart);
        allPartWidth = 0;
        int WentFrame = 0;
        for (int i = 0; i < partShowList.size(); i++) {
            PartShowHandler handler = partShowList.get(i);
            allPartWidth += handler.getWidth();
            if (i == 0) {
                allPartWidth -= handler.getTransWidth();
            }
            if (allPartWidth >= nowMove) {
                // Measures the offset inside the current part from its left edge, including the
                // head strip; for part 0 this works out to nowMove + transWidth.
                int nowLocalWidth = nowMove - (allPartWidth - handler.getWidth());
                if (handler.getHeadTransition() == null) {
                    if (nowLocalWidth < handler.getTransWidth()) {

                    } else {
                        // Past the strip, the rest of the width maps linearly onto the frames. In
                        // the example, p = (150 - 50) / (300 - 50) = 0.4, which gives 40 frames,
                        // so the total is 140.
                        float p = (float) (nowLocalWidth - handler.getTransWidth()) / (handler.getWidth() - handler.getTransWidth());
                        WentFrame += Math.round(handler.getFrameLength() * p);
                    }
                } else {
                    // Frames covered by the head transition, found as transTime divided by the
                    // per-frame wait and rounded; anywhere inside the strip counts as the whole
                    // transition having passed.
                    int transFrame = (int) Math.round(handler.getTransTime() / handler.getVideoPart().getFrameWaitTime());
                    if (nowLocalWidth < handler.getTransWidth()) {
                        WentFrame += transFrame;
                    } else {
                        float p = (float) (nowLocalWidth - handler.getTransWidth()) / (handler.getWidth() - handler.getTransWidth());
                        // Only the frames after the transition are scaled by the position past the
                        // strip; the transition frames are then added whole.
                        WentFrame += Math.round((handler.getFrameLength() - transFrame) * p);
                        WentFrame += transFrame;
                    }
                }
                if (WentFrame < 0) {
                    WentFrame = 0;
                }
                if (listener != null){
                    listener.moveFrameNumber(WentFrame);
                }
                break;
            } else {
                // A part that ends before the playhead adds its full frame length.
                WentFrame += handler.getFrameLength();
            }
        }
        return false;
    }

    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_video_progress, this, true);
        nowTime = (TextView) findViewById(R.id.txt_now_time);
        totalTime = (TextView) findViewById(R.id.txt_total_time);
        executorService = Executors.newSingleThreadExecutor();
        recyclerView = (CustomRecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setflingScale(0.5);
        manager = new ScrollLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(manager);
        // On each touch outside preview, reports the frame at the current nowMove again; returning
        // false leaves the touch unconsumed, so the RecyclerView still scrolls.
        recyclerView.setOnTouchListener((v, event) -> {
            if (activity != null)
                if (activity.getPlayView() != null)
                    if (!activity.getPlayView().isPreview()) {
                        adjustNowPlayFrame(nowMove);
                    }
            return false;
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Time of the last scroll event that reached the frame update below.
            long lsatTime = 0;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // setProgress reads this to skip updates while the list is settling.
                scrollState = newState;
                if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    // When scrolling stops, the programmatic scroll has finished, so user scrolls
                    // may update nowMove again.
                    isCanChangeNowMove = true;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                nowTirmMove = nowTirmMove + dx;
                // nowMove follows the list only while previewing, outside a delete, and when no
                // programmatic scroll has cleared isCanChangeNowMove.
                if (!delMoveFlag)
                    if (activity.getPlayView().isPreview()) {
                        if (isCanChangeNowMove) {
                            nowMove += dx;
                            // Keeps the playhead from going before the timeline start when the
                            // list scrolls past its left end.
                            if (nowMove < 0) {
                                nowMove = 0;
                            }
                            if (System.currentTimeMillis() - lsatTime > 0) {
                                if (!skipAUTOMove)
                                    if (!delMoveFlag) {
                                        int allPartWidth = 0;
                                        boolean isCan = false;
                                        for (int i = 0; i < partShowList.size(); i++) {
                                            PartShowHandler handler = partShowList.get(i);
                                            if (partAdapter.getSelectPartPos() != -1) {
                                                if (partAdapter.getSelectPartPos() == i) {
                                                    if (nowMove >= allPartWidth + handler.getTransWidth() + moveLimi && nowMove <= allPartWidth + handler.getWidth() - moveLimi) {
                                                        isCan = true;
                                                        break;
                                                    }
                                                }
                                            }
                                            allPartWidth += handler.getWidth();
                                        }
                                        if (!isCan) {
                                            if (partAdapter.getSelectPartPos() != -1) {

                                            }
                                        }
                                        // Reports the frame and the operation state for the new
                                        // playhead position.
                                        adjustNowPlayFrame(nowMove);
                                    }
                                lsatTime = System.currentTimeMillis();
                            }
                        }
                    }
                lastnowMove = nowMove;
            }
        });
        // listener must be set before the view is clicked, because it is called without a null
        // check.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick();
            }
        });
        // Converts the edge margin to pixels for the current screen density.
        moveLimi = SysUtil.dpToPx(getContext(), 8f);
    }

    int lastnowMove = 0;

    /**
     * Called when a part is tapped. If the part does not already cover the horizontal center of
     * the screen, it scrolls the list, sets nowMove to the part's start offset, and reports the
     * frame count of all earlier project parts plus 10.
     */
    private void selectPartAutoMove(final VideoPart part, PartAdapter.PartHolder holder, int position) {
        View view = holder.itemView;
        int centerX = SysUtil.getScreenWidth(getContext()) / 2;
        int offset = (int) view.getX();
        int right = offset + view.getWidth();
        // The part counts as covering the center only when the center lies between this point
        // (40dp inside its left edge) and its right edge.
        int centerMin = SysUtil.dpToPx(getContext(), 40f) + offset;
        if (centerMin < centerX && centerX < right) {
            // the selected part already covers the center, nothing to move
        } else {
            float move = 0;
            // Sums the preceding widths, without part 0's strip, to get the tapped part's start in
            // nowMove coordinates.
            for (int i = 0; i < position; i++) {
                move += partShowList.get(i).getWidth();
                if (i == 0) {
                    move -= partShowList.get(i).getTransWidth();
                }
            }
            // The smooth scroll's deltas must not reach nowMove, because nowMove is set directly
            // below; the flag comes back when scrolling goes idle.
            isCanChangeNowMove = false;
            // This scrolls by offset - centerX. For example, with a screen width of 1080 and a part
            // at x = 900, it scrolls by 360, bringing the part's left edge to 540.
            recyclerView.smoothScrollBy(-(centerX - offset), 0);
            nowMove = Math.round(move);
            int frame = 0;
            // Matches the part by reference, not equality, and adds the frame length of each
            // project part before it.
            for (VideoPart videoPart:project.getVideoParts()){
                if (videoPart == part){
                    break;
                }
                frame += videoPart.getFrameLength();
            }
            if (listener != null){
                listener.moveFrameNumber(frame+10);
            }
        }
    }

    /**
     * Long-press drag is off, so drags start only through movePart; swipes are on.
     */
    private ItemTouchHelper.Callback touchHelperCallback = new ItemTouchHelper.Callback() {
        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return true;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // The first part may only move right or toward the end, and the last part only left or
            // toward the start; other holder types get no movement.
            if (viewHolder instanceof PartAdapter.PartHolder){
                PartAdapter.PartHolder holder = (PartAdapter.PartHolder)viewHolder;
                int dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                if (holder.position == 0){
                    dragFlags = ItemTouchHelper.RIGHT;
                }else if (holder.position == partShowList.size() - 1){
                    dragFlags = ItemTouchHelper.LEFT;
                }
                int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
                if (holder.position == 0){
                    swipeFlags = ItemTouchHelper.END;
                }else if (holder.position == partShowList.size() - 1){
                    swipeFlags = ItemTouchHelper.START;
                }
                return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);
            }
            return 0;
        }

        // Adapter positions 1 to count - 2 map to list indexes 0 and up. The method swaps the
        // project parts and the handlers at the same indexes, recomputes transition flags at both
        // indexes (each call also refreshes the next index), moves the adapter item and saves a
        // draft. Example: dragging adapter position 3 onto 2 swaps parts 2 and 1.
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            if (partAdapter.getPartHolderList() != null && partAdapter.getPartHolderList().size() > 1) {
                if (partAdapter.getItemCount() > 0) {
                    final int fromPos = viewHolder.getAdapterPosition();
                    final int toPos = target.getAdapterPosition();
                    if (fromPos >= 1 && fromPos <= partAdapter.getItemCount() - 2 && toPos >= 1 && toPos <= partAdapter.getItemCount() - 2) {
                        int f = fromPos - 1;
                        int t = toPos - 1;
                        // The swap is done only when both indexes fit partShowList, which keeps
                        // the project and the handler list in the same order.
                        if (f < partShowList.size() && t < partShowList.size()) {
                            Collections.swap(project.getVideoParts(), f, t);
                            Collections.swap(partShowList, f, t);
                            updatePartShowHandler(f);
                            updatePartShowHandler(t);
                            partAdapter.onItemMove(fromPos, toPos);
                            ProjectDraftHolder.SaveMementosToDraft(project, null);
                        }
                        adjustNowPlayFrame(nowMove);
                    }
                    // Transitions are relinked whenever a move is accepted, even when no swap was
                    // made.
                    project.relinkTransitions();
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
            // Only part holders can be dropped onto each other.
            return current instanceof PartAdapter.PartHolder && target instanceof PartAdapter.PartHolder;
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            // The move highlight shows for the length of a drag and goes away when the action
            // state returns to idle.
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                partAdapter.showMovePart();
            } else if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                partAdapter.hideMovePart();
            }
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            partAdapter.onItemDismiss(viewHolder.getAdapterPosition());
        }
    };

    /**
     * Builds a handler for each project part and decides whether it shows a transition strip. A
     * part gets one when its length and the previous part's length are both at least 2000, and
     * always when it has a head or end transition or is the first part. Example: lengths 3000,
     * 1500 and 3000 with no transitions give true, false and false, because part 2 follows a short
     * part.
     */
    public void initialize(VideoProject project) {
        this.project = project;
        // Starts the playhead at 0 for the new project.
        this.nowMove = 0;
        partShowList = new ArrayList<>();
        for (int i = 0; i < project.getVideoPartCount(); i++) {
            VideoPart part = project.getVideoPart(i);
            PartShowHandler handler = new PartShowHandler(getContext(), part, executorService, loadListener);
            if (part.getLengthInTime() >= 2000.0) {
                if (i == 0) {
                    handler.setTransition(true);
                } else {
                    VideoPart lastPart = partShowList.get(i - 1).getVideoPart();
                    if (lastPart.getLengthInTime() >= 2000.0) {
                        handler.setTransition(true);
                    } else {
                        handler.setTransition(false);
                    }
                }
            } else {
                handler.setTransition(false);
            }
            if (part.getEndTransition() != null || part.getHeadTransition() != null || i == 0) {
                handler.setTransition(true);
            }
            partShowList.add(handler);
        }
        partAdapter = new PartAdapter(getContext(), partShowList);
        // Runs after partAdapter exists, because setIsAudioOpen does nothing without an adapter.
        setIsAudioOpen(project.isOpenAudio());
        recyclerView.setAdapter(partAdapter);
        // Passes on the listener set at this moment; a later setListener call does not reach the
        // adapter.
        partAdapter.setOnItemClickListener(listener);
        touchHelper = new ItemTouchHelper(touchHelperCallback);
        touchHelper.attachToRecyclerView(recyclerView);
        partAdapter.setOnClickAutoMoveListener((part, holder, position) -> selectPartAutoMove(part, holder, position));
    }

    /**
     * Applies the same transition rule as initialize to one index and refreshes its handler,
     * without going on to the next index; out-of-range indexes are ignored.
     */
    private void updateNextPartShowHandler(int position) {
        if (position >= 0 && position < partShowList.size()) {
            PartShowHandler handler = partShowList.get(position);
            VideoPart part = handler.getVideoPart();
            if (part.getLengthInTime() >= 2000.0) {
                if (position == 0) {
                    handler.setTransition(true);
                } else {
                    VideoPart lastPart = partShowList.get(position - 1).getVideoPart();
                    if (lastPart.getLengthInTime() >= 2000.0) {
                        handler.setTransition(true);
                    } else {
                        handler.setTransition(false);
                    }
                }
            } else {
                handler.setTransition(false);
            }
            if (part.getEndTransition() != null || part.getHeadTransition() != null || position == 0) {
                handler.setTransition(true);
            }
            handler.update();
        }
    }

    /**
     * Re-applies the transition rule at this index and then at the next one, since the next part's
     * flag depends on this part's length.
     */
    public void updatePartShowHandler(final int position) {
        if (position >= 0 && position < partShowList.size()) {
            final PartShowHandler handler = partShowList.get(position);
            VideoPart part = handler.getVideoPart();
            if (part.getLengthInTime() >= 2000.0) {
                if (position == 0) {
                    handler.setTransition(true);
                } else {
                    VideoPart lastPart = partShowList.get(position - 1).getVideoPart();
                    if (lastPart.getLengthInTime() >= 2000.0) {
                        handler.setTransition(true);
                    } else {
                        handler.setTransition(false);
                    }
                }
            } else {
                handler.setTransition(false);
            }
            if (part.getEndTransition() != null || part.getHeadTransition() != null || position == 0) {
                handler.setTransition(true);
            }
            handler.update();
            updateNextPartShowHandler(position + 1);
        }
    }

    /**
     * Appends a handler for the part to the end of the strip without changing the project. When
     * the part's length is at least 2000, at least one handler must already exist, because the
     * rule reads the last one.
     */
    public void addVideoPart(VideoPart part) {
        if (part == null) return;
        if (partShowList == null)
            return;
        PartShowHandler handler = new PartShowHandler(getContext(), part, executorService, loadListener);

        if (part.getLengthInTime() >= 2000.0) {
            PartShowHandler lastHandler = partShowList.get(partShowList.size() - 1);
            if (lastHandler.getLengthInTime() >= 2000.0) {
                handler.setTransition(true);
            } else {
                handler.setTransition(false);
            }
        } else {
            handler.setTransition(false);
        }
        if (part.getEndTransition() != null || part.getHeadTransition() != null) {
            handler.setTransition(true);
        }
        partShowList.add(partShowList.size(), handler);
        print();
        // The new list index is size - 1, which is adapter position size because of the one-item
        // offset.
        partAdapter.notifyItemInserted(partShowList.size());
        // A full refresh 400 ms later redraws the items around the new one once the insertion has
        // been laid out.
        this.handler.postDelayed(() -> {
            partAdapter.notifyDataSetChanged();
        }, 400);
    }

    /**
     * Inserts the part into the project and the handler into partShowList at the same index, then
     * recomputes flags from that index onward; the two calls refresh indexes position to position
     * + 2.
     */
    public void addVideoPart(int position, VideoPart part) {
        if (part == null) return;
        project.insertVideoPart(position, part);
        if (partShowList.size() >= position) {
            if (position != -1) {
                partShowList.add(position, new PartShowHandler(getContext(), part, executorService, loadListener));
            }
        }
        updatePartShowHandler(position);
        updatePartShowHandler(position + 1);
        partAdapter.notifyItemInserted(position + 1);
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                partAdapter.notifyDataSetChanged();
            }
        }, 400);
    }

    /**
     * Inserts a part created by splitting, refreshes each handler before it and sums their widths
     * (without part 0's strip) to get the new part's start. Example: widths 300 and 300 with part
     * 0's transWidth at 50 give 550. It then scrolls back to 0 and forward to that offset, with
     * skipAUTOMove set, and reports the frame itself.
     */
    public void addSplitVideoPart(int position, VideoPart part) {
        if (part == null) return;
        project.insertVideoPart(position, part);
        partShowList.add(position, new PartShowHandler(getContext(), part, executorService, loadListener));
        partAdapter.notifyDataSetChanged();
        int allWidth = 0;
        for (int i = 0; i < position; i++) {
            partShowList.get(i).update();
            allWidth += partShowList.get(i).getWidth();
            if (i == 0) {
                allWidth -= partShowList.get(i).getTransWidth();
            }
        }
        updatePartShowHandler(position);
        notifyDataChanged();
        skipAUTOMove = true;
        recyclerView.scrollBy(-nowMove, 0);
        recyclerView.scrollBy(allWidth, 0);
        nowMove = allWidth;
        adjustNowPlayFrame(nowMove);
        skipAUTOMove = false;
    }

    /**
     * Releases the adapter and every handler, empties the list, then stops the shared executor.
     */
    public void release() {
        if (partAdapter != null) {
            partAdapter.release();
        }
        if (partShowList != null) {
            for (PartShowHandler handler : partShowList) {
                handler.release();
            }
            partShowList.clear();
        }
        executorService.shutdown();
        executorService = null;
    }

    /**
     * Removes a part from the project and the strip, then puts the playhead at the start of the
     * part that takes its place. The list scrolls back to 0 at once; 400 ms after the adapter
     * refresh it scrolls forward again and reports the frame; delMoveFlag is cleared at 800 ms.
     */
    public void delVideoPart(VideoPart part) {
        int allPartWidth = 0;
        delMoveFlag = true;
        int position = project.indexOfVideoPart(part);
        // Worked out before removal, while the index still refers to the old list.
        boolean isLast = position == project.getVideoPartCount() - 1;
        if (partShowList.size() > 0) {
            // Scrolls back to the start while delMoveFlag keeps onScrolled from changing nowMove;
            // the delayed scroll below then starts from zero.
            recyclerView.scrollBy(-nowMove, 0);
        }
        project.removeVideoPart(part);
        int index = 0;
        for (Iterator<PartShowHandler> it = partShowList.iterator(); it.hasNext(); ) {
            PartShowHandler handler = it.next();
            if (handler.getVideoPart() == part) {
                handler.release();
                it.remove();
                break;
            }
            // Widths before the removed handler add up to its start offset, which becomes the next
            // part's start.
            allPartWidth += handler.getWidth();
            if (index == 0) {
                allPartWidth -= handler.getTransWidth();
            }
            index += 1;
        }
        updatePartShowHandler(position);
        // When the last part is removed, no part follows it, so the playhead returns to 0.
        if (!isLast)
            nowMove = allPartWidth;
        else
            nowMove = 0;
        partAdapter.notifyDataSetChanged();
        // Keeps the target in a local so the delayed scroll uses it even if nowMove changes in the
        // next 400 ms.
        int toMove = nowMove;
        getHandler().postDelayed(() -> {
            nowMove = toMove;
            if (nowMove != 0) {
                recyclerView.scrollBy(nowMove, 0);
            }
            adjustNowPlayFrame(nowMove);
        }, 400);
        getHandler().postDelayed(() -> {
            delMoveFlag = false;
        }, 800);
    }

    /**
     * Smooth-scrolls so the playhead sits at the start of the part at this index, in the same
     * coordinates as adjustNowPlayFrame. A difference below one pixel is ignored.
     */
    public void movePosition(int position) {
        float move = 0;
        for (int i = 0; i < position; i++) {
            move += partShowList.get(i).getWidth();
            if (i == 0) {
                move -= partShowList.get(i).getTransWidth();
            }
        }
        float toMove = move;
        move -= nowMove;
        if (Math.abs(move) >= 1) {
            int moveInt = Math.round(move);
            // nowMove is set directly below, so onScrolled must not add the animation's deltas as
            // well.
            isCanChangeNowMove = false;
            recyclerView.smoothScrollBy(moveInt, 0);
            nowMove = Math.round(toMove);
        }
    }

    /**
     * Maps a time inside one part to a pixel offset and scrolls there at once. Inside the head
     * strip the offset grows in proportion to the transition time; after it, it is the strip width
     * plus the proportional rest. Example at index 0: transTime 1000, transWidth 50, length 5000,
     * width 450 and realTime 3000 give 50 + 0.5 * 400 = 250, so allMove = 200.
     */
    public void alignmentProgress(double realTime, int position) {
        //移动画面帧位置
        if (partShowList == null) return;
        if (activity == null) return;
        if (activity.getPlayView() == null) return;
        if (position >= partShowList.size()) return;
        if (partShowList == null) return;
        if (activity == null) return;
        if (activity.getPlayView() == null) return;
        if (position >= partShowList.size()) return;
        PartShowHandler handler = partShowList.get(position);
        double transTime = handler.getTransTime();
        float everyPartWidth;
        if (realTime < transTime) {
            everyPartWidth = (float) (realTime / transTime) * handler.getTransWidth();
        } else {
            everyPartWidth = handler.getTransWidth() + (float) ((realTime - transTime) / (handler.getLengthInTime() - transTime)) * (float) (handler.getWidth() - handler.getTransWidth());
        }
        float allMove = 0;
        for (int i = 0; i < position; i++) {
            allMove += partShowList.get(i).getWidth();
        }
        allMove += everyPartWidth - handler.getTransWidth();
        float move = allMove;
        move -= nowMove;
        if (Math.abs(move) >= 1) {
            int moveInt = Math.round(move);
            // The flag is cleared only for the scrollBy call, so its deltas are not added on top
            // of the nowMove set directly below.
            isCanChangeNowMove = false;
            recyclerView.scrollBy(moveInt, 0);
            isCanChangeNowMove = true;
            nowMove = Math.round(allMove);
        }
    }

    /**
     * Moves the strip to follow playback, using the same time-to-pixel mapping as
     * alignmentProgress. It skips the update while previewing, while the list is settling, or when
     * realTime is past the part's length. It then reports whether operations are allowed at the
     * new position.
     */
    public void setProgress(double realTime, int position) {
        //移动画面帧位置
        if (partShowList == null) return;
        if (activity == null) return;
        if (activity.getPlayView() == null) return;
        if (activity.getPlayView().isPreview()) return;
        if (scrollState == RecyclerView.SCROLL_STATE_SETTLING) {
            return;
        }
        if (position >= partShowList.size()) return;
        PartShowHandler handler = partShowList.get(position);
        if (realTime > handler.getVideoPart().getLengthInTime()) {
            return;
        }
        // A long here; realTime is a double, so the division below is still fractional.
        long transTime = handler.getTransTime();
        float everyPartWidth;
        if (realTime < transTime) {
            everyPartWidth = (float) (realTime / transTime) * handler.getTransWidth();
        } else {
            everyPartWidth = handler.getTransWidth() + (float) ((realTime - transTime) / (handler.getLengthInTime() - transTime)) * (float) (handler.getWidth() - handler.getTransWidth());
        }
        float allMove = 0;
        for (int i = 0; i < position; i++) {
            allMove += partShowList.get(i).getWidth();
        }
        allMove += everyPartWidth - handler.getTransWidth();
        float move = allMove;
        move -= nowMove;
        if (Math.abs(move) >= 1) {
            int moveInt = Math.round(move);
            boolean isSmothMove = false;
            if (transTime == 0 && realTime < 500) {
                isSmothMove = false;
            } else if (Math.abs(moveInt) <= SysUtil.dpToPx(getContext(), 15f)) {
                isSmothMove = false;
            }
            if (isSmothMove) {
                recyclerView.smoothScrollBy(moveInt, 0);
            } else {
                recyclerView.scrollBy(moveInt, 0);
            }
            // setProgress returns early when previewing, and onScrolled changes nowMove only when
            // previewing, so the applied delta is added only here.
            nowMove = nowMove + moveInt;
            boolean isCan = false;
            boolean isCanDelPart = true;
            int start = 0;
            for (int i = 0; i < partShowList.size(); i++) {
                PartShowHandler handler1 = partShowList.get(i);
                start += handler1.getWidth();
                if (i == 0) {
                    start -= handler1.getTransWidth();
                }
                // Uses the same operable window as the first pass of adjustNowPlayFrame.
                if (nowMove <= start - moveLimi && nowMove >= start - handler1.getWidth() + handler1.getTransWidth() + moveLimi) {
                    isCan = true;
                    break;
                }
            }
            if (partAdapter.getSelectPartPos() == -1) {
                isCanDelPart = false;
            }
            listener.isCanOperate(isCan, isCanDelPart);
        }
    }

    public int getNowMove() {
        return nowMove;
    }

    public void setAutoPlay(boolean isAutoPlay) {
        if (partAdapter != null) {
            partAdapter.setAutoPlay(isAutoPlay);
        }
    }

    public void setListener(VideoProgressListener listener) {
        this.listener = listener;
    }

    public void setActivity(VideoActivity activity) {
        this.activity = activity;
    }

    public void setNowTime(String time) {
        // Kept so getNowTime can return the text last shown.
        nowTimeStr = time;
        nowTime.setText(time);
    }

    public String getNowTime() {
        return nowTimeStr;
    }

    public void setTotalTime(String time) {
        totalTime.setText(time);
    }

    /**
     * Starts a drag for the given holder; this is the only way to start one, because long-press
     * drag is disabled.
     */
    public void movePart(PartAdapter.PartHolder holder) {
        touchHelper.startDrag(holder);
    }

    public void cancelSelectPart() {
        if (partAdapter != null) {
            partAdapter.hideSeletPart();
        }
    }

    public void cancelSelctTrans() {
        if (partAdapter != null) {
            partAdapter.cancelSelctTrans();
        }
    }

    public int getSelectTransPos() {
        if (partAdapter != null) {
            return partAdapter.getSelectTransPos();
        }
        // Returns 0 when initialize has not yet created the adapter.
        return 0;
    }

    /**
     * Flips showTag on the part found by reference, redraws the list and returns the new value;
     * returns false when no part matches or the list does not exist yet.
     */
    public boolean refreshTagState(VideoPart part) {
        if (partShowList == null) return false;
        for (int i = 0; i < partShowList.size(); i++) {
            if (partShowList.get(i).getVideoPart() == part) {
                partShowList.get(i).getVideoPart().setShowTag(!partShowList.get(i).getVideoPart().isShowTag());
                partAdapter.notifyDataSetChanged();
                return partShowList.get(i).getVideoPart().isShowTag();
            }
        }
        return false;
    }

    public void notifyDataChanged() {
        if (partAdapter != null) {
            partAdapter.notifyDataSetChanged();
        }
    }

    public void notifyDataChanged(int position){
        if (partAdapter != null){
            partAdapter.notifyItemChanged(position);
        }
    }

    /**
     * Callbacks from the strip: isCanOperate reports whether the playhead is inside a part's
     * operable window and whether a part is selected; moveFrameNumber reports a frame count from
     * the project start.
     */
    public interface VideoProgressListener extends PartAdapter.OnItemClickListener {
        void isCanOperate(boolean isCan, boolean isCanDelPart);

        void moveFrameNumber(int frameNumber);
    }

    public List<PartShowHandler> getPartShowList() {
        return partShowList;
    }

    /**
     * Scrolls back by the current offset so the list and nowMove both return to 0.
     */
    public void moveToStart() {
        recyclerView.scrollBy(-nowMove, 0);
        nowMove = 0;
    }

    public void setIsAudioOpen(boolean isAudioOpen) {
        if (partAdapter != null)
            partAdapter.setAudioOpen(isAudioOpen);
    }

    /**
     * Logs each handler's content width, thumb count and length, along with nowMove, at error
     * level under the tag "TAG".
     */
    public void print() {
        for (int i = 0; i < partShowList.size(); i++) {
            Log.e("TAG", " i=" + i + " white=" + partShowList.get(i).getContentWidth() + " Count=" + partShowList.get(i).getThumbCount() + " stime=" + partShowList.get(i).getVideoPart().getLengthInTime() + " nowMove11=" + nowMove);
        }
    }
}
