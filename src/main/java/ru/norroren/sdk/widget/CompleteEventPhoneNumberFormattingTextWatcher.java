package ru.norroren.sdk.widget;

import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;

import ru.norroren.sdk.util.Log;

/**
 * Formats the phone field and also reports its digits to the delegate, at most once every 120 ms.
 */
public final class CompleteEventPhoneNumberFormattingTextWatcher extends PhoneNumberFormattingTextWatcher {
    private static final String TAG = CompleteEventPhoneNumberFormattingTextWatcher.class.getSimpleName();

    private long lastFireTime = 0;

    @Override
    public final synchronized void afterTextChanged(Editable s) {
        super.afterTextChanged(s);
        String phone = "";
        // Drops the first character, then strips the formatter's dashes and spaces.
        if (s.toString().length() > 0) phone = s.toString().substring(1).replaceAll("-", "").replaceAll(" ", "");
        // Edits within 120 ms of the last report are not reported, so a burst may end unreported.
        if (lastFireTime == 0 || (lastFireTime + 120) < System.currentTimeMillis()) {
            Log.d(TAG, "Fire complete event, phone = " + phone);
            lastFireTime = System.currentTimeMillis();
            if (completeEventDelegate != null) completeEventDelegate.onEvent(phone);
        }
    }

    private CompleteEventDelegate completeEventDelegate;

    public CompleteEventPhoneNumberFormattingTextWatcher(CompleteEventDelegate completeEventDelegate) {
        this.completeEventDelegate = completeEventDelegate;
    }

    public interface CompleteEventDelegate {
        void onEvent(String phone);
    }
}
