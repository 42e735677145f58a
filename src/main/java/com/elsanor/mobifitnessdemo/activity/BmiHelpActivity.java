/*
 * Shows a non-interactive BMI help list: onCreate pairs two string-array resources into
 * AdapterItem rows, adds a header view and attaches a HelpAdapter to the list. Each row is drawn
 * through a ViewHolder whose two TextViews are bound by ButterKnife, and rows are recycled through
 * the view tag.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.fragment.NavigationFragment;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

public class BmiHelpActivity extends BaseActivity {

    private HelpAdapter mAdapter;

    /**
     * This field is package-private so BmiHelpActivity$$ViewInjector can assign it, and it must be
     * bound before onCreate reaches addHeader.
     */
    ListView mListView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_bmi_help, NavigationFragment.NavigationItem.NONE, true);
        mAdapter = new HelpAdapter(this);
        mAdapter.setItems(getItems());
        // The header is added before setAdapter because on older Android releases ListView rejects
        // addHeaderView once an adapter is set.
        addHeader();
        mListView.setAdapter(mAdapter);
    }

    public void addHeader(){
        View header = getLayoutInflater().inflate(R.layout.bmi_help_header, mListView, false);
        // Passing false for isSelectable makes the header unclickable, matching the disabled rows.
        mListView.addHeaderView(header, null, false);
    }

    private List<AdapterItem> getItems() {
        String[] points = getResources().getStringArray(R.array.bmi_help_values);
        String[] descriptions = getResources().getStringArray(R.array.bmi_help_descriptions);
        // The arrays are paired by index, so a length mismatch fails here with an assertion error;
        // with three entries in each, item 1 pairs points[1] with descriptions[1].
        Assert.assertEquals(points.length, descriptions.length);
        List<AdapterItem> items = new ArrayList<>(points.length);
        for(int i=0; i<points.length;i++){
            items.add(new AdapterItem(points[i], descriptions[i]));
        }
        return items;
    }

    private static class AdapterItem{
        public final String value;
        public final String description;

        public AdapterItem(final String value, final String description) {
            this.value = value;
            this.description = description;
        }
    }

    static class ViewHolder{
        TextView value;
        TextView description;

        public ViewHolder(final View view) {
            ButterKnife.inject(this, view);
        }
    }

    private static class HelpAdapter extends ArrayAdapter<AdapterItem>{

        public HelpAdapter(final Context context) {
            // Resource id 0 is never used because getView inflates item_points_help itself.
            // Notify-on-change is off so that setItems' clear and addAll don't each refresh the
            // list, and setItems notifies once at the end.
            super(context, 0, new ArrayList<AdapterItem>());
            setNotifyOnChange(false);
        }

        public void setItems(final List<AdapterItem> items) {
            clear();
            addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            AdapterItem item = getItem(position);
            ViewHolder holder;
            if(convertView == null){
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_points_help, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            holder.value.setText(item.value);
            holder.description.setText(item.description);
            return convertView;
        }

        /**
         * Returning false for every position keeps rows from being clicked or highlighted.
         */
        @Override
        public boolean isEnabled(final int position) {
            return false;
        }
    }
}
