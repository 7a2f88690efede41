// Stand-in for the ByteDance ad SDK (an ad service, not rebuilt): loads ads on the main looper; an empty slot id fails through onError.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.text.TextUtils;

import java.util.Collections;

public class TTAdNative {
    public static final int ERROR_EMPTY_SLOT = 40006;
    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(java.util.List<TTNativeExpressAd> ads);
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    private boolean failed(AdSlot slot, ErrorSink sink) {
        if (!TextUtils.isEmpty(slot.getCodeId())) return false;
        StandInAd.MAIN.post(() -> sink.onError(ERROR_EMPTY_SLOT, "empty code id"));
        return true;
    }

    private interface ErrorSink {
        void onError(int code, String message);
    }

    private void loadExpress(AdSlot slot, NativeExpressAdListener listener) {
        if (failed(slot, listener::onError)) return;
        StandInAd.MAIN.post(() -> listener.onNativeExpressAdLoad(
                Collections.singletonList(new TTNativeExpressAd(context, slot.getCodeId()))));
    }

    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) { loadExpress(slot, listener); }
    public void loadInteractionExpressAd(AdSlot slot, NativeExpressAdListener listener) { loadExpress(slot, listener); }
    public void loadNativeExpressAd(AdSlot slot, NativeExpressAdListener listener) { loadExpress(slot, listener); }

    /**
     * The timeout is ignored and onTimeout never fires, unlike the real SDK.
     */
    public void loadSplashAd(AdSlot slot, SplashAdListener listener, int timeout) {
        if (failed(slot, listener::onError)) return;
        StandInAd.MAIN.post(() -> listener.onSplashAdLoad(new TTSplashAd(context, slot.getCodeId())));
    }

    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        if (failed(slot, listener::onError)) return;
        StandInAd.MAIN.post(() -> {
            listener.onRewardVideoAdLoad(new TTRewardVideoAd(slot.getCodeId()));
            listener.onRewardVideoCached();
        });
    }
}
