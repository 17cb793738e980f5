/*
 * Plays a finished video and lets the user send it to one specific app or through the system share
 * sheet. onCreate reads the file path from the launching intent's EXTRA_TEXT, starts playback,
 * binds the buttons and requests a native ad. If that ad fails it tries a backup ad unit, and if
 * that fails too it shows a fallback view. Home, back and the system back key each return to
 * StartActivity with a ToHome extra. onDestroy deletes two external-storage working folders and
 * the app cache, then asks the runtime for finalization and garbage collection.
 */
package com.alpha.nameonphoto.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.content.FileProvider;

import com.alpha.nameonphoto.Utils.Native.TemplateView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.LayoutIds;
import com.BaseActivity;
import com.NativeAdStyle;
import com.StringIds;
import com.ViewIds;

import java.io.File;

public class ShareActivity extends BaseActivity implements View.OnClickListener {

    public VideoView videoView;

    public ImageView backButton, homeButton, whatsappButton, instagramButton, facebookButton, shareButton;
    /**
     * Built from videoPath in onCreate. Every share branch turns it into a content URI through the
     * FileProvider authority packageName + ".provider".
     */
    public File videoFile;

    public String videoPath;

    /**
     * Not assigned in this class; whatever it holds when an ad arrives becomes the template's
     * background.
     */
    public ColorDrawable adBackground;


    /**
     * Empties and removes the Temp and CloneCropImages folders at the root of external storage.
     * File.delete only removes empty directories, so each folder's direct children are deleted
     * first. A child that is itself a non-empty folder stays, and so does its parent.
     */
    public void deleteTempFiles() {
        File tempDir = new File(Environment.getExternalStorageDirectory() + "/Temp");

        if (tempDir.isDirectory()) {
            String[] children = tempDir.list();
            // list() returns null for an unreadable folder, and then the loop is skipped.
            if (children != null) {
                for (String child : children) {
                    File dFile = new File(tempDir, child);
                    dFile.delete();
                }
            }
        }
        // Runs even when Temp is not a directory; deleting a missing path just returns false.
        tempDir.delete();

        File myDir = new File(Environment.getExternalStorageDirectory() + "/CloneCropImages");
        // we have the folder name in myDir variable.

        if (myDir.isDirectory()) {
            String[] children = myDir.list();
            for (int i = 0; i < children.length; i++) {
                File dFile = new File(myDir, children[i]);
                dFile.delete();
            }
        }
        myDir.delete();
    }

