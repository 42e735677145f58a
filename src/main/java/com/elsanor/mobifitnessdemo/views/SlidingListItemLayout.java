/*
 * Builds a list row whose content child can be dragged left to reveal action buttons behind it, up
 * to a maximum offset from a styled attribute. A GestureDetector turns touches into drags, flings
 * and taps that move the content's translationX. Once a gesture starts on the content,
 * onInterceptTouchEvent takes it from the children, and onTouchEvent snaps the row fully open or
 * closed when a drag ends without a fling. Opening by gesture calls the listener;
 * hideActionButtons and animateContent move the content without it.
 */
package com.elsanor.mobifitnessdemo.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;

/**
 * Class for layout with sliding functionality. When slided, buttons placed after "content" block are revealed
 */
public class SlidingListItemLayout extends FrameLayout {

    private float mMaxTranslation; // maximum translation by X axis
    /**
     * Set on each ACTION_DOWN; later events of the same gesture are intercepted only if it began
     * inside the content.
     */
    private boolean mTouchOnContent;

    private View mContent; // including info about item
    private GestureDetector mGestureDetector;

    private SlidingListItemListener mListener;

    public interface SlidingListItemListener {
        void onActionButtonsRevealed();
    }

    public SlidingListItemLayout(Context context) {
        super(context);
        init(null);
    }


    public SlidingListItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public SlidingListItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SlidingListItemLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // mGestureListener is already set here because field initializers run before the
        // constructor body.
        mGestureDetector = new GestureDetector(getContext(), mGestureListener);
        // get max translation
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SlidingListItemLayout);
            // If the attribute is missing, or there are no attrs as in the one-argument
            // constructor, this stays 0 and the content cannot move.
            mMaxTranslation = a.getDimension(0, 0);
            // halve it when adding to favourites is disabled
            if (!Config.isAddFavouritesEnabled()) {
                // For example, 160px becomes 80px.
                mMaxTranslation /= 2f;
            }
            a.recycle();
        }
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout must contain a child with id content, since every touch and animation method
        // uses mContent.
        mContent = findViewById(R.id.content);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // A disabled row claims every event, so its children get none, and onTouchEvent then
            // returns false.
            return true;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mTouchOnContent = ViewUtils.isInViewBounds(mContent, event);

        }
        // Once the detector reports a consumed scroll, this returns true and the children receive
        // ACTION_CANCEL.
        return mTouchOnContent && mGestureDetector.onTouchEvent(event);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        boolean result = mGestureDetector.onTouchEvent(event);
        if (!result) {
            if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                float translation;
                float currentTranslation = -mContent.getTranslationX();
                // Snaps to whichever end is nearer: with a 160px maximum, a release at -100 opens
                // to -160 and one at -60 closes to 0.
                if (currentTranslation > mMaxTranslation / 2) { // show actions
                    translation = -mMaxTranslation;
                } else {
                    translation = 0;
                }

                if (translation < 0) {
                    // The listener is told before the animation starts, and only when opening.
                    dispatchActionButtonsRevealed();
                }

                mContent.animate().translationX(translation)
                        .setInterpolator(new AccelerateDecelerateInterpolator()).start();
            }
        }

        return result;
    }

    public void hideActionButtons() {
        mContent.setTranslationX(0);
    }

    public void animateContent(boolean show) {
        mContent.animate().translationX(show ? -mMaxTranslation : 0)
                .setInterpolator(new AccelerateDecelerateInterpolator()).start();
    }

    private GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onSingleTapUp(MotionEvent e) { // hide buttons if tapped
            boolean result = false;
            float translation = mContent.getTranslationX();
            // When already closed it returns false, so the tap goes on to normal click handling.
            if (translation < 0) {
                mContent.animate().translationX(0f)
                        .setInterpolator(new AccelerateDecelerateInterpolator()).start();
                result = true;
            }
            return result;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Stops the parent, such as a scrolling list, from taking the gesture once a drag
            // starts.
            requestDisallowInterceptTouchEvent(true);
            // distanceX is the previous X minus the current X, so a 30px move left from -20 gives
            // -50, which is then clamped to between -mMaxTranslation and 0.
            float destX = mContent.getTranslationX() - distanceX;
            destX = Math.min(0, destX);
            destX = Math.max(destX, -mMaxTranslation);
            mContent.setTranslationX(destX);

            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            final float translation;
            // Only the sign of the velocity sets the target, and zero velocity closes. Returning
            // true makes onTouchEvent skip its snap.
            if (velocityX < 0) { // scroll left
                translation = -mMaxTranslation;
            } else { // scroll right
                translation = 0;
            }

            if (translation < 0) {
                dispatchActionButtonsRevealed();
            }

            // The interpolator factor grows with speed, for example -2000px/s gives 2, for a
            // sharper slowdown.
            mContent.animate().translationX(translation)
                    .setInterpolator(new DecelerateInterpolator(Math.abs(velocityX / 1000f)))
                    .start();

            return true;
        }
    };

    private void dispatchActionButtonsRevealed() {
        if (mListener != null) {
            mListener.onActionButtonsRevealed();
        }
    }

    public void setListener(SlidingListItemListener listener) {
        mListener = listener;
    }
}
