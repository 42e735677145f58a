/*
 * AppCompatSpinner plus setCurrentPosition, which selects an item through setSelection and adds no
 * other behaviour.
 */
package com.elsanor.mobifitnessdemo.views;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;

public class AppSpinner extends AppCompatSpinner {

    public AppSpinner(Context context) {
        super(context);
    }

    public AppSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCurrentPosition(int position) {
        setSelection(position);
    }

}
