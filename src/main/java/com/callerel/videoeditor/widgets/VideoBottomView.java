/*
 * Builds the editor's bottom toolbar and routes each button to one click listener supplied by the
 * caller. A red dot marks the sticker button as new. It is hidden at inflation when the "Tag"
 * preference under the sticker key already holds 9, and the first sticker tap stores 9 and hides
 * it. setOnClickListener also sizes six buttons to a sixth of the screen width each.
 */
package com.callerel.videoeditor.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callerel.videoeditor.R;

import mobi.alriro.lib.sysutillib.PreferencesUtil;
import mobi.alriro.lib.sysutillib.SysUtil;

public class VideoBottomView extends FrameLayout {
    private static final String EFFECTS_MATERIAL_KEY = "new_effects_material";
    private static final String STICKER_MATERIAL_KEY = "new_sticker_material";
    private static final String MUSIC_MATERIAL_KEY = "music_material_key";
    private static final String TEXT_MATERIAL_KEY = "text_material_key";
    private static final String Adjust_MATERIAL_KEY = "adjust_material_key";
    private static final int TEXT_MATERIAL_CODE = 1;
    private static final int MUSIC_MATERIAL_CODE = 2;
    private static final int STICKER_MATERIAL_CODE = 9;
    private static final int EFFECTS_MATERIAL_CODE = 6;
    private static final int Adjust_MATERTERIAL_CODE = 7;

    public VideoBottomView(Context context) {
        super(context);
        iniView();
    }

    public VideoBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_video_bottom, this, true);
        // Checked once at inflation, so a stored value only hides the dot in views created after
        // it was written; the sticker tap hides the dot in the current view directly.
        if (PreferencesUtil.getInt(getContext(), "Tag", STICKER_MATERIAL_KEY) == STICKER_MATERIAL_CODE) {
            findViewById(R.id.sticker_red_dot).setVisibility(GONE);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        // Through super the listener also goes on the toolbar root, not just on each button.
        super.setOnClickListener(onClickListener);
        findViewById(R.id.btn_background).setOnClickListener(onClickListener);
        // The caller's listener runs first, then the one-time flag write. The dot disappears on
        // the first tap, and later taps skip the preference write because the stored value already
        // equals 9.
        findViewById(R.id.btn_sticker).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListener.onClick(v);
                if (PreferencesUtil.getInt(getContext(), "Tag", STICKER_MATERIAL_KEY) != STICKER_MATERIAL_CODE) {
                    PreferencesUtil.putInt(getContext(), "Tag", STICKER_MATERIAL_KEY, STICKER_MATERIAL_CODE);
                    findViewById(R.id.sticker_red_dot).setVisibility(GONE);
                }
            }
        });
        // The music, text and effects wrappers only forward the click, so they behave like passing
        // the listener in directly.
        findViewById(R.id.btn_music).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListener.onClick(v);
            }
        });
        findViewById(R.id.btn_filter).setOnClickListener(onClickListener);
        findViewById(R.id.btn_text).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListener.onClick(v);
            }
        });
        findViewById(R.id.btn_effects).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListener.onClick(v);
            }
        });
        setTextFace(R.id.txt_bottom_sticker);
        setTextFace(R.id.txt_bottom_text);
        setTextFace(R.id.txt_bottom_music);
        setTextFace(R.id.txt_bottom_filter);
        setTextFace(R.id.txt_bottom_effects);
        View btnFilter = findViewById(R.id.btn_filter);
        // One LayoutParams object, taken from the filter button, is reused for all six buttons, so
        // they share the same instance and the same width. On a 1080 px wide screen each button
        // gets 180 px and the six together fill the row. The cast needs the buttons to sit inside
        // a LinearLayout.
        LinearLayout.LayoutParams btnLayoutParams = (LinearLayout.LayoutParams) btnFilter.getLayoutParams();
        btnLayoutParams.width = SysUtil.getScreenWidth(getContext()) / 6;
        btnFilter.setLayoutParams(btnLayoutParams);
        findViewById(R.id.btn_music).setLayoutParams(btnLayoutParams);
        findViewById(R.id.btn_sticker).setLayoutParams(btnLayoutParams);
        findViewById(R.id.btn_text).setLayoutParams(btnLayoutParams);
        findViewById(R.id.btn_background).setLayoutParams(btnLayoutParams);
        findViewById(R.id.btn_effects).setLayoutParams(btnLayoutParams);
    }

    public void setTextFace(int id) {
        TextView textView = (TextView) findViewById(id);
    }
}
