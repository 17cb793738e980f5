/*
 * Robolectric tests for the start screen. Tests that need a catalogue write a JSON array to a
 * temporary file, serve it on port 8089 through AppsServer, then launch StartActivity and give the
 * main looper time so the load can finish. StartActivity keeps its app lists in static fields that
 * outlive each activity, so setUp empties mainAppList, and tearDown stops the server and Glide.
 * AsyncTask bodies are made to run inline so background work finishes within a looper idle. The
 * assertions cover the grid, how the apps are split between the static lists, the saved copies of
 * those lists, and the screens the buttons start.
 */
package com.alpha.nameonphoto.Activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.AppItem;
import com.ViewIds;
import com.alpha.nameonphoto.AppsServer;
import com.bumptech.glide.Glide;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * Gives each test a fresh directory for its catalogue file, deleted once the test ends.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set only by serveCatalogue; it stays null in tests that serve nothing, which is why tearDown
     * checks it.
     */
    private HttpServer server;

    @Before
    public void setUp() {
        // The list is static, so apps loaded by an earlier test would otherwise still be there
        // when the next activity starts.
        StartActivity.mainAppList.clear();
        // Runs each AsyncTask body on the calling thread, so the download and parsing finish
        // synchronously.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        if (server != null) server.stop(0);
        // Glide holds process-wide state; tearing it down keeps one test's image loads out of the
        // next.
        Glide.tearDown();
    }

    /** Writes a catalogue of count apps ("App 0"...), entry ownAt linking to this app, and serves it. */
    private void serveCatalogue(int count, int ownAt) throws Exception {
        // Example: count 3 with ownAt 1 gives App 0 linking org.example.app0, App 1 linking
        // com.alpha.nameonphoto and App 2 linking org.example.app2, each with an empty icon and
        // acc_link ending in Maker plus its index.
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < count; i++) {
            // With ownAt -1 no index matches, so no entry links to this app.
            String link = "market://details?id=" + (i == ownAt ? "com.alpha.nameonphoto" : "org.example.app" + i);
            json.append(i > 0 ? "," : "").append("{\"apps_name\":\"App ").append(i).append("\",\"app_links\":\"")
                    .append(link).append("\",\"app_icon\":\"\",\"acc_link\":\"market://dev?id=Maker").append(i).append("\"}");
        }
        File catalogue = folder.newFile();
        Files.write(catalogue.toPath(), json.append("]").toString().getBytes(StandardCharsets.UTF_8));
        server = AppsServer.start(8089, catalogue);
    }

    private StartActivity launch() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The 100 ms of looper time lets posted work, such as the list arriving, run before the
        // test reads views.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    private static List<String> names(List<?> apps) {
        List<String> names = new ArrayList<>();
        for (Object app : apps) names.add(((AppItem) app).getAppName());
        return names;
    }

    @Test
    public void buttonsOpenTheirScreensAndTheGridShowsTheServersApps() throws Exception {
        serveCatalogue(8, -1);
        StartActivity activity = launch();

        RecyclerView grid = activity.findViewById(ViewIds.appList);
        // Eight apps are served but the grid is expected to hold six.
        assertEquals(6, grid.getAdapter().getItemCount());
        assertEquals("App 0", ((TextView) grid.getChildAt(0).findViewById(com.alpha.nameonphoto.R.id.appName)).getText());
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.adFallback).getVisibility());

        // With permissions granted up front, each click should start its screen directly rather
        // than asking for permission.
        shadowOf(activity.getApplication()).grantPermissions(activity.PERMISSIONS);
        int[] buttons = {ViewIds.editorButton, ViewIds.albumButton, ViewIds.imageSelectionButton};
        Class<?>[] screens = {EditorActivity.class, MyAlbumCreated.class, ImageSelectionActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            shadowOf(getMainLooper()).idle();
            // getNextStartedActivity removes the intent it returns, so each pass reads the screen
            // started by that click.
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void ownAppIsLeftOutAndTheRestIsSplitAndSaved() throws Exception {
        // Of 25 apps, App 2 is this app and is dropped; of the remaining 24, the first six go to
        // mainAppList and the other 18 to backAppList.
        serveCatalogue(25, 2);
        StartActivity activity = launch();

        assertEquals(Arrays.asList("App 0", "App 1", "App 3", "App 4", "App 5", "App 6"), names(StartActivity.mainAppList));
        List<String> back = names(StartActivity.backAppList);
        assertEquals(18, back.size());
        // Apps 7 to 21 keep their order at back positions 0 to 14.
        for (int i = 7; i < 22; i++) assertEquals("App " + i, back.get(i - 7));
        // The last three are compared as a set, so this test does not fix their order.
        assertEquals(new HashSet<>(Arrays.asList("App 22", "App 23", "App 24")), new HashSet<>(back.subList(15, 18)));
        // The lists saved under each key must match the in-memory lists.
        assertEquals(names(StartActivity.mainAppList), names(StartActivity.loadSavedList(activity, StartActivity.mainListKey)));
        assertEquals(back, names(StartActivity.loadSavedList(activity, StartActivity.backListKey)));
    }

    @Test
    public void offlineStartShowsTheSavedList() throws Exception {
        // App 7 is this app, so the first launch saves App 0 to App 5 as the main list.
        serveCatalogue(8, 7);
        launch();
        server.stop(0);
        // Nulling the field keeps tearDown from stopping the server a second time.
        server = null;
        // Cleared so that a main list that stays empty shows the second launch did not download
        // anything.
        StartActivity.mainAppList.clear();
        Context context = RuntimeEnvironment.getApplication();
        // With no active network the activity should take the offline path.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        StartActivity activity = launch();

        assertEquals(0, StartActivity.mainAppList.size());
        RecyclerView grid = activity.findViewById(ViewIds.appList);
        assertEquals(6, grid.getAdapter().getItemCount());
        // The grid is filled from the saved list through shuffledAppList, so names are compared as
        // a set.
        assertEquals(new HashSet<>(Arrays.asList("App 0", "App 1", "App 2", "App 3", "App 4", "App 5")),
                new HashSet<>(names(StartActivity.shuffledAppList)));
        for (Object app : StartActivity.shuffledAppList) {
            AppItem item = (AppItem) app;
            // substring(4) drops "App ", so App 3 must still carry the link ending in Maker3 after
            // being saved and loaded.
            assertEquals("market://dev?id=Maker" + item.getAppName().substring(4), item.getAccLink());
        }
    }

    @Test
    public void deniedPermissionOpensNothing() {
        // No catalogue is served and no permission is granted in this test.
        StartActivity activity = launch();
        activity.findViewById(ViewIds.editorButton).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(request);
        // Requesting permissions starts an activity with this action; reading it here also removes
        // it before the null check at the end.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // Every requested permission is reported as denied.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
