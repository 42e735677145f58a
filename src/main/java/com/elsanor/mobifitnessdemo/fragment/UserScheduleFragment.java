/*
 * Shows one club's user schedule as a list of club workouts and personal workouts grouped under
 * day headers. getInstance puts the club id in the arguments. onActivityCreated builds the state
 * switcher, adapter and EventBus registration, then attaches the presenter and asks it for the
 * club. onResume, the two bus events and a successful toggle each show the loading state and ask
 * the presenter for the schedule. The presenter answers through onClubLoaded and onScheduleLoaded.
 * Row holders send their actions to the presenter and share one ScheduleViewHoldersController as
 * their listener.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.activity.AddPersonalWorkoutActivity;
import com.elsanor.mobifitnessdemo.activity.BaseMvpFragment;
import com.elsanor.mobifitnessdemo.activity.NotificationSettingsActivity;
import com.elsanor.mobifitnessdemo.activity.ScheduleItemActivity;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.database.PersonalScheduleItem;
import com.elsanor.mobifitnessdemo.database.ScheduleItem;
import com.elsanor.mobifitnessdemo.event.OneUserScheduleItemChangedEvent;
import com.elsanor.mobifitnessdemo.event.PersonalScheduleChangedEvent;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.TimeUtils;
import com.elsanor.mobifitnessdemo.utils.Utils;
import com.elsanor.mobifitnessdemo.utils.ViewStateSwitcher;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;
import com.elsanor.mobifitnessdemo.views.SlidingListItemLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class UserScheduleFragment extends BaseMvpFragment<UserSchedulePresenter> {
    /**
     * Every load reads the club id back from the arguments, so the fragment has to be built with
     * getInstance.
     */
    private static final String PARAM_CLUB_ID = "club_id";
    /**
     * Matched in onActivityResult to spot the return from the add-personal-workout screen.
     */
    private static final int REQUEST_ADD_PERSONAL_WORKOUT = 0;
    @InjectView(R.id.listView)
    ListView mListView;
    @InjectView(R.id.addPersonalWorkoutButton)
    Button mAddPersonalWorkoutButton;
    private ScheduleAdapter mAdapter;
    private ViewStateSwitcher mViewStateSwitcher;
    private boolean mUpdateDataOnResume = true;
    /**
     * Stays null until the presenter calls onClubLoaded. onActivityResult chooses its dialog by
     * whether this is set.
     */
    private Club mClub;

    public UserScheduleFragment() {
        super();
    }

    public static UserScheduleFragment getInstance(long clubId) {
        Bundle args = new Bundle();
        args.putLong(PARAM_CLUB_ID, clubId);
        UserScheduleFragment fragment = new UserScheduleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected UserSchedulePresenter createPresenter() {
        return new UserSchedulePresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call, onCreateOptionsMenu would never run and the notification settings
        // item would not appear.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_user_schedule, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        styleViews();
        // Needs the injected list, so it must come after super.onActivityCreated has run.
        mViewStateSwitcher = ViewStateSwitcher.createStandardSwitcher(getActivity(), mListView, true);
        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.user_schedule_empty_state, null);
        // The empty-state hint changes with whether favourites can be added. When they can, the
        // text comes from a club-specific string resource.
        if ( !Config.isAddFavouritesEnabled() ){
            ((TextView)emptyView.findViewById(R.id.schedule_empty_state_add_description)).setText(R.string.schedule_empty_state_add_description_no_favorites);
        }else {
            ((TextView)emptyView.findViewById(R.id.schedule_empty_state_add_description)).setText(Config.getClubStringResId(R.string.schedule_empty_state_add_description));
        }
        // Registered as "empty", the name onScheduleLoaded switches to when the list has no items.
        mViewStateSwitcher.addViewState("empty", emptyView);
        mAdapter = new ScheduleAdapter();
        mListView.setAdapter(mAdapter);
        // Registered only after the switcher and adapter exist, because the event handlers use
        // both. The matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        attachToPresenter();
        // The presenter must be attached first, because its reply arrives through onClubLoaded.
        getPresenter().loadClub(getArguments().getLong(PARAM_CLUB_ID));
    }

    private void styleViews() {
        // When personal workouts are disabled, the button is hidden and left unstyled.
        if (Config.isAddPersonalEnabled()) {
            Drawable leftDrawable = ViewUtils.getTintedDrawable(getActivity(), R.drawable.ic_add_white_24dp, Prefs.getColorSettings().getButtonTextColor());
            mAddPersonalWorkoutButton.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
            ViewUtils.setBackground(mAddPersonalWorkoutButton, ViewUtils.makeTouchFeedbackDrawable(getActivity(), Prefs.getColorSettings().getAccentColor()));
            mAddPersonalWorkoutButton.setTextColor(Prefs.getColorSettings().getButtonTextColor());
        } else {
            mAddPersonalWorkoutButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the add-workout screen, so the list is
        // always reloaded there.
        loadSchedule(getArguments().getLong(PARAM_CLUB_ID));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.user_schedule_fragment_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.menu_notification_settings:
                Intent intent = new Intent(getActivity(), NotificationSettingsActivity.class);
                startActivity(intent);
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    void onClubLoaded(Club club) {
        mClub = club;
    }

    private void loadSchedule(long clubId) {
        // The loading state shows until the presenter calls onScheduleLoaded.
        mViewStateSwitcher.switchToLoading(false);
        getPresenter().loadSchedule();
    }

    void onScheduleLoaded(List<UserSchedulePresenter.UserScheduleItem> items) {
        mAdapter.setItems(items);
        // With no items the "empty" view shows; otherwise the "main" state shows the list.
        mViewStateSwitcher.switchToState(items.isEmpty() ? "empty" : "main", true);
    }

    /**
     * Does the same as loadSchedule, without reading the club id.
     */
    public void onEventMainThread(OneUserScheduleItemChangedEvent event) {
        mViewStateSwitcher.switchToLoading(false);
        getPresenter().loadSchedule();
    }

    public void onEventMainThread(PersonalScheduleChangedEvent event) {
        loadSchedule(getArguments().getLong(PARAM_CLUB_ID));
    }

    @OnClick(R.id.addPersonalWorkoutButton)
    public void onAddPersonalWorkoutClicked() {
        Intent intent = AddPersonalWorkoutActivity.createIntent(getActivity(), getArguments().getLong(PARAM_CLUB_ID));
        startActivityForResult(intent, REQUEST_ADD_PERSONAL_WORKOUT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the add screen is handled here. Every other result goes to
        // the superclass.
        if (requestCode == REQUEST_ADD_PERSONAL_WORKOUT && resultCode == Activity.RESULT_OK) {
            showSnackbar(R.string.workout_added_to_user_schedule_toast);
            // With the club loaded, the presenter is given its phone for the pre-entry call
            // dialog; otherwise it shows the rate dialog.
            if (mClub != null) {
                getPresenter().showPreEntryCallDialog(mClub.getPhone());
            } else {
                getPresenter().showRateDialog();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void updateDataOnResume() {
        mUpdateDataOnResume = true;
    }

    /**
     * Reloads so the toggled workout appears or disappears, then confirms by whether it is now
     * subscribed.
     */
    public void onToggleUserScheduleSuccess(boolean isSubscribed) {
        loadSchedule(getArguments().getLong(PARAM_CLUB_ID));
        showSnackbar(isSubscribed ?
                R.string.workout_added_to_user_schedule_toast :
                R.string.workout_removed_from_user_schedule_toast);
    }

    /**
     * Flattens the presenter's items into one list of header rows and workout rows. It also keeps
     * all the row holders it creates in one shared controller.
     */
    private class ScheduleAdapter extends BaseAdapter {
        private final List<AdapterItem> mItems = new ArrayList<AdapterItem>();
        private final ScheduleViewHoldersController mHoldersController = new ScheduleViewHoldersController();

        /**
         * A header is added whenever an item's day differs from the previous item's, so one header
         * per day needs input sorted by date. For example, Mon 10:00, Mon 18:00, Tue 9:00 gives
         * five rows: the Mon header, two items, the Tue header, one item. The day starts at the
         * epoch, so the first item gets a header unless it falls on that same day. Empty input
         * clears the list, and the adapter still notifies the list.
         */
        public void setItems(List<UserSchedulePresenter.UserScheduleItem> data) {
            mItems.clear();
            if (!data.isEmpty()) {
                // Prints a header such as "Mon, 5 March" in the default locale.
                DateTimeFormatter format = DateTimeFormat.forPattern("EEE, d MMMM");
                DateTime day = new DateTime(0L);
                for (UserSchedulePresenter.UserScheduleItem item : data) {
                    if (!TimeUtils.isSameDay(day, item.getDate())) {
                        day = item.getDate();
                        String header = format.print(day);
                        mItems.add(new AdapterItem(null, header, null));
                    }
                    mItems.add(new AdapterItem(item.item, null, item.personalItem));
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public AdapterItem getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            AdapterItem item = getItem(position);
            // Header rows all report id 0. Workout rows report the club item's id, or the personal
            // item's id when there is no club item.
            return item.header != null ? 0L : item.item != null ? item.item.getId() : item.personalItem.getId();
        }

        @Override
        public int getViewTypeCount() {
            // Must match the three values from getItemViewType. ListView reuses convertView only
            // within the same type, which keeps the casts in the three view builders valid.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            AdapterItem item = getItem(position);
            // 0 for headers, 1 for club workouts, 2 for personal workouts. A row with both items
            // counts as a club workout.
            return item.header != null ? 0 : item.item != null ? 1 : 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AdapterItem item = getItem(position);
            return item.header != null ? getHeaderView(item.header, convertView, parent) :
                    item.item != null ? getScheduleView(item.item, convertView, parent) :
                            getPersonalScheduleView(item.personalItem, convertView, parent);
        }

        private View getScheduleView(ScheduleItem item, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row gets its holder created, registered with the controller and stored in the
            // tag. A recycled row reuses the holder from its tag and only rebinds it.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_schedule, parent, false);
                holder = new ViewHolder((SlidingListItemLayout) convertView, mHoldersController);
                // Holders are added to the controller as rows are inflated, and none is removed in
                // the shown code.
                mHoldersController.addViewHolder(holder);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.setItem(item);
            return convertView;
        }

        private View getHeaderView(String header, View convertView, ViewGroup parent) {
            TextView view = (TextView) convertView;
            if (view == null) {
                view = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.list_subheader, parent, false);
            }
            view.setText(header);
            return view;
        }

        private View getPersonalScheduleView(PersonalScheduleItem item, View convertView, ViewGroup parent) {
            PersonalScheduleItemViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_personal_schedule, parent, false);
                holder = new PersonalScheduleItemViewHolder((SlidingListItemLayout) convertView, mHoldersController);
                mHoldersController.addViewHolder(holder);
                convertView.setTag(holder);
            } else {
                holder = (PersonalScheduleItemViewHolder) convertView.getTag();
            }
            holder.setItem(item);
            return convertView;
        }

    }

    /**
     * A club-workout row that reuses the base schedule row and hides its colour line.
     */
    class ViewHolder extends ScheduleItemViewHolder {
        public ViewHolder(SlidingListItemLayout view, ScheduleViewHolderListener listener) {
            super(view, listener);
            colorLine.setVisibility(View.GONE);
        }

        @Override
        protected boolean showInUserScheduleAsDelete() {
            // Returns true because every club workout in this list is already in the user
            // schedule.
            return true;
        }

        @OnClick(R.id.addToCalendarButton)
        public void onAddToCalendarClicked() {
            // Opens the calendar for the item's source id, closes the row's action area, and
            // reports "reminder" points to the presenter.
            Utils.startCalendarInsertEvent(getActivity(), item.getSourceId());
            root.animateContent(false);
            getPresenter().addPoints("reminder");
        }

        @OnClick(R.id.addToUserScheduleButton)
        public void onAddToUserScheduleClicked() {
            // Asks the presenter to toggle this workout by source id, then closes the row's action
            // area.
            getPresenter().toggleUserSchedule(item.getSourceId());
            root.animateContent(false);
        }

        @OnClick(R.id.content)
        public void onContentClicked() {
            Intent intent = new Intent(getActivity(), ScheduleItemActivity.class);
            intent.putExtras(ScheduleItemActivity.getIntentExtras(item.getSourceId()));
            startActivity(intent);
        }

    }

    /**
     * A header row sets only header. A workout row sets item and personalItem from a presenter
     * item. The adapter's type and id logic prefers item when both are set.
     */
    private static class AdapterItem {
        public final ScheduleItem item;
        public final String header;
        public final PersonalScheduleItem personalItem;

        public AdapterItem(ScheduleItem item, String header, PersonalScheduleItem personalItem) {
            this.item = item;
            this.header = header;
            this.personalItem = personalItem;
        }
    }

    /**
     * Binds and styles a personal-workout row. It listens for the row's slide so it can report
     * revealed buttons to the shared listener.
     */
    class PersonalScheduleItemViewHolder implements ScheduleViewHolder, SlidingListItemLayout.SlidingListItemListener {
        SlidingListItemLayout root;
        @InjectView(R.id.content)
        View content;
        @InjectView(R.id.time)
        TextView time;
        @InjectView(R.id.title)
        TextView title;
        @InjectView(R.id.trainer)
        TextView trainer;
        @InjectView(R.id.removeButton)
        ImageButton removeButton;
        @InjectView(R.id.addToCalendarButton)
        ImageButton addToCalendarButton;
        private ScheduleViewHolderListener listener;
        protected PersonalScheduleItem item;

        public PersonalScheduleItemViewHolder(SlidingListItemLayout view, ScheduleViewHolderListener listener) {
            this.root = view;
            this.listener = listener;
            // Fields are null until this call, so every styling line below must follow it.
            ButterKnife.inject(this, root);
            ViewUtils.setBackground(removeButton, ViewUtils.makeTouchFeedbackDrawable(root.getContext(), Prefs.getColorSettings().getWarningColor()));
            ViewUtils.setBackground(addToCalendarButton, ViewUtils.makeTouchFeedbackDrawable(root.getContext(), Prefs.getColorSettings().getAccent100Color()));
            content.setBackgroundColor(Prefs.getColorSettings().getWindowBackgroundColor());
            // Lets the sliding layout call onActionButtonsRevealed on this holder.
            root.setListener(this);
        }

        public void setItem(PersonalScheduleItem item) {
            this.item = item;
            // A recycled row may still have the previous item's buttons open, so they are closed
            // before new data is shown.
            hideActionButtons();
            // The row shows the date in the current time zone, while the calendar entry uses
            // getRealDate's millis.
            time.setText(TimeUtils.formatScheduleTime(item.getDateInCurrentTimeZone()));
            title.setText(R.string.personal_workout);
            trainer.setText(item.getTrainer());
        }

        @OnClick(R.id.removeButton)
        public void onRemoveClicked() {
            getPresenter().removePersonalWorkout(item);
        }

        @OnClick(R.id.addToCalendarButton)
        public void onAddToCalendarClicked() {
            // The insert intent sets only a begin time and a title; the calendar screen fills in
            // the rest.
            Intent intent = new Intent(Intent.ACTION_INSERT)
                    .setData(CalendarContract.Events.CONTENT_URI)
                    .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, item.getRealDate().getMillis())
                    .putExtra(CalendarContract.Events.TITLE, getString(R.string.personal_workout));
            Utils.startCalendarActivity(getActivity(), intent);
            root.animateContent(false);
            // Uses the same "reminder" points key as the club-workout calendar button.
            getPresenter().addPoints("reminder");
        }

        @Override
        public void hideActionButtons() {
            root.animateContent(false);
        }

        @Override
        public void onActionButtonsRevealed() {
            // Passes this holder so the shared listener knows which row opened its buttons.
            listener.onActionButtonsRevealed(this);
        }

    }
}
