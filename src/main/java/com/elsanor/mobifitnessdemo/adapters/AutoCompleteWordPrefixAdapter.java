/*
 * Filters a list of strings for an autocomplete dropdown by case-insensitive prefix. Entries whose
 * whole text starts with the typed text come first, and entries with any space-separated word
 * starting with it come after. The filter always reads a full copy taken at construction.
 * publishResults then swaps the list that getCount and getItem read, and notifies the view. A null
 * or empty constraint restores the full copy.
 */
package com.elsanor.mobifitnessdemo.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;

public class AutoCompleteWordPrefixAdapter extends ArrayAdapter<String> implements Filterable {
    private List<String> mOriginalItems;
    private List<String> mItems;

    public AutoCompleteWordPrefixAdapter(Context context, int resource, List<String> items) {
        super(context, resource, items);
        mItems = items;
        // Separate copy, so each filtering pass starts from every item rather than from the
        // previous result.
        mOriginalItems = new ArrayList<String>(items);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public String getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // From here on, count and item lookups read this list; for an empty constraint it
                // is the original copy itself.
                mItems = (List<String>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                String filterString;
                if (constraint != null && constraint.length() != 0) {
                    filterString = constraint.toString().toLowerCase();
                    ArrayList<String> items = new ArrayList<String>();
                    for (String item : mOriginalItems) {
                        String newItem = item.toLowerCase();
                        if (newItem.startsWith(filterString)) {
                            // Inserting at index 0 puts whole-string matches ahead of word matches
                            // but reverses their order, e.g. "ab","abc" with prefix "a" ends as
                            // "abc","ab".
                            items.add(0, item);
                        } else if (containsWordWithPrefix(newItem, filterString)) {
                            items.add(item);
                        }
                    }
                    results.values = items;
                    results.count = items.size();
                } else {
                    // need to clear the filter, if no text was passed
                    results.values = mOriginalItems;
                    results.count = mOriginalItems.size();
                }
                return results;
            }
        };
    }

    private boolean containsWordWithPrefix(String s, String prefix) {
        boolean result = false;
        // Splits on single spaces only, so text after a tab or hyphen is not a word start; e.g.
        // "yoga flow" with prefix "fl" matches on "flow".
        String[] words = s.split(" ");
        for (String word : words) {
            if (word.startsWith(prefix)) {
                result = true;
                break;
            }
        }
        return result;
    }
}
