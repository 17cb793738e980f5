/*
 * Lists the videos found in the app's output folder and lets the user open one in an outside
 * player. initViews rescans the folder into the shared static list MediaFileStore.videoPaths, then
 * chooses between the list and an empty card. The same list backs the adapter, and a click on an
 * item returns here as a position into it. A floating button starts a new creation in
 * ImageSelectionActivity.
 */
package com.alpha.nameonphoto.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.AdHelper;
import com.AppStorage;
import com.BaseActivity;
import com.LayoutIds;
import com.MediaFileStore;
import com.StringIds;
import com.VideoListAdapter;
import com.ViewIds;

import java.io.File;

public class MyCreationActivity extends BaseActivity implements VideoListAdapter.OnVideoClickListener {

    /**
     * Static, so it outlives this activity instance; this class only ever sets it to true, when a
     * video is opened.
     */
    public static boolean videoPlayed = false;
    public RelativeLayout emptyLayout;
    public CardView emptyCard;
    public ListView listView;
    public FloatingActionButton createFab;

    public final void initViews() {

        emptyLayout=findViewById(ViewIds.emptyLayout);

        ImageView btnBack=findViewById(ViewIds.backBtn);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();


            }
        });


        emptyCard=findViewById(ViewIds.emptyCard);

        listView = (ListView) findViewById(ViewIds.listviewMyVideos);


        // Must run before the size check and before the adapter is built, so both see the fresh
        // scan and not a stale list.
        loadVideoList();


        // A non-empty scan shows the list and hides the empty card; zero files shows the card
        // instead.
        if (MediaFileStore.videoPaths.size() > 0) {
            Log.e("size",""+MediaFileStore.videoPaths.size());
            emptyCard.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            emptyCard.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
        // The adapter gets the shared static list itself, and this activity as its click listener,
        // so a tap calls onVideoItemClick with a position into that same list.
        VideoListAdapter videoListAdapter = new VideoListAdapter(this, MediaFileStore.videoPaths, this);
        listView.setAdapter(videoListAdapter);
    }

    public final void loadVideoList() {
        // videoPaths is static and lives across screens, so it is cleared before the scan to keep
        // it to what is on disk now.
        MediaFileStore.videoPaths.clear();
        MediaFileStore.scanFiles(new File(AppStorage.outputDir.getAbsolutePath()));
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_mylist);

        initViews();

        createFab = (FloatingActionButton) findViewById(ViewIds.createFab);
        createFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MyCreationActivity.this, ImageSelectionActivity.class));
            }
        });


        AdHelper.showTooltip(this,createFab,StringIds.createFabText,1,true,4,false,-2,-2, 3000);

    }

    @Override
    public void onVideoItemClick(int position) {
        // position indexes videoPaths, the same list the adapter shows, so it points at the tapped
        // video.
        File file = new File(MediaFileStore.videoPaths.get(position));
        videoPlayed = true;
        Bundle bundle = new Bundle();
        bundle.putString("key", String.valueOf(file));
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.valueOf(new File(MediaFileStore.videoPaths.get(position)))));
        // setDataAndType replaces the data given to the constructor, so the player receives a
        // FileProvider content URI whose authority is the package name plus ".provider".
        intent.setDataAndType(FileProvider.getUriForFile(this,getPackageName() + ".provider", new File(MediaFileStore.videoPaths.get(position))), "video/*");
        // Without this grant the chosen player could not read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, "Play video"));
    }


}
