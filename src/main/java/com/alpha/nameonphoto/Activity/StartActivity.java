/*
 * Home screen. It shows a native ad, a grid of promoted apps fetched over HTTP, and three buttons
 * that each open a screen after a permission check and an interstitial. The app lists are static,
 * so they are shared across instances. AppListTask fills them from a JSON response and saves the
 * main and back lists as Gson JSON in default SharedPreferences. onResume starts a fetch when
 * online and mainAppList is empty; otherwise it rebuilds the grid from a shuffled copy of the
 * saved main list. The options menu rates or shares the app or opens a link, and back shows an
 * exit dialog.
 */
package com.alpha.nameonphoto.Activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alpha.nameonphoto.Utils.Native.TemplateView;
import com.AppListAdapter;
import com.HttpHelper;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.nativead.NativeAd;
import com.AppItem;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.AdHelper;
import com.LayoutIds;
import com.MenuIds;
import com.PermissionActivity;
import com.google.gson.Gson;
import com.DrawableIds;
import com.NativeAdStyle;
import com.google.gson.reflect.TypeToken;
import com.StringIds;
import com.ViewIds;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends PermissionActivity {

    public RecyclerView recyclerView;

    /**
     * Replaced with a new adapter in onCreate, onResume and updateAdapter, never updated in place.
     */
    public AppListAdapter adapter;

    /**
     * Static, so it outlives one StartActivity instance. A fetch puts at most six items in it, and
     * it backs the grid and openFirstAppLink.
     */
    public static ArrayList mainAppList = new ArrayList<>();

    /**
     * A fetch fills it with topApps followed by extraApps and saves it under backListKey.
     */
    public static ArrayList backAppList = new ArrayList<>();

    /**
     * Holds the shuffled copy of the saved main list that onResume gives the adapter.
     */
    public static ArrayList shuffledAppList = new ArrayList<>();

    /**
     * Within one fetch, these hold the accepted entries after the first six, split at response
     * index 22.
     */
    public ArrayList<AppItem> topApps = new ArrayList<>();
    public ArrayList<AppItem> extraApps = new ArrayList<>();

    /**
     * Preference keys for the two saved lists; loadSavedList and saveList use them as
     * SharedPreferences keys.
     */
    public static String mainListKey = "applistmain";
    public static String backListKey = "applistback";

    /**
     * Default storage permissions; onCreate replaces them with the media permissions on API 33 and
     * above.
     */
    public String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public boolean adsLoaded = false;

    /**
     * Kept so onDestroy can release the most recently loaded ad.
     */
    public NativeAd nativeAd;

    public ColorDrawable adBackground;

    /**
     * Reads the JSON string under key from default SharedPreferences and parses it as a list of
     * AppItem. A missing key gives a null string, which Gson turns into a null result, so callers
     * must null-check.
     */
    public static ArrayList loadSavedList(Context context, String key) {
        return (ArrayList) new Gson().fromJson(PreferenceManager.getDefaultSharedPreferences(context).getString(key, null), new TypeToken<ArrayList<AppItem>>() {
        }.getType());
    }

    /**
     * Serializes the list with Gson and stores it with apply(), which writes to disk
     * asynchronously.
     */
    public static void saveList(Context context, String key, ArrayList<AppItem> list) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(key, new Gson().toJson(list));
        editor.apply();
    }


    /**
     * Same primary-then-backup native ad chain as on the share screen. The difference is that the
     * loaded ad is kept in nativeAd so it can be released later.
     */
    public final void loadNativeAd() {
        AdLoader adLoader = new AdLoader.Builder(this, getString(StringIds.nativeAdId))
                .forNativeAd(nativeAd -> {
                    if (isDestroyed()) {
                        nativeAd.destroy();
                        return;
                    }
                    // Stored before binding, so onDestroy can destroy this ad.
                    this.nativeAd = nativeAd;
                    NativeAdStyle styles =
                            new NativeAdStyle.Builder()
                                    .withBackground(adBackground)
                                    .build();
                    TemplateView template = findViewById(ViewIds.nativeTemplate);
                    template.setStyles(styles);
                    template.setNativeAd(nativeAd);
                    findViewById(ViewIds.adLoading).setVisibility(View.GONE);
                    template.setVisibility(View.VISIBLE);
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        super.onAdFailedToLoad(adError);
                        // Falls back to the backup unit once.
                        loadBackupNativeAd();
                    }
                })
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }


    /**
     * Backup request. Its failure hides adLayout and shows adFallback, which ends the chain.
     */
    public final void loadBackupNativeAd() {
        AdLoader adLoader = new AdLoader.Builder(this, getString(StringIds.nativeAdBackupId))
                .forNativeAd(nativeAd -> {
                    if (isDestroyed()) {
                        nativeAd.destroy();
                        return;
                    }
                    this.nativeAd = nativeAd;
                    NativeAdStyle styles =
                            new NativeAdStyle.Builder()
                                    .withBackground(adBackground)
                                    .build();
                    TemplateView template = findViewById(ViewIds.nativeTemplate);
                    template.setStyles(styles);
                    template.setNativeAd(nativeAd);
                    findViewById(ViewIds.adLoading).setVisibility(View.GONE);
                    template.setVisibility(View.VISIBLE);
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        super.onAdFailedToLoad(adError);
                        findViewById(ViewIds.adLayout).setVisibility(View.GONE);
                        findViewById(ViewIds.adFallback).setVisibility(View.VISIBLE);
                    }
                })
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }


    /**
     * Wraps the target screen in an AfterAdAction and passes it to checkPermissions with the
     * current PERMISSIONS. On grant the interstitial shows and the target opens when it closes; on
     * denial nothing happens.
     */
    public void launchAfterAd(Class cls) {
        checkPermissions(PERMISSIONS, new AfterAdAction(this, cls));
    }

    @Override
    public void onBackPressed() {
        // Back opens an exit dialog instead of leaving. Cancel dismisses it, and Exit calls
        // finishAffinity, which finishes this activity and the ones below it in the task.
        Dialog dialog = new Dialog(StartActivity.this);
        // It must be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Clearing these flags makes the dialog window focusable and lets it interact with the
        // keyboard normally.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.setContentView(LayoutIds.exitDialog);
        // A ColorDrawable of 0 is fully transparent, so only the layout's own drawing shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setCanceledOnTouchOutside(true);

        ((TextView) dialog.findViewById(ViewIds.dialogCancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ((TextView) dialog.findViewById(ViewIds.dialogExit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAffinity();
            }
        });
        dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
      setContentView(LayoutIds.activityStart);

        // The Audience Network init runs on every create. AdHelper is initialized only while its
        // static initialized flag is false, and the flag is set right after.
        AudienceNetworkAds.initialize(StartActivity.this);
        if (!AdHelper.initialized) {
            AdHelper.getInstance().init(this);
            AdHelper.initialized = true;
        }
        // API 33 split storage access into per-media-type read permissions, so the requested set
        // depends on the running version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            PERMISSIONS = new String[]{
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_AUDIO,
                    Manifest.permission.READ_MEDIA_VIDEO
            };
        } else {
            PERMISSIONS = new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
        }
        // getSupportActionBar returns null without an action bar, so this screen needs a theme
        // that provides one.
        getSupportActionBar().setElevation(0f);
        recyclerView = (RecyclerView) findViewById(ViewIds.appList);
        // Created here but attached to the grid only in onResume or updateAdapter.
        adapter = new AppListAdapter(mainAppList, true);
         // Three columns; the override keeps vertical scrolling enabled.
         GridLayoutManager grid = new GridLayoutManager(this, 3) {
            @Override
            public boolean canScrollVertically() {
                return true;
            }
        };
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

                // During a drag it asks the parent not to intercept, so the grid keeps the gesture
                // inside a scrolling container. Returning false leaves normal handling to the
                // RecyclerView.
                if (e.getAction() == android.view.MotionEvent.ACTION_MOVE) {
                    rv.getParent().requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }
        });
        recyclerView.setLayoutManager(grid);

        findViewById(ViewIds.editorButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchAfterAd(EditorActivity.class);
            }
        });

        findViewById(ViewIds.albumButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchAfterAd(MyAlbumCreated.class);
            }
        });
        findViewById(ViewIds.imageSelectionButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchAfterAd(ImageSelectionActivity.class);
            }
        });
        // Initial focus goes to focusHolder rather than the grid.
        findViewById(ViewIds.appList).setFocusable(false);
        findViewById(ViewIds.focusHolder).requestFocus();
        loadNativeAd();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu whose item ids onOptionsItemSelected checks.
        getMenuInflater().inflate(MenuIds.startMenu, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the last stored native ad. Ads that arrive after destruction are destroyed in
        // the load callbacks instead.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Returns true for every item, including ids that match no branch.
        if (id == ViewIds.menuRate) {
            rateApp();
        } else if (id == ViewIds.menuShare) {
            try {
                shareApp();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (id == ViewIds.menuMoreApps) {
            // Needs a network because it opens a link from the first entry of mainAppList.
            if (isNetworkAvailable(this)) {
                openFirstAppLink();
            } else {
                Toast.makeText(StartActivity.this, "No Internet Connection..", Toast.LENGTH_SHORT).show();
            }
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
        // There are three outcomes. If online with an empty mainAppList, it starts AppListTask and
        // returns, leaving updateAdapter to attach the grid. If online with items, or offline, it
        // loads the saved main list, shuffles it and attaches it. If the saved list is null or
        // empty, or anything throws, it returns without attaching an adapter.
        if (isNetworkAvailable(this)) {
            if (mainAppList.size() <= 0) {
                if (isNetworkAvailable(this)) {
                    new AppListTask().execute(new String[0]);
                    return;
                } else {
                    try {
                        adapter = new AppListAdapter(mainAppList, true);
                    } catch (Exception e) {
                        return;
                    }
                }
            } else {
                try {
                    // loadSavedList runs twice, so the stored JSON is parsed once for the check
                    // and again for the list that gets shuffled.
                    shuffledAppList.clear();
                    if (!(loadSavedList(this, mainListKey) == null || loadSavedList(this, mainListKey).size() <= 0)) {
                        shuffledAppList = loadSavedList(this, mainListKey);
                        // The order differs on each resume, while the stored JSON keeps its order.
                        Collections.shuffle(shuffledAppList);
                        adapter = new AppListAdapter(shuffledAppList, true);
                    } else {
                        return;
                    }
                } catch (Exception e2) {
                    return;
                }
            }
        } else {
            try {
                shuffledAppList.clear();
                if (!(loadSavedList(this, mainListKey) == null || loadSavedList(this, mainListKey).size() <= 0)) {
                    shuffledAppList = loadSavedList(this, mainListKey);
                    Collections.shuffle(shuffledAppList);
                    adapter = new AppListAdapter(shuffledAppList, true);
                } else {
                    return;
                }
            } catch (Exception e3) {
                return;
            }
        }
        try {
            // Exceptions while attaching the adapter are ignored.
            recyclerView.setAdapter(adapter);
        } catch (Exception e4) {
        }
    }


    /**
     * Opens this app's store page through a market URI; if no app handles that URI, a toast is
     * shown.
     */
    public void rateApp() {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent("android.intent.action.VIEW", uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the acc_link of the first mainAppList item. An empty list or a null link throws, and
     * the outer catch prints it; the inner catch covers only a missing handler.
     */
    public final void openFirstAppLink() {
        try {
            Uri uri = Uri.parse(((AppItem) mainAppList.get(0)).getAccLink());
            Intent goToMarket = new Intent("android.intent.action.VIEW", uri);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }


    /**
     * Shares the store link as text together with an image. The drawable is decoded and inserted
     * into MediaStore images, and the returned content URI string becomes the stream, so each call
     * adds a new gallery image. If insertImage returns null, Uri.parse throws, and the catch in
     * onOptionsItemSelected absorbs it.
     */
    public final void shareApp() {
        Intent shareIntent = new Intent("android.intent.action.SEND");
        shareIntent.setType("image/*");
        shareIntent.putExtra("android.intent.extra.TEXT", Uri.parse("market://details?id=" + getPackageName()).toString());
        shareIntent.putExtra("android.intent.extra.STREAM", Uri.parse(MediaStore.Images.Media.insertImage(StartActivity.this.getContentResolver(), BitmapFactory.decodeResource(StartActivity.this.getResources(), DrawableIds.shareImage), (String) null, (String) null)));
        startActivity(Intent.createChooser(shareIntent, "Share Image using"));
    }

    /**
     * True only when an active network exists and reports connected or connecting.
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }


    /**
     * Fetch pipeline. onPreExecute clears all four lists on the main thread, doInBackground calls
     * fetchAppList, and onPostExecute hands its result to updateAdapter, which rebuilds the grid
     * from mainAppList. The AsyncTask is raw, so params and results are cast.
     */
    public class AppListTask extends AsyncTask {

        @Override
        public Object doInBackground(Object[] params) {
            // params is the empty String array passed to execute in onResume; fetchAppList does
            // not read it.
            return fetchAppList((String[]) params);
        }

        @Override
        public void onPostExecute(Object response) {
            updateAdapter((String) response);
        }


        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Clearing happens before any data arrives, so a failed request leaves all four lists
            // empty.
            mainAppList.clear();
            backAppList.clear();
            topApps.clear();
            extraApps.clear();
        }


        /**
         * Sends the request through HttpHelper and does all parsing inside onSuccess. The method
         * itself returns null, so onPostExecute receives no data and relies on the shared lists.
         */
        public String fetchAppList(String... urls) {
            HttpHelper.request("", "zoookzone.php", false, new HttpHelper.ResponseCallback() {
                @Override
                public void onSuccess(int code, String response) {
                    System.out.println("Response-" + response);
                    System.out.println("Code-" + code);
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("details");
                        // Example: with 30 entries where entry 2 links to this app, entries 0, 1,
                        // 3, 4, 5 and 6 fill mainAppList, leaving its size at 6, which is above 5.
                        // Entries 7 to 21 then go to topApps and 22 to 29 to extraApps. The cut at
                        // 22 compares z, the response index, so skipped entries still count toward
                        // it.
                        for (int z = 0; z < jsonArray.length(); z++) {

                            AppItem helper = new AppItem();
                            JSONObject obj = jsonArray.getJSONObject(z);
                            // getString throws JSONException when a field is missing, which stops
                            // the loop and skips both saves.
                            String appName = obj.getString("apps_name");
                            String appLink = obj.getString("app_links");
                            String appIcon = obj.getString("app_icon");
                            String accLink = obj.getString("acc_link");

                            helper.setAppIcon(appIcon);
                            helper.setAppLink(appLink);
                            helper.setAppName(appName);
                            helper.setAccLink(accLink);
                            // Entries whose app_links contains this app's package name are left
                            // out and only logged.
                            if (!appLink.contains(getPackageName())) {
                                System.out.println("DD->OK" + appLink);
                                if (mainAppList.size() > 5) {
                                    if (z < 22) {
                                        topApps.add(helper);
                                    } else {
                                        extraApps.add(helper);
                                        // Reshuffled after each addition, so the final order of
                                        // extraApps is random.
                                        Collections.shuffle(extraApps);
                                    }
                                } else {
                                    mainAppList.add(helper);
                                }
                            } else {
                                System.out.println("DD->notOK" + appLink);
                            }
                        }
                        // backAppList ends up as topApps in response order followed by the
                        // shuffled extraApps.
                        backAppList.addAll(topApps);
                        backAppList.addAll(extraApps);
                        // Both lists are saved only after the whole response parsed without error.
                        saveList(StartActivity.this, mainListKey, mainAppList);
                        saveList(StartActivity.this, backListKey, backAppList);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                // Failure leaves the lists as cleared by onPreExecute and saves nothing.
                @Override
                public void onFailure(int code, String response) {

                }
            });

            return null;
        }


        public void updateAdapter(String response) {
            // Runs AsyncTask's own onPostExecute, then attaches a new adapter over mainAppList;
            // exceptions are dropped.
            super.onPostExecute(response);
            try {
                adapter = new AppListAdapter(mainAppList, true);
                recyclerView.setAdapter(adapter);
            } catch (Exception e) {
            }
        }
    }
}
