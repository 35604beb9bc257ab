/*
 * Binds background resources from a shared manager into list rows that show either a round image
 * with inner and outer overlay views or a plain rounded-corner icon, chosen per resource by
 * isCircle. A static selected position shared by all instances decides which row shows the select
 * mask. A click on either image moves the selection, hands the resource to the listener, redraws
 * the old and new rows and sends an analytics event. Each created holder is also kept in a list so
 * release can clear their icon images later.
 */
package com.callerel.videoeditor.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import tracking.sdk.core.event.Analytics;
import tracking.sdk.core.event.Category;

import com.callerel.videoeditor.R;
import com.callerel.videoeditor.resources.BgImageManager;
import com.callerel.videoeditor.widgets.CircleImageView;

import lib.bitmap.asset.util.BitmapUtil;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.sysutillib.SysUtil;

public class BgColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int DEFAULT_SELECT_POS = 0;
    /**
     * DEFAULT_SELECT_POS is 0, so item 0 is marked selected until the first click. The field is
     * static and shared by all instances.
     */
    private static int seletPos = DEFAULT_SELECT_POS;
    private BgImageManager bgManager;
    private Context context;
    /**
     * Records every holder created, for release to walk through later.
     */
    private List<ItemHolder> holderList;
    private OnClickResListener bgListener;
    /**
     * Screen width in pixels, read once at construction; it decides the item padding.
     */
    private int width;
    private int left;

    public BgColorAdapter(Context context) {
        this.context = context;
        bgManager = BgImageManager.getInstance(context);
        holderList = new ArrayList<>();
        width = SysUtil.getScreenWidth(context);
    }

    @Override
    public int getItemCount() {
        return bgManager.getCount();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder itemholder, final int position) {

        final ItemHolder holder = (ItemHolder) itemholder;
        final WBRes wbRes = bgManager.getRes(position);
        // Clears the plain icon view before its new bitmap is set, since holders are recycled.
        BitmapUtil.clear(holder.iconimage);
        // Corners are rounded by 2dp in both branches; circle items are further clipped by the
        // 50dp radius set on the holder.
        Bitmap roundedBitmap = BitmapUtil.roundCorners(wbRes.getIconBitmap(), SysUtil.dpToPx(context, 2));

        // Both branches set every visibility explicitly, because a recycled holder may still hold
        // the other kind of item.
        if (wbRes.isCircle()) {
            holder.circleImageView.setImageBitmap(roundedBitmap);
            holder.iconimage.setVisibility(View.GONE);
            holder.circleImageView.setVisibility(View.VISIBLE);
            holder.imgIn.setVisibility(View.VISIBLE);
            holder.imgOut.setVisibility(View.VISIBLE);
        } else {
            holder.iconimage.setImageBitmap(roundedBitmap);
            holder.circleImageView.setVisibility(View.GONE);
            holder.iconimage.setVisibility(View.VISIBLE);
            holder.imgIn.setVisibility(View.GONE);
            holder.imgOut.setVisibility(View.GONE);
        }

        // Recreated on every bind because it captures this bind's position and wbRes; both views run the
        // same selection logic.
        holder.circleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the click has no effect, not even on the selection.
                if (bgListener != null) {

                    // The previous position is read before it is overwritten, so the old row can
                    // be redrawn to hide its mask.
                    int old = seletPos;
                    seletPos = position;
                    bgListener.onClick(wbRes);
                    notifyItemChanged(old);
                    notifyItemChanged(position);
                    Analytics tracker = Analytics.getInstance();
                    Category homeEvent = new Category("home");
                    homeEvent.put("background", wbRes.getName());
                    tracker.send(homeEvent);
                }

            }
        });
        holder.iconimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bgListener != null) {

                    int old = seletPos;
                    seletPos = position;
                    bgListener.onClick(wbRes);
                    notifyItemChanged(old);
                    notifyItemChanged(position);
                    Analytics tracker = Analytics.getInstance();
                    Category homeEvent = new Category("home");
                    homeEvent.put("background", wbRes.getName());
                    tracker.send(homeEvent);
                }

            }
        });
        // Recomputed on every bind, so a notifyItemChanged on any row brings its mask in line with
        // the shared selection.
        if (position == seletPos) {
            holder.selectImage.setVisibility(View.VISIBLE);
        } else {
            holder.selectImage.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = View.inflate(context, R.layout.item_bg_list, null);
        v.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Screens narrower than 1080 pixels get 5dp of padding converted to pixels; wider ones get
        // a fixed 30 pixels, so a 1080-pixel screen takes the else branch with 30 pixels on each
        // side.
        if (width < 1080) {
            int pad = SysUtil.dpToPx(context, 5);
            v.setPadding(pad, pad, pad, pad);
        } else {
            int pad = 30;
            v.setPadding(pad, pad, pad, pad);
        }


        ItemHolder galleryholder = new ItemHolder(v);
        // The list grows with each new holder and entries are not removed on recycle, only by
        // release.
        holderList.add(galleryholder);

        return galleryholder;
    }

    /**
     * Clears the icon images of every recorded holder, empties the list and then sets the field to
     * null.
     */
    public void release() {
        if (holderList != null) {
            for (ItemHolder holder : holderList) {
                BitmapUtil.clear(holder.iconimage);
            }
            holderList.clear();
        }
        holderList = null;
    }

    public void setBgListener(OnClickResListener bgListener) {
        this.bgListener = bgListener;
    }


    public class ItemHolder extends RecyclerView.ViewHolder {

        ImageView iconimage;

        FrameLayout flBgItem;

        CircleImageView circleImageView;
        ImageView selectImage;
        ImageView imgIn;
        ImageView imgOut;

        public ItemHolder(View v) {
            super(v);
            iconimage = (ImageView) v.findViewById(R.id.icon_img);
            selectImage = (ImageView) v.findViewById(R.id.mask_img);
            flBgItem = (FrameLayout) v.findViewById(R.id.fl_bg);
            circleImageView = (CircleImageView) v.findViewById(R.id.icon_img_circle);
            circleImageView.setClipOutLines(true);
            // A 50dp clip radius on the circle view turns the image into a round shape.
            circleImageView.setClipRadius(SysUtil.dpToPx(context, 50));
            imgIn = (ImageView) v.findViewById(R.id.icon_img_in);
            imgOut = (ImageView) v.findViewById(R.id.icon_img_out);

        }

    }
}
