/*
 * Shows a strip of solid-color swatches read from a shared color manager, with the selected
 * position kept in a static field that every instance shares. A click reads the item position from
 * the view's tag, marks the color group as the active background source in a global config flag,
 * moves the selection and hands the color resource to the registered listener. It then redraws the
 * old and new items and sends an analytics event. On bind, the mask appears only when the flag
 * names this group and the position matches the selection.
 */
package com.callerel.videoeditor.widgets.adapters;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import tracking.sdk.core.event.Analytics;
import tracking.sdk.core.event.Category;

import com.callerel.videoeditor.R;
import com.callerel.videoeditor.resources.BgColorImageRes;
import com.callerel.videoeditor.resources.BgImageManagerss;
import com.callerel.videoeditor.utils.VlogUConfig;
import com.callerel.videoeditor.widgets.CircleImageView;

import lib.bitmap.asset.util.BitmapUtil;
import mobi.alriro.lib.sysutillib.SysUtil;

public class BackgroundColorAdapter extends RecyclerView.Adapter<BackgroundColorAdapter.MyHolder> {


    public static int seletPos = 0; //需要一直记录选择的位置
    private BgImageManagerss bgManager;
    private Context mContext;
    /**
     * Receives the chosen color resource; while it is null a click does nothing at all, not even
     * moving the selection.
     */
    private OnClickResListener bgListener;


    @Override
    public int getItemCount() {
        return bgManager.getColorCount();
    }


    public BackgroundColorAdapter(Context context) {
        this.mContext = context;
        bgManager = BgImageManagerss.getInstance(context);
    }


    public void setBgListener(OnClickResListener bgListener) {
        this.bgListener = bgListener;
    }


    /**
     * Redraws only the item at the stored selection, so its mask follows the current global flag;
     * other items keep their current mask state.
     */
    public void updata() {

        notifyItemChanged(seletPos);
    }


    @Override
    public void onBindViewHolder(final MyHolder holder, int position) {
        // The click listener is set once per holder, so the current position is stored on the
        // clickable view for the listener to read instead of a stale creation-time value.
        holder.imgStyle.setTag(R.id.tag_first_id, position);

        // Margins are reassigned on each bind because holders are recycled. The first item gets
        // 20dp left, the last gets 8dp left and 20dp right, and the rest get 8dp left. With a single
        // item, the first branch wins.
        if (position == 0) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.rootLayout.getLayoutParams();
            params.leftMargin = SysUtil.dpToPx(mContext, 20);
            params.rightMargin = 0;
        } else if (position == (getItemCount() - 1)) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.rootLayout.getLayoutParams();
            params.leftMargin = SysUtil.dpToPx(mContext, 8);
            params.rightMargin = SysUtil.dpToPx(mContext, 20);

        } else {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.rootLayout.getLayoutParams();
            params.leftMargin = SysUtil.dpToPx(mContext, 8);
            params.rightMargin = 0;

        }


        // The flag is 1 when the last background choice came from this adapter; any other value
        // hides the mask on every item.
        if (VlogUConfig.BACKGROUND_SELECT == 1) {
            holder.maskImg.setVisibility(position == seletPos ? View.VISIBLE : View.GONE);
        } else {
            holder.maskImg.setVisibility(View.GONE);
        }


        final BgColorImageRes colorRes = (BgColorImageRes) bgManager.getColorRes(position);
        // Clears whatever the recycled view showed before the new color drawable is set.
        BitmapUtil.clear(holder.imgStyle);

        holder.imgStyle.setImageDrawable(new ColorDrawable(colorRes.getColor()));

    }


    @Override
    public MyHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater mlayoutinfalter = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View menu_item = mlayoutinfalter.inflate(R.layout.layout_background_color_item, null,
                true);
        // Replaces the inflated root's params with RecyclerView params, wrapping the swatch width
        // and filling the list height.
        menu_item.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return new MyHolder(menu_item);
    }


    public class MyHolder extends RecyclerView.ViewHolder {

        private CircleImageView imgStyle;
        private ImageView maskImg;
        private View itemView, rootLayout;

        public MyHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            rootLayout = itemView.findViewById(R.id.root_layout);
            imgStyle = itemView.findViewById(R.id.img_color);
            maskImg = itemView.findViewById(R.id.mask_img);
            imgStyle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bgListener != null) {
                        // The tag was written by onBindViewHolder, so it holds this holder's
                        // latest bound position.
                        int POS = (int) v.getTag(R.id.tag_first_id);

                        // The flag is set before the two notifyItemChanged calls so the rebinds
                        // see it; the old item is redrawn to hide its mask and the new one to show
                        // it.
                        VlogUConfig.BACKGROUND_SELECT = 1;
                        int old = seletPos;
                        seletPos = POS;
                        bgListener.onClick(bgManager.getColorRes(POS));
                        notifyItemChanged(old);
                        notifyItemChanged(POS);
                        Analytics tracker = Analytics.getInstance();
                        Category homeEvent = new Category("home");
                        homeEvent.put("background", bgManager.getColorRes(POS).getName());
                        tracker.send(homeEvent);
                    }

                }
            });
            // Clips the swatch to a rounded outline with a 3dp radius.
            imgStyle.setClipOutLines(true);
            imgStyle.setClipRadius(SysUtil.dpToPx(mContext, 3));
        }
    }
}
