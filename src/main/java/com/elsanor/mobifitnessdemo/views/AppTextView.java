package com.elsanor.mobifitnessdemo.views;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * Text view whose links share one colour, readable on the light and the dark theme.
 */
public class AppTextView extends AppCompatTextView {

    public static final int DEFAULT_LINK_COLOR = 0xFF2196F3;

    public AppTextView(Context context) {
        super(context);
        setLinkTextColor(DEFAULT_LINK_COLOR);
    }

    public AppTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLinkTextColor(DEFAULT_LINK_COLOR);
    }

}
