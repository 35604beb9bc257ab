/*
 * Click handler for one adapter row: it reports the row's position and resource to the adapter's
 * listener, then moves the adapter's selection mark to that row.
 */
package mobi.alriro.cutoutlayout.widget.adapter;

import android.view.View;

class ShapeClickListener implements View.OnClickListener{
    final ShapeAdapter adapter;
    final  ShapeAdapter.ShapeViewHolder holder;
    final int position;
    ShapeClickListener(ShapeAdapter adapter,  ShapeAdapter.ShapeViewHolder holder,int position){
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The outside listener runs before the selection changes.
        adapter.listener.onShapeSelected(holder.itemView,position, adapter.resources.getRes(position));
        adapter.setSelectPos(position);
    }
}
