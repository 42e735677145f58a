/*
 * Loads one news item for NewsDetailsActivity. The constructor builds the request from the news id
 * and the stored default club id; cache() starts it on the first subscription and replays the same
 * result to later ones, so repeated loadData calls share one fetch.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.services.NewsService;
import com.elsanor.mobifitnessdemo.database.News;
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;
import com.elsanor.mobifitnessdemo.utils.Prefs;

import rx.Observable;

public class NewsDetailsPresenter extends BaseAppPresenter<NewsDetailsActivity> {

    private Observable<News> mNewsObservable;

    public NewsDetailsPresenter(long id) {
        mNewsObservable = NewsService.getInstance().getNews(id, Prefs.getLong(R.string.pref_default_club_id)).cache();
    }

    public void loadData() {
        mNewsObservable.subscribe(new SimpleRxSubscriber<News>() {
            @Override
            public void onNext(News news) {
                // runViewAction delivers the item to the activity's onDataLoaded.
                runViewAction(() -> getView().onDataLoaded(news));
            }
        });
    }
}
