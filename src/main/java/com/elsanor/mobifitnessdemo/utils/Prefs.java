package com.elsanor.mobifitnessdemo.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.StringRes;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.models.ColorSettings;
import com.elsanor.mobifitnessdemo.api.models.ScheduleFilter;
import com.elsanor.mobifitnessdemo.application.MobiFitnessApplication;
import com.elsanor.mobifitnessdemo.database.TrainerFilter;
import com.elsanor.mobifitnessdemo.event.ThemeChangedEvent;
import com.google.gson.Gson;

import org.joda.time.DateTime;

import de.greenrobot.event.EventBus;

/**
 * The app's default shared preferences, keyed by the pref_* string resources. Objects are kept as
 * Gson JSON.
 */
public class Prefs {
    /**
     * Minutes after midnight of the day notification when none is set: 20:00.
     */
    private static final int DEFAULT_DAY_NOTIFICATION_MINUTES = 20 * 60;

    private static final Gson sGson = new Gson();
    private static String sColorSettingsJson;
    private static ColorSettings sColorSettings;

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(MobiFitnessApplication.getInstance());
    }

    private static String key(@StringRes int keyId) {
        return MobiFitnessApplication.getInstance().getString(keyId);
    }

    /**
     * Unset values are 0, except pref_default_club_id, which is -1 while no club is chosen.
     */
    public static long getLong(@StringRes int keyId) {
        return prefs().getLong(key(keyId), keyId == R.string.pref_default_club_id ? -1L : 0L);
    }

    public static void putLong(@StringRes int keyId, long value) {
        prefs().edit().putLong(key(keyId), value).apply();
    }

    /**
     * Written to disk before it returns.
     */
    public static void putLongSync(@StringRes int keyId, long value) {
        prefs().edit().putLong(key(keyId), value).commit();
    }

    public static boolean getBoolean(@StringRes int keyId) {
        return prefs().getBoolean(key(keyId), false);
    }

    public static void putBoolean(@StringRes int keyId, boolean value) {
        prefs().edit().putBoolean(key(keyId), value).apply();
    }

    public static int getInt(@StringRes int keyId) {
        return prefs().getInt(key(keyId), 0);
    }

    public static void putInt(@StringRes int keyId, int value) {
        prefs().edit().putInt(key(keyId), value).apply();
    }

    /**
     * Null when unset.
     */
    public static String getString(@StringRes int keyId) {
        return prefs().getString(key(keyId), null);
    }

    public static void putString(@StringRes int keyId, String value) {
        prefs().edit().putString(key(keyId), value).apply();
    }

    public static void remove(@StringRes int keyId) {
        prefs().edit().remove(key(keyId)).apply();
    }

    /**
     * Null when unset.
     */
    public static <T> T getObject(@StringRes int keyId, Class<T> cls) {
        return fromJson(prefs().getString(key(keyId), null), cls);
    }

    public static void putObject(@StringRes int keyId, Object value) {
        putString(keyId, sGson.toJson(value));
    }

    private static <T> T fromJson(String json, Class<T> cls) {
        return json == null ? null : sGson.fromJson(json, cls);
    }

    public static boolean isLoggedIn() {
        return getBoolean(R.string.pref_is_logged_in);
    }

    public static void setLoggedIn(boolean loggedIn) {
        putBoolean(R.string.pref_is_logged_in, loggedIn);
    }

    /**
     * Never null: the default palette until colours are set.
     */
    public static synchronized ColorSettings getColorSettings() {
        String json = getString(R.string.pref_color_settings);
        if (sColorSettings == null || !android.text.TextUtils.equals(json, sColorSettingsJson)) {
            ColorSettings settings = fromJson(json, ColorSettings.class);
            sColorSettings = settings != null ? settings : new ColorSettings();
            sColorSettingsJson = json;
        }
        return sColorSettings;
    }

    /**
     * Open screens are told through a ThemeChangedEvent when the colours differ from the stored
     * ones.
     */
    public static void setColorSettings(ColorSettings colorSettings) {
        String json = sGson.toJson(colorSettings);
        if (!json.equals(getString(R.string.pref_color_settings))) {
            prefs().edit().putString(key(R.string.pref_color_settings), json).commit();
            EventBus.getDefault().post(new ThemeChangedEvent());
        }
    }

    public static synchronized int getAndIncrementNotificationId() {
        int id = getInt(R.string.pref_notification_id);
        prefs().edit().putInt(key(R.string.pref_notification_id), id + 1).commit();
        return id;
    }

    public static int getUnreadNotificationCount() {
        return getInt(R.string.pref_number_of_unread_server_notifications);
    }

    /**
     * Never null: an empty filter until one is saved.
     */
    public static ScheduleFilter getScheduleFilter() {
        ScheduleFilter filter = getObject(R.string.pref_schedule_filter, ScheduleFilter.class);
        return filter != null ? filter : new ScheduleFilter();
    }

    public static void setScheduleFilter(ScheduleFilter filter) {
        putObject(R.string.pref_schedule_filter, filter);
    }

    /**
     * The trainer filter saved for the club, or null.
     */
    public static TrainerFilter getTrainerFilter(long clubId) {
        return fromJson(prefs().getString(key(R.string.pref_trainer_filter) + clubId, null), TrainerFilter.class);
    }

    /**
     * Today at the time of day chosen for the day's workout summary, kept in
     * pref_day_notification_time as minutes after midnight.
     */
    public static DateTime getDayNotificationTime() {
        int minutes = prefs().getInt(key(R.string.pref_day_notification_time), DEFAULT_DAY_NOTIFICATION_MINUTES);
        return new DateTime().withTimeAtStartOfDay().plusMinutes(minutes);
    }
}
