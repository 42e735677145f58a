/*
 * Builds colors, color state lists and drawables for views, mostly from the current color settings
 * returned by Prefs.getColorSettings() and otherwise from theme attributes or color resources.
 * Most helpers build a fresh object on each call; only the pressed accent color is cached. The
 * state lists rely on first-match ordering, and mixColors supplies the alpha blending behind the
 * pressed and card colors.
 */
package com.elsanor.mobifitnessdemo.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.graphics.drawable.DrawableCompat;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.models.ColorSettings;
import com.elsanor.mobifitnessdemo.application.MobiFitnessApplication;

public class ThemeUtils {
    /**
     * Cached result of getPressedAccentColor; 0 means it has not been computed yet.
     */
    private static int sPressedAccentColor;

    public static int accentColor(Context context) {
        return getColor(context, R.attr.colorAccent);
    }

    public static int dividerColor(Context context) {
        return getColor(context, R.attr.dividerColor);
    }

    public static int hintColor(Context context) {
        return getColor(context, R.attr.hintColor);
    }

    public static ColorStateList editTextBackgroundColor(Context context) {
        // The light theme picks the light alpha shades; any other theme picks the dark ones.
        if (Prefs.getColorSettings().getTheme() == ColorSettings.Theme.LIGHT) {
            return editTextBackgroundLightColor(context);
        } else {
            return editTextBackgroundDarkColor(context);
        }
    }

