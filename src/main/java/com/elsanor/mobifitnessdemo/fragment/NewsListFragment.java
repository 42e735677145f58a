/*
 * Shows news in a ListView. onResume asks NewsListPresenter to load the news, and the presenter
 * hands the list to onNewsLoaded. The list is copied into NewsAdapter, and ViewStateSwitcher moves
 * between the loading, empty and main states. onActivityCreated needs mListView bound already, and
 * it sets up the adapter and switcher that onResume and onNewsLoaded use.
 */
package com.elsanor.mobifitnessdemo.fragment;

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
import com.elsanor.mobifitnessdemo.activity.NewsDetailsActivity;
import com.elsanor.mobifitnessdemo.database.News;
import com.elsanor.mobifitnessdemo.utils.ViewStateSwitcher;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the news of the default club; a tap opens the news item.
 */
public class NewsListFragment extends BaseMvpFragment<NewsListPresenter> {

    @InjectView(R.id.listView) ListView mListView;
    private ViewStateSwitcher mViewStateSwitcher;
    private NewsAdapter mAdapter;

    @Override
    protected NewsListPresenter createPresenter() {
        return new NewsListPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A new adapter is made each time the activity is created, so the list starts empty until
        // the next load.
        mAdapter = new NewsAdapter();
        mListView.setAdapter(mAdapter);
        // The news id is read from the item itself, because getItemId returns the row position,
        // not the id.
        mListView.setOnItemClickListener((parent, view, position, id) ->
                startActivity(NewsDetailsActivity.createIntent(getActivity(), mAdapter.getItem(position).getId())));
        mViewStateSwitcher = ViewStateSwitcher.createStandardSwitcher(getActivity(), mListView, true);
        ViewStateSwitcher.addEmptyStateViewToSwitcher(mViewStateSwitcher, getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume shows the loading state and reloads, even when rows are already on screen.
        mViewStateSwitcher.switchToLoading(false);
        getPresenter().loadNews();
    }

    public void onNewsLoaded(List<News> news) {
        mAdapter.setItems(news);
        // An empty list switches to the "empty" view added in onActivityCreated. Any other list
        // shows the "main" list.
        mViewStateSwitcher.switchToState(news.isEmpty() ? "empty" : "main", true);
    }

    private class NewsAdapter extends BaseAdapter {
        private final List<News> mItems = new ArrayList<>();

        /**
         * Copies the given elements into the adapter's own list, so later changes to the caller's
         * list do not reach the adapter.
         */
        public void setItems(List<News> data) {
            mItems.clear();
            mItems.addAll(data);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public News getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            News item = getItem(position);
            ViewHolder holder;
            // A new row is inflated only when there is no view to recycle. Its ViewHolder is
            // stored as the view's tag so later rows skip the lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.title.setText(item.getTitle());
            // A null or empty photo hides the image and loads nothing; for example, a photo of ""
            // gives GONE. Otherwise the image is shown and Picasso loads the photo into it,
            // replacing whatever the recycled view held.
            holder.image.setVisibility(item.getPhoto() == null || item.getPhoto().isEmpty() ? View.GONE : View.VISIBLE);
            if (holder.image.getVisibility() == View.VISIBLE) {
                Picasso.with(getActivity()).load(item.getPhoto()).into(holder.image);
            }
            return convertView;
        }
    }

    /**
     * Static, so a holder keeps no reference to the fragment. The constructor binds title and
     * image from the row view.
     */
    static class ViewHolder {
        @InjectView(R.id.title) TextView title;
        @InjectView(R.id.image) ImageView image;

        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }
}
