/*
 * Lets the user edit the schedule filter, by workout or by trainer, on two tabs whose fragments
 * come from the layout and are shown or hidden in place. onCreate loads the saved filter from
 * preferences and hands the same object to both fragments, so edits in either tab land in one
 * filter. Saving sets the filter's current type from the selected tab, writes it back to
 * preferences, posts a ScheduleFilterChangedEvent on the default event bus and closes the screen.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.InjectView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.models.ScheduleFilter;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.event.ScheduleFilterChangedEvent;
import com.elsanor.mobifitnessdemo.fragment.NavigationFragment;
import com.elsanor.mobifitnessdemo.fragment.ScheduleFilterByTrainerFragment;
import com.elsanor.mobifitnessdemo.fragment.ScheduleFilterByWorkoutFragment;
import com.elsanor.mobifitnessdemo.utils.Prefs;

import de.greenrobot.event.EventBus;

public class ScheduleFilterActivity extends BaseMvpActivity<ScheduleFilterPresenter> {
    private static final String EXTRA_CLUB_ID = "EXTRA_CLUB_ID";

    @InjectView(R.id.tabLayout)
    TabLayout mTabLayout;

    private ScheduleFilterByTrainerFragment mTrainersFragment;
    private ScheduleFilterByWorkoutFragment mWorkoutsFragment;

    private ScheduleFilter mFilter;

    /**
     * Position of the selected tab, 0 for workouts and 1 for trainers; it decides which filter
     * type is saved.
     */
    private int mCurrentTabIndex;

    public static Bundle getIntentExtras(long clubId) {
        Bundle b = new Bundle();
        b.putLong(EXTRA_CLUB_ID, clubId);
        return b;
    }

    @Override
    protected ScheduleFilterPresenter createPresenter() {
        return new ScheduleFilterPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_schedule_filter, NavigationFragment.NavigationItem.NONE, false);

        getToolbar().setNavigationIcon(R.drawable.ic_close_white_24dp);

        mFilter = Prefs.getScheduleFilter();

        // A filter of type NONE opens with morning, afternoon and evening all selected.
        if (mFilter.getCurrentType() == ScheduleFilter.Type.NONE) {
            mFilter.setPeriodSelected(ScheduleFilter.DayPeriod.MORNING, true);
            mFilter.setPeriodSelected(ScheduleFilter.DayPeriod.AFTERNOON, true);
            mFilter.setPeriodSelected(ScheduleFilter.DayPeriod.EVENING, true);
        }

        // Both fragments are looked up by their layout ids rather than added here.
        mTrainersFragment = (ScheduleFilterByTrainerFragment) getSupportFragmentManager().findFragmentById(R.id.trainersFragment);
        mWorkoutsFragment = (ScheduleFilterByWorkoutFragment) getSupportFragmentManager().findFragmentById(R.id.workoutsFragment);

        mTrainersFragment.setFilter(mFilter);
        mWorkoutsFragment.setFilter(mFilter);

        // Without the extra, the club id falls back to the default club id from preferences;
        // without an intent, the fragments get no club id at all.
        if (getIntent() != null) {
            mTrainersFragment.setClubId(getIntent().getLongExtra(EXTRA_CLUB_ID, Prefs.getLong(R.string.pref_default_club_id)));
            mWorkoutsFragment.setClubId(getIntent().getLongExtra(EXTRA_CLUB_ID, Prefs.getLong(R.string.pref_default_club_id)));
        }

        // At first only the workout fragment is visible, which matches the workout tab at position
        // 0; initTabs switches to trainers when needed.
        mTrainersFragment.getView().setVisibility(View.GONE);

        initTabs();
        attachToPresenter();
    }

    private void initTabs() {
        TabLayout.Tab workoutTab = mTabLayout.newTab()
                .setText(R.string.schedule_filter_by_workout)
                .setTag(mWorkoutsFragment);

        TabLayout.Tab trainerTab = mTabLayout.newTab()
                .setText(Config.getTutorStringResId(R.string.schedule_filter_by_trainer))
                .setTag(mTrainersFragment);

        mTabLayout.addTab(workoutTab);
        mTabLayout.addTab(trainerTab);

        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // mCurrentTabIndex changes only through selection events; until then it keeps its
                // initial 0, which is the workout tab's position.
                mCurrentTabIndex = tab.getPosition();
                Fragment fragment = (Fragment) tab.getTag();
                fragment.getView().setVisibility(View.VISIBLE);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                Fragment fragment = (Fragment) tab.getTag();
                fragment.getView().setVisibility(View.GONE);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Reopening a saved trainer filter selects the trainer tab and fires the listener, which
        // hides the workout fragment, shows the trainer one and sets mCurrentTabIndex to 1.
        if (mFilter.getCurrentType() == ScheduleFilter.Type.TRAINER)
            trainerTab.select();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.schedule_filter_activity_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_save:
                // Tab 0 saves WORKOUT only if workout filtering is enabled, and tab 1 saves
                // TRAINER only if trainer filtering is enabled; otherwise the type is NONE. For
                // example, saving on the trainer tab with trainer filtering disabled stores NONE,
                // even if workout choices remain in the filter.
                mFilter.setCurrentType(mCurrentTabIndex == 0 ? (mFilter.isWorkoutEnabled() ? ScheduleFilter.Type.WORKOUT : ScheduleFilter.Type.NONE) : (mFilter.isTrainerEnabled() ? ScheduleFilter.Type.TRAINER : ScheduleFilter.Type.NONE));
                Prefs.setScheduleFilter(mFilter);
                // The event is posted after the filter is saved, so receivers can read the new
                // value from preferences.
                EventBus.getDefault().post(new ScheduleFilterChangedEvent());
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected boolean toolbarHasElevation() {
        return false;
    }

    @Override
    protected int getViewAboveToolbarShadow() {
        return R.id.tabLayout;
    }
}
