/*
 * Binds a navigation row holder's title and icon fields to views inside the given source, and
 * resets both to null.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import com.elsanor.mobifitnessdemo.R;

public class NavigationFragment$ViewHolder$$ViewInjector<T extends NavigationFragment.ViewHolder> implements Injector<T> {
    /**
     * Both lookups are required, so any row layout lacking either ID makes inject fail with the
     * quoted field name.
     */
    @Override public void inject(Finder finder, T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.title, "field 'title'");
        target.title = finder.castView(view, R.id.title, "field 'title'");
        view = finder.findRequiredView(source, R.id.icon, "field 'icon'");
        target.icon = finder.castView(view, R.id.icon, "field 'icon'");
    }

    @Override public void reset(T target) {
        target.title = null;
        target.icon = null;
    }
}
