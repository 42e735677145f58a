/*
 * Binds the four view fields of a NavigationFragment to views found by ID in a source object
 * through ButterKnife's Finder, and clears them again on reset.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import com.elsanor.mobifitnessdemo.R;

public class NavigationFragment$$ViewInjector<T extends NavigationFragment> implements Injector<T> {
    /**
     * Each field takes two steps: findRequiredView fails with the quoted field description if the
     * ID is absent, and castView converts the view to the field's type. A failure partway leaves
     * the earlier fields already assigned.
     */
    @Override public void inject(Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.navigationContainer, "field 'mNavigationContainer'");
        target.mNavigationContainer = finder.castView(view, R.id.navigationContainer, "field 'mNavigationContainer'");
        view = finder.findRequiredView(source, R.id.topList, "field 'mTopList'");
        target.mTopList = finder.castView(view, R.id.topList, "field 'mTopList'");
        view = finder.findRequiredView(source, R.id.bottomList, "field 'mBottomList'");
        target.mBottomList = finder.castView(view, R.id.bottomList, "field 'mBottomList'");
        view = finder.findRequiredView(source, R.id.navigation_top_list_scroll_view, "field 'mTopListScrollView'");
        target.mTopListScrollView = finder.castView(view, R.id.navigation_top_list_scroll_view, "field 'mTopListScrollView'");
    }

    /**
     * Nulls every bound field so the fragment keeps no view references; inject must run again
     * before the fields are used.
     */
    @Override public void reset(T target) {
        target.mNavigationContainer = null;
        target.mTopList = null;
        target.mBottomList = null;
        target.mTopListScrollView = null;
    }
}
