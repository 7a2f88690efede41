// Stand-in for the app's common library (com.github.tos): the system share sheet.
package com.github.tos.common.util;

import android.content.Context;
import android.content.Intent;

public class SysShareUtils {

    public static void shareText(Context context, String title, String text) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(send, title));
    }
}
