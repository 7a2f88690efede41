// Stand-in for the Tencent ad SDK (an ad service, not rebuilt): the plain labelled block that every stand-in ad shows; an empty position id fails.
package com.qq.e.ads;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;

public class StandInAdView extends FrameLayout {
    public static final int ERROR_EMPTY_POS_ID = 4001;

    public StandInAdView(Context context, String posId) {
        super(context);
        TextView label = new TextView(context);
        label.setText("AD " + posId);
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.WHITE);
        label.setBackgroundColor(Color.DKGRAY);
        label.setMinHeight(120);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** The error for an empty position id, else null. */
    public static AdError check(String posId) {
        return TextUtils.isEmpty(posId) ? new AdError(ERROR_EMPTY_POS_ID, "empty pos id") : null;
    }
}
