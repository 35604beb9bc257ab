/*
 * Supplies a RecyclerView with a fixed number of rows, each inflated from the item_addmusic layout
 * into a holder that keeps no view references. The row count is set once in the constructor and is
 * never changed afterwards.
 */
package com.callerel.videoeditor.widgets.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.callerel.videoeditor.R;

public class AddMusicRecyclervewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Row count fixed at construction; getItemCount returns it unchanged.
     */
    private int count;

    @Override
    public int getItemCount() {
        return count;
    }

    public AddMusicRecyclervewAdapter(Context context, int count) {
        this.context = context;
        this.count = count;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater mlayoutinfalter = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null root the attach flag has no effect and the layout's root params are not
        // applied, so the RecyclerView gives the row default params when it adds it.
        View menu_item = mlayoutinfalter.inflate(R.layout.item_addmusic, null,
                true);
        return new ViewHolder(menu_item);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
