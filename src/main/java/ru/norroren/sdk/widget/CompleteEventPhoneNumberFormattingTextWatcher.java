package ru.norroren.sdk.widget;

import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;

import ru.norroren.sdk.util.Log;

/**
 * Formats the phone field and also reports its digits to the delegate, at most once every 120 ms;
 * the last edit of a faster burst is reported when the 120 ms have passed.
 */
public final class CompleteEventPhoneNumberFormattingTextWatcher extends PhoneNumberFormattingTextWatcher {
    private static final String TAG = CompleteEventPhoneNumberFormattingTextWatcher.class.getSimpleName();

    private long lastFireTime = 0;
    private String lastPhone;
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public final synchronized void afterTextChanged(Editable s) {
        super.afterTextChanged(s);
        String phone = "";
        // Drops the first character, then strips the formatter's dashes and spaces.
        if (s.toString().length() > 0) phone = s.toString().substring(1).replaceAll("-", "").replaceAll(" ", "");
        // A new number within 120 ms of the last report waits for them to pass, and a later edit
        // replaces it, so a burst ends with its last number reported.
        handler.removeCallbacksAndMessages(null);
        if (lastFireTime == 0 || (lastFireTime + 120) < System.currentTimeMillis()) {
            fire(phone);
        } else if (!phone.equals(lastPhone)) {
            final String burstPhone = phone;
            handler.postDelayed(() -> fire(burstPhone), 120);
        }
    }

    private void fire(String phone) {
        Log.d(TAG, "Fire complete event, phone = " + phone);
        lastFireTime = System.currentTimeMillis();
        lastPhone = phone;
        if (completeEventDelegate != null) completeEventDelegate.onEvent(phone);
    }

    private CompleteEventDelegate completeEventDelegate;

    public CompleteEventPhoneNumberFormattingTextWatcher(CompleteEventDelegate completeEventDelegate) {
        this.completeEventDelegate = completeEventDelegate;
    }

    public interface CompleteEventDelegate {
        void onEvent(String phone);
    }
}
