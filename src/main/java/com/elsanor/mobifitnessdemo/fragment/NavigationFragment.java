/*
 * Builds a navigation drawer with three parts: a header showing the franchise title that selects
 * HOME, a scrolling top list of feature items chosen by Config flags, and a bottom list of
 * notifications, feedback and about. makeItem builds each row's data, and addItem inflates the
 * row, marks it selected when it matches mCurrentItem and forwards clicks to the
 * NavigationListener. updateItems clears and rebuilds both lists. It runs when the activity is
 * created and on login and logout events from EventBus, which stays registered from onCreate to
 * onDestroy. Unread notification events only refresh the counter badge.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.activity.BaseMvpFragment;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.event.UnreadNotificationCountChangedEvent;
import com.elsanor.mobifitnessdemo.event.UserLoggedInEvent;
import com.elsanor.mobifitnessdemo.event.UserLoggedOutEvent;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.ThemeUtils;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;
import com.elsanor.mobifitnessdemo.views.NotificationCounterView;

import de.greenrobot.event.EventBus;

public class NavigationFragment extends BaseMvpFragment<NavigationPresenter> {

    /**
     * Identifies the destination passed to the listener; NONE is the starting current item, so no
     * row starts selected.
     */
    public enum NavigationItem {
        HOME,
        SCHEDULE,
        NEWS,
        CLUBS,
        TEAM,
        PROFILE,
        ACHIEVEMENTS,
        POINTS,
        FEEDBACK,
        ABOUT,
        NONE,
        TRAINERS,
        MY_SCHEDULE,
        NOTIFICATIONS,
        CUSTOM_PAGE,
        SHOPPING_ONLINE
    }

    /**
     * Receives the item of a clicked row, or HOME when the header is clicked; with no listener
     * set, clicks are ignored.
     */
    public interface NavigationListener {
        void onNavigationItemSelected(NavigationItem item);
    }

    /**
     * Assigned by NavigationFragment$$ViewInjector and set back to null by its reset.
     */
    @InjectView(R.id.navigationContainer) ViewGroup mNavigationContainer;
    @InjectView(R.id.topList)             ViewGroup mTopList;
    @InjectView(R.id.bottomList)          ViewGroup mBottomList;
    @InjectView(R.id.navigation_top_list_scroll_view) ScrollView mTopListScrollView;

    private NavigationListener mListener;

    /**
     * Compared with each row's item only while rows are built.
     */
    private NavigationItem mCurrentItem = NavigationItem.NONE;
    /**
     * Null until addNotificationsItem runs, hence the check in updateNotificationCounter; each
     * rebuild replaces it with the new row's counter.
     */
    private NotificationCounterView mNotificationCounter;
    private TextView mDrawerTitle;


    @Override
    protected NavigationPresenter createPresenter() {
        return new NavigationPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The onEventMainThread handlers below receive events from here until onDestroy
        // unregisters them.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_navigation, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: addListHeader must run before mDrawerTitle is used, since it assigns that
        // field.
        mNavigationContainer.setBackgroundColor(Prefs.getColorSettings().getWindowBackgroundColor());
        addListHeader();
        updateItems();
        mDrawerTitle.setText(mFranchiseSettings.getFranchise().getTitle());
        // updateItems clears both lists first, so this second call replaces the rows rather than
        // duplicating them.
        updateItems();
    }

    /**
     * Rebuilds both lists, which also recreates the notifications counter.
     */
    public void onEventMainThread(UserLoggedInEvent event) {
        updateItems();
    }

    public void onEventMainThread(UserLoggedOutEvent event) {
        updateItems();
    }

    /**
     * Only the badge changes; the lists are not rebuilt.
     */
    public void onEventMainThread(UnreadNotificationCountChangedEvent event) {
        updateNotificationCounter();
    }

    public NavigationItem getCurrentItem() {
        return mCurrentItem;
    }

    /**
     * Only stores the value; rows already shown keep their old selected state until updateItems
     * runs.
     */
    public void setCurrentItem(NavigationItem currentItem) {
        mCurrentItem = currentItem;
    }

    public void setListener(NavigationListener listener) {
        mListener = listener;
    }

    private void addListHeader() {
        // Inflated without attaching, then inserted at index 0 so it sits above the lists.
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.drawer_header, mNavigationContainer, false);
        View content = header.findViewById(R.id.content);
        // Uses a touch feedback background built from the primary color. Clicking selects HOME,
        // which has no row of its own.
        ViewUtils.setBackground(content, ViewUtils.makeTouchFeedbackDrawable(getActivity(), Prefs.getColorSettings().getPrimaryColor()));
        content.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onNavigationItemSelected(NavigationItem.HOME);
            }
        });

        mDrawerTitle = (TextView) header.findViewById(R.id.drawerTitle);
        mNavigationContainer.addView(header, 0);
    }

    private void updateItems() {
        // Clearing first makes each call fully replace the rows. News and clubs are always in the
        // top list, and every other top item depends on its Config flag.
        mTopList.removeAllViews();
        mBottomList.removeAllViews();

        if (Config.isScheduleEnabled()) {
            addTopItem(makeItem(NavigationItem.SCHEDULE, R.string.drawer_schedule, R.drawable.ic_calendar_check_grey600_24dp));
        }

        if (Config.isMyScheduleEnabled()) {
            addTopItem(makeItem(NavigationItem.MY_SCHEDULE, R.string.my_workouts, R.drawable.ic_my_classes_black_24px));
        }

        addTopItem(makeItem(NavigationItem.NEWS, R.string.drawer_news, R.drawable.ic_newspaper_grey600_24dp));
        // isSingleClub chooses the label: a club count of 0 or 1 uses drawer_single_club and 2 or
        // more uses drawer_clubs, both passed through Config.getClubStringResId.
        addTopItem(makeItem(NavigationItem.CLUBS, getPresenter().isSingleClub() ? Config.getClubStringResId(R.string.drawer_single_club) : Config.getClubStringResId(R.string.drawer_clubs), R.drawable.ic_club_24dp));

        if (Config.isCoachScreenNeeded()) {
            addTopItem(makeItem(NavigationItem.TRAINERS, Config.getTutorStringResId(R.string.club_trainers), R.drawable.ic_instructors_black_24px));
        }

        if (Config.isProfileEnabled()) {
            addTopItem(makeItem(NavigationItem.PROFILE, R.string.drawer_profile, R.drawable.ic_account_circle_grey600_24dp));
        }

        if (Config.isShoppingOnlineScreenEnabled()) {
            addTopItem(makeItem(NavigationItem.SHOPPING_ONLINE, R.string.drawer_shopping_online, R.drawable.ic_commercial_24dp));
        }

        if (Config.isPointsEnabled()) {
            addTopItem(makeItem(NavigationItem.POINTS, R.string.drawer_user_points, R.drawable.ic_user_points_24dp));
        }

        if (Config.isAchievementsEnabled()) {
            addTopItem(makeItem(NavigationItem.ACHIEVEMENTS, R.string.drawer_achievements, R.drawable.ic_achievements_24dp));
        }

        // Needs both the flag and a custom page URL; TextUtils.isEmpty treats null and "" alike,
        // so either hides the item.
        if (Config.isCustomPageEnabled() && !TextUtils.isEmpty(mFranchiseSettings.getFranchise().getCustomPageUrl())) {
            addTopItem(makeItem(NavigationItem.CUSTOM_PAGE, R.string.drawer_custom_page, R.drawable.ic_description_white_24dp));
        }

        // Notifications always comes first in the bottom list, using its own layout that holds the
        // counter, followed by feedback and about.
        addNotificationsItem(makeItem(NavigationItem.NOTIFICATIONS, R.string.drawer_notifications, R.drawable.ic_comment_check_grey600_24dp));
        if (Config.isFeedbackEnabled()) {
            addBottomItem(makeItem(NavigationItem.FEEDBACK, R.string.drawer_feedback, R.drawable.ic_email_white_24dp));
        }
        addBottomItem(makeItem(NavigationItem.ABOUT, R.string.drawer_about, R.drawable.ic_information_grey600_24dp));
    }

    private NavigationItemInfo makeItem(NavigationItem item, int title, int icon) {
        // mutate stops the tint from affecting other users of the same drawable resource, and wrap
        // lets DrawableCompat apply the tint list.
        Drawable drawable = DrawableCompat.wrap(ViewUtils.getDrawable(getActivity(), icon).mutate());
        DrawableCompat.setTintList(drawable, ThemeUtils.drawerIconColor());
        // The title is resolved to text here, so NavigationItemInfo carries a string, not a
        // resource ID.
        return new NavigationItemInfo(item, getString(title), drawable);
    }

    private void addBottomItem(NavigationItemInfo item) {
        addItem(item, R.layout.item_navigation, mBottomList);
    }

    private void addTopItem(NavigationItemInfo item) {
        View v = addItem(item, R.layout.item_navigation, mTopList);
        // scroll down so the selected item is visible
        if (mCurrentItem == item.item && !ViewUtils.isViewInScrollViewVisible(v, mTopListScrollView)) {
            mTopListScrollView.fullScroll(ScrollView.FOCUS_DOWN);
        }
    }

    private void addNotificationsItem(NavigationItemInfo item) {
        // Only the counter view inside the new row is kept.
        mNotificationCounter = (NotificationCounterView) addItem(item, R.layout.item_navigation_notifications, mBottomList).findViewById(R.id.notificationCounter);
        updateNotificationCounter();
    }

    private void updateNotificationCounter() {
        if (mNotificationCounter != null) {
            int count = Prefs.getUnreadNotificationCount();
            // Zero hides the badge entirely; any other count, for example 3, shows it with the
            // text "3".
            if (count == 0) {
                mNotificationCounter.setVisibility(View.GONE);
            } else {
                mNotificationCounter.setVisibility(View.VISIBLE);
                mNotificationCounter.setText( count + "");
            }
        }
    }

    private View addItem(NavigationItemInfo item, int layoutId, ViewGroup container) {
        // Returns the row after adding it, so addTopItem can test its visibility and
        // addNotificationsItem can find the counter.
        View view = LayoutInflater.from(getActivity()).inflate(layoutId, container, false);
        ViewHolder holder = new ViewHolder(view);
        holder.icon.setImageDrawable(item.icon);
        holder.title.setText(item.title);
        // Icon and title both get the selected state when this row's item equals mCurrentItem.
        holder.icon.setSelected(item.item == mCurrentItem);
        holder.title.setSelected(item.item == mCurrentItem);
        ViewUtils.setBackground(view, ViewUtils.getSelectableItemBackground(getActivity()));

        // The lambda captures item, so each row reports its own NavigationItem.
        view.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onNavigationItemSelected(item.item);
            }
        });
        container.addView(view);
        return view;
    }

    /**
     * Every layout passed to addItem, including the notifications layout, must contain both the
     * title and icon IDs, or injection fails.
     */
    static class ViewHolder {
        @InjectView(R.id.title) TextView title;
        @InjectView(R.id.icon) ImageView icon;

        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
            title.setTextColor(ThemeUtils.drawerTextColor());
        }
    }

    /**
     * Pairs an item with its resolved title and tinted icon for addItem.
     */
    static class NavigationItemInfo {
        public NavigationItem item;
        public String title;
        public Drawable icon;

        public NavigationItemInfo(NavigationItem item, String title, Drawable icon) {
            this.item = item;
            this.title = title;
            this.icon = icon;
        }
    }
}
