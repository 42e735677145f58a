/*
 * Linear layout that can be told to take touch events away from its children. Until
 * setInterceptTouchEvents(true) is called, it behaves like a plain LinearLayout.
 */
package com.elsanor.mobifitnessdemo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * Linear layout which intercepts touch events
 */

public class InterceptingEventsLinearLayout extends LinearLayout {

    /**
     * Starts false, which is the opposite default to ClubDescriptionContainer. Interception has to
     * be switched on explicitly.
     */
    private boolean mShouldIntercept;

    public InterceptingEventsLinearLayout(Context context) {
        super(context);
    }

    public InterceptingEventsLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptingEventsLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public InterceptingEventsLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Once this returns true during a gesture, the child that was handling it receives
        // ACTION_CANCEL, and the rest of the gesture goes to this layout's onTouchEvent.
        return mShouldIntercept || super.onInterceptTouchEvent(event);
    }

    public void setInterceptTouchEvents(boolean shouldIntercept) {
        mShouldIntercept = shouldIntercept;
    }
}