    /**
     * Requests one native ad from the primary unit id. On success the ad is styled and placed into
     * the template, replacing the loading view. On failure the request is made once more with the
     * backup unit through loadBackupNativeAd.
     */
    public final void loadNativeAd() {
        AdLoader adLoader = new AdLoader.Builder(this, getString(StringIds.nativeAdId))
                .forNativeAd(nativeAd -> {
                    // The callback can arrive after the screen is gone, so the ad is destroyed
                    // instead of being bound to views that no longer exist.
                    if (isDestroyed()) {
                        nativeAd.destroy();
                        return;
                    }
                    NativeAdStyle styles =
                            new NativeAdStyle.Builder()
                                    .withBackground(adBackground)
                                    .build();
                    TemplateView template = findViewById(ViewIds.nativeTemplate);
                    template.setStyles(styles);
                    template.setNativeAd(nativeAd);
                    // The loading placeholder is hidden before the template is shown, so only one
                    // of them occupies the ad slot.
                    findViewById(ViewIds.adLoading).setVisibility(View.GONE);
                    template.setVisibility(View.VISIBLE);
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        super.onAdFailedToLoad(adError);
                        // Failure hands off to the backup unit, and that second request has no
                        // retry of its own.
                        loadBackupNativeAd();
                    }
                })
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Works like loadNativeAd but uses the backup unit id. Its failure ends the chain: the whole
     * ad layout is hidden and the fallback view is shown.
     */
    public final void loadBackupNativeAd() {
        AdLoader adLoader = new AdLoader.Builder(this, getString(StringIds.nativeAdBackupId))
                .forNativeAd(nativeAd -> {
                    if (isDestroyed()) {
                        nativeAd.destroy();
                        return;
                    }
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
                        // Handle the failure by logging, altering the UI, and so on.
                        findViewById(ViewIds.adLayout).setVisibility(View.GONE);
                        findViewById(ViewIds.adFallback).setVisibility(View.VISIBLE);
                    }
                })
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }


    /**
     * Looks up the six buttons and routes all their clicks to this activity's onClick, which tells
     * them apart by view id.
     */
    public final void bindButtons() {
        backButton = findViewById(ViewIds.backButton);
        backButton.setOnClickListener(this);
        homeButton = findViewById(ViewIds.homeButton);
        homeButton.setOnClickListener(this);
        whatsappButton = findViewById(ViewIds.whatsappButton);
        whatsappButton.setOnClickListener(this);
        instagramButton = findViewById(ViewIds.instagramButton);
        instagramButton.setOnClickListener(this);
        facebookButton = findViewById(ViewIds.facebookButton);
        facebookButton.setOnClickListener(this);
        shareButton = findViewById(ViewIds.shareButton);
        shareButton.setOnClickListener(this);
    }


    /**
     * Back goes to StartActivity rather than the previous screen. CLEAR_TOP drops activities above
     * an existing StartActivity, ToHome is passed as true, and this screen finishes.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(ShareActivity.this, StartActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("ToHome", true);
        startActivity(i);
        finish();
    }

    @Override
    public void onClick(View v) {
        // Created on every click but used only by the three branches that target one app.
        Intent shareIntent = new Intent("android.intent.action.SEND");
        // Home and back behave exactly like the system back key.
        if (v.getId() == ViewIds.homeButton) {
            Intent i1 = new Intent(ShareActivity.this, StartActivity.class);
            i1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i1.putExtra("ToHome", true);
            startActivity(i1);
            finish();
        } else if (v.getId() == ViewIds.backButton) {
            Intent i2 = new Intent(ShareActivity.this, StartActivity.class);
            i2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i2.putExtra("ToHome", true);
            startActivity(i2);
            finish();
        } else if (v.getId() == ViewIds.whatsappButton) {
            // setPackage aims the SEND intent at one installed app. If that app is missing,
            // startActivity throws ActivityNotFoundException, which this catch turns into a toast.
            // A failure in getUriForFile lands in the same catch.
            try {
                shareIntent.setPackage("com.whatsapp");
                shareIntent.setType("video/*");
                // The FileProvider URI plus FLAG_GRANT_READ_URI_PERMISSION let the receiving app
                // read the video without storage access of its own.
                shareIntent.putExtra("android.intent.extra.STREAM", FileProvider.getUriForFile(ShareActivity.this, ShareActivity.this.getPackageName() + ".provider", videoFile));
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(shareIntent);
            } catch (Exception e) {
                Toast.makeText(ShareActivity.this, "WhatsApp doesn't installed", Toast.LENGTH_LONG).show();
            }
        } else if (v.getId() == ViewIds.facebookButton) {
            try {
                // Same pattern as the first branch, with a different target package.
                shareIntent.setPackage("com.facebook.katana");
                shareIntent.setType("video/*");
                shareIntent.putExtra("android.intent.extra.STREAM", FileProvider.getUriForFile(ShareActivity.this, ShareActivity.this.getPackageName() + ".provider", videoFile));
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(shareIntent);
            } catch (Exception e2) {
                Toast.makeText(ShareActivity.this, "Facebook doesn't installed", Toast.LENGTH_LONG).show();
            }
        } else if (v.getId() == ViewIds.instagramButton) {
            try {
                // Same pattern again; only the package and toast text differ.
                shareIntent.setPackage("com.instagram.android");
                shareIntent.setType("video/*");
                shareIntent.putExtra("android.intent.extra.STREAM", FileProvider.getUriForFile(ShareActivity.this, ShareActivity.this.getPackageName() + ".provider", videoFile));
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(shareIntent);

            } catch (Exception e3) {
                Toast.makeText(ShareActivity.this, "Instagram doesn't installed", Toast.LENGTH_LONG).show();
            }
        } else if (v.getId() == ViewIds.shareButton) {
            Intent shareIntent2 = new Intent("android.intent.action.SEND");
            Uri uri = FileProvider.getUriForFile(ShareActivity.this, ShareActivity.this.getPackageName() + ".provider", videoFile);
            shareIntent2.putExtra("android.intent.extra.STREAM", uri);
            shareIntent2.setDataAndType(uri, "video/*");
            shareIntent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(shareIntent2, "Share Video"));
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       setContentView(LayoutIds.activityShare);
        videoView = findViewById(ViewIds.videoView);
        // The caller must supply the path as EXTRA_TEXT, because new File throws
        // NullPointerException on a null path.
        videoPath = getIntent().getStringExtra("android.intent.extra.TEXT");
        videoFile = new File(videoPath);
        videoView.setVideoPath(videoPath);
        // Playback starts immediately; buttons and the ad request are set up afterwards.
        videoView.start();
        bindButtons();
        loadNativeAd();
    }

    @Override
    public void onDestroy() {
        // Cleanup runs after super.onDestroy. Each step has its own try/catch, so one failure does
        // not skip the rest.
        super.onDestroy();
        try {
            deleteTempFiles();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            clearCacheDir(ShareActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // runFinalization and gc are only requests to the runtime and do not force a
            // collection.
            Runtime.getRuntime().runFinalization();
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        try {
            Runtime.getRuntime().gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the app's internal cache directory and everything under it; exceptions are printed
     * and swallowed.
     */
    public static void clearCacheDir(Context mcontext) {
        try {
            File dir = mcontext.getCacheDir();
            deleteRecursive(dir);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Depth-first delete: children in list() order, then the directory itself. It returns false as
     * soon as any child fails, leaving later children and the directory in place, and also for
     * null or a path that is neither a file nor a directory. Example: a folder holding a.txt and
     * sub/b.txt removes a.txt, then b.txt, then sub, then itself.
     */
    public static boolean deleteRecursive(File dir) {
        if (dir != null) {
            if (dir.isDirectory()) {
                for (String child : dir.list()) {
                    if (!deleteRecursive(new File(dir, child))) {
                        return false;
                    }
                }
                // Only reached when every child was removed, so the directory is empty here.
                return dir.delete();
            } else if (dir != null && dir.isFile()) {
                return dir.delete();
            }
        }
        return false;
    }
}
