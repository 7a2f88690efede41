// Stand-in for the app's common library (com.github.tos): short toasts from any thread.
package com.github.tos.common.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.github.tos.common.base.AppHolder;

public class ToastUtils {

    public static void showShort(final CharSequence text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppHolder.getInstance().getContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
