package com.renrirel.knownuggetssdk.activities.chat;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.activities.BaseActivity;
import com.renrirel.knownuggetssdk.chatmedia.ChatMediaFragments;

import java.util.ArrayList;
import java.util.List;

public class ChatMediaCenterActivity extends BaseActivity {
    private static String imagesTitle = "Images";

    private static String documentsTitle = "Documents";

    private static String videosTitle = "Videos";

    Toolbar toolbar;

    TextView titleView;

    TabLayout tabLayout;

    ViewPager viewPager;

    Fragment imagesFragment, videosFragment, documentsFragment;

    /**
     * Pages appear in the order they are added here: images, videos, documents.
     */
    private void setupViewPager(ViewPager viewPager) {
        FragmentTabAdapter adapter = new FragmentTabAdapter(getSupportFragmentManager());
        adapter.addFragment(imagesFragment, imagesTitle);
        adapter.addFragment(videosFragment, videosTitle);
        adapter.addFragment(documentsFragment, documentsTitle);
        viewPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        titleView = findViewById(ViewIds.tvToolbarTitle);
        tabLayout = findViewById(ViewIds.media_center_Tabs);
        viewPager = findViewById(ViewIds.media_center_view_pager);
    }

    private void setupTabs() {
        // Creating the fragments in this order does not set page order; setupViewPager does.
        imagesFragment = new ChatMediaFragments.ImagesFragment();
        documentsFragment = new ChatMediaFragments.DocumentsFragment();
        videosFragment = new ChatMediaFragments.VideosFragment();

        TabLayout.Tab imagesTab = tabLayout.newTab();
        imagesTab.setText(imagesTitle);
        tabLayout.addTab(imagesTab, true);
        TabLayout.Tab videosTab = tabLayout.newTab();
        videosTab.setText(videosTitle);
        tabLayout.addTab(videosTab);
        TabLayout.Tab documentsTab = tabLayout.newTab();
        documentsTab.setText(documentsTitle);
        tabLayout.addTab(documentsTab);
        setupViewPager(viewPager);
        // setupWithViewPager rebuilds the tab strip from the adapter's page titles, so tab labels
        // and order follow setupViewPager.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener((TabLayout.BaseOnTabSelectedListener) new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_chat_media_center);
        initToolbar();
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle("");

        titleView.setText(getString(StringResources.chat_media_center));

        setupTabs();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Keeps fragments and titles as parallel lists. addFragment is the only writer, so index i in
     * both lists always refers to the same page.
     */
    class FragmentTabAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public FragmentTabAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager, 1);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance stored by addFragment, not a new one. Position must be below
            // getCount.
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

}
