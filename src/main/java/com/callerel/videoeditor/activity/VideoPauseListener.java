/*
 * Keeps VideoActivity's editing controls in step with playback reported by VideoPlayView: on pause
 * it calls activity.pause(), re-enables transition clicks and video dragging, turns off auto
 * progress, shows the play icon and passes transRes to the rewarded dialog; on play it reverses
 * each of these steps. Views that may be absent are null-checked, while playImage and
 * rewardedHandler are used directly.
 */
package com.callerel.videoeditor.activity;

import android.view.View;

import com.callerel.videoeditor.view.VideoPlayView;

import mobi.alriro.ffplayerlib.resource.TransRes;

class VideoPauseListener implements  VideoPlayView.PlayLaterPauseListener {
    final VideoActivity activity;
    final TransRes transRes;
    VideoPauseListener(VideoActivity activity,TransRes transRes){
        this.activity=activity;
        this.transRes=transRes;
    }
    @Override
    public void onPause() {
        activity.pause();
        if (activity.transitionsView != null) {
            activity.transitionsView.setCanClick(true);
        }
        if(activity.videoProgressView !=null) {
            activity.videoProgressView.setAutoPlay(false);
        }
        if(activity.videoControlView !=null) {
            activity.videoControlView.setVideoIsCanMove(true);
        }
        activity.playImage.setVisibility(View.VISIBLE);

        // The transition resource given at construction is passed on every pause.
        activity.rewardedHandler.showUesRewardedDialog(transRes);

    }

    @Override
    public void onPlay() {
        activity.playImage.setVisibility(View.INVISIBLE);
        if(activity.videoProgressView !=null) {
            activity.videoProgressView.setAutoPlay(true);
        }
        if (activity.transitionsView != null) {
            activity.transitionsView.setCanClick(false);
        }
        if(activity.videoControlView !=null) {
            activity.videoControlView.setVideoIsCanMove(false);
        }
    }
}
