/*
 * Binds a list of app entries to grid cells in a RecyclerView: each bind loads the icon from its
 * address, sets the name and shows or hides it, and attaches a tap handler. The tap builds a view
 * intent from the entry's link; a toast is shown when no app can open it.
 */
package com;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.alpha.nameonphoto.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Grid of other apps: each cell shows the app's icon and, when showNames is set, its name. A tap
 * opens the app's store link.
 */
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.Holder> {

    /**
     * Kept by reference rather than copied; changes made to it by the caller need the usual
     * RecyclerView notify calls to show.
     */
    private final ArrayList<AppItem> apps;
    private final boolean showNames;

    public AppListAdapter(ArrayList apps, boolean showNames) {
        this.apps = apps;
        this.showNames = showNames;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // false: RecyclerView attaches the cell itself.
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.app_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final AppItem app = apps.get(position);
        holder.name.setText(app.getAppName());
        holder.name.setVisibility(showNames ? View.VISIBLE : View.GONE);
        // Glide loads the icon asynchronously; binding a recycled cell to a new load replaces its
        // earlier request.
        Glide.with(holder.icon).load(app.getAppIcon()).into(holder.icon);
        // Replaced on every bind, so a recycled cell opens the app it currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.getAppLink())));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(v.getContext(), "No app can open this link", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        Holder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.appIcon);
            name = itemView.findViewById(R.id.appName);
        }
    }
}
