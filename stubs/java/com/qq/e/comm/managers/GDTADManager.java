// Stand-in for the Tencent ad SDK (an ad service, not rebuilt): its entry point.
package com.qq.e.comm.managers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class GDTADManager {
    public static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final GDTADManager INSTANCE = new GDTADManager();
    private String appId;

    public static GDTADManager getInstance() {
        return INSTANCE;
    }

    public boolean initWith(Context context, String appId) {
        this.appId = appId;
        Log.i("GDTADManager", "initWith appId=" + appId);
        return true;
    }

    public boolean isInitialized() {
        return appId != null;
    }
}
