/*
 * Builds a two-button confirmation dialog from the dialog_custom layout, with setters for a title,
 * a body text, a second text view and the two button labels. The title view starts hidden and
 * appears only once setTitle is called. Button clicks go through onClick to an
 * OnClickCancelAndDeleteListener: the cancel button calls onClickLeft and the confirm button calls
 * onClickRight. Click handlers are attached only when a non-null listener is registered, so the
 * buttons do nothing before that.
 */
package com.callerel.videoeditor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.callerel.videoeditor.R;
import com.callerel.videoeditor.application.MyMovieApplication;

public class CustomDialog extends Dialog implements View.OnClickListener {

    private TextView content;
    private Context context;
    private TextView leftBtn;
    private OnClickCancelAndDeleteListener listener;
    private TextView noContent;
    private TextView rightBtn;
    private TextView title;

    public CustomDialog(Context context) {
        super(context, R.style.dialog);
        this.context = context;
        // The layout is inflated without a parent, and every child view is looked up from it
        // before it becomes the dialog content.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_custom, null);
        this.title = (TextView) view.findViewById(R.id.dialog_custom_title);
        this.content = (TextView) view.findViewById(R.id.dialog_custom_content);
        this.noContent = (TextView) view.findViewById(R.id.dialog_custom_content_no_title);
        this.leftBtn = (TextView) view.findViewById(R.id.dialog_custom_cancel);
        this.rightBtn = (TextView) view.findViewById(R.id.dialog_custom_confirm);
        // Fonts come from static fields on the application class; the body text gets ThemeFont and
        // every other view gets TextFont.
        this.title.setTypeface(MyMovieApplication.TextFont);
        this.content.setTypeface(MyMovieApplication.ThemeFont);
        this.noContent.setTypeface(MyMovieApplication.TextFont);
        this.leftBtn.setTypeface(MyMovieApplication.TextFont);
        this.rightBtn.setTypeface(MyMovieApplication.TextFont);
        setContentView(view);
        // Hidden by default so a dialog without a title takes no space for it; setTitle reverses
        // this.
        this.title.setVisibility(View.GONE);
    }

    public TextView getContent() {
        return this.content;
    }

    public TextView getNoContent() {
        return this.noContent;
    }

    public TextView getTitle() {
        return this.title;
    }

    /**
     * Dispatches by view id. This runs only after setOnClickCancelAndDeleteListener has made the
     * dialog the buttons' click handler, and that same call sets listener.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.dialog_custom_cancel) {
            this.listener.onClickLeft(view);
        } else if (view.getId() == R.id.dialog_custom_confirm) {
            this.listener.onClickRight(view);
        }
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    /**
     * Sets the label of the left (cancel) button, whose click reaches onClickLeft.
     */
    public void setCancel(String text) {
        if (this.leftBtn != null) {
            this.leftBtn.setText(text);
        }
    }

    /**
     * Besides the text, this turns fake bold off and switches the body to the default normal
     * typeface, replacing the ThemeFont set in the constructor.
     */
    public void setContent(String text) {
        if (this.content != null) {
            this.content.setText(text);
            this.content.getPaint().setFakeBoldText(false);
            this.content.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
    }

    /**
     * Sets the label of the right (confirm) button, whose click reaches onClickRight.
     */
    public void setDelete(String text) {
        if (this.rightBtn != null) {
            this.rightBtn.setText(text);
        }
    }

    public void setNoContent(String text) {
        if (this.noContent != null) {
            this.noContent.setText(text);
        }
    }

    /**
     * A null argument is ignored and leaves any earlier listener and handlers in place. The
     * listener and both click handlers are set together, so the buttons forward clicks only once a
     * listener exists.
     */
    public void setOnClickCancelAndDeleteListener(OnClickCancelAndDeleteListener onClickCancelAndDeleteListener) {
        if (onClickCancelAndDeleteListener != null) {
            this.rightBtn.setOnClickListener(this);
            this.leftBtn.setOnClickListener(this);
            this.listener = onClickCancelAndDeleteListener;
        }
    }

    /**
     * Makes visible the title view that the constructor hid.
     */
    public void setTitle(String text) {
        if (this.title != null) {
            this.title.setVisibility(View.VISIBLE);
            this.title.setText(text);
        }
    }

    /**
     * Receives the button clicks, with the view that was clicked: left is the cancel button and
     * right is the confirm button, matched by view id.
     */
    public interface OnClickCancelAndDeleteListener {
        void onClickLeft(View view);

        void onClickRight(View view);
    }
}
