/*
 * Shows one club's workouts for a single day: a week strip picks the day, and a list shows that
 * day's items, each with sliding action buttons. The club id is stored in the fragment arguments
 * and read by createPresenter and by the filter menu. The package-private methods onClubLoaded,
 * onScheduleLoaded and onEmptyScheduleLoaded take loaded data and push it into the week view and
 * the list adapter. onActivityCreated builds the state switcher and the adapter, so it has to run
 * before any load. onResume clears the presenter cache and reloads the current day. EventBus
 * events about filter or user-schedule changes also trigger reloads.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.activity.BaseMvpFragment;
import com.elsanor.mobifitnessdemo.activity.ScheduleFilterActivity;
import com.elsanor.mobifitnessdemo.activity.ScheduleItemActivity;
import com.elsanor.mobifitnessdemo.api.models.ScheduleFilter;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.database.ScheduleItem;
import com.elsanor.mobifitnessdemo.event.ScheduleFilterChangedEvent;
import com.elsanor.mobifitnessdemo.event.UserScheduleChangedEvent;
import com.elsanor.mobifitnessdemo.utils.DrawerDrawable;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.TimeUtils;
import com.elsanor.mobifitnessdemo.utils.Utils;
import com.elsanor.mobifitnessdemo.utils.ViewStateSwitcher;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;
import com.elsanor.mobifitnessdemo.views.SlidingListItemLayout;
import com.elsanor.mobifitnessdemo.views.WeekView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class ScheduleFragment extends BaseMvpFragment<SchedulePresenter> {

    /**
     * Argument key for the club id. It is read back both when the presenter is created and when
     * the filter screen is opened.
     */
    private static final String PARAM_CLUB_ID = "club_id";

    /**
     * Set by ScheduleFragment$$ViewInjector from R.id.listView, and set back to null by its reset.
     */
    ListView mListView;

    WeekView mWeekView;

    private ViewStateSwitcher mViewStateSwitcher;
    /**
     * Stays null until onClubLoaded. Until then, updateWeekViewRange uses the device clock and
     * zone.
     */
    private Club mClub;
    private ScheduleAdapter mAdapter;

    /**
     * Passes the id through arguments rather than a field, because Android keeps fragment
     * arguments when it recreates the fragment.
     */
    public static ScheduleFragment getInstance(long clubId) {
        Bundle args = new Bundle();
        args.putLong(PARAM_CLUB_ID, clubId);

        ScheduleFragment fragment = new ScheduleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected SchedulePresenter createPresenter() {
        // Relies on the arguments set by getInstance. A fragment built with the bare constructor
        // has null arguments, and this call would fail.
        return new SchedulePresenter(getArguments().getLong(PARAM_CLUB_ID));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call, the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_schedule, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Wraps the list, so the list view must already be bound at this point. The extra empty
        // state added on the next line is the "empty" state that onScheduleLoaded switches to.
        mViewStateSwitcher = ViewStateSwitcher.createStandardSwitcher(getActivity(), mListView, true);
        ViewStateSwitcher.addEmptyStateViewToSwitcher(mViewStateSwitcher, getActivity());
        mAdapter = new ScheduleAdapter();
        mListView.setAdapter(mAdapter);

        mWeekView.setCurrentDay(new DateTime());
        // Each time the week view fires its listener, the schedule for the week view's current day
        // is reloaded.
        mWeekView.setListener(() -> loadDaySchedule());

        // Registration here is paired with unregister in onDestroy. The onEventMainThread methods
        // then receive the filter and user-schedule events on the main thread.
        EventBus.getDefault().register(this);

        // Attaches before the first presenter request, so the fragment is already in place when
        // the club it asks for arrives.
        attachToPresenter();
        getPresenter().loadClub();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the menu through onCreateOptionsMenu, so the filter icon reflects a filter
        // changed on ScheduleFilterActivity.
        getActivity().invalidateOptionsMenu();
        // The cache is cleared before the range is updated and the day is loaded, so returning to
        // this screen fetches the day again instead of reusing old results.
        getPresenter().clearCache();
        updateWeekViewRange();
        loadDaySchedule();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.schedule_fragment_menu, menu);
        // There are three cases. If filtering is disabled, the item is hidden. If a filter type
        // other than NONE is active, the icon is replaced. Otherwise the icon from the menu
        // resource stays.
        if (!Config.isScheduleFilterEnabled()) {
            menu.findItem(R.id.menu_filter).setVisible(false);
        } else if (!Prefs.getScheduleFilter().getCurrentType().equals(ScheduleFilter.Type.NONE)) {
            DrawerDrawable drawerDrawable = new DrawerDrawable(getActivity(), R.drawable.ic_filter_white_24dp, 0);
            // The counter is forced to show, which marks an active filter even though no count is
            // given.
            drawerDrawable.setAlwaysShowCounter(true);
            menu.findItem(R.id.menu_filter).setIcon(drawerDrawable);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.menu_filter:
                // The club's id comes from the arguments, so this works before onClubLoaded.
                startActivity(new Intent(getActivity(), ScheduleFilterActivity.class)
                        .putExtras(ScheduleFilterActivity.getIntentExtras(getArguments().getLong(PARAM_CLUB_ID))));
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    final void loadDaySchedule() {
        // Shows the loading state first. onScheduleLoaded later switches to "main" or "empty".
        mViewStateSwitcher.switchToLoading(false);
        getPresenter().loadSchedule(mWeekView.getCurrentDay(), false);
    }

    private void updateWeekViewRange() {
        DateTime firstDay;
        // With a club, the date is now in the club's zone, with its fields kept but relabelled to
        // the device zone. For example, at 22:00 Monday on a UTC device and a UTC+3 club, firstDay
        // reads 01:00 Tuesday, so the range starts on the club's day.
        if (mClub != null) {
            firstDay = new DateTime(mClub.getDateTimeZone()).withZoneRetainFields(DateTimeZone.getDefault());
        } else {
            firstDay = new DateTime();
        }
        mWeekView.updateDateRange(firstDay);
    }

    void onClubLoaded(Club club) {
        mClub = club;
        updateWeekViewRange();
    }

    void onScheduleLoaded(DateTime day, List<ScheduleItem> items) {
        // Drops a response for a day the user has already left. Without this check, a slow load
        // could overwrite the list for the newly selected day.
        if (TimeUtils.isSameDay(day, mWeekView.getCurrentDay())) {
            mAdapter.setItems(items);
            // The list stays in place either way. Only the switcher decides whether the empty view
            // or the list is shown.
            mViewStateSwitcher.switchToState(items.isEmpty() ? "empty" : "main", true);
        }
    }

    void onEmptyScheduleLoaded(DateTime day) {
        mWeekView.setLastWeek(day);
    }

    public void onEventMainThread(ScheduleFilterChangedEvent e) {
        loadDaySchedule();
    }

    public void onEventMainThread(UserScheduleChangedEvent e) {
        // Clears the cache and reloads without switching to the loading state, so the list stays
        // visible while the changed subscription status is fetched.
        getPresenter().clearCache();
        getPresenter().loadSchedule(mWeekView.getCurrentDay(), true);
    }

    /**
     * Picks the added or removed message from the new state. It then reloads the current day
     * without the loading view and without clearing the cache.
     */
    public void onToggleUserScheduleSuccess(boolean subscribed) {
        int resId;
        if (subscribed) {
            resId = R.string.workout_added_to_user_schedule_toast;
        } else {
            resId = R.string.workout_removed_from_user_schedule_toast;
        }
        showSnackbar(resId);

        getPresenter().loadSchedule(mWeekView.getCurrentDay(), false);
    }

    private class ScheduleAdapter extends BaseAdapter {

        /**
         * setItems copies the given list into this one, so later changes to the caller's list do
         * not reach the adapter until setItems is called again.
         */
        private final List<ScheduleItem> mItems = new ArrayList<>();
        /**
         * One controller is shared by all holders of this adapter. Each new holder is registered
         * with it and also receives it as its listener.
         */
        private final ScheduleViewHoldersController mHoldersController = new ScheduleViewHoldersController();

        public void setItems(List<ScheduleItem> data) {
            mItems.clear();
            mItems.addAll(data);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public ScheduleItem getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return getItem(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ScheduleItem item = getItem(position);

            ViewHolder holder;
            // Inflates and registers a holder only for a new row view. A recycled view brings its
            // holder back through the tag, so each holder is added to the controller only once.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_schedule, parent, false);
                holder = new ViewHolder((SlidingListItemLayout) convertView, mHoldersController);
                mHoldersController.addViewHolder(holder);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Rebinds on every call, because a recycled holder still shows the previous item.
            holder.setItem(item);
            return convertView;
        }
    }

    /**
     * An inner, non-static class, so that its click handlers can reach the fragment's activity and
     * presenter.
     */
    class ViewHolder extends ScheduleItemViewHolder {

        public ViewHolder(SlidingListItemLayout view, ScheduleViewHolderListener listener) {
            super(view, listener);
        }

        public void onAddToCalendarClicked() {
            Utils.startCalendarInsertEvent(getActivity(), item.getSourceId());
            // Slides the row's action buttons closed after the calendar insert has been started.
            // It then reports a "reminder" points action to the presenter.
            root.animateContent(false);

            getPresenter().addPoints("reminder");
        }

        public void onAddToUserScheduleClicked() {
            // Sends the item's source id rather than its row id. The row is closed right away,
            // without waiting for the toggle to finish.
            getPresenter().toggleUserSchedule(item.getSourceId());
            root.animateContent(false);
        }

        public void onContentClicked() {
            startActivity(new Intent(getActivity(), ScheduleItemActivity.class)
                    .putExtras(ScheduleItemActivity.getIntentExtras(item.getSourceId())));
        }

        @Override
        public void setItem(ScheduleItem scheduleItem) {
            // Runs after the base binding and, when favourites are enabled, replaces the button
            // colours taken from the view model. A subscribed item gets an accent background with
            // a white star, and an unsubscribed one gets the window background with the icon
            // colour.
            super.setItem(scheduleItem);
            if (Config.isAddFavouritesEnabled()) {
                int backColor;
                if (scheduleItem.isSubscribed()) {
                    backColor = Prefs.getColorSettings().getAccentColor();
                } else {
                    backColor = Prefs.getColorSettings().getWindowBackgroundColor();
                }
                ViewUtils.setBackground(addToUserScheduleButton, ViewUtils.makeTouchFeedbackDrawable(root.getContext(),
                        backColor));

                int color = scheduleItem.isSubscribed() ? Color.WHITE : Prefs.getColorSettings().getIconColor();
                addToUserScheduleButton.setImageDrawable(ViewUtils.getTintedDrawable(root.getContext(),
                        R.drawable.ic_star_24dp,
                        color));
            } else {
                addToUserScheduleButton.setVisibility(View.GONE);
            }
        }
    }
}
