/*
 * Shows an exit-confirmation dialog in the dialog style. The layout is inflated and its views are
 * looked up in onCreate, which runs when the dialog is first shown, so the text setters and
 * setOnClickListener need the dialog to have been shown first. All four texts use the
 * application's dialog font, and in the China configuration the title is fixed at 200 dp wide and
 * centered.
 */
package com.callerel.videoeditor.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callerel.videoeditor.R;
import com.callerel.videoeditor.activity.SysConfig;
import com.callerel.videoeditor.application.MyMovieApplication;

import mobi.alriro.lib.sysutillib.SysUtil;

public class ExitDialog extends Dialog {
    private TextView exitReminderText;
    private TextView txt_exit_title;
    private TextView txt_exit_cancel;
    private TextView txt_exit_ok;
    private FrameLayout btn_exit_ok;
    private FrameLayout btn_exit_cancel;

    public ExitDialog(Context context) {
        super(context, R.style.dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_video_exit);
        exitReminderText = (TextView) findViewById(R.id.txt_exit_reminder);
        txt_exit_title = (TextView) findViewById(R.id.txt_exit_title);
        txt_exit_cancel = (TextView) findViewById(R.id.txt_exit_cancel);
        txt_exit_ok = (TextView) findViewById(R.id.txt_exit_ok);
        btn_exit_ok = (FrameLayout) findViewById(R.id.btn_exit_ok);
        btn_exit_cancel = (FrameLayout) findViewById(R.id.btn_exit_cancel);

        exitReminderText.setTypeface(MyMovieApplication.DialogFont);
        txt_exit_title.setTypeface(MyMovieApplication.DialogFont);
        txt_exit_cancel.setTypeface(MyMovieApplication.DialogFont);
        txt_exit_ok.setTypeface(MyMovieApplication.DialogFont);

        if (SysConfig.isChina) {
            // Applied only in the China configuration, where the title gets a fixed width instead
            // of the layout's own width.
            LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(SysUtil.dpToPx(getContext(), 200), LinearLayout.LayoutParams.WRAP_CONTENT);
            vlp.gravity = Gravity.CENTER;
            txt_exit_title.setLayoutParams(vlp);
        }
    }

    public void setOnClickListener(View.OnClickListener listener) {
        // The same listener receives both buttons, so it has to tell them apart by view id.
        btn_exit_ok.setOnClickListener(listener);
        btn_exit_cancel.setOnClickListener(listener);
    }

    public void setReminderContext(String str) {
        exitReminderText.setText(str);
    }

    public void setTitleContext(String str) {
        txt_exit_title.setText(str);
    }
}
