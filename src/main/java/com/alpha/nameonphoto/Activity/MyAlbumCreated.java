/*
 * Shows a two-tab screen, an image list and a video list, with the pages supplied by a ViewPager
 * and TabPagerAdapter. The tabs are added before the adapter is built, because the adapter is
 * given the tab count. Two listeners then keep the tab strip and the pager in step in both
 * directions.
 */
package com.alpha.nameonphoto.Activity;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.LayoutIds;
import com.TabPagerAdapter;
import com.BaseActivity;
import com.ViewIds;

public class MyAlbumCreated extends BaseActivity {
    public TabLayout tabLayout;
    public ViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_my_album);


        getSupportActionBar().hide();


        tabLayout = findViewById(ViewIds.tabLayout);

        viewPager = findViewById(ViewIds.viewPager);


        tabLayout.addTab(tabLayout.newTab().setText("Image List"));
        tabLayout.addTab(tabLayout.newTab().setText("Video List"));



        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // The tab count is 2 here, since both tabs were added above; tabs added after this line
        // would not give the adapter more pages.
        TabPagerAdapter adapter = new TabPagerAdapter(this,getSupportFragmentManager(),tabLayout.getTabCount());


        viewPager.setAdapter(adapter);

        // Swiping the pager moves the selected tab; the tab listener below handles the other
        // direction, from a tapped tab to the matching page.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));


        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }
}
