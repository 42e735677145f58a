package com.elsanor.mobifitnessdemo.views;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.elsanor.mobifitnessdemo.R;

/**
 * A clickable text in the theme's spinner style; the screen opens its own picker on click.
 */
public class SpinnerStyleButton extends AppCompatTextView {

    public SpinnerStyleButton(Context context) {
        this(context, null);
    }

    public SpinnerStyleButton(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.spinnerStyle);
    }

}
