// Stand-in for the app's common library (com.github.tos): runtime permission requests.
package com.github.tos.common.helper;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionsRequester {
    private static final int REQUEST_CODE = 0x7e51;

    public interface Callback {
        /** @param refusedPermissions the asked permissions that are not granted (empty when all are) */
        void onRequestResult(List<String> refusedPermissions);
    }

    private final Activity activity;
    private Callback callback;
    private List<String> requested = new ArrayList<>();

    public PermissionsRequester(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public boolean hasPermissions(List<String> permissions) {
        return refused(permissions).isEmpty();
    }

    /** Asks for those of the permissions not granted yet; reports at once when all are granted. */
    public void checkAndRequest(List<String> permissions) {
        requested = new ArrayList<>(permissions);
        List<String> refused = refused(permissions);
        if (refused.isEmpty()) {
            report(refused);
        } else {
            ActivityCompat.requestPermissions(activity, refused.toArray(new String[0]), REQUEST_CODE);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) return;
        List<String> refused = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) refused.add(permissions[i]);
        }
        report(refused);
    }

    /** After a return from the settings screen: reports the state of the last asked permissions again. */
    public void onActivityResult(int requestCode) {
        if (requestCode == REQUEST_CODE) report(refused(requested));
    }

    private List<String> refused(List<String> permissions) {
        List<String> refused = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) refused.add(p);
        }
        return refused;
    }

    private void report(List<String> refused) {
        if (callback != null) callback.onRequestResult(refused);
    }
}
