/*
 * Binds one shop row's title, price and button views onto a view holder and connects the button's
 * click to the holder's onPurchase. reset drops those three view references.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elsanor.mobifitnessdemo.R;

public class ShoppingListActivity$ShopItemViewHolder$$ViewInjector<T extends ShoppingListActivity.ShopItemViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {

    View view;
    view = finder.findRequiredView(source, R.id.shop_item_title, "field 'title'");
    target.title = finder.castView(view, R.id.shop_item_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.shop_item_price, "field 'price'");
    target.price = finder.castView(view, R.id.shop_item_price, "field 'price'");
    // The button is looked up once and serves as both the field and the click source, so the
    // description names both.
    view = finder.findRequiredView(source, R.id.shop_item_action_buy, "field 'button' and method 'onPurchase'");
    target.button = finder.castView(view, R.id.shop_item_action_buy, "field 'button'");
    // The debouncing listener suppresses rapid repeat taps, so one press starts one purchase.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onPurchase();
      }
    });
  }

  @Override public void reset(T target) {

    target.title = null;
    target.price = null;
    target.button = null;
  }
}
