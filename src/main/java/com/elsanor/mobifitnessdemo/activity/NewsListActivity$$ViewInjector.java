/*
 * Binds the news list screen's tab container, tab layout and pager to the activity's fields after
 * the parent binding, and reset nulls them after the parent reset. findRequiredView reports the
 * named field if a view is missing, and castView converts it to the field's type.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.elsanor.mobifitnessdemo.R;

public class NewsListActivity$$ViewInjector<T extends NewsListActivity> extends com.elsanor.mobifitnessdemo.activity.BaseActivity$$ViewInjector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, final T target, Object source) {
        super.inject(finder, target, source);

        View view;
        view = finder.findRequiredView(source, R.id.tabsContainer, "field 'mTabsContainer'");
        // The tab container is kept as a plain View, so it needs no cast.
        target.mTabsContainer = view;
        view = finder.findRequiredView(source, R.id.tabLayout, "field 'mTabLayout'");
        target.mTabLayout = finder.castView(view, R.id.tabLayout, "field 'mTabLayout'");
        view = finder.findRequiredView(source, R.id.pager, "field 'mPager'");
        target.mPager = finder.castView(view, R.id.pager, "field 'mPager'");
    }

    @Override
    public void reset(T target) {
        super.reset(target);

        target.mTabsContainer = null;
        target.mTabLayout = null;
        target.mPager = null;
    }
}
