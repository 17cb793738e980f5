/*
 * Shows the shared image selection as numbered thumbnails and reorders it in place. The adapter
 * keeps no list of its own: each call reads MyApplication's selected images anew. A move made here
 * therefore changes the order that other screens and the frame renderer see. Changes made
 * elsewhere show after the next notify. A row tap reports the row's current adapter position to
 * the listener, if one is set.
 */
package com;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alpha.nameonphoto.R;
import com.alpha.nameonphoto.Utils.MyApplication;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * The selected images in their slideshow order; rows are dragged to reorder them.
 */
public class SwapAdapter extends RecyclerView.Adapter<SwapAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final TextView number;

        Holder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.swapThumb);
            number = itemView.findViewById(R.id.swapNumber);
        }
    }

    private final Context context;
    private OnItemClickListener listener;

    public SwapAdapter(Context context) {
        this.context = context;
    }

    /**
     * Looked up on each call rather than held, so the adapter works on the live shared list.
     */
    private ArrayList<ImageItem> images() {
        return MyApplication.getInstance().getSelectedImages();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public ImageItem getItem(int position) {
        return images().get(position);
    }

    /**
     * Moves the image at from to position to, shifting the ones between.
     */
    public void moveItem(int from, int to) {
        ArrayList<ImageItem> list = images();
        // Removing first shifts the later items left, so the insert at to lands the item there;
        // e.g. moving from 0 to 2 in [A, B, C] gives [B, C, A].
        list.add(to, list.remove(from));
        notifyItemMoved(from, to);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_swap, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        // Numbers shown are 1-based, so the first image reads 1.
        holder.number.setText(String.valueOf(position + 1));
        Glide.with(context).load(getItem(position).getImagePath()).centerCrop().into(holder.thumb);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time because rows move after binding; NO_POSITION
                // means the row is no longer laid out, so the tap is dropped.
                int pos = holder.getAdapterPosition();
                if (listener != null && pos != RecyclerView.NO_POSITION) {
                    listener.onItemClick(pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return images().size();
    }
}
