/*
 * A base grid adapter that keeps the shown items and a checked subset. It leaves the cell
 * contents, opening, check notifications and the select-mode flag to subclasses. The item cells
 * come first, and a single ad cell follows when adView is set. A long press always toggles the
 * item. A plain tap toggles it only while isSelectMode() is true, and otherwise calls onOpen.
 * Select mode itself changes only through checkCheckbox() and cancelCheckbox(), which the host
 * calls after the onChecked callbacks.
 */
package com.callerel.videoeditor.widgets.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.callerel.videoeditor.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The grid of the drafts and works pages: one cell per item (layout item_work) and, once given,
 * an ad row across both columns at the end. A long press checks an item; while any is checked
 * (select mode) a tap checks or unchecks, otherwise it opens the item.
 */
abstract class CheckableAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_AD = 1;
    protected final Context context;
    protected final List<T> items = new ArrayList<>();
    /**
     * Holds items from the items list, matched with equals. Subclasses trim it when they reload.
     */
    protected final List<T> checked = new ArrayList<>();
    private View adView;

    CheckableAdapter(Context context, GridLayoutManager layoutManager) {
        this.context = context;
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The ad takes 2 spans, the full width of the two-column grid; each item takes
                // one.
                return getItemViewType(position) == TYPE_AD ? 2 : 1;
            }
        });
    }

    /** The page's select-mode flag in SysConfig. */
    abstract boolean isSelectMode();

    abstract void setSelectMode(boolean selectMode);

    /** Fills the cell's cover, texts and buttons. */
    abstract void bind(View cell, T item, int position);

    /** A tap outside select mode. */
    abstract void onOpen(T item, int position);

    /** Tells the page an item was checked or unchecked. */
    abstract void onChecked(T item, boolean longClick);

    static String formatTime(long ms) {
        long seconds = ms / 1000;
        // Example: 125000 ms gives 125 s and "02:05". Minutes are not wrapped, so 3600000 ms gives
        // "60:00".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** True (and select mode on) while any item is checked. */
    public boolean checkCheckbox() {
        // Select mode follows whether anything is checked, and every cell is rebound so the
        // checkboxes appear or vanish.
        setSelectMode(!checked.isEmpty());
        notifyDataSetChanged();
        return !checked.isEmpty();
    }

    public boolean isSelectAll() {
        // An empty list never counts as all selected.
        return !items.isEmpty() && checked.size() == items.size();
    }

    public void cancelCheckbox() {
        checked.clear();
        setSelectMode(false);
        notifyDataSetChanged();
    }

    public void selecAll() {
        checked.clear();
        checked.addAll(items);
        notifyDataSetChanged();
    }

    public void setAdView(View adView) {
        this.adView = adView;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Any position past the items is the ad. getItemCount adds that position only when adView
        // is set.
        return position < items.size() ? TYPE_ITEM : TYPE_AD;
    }

    @Override
    public int getItemCount() {
        return items.size() + (adView == null ? 0 : 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = viewType == TYPE_AD ? new FrameLayout(context)
                : LayoutInflater.from(context).inflate(R.layout.item_work, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_AD) {
            FrameLayout frame = (FrameLayout) holder.itemView;
            frame.removeAllViews();
            // A view can have only one parent, and another recycled ad cell may still hold it, so
            // it is detached first.
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            frame.addView(adView);
            return;
        }
        T item = items.get(position);
        View cell = holder.itemView;
        bind(cell, item, position);
        // The checkbox shows only in select mode. Its selected state marks whether the item is
        // checked.
        cell.findViewById(R.id.img_select).setVisibility(isSelectMode() ? View.VISIBLE : View.GONE);
        cell.findViewById(R.id.img_select).setSelected(checked.contains(item));
        cell.setOnClickListener(v -> {
            if (isSelectMode()) {
                toggle(item);
                onChecked(item, false);
            } else {
                // The position is read at click time, so it stays right if the list shifted after
                // binding.
                onOpen(item, holder.getAdapterPosition());
            }
        });
        cell.setOnLongClickListener(v -> {
            toggle(item);
            onChecked(item, true);
            // Returning true consumes the long press, so no click follows it.
            return true;
        });
    }

    private void toggle(T item) {
        // remove() returns false when the item was not checked, and then it is added: a toggle.
        if (!checked.remove(item)) {
            checked.add(item);
        }
        // Only the checked list changes here. Select mode is left to the host via checkCheckbox().
        notifyDataSetChanged();
    }

    void setTexts(View cell, String name, long durationMs) {
        ((TextView) cell.findViewById(R.id.txt_name)).setText(name);
        ((TextView) cell.findViewById(R.id.txt_duration)).setText(formatTime(durationMs));
    }
}
