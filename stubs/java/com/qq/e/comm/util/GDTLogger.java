// Stand-in for the Tencent ad SDK (an ad service, not rebuilt): its logger.
package com.qq.e.comm.util;

import android.util.Log;

public class GDTLogger {
    public static void e(String msg) {
        Log.e("GDTLogger", msg);
    }
}
