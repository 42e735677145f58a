package com.elsanor.mobifitnessdemo.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;

public class StarsView extends View {

    private static final boolean DEBUG_MODE = false;

    private Drawable mStarNormal, mStarActive;
    private int mItemsMargin, mItemWidth, mItemHeight;
    private int mSelectedStarCount;
    private int mStarCount;

    public StarsView(Context context) {
        super(context);
        init();
    }

    public StarsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StarsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public StarsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        mStarNormal = ViewUtils.getTintedDrawable(getContext(), R.drawable.ic_star_24dp,
                getResources().getColor(R.color.stars_normal));
        mStarActive = ViewUtils.getTintedDrawable(getContext(), R.drawable.ic_star_24dp,
                isInEditMode() ? Color.RED : Prefs.getColorSettings().getAccentColor());

        mItemsMargin = getResources().getDimensionPixelSize(R.dimen.starts_view_margin);

        // Both drawables come from the same resource, so the normal star's size is used for every
        // star.
        mItemWidth = mStarNormal.getIntrinsicWidth();
        mItemHeight = mStarNormal.getIntrinsicHeight();

        // The preview shows 5 stars with 2 selected. At runtime both counts stay 0 until setCount
        // is called.
        if (isInEditMode())
        {
            mStarCount = 5;
            mSelectedStarCount = 2;
        }
    }

    /**
     * Layout is requested because the measured width depends on the count, and the view is
     * redrawn for a new selection of the same size. selectedCount is not clamped, and any value
     * at or above count shows every star active.
     */
    public void setCount(int count, int selectedCount) {
        this.mStarCount = count;
        this.mSelectedStarCount = selectedCount;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored. For example, 24px stars with a 4px margin and 5 stars
        // give 5*24 + 4*4 = 136px, and no stars give 0.
        int width = Math.max(0, mItemWidth * mStarCount + mItemsMargin * (mStarCount - 1));
        setMeasuredDimension(width, mItemHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int startX = 0;
        int startY = 0;

        Drawable drawable;
        for (int i = 0; i < mStarCount; ++i) {
            // The first mSelectedStarCount stars, counted from the left, are drawn active.
            drawable = i < mSelectedStarCount ? mStarActive : mStarNormal;
            drawable.setBounds(startX, startY, startX + mItemWidth, startY + mItemHeight);
            drawable.draw(canvas);
            startX += mItemWidth + mItemsMargin;
        }
    }
}
