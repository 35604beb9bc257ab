package com.callerel.videoeditor.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.callerel.videoeditor.R;

/**
 * An in-screen dialog offering the hashtags to copy before sharing to Instagram. It fades in when
 * added; endAnimation fades it out over getDelay() ms, after which the host removes it.
 */
public class TagDialog extends FrameLayout {
    private static final long DELAY = 300;
    private TextView tagText;

    public TagDialog(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.dialog_tag, this, true);
        tagText = findViewById(R.id.txt_dialog_tag);
        startAnimation(fade(0f, 1f));
    }

    /** Clicks on the copy button and on the dimmed area around the dialog go to the listener. */
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        findViewById(R.id.btn_dialog_copy).setOnClickListener(l);
        findViewById(R.id.root_dialog).setOnClickListener(l);
    }

    /** The hashtag text to copy. */
    @Override
    public String getTag() {
        return tagText.getText().toString();
    }

    public void endAnimation() {
        AlphaAnimation out = fade(1f, 0f);
        out.setFillAfter(true);
        startAnimation(out);
    }

    public long getDelay() {
        return DELAY;
    }

    private AlphaAnimation fade(float from, float to) {
        AlphaAnimation a = new AlphaAnimation(from, to);
        a.setDuration(DELAY);
        return a;
    }
}
