/*
 * Turns the colour texts and the two enum choices of a server answer into a ColorSettings.
 * asColorSettings starts from a fresh ColorSettings. For each colour it either parses the text or
 * writes back the value the fresh object already held, so a key missing from the answer leaves
 * that default in place.
 */
package com.elsanor.mobifitnessdemo.api.network.json;

import android.graphics.Color;

import com.elsanor.mobifitnessdemo.api.models.ColorSettings;

/**
 * Colours as "#RRGGBB" or "#AARRGGBB"; a missing colour keeps the default of ColorSettings.
 */
public class ColorSettingsJson {
    public String accent;
    public String accent100;
    public String buttonBackground;
    public String buttonBorder;
    public String buttonText;
    public String icon;
    public String primary;
    public String primaryDark;
    public String textPrimary;
    public String textSecondary;
    public String textSecondary2;
    public String warning;
    public String warningDark;
    public String windowBackground;
    public ColorSettings.Theme theme;
    public ColorSettings.ButtonType buttonType;

    /**
     * Each setter gets its own getter as the fallback, so the lines don't depend on one another's
     * order. For example, accent "#FF0000" becomes 0xFFFF0000, while a null accent keeps the
     * default accent. A text that Color.parseColor can't read makes it throw
     * IllegalArgumentException, and that exception leaves this method.
     */
    public ColorSettings asColorSettings() {
        ColorSettings s = new ColorSettings();
        s.setAccentColor(parse(accent, s.getAccentColor()));
        s.setAccent100Color(parse(accent100, s.getAccent100Color()));
        s.setButtonBackgroundColor(parse(buttonBackground, s.getButtonBackgroundColor()));
        s.setButtonBorderColor(parse(buttonBorder, s.getButtonBorderColor()));
        s.setButtonTextColor(parse(buttonText, s.getButtonTextColor()));
        s.setIconColor(parse(icon, s.getIconColor()));
        s.setPrimaryColor(parse(primary, s.getPrimaryColor()));
        s.setPrimaryDarkColor(parse(primaryDark, s.getPrimaryDarkColor()));
        s.setTextPrimaryColor(parse(textPrimary, s.getTextPrimaryColor()));
        s.setTextSecondaryColor(parse(textSecondary, s.getTextSecondaryColor()));
        s.setTextSecondary2Color(parse(textSecondary2, s.getTextSecondary2Color()));
        s.setWarningColor(parse(warning, s.getWarningColor()));
        s.setWarningDarkColor(parse(warningDark, s.getWarningDarkColor()));
        s.setWindowBackgroundColor(parse(windowBackground, s.getWindowBackgroundColor()));
        // theme and buttonType replace the defaults only when the answer names them.
        if (theme != null) s.setTheme(theme);
        if (buttonType != null) s.setButtonType(buttonType);
        return s;
    }

    /**
     * A null text gives defaultColor. Any other text goes to Color.parseColor, which reads
     * "#RRGGBB" with full alpha and "#AARRGGBB" as given.
     */
    private static int parse(String color, int defaultColor) {
        return color == null ? defaultColor : Color.parseColor(color);
    }
}
