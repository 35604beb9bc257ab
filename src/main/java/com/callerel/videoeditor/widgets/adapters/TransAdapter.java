/*
 * Lists every entry TransManager holds, one row per index, and keeps one selected index that each
 * bind compares against. A tap sets that index through setSelectedPos, which redraws every row,
 * and then passes the entry to the listener. setCanClick(false) blocks both steps.
 */
package com.callerel.videoeditor.widgets.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.callerel.videoeditor.R;
import com.callerel.videoeditor.resources.TransManager;

import lib.bitmap.asset.util.BitmapUtil;
import mobi.alriro.ffplayerlib.resource.TransRes;

/**
 * The transitions of TransManager in a row: the selected one shows its selected icon, PRO ones a
 * badge. A tap selects the entry and reports it, unless clicks are off (while playing).
 */
public class TransAdapter extends RecyclerView.Adapter<TransAdapter.TransHolder> {
    private Context context;
    private TransManager transManager;
    /**
     * Starts on the first entry.
     */
    private int selectedPos = 0;
    private boolean canClick = true;
    private TransAdapterListener listener;

    public TransAdapter(Context context) {
        this.context = context;
        transManager = TransManager.getInstance(context);
    }

    @Override
    public TransHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TransHolder(LayoutInflater.from(context).inflate(R.layout.item_trans, parent, false));
    }

    @Override
    public void onBindViewHolder(TransHolder holder, int position) {
        TransRes res = (TransRes) transManager.getRes(position);
        boolean selected = position == selectedPos;
        // The selected row loads its icon from the asset path on every bind; the other rows use
        // the entry's own bitmap.
        holder.icon.setImageBitmap(selected ? BitmapUtil.loadAssetBitmap(context.getResources(), res.getSelectedIconPath()) : res.getIconBitmap());
        holder.name.setText(res.getName());
        holder.name.setSelected(selected);
        // The badge shows only when the entry has a buy material and that material reports
        // isLook().
        holder.pro.setVisibility(res.getBuyMaterial() != null && res.getBuyMaterial().isLook() ? View.VISIBLE : View.GONE);
        // The listener captures the position and entry of this bind; the next bind replaces it.
        holder.itemView.setOnClickListener(v -> {
            // A blocked tap neither moves the selection nor reaches the listener.
            if (!canClick) return;
            setSelectedPos(position);
            if (listener != null) {
                listener.onItemClick(res);
            }
        });
    }

    @Override
    public int getItemCount() {
        return transManager.getCount();
    }

    /**
     * -1 shows no entry as selected.
     */
    public void setSelectedPos(int selectedPos) {
        this.selectedPos = selectedPos;
        // Every row rebinds, since both the old and the new selection change their icons.
        notifyDataSetChanged();
    }

    public int getSelectedPos() {
        return selectedPos;
    }

    public void setCanClick(boolean canClick) {
        this.canClick = canClick;
    }

    public void setListener(TransAdapterListener listener) {
        this.listener = listener;
    }

    public interface TransAdapterListener {
        void onItemClick(TransRes res);
    }

    static class TransHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;
        View pro;

        TransHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.img_icon);
            name = itemView.findViewById(R.id.txt_name);
            pro = itemView.findViewById(R.id.txt_pro);
        }
    }
}
