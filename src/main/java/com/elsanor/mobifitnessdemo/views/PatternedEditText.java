/*
 * Reformats its own text after every edit: the watcher calls format, which pulls the typed digits
 * out of the text, rebuilds the shown string from the pattern, writes it back with the cursor at
 * the end and notifies listeners when the digit string changed. mFormatting stops the watcher from
 * running format again on the setText that format itself causes. setPattern and
 * setAlwaysVisibleCharCount reformat the current text at once, so either may be called after text
 * is entered.
 */
package com.elsanor.mobifitnessdemo.views;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Edit text that formats the digits typed into a pattern such as "+7(000)0000000": the first
 * fixedPrefixSize characters are fixed, each later '0' takes one digit, and every other character
 * shows once a digit follows it or while it is among the always visible first characters.
 * getRealText() returns only the digits typed.
 */
public class PatternedEditText extends AppCompatEditText {

    public interface RealTextChangedListener {
        void onRealTextChanged();
    }

    /**
     * With the empty default pattern format returns at once, so the text stays as typed and
     * getRealText stays empty.
     */
    private String mPattern = "";
    private int mFixedPrefixSize;
    private int mAlwaysVisibleCharCount;
    private String mRealText = "";
    private boolean mFormatting;
    private final List<RealTextChangedListener> mListeners = new ArrayList<>();

    public PatternedEditText(Context context) {
        super(context);
        init();
    }

    public PatternedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!mFormatting) {
                    format(s.toString());
                }
            }
        });
    }

    public void setPattern(String pattern, int fixedPrefixSize) {
        mPattern = pattern;
        // Clamped so the prefix loops never read past the end of the pattern.
        mFixedPrefixSize = Math.min(fixedPrefixSize, pattern.length());
        format(getText().toString());
    }

    public void setAlwaysVisibleCharCount(int count) {
        mAlwaysVisibleCharCount = count;
        format(getText().toString());
    }

    public void addRealTextChangedListener(RealTextChangedListener listener) {
        mListeners.add(listener);
    }

    public boolean isFilled() {
        // Filled once the digit count equals the number of slots; for "+7(000)0000000" with prefix
        // 2 that is ten digits.
        return mRealText.length() == getSlotCount();
    }

    public String getRealText() {
        return mRealText;
    }

    private int getSlotCount() {
        int count = 0;
        // Only '0's after the fixed prefix count as slots; a '0' inside the prefix is literal.
        for (int i = mFixedPrefixSize; i < mPattern.length(); i++) {
            if (mPattern.charAt(i) == '0') {
                count++;
            }
        }
        return count;
    }

    private void format(String text) {
        if (mPattern.isEmpty()) {
            return;
        }
        // The part of the fixed prefix still present is skipped, so its digits are not taken as
        // typed ones.
        int skip = 0;
        // Counts how far the text still matches the prefix; for pattern "+7(000)0000000" with
        // prefix 2, text "+71" skips "+7" and yields digit "1", so the 7 is not read as typed.
        while (skip < mFixedPrefixSize && skip < text.length() && text.charAt(skip) == mPattern.charAt(skip)) {
            skip++;
        }
        StringBuilder digits = new StringBuilder();
        // Digits beyond the slot count are dropped.
        for (int i = skip; i < text.length() && digits.length() < getSlotCount(); i++) {
            if (Character.isDigit(text.charAt(i))) {
                digits.append(text.charAt(i));
            }
        }

        StringBuilder shown = new StringBuilder();
        int used = 0;
        for (int i = 0; i < mPattern.length(); i++) {
            char c = mPattern.charAt(i);
            // Trace with prefix 2, no always visible characters and digits "123": "+7(" is kept
            // because digits remain, "123" fill slots, then ")" breaks because all digits are
            // used, giving "+7(123". With no digits the loop breaks at once and the text becomes
            // empty.
            if (i >= mFixedPrefixSize && c == '0') {
                if (used == digits.length()) {
                    break;
                }
                shown.append(digits.charAt(used++));
            } else if (used < digits.length() || i < mAlwaysVisibleCharCount) {
                shown.append(c);
            } else {
                break;
            }
        }

        mFormatting = true;
        // setText only when the result differs, avoiding a needless text change.
        if (!shown.toString().equals(text)) {
            setText(shown);
        }
        // The cursor always goes to the end, since the text is rebuilt from scratch.
        setSelection(length());
        mFormatting = false;

        String realText = digits.toString();
        // Listeners hear only of changes to the digits, not of separators being added or removed.
        if (!realText.equals(mRealText)) {
            mRealText = realText;
            for (RealTextChangedListener listener : mListeners) {
                listener.onRealTextChanged();
            }
        }
    }

}
