/*
 * Shows the points history with loading, empty and error states, reloading on each resume and on
 * each retry from the error view. The presenter answers with onDataLoaded or onDataLoadFailure.
 * Rows reuse the points help screen's row layout and holder, and show a signed amount plus a line
 * built from the comment and the date.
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

import butterknife.InjectView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.database.PointsHistory;
import com.elsanor.mobifitnessdemo.fragment.NavigationFragment;
import com.elsanor.mobifitnessdemo.utils.ViewStateSwitcher;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's points history, newest first: points received and spent, what for and when.
 */
public class PointsHistoryActivity extends BaseMvpActivity<PointsHistoryPresenter> {

    /**
     * Direction value that marks spent points. Any other direction, null included, counts as
     * received and gets a plus sign, because the comparison calls equals on this constant.
     */
    private static final String DIRECTION_OUT = "out";

    @InjectView(R.id.listView)
    ListView mListView;

    private HistoryAdapter mAdapter;
    private ViewStateSwitcher mViewStateSwitcher;

    @Override
    protected PointsHistoryPresenter createPresenter() {
        return new PointsHistoryPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_points_history, NavigationFragment.NavigationItem.NONE, true);
        mViewStateSwitcher = ViewStateSwitcher.createStandardSwitcher(this, mListView, true);
        ViewStateSwitcher.addEmptyStateViewToSwitcher(mViewStateSwitcher, this);
        ViewStateSwitcher.addStandardErrorView(mViewStateSwitcher, () -> loadData(true));
        mAdapter = new HistoryAdapter(this);
        mListView.setAdapter(mAdapter);
        // attachToPresenter may run more than once, so attaching here is allowed before onStart
        // attaches again.
        attachToPresenter();
    }

    @Override
    protected void loadDataOnResume() {
        loadData(false);
    }

    private void loadData(boolean animateTransition) {
        mViewStateSwitcher.switchToLoading(animateTransition);
        getPresenter().loadData();
    }

    void onDataLoaded(List<PointsHistory> history) {
        mAdapter.setItems(history);
        // An empty history shows the empty view instead of a blank list.
        mViewStateSwitcher.switchToState(history.isEmpty() ? ViewStateSwitcher.STATE_EMPTY : ViewStateSwitcher.STATE_MAIN, true);
    }

    void onDataLoadFailure() {
        mViewStateSwitcher.switchToError(true);
    }

    private static class HistoryAdapter extends ArrayAdapter<PointsHistory> {

        public HistoryAdapter(Context context) {
            super(context, 0, new ArrayList<>());
            // With automatic notification off, setItems refreshes the list once, after both the
            // clear and the addAll.
            setNotifyOnChange(false);
        }

        public void setItems(List<PointsHistory> items) {
            clear();
            addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PointsHistory item = getItem(position);
            // The row borrows the points help screen's holder and layout, so a change to either
            // one also changes this list.
            PointsHelpActivity.ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_points_help, parent, false);
                viewHolder = new PointsHelpActivity.ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (PointsHelpActivity.ViewHolder) convertView.getTag();
            }
            // Spent points are shown with a minus sign, received ones with a plus.
            viewHolder.points.setText((DIRECTION_OUT.equals(item.getDirection()) ? "\u2212" : "+") + item.getCredits());
            // For example, 50 credits with direction out show as a minus sign then 50, and with
            // any other direction as +50. The date shows day and year but no time, unlike the
            // notifications list.
            String date = DateUtils.formatDateTime(getContext(), item.getDate(),
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
            // The template gets the comment first and the formatted date second.
            viewHolder.action.setText(getContext().getString(R.string.points_history_item_template, item.getComment(), date));
            return convertView;
        }
    }
}
