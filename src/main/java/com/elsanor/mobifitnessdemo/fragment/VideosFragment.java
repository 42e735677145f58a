/*
 * Shows the default club's videos in a list, plays the tapped one and may then offer to share it.
 * onResume asks VideosPresenter to load the videos, and onVideosLoaded fills the adapter and
 * switches between the empty and main states. A tap records the video's database id in
 * mLastSelectedVideo before starting the player; when the player returns, onActivityResult opens
 * the share screen for that id, and a successful share may award points through the presenter. The
 * id survives recreation through the saved instance state.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.elsanor.mobifitnessdemo.activity.ShareVideoActivity;
import com.elsanor.mobifitnessdemo.activity.VideoPlayerActivity;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.database.Video;
import com.elsanor.mobifitnessdemo.snackbar.Snackbar;
import com.elsanor.mobifitnessdemo.utils.ViewStateSwitcher;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class VideosFragment extends BaseMvpFragment<VideosPresenter> {
	private static final int REQUEST_VIDEO_PLAYER = 0;
	private static final int REQUEST_SHARE_VIDEO = 1;
	private static final String STATE_LAST_SELECTED_VIDEO = "STATE_LAST_SELECTED_VIDEO";

	private ViewStateSwitcher mViewStateSwitcher;
	@InjectView(R.id.listView) ListView mListView;
	private VideoAdapter mAdapter;
	private long mLastSelectedVideo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this fragment instance, and with it the presenter and fields, across configuration
		// changes of the activity.
		setRetainInstance(true);
		if (savedInstanceState != null) {
			// Restores the id the share step needs if the fragment was recreated while the player
			// or share screen was open.
			mLastSelectedVideo = savedInstanceState.getLong(STATE_LAST_SELECTED_VIDEO);
		}
	}

	@Override
	protected VideosPresenter createPresenter() {
		return new VideosPresenter();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_news_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mAdapter = new VideoAdapter();
		mListView.setAdapter(mAdapter);
		// Stores the video's database id for the share step but passes the player its getVideoId
		// value.
		mListView.setOnItemClickListener((parent, view, position, id) -> {
			Video video = (Video) mListView.getAdapter().getItem(position);
			mLastSelectedVideo = video.getId();
			startActivityForResult(VideoPlayerActivity.createIntent(getActivity(), video.getVideoId()), REQUEST_VIDEO_PLAYER);
		});
		// Wraps the list in loading and empty states; onVideosLoaded picks "empty" or "main" by
		// whether the list has items.
		mViewStateSwitcher = ViewStateSwitcher.createStandardSwitcher(getActivity(), mListView, true);
		ViewStateSwitcher.addEmptyStateViewToSwitcher(mViewStateSwitcher, getActivity());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong(STATE_LAST_SELECTED_VIDEO, mLastSelectedVideo);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including the return from the player or share screen, so the list
		// is reloaded each time.
		mViewStateSwitcher.switchToLoading(false);
		getPresenter().loadVideos();
	}

	public void onVideosLoaded(List<Video> items) {
		mAdapter.setItems(items);
		mViewStateSwitcher.switchToState(items.isEmpty() ? "empty" : "main", true);
	}

	private class VideoAdapter extends BaseAdapter {
		private final List<Video> mItems = new ArrayList<Video>();

		public void setItems(List<Video> data) {
			mItems.clear();
			mItems.addAll(data);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Video getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id, since the click listener looks rows up by position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Video item = getItem(position);
			ViewHolder holder;
			// Reuses a recycled row's holder from its tag, so views are only looked up when a row
			// is first inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video, parent, false);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Picasso.with(getActivity()).load(item.getPreviewUrl()).into(holder.image);
			holder.title.setText(item.getTitle());
			return convertView;
		}
	}

	static class ViewHolder {
		@InjectView(R.id.title) TextView title;
		@InjectView(R.id.image) ImageView image;

		public ViewHolder(View view) {
			ButterKnife.inject(this, view);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_VIDEO_PLAYER:
				// Runs whatever the player's result code is; the share screen opens only when
				// social networks are enabled in Config.
				if (Config.isSocialNetworksEnabled()) {
					startActivityForResult(ShareVideoActivity.createIntent(getActivity(), mLastSelectedVideo), REQUEST_SHARE_VIDEO);
				}
				break;
			case REQUEST_SHARE_VIDEO:
				if (resultCode == Activity.RESULT_OK) {
					Snackbar.with(getActivity()).message(R.string.shared_successfully_message).show();
					// The share screen's result extras say whether points are due and with which
					// code, and points are requested only when that flag is true.
					boolean shouldGivePoints = data.getExtras().getBoolean("RESULT_SHOULD_GIVE_POINTS");
					String pointsCode = data.getExtras().getString("RESULT_POINTS_CODE");
					if (shouldGivePoints) {
						getPresenter().addPoints(pointsCode, mLastSelectedVideo);
					}
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}
}
