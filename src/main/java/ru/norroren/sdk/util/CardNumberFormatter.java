/*
 * Rewrites an editable field after each change into groups of four digits joined by the separator,
 * keeping at most 16 digits. When a rewrite happens, the caret moves to the end. The rewrite fires
 * afterTextChanged again, and the mFormatting flag turns that nested call into a no-op.
 */
package ru.norroren.sdk.util;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;

/**
 * Keeps a card number field in groups of four digits joined by the separator, e.g.
 * "1234-5678-9012-3456"; anything but digits is dropped and at most 16 digits are kept.
 */
public final class CardNumberFormatter implements TextWatcher {

    private static final int MAX_DIGITS = 16;

    private final char mSeparator;
    /**
     * True only while this watcher replaces the text itself, so the nested callback from s.replace
     * returns at once instead of recursing.
     */
    private boolean mFormatting;

    public CardNumberFormatter(char separator) {
        mSeparator = separator;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (mFormatting) {
            return;
        }
        StringBuilder formatted = new StringBuilder();
        int digits = 0;
        // Scanning stops once 16 digits are taken, so any further input is dropped; e.g. 17 typed
        // digits keep the first 16.
        for (int i = 0; i < s.length() && digits < MAX_DIGITS; i++) {
            char c = s.charAt(i);
            if (Character.isDigit(c)) {
                // A separator goes before the 5th, 9th and 13th digit, never before the first or
                // after the last; with '-' as separator, "12345" becomes "1234-5".
                if (digits > 0 && digits % 4 == 0) {
                    formatted.append(mSeparator);
                }
                formatted.append(c);
                digits++;
            }
        }
        // When the text is already in form it is left alone, so the caret stays where the user put
        // it; a rewrite moves the caret to the end.
        if (!formatted.toString().equals(s.toString())) {
            mFormatting = true;
            s.replace(0, s.length(), formatted);
            Selection.setSelection(s, s.length());
            mFormatting = false;
        }
    }
}
