/*
 * Image view that tints the src drawable from its layout during inflation. It applies the same
 * color to every resource later passed to setImageResource.
 */
package com.elsanor.mobifitnessdemo.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.utils.ThemeUtils;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;

public class AppImageView extends ImageView {

    /**
     * Computed once in init, and shared by the inflated image and any image set later.
     */
    private int tintColor;

    /**
     * Array position is the TypedArray index: 0 reads android:src and 1 reads the app's tint
     * attribute.
     */
    private static final int[] ATTRS = new int[] {
            android.R.attr.src,
            R.attr.tint};

    public AppImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public AppImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    @SuppressLint("ResourceType")
    private void init(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, ATTRS);
        Drawable drawable = a.getDrawable(0);

        // The layout preview gets plain gray. Otherwise the tint value, defaulting to 0, is
        // converted by ThemeUtils.enumToColor.
        if (isInEditMode()) {
            tintColor = Color.GRAY;
        } else {
            tintColor = ThemeUtils.enumToColor(a.getColor(1, 0));
        }

        a.recycle();

        if (drawable != null) {
            setImageDrawable(ViewUtils.getTintedDrawable(drawable, tintColor));
        }
    }

    @Override
    public void setImageResource(int resId) {
        setImageDrawable(ViewUtils.getTintedDrawable(getContext(), resId, tintColor));
    }
}
