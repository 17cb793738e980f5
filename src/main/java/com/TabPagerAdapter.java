/*
 * Supplies the album pager with a new fragment for each page. Position 0 gets the image list and
 * every other position the video list; tabCount, fixed at construction, sets how many pages exist.
 */
package com;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/** The album's pages, one a tab: 0 the saved photos, 1 the made videos. */
public class TabPagerAdapter extends FragmentPagerAdapter {
    private final int tabCount;

    public TabPagerAdapter(Context context, FragmentManager fm, int tabCount) {
        // Only the page on screen is resumed, so VideoListFragment's rescan in onResume runs when
        // its tab is shown.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.tabCount = tabCount;
    }

    @Override
    public Fragment getItem(int position) {
        return position == 0 ? new ImageListFragment() : new VideoListFragment();
    }

    @Override
    public int getCount() {
        return tabCount;
    }
}
