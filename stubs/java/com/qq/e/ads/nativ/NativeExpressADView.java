// Stand-in for the Tencent ad SDK (an ad service, not rebuilt): a native express ad view; render answers on the main looper.
package com.qq.e.ads.nativ;

import android.content.Context;

import com.qq.e.ads.StandInAdView;
import com.qq.e.comm.managers.GDTADManager;

public class NativeExpressADView extends StandInAdView {
    private final NativeExpressAD.NativeExpressADListener listener;

    NativeExpressADView(Context context, String posId, NativeExpressAD.NativeExpressADListener listener) {
        super(context, posId);
        this.listener = listener;
        setOnClickListener(v -> {
            listener.onADClicked(this);
            listener.onADClosed(this);
        });
    }

    public void render() {
        GDTADManager.MAIN.post(() -> {
            listener.onRenderSuccess(this);
            listener.onADExposure(this);
        });
    }

    public void destroy() {}
}
