package com;

import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/** A screen that asks for runtime permissions and reports the outcome to a PermissionCallback. */
public class PermissionActivity extends BaseActivity {
    private static final int PERMISSION_REQUEST = 4001;
    private PermissionCallback permissionCallback;

    /** Asks for the permissions not yet granted; onGranted at once when none is missing. */
    public void checkPermissions(String[] perms, PermissionCallback cb) {
        ArrayList<String> missing = new ArrayList<>();
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                missing.add(perm);
            }
        }
        if (missing.isEmpty()) {
            cb.onGranted();
            return;
        }
        permissionCallback = cb;
        ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), PERMISSION_REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSION_REQUEST || permissionCallback == null) {
            return;
        }
        PermissionCallback cb = permissionCallback;
        permissionCallback = null;
        // An empty result means the request was interrupted: nothing was granted.
        boolean granted = grantResults.length > 0;
        boolean blocked = false;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                // After a denial the system offers a rationale unless it will not ask again.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    blocked = true;
                }
            }
        }
        if (granted) {
            cb.onGranted();
        } else if (blocked) {
            cb.onPermanentlyDenied();
        } else {
            cb.onDenied();
        }
    }
}
