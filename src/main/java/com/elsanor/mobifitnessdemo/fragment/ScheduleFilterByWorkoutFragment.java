/*
 * Shows one club's workouts as an expandable list grouped by group title, where the user ticks
 * workouts into a shared ScheduleFilter. onActivityCreated builds a header holding the
 * day-interval controls and an "all workouts" toggle, attaches the adapter and asks the presenter
 * to load workouts for mClubId; the presenter then calls onItemsLoaded, which rebuilds mGroups.
 * Every click changes mFilter and then refreshes the adapter, so check marks are always read back
 * from the filter. This applies to a workout row, a per-group "all" row or the header toggle.
 * setFilter and setClubId have to be called before onActivityCreated, because the header and the
 * load read those values.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.activity.BaseMvpFragment;
import com.elsanor.mobifitnessdemo.api.models.ScheduleFilter;
import com.elsanor.mobifitnessdemo.database.Workout;
import com.elsanor.mobifitnessdemo.utils.ThemeUtils;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ScheduleFilterByWorkoutFragment extends BaseMvpFragment<ScheduleFilterByWorkoutPresenter> {
    /**
     * Bound through the listView id by the matching ViewInjector.
     */
    @InjectView(R.id.listView)
    ExpandableListView mListView;

    private ScheduleFilter mFilter;
    private WorkoutAdapter mAdapter;
    /**
     * Rebuilt in place by onItemsLoaded; the adapter reads this list directly, so only its
     * contents change.
     */
    private final List<WorkoutGroup> mGroups = new ArrayList<>();
    /**
     * Stays 0 unless setClubId is called before onActivityCreated starts the load.
     */
    private long mClubId;
    private DayIntervalFilterController mDayIntervalController;
    /**
     * Header toggle for every grouped workout; its check state is recomputed from the filter after
     * clicks on list rows.
     */
    private CheckedTextView mAllWorkouts;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_schedule_filter_by_workout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The header is added before setAdapter, which older ListView versions require.
        addHeader();

        mAdapter = new WorkoutAdapter();
        mListView.setAdapter(mAdapter);
        // Null removes the built-in arrow; group rows draw their own indicator in getGroupView.
        mListView.setGroupIndicator(null);
        mListView.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            // Positions above 0 are shifted by one in getChild, so child 2 is the group's second
            // workout.
            if (childPosition > 0) {
                Workout item = (Workout) mListView.getExpandableListAdapter().getChild(groupPosition, childPosition);
                mFilter.toggleWorkout(item.getId());
            } else {
                // the first child of each group is the "select all in group" row
                WorkoutGroup group = (WorkoutGroup) mListView.getExpandableListAdapter().getGroup(groupPosition);
                // If any workout in the group is unticked, the row selects the whole group; only a
                // fully ticked group gets cleared.
                if (group.allSelected()) {
                    mFilter.removeAllWorkouts(group.ids);
                } else {
                    mFilter.addAllWorkouts(group.ids);
                }
            }
            // The header toggle is refreshed as well, because a single tick can complete or break
            // "all workouts".
            mAdapter.notifyDataSetChanged();
            updateAllWorkoutsView();
            // Returning true marks the click as handled.
            return true;
        });

        // The presenter is attached before loading so that its isViewAttached check lets the
        // result reach onItemsLoaded.
        attachToPresenter();
        getPresenter().loadWorkouts(mClubId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mDayIntervalController.destroy();
    }

    private void addHeader() {
        // The list is passed as parent only for layout params; false keeps the header out of the
        // list until addHeaderView.
        ViewGroup header = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.filter_header, mListView, false);
        mDayIntervalController = new DayIntervalFilterController(header, mFilter);
        // False makes the header row itself unselectable, so it is not treated as a list item.
        mListView.addHeaderView(header, null, false);

        mAllWorkouts = (CheckedTextView) LayoutInflater.from(getActivity()).inflate(R.layout.item_filter, header, false);
        ViewUtils.setLeftPadding(mAllWorkouts, getResources().getDimensionPixelSize(R.dimen.list_icon_left_margin));
        ViewUtils.setRightPadding(mAllWorkouts, getResources().getDimensionPixelSize(R.dimen.list_content_right_margin));
        mAllWorkouts.setText(R.string.schedule_filter_all_workouts);

        // Appended after the header's existing children, so it scrolls with the list.
        header.addView(mAllWorkouts);
        mAllWorkouts.setOnClickListener(v -> {
            // CheckedTextView does not flip on click by itself, so the state is toggled here and
            // then copied into the filter.
            mAllWorkouts.toggle();
            if (mAllWorkouts.isChecked()) {
                // getAllIds reads mGroups, so before the load finishes this selects an empty set.
                mFilter.setWorkouts(getAllIds());
            } else {
                mFilter.clearWorkouts();
            }
            mAdapter.notifyDataSetChanged();
        });
        // Initial check state comes from the filter already passed in through setFilter.
        updateAllWorkoutsView();
    }

    @Override
    protected ScheduleFilterByWorkoutPresenter createPresenter() {
        return new ScheduleFilterByWorkoutPresenter();
    }

    private void updateAllWorkoutsView() {
        mAllWorkouts.setChecked(mFilter.containsAllWorkouts());
    }

    /**
     * Union of every group's ids; workouts without a group title are never included.
     */
    private HashSet<Long> getAllIds() {
        HashSet<Long> ids = new HashSet<>();
        for (WorkoutGroup group : mGroups) {
            ids.addAll(group.ids);
        }
        return ids;
    }

    private boolean allItemsSelected() {
        return mFilter.containsAllWorkouts();
    }

    public void setFilter(ScheduleFilter filter) {
        mFilter = filter;
    }

    /**
     * Called by the presenter with the club's workouts from the database.
     */
    void onItemsLoaded(List<Workout> items) {
        mFilter.setWorkoutCount(items.size());
        Map<String, WorkoutGroup> groups = new HashMap<>();
        for (Workout item : items) {
            String type = null;
            if (item.getGroup() != null) {
                type = item.getGroup().getTitle();
            }
            // Workouts with no group or an empty title are left out of the list entirely.
            if (!TextUtils.isEmpty(type)) {
                // Groups are keyed by title, so workouts sharing a title land in one list group.
                WorkoutGroup group = groups.get(type);
                if (group == null) {
                    group = new WorkoutGroup(type);
                    groups.put(type, group);
                }
                group.items.add(item);
            }
        }
        mGroups.clear();
        // Order follows HashMap iteration, so groups are sorted neither by title nor by load
        // order.
        mGroups.addAll(groups.values());
        for (WorkoutGroup group : mGroups) {
            // ids is filled only after all items are added; until this call it is empty.
            group.populateIds();
        }

        // When the filter has no workout choice yet, every loaded grouped workout starts ticked.
        if (mFilter.getCurrentType() == ScheduleFilter.Type.NONE) {
            mFilter.setWorkouts(getAllIds());
        }
        updateAllWorkoutsView();
        mAdapter.notifyDataSetChanged();
    }

    public void setClubId(long clubId) {
        mClubId = clubId;
    }

    /**
     * One list group: its workouts in load order plus the set of their ids, used by the group's
     * "all" row.
     */
    private class WorkoutGroup {
        public List<Workout> items = new ArrayList<>();
        public Set<Long> ids = new HashSet<>();
        public String type;

        public WorkoutGroup(String type) {
            this.type = type;
        }

        public boolean allSelected() {
            // Reads the live filter, so it reflects the latest clicks; an empty ids set yields
            // true.
            return mFilter.getWorkouts().containsAll(ids);
        }

        public void populateIds() {
            for (Workout item : items) {
                ids.add(item.getId());
            }
        }
    }

    /**
     * Kept in each child row's tag so recycled rows skip the view lookups.
     */
    static class WorkoutViewHolder {
        @InjectView(R.id.colorLine)
        View colorLine;
        @InjectView(R.id.checkView)
        CheckedTextView checkView;

        public WorkoutViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    private class WorkoutAdapter extends BaseExpandableListAdapter {
        /**
         * Both indicators are tinted once, with the theme hint color, when the adapter is
         * constructed, so getActivity must be non-null at that point.
         */
        private Drawable mExpandedIndicator = ViewUtils.getTintedDrawable(getActivity(), R.drawable.expandable_item_indicator_expanded, ThemeUtils.hintColor(getActivity()));
        private Drawable mCollapsedIndicator = ViewUtils.getTintedDrawable(getActivity(), R.drawable.expandable_item_indicator_collapsed, ThemeUtils.hintColor(getActivity()));

        public WorkoutAdapter() {
        }

        @Override
        public int getGroupCount() {
            return mGroups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // One extra row for the group's "all" entry, so a group with 3 workouts shows 4
            // children.
            return getGroup(groupPosition).items.size() + 1;
        }

        @Override
        public WorkoutGroup getGroup(int groupPosition) {
            return mGroups.get(groupPosition);
        }

        @Override
        public Workout getChild(int groupPosition, int childPosition) {
            // Position 0 returns null; for example, childPosition 2 gives items.get(1).
            return childPosition > 0 ? getGroup(groupPosition).items.get(childPosition - 1) : null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are just positions, consistent with hasStableIds returning false.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            WorkoutGroup group = getGroup(groupPosition);
            TextView view = (TextView) convertView;
            if (view == null) {
                view = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.expandable_group, parent, false);
            }
            view.setText(group.type);
            // The right-edge arrow swaps between the expanded and collapsed drawables on every
            // bind.
            view.setCompoundDrawablesWithIntrinsicBounds(null, null, isExpanded ? mExpandedIndicator : mCollapsedIndicator, null);
            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            WorkoutViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_workout_filter, parent, false);
                holder = new WorkoutViewHolder(convertView);
                convertView.setTag(holder);
                // The background and the color strip visibility do not depend on the bound item,
                // so they are set once per inflated row.
                holder.checkView.setBackgroundResource(0);
                if (!mFranchiseSettings.getFranchise().isColored()) {
                    holder.colorLine.setVisibility(View.GONE);
                }
            } else {
                holder = (WorkoutViewHolder) convertView.getTag();
            }
            // Text, check and color are set on every bind because recycled rows move between "all"
            // rows and workout rows.
            if (childPosition > 0) {
                Workout item = getChild(groupPosition, childPosition);
                holder.checkView.setText(item.getTitle());
                holder.checkView.setChecked(mFilter.getWorkouts().contains(item.getId()));
                holder.colorLine.setBackgroundColor(item.getColor());
            } else {
                holder.checkView.setText(R.string.schedule_filter_all);
                holder.checkView.setChecked(getGroup(groupPosition).allSelected());
                // The "all" row has no workout color, so its strip is cleared to transparent.
                holder.colorLine.setBackgroundColor(Color.TRANSPARENT);
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children must be selectable for the child click listener to receive row clicks.
            return true;
        }

    }
}
