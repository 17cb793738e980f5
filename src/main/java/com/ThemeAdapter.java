/*
 * Lists each name in ImageCreatorService.THEMES and highlights the one MyApplication reports as
 * selected. Choosing a different theme stores it and redraws every row so the highlight moves. It
 * then restarts frame rendering: the running service is stopped, the activity resets its project,
 * the frame cap is lifted, and the service starts again with the theme as an extra.
 */
package com;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alpha.nameonphoto.Activity.PreviewActivity;
import com.alpha.nameonphoto.R;
import com.alpha.nameonphoto.Services.ImageCreatorService;
import com.alpha.nameonphoto.Utils.MyApplication;

/**
 * The transition themes of the preview. A tap on another theme selects it and renders the frames
 * anew with it.
 */
public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.Holder> {

    public static class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.themeName);
        }
    }

    private final PreviewActivity activity;

    public ThemeAdapter(PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.item_theme, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final String theme = ImageCreatorService.THEMES[position];
        final MyApplication app = MyApplication.getInstance();
        holder.name.setText(theme);
        // Pink marks the selected theme and dark grey the rest; the comparison is made at each
        // bind, so after notifyDataSetChanged the highlight follows the stored theme.
        holder.name.setBackgroundColor(theme.equals(app.getSelectedTheme(activity)) ? Color.parseColor("#FF4081") : Color.DKGRAY);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the theme already in use does nothing, so no render is restarted for
                // it.
                if (theme.equals(app.getSelectedTheme(activity))) {
                    return;
                }
                app.setSelectedTheme(theme);
                notifyDataSetChanged();
                // Old frames and their run are dropped, then the frames are rendered with the new theme.
                activity.stopService(new Intent(activity.getApplicationContext(), ImageCreatorService.class));
                activity.resetProject();
                // Any cap left by an earlier partial render is lifted; otherwise the new run would
                // stop once it reached that many frames.
                MyApplication.frameLimit = Integer.MAX_VALUE;
                Intent intent = new Intent(activity.getApplicationContext(), ImageCreatorService.class);
                // The service reads this extra and falls back to THEMES[0] when it is absent.
                intent.putExtra("selected_theme", theme);
                activity.startService(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return ImageCreatorService.THEMES.length;
    }
}
