/*
 * Recycler adapter that lists the icons of the ShapeResources singleton and marks one position as
 * selected. Binding shows each resource's icon, stores the resource as the item view's tag and
 * shows the select mark only on the selected position. A ShapeClickListener made at each bind
 * reports clicks to the outside listener and then moves the selection through setSelectPos.
 */
package mobi.alriro.cutoutlayout.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import mobi.alriro.cutoutlayout.R;
import mobi.alriro.cutoutlayout.resource.ShapeResources;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.sysutillib.SysUtil;

public class ShapeAdapter extends RecyclerView.Adapter<ShapeAdapter.ShapeViewHolder> {
    private Context context;

    ShapeResources resources;
    OnShapeSelectedListener listener;
    /**
     * Starts at 0, so the first shape is marked before any click.
     */
    private int selectedPos = 0;

    public ShapeAdapter(Context context) {
        this.context = context;
        resources = ShapeResources.getInstance(context);
    }

    @Override
    public int getItemCount() {
        return resources.getCount();
    }

    public void setSelectPos(int selectPos){
        int oldPos = selectedPos;
        selectedPos = selectPos;
        // Both the old and the new row are rebound so the mark moves; when the positions are
        // equal, that row is simply notified twice.
        notifyItemChanged(oldPos);
        notifyItemChanged(selectedPos);
    }

    @Override
    public void onBindViewHolder(ShapeViewHolder holder, final int position) {
        WBRes wbRes = resources.getRes(position);
        holder.image.setImageBitmap(wbRes.getIconBitmap());
        holder.itemView.setTag(wbRes);
        holder.selectMark.setVisibility(position == selectedPos ? View.VISIBLE : View.INVISIBLE);

        // A new listener is made on every bind, so it carries the position the row was last bound
        // to.
        holder.itemView.setOnClickListener(new ShapeClickListener(this,holder,position));
    }

    @Override
    public ShapeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null root the item view gets no layout params from its parent, which is why they
        // are set below.
        View view = inflater.inflate(R.layout.item_shape,null,true);
        ShapeViewHolder viewHolder = new ShapeViewHolder(view);
        // Each item is 80dp wide and fills the list's height.
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(SysUtil.dpToPx(context,80.0F), ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layoutParams);
        return viewHolder;
    }

    class ShapeViewHolder extends RecyclerView.ViewHolder{
        private ImageView image;
        private ImageView selectMark;

        public ShapeViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.img_res);
            selectMark = itemView.findViewById(R.id.img_select);
        }
    }

    public void setListener(OnShapeSelectedListener listener) {
        this.listener = listener;
    }
    public interface OnShapeSelectedListener{
        void onShapeSelected(View itemView, int position, WBRes res);
    }
}
