/*
 * Draws a circular progress ring: a full circle in a neutral colour, with an accent-coloured arc
 * over it that starts at the top and runs clockwise for the fraction given to setPercent. Stroke
 * width and colours are read once when the view is built, and each new fraction causes a redraw.
 */
package com.elsanor.mobifitnessdemo.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.utils.Prefs;

public class PointsRingView extends View {

    /**
     * The ring shows 40% until setPercent is called.
     */
    private float mPercent = 0.4f;
    private float mWidth;

    private int mNormalColor, mSelectedColor;

    private RectF mRect = new RectF();
    private Paint mPaint;

    public PointsRingView(Context context) {
        super(context);
        init();
    }

    public PointsRingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PointsRingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public PointsRingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        mWidth = getResources().getDimension(R.dimen.points_ring_width);
        mNormalColor = getResources().getColor(R.color.points_ring_normal);
        // The layout editor gets a fixed red, so preview rendering does not read Prefs.
        mSelectedColor = isInEditMode() ? Color.RED : Prefs.getColorSettings().getAccentColor();

        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mWidth);
    }


    public float getPercent() {
        return mPercent;
    }

    /**
     * @param percent fraction from 0 to 1
     */
    public void setPercent(float percent) {
        this.mPercent = percent;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mRect.left = 0;
        mRect.right = getWidth();
        mRect.top = 0;
        mRect.bottom = getHeight();
        // The stroke is centred on the oval's edge, so insetting by half its width keeps the whole
        // ring inside the view's bounds.
        mRect.inset(mWidth / 2, mWidth / 2);

        mPaint.setColor(mNormalColor);
        canvas.drawArc(mRect, 0, 360, false, mPaint);

        mPaint.setColor(mSelectedColor);
        // Canvas angle 0 points right, so starting at -90 begins the arc at the top.
        canvas.drawArc(mRect, -90, getSweepAngle(), false, mPaint);

    }

    private float getSweepAngle() {
        // For example, 0.4 gives 144 degrees.
        return 360 * mPercent;
    }
}
