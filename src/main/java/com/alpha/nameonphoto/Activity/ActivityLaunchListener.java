/*
 * Starts the screen stored in an AfterAdAction once the interstitial closes, using that action's
 * StartActivity as the context.
 */
package com.alpha.nameonphoto.Activity;

import android.content.Intent;

import com.AdHelper;

public class ActivityLaunchListener implements AdHelper.AdShowListener {
    public final AfterAdAction afterAdAction;

    public ActivityLaunchListener(AfterAdAction action) {
        afterAdAction = action;
    }

    @Override
    public void onAdClosed() {
        StartActivity activity = afterAdAction.activity;
        Intent i = new Intent(activity, afterAdAction.targetClass);
        // With CLEAR_TOP, if the target already runs in the task, the activities above it are
        // removed.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
        );
        activity.startActivity(i);
    }
}
