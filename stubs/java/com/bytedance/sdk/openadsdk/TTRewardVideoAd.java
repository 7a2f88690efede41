// Stand-in for the ByteDance ad SDK (an ad service, not rebuilt): a reward video: shows, plays to the end, grants the reward and closes, on the main looper.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public class TTRewardVideoAd {
    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg);

        void onSkippedVideo();
    }

    public static final long PLAY_MILLIS = 1000;
    private final String codeId;
    private RewardAdInteractionListener listener;

    TTRewardVideoAd(String codeId) {
        this.codeId = codeId;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) { this.listener = listener; }
    public void setDownloadListener(TTAppDownloadListener listener) {}

    public void showRewardVideoAd(Activity activity, TTAdConstant.RitScenes scenes, String scene) {
        if (listener == null) return;
        RewardAdInteractionListener l = listener;
        StandInAd.MAIN.post(l::onAdShow);
        StandInAd.MAIN.postDelayed(() -> {
            l.onVideoComplete();
            l.onRewardVerify(true, 1, codeId, 0, null);
            l.onAdClose();
        }, PLAY_MILLIS);
    }
}
