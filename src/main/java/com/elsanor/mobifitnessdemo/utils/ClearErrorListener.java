package com.elsanor.mobifitnessdemo.utils;

import android.view.View;
import android.widget.TextView;

/**
 * Clears the error shown on a text field once it gets the focus.
 */
public class ClearErrorListener implements View.OnFocusChangeListener {

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus && v instanceof TextView) {
            ((TextView) v).setError(null);
        }
    }
}
