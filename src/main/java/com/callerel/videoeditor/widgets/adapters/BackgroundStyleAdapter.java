/*
 * Shows background image thumbnails from a shared manager, with the selected position held in a
 * static field shared by every instance. A global config flag records whether this image group
 * supplied the current background, and the mask is shown only when that flag is 2 and the position
 * matches. A click reads the position from the view's tag, sets the flag, moves the selection,
 * passes the resource to the listener, redraws the old and new items and sends an analytics event.
 * Corner rounding of each thumbnail depends on its position.
 */
package com.callerel.videoeditor.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import tracking.sdk.core.event.Analytics;
import tracking.sdk.core.event.Category;

import com.callerel.videoeditor.R;
import com.callerel.videoeditor.resources.BgImageManagers;
import com.callerel.videoeditor.utils.VlogUConfig;
import com.callerel.videoeditor.widgets.CircleImageView;

import lib.bitmap.asset.util.BitmapUtil;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.sysutillib.SysUtil;

public class BackgroundStyleAdapter extends RecyclerView.Adapter<BackgroundStyleAdapter.MyHolder> {
    private BgImageManagers bgManager;
    /**
     * Static, so the selection survives a new adapter instance and is shared between instances.
     */
    public static int seletPos = 0;
    private Context mContext;
    private OnClickResListener bgListener;

    public BackgroundStyleAdapter(Context context) {
        this.mContext = context;
        this.bgManager = BgImageManagers.getInstance(context);

    }

    @Override
    public int getItemCount() {
        return bgManager.getCount();
    }


    public void setBgListener(OnClickResListener bgListener) {
        this.bgListener = bgListener;
    }

    /**
     * Rebinds every item, so a change to the global flag or the selection shows in all masks at
     * once.
     */
    public void updata() {
        notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        // The click listener is attached once per holder in onCreateViewHolder, so the current
        // position travels through this tag.
        holder.imgStyle.setTag(R.id.tag_first_id, position);

        // The clip radius is reassigned on every bind at 14dp converted to pixels.
        holder.imgStyle.setClipRadius(SysUtil.dpToPx(mContext, 14));

        // Margins are reassigned on every bind because holders are recycled: the first item gets
        // 20dp left, the last gets 20dp on both sides, the rest get 18dp left. With a single item
        // the first branch wins and its right margin stays 0.
        if (position == 0) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.rootLoayout.getLayoutParams();
            params.leftMargin = SysUtil.dpToPx(mContext, 20);
            params.rightMargin = 0;
        } else if (position == (getItemCount() - 1)) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.rootLoayout.getLayoutParams();
            params.rightMargin = SysUtil.dpToPx(mContext, 20);
            params.leftMargin= SysUtil.dpToPx(mContext, 20);

        } else {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.rootLoayout.getLayoutParams();
            params.leftMargin = SysUtil.dpToPx(mContext, 18);
            params.rightMargin = 0;

        }

        // The flag is 2 when the last background choice came from this adapter; any other value
        // hides every mask.
        if (VlogUConfig.BACKGROUND_SELECT == 2) {
            holder.maskImg.setVisibility(position == seletPos ? View.VISIBLE : View.INVISIBLE);
        } else {
            // INVISIBLE keeps the mask's space in the layout, whereas GONE would remove it.
            holder.maskImg.setVisibility(View.INVISIBLE);
        }


        WBRes res = bgManager.getRes(position);
        BitmapUtil.clear(holder.imgStyle);
        Bitmap bitmap = res.getIconBitmap();


        // Items 0 to 4 show the icon as is, item 5 gets 3dp rounded corners and items from 6 on
        // get 6dp; for example, position 7 passes SysUtil.dpToPx(mContext, 6) to roundCorners.
        if (position == 5)
        {
            holder.imgStyle.setImageBitmap(BitmapUtil.roundCorners(bitmap, SysUtil.dpToPx(mContext,3)));

        }
        else if (position >= 6)
        {
            holder.imgStyle.setImageBitmap(BitmapUtil.roundCorners(bitmap, SysUtil.dpToPx(mContext,6)));
        } else
        {
            holder.imgStyle.setImageBitmap(bitmap);
        }

    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater mlayoutinfalter = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View menu_item = mlayoutinfalter.inflate(R.layout.layout_background_style_item, null, true);
        // Overrides the inflated root's params so the item wraps its width and fills the list
        // height.
        menu_item.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        MyHolder holder = new MyHolder(menu_item);


        holder.imgStyle.setOnClickListener(new View.OnClickListener() {
                                               @Override
                                               public void onClick(View v) {
                                                   if (bgListener != null) {
                                                       int POS = (int) v.getTag(R.id.tag_first_id);

                                                       // The old position is captured before seletPos
                                                       // changes, so both the previous and the new item can
                                                       // be redrawn.
                                                       int old = seletPos;
                                                       // The flag is set before the notify calls so the
                                                       // rebinds show this adapter's mask.
                                                       VlogUConfig.BACKGROUND_SELECT = 2;
                                                       seletPos = POS;
                                                       bgListener.onClick(bgManager.getRes(POS));
                                                       notifyItemChanged(old);
                                                       notifyItemChanged(POS);
                                                       Analytics tracker = Analytics.getInstance();
                                                       Category homeEvent = new Category("home");
                                                       homeEvent.put("background", bgManager.getRes(POS).getName());
                                                       tracker.send(homeEvent);
                                                   }
                                               }
                                           }
        );
        return holder;
    }

    /**
     * Static nested class with no reference to the adapter, which is why the click handling lives
     * in onCreateViewHolder.
     */
    public static class MyHolder extends RecyclerView.ViewHolder {

        private CircleImageView imgStyle;
        private ImageView maskImg;
        private View rootLoayout;

        public MyHolder(View itemView) {
            super(itemView);

            rootLoayout = itemView.findViewById(R.id.root_layout);
            imgStyle = itemView.findViewById(R.id.img_style);
            maskImg = itemView.findViewById(R.id.mask_img);
        }
    }


}
