package com.callerel.videoeditor.activity;

/**
 * Leaving the editor after an export: posted once the exit dialog has gone, it opens the rate
 * prompt, and leaving goes on when the prompt closes.
 */
class VideoActivity$27 implements Runnable {
    final VideoActivity this$0;

    VideoActivity$27(VideoActivity activity) {
        this$0 = activity;
    }

    @Override
    public void run() {
        new VideoActivity$27$1(this).show();
    }
}
