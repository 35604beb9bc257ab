/*
 * Lists canvas scale entries, each drawn in a box sized to its own width and height and aligned to
 * the bottom of a row as tall as the tallest entry. The selection is a static position shared by
 * all instances. A click moves it through setSeletPos, which redraws the old and new rows, and
 * then tells the listener. Entries with isVideoScale show their bitmap and caption and mark
 * selection with a mask; the rest show a drawable resource and use the image's selected state.
 */
package com.callerel.videoeditor.widgets.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.callerel.videoeditor.R;
import com.callerel.videoeditor.widgets.VideoCanvasView;

import java.util.List;

import mobi.alriro.lib.sysutillib.SysUtil;

public class CanvasAdapter extends RecyclerView.Adapter<CanvasAdapter.ItemHolder> {
    private Context context;
    public List<VideoCanvasView.CanvasScale> scales;
    /**
     * Static with default 0, so the first entry starts selected and the selection is shared across
     * instances.
     */
    private static int seletPos;
    /**
     * Set once in the constructor from the list's entries; later changes to the list do not update
     * it.
     */
    private int maxHeight;
    private OnItemClickListener listener;

    public CanvasAdapter(Context context, List<VideoCanvasView.CanvasScale> scales) {
        this.context = context;
        this.scales = scales;
        // Keeps the largest height; for heights 100, 150 and 80 the result is 150.
        for (VideoCanvasView.CanvasScale s : scales) {
            if (s.height > maxHeight) {
                maxHeight = s.height;
            }
        }
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = View.inflate(context, R.layout.item_video_canvas, null);
        return new ItemHolder(v);
    }

    @Override
    public int getItemCount() {
        return scales.size();
    }


    public class ItemHolder extends RecyclerView.ViewHolder {
        View layout;
        ImageView image;
        TextView text;
        View mask;

        public ItemHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            text = itemView.findViewById(R.id.text);
            mask = itemView.findViewById(R.id.mask);
            layout = itemView.findViewById(R.id.layout);
        }


    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        public void onItemClick(VideoCanvasView.CanvasScale canvasScale, int pos);
    }

    public void setSeletPos(int seletPos) {
        int old = CanvasAdapter.seletPos;
        CanvasAdapter.seletPos = seletPos;
        // Since the position is static it may come from an instance with a longer list, so a row
        // that does not exist here is not notified.
        if (old < getItemCount()) {
            notifyItemChanged(old);
        }
        notifyItemChanged(seletPos);
    }

    @Override
    public void onBindViewHolder(final ItemHolder holder, final int position) {
        final VideoCanvasView.CanvasScale canvasScale = scales.get(position);
        // Rebuilt on every bind so it captures this bind's position and entry.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    setSeletPos(position);
                    listener.onItemClick(canvasScale, position);
                }

            }
        });

        if (canvasScale.isVideoScale) {
            holder.image.setImageBitmap(canvasScale.videoIcon);
            holder.text.setText(canvasScale.showText);
        } else {
            holder.image.setImageResource(canvasScale.iconSrc);
            // Clears any caption left by a recycled video entry.
            holder.text.setText(null);
        }

        if (position == seletPos) {
            if (canvasScale.isVideoScale) {
                holder.mask.setVisibility(View.VISIBLE);
                holder.image.setSelected(false);
            } else {
                holder.image.setSelected(true);
                holder.mask.setVisibility(View.GONE);
            }

        } else {
            holder.mask.setVisibility(View.GONE);
            holder.image.setSelected(false);
        }

        // The inner box is exactly the entry's width by height, bottom-centered, so shorter
        // entries sit lower in the row.
        FrameLayout.LayoutParams par = new FrameLayout.LayoutParams(canvasScale.width, canvasScale.height);
        par.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        holder.layout.setLayoutParams(par);
        // Each row is the entry width plus 15dp wide and maxHeight tall; with width 120 and
        // maxHeight 150 it is 120 pixels plus 15dp by 150 pixels.
        RecyclerView.LayoutParams itemParams = new RecyclerView.LayoutParams(
                canvasScale.width + SysUtil.dpToPx(context, 15), maxHeight);
        holder.itemView.setLayoutParams(itemParams);

    }

}
