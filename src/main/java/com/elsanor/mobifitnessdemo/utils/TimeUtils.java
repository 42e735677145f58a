package com.elsanor.mobifitnessdemo.utils;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

import java.util.Calendar;

public class TimeUtils {

    public static DateTime getDateWithoutSeconds(DateTime date) {
        return date.withSecondOfMinute(0).withMillisOfSecond(0);
    }

    public static DateTime getDayStart(DateTime date) {
        return date.withTimeAtStartOfDay();
    }

    public static long getDayStart(long millis) {
        return new DateTime(millis).withTimeAtStartOfDay().getMillis();
    }

    public static long getTodayStart() {
        return new DateTime().withTimeAtStartOfDay().getMillis();
    }

    /**
     * The start of the day that the given moment falls on in the device's time zone.
     */
    public static DateTime getDayStartInCurrentTimeZone(DateTime date) {
        return date.withZone(DateTimeZone.getDefault()).withTimeAtStartOfDay();
    }

    public static boolean isSameDay(DateTime first, DateTime second) {
        return first.toLocalDate().equals(second.toLocalDate());
    }

    /**
     * Hours and minutes, for example "09:30".
     */
    public static String formatScheduleTime(DateTime date) {
        return DateTimeFormat.forPattern("HH:mm").print(date);
    }

    /**
     * The date as the server takes it, for example "1990-05-21".
     */
    public static String formatTimeMillisToServerSimpleDate(long millis) {
        return DateTimeFormat.forPattern("yyyy-MM-dd").print(millis);
    }

    /**
     * The date as the profile form shows it, for example "21.05.1990".
     */
    public static String profileDateToLabel(DateTime date) {
        return DateTimeFormat.forPattern("dd.MM.yyyy").print(date);
    }

    public static Calendar getCalendar(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }
}
