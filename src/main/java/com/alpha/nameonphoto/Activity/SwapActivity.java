/*
 * Shows a two-column grid of image items that the user can reorder by dragging, and opens
 * FXActivity for a tapped item after an interstitial closes, with request code 123. If that screen
 * returns with isSave set, the returned path replaces the tapped item's imagePath. Each drag move
 * goes through adapter.moveItem and updates the static minChangedPosition and isOrderChanged
 * fields on MyApplication. app.isEditing is set true in onCreate and false in exitEditor.
 * exitEditor either returns RESULT_OK to the caller when launched with extra_from_preview, or
 * deletes AppStorage.outputFile and starts PreviewActivity.
 */
package com.alpha.nameonphoto.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.alpha.nameonphoto.Utils.MyApplication;
import com.alpha.nameonphoto.photovideomaker.Views.EmptyRecyclerView;
import com.ImageItem;
import com.SwapAdapter;
import com.AdHelper;
import com.LayoutIds;
import com.AppStorage;
import com.MenuIds;
import com.BaseActivity;
import com.ViewIds;
import com.ItemClickListener;

import java.io.File;

public class SwapActivity extends BaseActivity {

    /**
     * Set on each tap and read again when FXActivity returns, so it must still name the tapped
     * item after that round trip.
     */
    public ImageItem selectedItem;
    public SwapAdapter adapter;
    public EmptyRecyclerView recyclerView;
    public MyApplication app;
    public ImageView saveButton;
    public int selectedIndex;
    /**
     * True only when the launching intent carries extra_from_preview; it decides whether leaving
     * returns a result or opens PreviewActivity.
     */
    public boolean fromPreview = false;
    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    /**
     * Needs findRecyclerView to have run first, because every step here uses recyclerView.
     */
    public final void setupRecyclerView() {
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
        adapter = new SwapAdapter(this);
        recyclerView.setLayoutManager(layoutManager);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(itemAnimator);
        recyclerView.setEmptyView(findViewById(ViewIds.list_empty));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new ItemClickListener(this, new ItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

            }
        }));

        adapter.setOnItemClickListener(new SwapAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

                selectedItem = adapter.getItem(position);
                selectedIndex = position;
                // FXActivity starts only inside onAdClosed, so the item and index saved just above
                // are the ones sent.
                AdHelper.getInstance().showInterstitial(SwapActivity.this, new AdHelper.AdShowListener() {
                    @Override
                    public void onAdClosed() {
                        Intent intent = new Intent(SwapActivity.this, FXActivity.class);
                        intent.putExtra("imagePath", selectedItem.getImagePath());
                        intent.putExtra("index", selectedIndex);
                        // The same 123 is checked in onActivityResult to recognise this screen's
                        // reply.
                        startActivityForResult(intent, 123);

                    }
                });

            }
        });

        // touchCallback is a field set when the activity is constructed, so it already exists when
        // this runs in onCreate.
        new ItemTouchHelper(touchCallback).attachToRecyclerView(recyclerView);
    }

    public final void findRecyclerView() {
        recyclerView = findViewById(ViewIds.rv_swap);
    }

    /**
     * Clears the editing flag before either branch, so both ways out leave isEditing false.
     */
    public final void exitEditor() {
        app.isEditing = false;
        if (fromPreview) {
            setResult(RESULT_OK);
            finish();
        } else {
            discardAndOpenPreview();
        }
    }
    /**
     * Removes any existing output file, then replaces this screen with PreviewActivity; finish
     * takes this activity off the back stack so back does not return here.
     */
    public final void discardAndOpenPreview() {
        File file = AppStorage.outputFile;
        if (file.exists()) {
            file.delete();
        }
        Intent intent = new Intent(this, PreviewActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 123) {
            // Only a true isSave extra changes the item; a reply without it leaves the old path in
            // place.
            if (data.getBooleanExtra("isSave", false)) {
                String path = data.getStringExtra("path");
                selectedItem.imagePath = path;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Opened from the preview, back behaves like the done button; otherwise it is the default
        // back.
        if (fromPreview) {
            exitEditor();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_swap);
        // Only the presence of the extra counts; its value is never read.
        fromPreview = getIntent().hasExtra("extra_from_preview");
        app = MyApplication.getInstance();
        app.isEditing = true;
        findRecyclerView();
        setupRecyclerView();

        ImageView imageView=findViewById(ViewIds.iv_back);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        saveButton = findViewById(ViewIds.iv_done);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitEditor();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(MenuIds.menu_swap, menu);

        // The hidden entry is removed from the inflated menu before it is shown.
        menu.removeItem(ViewIds.menu_hidden);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // From the preview, exitEditor runs and the item then still reaches the default
            // handler at the end.
            if (fromPreview) {
                exitEditor();
            } else {
                super.onBackPressed();
                return super.onOptionsItemSelected(item);
            }
        } else if (id == ViewIds.iv_done) {
            exitEditor();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // Rebinding on resume redraws an item whose imagePath was replaced in onActivityResult.
        super.onResume();
        super.onRestart();
        if (adapter != null)
            adapter.notifyDataSetChanged();

    }
    public ItemTouchHelper.Callback touchCallback =
            new ItemTouchHelper.Callback() {
                @Override
                public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                    // Only drag flags are given, so dragging works in all four directions and no
                    // swipe is enabled.
                    return ItemTouchHelper.Callback.makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END);
                }

                @Override
                public boolean onMove(RecyclerView r, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                    // Returning true accepts every move, which is what makes ItemTouchHelper call
                    // onMoved.
                    return true;
                }

                @Override
                public void onMoved(RecyclerView r, RecyclerView.ViewHolder viewHolder, int source, RecyclerView.ViewHolder target, int destination, int width, int height) {
                    // Example: with minChangedPosition at 3, a drag from 4 onto 2 makes it min(3,
                    // min(4, 2)) = 2.
                    adapter.moveItem(viewHolder.getAdapterPosition(), target.getAdapterPosition());
                    // remember the lowest position touched by a move
                    MyApplication.minChangedPosition = Math.min(MyApplication.minChangedPosition, Math.min(source, destination));
                    MyApplication.isOrderChanged = true;
                }

                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

                }

                @Override
                public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                    // When the drag ends and the state returns to idle, the whole grid is rebound
                    // so every cell shows its new position.
                    if (ItemTouchHelper.ACTION_STATE_IDLE == actionState) {
                        adapter.notifyDataSetChanged();
                    }
                }
            };
}
