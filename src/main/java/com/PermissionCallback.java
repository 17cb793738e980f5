package com;

/** Outcome of PermissionActivity.checkPermissions. */
public interface PermissionCallback {
    void onGranted();

    void onDenied();

    /** Denied, and the system will not ask again. */
    void onPermanentlyDenied();
}
