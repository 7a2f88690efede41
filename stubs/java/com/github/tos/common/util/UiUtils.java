// Stand-in for the app's common library (com.github.tos): screen sizes and unit conversions.
package com.github.tos.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class UiUtils {

    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    public static int getDisplayScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getDisplayScreenHeight() {
        return metrics().heightPixels;
    }

    public static int dp2px(float dp) {
        return Math.round(dp * metrics().density);
    }

    public static int px2dp(int px) {
        return Math.round(px2dpF(px));
    }

    public static float px2dpF(float px) {
        return px / metrics().density;
    }

    /** The activity that the context is or wraps, or null. */
    public static Activity getActivityByContext(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
