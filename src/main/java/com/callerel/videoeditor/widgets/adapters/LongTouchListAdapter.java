/*
 * Binds EffectItemMananger's effects into a list and turns a press that lasts HOLD_DELAY ms into a
 * start/stop pair on OnItemTouchListener. Each Holder is its own touch listener and its own
 * delayed Runnable. ACTION_DOWN posts it, and ACTION_UP or ACTION_CANCEL either cancels it before
 * it runs or, once it ran, ends the effect. Icons are cached per file name until release()
 * recycles them.
 */
package com.callerel.videoeditor.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.callerel.videoeditor.R;
import com.callerel.videoeditor.resources.EffectItemMananger;
import com.callerel.videoeditor.resources.EffectRes;

import java.util.HashMap;
import java.util.Map;

/**
 * The effect list. An item held down for HOLD_DELAY ms starts its effect (onTouchDown) and letting
 * it go ends it (onTouchUp); a quicker touch only scrolls or taps the list.
 */
public class LongTouchListAdapter extends RecyclerView.Adapter<LongTouchListAdapter.Holder> {
    private static final long HOLD_DELAY = 200;
    private Context context;
    private EffectItemMananger manager;
    private OnItemTouchListener onItemTouchListener;
    /**
     * Items sharing an icon file share one bitmap. The bitmaps are owned here and recycled in
     * release().
     */
    private Map<String, Bitmap> icons = new HashMap<>();
    /**
     * Main-looper handler, so run() fires on the UI thread like the touch events.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public LongTouchListAdapter(Context context, EffectItemMananger manager) {
        this.context = context;
        this.manager = manager;
    }

    public void setOnItemTouchListener(OnItemTouchListener onItemTouchListener) {
        this.onItemTouchListener = onItemTouchListener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_effect, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        EffectRes res = manager.getRes(position);
        // The holder's current res is what its touch callbacks report, so a rebound holder reports
        // the new item.
        holder.res = res;
        holder.name.setText(res.getName());
        Bitmap icon = icons.get(res.getIconFileName());
        if (icon == null) {
            icon = res.getIconBitmap();
            icons.put(res.getIconFileName(), icon);
        }
        holder.icon.setImageBitmap(icon);
    }

    @Override
    public int getItemCount() {
        return manager.getCount();
    }

    public void release() {
        // Recycled bitmaps can no longer be drawn, so release() belongs where the list is no
        // longer shown.
        for (Bitmap icon : icons.values()) {
            if (icon != null) {
                icon.recycle();
            }
        }
        icons.clear();
    }

    /**
     * Because the holder is the posted Runnable, removeCallbacks(this) cancels only this item's
     * pending start.
     */
    class Holder extends RecyclerView.ViewHolder implements View.OnTouchListener, Runnable {
        ImageView icon;
        TextView name;
        EffectRes res;
        boolean held;

        Holder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.img_effect_icon);
            name = (TextView) itemView.findViewById(R.id.txt_effect_name);
            itemView.setOnTouchListener(this);
        }

        /** The hold delay passed with the finger still down: the effect starts. */
        @Override
        public void run() {
            held = true;
            itemView.setSelected(true);
            if (onItemTouchListener != null) {
                onItemTouchListener.onTouchDown(res);
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Returning true for ACTION_DOWN keeps the later events for this item coming
                    // here.
                    handler.postDelayed(this, HOLD_DELAY);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // A touch shorter than the delay is cancelled here before run() fires, so held
                    // stays false and nothing is reported.
                    handler.removeCallbacks(this);
                    if (held) {
                        held = false;
                        itemView.setSelected(false);
                        if (onItemTouchListener != null) {
                            onItemTouchListener.onTouchUp(res);
                        }
                    }
                    return true;
            }
            // Moves are consumed and the hold continues. If the list takes over for a scroll, the
            // item gets ACTION_CANCEL, which ends or cancels the hold as above.
            return true;
        }
    }

    /** Press and release of an effect item held down. */
    public interface OnItemTouchListener {
        void onTouchDown(EffectRes res);

        void onTouchUp(EffectRes res);
    }
}
