/*
 * Shows the dialog_hint layout in a dialog that closes itself on a timer, which the constructor
 * posts to a Handler. The dismiss override clears every pending callback on that Handler, so an
 * early manual dismiss stops the timed one from running later.
 */
package com.callerel.videoeditor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;

import com.callerel.videoeditor.R;

public class HintDialog extends Dialog {
    /**
     * Created on the constructing thread's Looper; it carries only the auto-dismiss runnable.
     */
    private Handler handler = new Handler();
    private Context context;

    /**
     * Dismisses itself dismissDelayMs milliseconds after construction. The timer starts here, not when show()
     * is called.
     */
    public HintDialog(Context context, int dismissDelayMs) {
        super(context, R.style.dialog1);
        this.context = context;
        setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_hint, null));
        this.handler.postDelayed(new Runnable() {
            public void run() {
                HintDialog.this.dismiss();
            }
        }, dismissDelayMs);
    }

    /**
     * Removing callbacks with a null token drops every pending message, so the timer is cancelled
     * whether dismiss came from it or from a caller.
     */
    public void dismiss() {
        super.dismiss();
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }
}
