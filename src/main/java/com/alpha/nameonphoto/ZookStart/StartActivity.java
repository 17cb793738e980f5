/*
 * Shows the app's home screen: a start button and an album button that open other screens once
 * storage permissions are granted, a rate button, a native ad, and a three-column grid of partner
 * apps. The partner list lives in static lists, so it is shared across activity instances, and it
 * is saved as JSON in the default SharedPreferences under two keys. onResume picks the grid's
 * source: with a connection and an empty in-memory list it runs FetchAppsTask, which clears the
 * lists, fills them from the server reply, saves them and then attaches the adapter; otherwise it
 * shows a shuffled copy of the saved main list. loadNativeAd must run before the listener can
 * render anything, because the listener only shows the ad stored in nativeAd.
 */
package com.alpha.nameonphoto.ZookStart;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alpha.nameonphoto.Effect;
import com.alpha.nameonphoto.Activity.MyAlbumCreated;
import com.alpha.nameonphoto.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.HttpHelper;
import com.AppItem;
import com.AppListAdapter;
import com.PermissionActivity;
import com.google.gson.Gson;
import com.PermissionCallback;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends PermissionActivity {


    /**
     * Apps shown in the grid after a fetch, filled by FetchAppsTask while its size is at most 5,
     * so one fetch stores at most six apps; openMoreApps reads its first item.
     */
    public static ArrayList<AppItem> mainApps = new ArrayList<>();
    /**
     * Entries past the first six: pendingApps first, then extraApps, saved under backupAppsKey.
     */
    public static ArrayList<AppItem> backupApps = new ArrayList<>();

    /**
     * Shuffled copy of the saved main list, used when the grid is not filled by a fresh fetch; it
     * is replaced, not refilled, on each load.
     */
    public static ArrayList<AppItem> cachedApps = new ArrayList<>();
    public static String mainAppsKey = "applistmain";
    public static String backupAppsKey = "applistback";
    /**
     * Overflow entries whose index in the server's array is below 22.
     */
    public ArrayList<AppItem> pendingApps = new ArrayList<>();
    /**
     * Overflow entries at index 22 or more; this list is reshuffled after each addition.
     */
    public ArrayList<AppItem> extraApps = new ArrayList<>();

    public RecyclerView appRecyclerView;

    public AppListAdapter appAdapter;



    /**
     * Returns whatever Gson makes of the stored string, or of null when the key was never
     * saved; callers treat both a null and an empty result as "no cached list".
     */
    public static ArrayList<AppItem> loadAppList(Context c, String key) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(c);
        String json = preferences.getString(key, null);
        // The anonymous TypeToken subclass keeps the ArrayList<AppItem> element type, so Gson
        // builds AppItem objects and not generic maps.
        return (ArrayList<AppItem>) new Gson().fromJson(json, new TypeToken<ArrayList<AppItem>>() {
        }.getType());
    }


    /**
     * Overwrites the key with the whole list as JSON; apply updates the in-memory preferences at
     * once and writes to disk in the background, so a loadAppList straight afterwards already sees
     * the new value.
     */
    public static void saveAppList(Context c, String key, ArrayList<AppItem> list) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, new Gson().toJson(list));
        editor.apply();
    }



    public NativeAd nativeAd;
    public NativeAdLayout nativeAdContainer;
    public LinearLayout nativeAdView;

    /**
     * Static accessors let the anonymous listener and task classes reach this instance's ad,
     * adapter and grid.
     */
    public static NativeAd getNativeAd(StartActivity mainActivity) {
        return mainActivity.nativeAd;
    }

    public static void showNativeAd(StartActivity mainActivity, NativeAd nativeAd) {
        mainActivity.populateNativeAd(nativeAd);
    }

    public static AppListAdapter getAppAdapter(StartActivity mainActivity) {
        return mainActivity.appAdapter;
    }

    public static AppListAdapter setAppAdapter(StartActivity mainActivity, AppListAdapter appListAdapter) {
        mainActivity.appAdapter = appListAdapter;
        return appListAdapter;
    }

    public static RecyclerView getAppRecyclerView(StartActivity mainActivity) {
        return mainActivity.appRecyclerView;
    }

    /**
     * Returns false when there is no active network, and true while a connection is still being
     * set up, so a fetch may start before the link can carry data.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }


    /**
     * Requests both storage permissions through the inherited checkPermissions; only onGranted
     * opens the target screen, and a denial does nothing. CLEAR_TOP brings an existing instance of
     * the target to the front and finishes any screens above it instead of stacking a second copy.
     */
    public void startWithStoragePermission(final Class activityClass) {

        checkPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionCallback() {
            @Override
            public void onDenied() {
            }

            @Override
            public void onGranted() {
                Intent intent = new Intent(StartActivity.this, activityClass);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                StartActivity.this.startActivity(intent);
            }

            @Override
            public void onPermanentlyDenied() {
            }
        });
    }

    public void openPlayStore() {

        // market: links are handled by the store app; without one, startActivity throws
        // ActivityNotFoundException and a toast is shown instead.
        final Uri marketUri = Uri.parse("market://details?id=" + getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, marketUri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }

    }

    public final void populateNativeAd(NativeAd nativeAd) {
        // Detaches the ad from any views it was bound to earlier so it can be registered again
        // below.
        nativeAd.unregisterView();

        // Add the Ad view into the ad container.
        nativeAdContainer = findViewById(R.id.native_ad_container);
        LayoutInflater inflater = LayoutInflater.from(StartActivity.this);
        // Inflate the Ad view.
        nativeAdView = (LinearLayout) inflater.inflate(R.layout.native_ad, nativeAdContainer, false);
        // The layout is inflated without attaching it, so the container's layout parameters apply,
        // and is then added by hand.
        nativeAdContainer.addView(nativeAdView);

        // Create native UI using the ad metadata.
        LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(StartActivity.this, nativeAd, nativeAdContainer);
        // Clears the choices container so repeated calls keep a single options view at index 0.
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        // Set the Text.
        AdIconView nativeAdIcon = nativeAdView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = nativeAdView.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia =  nativeAdView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = nativeAdView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = nativeAdView.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = nativeAdView.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = nativeAdView.findViewById(R.id.native_ad_call_to_action);

        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // You can use the following to specify the clickable areas.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        // Only the title and the button take clicks; the media and icon views are passed
        // separately for the ad to fill.
        nativeAd.registerViewForInteraction(nativeAdView, nativeAdMedia, nativeAdIcon, clickableViews);
    }

    public final void loadNativeAd() {
        // The placement id comes from a string resource; the listener below reacts to this one
        // load.
        nativeAd = new NativeAd(StartActivity.this, getString(R.string.fb_native));
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // On failure the text placeholder is hidden and a small banner image is shown in
                // its place; the try swallows the error if either view is missing from the current
                // layout.
                System.out.println("DD-" + adError.getErrorMessage());
                try {
                    findViewById(R.id.txt).setVisibility(View.INVISIBLE);
                    findViewById(R.id.imgSmallBanner).setVisibility(View.VISIBLE);
                } catch (Exception ignored) {

                }

            }


            @Override
            public void onAdLoaded(Ad ad) {
                // Only show the ad if it is still the current one
                if (getNativeAd(StartActivity.this) != null && getNativeAd(StartActivity.this) == ad) {
                    try {
                        findViewById(R.id.txt).setVisibility(View.INVISIBLE);
                    } catch (Exception ignored) {

                    }

                    showNativeAd(StartActivity.this, getNativeAd(StartActivity.this));
                }

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });


        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");
        nativeAd.loadAd();




    }

    public final void openMoreApps() {
        try {
            // With an empty mainApps, get(0) throws and the outer catch swallows it, so the menu
            // item then does nothing.
            final Uri marketUri = Uri.parse(mainApps.get(0).getAccLink());
            Intent intent = new Intent(Intent.ACTION_VIEW, marketUri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
            }
        } catch (Exception ignored) {

        }
    }

    public final void shareImage() {


            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");
            // The text extra carries this app's store link next to the shared image.
            share.putExtra(Intent.EXTRA_TEXT, Uri.parse("market://details?id=" + getPackageName()).toString());

            Bitmap bm = BitmapFactory.decodeResource(getResources(),R.drawable.icon);
            // insertImage adds the icon to the shared media store on each share; if it returns
            // null, Uri.parse throws and the caller's catch ends the share silently.
            Uri imageUri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bm, null, null));
            share.putExtra(Intent.EXTRA_STREAM, imageUri);
            startActivity(Intent.createChooser(share, "Share Image using"));


    }


    /**
     * Set by the first back press and cleared by a delayed task 2000 ms later.
     */
    public boolean backPressedOnce = false;

    /**
     * A second back press within 2000 ms exits: finishAffinity closes every activity of this task
     * on API 16 and up, and older versions finish only this one. The no-argument Handler posts to
     * the main thread's looper, because onBackPressed runs there.
     */
    @Override
    public void onBackPressed() {
        if (backPressedOnce) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                finishAffinity();
            } else {
                finish();
            }
            return;
        }

        this.backPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                backPressedOnce = false;
            }
        }, 2000L);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, and the ad SDK is initialized
        // before the first load.
        setContentView(R.layout.activity_start);

        AudienceNetworkAds.initialize(this);

        loadNativeAd();

        getSupportActionBar().setElevation(0f);
        appRecyclerView = findViewById(R.id.listAppListFooter);
        // The adapter is created over the static list here but is not attached; onResume or the
        // fetch task attaches it.
        appAdapter = new AppListAdapter(mainApps, true);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3) {
            @Override
            public boolean canScrollVertically() {
                return true;
            }
        };
        // On a move event the grid asks its parent not to intercept, so drags scroll the grid
        // rather than an enclosing container; returning false still lets taps reach the items.
        appRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                int action = e.getAction();
                switch (action) {
                    case MotionEvent.ACTION_MOVE:
                        rv.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                }
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });

        appRecyclerView.setLayoutManager(layoutManager);

        findViewById(R.id.llStart).setOnClickListener( new View.OnClickListener()
        {
            public void onClick(View v) {

                startWithStoragePermission(Effect.class);
            }
        });

        findViewById(R.id.llCreation).setOnClickListener( new View.OnClickListener()
        {
            public void onClick(View v) {

                startWithStoragePermission(MyAlbumCreated.class);

            }
        });

        findViewById(R.id.llRate).setOnClickListener( new View.OnClickListener()
        {
            public void onClick(View v) {

                openPlayStore();

            }
        });




        // The grid is made non-focusable and the ad container takes focus, so initial focus starts
        // at the ad rather than the grid.
        findViewById(R.id.listAppListFooter).setFocusable(false);
        findViewById(R.id.native_ad_container).requestFocus();



    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (nativeAd != null) {
            // Releases the ad's resources; nativeAd is null only if onCreate never reached
            // loadNativeAd.
            nativeAd.destroy();
        }
    }

    /**
     * Every item, including unknown ids, returns true and so counts as handled; failures from
     * sharing are swallowed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_more:


                if (isNetworkAvailable(this)) {
                    openMoreApps();

                } else {
                    Toast.makeText(this, "No Internet Connection..", Toast.LENGTH_SHORT).show();
                }


                break;
            case R.id.menu_rate:
                openPlayStore();


                break;
            case R.id.menu_share:
                try {
                    shareImage();
                } catch (Exception ignored) {

                }
                break;
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (isNetworkAvailable(StartActivity.this)) {
            // An empty in-memory list starts a fetch and returns early, leaving the adapter to
            // onPostExecute.
            if (mainApps.size() <= 0) {
                if (isNetworkAvailable(StartActivity.this)) {
                    FetchAppsTask fetchAppsTask = new FetchAppsTask();
                    fetchAppsTask.execute();
                    return;
                } else {
                    try {
                        appAdapter = new AppListAdapter(mainApps, true);
                    } catch (Exception ignored) {
                        return;
                    }
                }
            } else {
                try {

                    cachedApps.clear();
                    // Each loadAppList call parses the stored JSON again; a missing or empty saved
                    // list returns early, leaving the grid with whatever adapter it already had.
                    if (loadAppList(StartActivity.this, mainAppsKey) == null || loadAppList(StartActivity.this, mainAppsKey).size() <= 0) {
                        return;
                    }
                    cachedApps = loadAppList(StartActivity.this, mainAppsKey);
                    // Shuffling gives a new order on each resume, for example three saved apps A,
                    // B, C may show as C, A, B.
                    Collections.shuffle(cachedApps);
                    appAdapter = new AppListAdapter(cachedApps, true);
                } catch (Exception ignored) {
                    return;
                }

            }


        } else {
            try {
                // Offline, the grid comes only from the list saved by the last successful fetch.
                cachedApps.clear();
                if (loadAppList(StartActivity.this, mainAppsKey) == null || loadAppList(StartActivity.this, mainAppsKey).size() <= 0) {
                    return;
                }
                cachedApps = loadAppList(StartActivity.this, mainAppsKey);
                Collections.shuffle(cachedApps);
                appAdapter = new AppListAdapter(cachedApps, true);
            } catch (Exception ignored) {
                return;
            }

        }
        try {
            // Attaches whichever adapter the branches above built; a null grid or other failure is
            // ignored.
            appRecyclerView.setAdapter(appAdapter);
        } catch (Exception ignored) {

        }

    }

    /**
     * onPreExecute clears all four lists on the UI thread, doInBackground passes the
     * partner_apps.php endpoint to HttpHelper, and onPostExecute attaches an adapter over mainApps
     * as it stands once doInBackground returns.
     */
    public class FetchAppsTask extends AsyncTask<String, String, String> {


        @Override
        public String doInBackground(String... params) {

            HttpHelper.request("", "partner_apps.php", false, new HttpHelper.ResponseCallback() {
                @Override
                public void onFailure(int responseCode, String responseString) {
                }

                @Override
                public void onSuccess(int responseCode, String responseString) {

                    System.out.println("Response-" + responseString);
                    System.out.println("Code-" + responseCode);
                    try {
                        // The reply must be an object with a details array whose entries each
                        // carry four string fields; a missing field throws JSONException, which
                        // ends the loop and skips both saves, leaving the lists partly filled.
                        JSONObject jsonObject = new JSONObject(responseString);

                        JSONArray jsonArray = jsonObject.getJSONArray("details");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            AppItem app = new AppItem();
                            JSONObject innerObject = jsonArray.getJSONObject(i);
                            String appName = innerObject.getString("apps_name");
                            String appLink = innerObject.getString("app_links");
                            String appImageSource = innerObject.getString("app_icon");
                            String moreApps = innerObject.getString("acc_link");

                            app.setAppIcon(appImageSource);
                            app.setAppLink(appLink);
                            app.setAppName(appName);
                            app.setAccLink(moreApps);

                            // Skip this app itself
                            if (!appLink.contains(getPackageName())) {
                                System.out.println("DD->OK" + appLink);

                                // Example: 30 entries, none of this app: indices 0 to 5 go to
                                // mainApps, 6 to 21 to pendingApps (16 items), and 22 to 29 to
                                // extraApps (8 items), giving 24 backup apps. Skipped entries
                                // still use up an index, which shifts the 22 cutoff.
                                if (mainApps.size() <= 5) {
                                    mainApps.add(app);
                                } else {
                                    if (i < 22) {

                                        pendingApps.add(app);
                                    } else {
                                        extraApps.add(app);
                                        Collections.shuffle(extraApps);
                                    }
                                }


                            } else {
                                System.out.println("DD->notOK" + appLink);
                            }
                        }
                        backupApps.addAll(pendingApps);
                        backupApps.addAll(extraApps);
                        // Both lists are saved only after the whole array has been parsed without
                        // error.
                        saveAppList(StartActivity.this, mainAppsKey, mainApps);
                        saveAppList(StartActivity.this, backupAppsKey, backupApps);




                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            });
            return null;
        }

        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                appAdapter = new AppListAdapter(mainApps, true);
                getAppRecyclerView(StartActivity.this).setAdapter(getAppAdapter(StartActivity.this));
            } catch (Exception ignored) {

            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Clearing first stops a repeated fetch from appending duplicates to the shared static
            // lists.
            mainApps.clear();
            backupApps.clear();
            pendingApps.clear();
            extraApps.clear();
        }
    }


}
