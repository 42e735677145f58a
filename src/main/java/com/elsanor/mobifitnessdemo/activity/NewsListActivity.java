/*
 * Shows the news list screen, either as a single NewsListFragment or, when video is enabled in the
 * franchise features, as two tabs for news and videos. onCreate only sets the layout; the views
 * are configured in onPostCreate, which records whether tabs are shown so the toolbar shadow hooks
 * answer correctly, then asks for the shadow to be redrawn.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.fragment.NavigationFragment;
import com.elsanor.mobifitnessdemo.fragment.NewsListFragment;
import com.elsanor.mobifitnessdemo.fragment.VideosFragment;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;

public class NewsListActivity extends BaseMvpActivity<NewsActivityPresenter> {

    View mTabsContainer;
    TabLayout mTabLayout;
    ViewPager mPager;

    /**
     * Read by toolbarHasElevation and getViewAboveToolbarShadow; it is set before
     * invalidateToolbarShadow so both see the final value.
     */
    private boolean mTabsShown;

    @Override
    protected NewsActivityPresenter createPresenter() {
        return new NewsActivityPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_news_list, NavigationFragment.NavigationItem.NEWS, true);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        configureViews();
    }

    private void configureViews() {
        // Tabs are shown exactly when video is enabled.
        mTabsShown = mFranchiseSettings.getFeatures().isVideoEnabled();
        if (mFranchiseSettings.getFeatures().isVideoEnabled()) {
            initTabs();
        } else {
            mTabsContainer.setVisibility(View.GONE);
            // Without tabs the news fragment goes straight into the content container and the tab
            // container is hidden.
            ViewUtils.findOrAddFragment(NewsListActivity.this, NewsListFragment.class, R.id.contentContainer);
        }
        invalidateToolbarShadow();
    }

    @Override
    protected boolean toolbarHasElevation() {
        // The toolbar keeps its own elevation only without tabs; with tabs the shadow is placed
        // under the tab layout instead.
        return !mTabsShown;
    }

    @Override
    protected int getViewAboveToolbarShadow() {
        return mTabsShown ? R.id.tabLayout : R.id.toolbar;
    }

    private void initTabs() {
        mPager.setAdapter(new NewsPagerAdapter(getSupportFragmentManager()));
        mTabLayout.setupWithViewPager(mPager);
    }

    /**
     * Two fixed pages: position 0 is the news list and any other position is the videos page, with
     * titles chosen the same way.
     */
    class NewsPagerAdapter extends FragmentPagerAdapter {

        public NewsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when it has no fragment for that position
            // yet, so a new fragment is created here each time.
            return position == 0 ? new NewsListFragment() : new VideosFragment();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? getString(R.string.news_tab_title) : getString(R.string.video_tab_title);
        }

    }
}
