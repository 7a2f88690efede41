// Stand-in for the ByteDance ad SDK (an ad service, not rebuilt): a splash ad: shown once its view is given a listener, over after three seconds.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

public class TTSplashAd {
    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    public static final long SHOW_MILLIS = 3000;
    private final View view;

    TTSplashAd(Context context, String codeId) {
        view = StandInAd.view(context, codeId);
    }

    public View getSplashView() { return view; }
    public int getInteractionType() { return TTNativeExpressAd.INTERACTION_TYPE_BROWSER; }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        view.setOnClickListener(v -> listener.onAdClicked(v, getInteractionType()));
        StandInAd.MAIN.post(() -> listener.onAdShow(view, getInteractionType()));
        StandInAd.MAIN.postDelayed(listener::onAdTimeOver, SHOW_MILLIS);
    }
}
