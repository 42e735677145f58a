/*
 * Holds a palette of packed colour ints together with a Theme and a ButtonType. The fields start
 * at fixed defaults and are changed only through setters that accept any value without checks.
 * Being Serializable, the whole object can be stored or passed along as one value.
 */
package com.elsanor.mobifitnessdemo.api.models;

import java.io.Serializable;

/**
 * Colours of the app theme. A new instance holds the default palette.
 */
public class ColorSettings implements Serializable {

    /**
     * Default is LIGHT.
     */
    public enum Theme {
        LIGHT, DARK
    }

    /**
     * Default is TYPE1.
     */
    public enum ButtonType {
        /**
         * Filled button.
         */
        TYPE1,
        /**
         * Outlined button.
         */
        TYPE2
    }

    /**
     * Colours are packed ARGB ints taken as given. Example: setting 0x1976D2 without an alpha byte
     * stores a fully transparent colour.
     */
    private int accentColor = 0xFFFF5722;
    private int accent100Color = 0xFFFFCCBC;
    /**
     * The button background and border start at the same value as the accent, but they are
     * separate fields, so setAccentColor leaves them unchanged.
     */
    private int buttonBackgroundColor = 0xFFFF5722;
    private int buttonBorderColor = 0xFFFF5722;
    private int buttonTextColor = 0xFFFFFFFF;
    /**
     * iconColor and textSecondaryColor share a default, but each setter changes only its own
     * field.
     */
    private int iconColor = 0xFF757575;
    private int primaryColor = 0xFF1976D2;
    private int primaryDarkColor = 0xFF1565C0;
    private int textPrimaryColor = 0xFF212121;
    private int textSecondaryColor = 0xFF757575;
    private int textSecondary2Color = 0xFF9E9E9E;
    private int warningColor = 0xFFF44336;
    private int warningDarkColor = 0xFFD32F2F;
    private int windowBackgroundColor = 0xFFFAFAFA;
    /**
     * Neither setter below rejects null, so getTheme and getButtonType can return null after such
     * a call.
     */
    private Theme theme = Theme.LIGHT;
    /**
     * Adding, removing or retyping a field changes the default serialized form, so older
     * serialized copies stop reading back unless a serialVersionUID is declared.
     */
    private ButtonType buttonType = ButtonType.TYPE1;

    public int getAccentColor() {
        return accentColor;
    }

    public void setAccentColor(int accentColor) {
        this.accentColor = accentColor;
    }

    public int getAccent100Color() {
        return accent100Color;
    }

    public void setAccent100Color(int accent100Color) {
        this.accent100Color = accent100Color;
    }

    public int getButtonBackgroundColor() {
        return buttonBackgroundColor;
    }

    public void setButtonBackgroundColor(int buttonBackgroundColor) {
        this.buttonBackgroundColor = buttonBackgroundColor;
    }

    public int getButtonBorderColor() {
        return buttonBorderColor;
    }

    public void setButtonBorderColor(int buttonBorderColor) {
        this.buttonBorderColor = buttonBorderColor;
    }

    public int getButtonTextColor() {
        return buttonTextColor;
    }

    public void setButtonTextColor(int buttonTextColor) {
        this.buttonTextColor = buttonTextColor;
    }

    public int getIconColor() {
        return iconColor;
    }

    public void setIconColor(int iconColor) {
        this.iconColor = iconColor;
    }

    public int getPrimaryColor() {
        return primaryColor;
    }

    public void setPrimaryColor(int primaryColor) {
        this.primaryColor = primaryColor;
    }

    public int getPrimaryDarkColor() {
        return primaryDarkColor;
    }

    public void setPrimaryDarkColor(int primaryDarkColor) {
        this.primaryDarkColor = primaryDarkColor;
    }

    public int getTextPrimaryColor() {
        return textPrimaryColor;
    }

    public void setTextPrimaryColor(int textPrimaryColor) {
        this.textPrimaryColor = textPrimaryColor;
    }

    public int getTextSecondaryColor() {
        return textSecondaryColor;
    }

    public void setTextSecondaryColor(int textSecondaryColor) {
        this.textSecondaryColor = textSecondaryColor;
    }

    public int getTextSecondary2Color() {
        return textSecondary2Color;
    }

    public void setTextSecondary2Color(int textSecondary2Color) {
        this.textSecondary2Color = textSecondary2Color;
    }

    public int getWarningColor() {
        return warningColor;
    }

    public void setWarningColor(int warningColor) {
        this.warningColor = warningColor;
    }

    public int getWarningDarkColor() {
        return warningDarkColor;
    }

    public void setWarningDarkColor(int warningDarkColor) {
        this.warningDarkColor = warningDarkColor;
    }

    public int getWindowBackgroundColor() {
        return windowBackgroundColor;
    }

    public void setWindowBackgroundColor(int windowBackgroundColor) {
        this.windowBackgroundColor = windowBackgroundColor;
    }

    public Theme getTheme() {
        return theme;
    }

    /**
     * Takes null without a check.
     */
    public void setTheme(Theme theme) {
        this.theme = theme;
    }

    public ButtonType getButtonType() {
        return buttonType;
    }

    /**
     * Takes null without a check.
     */
    public void setButtonType(ButtonType buttonType) {
        this.buttonType = buttonType;
    }
}
