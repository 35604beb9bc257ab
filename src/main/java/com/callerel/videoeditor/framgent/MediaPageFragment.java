/*
 * Builds a grid of media library rows and passes taps to the host. onCreateView first fills the
 * item list from the subclass's table, then sets up an adapter that reads that list and the shared
 * selection list. The host updates the selection after each tap, and the page then redraws the
 * tapped cell. Hosts can also ask for a redraw of one item or of the whole grid.
 */
package com.callerel.videoeditor.framgent;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.callerel.videoeditor.R;
import com.callerel.videoeditor.utils.ThumbnailLoader;
import com.callerel.videoeditor.utils.VlogUConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mobi.alriro.ffplayerlib.core.MediaItemInfo;
import mobi.alriro.lib.sysutillib.SysUtil;

/**
 * A gallery page: the device's videos or images from the media library in a three-column grid,
 * newest first. A tap hands the item to the host; the picked ones (VlogUConfig.videoManageSelect)
 * carry a mark.
 */
abstract class MediaPageFragment extends BaseFragment {
    /**
     * Set by the subclasses' newInstance; when it is null, taps do nothing.
     */
    protected FindPhotoFragment.TransferListener listener;
    private final List<MediaItemInfo> items = new ArrayList<>();
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    /** The media library table this page lists. */
    abstract Uri getContentUri();

    abstract boolean isVideoPage();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Loads synchronously before the adapter exists, so the first layout already has the
        // loaded rows.
        loadItems();
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new GridLayoutManager(inflater.getContext(), 3));
        // Cells are square: on a 1080-pixel-wide screen each is 360 pixels tall, matching the
        // width of each of the three columns.
        int cellSize = SysUtil.getScreenWidth(inflater.getContext()) / 3;
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery_media, parent, false);
                view.getLayoutParams().height = cellSize;
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                MediaItemInfo item = items.get(position);
                ThumbnailLoader.load(holder.itemView.findViewById(R.id.img_thumb), item.getPath(), item.isVideo());
                // Durations are in milliseconds: 125000 becomes 125 s and shows as 02:05, while
                // 6000 s shows as 100:00. Photos get empty text so that a reused cell drops a
                // video's time.
                long seconds = item.getDuration() / 1000;
                ((TextView) holder.itemView.findViewById(R.id.txt_duration)).setText(item.isVideo()
                        ? String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60) : "");
                holder.itemView.findViewById(R.id.img_select).setSelected(isSelected(item));
                holder.itemView.setOnClickListener(v -> {
                    // Reads the position at tap time, since the cell may have moved or been
                    // removed since it was bound.
                    int pos = holder.getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION || listener == null) {
                        return;
                    }
                    listener.onVideoAndImageSelect(items.get(pos));
                    // Rebinds the cell so its mark reflects the selection the host has just
                    // changed.
                    notifyItemChanged(pos);
                });
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        };
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    private void loadItems() {
        items.clear();
        // The column order fixes the cursor indexes read below: 0 is the id, 1 the path, 2 the
        // name, and 3 the duration on the video page only.
        String[] projection = isVideoPage()
                ? new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.Video.Media.DURATION}
                : new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME};
        try (Cursor cursor = getContext().getContentResolver().query(getContentUri(), projection, null, null,
                MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            // A null cursor leaves the list empty; a failed query leaves it empty or holding the
            // rows read so far.
            while (cursor != null && cursor.moveToNext()) {
                MediaItemInfo item = new MediaItemInfo();
                item.setId(cursor.getLong(0));
                item.setPath(cursor.getString(1));
                item.setName(cursor.getString(2));
                item.setVideo(isVideoPage());
                item.setReadIcon(isVideoPage());
                if (isVideoPage()) {
                    item.setDuration(cursor.getLong(3));
                }
                items.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches by id, not by object, with a linear scan of the shared selection list.
     */
    private static boolean isSelected(MediaItemInfo item) {
        for (MediaItemInfo selected : VlogUConfig.videoManageSelect) {
            if (selected.getId() == item.getId()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void notifyItemChanged(MediaItemInfo mediaItemInfo) {
        // Does nothing until the view has been created, then notifies every position whose id
        // matches.
        for (int i = 0; adapter != null && i < items.size(); i++) {
            if (items.get(i).getId() == mediaItemInfo.getId()) {
                adapter.notifyItemChanged(i);
            }
        }
    }

    @Override
    public void notifySelectDataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
