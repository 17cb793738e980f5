/*
 * Permission callback from StartActivity. Once permissions are granted, it shows an interstitial
 * and passes itself to an ActivityLaunchListener, which opens targetClass when the ad closes.
 * Denial does nothing.
 */
package com.alpha.nameonphoto.Activity;

import com.alpha.nameonphoto.Utils.MyApplication;
import com.PermissionCallback;
import com.AdHelper;

public class AfterAdAction implements PermissionCallback {
    public final StartActivity activity;
    public final Class targetClass;

    public AfterAdAction(StartActivity startActivity, Class cls) {
        activity = startActivity;
        targetClass = cls;

    }

    @Override
    public void onGranted() {

        MyApplication.getInstance().setCurrentActivity(activity);
        MyApplication.isAdAllowed = false;
        MyApplication.getInstance().setProgressListener(null);
        // The listener reads activity and targetClass from this object when onAdClosed fires.
        AdHelper.getInstance().showInterstitial(activity, new ActivityLaunchListener(this));

    }

    @Override
    public void onDenied() {

    }

    @Override
    public void onPermanentlyDenied() {

    }
}
