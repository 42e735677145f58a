/*
 * Frame layout that can take every touch gesture away from its children, switched by a flag its
 * owner sets.
 */
package com.elsanor.mobifitnessdemo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Container which intercepts all touch events while its children are disabled
 */

public class ClubDescriptionContainer extends FrameLayout {

    /**
     * Starts false, so a new container keeps touches from its children until
     * setChildrenEnabled(true) is called.
     */
    private boolean mChildrenEnabled;

    public ClubDescriptionContainer(Context context) {
        super(context);
    }

    public ClubDescriptionContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClubDescriptionContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ClubDescriptionContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setChildrenEnabled(boolean enabled) {
        mChildrenEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning true takes the gesture away from the children. A child that was already
        // receiving it gets ACTION_CANCEL, and later events go to this container's own
        // onTouchEvent. When the flag is true, LinearLayout's default interception applies.
        return !mChildrenEnabled || super.onInterceptTouchEvent(event);
    }
}
