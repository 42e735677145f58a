package com.elsanor.mobifitnessdemo.api.services;

import android.text.format.DateUtils;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.TimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Counts consecutive calendar days on which the app was launched. Points become available once the
 * streak reaches DAYS_COUNT_TO_GET_POINTS.
 */
public class RegularAppUsageService {

    private static final String TAG = LogHelper.getTag(RegularAppUsageService.class);
    private static final String DATE_FORMAT = "yyyy-MM-dd";
    private static final int DAYS_COUNT_TO_GET_POINTS = 5;

    private static RegularAppUsageService sInstance;

    public synchronized static RegularAppUsageService getInstance() {
        if (sInstance == null) {
            sInstance = new RegularAppUsageService();
        }
        return sInstance;
    }

    public void appLaunched() {
        // Must be read before updateLastDay overwrites the stored day with today.
        long lastDay = TimeUtils.getDayStart(getLastDay().getTimeInMillis());
        updateLastDay();
        long today = TimeUtils.getDayStart(System.currentTimeMillis());
        // Whole days between the previous launch and today, rounded so that a day of 23 or 25
        // hours across a clock change still counts as one. For example, the 3rd and then the 5th
        // gives 2 and resets the streak, while a second launch on the same day gives 0 and leaves
        // the counter alone.
        long diff = Math.round((today - lastDay) / (double) DateUtils.DAY_IN_MILLIS);
        // Skipping a day restarts the streak at 1, because today still counts. The very first
        // launch counts as the streak's first day.
        if (diff > 1) {
            resetCounter();
        } else if (diff == 1 || getCounter() == 0) {
            int counter = getCounter();
            setCounter(counter + 1);
            LogHelper.d(TAG, "incremented counter, counter = " + getCounter());
        }
    }

    public boolean canGetPoints() {
        // True from the fifth consecutive day on, and it stays true while the streak continues.
        return getCounter() >= DAYS_COUNT_TO_GET_POINTS;
    }

    public void resetCounter() {
        // 1 rather than 0 because the current day is part of the new streak.
        setCounter(1);
        LogHelper.d(TAG, "reset counter");
    }

    private void setCounter(int counter) {
        Prefs.putInt(R.string.pref_app_usage_counter, counter);
    }

    private int getCounter() {
        return Prefs.getInt(R.string.pref_app_usage_counter);
    }

    private Calendar getLastDay() {
        String lastDay = Prefs.getString(R.string.pref_app_usage_last_day);
        Calendar result;
        // No stored day, or one that fails to parse, is treated as today, so the launch gives diff
        // 0.
        if (lastDay == null) {
            result = Calendar.getInstance();
        } else {
            try {
                Date date = new SimpleDateFormat(DATE_FORMAT).parse(lastDay);
                result = TimeUtils.getCalendar(date.getTime());
            } catch (ParseException e) {
                LogHelper.printStackTrace(e);
                result = Calendar.getInstance();
            }
        }
        return result;
    }

    private void updateLastDay() {
        // Only the date is stored, formatted in the default time zone, so launches compare by
        // calendar day.
        String today = new SimpleDateFormat(DATE_FORMAT).format(new Date(System.currentTimeMillis()));
        Prefs.putString(R.string.pref_app_usage_last_day, today);
    }
}
