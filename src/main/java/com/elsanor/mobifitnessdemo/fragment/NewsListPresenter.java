/*
 * Loads the news list for the club ID stored under pref_default_club_id through NewsService and
 * hands it to the attached NewsListFragment.
 */
package com.elsanor.mobifitnessdemo.fragment;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.services.NewsService;
import com.elsanor.mobifitnessdemo.database.News;
import com.elsanor.mobifitnessdemo.mvp.Presenter;
import com.elsanor.mobifitnessdemo.utils.Prefs;

import java.util.List;

public class NewsListPresenter extends Presenter<NewsListFragment> {

    public void loadNews() {
        NewsService.getInstance().getNewsList(Prefs.getLong(R.string.pref_default_club_id))
                .subscribe(new SimpleRxSubscriber<List<News>>() {
                    @Override
                    public void onNext(List<News> news) {
                        // If the view has detached before the result arrives, the list is dropped.
                        // Only onNext is overridden, so other callbacks keep SimpleRxSubscriber's
                        // behavior.
                        if (isViewAttached()) getView().onNewsLoaded(news);
                    }
                });
    }

}
