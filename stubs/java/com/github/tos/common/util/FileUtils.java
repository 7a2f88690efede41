// Stand-in for the app's common library (com.github.tos): file paths and uris.
package com.github.tos.common.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class FileUtils {

    public static Uri toUri(File file, Context context) {
        return Uri.fromFile(file);
    }

    /** The file path behind a file uri, or the media store's data column of a content uri ("" when unknown). */
    @SuppressWarnings("deprecation")
    public static String getFileRealPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) return uri.getPath();
        try (Cursor cursor = context.getContentResolver().query(uri, new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                if (path != null) return path;
            }
        }
        return "";
    }

    public static String getFileName(String path) {
        return path == null ? "" : new File(path).getName();
    }
}
