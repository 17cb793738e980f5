package com;

/** Outcome of PermissionActivity.checkPermissions. */
public interface AdCallback {
    void onGranted();

    void onDenied();

    /** Denied, and the system will not ask again. */
    void onPermanentlyDenied();
}
