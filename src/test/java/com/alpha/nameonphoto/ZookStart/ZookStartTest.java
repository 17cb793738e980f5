/*
 * Launches StartActivity with no active network and checks its two entry buttons and its
 * double-back exit. Each test starts with the static mainApps list emptied and the main looper
 * drained.
 */
package com.alpha.nameonphoto.ZookStart;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import com.alpha.nameonphoto.Activity.MyAlbumCreated;
import com.alpha.nameonphoto.Effect;
import com.alpha.nameonphoto.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ZookStartTest {

    private StartActivity activity;

    @Before
    public void setUp() {
        StartActivity.mainApps.clear();
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void startAndCreationsOpenTheirScreensOnceStorageIsGranted() {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgSmallBanner).getVisibility());
        // Storage permissions are granted first, so each tap opens its screen straight away.
        shadowOf(activity.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.llStart).performClick();
        assertEquals(Effect.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.llCreation).performClick();
        assertEquals(MyAlbumCreated.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        activity.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // 2.1 s is past the two-second window, so this press counts as a first press again and
        // shows a second toast.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2100));
        activity.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());

        // This press comes within two seconds of the previous one, so it finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
