/*
 * Draws a bar of coloured bands that maps BMI values linearly onto the view width, then a vertical
 * marker across the full height at the stored value. setValue only stores the value and requests a
 * redraw; the height is 24 dp unless the parent's measure spec dictates otherwise.
 */
package com.elsanor.mobifitnessdemo.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.elsanor.mobifitnessdemo.utils.Prefs;

/**
 * BMI scale from 15 to 40 in four bands (underweight, normal, overweight, obese) with a marker at
 * the current value.
 */
public class BmiView extends View {

    private static final float MIN = 15f;
    private static final float MAX = 40f;
    /**
     * BOUNDS has one more entry than COLORS: band i runs from BOUNDS[i] to BOUNDS[i + 1] in colour
     * COLORS[i].
     */
    private static final float[] BOUNDS = {MIN, 18.5f, 25f, 30f, MAX};
    private static final int[] COLORS = {0xFF42A5F5, 0xFF66BB6A, 0xFFFFA726, 0xFFEF5350};

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mValue;

    public BmiView(Context context) {
        super(context);
    }

    public BmiView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setValue(float bmi) {
        mValue = bmi;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 24 dp in pixels; resolveSize uses it unless the spec is EXACTLY, and caps it under
        // AT_MOST.
        int height = Math.round(24 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        // The bands fill the lower two thirds; the top third is left for the marker, which rises
        // above them.
        float barTop = height / 3;
        for (int i = 0; i < COLORS.length; i++) {
            mPaint.setColor(COLORS[i]);
            canvas.drawRect(toX(BOUNDS[i], width), barTop, toX(BOUNDS[i + 1], width), height, mPaint);
        }
        // Values off the scale, including 0 before anything is entered, put the marker at an end.
        float x = toX(Math.max(MIN, Math.min(MAX, mValue)), width);
        // The marker is barTop / 2 wide, a sixth of the view height.
        float markerHalfWidth = barTop / 4;
        mPaint.setColor(Prefs.getColorSettings().getTextPrimaryColor());
        canvas.drawRect(x - markerHalfWidth, 0, x + markerHalfWidth, height, mPaint);
    }

    private static float toX(float value, float width) {
        // Linear mapping of the 15 to 40 range onto the width; for example BMI 25 on a 250 px view
        // gives (25 - 15) / 25 * 250 = 100 px.
        return (value - MIN) / (MAX - MIN) * width;
    }

}
