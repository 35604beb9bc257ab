/*
 * Shows the user's finished video works in a two-column grid, where each work can be played,
 * shared or deleted, and a multi-select mode allows batch deletion. onCreateView only binds the
 * views. The adapter, spacing and click listeners are built on the first onResume that happens
 * while the fragment is visible, and every later use of workAdapter relies on that. Selection mode
 * is read from the shared flag SysConfig.isWorkIsSelest. The fragment mirrors the adapter's
 * selection into its own control bar and into the select button of the host VideoManageAty.
 * Setting SysConfig.WORK_IS_REF elsewhere makes the next resume reload the list.
 */
package com.callerel.videoeditor.framgent;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import tracking.sdk.core.event.Analytics;
import tracking.sdk.core.event.Category;

import com.callerel.videoeditor.R;
import com.callerel.videoeditor.activity.SysConfig;
import com.callerel.videoeditor.activity.VideoManageAty;
import com.callerel.videoeditor.dialog.CustomDialog;
import com.callerel.videoeditor.widgets.adapters.WorkAdapter;

import java.io.File;

import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.lib.sysutillib.SysUtil;

public class FindMyWorkFragment extends BaseFragment {
    /**
     * Cleared on the first visible resume so that initView runs once; repeating it would stack
     * another item decoration and swap in a fresh adapter.
     */
    boolean isOneRun = true;
    private RecyclerView recyclerView;
    private LinearLayout noData;
    private TextView tvNoData;
    private GridLayoutManager layoutManager;
    WorkAdapter workAdapter;
    private View controlLayout, delLayout, cancelLayout, selectlLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find_work, container, false);
        // Each new view starts outside selection mode, so plain taps do not toggle checkboxes
        // until a long press enters the mode.
        SysConfig.isWorkIsSelest = false;
        recyclerView = view.findViewById(R.id.draft_recycview);
        noData = view.findViewById(R.id.no_video_text_layout);
        tvNoData = view.findViewById(R.id.no_video_text);
        controlLayout = view.findViewById(R.id.control_layout);
        delLayout = view.findViewById(R.id.del_layout);
        cancelLayout = view.findViewById(R.id.cancel_layout);
        selectlLayout = view.findViewById(R.id.select_layout);
        return view;
    }

    private void initView() {
        // Skips setup when onCreateView has not bound the views.
        if (tvNoData == null || recyclerView == null) {
            return;
        }
        tvNoData.setText(R.string.no_data_work);
        layoutManager = new GridLayoutManager(getContext(), 2);
        workAdapter = new WorkAdapter(getContext(), layoutManager);
        // The 15dp gap is converted to pixels here, and RecyclerItemDecoration halves it before
        // splitting it between columns.
        recyclerView.addItemDecoration(new RecyclerItemDecoration(SysUtil.dpToPx(getContext(), 15.0F)));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(workAdapter);
        refreshNoData();

        // Batch delete asks for confirmation, then removes every checked work through the adapter.
        // refreshNoData then also leaves selection mode if the list is now empty.
        delLayout.setOnClickListener(v -> {
            CustomDialog dialog = new CustomDialog(getContext());
            dialog.setTitle("Delete the work");
            dialog.setContent("Deleting this work will not cause the draft to be deleted.");
            dialog.setDelete(getResources().getString(R.string.delete));
            dialog.setCancel(getResources().getString(R.string.cancel));
            dialog.show();
            dialog.setOnClickCancelAndDeleteListener(new CustomDialog.OnClickCancelAndDeleteListener() {
                @Override
                public void onClickLeft(View view) {
                    dialog.dismiss();
                }

                @Override
                public void onClickRight(View view) {
                    dialog.dismiss();
                    workAdapter.delselectProjectWorks();
                    refreshNoData();
                }
            });
        });

        workAdapter.setWorkAdapterListener(new WorkAdapter.WorkAdapterListener() {
            @Override
            public void onClickItem(VideoItemInfo videoItemInfo) {
                // Plain taps change the selection bar only while selection mode is on.
                // checkCheckbox decides whether the bar stays shown or the mode is exited.
                if (SysConfig.isWorkIsSelest) {
                    if (workAdapter.checkCheckbox()) {
                        checkboxState();
                    } else {
                        cancelCheckboxState();
                    }
                }

            }

            @Override
            public void onLongClickItem(VideoItemInfo videoItemInfo) {
                // Unlike onClickItem, this has no mode check, so a long press is how selection
                // mode gets entered.
                if (workAdapter.checkCheckbox()) {
                    checkboxState();
                } else {
                    cancelCheckboxState();
                }
            }

            @Override
            public void playVideo(VideoItemInfo videoItemInfo) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri = null;
                // A null path starts no viewer, but the analytics event below is still sent.
                if (videoItemInfo.getPath() != null) {
                    File vf = new File(videoItemInfo.getPath());
                    try {
                        Uri uriForFile = FileProvider.getUriForFile(getActivity(), SysConfig.FILE_PROVIDER, vf);
                        if (Build.VERSION.SDK_INT < 23) {
                            uri = Uri.fromFile(vf);
                        } else {
                            uri = uriForFile;
                        }
                        // Lets the receiving video player read the content URI without holding
                        // storage permission itself.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setDataAndType(uri, "video/*");
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Analytics analytics = Analytics.getInstance();
                Category event = new Category("home");
                event.put("button", "studio play");
                analytics.send(event);
            }

            @Override
            public void shareVideo(VideoItemInfo videoItemInfo) {
                try {
                    // A null path or an unmappable file throws inside the try, so nothing is
                    // shared and, unlike playVideo, no analytics event is sent.
                    File file = new File(videoItemInfo.getPath());
                    Uri uri = FileProvider.getUriForFile(getActivity(), SysConfig.FILE_PROVIDER, file);
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("video/*");
                    shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(shareIntent);
                    Analytics analytics = Analytics.getInstance();
                    Category event = new Category("home");
                    event.put("button", "studio share");
                    analytics.send(event);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void delVideo(VideoItemInfo videoItemInfo, int pos) {
                // Single-item delete; pos is handed to the adapter together with the item so it
                // can remove that row.
                CustomDialog customDialog = new CustomDialog(getContext());
                customDialog.setTitle(getResources().getString(R.string.delete_the_work));
                customDialog.setContent(getResources().getString(R.string.my_work_delete_hint));
                customDialog.setDelete(getResources().getString(R.string.delete));
                customDialog.show();
                customDialog.setOnClickCancelAndDeleteListener(new CustomDialog.OnClickCancelAndDeleteListener() {
                    @Override
                    public void onClickLeft(View view) {
                        customDialog.dismiss();
                    }

                    @Override
                    public void onClickRight(View view) {
                        // Removes the row first so that refreshNoData sees the updated count and
                        // shows the empty state after the last work goes.
                        workAdapter.delProjectWorks(videoItemInfo, pos);
                        refreshNoData();
                        customDialog.dismiss();
                    }
                });
                // Sent as soon as the dialog opens, whether the user then confirms or cancels.
                Analytics analytics = Analytics.getInstance();
                Category event = new Category("home");
                event.put("button", "studio del");
                analytics.send(event);
            }
        });

        // Leaves selection mode without deleting anything.
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelCheckboxState();
            }
        });
        selectlLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                workAdapter.selecAll();
            }
        });

    }

    /**
     * 取消选择
     */
    private void cancelCheckboxState() {
        ((VideoManageAty) getActivity()).setSelectVisibility(View.GONE);
        // Hides both the host's select button and the control bar before the adapter clears its
        // checks. The cast above requires the host activity to be a VideoManageAty.
        controlLayout.setVisibility(View.GONE);
        workAdapter.cancelCheckbox();
    }

    /**
     * 选择事件
     */
    private void checkboxState() {
        ((VideoManageAty) getActivity()).setSelectVisibility(View.VISIBLE);
        controlLayout.setVisibility(View.VISIBLE);
        // The host button acts as a toggle: it reads cancel when every work is checked and select
        // all otherwise.
        if (workAdapter.isSelectAll()) {
            ((VideoManageAty) getActivity()).setSelectText(getResources().getString(R.string.cancel));
        } else {
            ((VideoManageAty) getActivity()).setSelectText(getResources().getString(R.string.select_all));
        }
    }

    @Override
    public String getSelectState() {
        // Gives the host an empty label outside selection mode, so its select button shows no
        // text.
        if (SysConfig.isWorkIsSelest) {
            if (workAdapter.isSelectAll()) {
                return getResources().getString(R.string.cancel);
            } else {
                return getResources().getString(R.string.select_all);
            }
        } else {
            return "";
        }
    }

    @Override
    public void selectAllCheck() {

    }

    /**
     * 判断是否没有数据
     */
    final void refreshNoData() {
        // An empty list also forces selection mode off, so the control bar cannot stay visible
        // over the empty state.
        if (workAdapter.isNoData()) {
            noData.setVisibility(View.VISIBLE);
            cancelCheckboxState();
        } else {
            noData.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Visibility comes from BaseFragment, so a fragment resumed while hidden postpones setup
        // until a later visible resume.
        if (isUserVisible() && isOneRun) {
            isOneRun = false;
            initView();
            if (workAdapter != null) {
                workAdapter.getData();
            }
        }
        // The flag is consumed here, so one request triggers exactly one reload.
        if (SysConfig.WORK_IS_REF) {
            SysConfig.WORK_IS_REF = false;
            if (workAdapter != null) {
                workAdapter.getData();
            }
        }
    }

    /**
     * Spaces a two-column grid so that the gap between the columns matches the gap below each row.
     */
    public static class RecyclerItemDecoration extends RecyclerView.ItemDecoration {
        private float itemSpace;

        public RecyclerItemDecoration(int itemSpace) {
            // Integer halving happens before storage: 45px becomes 22.
            this.itemSpace = itemSpace / 2;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.bottom = (int) this.itemSpace;
            // Column comes from the adapter position modulo 2, matching the span count of 2 set in
            // initView.
            int column = parent.getChildLayoutPosition(view) % 2;
            if (column == 0) {

                // For itemSpace 22 the left column gets left 22 and right 11, and the right column
                // gets left 11 and right 22. The two inner 11s meet as a 22px gap, equal to the
                // 22px bottom spacing.
                outRect.left = (int) itemSpace;
                outRect.right = (int) itemSpace / 2;

            } else if (column == 1) {
                outRect.left = (int) itemSpace / 2;
                outRect.right = (int) itemSpace;
            }
        }
    }

}
