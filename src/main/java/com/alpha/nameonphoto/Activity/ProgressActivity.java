/*
 * Shows the progress of a video being built, then offers the finished video. The activity
 * registers itself with MyApplication as the progress listener in onResume and clears that in
 * onDestroy. Progress callbacks update the circular loader, download view, percent text and status
 * text on the UI thread: the preparing stage fills 0 to 25 and the creating stage fills 25 to 100.
 * onVideoReady swaps the progress button for a play button that opens ShareActivity. Meanwhile a
 * native ad loads, first from the primary unit, then from the backup unit, and otherwise an image
 * takes its place.
 */
package com.alpha.nameonphoto.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alpha.nameonphoto.Services.VideoProAsync;
import com.alpha.nameonphoto.Utils.MyApplication;
import com.alpha.nameonphoto.Utils.Native.TemplateView;
import com.alpha.nameonphoto.photovideomaker.Views.CircularFillableLoaders;
import com.alpha.nameonphoto.photovideomaker.Views.FreshDownloadView;
import com.ProgressDisplay;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.LayoutIds;
import com.BaseActivity;
import com.NativeAdStyle;
import com.StringIds;
import com.ViewIds;

public class ProgressActivity extends BaseActivity implements ProgressDisplay {
    public final float[] hsvStart = new float[3];
    public final float[] hsvEnd = new float[3];
    public boolean firstRun = true;
    public CircularFillableLoaders progressLoader;

    public float mProgress = 0;
    public final float[] hsvCurrent = new float[3];
    public TextView percentText;
    public String videoPath;
    public MyApplication myApplication;


    public ColorDrawable adBackground;

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    public final void setupPlaceholder(){
    }

    /**
     * Loads a native ad into the template view; if it fails, loadBackupAd tries the second unit,
     * so at most two requests are made.
     */
    public final void loadPrimaryAd(){
        AdLoader adLoader=new AdLoader.Builder(this, getString(StringIds.nativeAdUnitId)).forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                // The ad can arrive after the screen is closed; it is destroyed to release it
                // instead of being bound to dead views.
                if(isDestroyed()){
                    nativeAd.destroy();
                    return;
                }


                NativeAdStyle nativeAdStyle=new NativeAdStyle.Builder().withBackground(adBackground).build();
                TemplateView template=(TemplateView)findViewById(ViewIds.adBanner);
                template.setStyles(nativeAdStyle);
                template.setNativeAd(nativeAd);
                // The placeholder is hidden only once an ad is ready, so it fills the space while
                // the ad loads.
                findViewById(ViewIds.adBannerPlaceholder).setVisibility(View.GONE);
                template.setVisibility(View.VISIBLE);
            }
        }).withAdListener(new AdListener(){
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                loadBackupAd();
            }
        }).build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Last step of the ad chain: a failure here makes no further request.
     */
    public final void loadBackupAd(){
        AdLoader adLoader=new AdLoader.Builder(this, getString(StringIds.nativeAdUnitIdBackup)).forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                if(isDestroyed()){
                    nativeAd.destroy();
                    return;
                }
                NativeAdStyle nativeAdStyle=new NativeAdStyle.Builder().withBackground(adBackground).build();
                TemplateView template=(TemplateView)findViewById(ViewIds.adBanner);

                template.setStyles(nativeAdStyle);
                template.setNativeAd(nativeAd);
                findViewById(ViewIds.adBannerPlaceholder).setVisibility(View.GONE);
                template.setVisibility(View.VISIBLE);

            }
        }).withAdListener(new AdListener(){
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // Both units failed, so the ad container is hidden and the image container is
                // shown in its place.
                findViewById(ViewIds.native_banner_ad_container).setVisibility(View.GONE);
                findViewById(ViewIds.imageContainer).setVisibility(View.VISIBLE);
            }
        }).build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }


    @Override
    public void onCreateProgress(final float progress) {
        // progressLoader is null until initViews runs; callbacks that arrive before then are
        // dropped.
        if (progressLoader != null) {
            // The views may only be touched on the UI thread, so the update is posted there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Maps the creating stage onto 25 to 100: progress 40 gives 25 + 3000/100 =
                    // 55, and progress 100 gives 100. The float result is cut to an int.
                    int p =(int) ((25 +  (progress * 75)/100));
                    progressLoader.setProgress(p);
                    // %02d pads to two digits, so 5 shows as "05%", while 100 stays "100%".
                    statusText.setText(String.format("Creating Video %02d%%", p));
                    downloadView.updateProgress(p);
                    percentText.setText(p+" %");
                }
            });
        }
    }

    @Override
    public void onPrepareProgress(final float progress) {
        if (progressLoader != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Maps the preparing stage onto 0 to 25: progress 50 gives 1250/100 = 12.5,
                    // cut to 12. This stage ends at 25, where the creating stage begins.
                    int p  = (int) (progress * 25/100);
                    progressLoader.setProgress(p);
                    statusText.setText(String.format("Preparing Video %02d%%", p));
                    downloadView.updateProgress(p);
                    percentText.setText(p+" %");
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        Toast.makeText(this.myApplication, "Back Button Disable", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_progress);
        // Kept for registering and clearing the progress listener and as the toast context.
        this.myApplication = MyApplication.getInstance();

        initViews();

        // The back arrow goes through the blocked onBackPressed, so it only shows the toast.
        findViewById(ViewIds.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        setupPlaceholder();
        // The ad request starts only after the views are bound, because its callbacks look up
        // ViewIds.adBanner and the placeholder.
        loadPrimaryAd();

    }




    public FreshDownloadView downloadView;
    public TextView statusText;

    public final void initViews() {
        downloadView = (FreshDownloadView)findViewById(ViewIds.loader);
        percentText = (TextView) findViewById(ViewIds.percentTxt);
        progressLoader = (CircularFillableLoaders) findViewById(ViewIds.loader1);
        statusText = (TextView) findViewById(ViewIds.statusText);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the registration so the application stops sending progress to a destroyed
        // activity.
        myApplication.setProgressListener(null);
        if (MyApplication.isServiceRunning(this, VideoProAsync.class)) {
            finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering in onResume means an instance that comes back to the front receives progress
        // again; this pairs with the clear in onDestroy.
        myApplication.setProgressListener(this);
    }

    public final void shareVideo() {
        Intent shareIntent = new Intent(this, ShareActivity.class);
        // CLEAR_TASK with NEW_TASK starts ShareActivity in a fresh task, which removes this
        // screen and the ones under it.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The video path reaches ShareActivity under the standard extra text key.
        shareIntent.putExtra("android.intent.extra.TEXT", videoPath);
        startActivity(shareIntent);
        // Calls the parent's back handling directly, skipping the toast override, to close this
        // screen.
        super.onBackPressed();
    }

    @Override
    public void onVideoReady(final String path) {
        // No path: ffmpeg made no video, so the screen says so and closes instead of offering it.
        if (path == null) {
            Toast.makeText(this, "Video not created", Toast.LENGTH_SHORT).show();
            super.onBackPressed();
            return;
        }
        // Stored for shareVideo, which reads it when the play button is tapped.
        videoPath = path;
        findViewById(ViewIds.btnPlay).setVisibility(View.VISIBLE);
        // INVISIBLE hides the progress button but keeps its space, so the layout does not shift.
        findViewById(ViewIds.progressBtn).setVisibility(View.INVISIBLE);
        TextView videoReady = (TextView) findViewById(ViewIds.progressText);
        videoReady.setText("Click on Play Button to Watch Video");

        findViewById(ViewIds.btnPlay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareVideo();
            }
        });
    }


}
