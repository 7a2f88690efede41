// Stand-in for UMeng analytics (an analytics service, not rebuilt): its debug log helper.
package com.umeng.commonsdk.debug;

public class UMLogUtils {
    /** The text as a line of the debug log. */
    public static String makeUrl(String text) {
        return "[UMLog] " + text;
    }
}
