/*
 * Shows the list of clubs, each row with a title and an address, and opens a club's schedule when
 * its row is tapped. onCreate builds the adapter and a view-state switcher around the list, then
 * attaches the presenter. Every onResume puts the switcher into loading and asks the presenter for
 * clubs. The presenter calls onClubsLoaded back, which replaces the adapter contents and shows
 * either the empty or the main state. Rows reuse their views through a ViewHolder kept in each
 * row's tag.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.fragment.NavigationFragment;
import com.elsanor.mobifitnessdemo.utils.ViewStateSwitcher;

import java.util.ArrayList;
import java.util.List;

public class ClubsScheduleActivity extends BaseMvpActivity<ClubsSchedulePresenter> {
    @InjectView(R.id.listView)
    ListView mListView;
    private ClubsAdapter mAdapter;
    private ViewStateSwitcher mViewStateSwitcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mListView is read right after this call, so the base onCreate must have set the content
        // view and injected the fields by then.
        super.onCreate(savedInstanceState, R.layout.activity_clubs_schedule,
                NavigationFragment.NavigationItem.SCHEDULE, true);
        setTitle(Config.getClubStringResId(R.string.activity_title_clubs_schedule));
        mAdapter = new ClubsAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setItemsCanFocus(false);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // getItemAtPosition returns the adapter's Club for that row, and only its id is
                // passed on to ScheduleActivity.
                Club item = (Club) mListView.getItemAtPosition(position);
                Intent intent = new Intent(ClubsScheduleActivity.this, ScheduleActivity.class)
                        .putExtras(ScheduleActivity.getIntentExtras(item.getId()));
                startActivity(intent);
            }
        });
        // The switcher wraps the list so that loading, empty and main states can replace it.
        mViewStateSwitcher = ViewStateSwitcher.createStandardSwitcher(this, mListView, true);
        // The empty view is added here because onClubsLoaded switches to the state named "empty"
        // when no clubs arrive.
        ViewStateSwitcher.addEmptyStateViewToSwitcher(mViewStateSwitcher, this);
        // Attaching after the adapter and switcher exist means onClubsLoaded, reached through the
        // presenter, finds both fields set.
        attachToPresenter();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, not only the first, so returning to the screen reloads the
        // list and shows loading until onClubsLoaded arrives.
        mViewStateSwitcher.switchToLoading(false);
        getPresenter().loadClubs();
    }

    @Override
    protected ClubsSchedulePresenter createPresenter() {
        return new ClubsSchedulePresenter();
    }

    /**
     * clubs must not be null. For example, zero clubs show the "empty" state, while three clubs
     * show "main" with three rows.
     */
    public void onClubsLoaded(List<Club> clubs) {
        mAdapter.setItems(clubs);
        mViewStateSwitcher.switchToState(clubs.isEmpty() ? "empty"
                : "main", true);
    }

    /**
     * Holds a row's two text views so getView looks them up once for each inflated row instead of
     * on every bind.
     */
    static class ViewHolder {
        @InjectView(R.id.title)
        TextView title;
        @InjectView(R.id.address)
        TextView address;

        public ViewHolder(View root) {
            ButterKnife.inject(this, root);
        }
    }

    /**
     * The adapter starts with an empty backing list and turns off automatic change notification,
     * so setItems fires one notifyDataSetChanged after clear and addAll instead of one per call.
     */
    private class ClubsAdapter extends ArrayAdapter<Club> {
        public ClubsAdapter(Context context) {
            super(context, 0, new ArrayList<Club>());
            setNotifyOnChange(false);
        }

        public void setItems(List<Club> items) {
            clear();
            addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Club item = getItem(position);
            ViewHolder holder;

            // A null convertView means no recycled row is available. A row is inflated with
            // attachToRoot false, because the ListView adds it itself, and its holder is kept in
            // the tag. A recycled row already carries its holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_clubs_schedule, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.title.setText(item.getTitle());
            holder.address.setText(item.getAddress());

            return convertView;
        }
    }
}
