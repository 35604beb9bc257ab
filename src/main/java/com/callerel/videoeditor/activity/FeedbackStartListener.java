package com.callerel.videoeditor.activity;

import mobi.alriro.lib.rate.FeedbackListener;

/**
 * Forwards startFeedback to toMailFeedback on the editor that shows the rate prompt.
 */
class FeedbackStartListener implements FeedbackListener {
    final VideoActivity activity;
    FeedbackStartListener(VideoActivity activity){
        this.activity=activity;
    }
    @Override
    public void startFeedback() {
        activity.toMailFeedback(activity);
    }
}
