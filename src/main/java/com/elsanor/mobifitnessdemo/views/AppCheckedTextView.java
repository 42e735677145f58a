/*
 * Checked text view whose constructors that take attributes set the text color from the stored
 * color settings and tint the check mark given by the layout. On Lollipop and later, it also
 * stretches the background's touch hotspot over the whole view each time it draws.
 */
package com.elsanor.mobifitnessdemo.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.ThemeUtils;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;

public class AppCheckedTextView extends CheckedTextView {

    public AppCheckedTextView(Context context) {
        super(context);
    }

    public AppCheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public AppCheckedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        setTextColor(Prefs.getColorSettings().getTextPrimaryColor());
        if (attrs != null) {
            // Only android:checkMark is read, at index 0 of this array. The tinted result replaces
            // the check mark, and the TypedArray is recycled once the drawable has been taken from
            // it.
            int[] attrsArray = new int[] {android.R.attr.checkMark};
            TypedArray ta = getContext().obtainStyledAttributes(attrs, attrsArray);
            Drawable checkMarkDrawable = ta.getDrawable(0);
            setCheckMarkDrawable(ViewUtils.getTintedDrawable(checkMarkDrawable, ThemeUtils.getCheckMarkColorStateList()));
            ta.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // setHotspotBounds is an API 21 method. Resetting the bounds to the current width and
        // height on every draw keeps a ripple background bounded by the full view, even after a
        // resize.
        if (Config.hasLollipop()) {
            Drawable background = getBackground();
            if (background != null) {
                background.setHotspotBounds(0,0,getWidth(),getHeight());
            }
        }
    }
}
