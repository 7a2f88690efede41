// Stand-in for the ByteDance ad SDK (an ad service, not rebuilt): an express ad (banner, interstitial, native): renders its view, shows it, closes on a click.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

public class TTNativeExpressAd {
    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);

        void onAdDismiss();
    }

    public static final int INTERACTION_TYPE_BROWSER = 2;
    private final View view;
    private AdInteractionListener listener;
    private Dialog dialog;

    TTNativeExpressAd(Context context, String codeId) {
        view = StandInAd.view(context, codeId);
        view.setOnClickListener(v -> {
            if (listener != null) listener.onAdClicked(v, INTERACTION_TYPE_BROWSER);
            if (dialog != null) dialog.dismiss();
        });
    }

    public void setExpressInteractionListener(AdInteractionListener listener) { this.listener = listener; }
    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {}
    public void setSlideIntervalTime(int millis) {}

    /** Renders on the main looper; a banner or native ad counts as shown once its view is attached. */
    public void render() {
        StandInAd.MAIN.post(() -> {
            if (listener == null) return;
            listener.onRenderSuccess(view, 320f, 50f);
            if (view.getParent() != null) listener.onAdShow(view, INTERACTION_TYPE_BROWSER);
        });
    }

    /** Shows the ad as an interstitial dialog; dismissing it ends the ad. */
    public void showInteractionExpressAd(Activity activity) {
        dialog = new Dialog(activity);
        dialog.setContentView(view);
        dialog.setOnDismissListener(d -> {
            if (listener != null) listener.onAdDismiss();
        });
        dialog.show();
        if (listener != null) listener.onAdShow(view, INTERACTION_TYPE_BROWSER);
    }

    public void destroy() {
        if (dialog != null) dialog.dismiss();
    }
}
