/*
 * Shows the drafts from ProjectDraftManager in the checkable grid. getData() reloads them and
 * drops checks on drafts that are gone. Deletions go through the manager, followed by a reload and
 * a full refresh. The select-mode flag lives in the static SysConfig.isDraftIsSelest. Taps and
 * checks are forwarded to DraftAdapterListener, which must be set before any cell is tapped.
 */
package com.callerel.videoeditor.widgets.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.callerel.videoeditor.R;
import com.callerel.videoeditor.activity.SysConfig;
import com.callerel.videoeditor.utils.ThumbnailLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import mobi.alriro.ffplayerlib.mementos.ProjectDraft;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftManager;

/**
 * The saved drafts (ProjectDraftManager), each with its cover, date and duration. A tap opens the
 * draft, or offers to delete it when its first clip is gone.
 */
public class DraftAdapter extends CheckableAdapter<ProjectDraft> {
    private DraftAdapterListener listener;

    public interface DraftAdapterListener {
        void onClickDraftDel(ProjectDraft projectDraft, int position);

        void onClickDraftEdit(ProjectDraft projectDraft);

        void onClickItem(ProjectDraft projectDraft);

        void onLongClickItem(ProjectDraft projectDraft);
    }

    /** The drafts are read here already: the page may be resumed before it has a view. */
    public DraftAdapter(Context context, GridLayoutManager layoutManager) {
        super(context, layoutManager);
        // Loads the list without notifying, since nothing is bound yet.
        getData();
    }

    public void setDraftAdapterListener(DraftAdapterListener listener) {
        this.listener = listener;
    }

    public void getData() {
        items.clear();
        items.addAll(ProjectDraftManager.getInstance().getDrafts());
        // Drops checked drafts that are no longer in the list, so checked stays a subset of items.
        checked.retainAll(items);
    }

    public void delProjectDraft(ProjectDraft draft, int position) {
        ProjectDraftManager.getInstance().deleteDraft(draft);
        getData();
        notifyDataSetChanged();
    }

    public void delSelectProjectDrafts() {
        // Every checked draft is deleted. The reload below then removes them from checked through
        // retainAll.
        for (ProjectDraft draft : checked) {
            ProjectDraftManager.getInstance().deleteDraft(draft);
        }
        getData();
        notifyDataSetChanged();
    }

    @Override
    boolean isSelectMode() {
        // A static flag, so it is shared with whatever else reads SysConfig.
        return SysConfig.isDraftIsSelest;
    }

    @Override
    void setSelectMode(boolean selectMode) {
        SysConfig.isDraftIsSelest = selectMode;
    }

    @Override
    void bind(View cell, ProjectDraft draft, int position) {
        ThumbnailLoader.load((ImageView) cell.findViewById(R.id.img_thumb), draft.getCoverPath(), true);
        // savedAt is formatted as epoch milliseconds in the device's default time zone, e.g.
        // "2021-03-04 18:30". The duration becomes mm:ss.
        setTexts(cell, new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(draft.getSavedAt())), draft.getDuration());
        // Drafts can only be edited or deleted, so the play and share buttons are hidden.
        cell.findViewById(R.id.btn_play).setVisibility(View.GONE);
        cell.findViewById(R.id.btn_share).setVisibility(View.GONE);
        // This position is the one captured when the cell was bound.
        cell.findViewById(R.id.btn_del).setOnClickListener(v -> listener.onClickDraftDel(draft, position));
    }

    @Override
    void onOpen(ProjectDraft draft, int position) {
        String cover = draft.getCoverPath();
        // A null or missing cover file sends the draft to the delete prompt instead of the editor.
        if (cover != null && new File(cover).exists()) {
            listener.onClickDraftEdit(draft);
        } else {
            listener.onClickDraftDel(draft, position);
        }
    }

    @Override
    void onChecked(ProjectDraft draft, boolean longClick) {
        // A long press and a tap in select mode report through different listener methods.
        if (longClick) {
            listener.onLongClickItem(draft);
        } else {
            listener.onClickItem(draft);
        }
    }
}
