package com.callerel.videoeditor.activity;

import mobi.alriro.lib.rate.FeedbackListener;

/**
 * Forwards startFeedback to toMailFeedback on the activity reached through dialog.
 */
class FeedbackStartListener implements FeedbackListener {
    final EditorRateDialog dialog;
    FeedbackStartListener(EditorRateDialog dialog){
        this.dialog=dialog;
    }
    @Override
    public void startFeedback() {
        dialog.task.activity.toMailFeedback(dialog.task.activity);
    }
}
