/*
 * Shows the start screen: a news pager that advances on its own every six seconds, and a row of
 * action buttons whose set depends on the login state. Data work goes to StartPresenter. onResume
 * asks the presenter for news, which comes back through onNewsLoaded into NewsAdapter.
 * updateButtons clears the container and asks the presenter to add the buttons back, one at a
 * time, through addStartButton. A tapped button hands its tag string back to the presenter. One
 * main-thread Handler drives the slideshow, and scheduleTimer cancels any pending step before it
 * posts a new one, so at most one step is queued.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.activity.BaseMvpFragment;
import com.elsanor.mobifitnessdemo.activity.NewsDetailsActivity;
import com.elsanor.mobifitnessdemo.database.News;
import com.elsanor.mobifitnessdemo.event.UserLoggedInEvent;
import com.elsanor.mobifitnessdemo.event.UserLoggedOutEvent;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;
import com.elsanor.mobifitnessdemo.views.CirclePageIndicator;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class StartFragment extends BaseMvpFragment<StartPresenter> {
    /**
     * Delay in milliseconds between automatic page changes.
     */
    private static final long PAGE_CHANGE_INTERVAL = 6000;

    /**
     * The view injector sets these three fields by id. They must be non-null before
     * onActivityCreated uses them.
     */
    @InjectView(R.id.pager) ViewPager mPager;
    @InjectView(R.id.pageIndicator) CirclePageIndicator mPageIndicator;
    @InjectView(R.id.buttonsContainer) ViewGroup mButtonsContainer;

    private NewsAdapter mAdapter;
    /**
     * Bound to the main looper so that timer steps run on the UI thread, where the ViewPager may
     * be changed.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The login state the buttons were last built for.
     */
    private boolean mButtonsLoggedIn;

    /**
     * The tag holds the action type string that inflateButton set. The presenter maps that string
     * to a screen.
     */
    private View.OnClickListener mButtonClickListener = v -> {
        getPresenter().onButtonAction((String) v.getTag());
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mAdapter = new NewsAdapter();
        mPager.setAdapter(mAdapter);
        mPageIndicator.setPager(mPager);
        // Any scroll movement or page selection, including a user swipe, restarts the six-second
        // countdown, so a page never changes on its own right after the user moved it.
        mPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                scheduleTimer();
            }

            @Override
            public void onPageSelected(int position) {
                scheduleTimer();
            }

            @Override
            public void onPageScrollStateChanged(int scrollState) {

            }
        });
        // Attached before updateButtons, because the presenter's button callback drops its result
        // unless a view is attached.
        attachToPresenter();
        // Buttons that are already present are kept. onStart rebuilds them if the login state has
        // changed since they were built.
        if (mButtonsContainer.getChildCount() == 0) {
            updateButtons();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Login and logout events are received only between onStart and onStop, so a change
        // made while stopped rebuilds the buttons here.
        EventBus.getDefault().register(this);
        if (mButtonsLoggedIn != Prefs.isLoggedIn()) {
            updateButtons();
        }
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // News is requested again on every resume, and each result replaces the adapter's whole
        // content.
        getPresenter().loadData();
    }

    @Override
    public void onDestroyView() {
        // Removes the pending slideshow step so that mTimerTask does not touch mPager after the
        // view is gone.
        mHandler.removeCallbacks(mTimerTask);
        super.onDestroyView();
    }

    public void onNewsLoaded(List<News> newsList) {
        mAdapter.setItems(newsList);
        scheduleTimer();
    }

    /**
     * The presenter calls this once per button, in order. It only appends, so the container must
     * be cleared first, which updateButtons does.
     */
    public void addStartButton(String label, String type) {
        mButtonsContainer.addView(inflateButton(label, type));
    }

    private void updateButtons() {
        // Recorded before the rebuild so that onStart can compare it with the current login state.
        // The presenter adds the buttons later, asynchronously, after this method returns.
        mButtonsLoggedIn = Prefs.isLoggedIn();
        mButtonsContainer.removeAllViews();
        getPresenter().setButtonViews();
    }

    private Button inflateButton(String label, String type) {
        // Inflated with the container as parent so that it gets the right layout params, but not
        // attached to it. addStartButton attaches it.
        Button button = (Button) LayoutInflater.from(getActivity()).inflate(R.layout.start_fragment_button, mButtonsContainer, false);
        button.setText(label);
        button.setTag(type);
        button.setOnClickListener(mButtonClickListener);
        return button;
    }

    public class NewsAdapter extends PagerAdapter {
        private final List<News> mItems = new ArrayList<>();

        /**
         * Keeps only the first items, up to the configured maximum. For example, a maximum of 5
         * and 8 news items keeps items 0 to 4. An empty list leaves the pager empty, and
         * scheduleTimer then posts nothing.
         */
        public void setItems(List<News> items) {
            int count = Math.min(getMaxNewsCount(), items.size());
            mItems.clear();
            for (int i = 0; i < count; i++) {
                mItems.add(items.get(i));
            }
            notifyDataSetChanged();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final News news = mItems.get(position);
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_news_home_preview, container, false);
            TextView title = ButterKnife.findById(view, R.id.title);
            ImageView image = ButterKnife.findById(view, R.id.image);
            // The image height is three quarters of the screen width. For example, a screen 1080
            // px wide gives an image 810 px high, a 4:3 frame.
            image.getLayoutParams().height = (int) (ViewUtils.getScreenWidth(getActivity()) * 0.75f);
            image.requestLayout();
            title.setText(news.getTitle());
            Picasso.with(getActivity()).load(news.getPhoto()).into(image);
            // The lambda captures this page's news item, so a click opens the details of the item
            // the page was built from.
            view.setOnClickListener(v -> startActivity(NewsDetailsActivity.createIntent(getActivity(), news.getId())));
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            container.removeView((View) view);
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager discard and rebuild every page on
            // notifyDataSetChanged, so setItems replaces all visible pages instead of keeping old
            // views.
            return PagerAdapter.POSITION_NONE;
        }
    }

    /**
     * EventBus delivers these on the main thread, and only while the fragment is registered, that
     * is between onStart and onStop.
     */
    public void onEventMainThread(UserLoggedInEvent event) {
        updateButtons();
    }

    public void onEventMainThread(UserLoggedOutEvent event) {
        updateButtons();
    }

    @Override
    protected StartPresenter createPresenter() {
        return new StartPresenter();
    }

    private Runnable mTimerTask = new Runnable() {
        @Override
        public void run() {
            // Wraps to the first page after the last one. For example, with 3 pages and page 2
            // showing, (2+1)%3 gives 0. scheduleTimer posts this task only when the count is above
            // zero.
            int next = (mPager.getCurrentItem() + 1) % mPager.getAdapter().getCount();
            mPager.setCurrentItem(next, true);
            // scheduleTimer removes any pending post first, so the listener's own reschedule
            // caused by this page change still leaves only one step queued.
            scheduleTimer();
        }
    };

    private void scheduleTimer() {
        mHandler.removeCallbacks(mTimerTask);
        // With no news, nothing is posted, so the loop also stops once the list becomes empty.
        if (mAdapter.getCount() > 0) {
            mHandler.postDelayed(mTimerTask, PAGE_CHANGE_INTERVAL);
        }
    }

    private int getMaxNewsCount() {
        // The limit comes from an integer resource, so it can differ between resource
        // configurations.
        return getResources().getInteger(R.integer.home_screen_max_news_count);
    }

    /**
     * Returns the item on the visible page. It returns null when the pager or adapter does not
     * exist yet or the list is empty.
     */
    public News getCurrentOpenedNews() {
        if (mPager != null && mAdapter != null && mAdapter.getCount() != 0) {
            return mAdapter.mItems.get(mPager.getCurrentItem());
        } else {
            return null;
        }
    }
}
