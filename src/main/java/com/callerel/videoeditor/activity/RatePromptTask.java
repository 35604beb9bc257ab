package com.callerel.videoeditor.activity;

/**
 * Leaving the editor after an export: posted once the exit dialog has gone, it opens the rate
 * prompt, and leaving goes on when the prompt closes.
 */
class RatePromptTask implements Runnable {
    final VideoActivity activity;

    RatePromptTask(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        new EditorRateDialog(this).show();
    }
}
