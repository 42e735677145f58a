/*
 * A drawable that draws a wrapped icon and, over its top right corner, a badge in the warning
 * colour. Bounds, size and colour filter go to the icon, and alpha goes to the icon and both
 * paints. setCount and setAlwaysShowCounter store the value and request a redraw.
 */
package com.elsanor.mobifitnessdemo.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;

/**
 * An icon with a round counter in its top right corner. The counter shows while it is above 0;
 * with setAlwaysShowCounter(true) a plain dot shows at 0.
 */
public class DrawerDrawable extends Drawable {
    private final Drawable mIcon;
    private final Paint mBadgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mCount;
    private boolean mAlwaysShowCounter;

    public DrawerDrawable(Context context, @DrawableRes int iconId, int count) {
        // mutate keeps the alpha and colour filter changes made here from spreading to other
        // drawables loaded from the same resource.
        mIcon = ViewUtils.getDrawable(context, iconId).mutate();
        mCount = count;
        mBadgePaint.setColor(Prefs.getColorSettings().getWarningColor());
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setFakeBoldText(true);
    }

    public void setCount(int count) {
        mCount = count;
        invalidateSelf();
    }

    public void setAlwaysShowCounter(boolean alwaysShowCounter) {
        mAlwaysShowCounter = alwaysShowCounter;
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // Only the icon stores the bounds; the badge reads getBounds when it draws.
        mIcon.setBounds(bounds);
    }

    @Override
    public void draw(Canvas canvas) {
        mIcon.draw(canvas);
        if (mCount <= 0 && !mAlwaysShowCounter) {
            return;
        }
        Rect bounds = getBounds();
        // A counter badge has a radius of a quarter of the width, and the plain dot a sixth: a 48
        // px wide icon gets 12 or 8.
        float radius = bounds.width() / (mCount > 0 ? 4f : 6f);
        // Offsetting by the radius makes the circle touch the right and top edges of the bounds.
        float cx = bounds.right - radius;
        float cy = bounds.top + radius;
        canvas.drawCircle(cx, cy, radius, mBadgePaint);
        if (mCount > 0) {
            // Text size follows the radius, and counts above 99 become "99+" to fit the circle.
            mTextPaint.setTextSize(radius * 1.4f);
            String text = mCount > 99 ? "99+" : String.valueOf(mCount);
            // Moving the baseline down by half of descent plus ascent centres the glyphs
            // vertically on cy.
            canvas.drawText(text, cx, cy - (mTextPaint.descent() + mTextPaint.ascent()) / 2, mTextPaint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return mIcon.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mIcon.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        mIcon.setAlpha(alpha);
        mBadgePaint.setAlpha(alpha);
        mTextPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mIcon.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // The badge and the area around the icon are not opaque.
        return PixelFormat.TRANSLUCENT;
    }
}
