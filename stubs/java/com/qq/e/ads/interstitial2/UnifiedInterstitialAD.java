// Stand-in for the Tencent ad SDK (an ad service, not rebuilt): an interstitial shown in a dialog; a click or dismissal closes it.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.app.Dialog;

import com.qq.e.ads.StandInAdView;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;

public class UnifiedInterstitialAD {
    private final Activity activity;
    private final String posId;
    private final UnifiedInterstitialADListener listener;
    private Dialog dialog;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    /**
     * Ignored here: no video settings apply and the media listener is never called.
     */
    public void setVideoOption(VideoOption option) {}
    public void setVideoPlayPolicy(int policy) {}
    public void setMediaListener(UnifiedInterstitialMediaListener listener) {}

    /** 1: an image ad (2 would be a video ad). */
    public int getAdPatternType() {
        return 1;
    }

    /**
     * Unlike the SDK, no ad is fetched; the answer is posted to the main looper.
     */
    public void loadAD() {
        AdError error = StandInAdView.check(posId);
        GDTADManager.MAIN.post(() -> {
            if (error != null) listener.onNoAD(error);
            else listener.onADReceive();
        });
    }

    public void show() {
        StandInAdView view = new StandInAdView(activity, posId);
        dialog = new Dialog(activity);
        dialog.setContentView(view);
        dialog.setOnDismissListener(d -> listener.onADClosed());
        view.setOnClickListener(v -> listener.onADClicked());
        dialog.show();
        listener.onADOpened();
        listener.onADExposure();
    }

    public void close() {
        if (dialog != null) dialog.dismiss();
    }

    public void destroy() {
        close();
    }
}
