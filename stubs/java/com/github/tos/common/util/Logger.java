// Stand-in for the app's common library (com.github.tos): android.util.Log behind a level mask.
package com.github.tos.common.util;

import android.util.Log;

public class Logger {
    /** Bit (priority - 1) of the mask enables android.util.Log priority; by default warnings and errors. */
    private static int printLevel = (1 << (Log.WARN - 1)) | (1 << (Log.ERROR - 1));

    public static void setPrintLevel(int level) {
        printLevel = level;
    }

    private static void print(int priority, String tag, String msg) {
        if ((printLevel & (1 << (priority - 1))) != 0) Log.println(priority, tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) { print(Log.DEBUG, tag, msg); }
    public static void e(String tag, String msg) { print(Log.ERROR, tag, msg); }
}
