// Stand-in for the Tencent ad SDK (an ad service, not rebuilt): a banner view; a click closes it.
package com.qq.e.ads.banner2;

import android.app.Activity;

import com.qq.e.ads.StandInAdView;
import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;

public class UnifiedBannerView extends StandInAdView {
    private final String posId;
    private final UnifiedBannerADListener listener;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity, posId);
        this.posId = posId;
        this.listener = listener;
        setOnClickListener(v -> {
            listener.onADClicked();
            listener.onADClosed();
        });
    }

    public void setRefresh(int seconds) {}

    /**
     * Unlike the SDK, nothing is fetched; receipt and exposure are posted together to the main
     * looper.
     */
    public void loadAD() {
        AdError error = check(posId);
        GDTADManager.MAIN.post(() -> {
            if (error != null) {
                listener.onNoAD(error);
            } else {
                listener.onADReceive();
                listener.onADExposure();
            }
        });
    }

    public void destroy() {}
}
