/*
 * Shows a list of points entries, each with a credit amount and a comment, below a non-selectable
 * header. onCreate sets up the list, a switcher with loading, empty and error states, and the
 * adapter. Each resume shows loading without animation and asks the presenter to load. The
 * presenter answers with onDataLoaded, which picks the main or empty state, or with
 * onDataLoadFailure. The error view's retry reloads with animation.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.database.PointsInfo;
import com.elsanor.mobifitnessdemo.fragment.NavigationFragment;
import com.elsanor.mobifitnessdemo.utils.ViewStateSwitcher;

import java.util.ArrayList;
import java.util.List;

public class PointsHelpActivity extends BaseMvpActivity<PointsHelpPresenter> {

    @InjectView(R.id.listView)
    ListView mListView;

    private HistoryAdapter mAdapter;
    private ViewStateSwitcher mViewStateSwitcher;

    @Override
    protected PointsHelpPresenter createPresenter() {
        return new PointsHelpPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_points_history, NavigationFragment.NavigationItem.NONE, true);
        // mListView is already bound here, so super.onCreate must inflate the layout and inject
        // the views first.
        mViewStateSwitcher = ViewStateSwitcher.createStandardSwitcher(this, mListView, true);
        ViewStateSwitcher.addEmptyStateViewToSwitcher(mViewStateSwitcher, this);
        ViewStateSwitcher.addStandardErrorView(mViewStateSwitcher, () -> loadData(true));

        mAdapter = new HistoryAdapter(this);
        // The header is added before setAdapter; older Android versions reject addHeaderView once
        // an adapter is set.
        addHeader();
        mListView.setAdapter(mAdapter);
        attachToPresenter();
    }

    public void addHeader() {
        View header = getLayoutInflater().inflate(R.layout.points_help_header, mListView, false);
        // Passing false for isSelectable keeps taps on the header from selecting or clicking it.
        mListView.addHeaderView(header, null, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadData(false);
    }

    private void loadData(boolean animateTransition) {
        mViewStateSwitcher.switchToLoading(animateTransition);
        getPresenter().loadData();
    }

    void onDataLoaded(List<PointsInfo> pointsInfo) {
        mAdapter.setItems(pointsInfo);
        // An empty list shows the empty state rather than a blank list.
        mViewStateSwitcher.switchToState(pointsInfo.isEmpty() ? ViewStateSwitcher.STATE_EMPTY : ViewStateSwitcher.STATE_MAIN, true);
    }


    public void onDataLoadFailure() {
        mViewStateSwitcher.switchToError(true);
    }

    static class ViewHolder {
        @InjectView(R.id.points)
        TextView points;
        @InjectView(R.id.action)
        TextView action;

        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    /**
     * Auto-notify is off, so setItems triggers one refresh after clear and addAll instead of one
     * per change.
     */
    private static class HistoryAdapter extends ArrayAdapter<PointsInfo> {
        public HistoryAdapter(Context context) {
            super(context, 0, new ArrayList<>());
            setNotifyOnChange(false);
        }

        public void setItems(List<PointsInfo> items) {
            clear();
            addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public boolean isEnabled(int position) {
            // Every row reports disabled, so the rows cannot be clicked or highlighted.
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PointsInfo pointsInfo = getItem(position);
            ViewHolder viewHolder;
            // A new row is inflated and its holder stored as the tag only when there is no
            // recycled view. Recycled views reuse the holder from their tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_points_help, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Appending an empty string turns the int credits into text, so setText does not treat
            // it as a resource id.
            viewHolder.points.setText(pointsInfo.getCredits() + "");
            viewHolder.action.setText(pointsInfo.getComment());

            return convertView;
        }
    }

}
