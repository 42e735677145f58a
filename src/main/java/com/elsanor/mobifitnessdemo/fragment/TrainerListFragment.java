/*
 * Shows trainers in a ListView. The presenter is built with the club id from the activity's
 * intent, and it reports back through onTrainersLoaded and onClubLoaded. TrainerAdapter is created
 * with the fragment, not with its view, so rows already loaded survive view recreation. Because of
 * this, onResume shows the loading state only while the list is still empty. The layout is shared
 * with the news list; it only needs a view with id R.id.listView.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.activity.BaseMvpFragment;
import com.elsanor.mobifitnessdemo.activity.TrainerDetailsActivity;
import com.elsanor.mobifitnessdemo.activity.TrainerListActivity;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.database.Trainer;
import com.elsanor.mobifitnessdemo.utils.ViewStateSwitcher;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the trainers of the club its activity names (all trainers for none); a tap opens the
 * trainer's details.
 */
public class TrainerListFragment extends BaseMvpFragment<TrainerListPresenter> {

    @InjectView(R.id.listView) ListView mListView;
    private ViewStateSwitcher mViewStateSwitcher;
    /**
     * Made when the fragment is constructed, so the adapter and its rows last as long as the
     * fragment instance, across repeated onActivityCreated calls.
     */
    private final TrainerAdapter mAdapter = new TrainerAdapter();

    @Override
    protected TrainerListPresenter createPresenter() {
        // When the intent has no club id extra, getLongExtra returns 0, and 0 is passed to the
        // presenter.
        return new TrainerListPresenter(getActivity().getIntent().getLongExtra(TrainerListActivity.EXTRA_CLUB_ID, 0));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the news list layout. The view injector needs this layout to contain
        // R.id.listView.
        return inflater.inflate(R.layout.fragment_news_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mListView.setAdapter(mAdapter);
        // The trainer id is read from the clicked item and passed in the extras to the details
        // screen.
        mListView.setOnItemClickListener((parent, view, position, id) ->
                startActivity(new Intent(getActivity(), TrainerDetailsActivity.class)
                        .putExtras(TrainerDetailsActivity.getIntentExtras(mAdapter.getItem(position).getId()))));
        mViewStateSwitcher = ViewStateSwitcher.createStandardSwitcher(getActivity(), mListView, true);
        ViewStateSwitcher.addEmptyStateViewToSwitcher(mViewStateSwitcher, getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The loading state is shown only while there are no rows. Otherwise the old rows stay
        // visible while the presenter loads again.
        if (mAdapter.isEmpty()) {
            mViewStateSwitcher.switchToLoading(false);
        }
        getPresenter().loadData();
    }

    public void onTrainersLoaded(List<Trainer> trainers) {
        mAdapter.setItems(trainers);
        // An empty list switches to the "empty" view. Any other list shows the "main" list.
        mViewStateSwitcher.switchToState(trainers.isEmpty() ? "empty" : "main", true);
    }

    /**
     * Assumes the host is an AppCompatActivity that has a support action bar. The club's title
     * becomes its subtitle.
     */
    public void onClubLoaded(Club club) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(club.getTitle());
    }

    private class TrainerAdapter extends BaseAdapter {
        private final List<Trainer> mItems = new ArrayList<>();

        void setItems(List<Trainer> items) {
            mItems.clear();
            mItems.addAll(items);
            notifyDataSetChanged();
        }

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
            // Unlike the news adapter, the row id here is the trainer's own id.
            return getItem(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view already carries its ViewHolder as the tag, so one is created only
            // for a newly inflated row.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_trainer, parent, false);
                convertView.setTag(new ViewHolder(convertView));
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            Trainer trainer = getItem(position);
            holder.mName.setText(trainer.getName());
            holder.mPost.setText(trainer.getPost());
            // The cover photo, not photoUrl, is shown. A null or empty URL sets the placeholder
            // directly. Otherwise Picasso shows the placeholder until the image has loaded.
            if (TextUtils.isEmpty(trainer.getCoverPhotoUrl())) {
                holder.mPhoto.setImageResource(R.drawable.ic_trainer_placeholder);
            } else {
                Picasso.with(parent.getContext()).load(Uri.parse(trainer.getCoverPhotoUrl()))
                        .placeholder(R.drawable.ic_trainer_placeholder)
                        .into(holder.mPhoto);
            }
            return convertView;
        }
    }

    /**
     * Static, so a holder keeps no reference to the fragment. The constructor binds photo, name
     * and post from the row view.
     */
    static class ViewHolder {
        @InjectView(R.id.photo) ImageView mPhoto;
        @InjectView(R.id.name) TextView mName;
        @InjectView(R.id.post) TextView mPost;

        ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }
}
