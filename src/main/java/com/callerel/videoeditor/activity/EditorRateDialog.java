package com.callerel.videoeditor.activity;

import mobi.alriro.lib.rate.RateDialog;

/**
 * The editor's rate prompt: its feedback choice mails the feedback through FeedbackStartListener,
 * and closing it finishes the editor.
 */
class EditorRateDialog extends RateDialog {
    final RatePromptTask task;

    EditorRateDialog(RatePromptTask task) {
        super(task.activity);
        this.task = task;
        setFeedbackListener(new FeedbackStartListener(this));
        setOnDismissListener(d -> task.activity.finish());
    }
}
