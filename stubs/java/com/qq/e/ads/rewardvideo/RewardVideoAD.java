// Stand-in for the Tencent ad SDK (an ad service, not rebuilt): a reward video: loads, then once shown plays to the end, rewards and closes, on the main looper.
package com.qq.e.ads.rewardvideo;

import android.content.Context;

import com.qq.e.ads.StandInAdView;
import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;

public class RewardVideoAD {
    public static final long PLAY_MILLIS = 1000;
    private final String posId;
    private final RewardVideoADListener listener;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener, boolean volumeOn) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        AdError error = StandInAdView.check(posId);
        GDTADManager.MAIN.post(() -> {
            if (error != null) {
                listener.onError(error);
            } else {
                listener.onADLoad();
                listener.onVideoCached();
            }
        });
    }

    public void showAD() {
        GDTADManager.MAIN.post(() -> {
            listener.onADShow();
            listener.onADExpose();
        });
        GDTADManager.MAIN.postDelayed(() -> {
            listener.onVideoComplete();
            listener.onReward(new HashMap<>());
            listener.onADClose();
        }, PLAY_MILLIS);
    }
}
