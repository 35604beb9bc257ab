package com.callerel.videoeditor.activity;

import mobi.alriro.lib.rate.RateDialog;

/**
 * The editor's rate prompt: its feedback choice mails the feedback through FeedbackStartListener,
 * and closing it finishes the editor.
 */
class VideoActivity$27$1 extends RateDialog {
    final VideoActivity$27 this$1;

    VideoActivity$27$1(VideoActivity$27 outer) {
        super(outer.this$0);
        this$1 = outer;
        setFeedbackListener(new FeedbackStartListener(this));
        setOnDismissListener(d -> outer.this$0.finish());
    }
}
