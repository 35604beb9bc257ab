/*
 * Holds the gallery's picked items for a horizontal strip, behind a fixed header cell. Adapter
 * positions are offset by one against the list: header at 0, item i at i + 1. Every mutation calls
 * notifyDataSetChanged. Delete taps report the list index so the host can remove the item itself.
 * The host may also reorder getSeletItems() directly and then notify.
 */
package com.callerel.videoeditor.widgets.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.callerel.videoeditor.R;
import com.callerel.videoeditor.utils.ThumbnailLoader;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.MediaItemInfo;

/**
 * The gallery's strip of picked items: a hint cell at adapter position 0, then the items, so item
 * i of getSeletItems() sits at adapter position i + 1. Each item has a delete button.
 */
public class GallerySeletedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private final Context context;
    private final List<MediaItemInfo> seletItems = new ArrayList<>();
    private OnDelClikListener delClikListener;

    /** Gets the list index (not the adapter position) of the item whose delete button was tapped. */
    public interface OnDelClikListener {
        void onDelClik(int position);
    }

    public GallerySeletedAdapter(Context context) {
        this.context = context;
    }

    /** The live list; the host reorders it in place. */
    public List<MediaItemInfo> getSeletItems() {
        return seletItems;
    }

    public void addMediaItemInfo(MediaItemInfo info) {
        seletItems.add(info);
        notifyDataSetChanged();
    }

    public void removeMediaItemInfo(MediaItemInfo info) {
        for (int i = 0; i < seletItems.size(); i++) {
            // Matching is by id, not by equals, and only the first match is removed. An unknown
            // item leaves the list unchanged but still refreshes the view.
            if (seletItems.get(i).getId() == info.getId()) {
                seletItems.remove(i);
                break;
            }
        }
        notifyDataSetChanged();
    }

    public void setDelClikListener(OnDelClikListener listener) {
        this.delClikListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public long getItemId(int position) {
        // The header gets a fixed id of its own; items use their media id.
        return position == 0 ? Long.MAX_VALUE : seletItems.get(position - 1).getId();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_HEADER ? R.layout.item_gallery_selected_header : R.layout.item_gallery_selected;
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            // The header has nothing to bind.
            return;
        }
        MediaItemInfo info = seletItems.get(position - 1);
        ThumbnailLoader.load(holder.itemView.findViewById(R.id.img_thumb), info.getPath(), info.isVideo());
        holder.itemView.findViewById(R.id.btn_del).setOnClickListener(v -> {
            // Read at click time so reorders are respected. The > 0 check skips the header and
            // NO_POSITION (-1) for a holder being removed.
            int adapterPosition = holder.getAdapterPosition();
            if (delClikListener != null && adapterPosition > 0) {
                delClikListener.onDelClik(adapterPosition - 1);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Plus one for the header, so the count is at least 1 even with nothing picked.
        return seletItems.size() + 1;
    }
}
