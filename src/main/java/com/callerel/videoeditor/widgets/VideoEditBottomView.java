/*
 * Inflates the clip edit toolbar, sizes its button bar from the screen width, and routes eight
 * edit buttons plus the toolbar root to one click listener supplied by the caller.
 */
package com.callerel.videoeditor.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerel.videoeditor.R;

import mobi.alriro.lib.sysutillib.SysUtil;

public class VideoEditBottomView extends FrameLayout {
    private ImageView imgFlip;
    private ImageView imgMirror;
    private ImageView imgRotate;
    private TextView txtRotate;
    private TextView txtMirror;
    private TextView txtFlip;

    public VideoEditBottomView(Context context, boolean isVideo) {
        super(context);
        iniView();
    }

    public VideoEditBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_video_edit, this, true);
        imgRotate = (ImageView) findViewById(R.id.img_rotate);
        imgMirror = (ImageView) findViewById(R.id.img_mirror);
        imgFlip = (ImageView) findViewById(R.id.img_flip);
        txtRotate = (TextView) findViewById(R.id.txt_edit_rotate);
        txtMirror = (TextView) findViewById(R.id.txt_edit_mirror);
        txtFlip = (TextView) findViewById(R.id.txt_edit_flip);

        // Takes the screen width minus 50 dp, divides it by 5.5 and multiplies by 7. A 1080 px
        // screen with 150 px for 50 dp gives (930 / 5.5) * 7 = 1183 px after truncation.
        int bgColorBarWidth = (int) ((SysUtil.getScreenWidth(getContext()) - SysUtil.dpToPx(getContext(), 50.0F)) / 5.5F * 7.0F);

        int width = SysUtil.getScreenWidth(getContext());
        View editBarLayout = findViewById(R.id.edit_bar_layout);
        // The bar takes the screen width minus 50 dp only when the screen is wider than the
        // computed width, which works out to 50 dp being more than 3/14 of the screen. Otherwise,
        // as in the 1080 px example, it takes the computed width, and setMinimumWidth keeps it
        // from shrinking.
        if (width > bgColorBarWidth){
            int w = SysUtil.getScreenWidth(getContext()) - SysUtil.dpToPx(getContext(), 50.0F);
            editBarLayout.setLayoutParams(new LayoutParams(w, LayoutParams.MATCH_PARENT));
            editBarLayout.setMinimumWidth(w);
        }else {
            editBarLayout.setLayoutParams(new LayoutParams(bgColorBarWidth, LayoutParams.MATCH_PARENT));
            editBarLayout.setMinimumWidth(bgColorBarWidth);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        // super also makes the toolbar root deliver clicks to the same listener, so the handler
        // has to tell the sources apart by view id.
        super.setOnClickListener(onClickListener);
        findViewById(R.id.btn_hide).setOnClickListener(onClickListener);
        findViewById(R.id.btn_copy).setOnClickListener(onClickListener);
        findViewById(R.id.btn_trim).setOnClickListener(onClickListener);
        findViewById(R.id.btn_speed).setOnClickListener(onClickListener);
        findViewById(R.id.btn_rotate).setOnClickListener(onClickListener);
        findViewById(R.id.btn_flip).setOnClickListener(onClickListener);
        findViewById(R.id.btn_mirror).setOnClickListener(onClickListener);
        findViewById(R.id.btn_reversed).setOnClickListener(onClickListener);
    }

    public void setImgMirror(boolean isVideo) {
    }

    public void setImgFlip(boolean isVideo) {
    }

    public void setImgRotate(boolean isVideo) {
    }
}
