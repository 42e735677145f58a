/*
 * Shows a club's schedule on two tabs, all workouts and the user's own workouts. Each tab is
 * backed by a fragment that stays added to one container and is shown or hidden instead of
 * replaced. onCreate finds or adds both fragments by tag, attaches the presenter and asks it to
 * load the club, whose title comes back through onClubLoaded. onPostCreate hides both fragments;
 * the tabs are built on the first loadDataOnResume, which shows the all-workouts fragment and may
 * switch to the user tab.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import butterknife.InjectView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.fragment.NavigationFragment;
import com.elsanor.mobifitnessdemo.fragment.ScheduleFragment;
import com.elsanor.mobifitnessdemo.fragment.ScheduleTutorialController;
import com.elsanor.mobifitnessdemo.fragment.UserScheduleFragment;
import com.elsanor.mobifitnessdemo.fragment.UserScheduleTutorialController;
import com.elsanor.mobifitnessdemo.utils.Prefs;

public class ScheduleActivity extends BaseMvpActivity<ScheduleActivityPresenter> {
    private static final String EXTRA_CLUB_ID = "club_id";

    private static final String EXTRA_IS_USER_SCHEDULE_TAB_DEFAULT = "is_user_schedule_tab_default";

    private static final String SCHEDULE_FRAGMENT_TAG = "schedule";
    private static final String USER_SCHEDULE_FRAGMENT_TAG = "user_schedule";

    @InjectView(R.id.tabLayout)
    TabLayout mTabLayout;

    private ScheduleFragment mScheduleFragment;
    private UserScheduleFragment mUserScheduleFragment;

    private boolean mTabsSetup;

    private boolean mScheduleTutorialShown;
    private boolean mUserScheduleTutorialShown;

    /**
     * Opens on the all-workouts tab.
     */
    public static Bundle getIntentExtras(long clubId) {
        return getIntentExtras(clubId, false);
    }

    public static Bundle getIntentExtras(long clubId, boolean isUserScheduleTabDefault) {
        Bundle b = new Bundle();
        b.putLong(EXTRA_CLUB_ID, clubId);
        b.putBoolean(EXTRA_IS_USER_SCHEDULE_TAB_DEFAULT, isUserScheduleTabDefault);
        return b;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_schedule, NavigationFragment.NavigationItem.SCHEDULE, true);

        // Looking up by tag first means that fragments restored by the fragment manager after a
        // recreation are reused, so no second copy is added to the container.
        mScheduleFragment = (ScheduleFragment) getSupportFragmentManager().findFragmentByTag(SCHEDULE_FRAGMENT_TAG);

        if (mScheduleFragment == null) {
            mScheduleFragment = ScheduleFragment.getInstance(getClubId());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragmentsContainer, mScheduleFragment, SCHEDULE_FRAGMENT_TAG)
                    .commit();
        }

        mUserScheduleFragment = (UserScheduleFragment) getSupportFragmentManager().findFragmentByTag(USER_SCHEDULE_FRAGMENT_TAG);

        if (mUserScheduleFragment == null) {
            mUserScheduleFragment = UserScheduleFragment.getInstance(getClubId());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragmentsContainer, mUserScheduleFragment, USER_SCHEDULE_FRAGMENT_TAG)
                    .commit();
        }

        // The presenter must be attached before loadClub, because the presenter delivers the club
        // only while a view is attached.
        attachToPresenter();

        getPresenter().loadClub();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Both fragments start hidden; if a fragment has no view yet, setFragmentVisible leaves it
        // alone.
        setFragmentVisible(mScheduleFragment, false);
        setFragmentVisible(mUserScheduleFragment, false);
    }

    @Override
    protected boolean toolbarHasElevation() {
        return false;
    }

    @Override
    protected int getViewAboveToolbarShadow() {
        return R.id.tabLayout;
    }

    @Override
    protected void loadDataOnResume() {
        super.loadDataOnResume();
        // mTabsSetup stops the tabs from being added again on every resume; it belongs to the
        // instance, so a recreated activity builds them again.
        if (!mTabsSetup) {
            mTabsSetup = true;
            initTabs();
        }
    }

    private void initTabs() {
        // Each tab carries its fragment as its tag, so the listener can toggle visibility without
        // checking which tab fired.
        TabLayout.Tab scheduleTab = mTabLayout.newTab().setText(R.string.all_workouts).setTag(mScheduleFragment);
        TabLayout.Tab userScheduleTab = mTabLayout.newTab().setText(R.string.my_workouts).setTag(mUserScheduleFragment);

        mTabLayout.addTab(scheduleTab);
        mTabLayout.addTab(userScheduleTab);

        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setFragmentVisible((Fragment) tab.getTag(), true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                setFragmentVisible((Fragment) tab.getTag(), false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The listener is attached after the tabs are added, so the starting state is set
        // directly: all workouts shown, user schedule hidden.
        setFragmentVisible(mScheduleFragment, true);
        setFragmentVisible(mUserScheduleFragment, false);

        // When the intent asks for the user tab by default, selecting it fires the listener, which
        // hides the all-workouts fragment and shows the user schedule.
        if (getIntent() != null && getIntent().getExtras().getBoolean(EXTRA_IS_USER_SCHEDULE_TAB_DEFAULT))
            userScheduleTab.select();
    }

    /**
     * Toggling also sets the fragment's menu visibility, so only the visible tab contributes
     * options-menu items. Each tutorial flag starts its overlay at most once per activity
     * instance, the first time that fragment is made visible while it has a view.
     */
    private void setFragmentVisible(Fragment fragment, boolean visible) {
        if (fragment != null && fragment.getView() != null) {
            fragment.getView().setVisibility(visible ? View.VISIBLE : View.GONE);
            fragment.setMenuVisibility(visible);
            if (visible && fragment == mScheduleFragment && !mScheduleTutorialShown) {
                mScheduleTutorialShown = true;
                ScheduleTutorialController.init((ViewGroup) findViewById(android.R.id.content), fragment.getView());
            }
            if (visible && fragment == mUserScheduleFragment && !mUserScheduleTutorialShown) {
                mUserScheduleTutorialShown = true;
                UserScheduleTutorialController.init((ViewGroup) findViewById(android.R.id.content), fragment.getView());
            }
        }
    }

    @Override
    protected ScheduleActivityPresenter createPresenter() {
        // The presenter gets its club id from the same source as the fragments, so both refer to
        // the same club.
        return new ScheduleActivityPresenter(getClubId());
    }

    private long getClubId() {
        // Without an intent, the default club id stored in preferences is used. Otherwise the id
        // comes from the extras, and Bundle.getLong returns 0 if the extra is absent.
        return getIntent() == null ? Prefs.getLong(R.string.pref_default_club_id) : getIntent().getExtras().getLong(EXTRA_CLUB_ID);
    }

    void onClubLoaded(Club club) {
        setTitle(club.getTitle());
    }
}
