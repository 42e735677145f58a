/*
 * Shows two achievement tabs in a swipeable pager: a BMI calculator and a target pulse page.
 * onCreate sets the pager adapter, links the tab layout to the pager and then attaches to the
 * presenter. The toolbar has no elevation, and the tab layout is reported as the view above the
 * toolbar shadow.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.fragment.AchievementCalculatorFragment;
import com.elsanor.mobifitnessdemo.fragment.AchievementPulseFragment;
import com.elsanor.mobifitnessdemo.fragment.NavigationFragment;

public class AchievementActivity extends BaseMvpActivity<AchievementPresenter> {

    TabLayout tabLayout;
    ViewPager pager;

    @Override
    protected AchievementPresenter createPresenter() {
        return new AchievementPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_achievement,
                       NavigationFragment.NavigationItem.ACHIEVEMENTS, true);

        pager.setAdapter(new AchievementPagerAdapter(getSupportFragmentManager()));
        // setupWithViewPager builds the tabs from the adapter's page titles, so the adapter must
        // be set first.
        tabLayout.setupWithViewPager(pager);

        attachToPresenter();
    }

    @Override
    protected boolean toolbarHasElevation() {
        return false;
    }

    @Override
    protected int getViewAboveToolbarShadow() {
        return R.id.tabLayout;
    }

    class AchievementPagerAdapter extends FragmentPagerAdapter {

        public AchievementPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // getItem and getPageTitle treat every position other than 0 as the pulse page, so a
            // larger count would repeat that page.
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when the manager holds no fragment for that
            // position, so each page is normally created once.
            return position == 0 ? new AchievementCalculatorFragment()
                                 : new AchievementPulseFragment();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? getString(R.string.bmi_calculator)
                    : getString(R.string.target_pulse);
        }
    }
}
