// Stand-in for UMeng analytics (an analytics service, not rebuilt): logs the events it is given.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    public enum PageMode { AUTO }

    public static void onEvent(Context context, String eventId, String label) {
        Log.i("MobclickAgent", "event " + eventId + ": " + label);
    }

    public static void onKillProcess(Context context) {
        Log.i("MobclickAgent", "kill process");
    }

    public static void setPageCollectionMode(PageMode mode) {
        Log.i("MobclickAgent", "page mode " + mode);
    }
}
