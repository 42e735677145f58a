/*
 * Binds the shopping list screen's views onto the activity's fields. inject first lets the parent
 * binder fill the inherited fields, then looks up each view by id and assigns it, casting where
 * the field is a typed widget. reset clears the same fields after the parent's reset.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.elsanor.mobifitnessdemo.R;

public class ShoppingListActivity$$ViewInjector<T extends ShoppingListActivity> extends BaseActivity$$ViewInjector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    // findRequiredView fails when the id is absent from the layout, and the description string
    // names the field in that failure.
    view = finder.findRequiredView(source, R.id.titleContainer, "field 'mTitleContainer'");
    target.mTitleContainer = view;
    view = finder.findRequiredView(source, R.id.replenish_container, "field 'mReplenishmentContainer'");
    target.mReplenishmentContainer = view;
    view = finder.findRequiredView(source, R.id.listView, "field 'mSkuListView'");
    target.mSkuListView = finder.castView(view, R.id.listView, "field 'mSkuListView'");
    view = finder.findRequiredView(source, R.id.balance_title, "field 'mBalanceTitleView'");
    target.mBalanceTitleView = finder.castView(view, R.id.balance_title, "field 'mBalanceTitleView'");
    view = finder.findRequiredView(source, R.id.balance_value, "field 'mBalanceValueView'");
    target.mBalanceValueView = finder.castView(view, R.id.balance_value, "field 'mBalanceValueView'");
  }

  @Override public void reset(T target) {
    super.reset(target);

    // Nulling the fields drops the activity's references to views it no longer uses.
    target.mTitleContainer = null;
    target.mReplenishmentContainer = null;
    target.mSkuListView = null;
    target.mBalanceTitleView = null;
    target.mBalanceValueView = null;
  }
}
