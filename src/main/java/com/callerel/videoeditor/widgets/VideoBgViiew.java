/*
 * Inflates a back button over an eight-column grid of background colours and passes a colour click
 * listener on to the grid's adapter; the back button's listener is set separately.
 */
package com.callerel.videoeditor.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.callerel.videoeditor.R;
import com.callerel.videoeditor.widgets.adapters.BgColorAdapter;
import com.callerel.videoeditor.widgets.adapters.OnClickResListener;

public class VideoBgViiew extends FrameLayout {
    private FrameLayout back;
    private BgColorAdapter bgAdapter;
    private RecyclerView recyclerView;
    private OnClickResListener resListener;

    public VideoBgViiew(Context context) {
        super(context);
        initView();
    }

    private void initView(){
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_video_bg, this, true);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        back = (FrameLayout) findViewById(R.id.btn_back);
        buildBgView();
    }

    private void buildBgView() {
        // Eight columns per row; items fill left to right and wrap onto the next row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 8);
        recyclerView.setLayoutManager(gridLayoutManager);
        bgAdapter = new BgColorAdapter(getContext());
        recyclerView.setAdapter(bgAdapter);
    }

    /**
     * A null listener is stored but not passed on, so any listener the adapter already holds stays
     * in place.
     */
    public void setBgListener(OnClickResListener bgListener) {
        resListener = bgListener;
        if (resListener != null) {
            bgAdapter.setBgListener(resListener);
        }
    }
    public void setBackOnClickListener(OnClickListener onClickListener) {
        back.setOnClickListener(onClickListener);
    }
}
