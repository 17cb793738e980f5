/*
 * Lists frame thumbnails for the preview screen in a RecyclerView: position 0 is the "none" entry
 * and positions 1 to 20 map to the frame drawables in FRAMES. Each bind compares its entry with
 * MyApplication's current frame to highlight the chosen one. A tap hands the resource id to
 * PreviewActivity.setEffectIcon and then rebinds every row, so the highlight moves only if that
 * call changes what getFrameResId returns.
 */
package com;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alpha.nameonphoto.Activity.PreviewActivity;
import com.alpha.nameonphoto.R;
import com.alpha.nameonphoto.Utils.MyApplication;

/**
 * The frames laid over the preview: first "none" (-1), then frame1..frame20. A tap shows the
 * frame through PreviewActivity.setEffectIcon.
 */
public class ImageThumbAdapter extends RecyclerView.Adapter<ImageThumbAdapter.Holder> {

    /**
     * -1 marks the "no frame" entry; getItemCount returns this array's length, so adding an id
     * here adds a row.
     */
    private static final int[] FRAMES = {-1, DrawableIds.frame1, DrawableIds.frame2, DrawableIds.frame3,
            DrawableIds.frame4, DrawableIds.frame5, DrawableIds.frame6, DrawableIds.frame7, DrawableIds.frame8,
            DrawableIds.frame9, DrawableIds.frame10, DrawableIds.frame11, DrawableIds.frame12, DrawableIds.frame13,
            DrawableIds.frame14, DrawableIds.frame15, DrawableIds.frame16, DrawableIds.frame17, DrawableIds.frame18,
            DrawableIds.frame19, DrawableIds.frame20};

    public static class Holder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final TextView none;

        Holder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.frameThumb);
            none = itemView.findViewById(R.id.frameNone);
        }
    }

    private final PreviewActivity activity;

    public ImageThumbAdapter(PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.item_frame, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // The position indexes FRAMES directly, which holds because the item count is
        // FRAMES.length.
        final int resId = FRAMES[position];
        if (resId == -1) {
            // Clearing the image matters because a recycled holder may still show an earlier
            // frame.
            holder.thumb.setImageDrawable(null);
            holder.none.setVisibility(View.VISIBLE);
        } else {
            holder.thumb.setImageResource(resId);
            holder.none.setVisibility(View.GONE);
        }
        // The selected entry gets a pink background and the others dark grey; when getFrameResId
        // returns -1, the "none" row is the one highlighted.
        holder.itemView.setBackgroundColor(resId == MyApplication.getInstance().getFrameResId() ? Color.parseColor("#FF4081") : Color.DKGRAY);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.setEffectIcon(resId);
                // Every row is rebound because the previously highlighted position is not tracked.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return FRAMES.length;
    }
}
