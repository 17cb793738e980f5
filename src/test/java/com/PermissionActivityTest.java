/*
 * Runs PermissionActivity in Robolectric and drives checkPermissions through the shadow's record
 * of requests, faking the system's reply with answer(). One list, outcomes, collects each callback
 * as a short line, so each test asserts the exact sequence it caused. The last test starts a local
 * HTTP server from a catalogue file and calls HttpHelper against it, both while it runs and after
 * it stops. It then checks for a success, a 404 and a connection failure.
 */
package com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.alpha.nameonphoto.AppsServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** PermissionActivity's three outcomes, and HttpHelper against the apps server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {
    private static final String READ = Manifest.permission.READ_MEDIA_IMAGES;
    private static final String AUDIO = Manifest.permission.READ_MEDIA_AUDIO;

    /**
     * Shared by recorder and by every callback from record(); JUnit builds a new test instance per
     * test, so the list starts empty in each.
     */
    private final List<String> outcomes = new ArrayList<>();
    private final PermissionCallback recorder = new PermissionCallback() {
        @Override
        public void onGranted() {
            outcomes.add("granted");
        }

        @Override
        public void onDenied() {
            outcomes.add("denied");
        }

        @Override
        public void onPermanentlyDenied() {
            outcomes.add("blocked");
        }
    };

    /**
     * Replies to the last request as the system would: it first sets whether a rationale should be
     * shown for each requested permission, then delivers the same result for all of them under the
     * request's own code.
     */
    private void answer(PermissionActivity activity, int result, boolean rationale) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        for (String perm : request.requestedPermissions) {
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(perm, rationale);
        }
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, result);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    @Test
    public void grantedAlreadyOrOnResult() {
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ, AUDIO);
        activity.checkPermissions(new String[]{READ, AUDIO}, recorder);
        // With both permissions already granted, no request is made and onGranted runs at once.
        assertNull("nothing to ask", shadowOf(activity).getLastRequestedPermission());
        assertEquals(List.of("granted"), outcomes);

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(AUDIO);
        activity.checkPermissions(new String[]{READ, AUDIO}, recorder);
        assertArrayEquals("only the missing one is asked", new String[]{AUDIO},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Granting the one missing permission completes the check, so the list gets a second
        // "granted".
        answer(activity, PackageManager.PERMISSION_GRANTED, false);
        assertEquals(List.of("granted", "granted"), outcomes);
    }

    @Test
    public void deniedOrPermanentlyDenied() {
        // One activity per request: a test cannot end a request the way the system does.
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        activity.checkPermissions(new String[]{READ, AUDIO}, recorder);
        // A denial with the rationale flag true counts as a plain denial.
        answer(activity, PackageManager.PERMISSION_DENIED, true);
        activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        activity.checkPermissions(new String[]{READ, AUDIO}, recorder);
        // A denial with the rationale flag false is reported through onPermanentlyDenied, recorded
        // as "blocked".
        answer(activity, PackageManager.PERMISSION_DENIED, false);
        assertEquals(List.of("denied", "blocked"), outcomes);
    }

    @Test
    public void httpHelperSuccessAndFailures() throws Exception {
        HttpServer server = null;
        // apps_base_url fixes the port; another build on this machine may hold it for a while.
        for (long end = System.currentTimeMillis() + 60000; server == null; Thread.sleep(500)) {
            try {
                server = AppsServer.start(8089, new File("stubs/server/catalogue.json"));
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > end) throw e;
            }
        }
        try {
            // Three calls while the server runs: the catalogue page, a second page with a query
            // and the third argument true, and a page the server does not have.
            HttpHelper.request("", "zoookzone.php", false, record());
            HttpHelper.request("page=1", "partner_apps.php", true, record());
            HttpHelper.request("", "missing.php", false, record());
        } finally {
            // Stopping in finally frees the port even when a request throws.
            server.stop(0);
        }
        // With the server stopped the connection itself fails, which the helper reports as code
        // -1.
        HttpHelper.request("", "zoookzone.php", false, record());
        // The asserts read outcomes right after the calls with no looper idling, so they rely on
        // each request delivering its callback before it returns; each message shows the recorded
        // line on failure.
        assertTrue(outcomes.get(0), outcomes.get(0).startsWith("ok 200 {\"details\":[") && outcomes.get(0).contains("Photo Collage"));
        assertTrue(outcomes.get(1), outcomes.get(1).startsWith("ok 200 {\"details\":["));
        assertTrue(outcomes.get(2), outcomes.get(2).startsWith("fail 404"));
        assertTrue(outcomes.get(3), outcomes.get(3).startsWith("fail -1"));
    }

    private HttpHelper.ResponseCallback record() {
        return new HttpHelper.ResponseCallback() {
            @Override
            public void onSuccess(int code, String body) {
                outcomes.add("ok " + code + " " + body);
            }

            @Override
            public void onFailure(int code, String body) {
                outcomes.add("fail " + code + " " + body);
            }
        };
    }
}
