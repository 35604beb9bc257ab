package com.callerel.videoeditor.activity;

import mobi.alriro.lib.rate.FeedbackListener;

/**
 * Forwards startFeedback to toMailFeedback on the activity reached through outer.
 */
class FeedbackStartListener implements FeedbackListener {
    final VideoActivity$27$1 outer;
    FeedbackStartListener(VideoActivity$27$1 outer){
        this.outer=outer;
    }
    @Override
    public void startFeedback() {
        outer.this$1.this$0.toMailFeedback(outer.this$1.this$0);
    }
}
