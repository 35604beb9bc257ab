/*
 * Feeds the checkable grid with the works from StudioInfoProvider and turns its events into
 * WorkAdapterListener calls. items and checked belong to the base class, and every load and delete
 * changes them together with the provider and then redraws the whole grid. Selection mode is kept
 * in the static SysConfig.isWorkIsSelest, so every WorkAdapter instance and any other reader of
 * that flag see the same mode.
 */
package com.callerel.videoeditor.widgets.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.callerel.videoeditor.R;
import com.callerel.videoeditor.activity.SysConfig;
import com.callerel.videoeditor.utils.StudioInfoProvider;
import com.callerel.videoeditor.utils.ThumbnailLoader;

import mobi.alriro.ffplayerlib.core.VideoItemInfo;

/**
 * The saved works (StudioInfoProvider), each with play, share and delete buttons; a tap plays it.
 */
public class WorkAdapter extends CheckableAdapter<VideoItemInfo> {
    private final StudioInfoProvider provider;
    private WorkAdapterListener listener;

    public interface WorkAdapterListener {
        void onClickItem(VideoItemInfo videoItemInfo);

        void onLongClickItem(VideoItemInfo videoItemInfo);

        void playVideo(VideoItemInfo videoItemInfo);

        void shareVideo(VideoItemInfo videoItemInfo);

        void delVideo(VideoItemInfo videoItemInfo, int position);
    }

    /** The works are read here already, so isNoData() holds from the start. */
    public WorkAdapter(Context context, GridLayoutManager layoutManager) {
        super(context, layoutManager);
        provider = new StudioInfoProvider(context);
        getData();
    }

    public void setWorkAdapterListener(WorkAdapterListener listener) {
        this.listener = listener;
    }

    public void getData() {
        // A reload discards all checks, since the checked works may no longer be listed.
        items.clear();
        items.addAll(provider.getList());
        checked.clear();
        notifyDataSetChanged();
    }

    public boolean isNoData() {
        return items.isEmpty();
    }

    public void delProjectWorks(VideoItemInfo info, int position) {
        // The work is deleted from storage first and then dropped from both lists, so it also
        // leaves the checked set.
        provider.deleteVideoItemInfo(info);
        items.remove(info);
        checked.remove(info);
        notifyDataSetChanged();
    }

    public void delselectProjectWorks() {
        // Each checked work is deleted from storage and from the list; the checked set is emptied
        // only after the loop, because the loop iterates over it.
        for (VideoItemInfo info : checked) {
            provider.deleteVideoItemInfo(info);
            items.remove(info);
        }
        checked.clear();
        notifyDataSetChanged();
    }

    @Override
    boolean isSelectMode() {
        return SysConfig.isWorkIsSelest;
    }

    @Override
    void setSelectMode(boolean selectMode) {
        SysConfig.isWorkIsSelest = selectMode;
    }

    @Override
    void bind(View cell, VideoItemInfo info, int position) {
        ThumbnailLoader.load((ImageView) cell.findViewById(R.id.img_thumb), info.isVideo() ? info.getPath() : null, true);
        setTexts(cell, info.getName(), info.getDuration());
        cell.findViewById(R.id.btn_play).setOnClickListener(v -> listener.playVideo(info));
        cell.findViewById(R.id.btn_share).setOnClickListener(v -> listener.shareVideo(info));
        // The delete button reports the position this cell was bound at.
        cell.findViewById(R.id.btn_del).setOnClickListener(v -> listener.delVideo(info, position));
    }

    @Override
    void onOpen(VideoItemInfo info, int position) {
        // Opening a work plays it.
        listener.playVideo(info);
    }

    @Override
    void onChecked(VideoItemInfo info, boolean longClick) {
        // The base class reports whether a check came from a long press, and the two cases go to
        // separate callbacks.
        if (longClick) {
            listener.onLongClickItem(info);
        } else {
            listener.onClickItem(info);
        }
    }
}
