/*
 * Feeds a list of strings to the spinner base adapter: the count is the list size, and both item
 * lookups return the string at that position.
 */
package ru.norroren.sdk.adapters;

import android.content.Context;

import java.util.List;

public final class SpinnerAdapter extends SpinnerBaseAdapter {

    /**
     * Kept by reference, not copied, so later changes to the caller's list show up in the count
     * and items.
     */
    private final List<String> mItems;

    public SpinnerAdapter(Context context, List<String> items) {
        super(context);
        mItems = items;
    }

    @Override
    public final int getCount() {
        return mItems.size();
    }

    @Override
    public final String getItem(final int position) {
        return mItems.get(position);
    }

    @Override
    public final String getItemInDataset(final int position) {
        return mItems.get(position);
    }

}
