package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;

/**
 * Presenter of the news screen; the news and video tabs load their own data.
 */
public class NewsActivityPresenter extends BaseAppPresenter<NewsListActivity> {
}
