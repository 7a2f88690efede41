// Stand-in for the Tencent ad SDK (an ad service, not rebuilt): a splash ad shown in a container for three seconds; a click or the end dismisses it.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.SystemClock;
import android.view.ViewGroup;

import com.qq.e.ads.StandInAdView;
import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;

public class SplashAD {
    public static final long SHOW_MILLIS = 3000;
    private final Activity activity;
    private final String posId;
    private final SplashADListener listener;
    private boolean dismissed;

    /**
     * The fetchDelay timeout is ignored.
     */
    public SplashAD(Activity activity, String posId, SplashADListener listener, int fetchDelay) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    public void fetchAndShowIn(ViewGroup container) {
        AdError error = StandInAdView.check(posId);
        GDTADManager.MAIN.post(() -> {
            if (error != null) {
                listener.onNoAD(error);
                return;
            }
            listener.onADLoaded(SystemClock.elapsedRealtime() + 30 * 60 * 1000);
            StandInAdView view = new StandInAdView(activity, posId);
            view.setOnClickListener(v -> {
                listener.onADClicked();
                dismiss();
            });
            container.addView(view);
            listener.onADPresent();
            listener.onADExposure();
            // A single tick with the full three seconds is sent, where the SDK ticks through the
            // countdown.
            listener.onADTick(SHOW_MILLIS);
            GDTADManager.MAIN.postDelayed(this::dismiss, SHOW_MILLIS);
        });
    }

    private void dismiss() {
        if (dismissed) return;
        dismissed = true;
        listener.onADDismissed();
    }
}
