// Stand-in for the X5 web view SDK's logger (not served): writes to android.util.Log.
package com.tencent.smtt.utils;

import android.util.Log;

public class TbsLog {
    public static void i(String tag, String msg) {
        Log.i(tag == null ? "TbsLog" : tag, msg);
    }
}
