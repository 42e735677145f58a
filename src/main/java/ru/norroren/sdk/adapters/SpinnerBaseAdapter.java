/*
 * Supplies the rows of a spinner popup. Subclasses provide the items, and getView shows each one
 * as a padded 16sp text line built from the item's toString. The row whose position was last
 * passed to notifyItemSelected is drawn in bold. Row ids are the positions themselves.
 */
package ru.norroren.sdk.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Rows of the NorrorenSpinner popup: one text line per item; the selected row is shown in bold.
 */
public abstract class SpinnerBaseAdapter<T> extends BaseAdapter {

    private final Context mContext;
    /**
     * The value -1 matches no position, so no row is bold until notifyItemSelected is called; any
     * index out of range also leaves every row normal.
     */
    private int mSelectedIndex = -1;

    public SpinnerBaseAdapter(Context context) {
        mContext = context;
    }

    public abstract T getItemInDataset(int position);

    @Override
    public abstract T getItem(int position);

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * notifyDataSetChanged makes the list rebind its rows, so the old bold row turns normal and
     * the new one turns bold.
     */
    public void notifyItemSelected(int index) {
        mSelectedIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already got its padding and text size when it was created, so only its
        // text and typeface are rebound below; the cast expects convertView to be a row made by
        // this adapter.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(mContext);
            // 12dp converted to pixels for the screen density, e.g. 36 px at a density of 3.0; the
            // int cast truncates any fraction.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, mContext.getResources().getDisplayMetrics());
            textView.setPadding(padding, padding, padding, padding);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }
        textView.setText(getItem(position).toString());
        // The typeface is set on every bind because a recycled view may still be bold from its
        // previous position.
        textView.setTypeface(null, position == mSelectedIndex ? Typeface.BOLD : Typeface.NORMAL);
        return textView;
    }
}
