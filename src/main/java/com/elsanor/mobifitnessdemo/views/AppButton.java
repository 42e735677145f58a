/*
 * Styles a Button from the color settings stored in Prefs as soon as it is constructed, and leaves
 * the theme's look when no settings are stored. TYPE1 buttons get the configured text color and a
 * recolored button_bg state-list background. Any other type gets a text color that changes when
 * disabled, a recolored button2_bg background and a border stroke. Both backgrounds are recolored
 * by reaching into the state list's children by index, so those drawable resources must keep their
 * child order.
 */
package com.elsanor.mobifitnessdemo.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Button;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.models.ColorSettings;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.ThemeUtils;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;

public class AppButton extends Button {

    public AppButton(Context context) {
        super(context);
        init();
    }

    public AppButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AppButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AppButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        ColorSettings colorSettings = Prefs.getColorSettings();
        if (colorSettings == null) {
            return;
        }

        // For TYPE1, children 0 and 2 of the background get the accent color and child 1 gets the
        // accent100 color.
        if (colorSettings.getButtonType() == ColorSettings.ButtonType.TYPE1) {
            setTextColor(colorSettings.getButtonTextColor());
            ViewUtils.setBackground(this, getBackgroundDrawable(R.drawable.button_bg, colorSettings.getAccentColor(), colorSettings.getAccent100Color()));
        } else {
            setTextColor(getButton2TextColor());
            // setStateListAnimator exists only from API 21, so it is called only behind this
            // check. It drops whatever state-list animator the style gave the button.
            if (Config.hasLollipop()) {
                setStateListAnimator(null);
            }

            // The disabled fill is the button background color mixed by ThemeUtils with a fixed
            // color constant.
            int disableBg = ThemeUtils.mixColors(colorSettings.getButtonBackgroundColor(), 0x99FFFFFF);
            StateListDrawable bgDrawable = getBackgroundDrawable(R.drawable.button2_bg, colorSettings.getButtonBackgroundColor(), disableBg);
            // The stroke is added to the same drawable that was just recolored, so it receives
            // both the fills and the borders.
            bgDrawable = setBorderColors(bgDrawable);
            ViewUtils.setBackground(this, bgDrawable);
        }
    }

    private ColorStateList getButton2TextColor() {
        // The empty state set matches every state, and a ColorStateList uses the first entry that
        // matches. The disabled entry must therefore come first, or disabled buttons would also
        // get the button text color.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_enabled}, // disabled
                new int[]{}
        };
        int[] colors = new int[]{
                Prefs.getColorSettings().getTextSecondaryColor(),
                Prefs.getColorSettings().getButtonTextColor()
        };
        return new ColorStateList(states, colors);
    }

    /**
     * Expects the resource's children in this order: index 0 is a LayerDrawable whose first layer
     * is a GradientDrawable, and indexes 1 and 2 are GradientDrawables. Any other layout throws a
     * ClassCastException or an index error. Children 0 and 2 get mainColor and child 1 gets
     * disabledColor. The changes are made through the drawable's constant state and the drawable
     * itself is returned.
     */
    private StateListDrawable getBackgroundDrawable(int id, int mainColor, int disabledColor) {
        StateListDrawable drawable = (StateListDrawable) ViewUtils.getDrawable(getContext(), id);
        DrawableContainer.DrawableContainerState containerState = (DrawableContainer.DrawableContainerState) drawable.getConstantState();
        Drawable[] children = containerState.getChildren();

        LayerDrawable pressedDrawable = (LayerDrawable) children[0];
        GradientDrawable pressedActive = (GradientDrawable) pressedDrawable.getDrawable(0);
        pressedActive.setColor(mainColor);

        GradientDrawable disabled = (GradientDrawable) children[1];
        disabled.setColor(disabledColor);

        GradientDrawable active = (GradientDrawable) children[2];
        active.setColor(mainColor);

        return drawable;
    }

    private StateListDrawable setBorderColors(StateListDrawable drawable) {
        DrawableContainer.DrawableContainerState containerState = (DrawableContainer.DrawableContainerState) drawable.getConstantState();
        Drawable[] children = containerState.getChildren();

        // The stroke width is read in whole pixels from a dimension resource. Children 0 and 2 get
        // the configured border color. Child 1 gets that color mixed with another fixed constant,
        // at the same width.
        int borderWidth = getResources().getDimensionPixelSize(R.dimen.button2_stroke_width);
        int activeBorder = Prefs.getColorSettings().getButtonBorderColor();
        int disableBorder = ThemeUtils.mixColors(activeBorder, 0x88FFFFFF);

        LayerDrawable pressedDrawable = (LayerDrawable) children[0];
        GradientDrawable pressedActive = (GradientDrawable) pressedDrawable.getDrawable(0);
        pressedActive.setStroke(borderWidth, activeBorder);

        GradientDrawable disabled = (GradientDrawable) children[1];
        disabled.setStroke(borderWidth, disableBorder);

        GradientDrawable active = (GradientDrawable) children[2];
        active.setStroke(borderWidth, activeBorder);

        return drawable;
    }

}