    private static ColorStateList editTextBackgroundLightColor(Context context) {
        // Android uses the first row whose states match, so the order matters. A disabled field
        // gets 54p, and an enabled field that is neither focused nor pressed gets 87p. The empty
        // wildcard row catches the rest: an enabled, focused field fails rows one and two and gets
        // the accent color.
        return new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_enabled},
                        new int[]{-android.R.attr.state_focused, -android.R.attr.state_pressed},
                        new int[]{}
                },
                new int[]{
                        context.getResources().getColor(R.color.light_54p),
                        context.getResources().getColor(R.color.light_87p),
                        Prefs.getColorSettings().getAccentColor()
                }
        );
    }

    private static ColorStateList editTextBackgroundDarkColor(Context context) {
        // Same three-row order as the light list, with the dark 30p and 70p shades for the
        // disabled and idle states.
        return new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_enabled},
                        new int[]{-android.R.attr.state_focused, -android.R.attr.state_pressed},
                        new int[]{}
                },
                new int[]{
                        context.getResources().getColor(R.color.dark_30p),
                        context.getResources().getColor(R.color.dark_70p),
                        Prefs.getColorSettings().getAccentColor()
                }
        );
    }

    public static Drawable editTextBackground(Context context) {
        // mutate gives this drawable its own state, so the tint below does not spread to other
        // drawables loaded from the same resource.
        Drawable result = ViewUtils.getDrawable(context, R.drawable.edit_text_background).mutate();
        // Wrapping lets DrawableCompat apply a tint list even where the platform drawable lacks
        // native tint support.
        result = DrawableCompat.wrap(result);
        DrawableCompat.setTintList(result, editTextBackgroundColor(context));
        return result;
    }

    private static int getColor(Context context, int attr) {
        // The array holds one attribute, so the color is at index 0; a theme without the attribute
        // yields 0, transparent black.
        TypedArray typedArray = context.obtainStyledAttributes(new int[]{attr});
        int defaultColor = 0;
        int color = typedArray.getColor(0, defaultColor);
        // The color is read before recycle because the array must not be used once it goes back to
        // the pool.
        typedArray.recycle();
        return color;
    }

    public static ColorStateList drawerTextColor() {
        // Selected items take the accent color and all others the primary text color; the empty
        // row must come last because it matches any state.
        return new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_selected},
                        new int[]{}
                },
                new int[]{
                        Prefs.getColorSettings().getAccentColor(),
                        Prefs.getColorSettings().getTextPrimaryColor()
                }
        );
    }


    public static ColorStateList drawerIconColor() {
        return new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_selected},
                        new int[]{}
                },
                new int[]{
                        Prefs.getColorSettings().getAccentColor(),
                        Prefs.getColorSettings().getIconColor()
                }
        );
    }

    public static ColorStateList weekViewDayOfMonthColor() {
        return new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_selected},
                        new int[]{}
                },
                new int[]{
                        Prefs.getColorSettings().getButtonTextColor(),
                        Prefs.getColorSettings().getTextSecondaryColor()
                }
        );
    }

    /**
     * Selected days get an accent-filled oval behind the number and other days a transparent
     * background; weekViewDayOfMonthColor switches the text to the button text color for the same
     * state.
     */
    public static StateListDrawable weekViewDayOfMonthBackground() {
        StateListDrawable result = new StateListDrawable();
        result.addState(
                new int[]{android.R.attr.state_selected},
                createOvalDrawable(Prefs.getColorSettings().getAccentColor())
        );
        // The empty state set is the fallback and is added last, because a StateListDrawable also
        // uses the first matching entry.
        result.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));
        return result;
    }

    private static GradientDrawable createOvalDrawable(int color) {
        GradientDrawable result = new GradientDrawable();
        result.setColor(color);
        result.setShape(GradientDrawable.OVAL);
        return result;
    }

    public static ColorStateList tutorialWeekViewDayOfMonthColor(Context context) {
        return new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_selected},
                        new int[]{}
                },
                new int[]{
                        Color.WHITE,
                        context.getResources().getColor(R.color.tutorial_week_view_month_day)
                }
        );
    }

    public static int getPressedAccentColor() {
        // The first call mixes the touch-feedback color over the accent and stores the result;
        // later calls return it. A mix that came out as exactly 0 would be recomputed on every
        // call.
        if (sPressedAccentColor == 0) {
            int touchFeedbackColor = MobiFitnessApplication.getInstance().getResources().getColor(R.color.light_touch_feedback);
            sPressedAccentColor = mixColors(Prefs.getColorSettings().getAccentColor(), touchFeedbackColor);
        }
        return sPressedAccentColor;
    }

    public static int mixColors(int bottom, int top) {
        // Alpha-composites top over bottom by drawing both into one ARGB_8888 pixel with the
        // default source-over paint and reading the pixel back. For example, opaque black under
        // 0x22FFFFFF gives 0x22 (34 of 255) per channel, which is 0xFF222222. A translucent bottom
        // is first blended onto the pixel's initial transparent value.
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();

        // Draw bottom color to bitmap
        paint.setColor(bottom);
        canvas.drawRect(0, 0, 1, 1, paint);

        // Draw top color to bitmap
        paint.setColor(top);
        canvas.drawRect(0, 0, 1, 1, paint);

        // Return mixed pixel
        return bitmap.getPixel(0, 0);
    }

    public static ColorStateList getCheckMarkColorStateList() {
        return new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_checked},
                        new int[]{}
                },
                new int[]{
                        Prefs.getColorSettings().getAccentColor(),
                        Prefs.getColorSettings().getTextSecondaryColor()
                }
        );
    }

    public static Drawable getNotificationCounterBackground() {
        GradientDrawable d = new GradientDrawable();
        d.setColor(Prefs.getColorSettings().getWarningColor());
        d.setShape(GradientDrawable.RECTANGLE);
        // getDimension returns the radius already converted to pixels for the screen density.
        float radius = MobiFitnessApplication.getInstance().getResources().getDimension(R.dimen.notification_counter_radius);
        d.setCornerRadius(radius);
        return d;
    }

    public static int enumToColor(int type) {
        final ColorSettings colorSettings = Prefs.getColorSettings();
        // Maps an integer code to a settings color: 0 primary text, 1 secondary text, 2 second
        // secondary text, 3 accent, 4 warning, 5 dark warning, 6 icon; any other value throws.
        switch (type) {
            case 0:
                return colorSettings.getTextPrimaryColor();
            case 1:
                return colorSettings.getTextSecondaryColor();
            case 2:
                return colorSettings.getTextSecondary2Color();
            case 3:
                return colorSettings.getAccentColor();
            case 4:
                return colorSettings.getWarningColor();
            case 5:
                return colorSettings.getWarningDarkColor();
            case 6:
                return colorSettings.getIconColor();
            default:
                throw new RuntimeException();
        }
    }

    public static Drawable getClubDescriptionOverlay() {
        final ColorSettings colors = Prefs.getColorSettings();
        // Masking with 0x00FFFFFF keeps the RGB and zeroes the alpha, so 0xFF202020 becomes
        // 0x00202020 and the fade stays in one hue instead of passing through black.
        int overlay1 = colors.getWindowBackgroundColor() & 0x00FFFFFF;
        int overlay2 = colors.getWindowBackgroundColor();
        // Three evenly spaced stops give transparent at the top edge, full window color by the
        // middle and a solid lower half.
        GradientDrawable overlay = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{overlay1, overlay2, overlay2});
        overlay.setShape(GradientDrawable.RECTANGLE);
        return overlay;
    }

    public static int getPrizeCardBackground() {
        final ColorSettings settings = Prefs.getColorSettings();
        // The light theme uses a fixed card color; other themes lighten the window background with
        // 0x22 white, so 0xFF000000 becomes 0xFF222222.
        if (settings.getTheme() == ColorSettings.Theme.LIGHT) {
            return MobiFitnessApplication.getInstance().getResources().getColor(R.color.light_card_background);
        } else {
            return ThemeUtils
                    .mixColors(settings.getWindowBackgroundColor(), 0x22FFFFFF);
        }
    }
}
