/*
 * Places each weight between margins: the date scales to x across the range from the first to the
 * last entry, and the weight to y so the lightest sits on the bottom margin and the heaviest on
 * the top one. A dot is drawn for every entry and a line joins it to the one before. Because the
 * date range comes from the first and last entries, the list is expected in date order. Colours
 * come from the Prefs colour settings and sizes scale with screen density.
 */
package com.elsanor.mobifitnessdemo.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.elsanor.mobifitnessdemo.database.Weight;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Line chart of the stored weights, oldest on the left, placed by date; the lightest and heaviest
 * values are written beside the line.
 */
public class WeightChartView extends View {

    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<Weight> mWeights = new ArrayList<>();

    public WeightChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mLinePaint.setColor(Prefs.getColorSettings().getAccentColor());
        mLinePaint.setStrokeWidth(2 * density);
        mTextPaint.setColor(Prefs.getColorSettings().getTextSecondaryColor());
        mTextPaint.setTextSize(12 * density);
    }

    public void setWeights(List<Weight> weights) {
        // The list is kept as given, not copied, and the view redraws from it.
        mWeights = weights;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mWeights.isEmpty()) {
            return;
        }
        // Lightest and heaviest values, which fix the vertical scale and the two labels.
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (Weight weight : mWeights) {
            min = Math.min(min, weight.getWeight());
            max = Math.max(max, weight.getWeight());
        }
        // Margins are two text heights, 24 dp at the 12 dp text size; the left one is doubled to
        // make room for the labels.
        float padding = mTextPaint.getTextSize() * 2;
        float left = padding * 2, right = getWidth() - padding, top = padding, bottom = getHeight() - padding;
        long firstDate = mWeights.get(0).getDate();
        // At least 1 so entries on the same date do not divide by zero.
        long dateRange = Math.max(1, mWeights.get(mWeights.size() - 1).getDate() - firstDate);
        // At least 1 so equal weights do not divide by zero; they then all sit on the bottom
        // margin.
        float weightRange = Math.max(1, max - min);
        // Labels start at x 0: the maximum on the top margin's baseline, the minimum on the bottom
        // one.
        canvas.drawText(Utils.formatWeight(max), 0, top, mTextPaint);
        canvas.drawText(Utils.formatWeight(min), 0, bottom, mTextPaint);
        float previousX = 0, previousY = 0;
        for (int i = 0; i < mWeights.size(); i++) {
            Weight weight = mWeights.get(i);
            // A single entry is drawn as one dot in the middle.
            float x = mWeights.size() == 1 ? (left + right) / 2 : left + (right - left) * (weight.getDate() - firstDate) / dateRange;
            // For example with min 60, max 80, top 24 and bottom 224, weight 70 gives 224 - 200 *
            // 10 / 20 = 124.
            float y = bottom - (bottom - top) * (weight.getWeight() - min) / weightRange;
            // Dot radius is twice the line width.
            canvas.drawCircle(x, y, mLinePaint.getStrokeWidth() * 2, mLinePaint);
            if (i > 0) {
                canvas.drawLine(previousX, previousY, x, y, mLinePaint);
            }
            previousX = x;
            previousY = y;
        }
    }
}
