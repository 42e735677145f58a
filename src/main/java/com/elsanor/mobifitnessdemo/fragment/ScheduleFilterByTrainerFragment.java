/*
 * Shows a list of trainers with a check mark on each row, above a header that holds a day-interval
 * filter and an all-trainers toggle, and writes the user's choices into a shared ScheduleFilter.
 * setFilter and setClubId must be called before onActivityCreated, which builds the header,
 * adapter and click handling and then asks the presenter to load the club's trainers. The
 * presenter hands the result to onTrainersLoaded, which replaces mItems, records the trainer count
 * in the filter and redraws. Row clicks and the toggle both change the filter first and redraw
 * afterwards, so the check marks are read back from the filter.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.activity.BaseMvpFragment;
import com.elsanor.mobifitnessdemo.api.models.ScheduleFilter;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.database.Trainer;
import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ScheduleFilterByTrainerFragment extends BaseMvpFragment<ScheduleFilterByTrainerPresenter> {

    /**
     * Left package-private because the view injector assigns this field directly.
     */
    ListView mListView;

    private TrainersAdapter mAdapter;

    /**
     * Cleared and refilled in place, so the adapter keeps reading this same list object.
     */
    private final List<Trainer> mItems = new ArrayList<>();
    private ScheduleFilter mFilter;

    private CheckedTextView mAllTrainers;
    private DayIntervalFilterController mDayIntervalController;
    private long mClubId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_schedule_filter_by_trainer, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs before setAdapter so the header is in place when the adapter is set, and it needs
        // mFilter to be set already.
        addHeader();

        mAdapter = new TrainersAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            LogHelper.i("-tag-", "onItemClick " + position);

            // getItemAtPosition is used instead of mItems.get(position) because the header takes
            // list position 0, so list positions are one ahead of mItems indices.
            Trainer item = (Trainer) mListView.getItemAtPosition(position);
            mFilter.toggleTrainer(item.getId());
            mAdapter.notifyDataSetChanged();
            // A single row click can complete or break the full selection, so the toggle is synced
            // again.
            updateAllTrainersView();
        });

        // Attached before loading so the presenter's isViewAttached check can pass when results
        // arrive.
        attachToPresenter();
        getPresenter().loadTrainers(mClubId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mDayIntervalController.destroy();
    }

    public void setFilter(ScheduleFilter filter) {
        mFilter = filter;
    }

    private void addHeader() {
        ViewGroup header = (ViewGroup) (LayoutInflater.from(getActivity()).inflate(R.layout.filter_header, mListView, false));
        mDayIntervalController = new DayIntervalFilterController(header, mFilter);
        // Passing false for isSelectable keeps header taps away from the item click listener.
        mListView.addHeaderView(header, null, false);

        mAllTrainers = (CheckedTextView) LayoutInflater.from(getActivity()).inflate(R.layout.item_filter, header, false);
        ViewUtils.setLeftPadding(mAllTrainers, getResources().getDimensionPixelSize(R.dimen.list_icon_left_margin));
        ViewUtils.setRightPadding(mAllTrainers, getResources().getDimensionPixelSize(R.dimen.list_content_right_margin));
        mAllTrainers.setText(Config.getTutorStringResId(R.string.schedule_filter_all_trainers));
        header.addView(mAllTrainers);

        mAllTrainers.setOnClickListener(v -> {
            // The toggle flips first and the filter follows its new state: unchecked clears every
            // trainer, checked selects every id in mItems.
            mAllTrainers.toggle();

            if (!mAllTrainers.isChecked()) {
                mFilter.clearTrainers();
            } else {
                mFilter.setTrainers(getAllIds());
            }

            mAdapter.notifyDataSetChanged();
        });

        updateAllTrainersView();
    }

    private void updateAllTrainersView() {
        mAllTrainers.setChecked(mFilter.containsAllTrainers());
    }

    @Override
    protected ScheduleFilterByTrainerPresenter createPresenter() {
        return new ScheduleFilterByTrainerPresenter();
    }

    void onTrainersLoaded(List<Trainer> trainers) {
        // Recorded before the toggle is refreshed below, which reads containsAllTrainers.
        mFilter.setTrainerCount(trainers.size());

        mItems.clear();
        mItems.addAll(trainers);

        // With no filter chosen yet, every trainer starts selected
        if (mFilter.getCurrentType() == ScheduleFilter.Type.NONE) {
            // With an empty mItems this sets an empty set.
            mFilter.setTrainers(getAllIds());
        }

        mAdapter.notifyDataSetChanged();
        updateAllTrainersView();
    }

    /**
     * Builds a fresh set from the loaded trainers, so repeated ids collapse into one entry.
     */
    private HashSet<Long> getAllIds() {
        HashSet<Long> ids = new HashSet<>();
        for (Trainer trainer : mItems) {
            ids.add(trainer.getId());
        }
        return ids;
    }

    public void setClubId(long clubId) {
        mClubId = clubId;
    }

    private class TrainersAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Trainer getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id; trainer ids are read from the item itself.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Trainer item = getItem(position);
            CheckedTextView view = (CheckedTextView) convertView;
            if (convertView == null) {
                view = (CheckedTextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter, parent, false);
                // Only newly inflated rows get their background cleared; recycled rows already had
                // this done.
                view.setBackgroundResource(0);
            }
            view.setText(item.getName());
            // The check state is set on every bind, so a recycled row never keeps the state of
            // another trainer.
            view.setChecked(mFilter.containsTrainer(item.getId()));
            return view;
        }
    }
}
