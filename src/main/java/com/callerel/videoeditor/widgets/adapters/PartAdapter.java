/*
 * Lays out the editor timeline from a list of PartShowHandler entries and tracks which part and
 * which transition strip are selected. Binding maps each adapter position to a part index and
 * sizes each cell from its handler. Each PartView draws from the handler it was bound to and reads
 * the adapter's selection and audio flags, so every change to those fields is followed by a notify
 * call. Taps go through PartHolder, which records where the finger went down to tell a transition
 * tap from a part tap, then reports to the two listeners. partHolderList keeps every part holder
 * created so drag feedback can reach them all.
 */
package com.callerel.videoeditor.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.callerel.videoeditor.widgets.PartShowHandler;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.lib.sysutillib.SysUtil;

/**
 * The timeline's cells: a leading filler (adapter position 0), one cell per part (positions 1..n,
 * part index = position - 1) and a trailing filler, each filler about half the screen wide so the
 * screen centre is the playhead at both ends. A tap selects a part (or its transition strip), a
 * long press asks the host to start a drag.
 */
public class PartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_FILL = 0;
    private static final int TYPE_PART = 1;
    private Context context;
    private List<PartShowHandler> partShowList;
    /**
     * Holds every PartHolder created, so showMovePart, hideMovePart and onItemMove can reach cells
     * that are on screen or recycled; only release empties it.
     */
    private List<PartHolder> partHolderList = new ArrayList<>();
    /**
     * Part index of the selected part, -1 for none; PartView compares it with the index it finds
     * for its handler.
     */
    private int selectPartPos = -1;
    /**
     * Part index whose transition strip is selected, -1 for none; a transition tap leaves
     * selectPartPos alone, while a part tap resets this to -1.
     */
    private int selectTransPos = -1;
    private boolean autoPlay;
    private boolean audioOpen = true;
    private OnItemClickListener listener;
    private OnClickAutoMoveListener autoMoveListener;

    public PartAdapter(Context context, List<PartShowHandler> partShowList) {
        this.context = context;
        this.partShowList = partShowList;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 || position == getItemCount() - 1 ? TYPE_FILL : TYPE_PART;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FILL) {
            View fill = new View(context);
            // Starts at width 0; onBindViewHolder gives each filler its real width, which differs
            // between the two ends.
            fill.setLayoutParams(new RecyclerView.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));
            return new RecyclerView.ViewHolder(fill) {
            };
        }
        PartHolder holder = new PartHolder(new PartView(context));
        partHolderList.add(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Example: on a 1080 px screen half is 540; with a first transition strip 30 px wide the
        // leading filler becomes 510, while the trailing filler stays 540.
        int half = SysUtil.getScreenWidth(context) / 2;
        if (!(holder instanceof PartHolder)) {
            int width = half;
            if (position == 0 && partShowList.size() > 0) {
                // The first part's transition strip lies before the timeline's zero point.
                width -= partShowList.get(0).getTransWidth();
            }
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
            return;
        }
        final PartHolder partHolder = (PartHolder) holder;
        // The index is cached on the holder because the click listener reads it later; the leading
        // filler shifts parts by one, so adapter position 3 is part 2.
        partHolder.position = position - 1;
        PartShowHandler handler = partShowList.get(partHolder.position);
        partHolder.partView.handler = handler;
        // PartView reserves the first getTransWidth() pixels of this width for the transition
        // strip and draws the thumbnails after it.
        partHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(handler.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
        partHolder.itemView.invalidate();
    }

    @Override
    public int getItemCount() {
        // Two fillers surround the parts, so an empty list still has two cells.
        return partShowList.size() + 2;
    }

    public int getSelectPartPos() {
        return selectPartPos;
    }

    public int getSelectTransPos() {
        return selectTransPos;
    }

    public List<PartHolder> getPartHolderList() {
        return partHolderList;
    }

    /**
     * Adapter positions; the selection follows the moved part.
     */
    public void onItemMove(int from, int to) {
        // Example: dragging adapter position 2 to 3 swaps parts 1 and 2; a selected part 1 becomes
        // 2, and a selected part 2 becomes 1, the index of the part pushed aside.
        int f = from - 1;
        int t = to - 1;
        if (selectPartPos == f) {
            selectPartPos = t;
        } else if (selectPartPos == t) {
            selectPartPos = f;
        }
        notifyItemMoved(from, to);
        // Each holder's cached index is refreshed from its new adapter position; holders with no
        // position (-1) keep their old index.
        for (PartHolder holder : partHolderList) {
            if (holder.getAdapterPosition() > 0) {
                holder.position = holder.getAdapterPosition() - 1;
            }
        }
    }

    /**
     * A swipe leaves the part in place.
     */
    public void onItemDismiss(int position) {
        // Rebinds the cell at its unchanged position instead of removing it.
        notifyItemChanged(position);
    }

    public void showMovePart() {
        for (PartHolder holder : partHolderList) {
            // Dims every created part cell while a drag is running.
            holder.itemView.setAlpha(0.6f);
        }
    }

    public void hideMovePart() {
        for (PartHolder holder : partHolderList) {
            holder.itemView.setAlpha(1f);
        }
        // Rebinds all cells after the drag so sizes, indexes and selection match the reordered
        // list.
        notifyDataSetChanged();
    }

    public void hideSeletPart() {
        selectPartPos = -1;
        notifyDataSetChanged();
    }

    public void cancelSelctTrans() {
        selectTransPos = -1;
        notifyDataSetChanged();
    }

    /**
     * While the player plays, taps on parts are ignored.
     */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setAudioOpen(boolean audioOpen) {
        this.audioOpen = audioOpen;
        // Every part redraws, showing or hiding the mute mark.
        notifyDataSetChanged();
    }

    public void release() {
        partHolderList.clear();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setOnClickAutoMoveListener(OnClickAutoMoveListener autoMoveListener) {
        this.autoMoveListener = autoMoveListener;
    }

    public class PartHolder extends RecyclerView.ViewHolder {
        public int position;
        PartView partView;

        PartHolder(PartView view) {
            super(view);
            partView = view;
            // Records where the finger went down inside the cell; returning false lets the click
            // and long-click listeners still fire.
            view.setOnTouchListener((v, event) -> {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    partView.downX = event.getX();
                }
                return false;
            });
            view.setOnClickListener(v -> {
                // The cached index comes from onBindViewHolder or onItemMove; out-of-range values
                // are ignored rather than read.
                if (autoPlay || position < 0 || position >= partShowList.size()) return;
                VideoPart part = partShowList.get(position).getVideoPart();
                // A tap counts as a transition tap only on a part after the first, inside its
                // leading strip (downX less than the strip width), and only when that part shows a
                // transition; this matches where PartView draws the button.
                if (position > 0 && partView.downX < partShowList.get(position).getTransWidth()
                        && partShowList.get(position).isTransition()) {
                    selectTransPos = position;
                    notifyDataSetChanged();
                    if (listener != null) listener.onItemClickTrans(part, position);
                    return;
                }
                // A part tap selects the part and clears any transition selection.
                selectPartPos = position;
                selectTransPos = -1;
                notifyDataSetChanged();
                // The auto-move listener hears of the tap before the item listener.
                if (autoMoveListener != null) autoMoveListener.onAutoMove(part, this, position);
                if (listener != null) listener.onItemClick(part, position);
            });
            view.setOnLongClickListener(v -> {
                // Returning false while playing or with no listener leaves the press to the view,
                // so it can still end as a tap; returning true consumes it, so no tap follows.
                if (autoPlay || listener == null) return false;
                listener.onItemLongClick(this);
                return true;
            });
        }
    }

    /**
     * Draws one part: the head strip (with a transition button when shown), the thumbnails, a
     * mute mark when the project's audio is off and a frame around the selected part.
     */
    private class PartView extends View {
        PartShowHandler handler;
        float downX;
        private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private Rect dst = new Rect();

        PartView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (handler == null) return;
            int tw = handler.getTransWidth();
            int h = getHeight();
            // The index is looked up from the handler on each draw, not taken from the holder, so
            // the selection marks follow the list's current order.
            int pos = partShowList.indexOf(handler);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xff3a3a3a);
            canvas.drawRect(tw, 0, getWidth(), h, paint);
            int x = tw;
            // Thumbnails sit edge to edge starting at the strip's right edge; a missing or
            // recycled bitmap leaves a gap but still advances x, and the last one is cut at the
            // view's right edge.
            for (Bitmap b : handler.getThumbs()) {
                if (b != null && !b.isRecycled()) {
                    dst.set(x, 0, Math.min(x + handler.getThumbWidth(), getWidth()), h);
                    canvas.drawBitmap(b, null, dst, null);
                }
                x += handler.getThumbWidth();
            }
            // The button is a square of side 2*tw/3 centred in the strip, for example 20 px for a
            // 30 px strip; the selected transition gets the selection-frame colour, and a part
            // that already has a head transition gets its own colour.
            if (pos > 0 && handler.isTransition()) {
                paint.setColor(pos == selectTransPos ? 0xffff4f6d : handler.getHeadTransition() != null ? 0xffffc107 : Color.WHITE);
                float r = tw / 3f;
                canvas.drawRect(tw / 2f - r, h / 2f - r, tw / 2f + r, h / 2f + r, paint);
            }
            if (!audioOpen) {
                paint.setColor(0xffff3030);
                // The mute mark is a dot of radius tw/4, centred tw/2 in from the right and top
                // edges.
                canvas.drawCircle(getWidth() - tw / 2f, tw / 2f, tw / 4f, paint);
            }
            if (pos == selectPartPos) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(SysUtil.dpToPx(getContext(), 2));
                paint.setColor(0xffff4f6d);
                // The frame is inset by one pixel and leaves out the transition strip.
                canvas.drawRect(tw + 1, 1, getWidth() - 1, h - 1, paint);
            }
        }
    }

    public interface OnClickAutoMoveListener {
        void onAutoMove(VideoPart part, PartHolder holder, int position);
    }

    public interface OnItemClickListener {
        /**
         * A tap on the timeline outside the parts.
         */
        void onClick();

        void onItemClick(VideoPart part, int position);

        /**
         * A tap on the transition button at the head of the part at position.
         */
        void onItemClickTrans(VideoPart part, int position);

        /**
         * A long press: the host may start a drag with VideoProgressView.movePart(holder).
         */
        void onItemLongClick(PartHolder holder);
    }
}
