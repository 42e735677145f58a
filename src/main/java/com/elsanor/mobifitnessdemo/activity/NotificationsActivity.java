/*
 * Lists the user's notifications under the drawer's notifications item, switching between the
 * loading, list, empty and error states. Each resume, and each retry from the error view, shows
 * loading and asks the presenter to load. The presenter answers through onNotificationsLoaded or
 * onNotificationsLoadFailure. Rows are read-only and show each message with its date and time.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.database.UserNotificationModel;
import com.elsanor.mobifitnessdemo.fragment.NavigationFragment;
import com.elsanor.mobifitnessdemo.utils.ViewStateSwitcher;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's notifications to the user, newest first. Loading them marks them all read, which
 * clears the unread count on the drawer.
 */
public class NotificationsActivity extends BaseMvpActivity<NotificationsPresenter> {

    @InjectView(R.id.listView)
    ListView mListView;

    private NotificationsAdapter mAdapter;
    private ViewStateSwitcher mViewStateSwitcher;

    @Override
    protected NotificationsPresenter createPresenter() {
        return new NotificationsPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_notifications, NavigationFragment.NavigationItem.NOTIFICATIONS, true);
        // The switcher moves between the list and the loading, empty and error views added here. A
        // retry from the error view animates the change to loading; a load on resume does not.
        mViewStateSwitcher = ViewStateSwitcher.createStandardSwitcher(this, mListView, false);
        ViewStateSwitcher.addEmptyStateViewToSwitcher(mViewStateSwitcher, this);
        ViewStateSwitcher.addStandardErrorView(mViewStateSwitcher, () -> loadData(true));
        mAdapter = new NotificationsAdapter(this);
        mListView.setAdapter(mAdapter);
        // attachToPresenter may run more than once, so attaching in onCreate is allowed even
        // though onStart attaches again.
        attachToPresenter();
    }

    @Override
    protected void loadDataOnResume() {
        loadData(false);
    }

    private void loadData(boolean animateTransition) {
        // Loading is shown before the request goes out, so the result or the failure always moves
        // the switcher on from this state.
        mViewStateSwitcher.switchToLoading(animateTransition);
        getPresenter().loadNotifications();
    }

    void onNotificationsLoaded(List<UserNotificationModel> notifications) {
        mAdapter.setItems(notifications);
        // An empty result shows the empty view instead of a blank list.
        mViewStateSwitcher.switchToState(notifications.isEmpty() ? ViewStateSwitcher.STATE_EMPTY : ViewStateSwitcher.STATE_MAIN, true);
    }

    void onNotificationsLoadFailure() {
        mViewStateSwitcher.switchToError(true);
    }

    static class ViewHolder {
        @InjectView(R.id.message)
        TextView message;
        @InjectView(R.id.date)
        TextView date;

        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    private static class NotificationsAdapter extends ArrayAdapter<UserNotificationModel> {

        public NotificationsAdapter(Context context) {
            super(context, 0, new ArrayList<>());
            // Automatic notification is off, so the clear and addAll in setItems trigger one
            // refresh instead of two.
            setNotifyOnChange(false);
        }

        public void setItems(List<UserNotificationModel> items) {
            clear();
            addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public boolean isEnabled(int position) {
            // Every row is disabled, so taps neither highlight nor select anything.
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            UserNotificationModel item = getItem(position);
            ViewHolder viewHolder;
            // A row is inflated only when no recycled view is passed in. The holder kept in the
            // tag saves looking up the child views again when a row is reused.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.message.setText(item.getMessage());
            viewHolder.date.setText(DateUtils.formatDateTime(getContext(), item.getDate(),
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
            return convertView;
        }
    }
}
