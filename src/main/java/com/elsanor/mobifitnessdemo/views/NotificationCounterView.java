/*
 * Badge-like text view that shows a count. It has white centered text and a background from
 * ThemeUtils, and its height is fixed by a dimension resource. Measurement makes one-character
 * text a square and widens longer text by a side padding on each side.
 */
package com.elsanor.mobifitnessdemo.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.utils.ThemeUtils;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;

public class NotificationCounterView extends TextView {

    /**
     * Exact badge height in pixels, which is also the width when the text has a single character.
     */
    private int mHeight;
    /**
     * Added once on each side of the measured text width when the text has more or fewer than one
     * character.
     */
    private int mSidePadding;

    public NotificationCounterView(Context context) {
        super(context);
        init();
    }

    public NotificationCounterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NotificationCounterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NotificationCounterView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        ViewUtils.setBackground(this, ThemeUtils.getNotificationCounterBackground());
        // The text color is set after the text appearance so that white overrides any color the
        // appearance brings.
        setTextAppearance(getContext(), R.style.TextAppearance_AppTheme_Caption);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        mHeight = getResources().getDimensionPixelSize(R.dimen.notification_counter_height);
        mSidePadding = getResources().getDimensionPixelSize(R.dimen.notification_counter_side_padding);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is ignored, and the badge is always exactly mHeight tall.
        int hSpec = MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY);
        int wSpec;
        // A single character is drawn in a square, longer text gets side padding
        if (getText().length() == 1) {
            wSpec = MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY);
        } else {
            // A first pass measures the text against the parent's width spec, and the width is
            // rebuilt from that result. For example, text "12" measuring 20 px with mSidePadding 4
            // gives 20 + 2*4 = 28 px. Empty text also takes this path, which gives 2*mSidePadding
            // plus any measured width.
            super.onMeasure(widthMeasureSpec, hSpec);
            wSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth() + 2* mSidePadding, MeasureSpec.EXACTLY);
        }
        // The final pass uses exact specs for both sides, so the measured size is exactly the
        // width chosen above by mHeight.
        super.onMeasure(wSpec, hSpec);
    }
}
