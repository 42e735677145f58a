/*
 * Static helpers shared by the screens: notification builders tinted with the stored accent
 * colour, connectivity and installed-package checks, number and greeting formatting, and launchers
 * for the dialer, schedule, custom page and calendar. Points and status messages go through the
 * app's Snackbar wrapper. Several helpers reach the app through
 * MobiFitnessApplication.getInstance() rather than a passed context.
 */
package com.elsanor.mobifitnessdemo.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.activity.ClubsScheduleActivity;
import com.elsanor.mobifitnessdemo.activity.CustomPageActivity;
import com.elsanor.mobifitnessdemo.activity.ScheduleActivity;
import com.elsanor.mobifitnessdemo.api.models.Customer;
import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.api.services.ScheduleService;
import com.elsanor.mobifitnessdemo.application.MobiFitnessApplication;
import com.elsanor.mobifitnessdemo.database.ScheduleItem;
import com.elsanor.mobifitnessdemo.settings.AccountSettings;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettings;
import com.elsanor.mobifitnessdemo.snackbar.Snackbar;

import java.text.DecimalFormat;

public class Utils {

    /**
     * The builder holds only the icon, the accent colour and auto-cancel, which removes the
     * notification when tapped. Title, text and intent are left to the caller.
     */
    public static NotificationCompat.Builder createNotificationWithIcons(Context context) {
        return new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_notification)
                .setColor(Prefs.getColorSettings().getAccentColor())
                .setAutoCancel(true);
    }

    public static Uri getNotificationSoundUri() {
        return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    }

    public static boolean isAppInstalled(String packageName) {
        // getPackageInfo throws NameNotFoundException for a package that is not installed, and
        // that is turned into false.
        try {
            MobiFitnessApplication.getInstance().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean hasNetworkConnection() {
        ConnectivityManager manager = (ConnectivityManager) MobiFitnessApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active. A connecting network counts as connected, so a request
        // can still fail.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnectedOrConnecting();
    }

    public static int compareLong(long lhs, long rhs) {
        // Same result as Long.compare: -1, 0 or 1.
        return lhs < rhs ? -1 : (lhs == rhs ? 0 : 1);
    }

    /**
     * At most one decimal, for example "72,5" in a Russian locale.
     */
    public static String formatWeight(float weight) {
        // DecimalFormat follows the default locale and rounds half-even: 72.0 prints as "72" and
        // 72.25 as "72.2".
        return new DecimalFormat("0.#").format(weight);
    }

    /**
     * Grouped thousands and at most two decimals, for example "1 500,5".
     */
    public static String getHumanReadableCurrency(float amount) {
        // In an English locale 1500.5 prints as "1,500.5" and 1500.0 as "1,500".
        return new DecimalFormat("#,##0.##").format(amount);
    }

    /**
     * "Уважаемый Иван" / "Уважаемая Мария", only the name when the gender is unknown, and a
     * general appeal without a name.
     */
    public static String getUserAppeal(Customer.Gender gender, String firstName) {
        Context context = MobiFitnessApplication.getInstance();
        // A null or empty name takes precedence over the gender.
        if (TextUtils.isEmpty(firstName)) {
            return context.getString(R.string.user_appeal_no_name);
        }
        if (gender == Customer.Gender.MALE) {
            return context.getString(R.string.user_appeal_male, firstName);
        }
        if (gender == Customer.Gender.FEMALE) {
            return context.getString(R.string.user_appeal_female, firstName);
        }
        // When the gender is neither male nor female, the bare name is returned without an appeal
        // word.
        return firstName;
    }

    public static String getHours(Context context, int hours) {
        // hours is passed twice: once to pick the plural form and once as the format argument.
        return context.getResources().getQuantityString(R.plurals.hours_count, hours, hours);
    }

    public static void launchTelephoneActivity(Activity activity, String phone) {
        // ACTION_DIAL only fills in the dialer, so the call itself is left to the user.
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    /**
     * Opens the schedule of the default club on its first tab, or on "my workouts".
     * The drawer's "schedule" of a franchise with several clubs lets the user pick the club first.
     */
    public static void startScheduleActivity(Activity activity, boolean fromDrawer, boolean userSchedule) {
        // Prefs.getLong returns -1 for the default club while none is chosen.
        Intent intent = new Intent(activity, ScheduleActivity.class)
                .putExtras(ScheduleActivity.getIntentExtras(Prefs.getLong(R.string.pref_default_club_id), userSchedule));
        // The club count is read synchronously on the calling thread. The club-picker intent
        // carries none of the schedule extras.
        if (fromDrawer && !userSchedule && ClubService.getInstance().getClubsCountSync() > 1) {
            intent = new Intent(activity, ClubsScheduleActivity.class);
        }
        if (fromDrawer) {
            MobiFitnessApplication.getInstance().startActivityFromDrawer(activity, intent);
        } else {
            activity.startActivity(intent);
        }
    }

    public static void startCustomPageActivity(Activity activity, String title, String url) {
        activity.startActivity(CustomPageActivity.createIntent(activity, url));
    }

    /**
     * Offers the calendar a new event for the stored schedule item: its workout, start and club
     * address.
     */
    public static void startCalendarInsertEvent(Activity activity, long scheduleItemId) {
        // Reads the database on the calling thread; for an unknown id nothing is launched.
        ScheduleItem item = ScheduleService.getInstance().getItemFromDbSync(scheduleItemId);
        if (item == null) {
            return;
        }
        // The start time and workout name take any schedule change into account. No end time is
        // given.
        Intent intent = new Intent(Intent.ACTION_INSERT)
                .setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, item.getRealDateAccountingForChange().getMillis())
                .putExtra(CalendarContract.Events.TITLE, item.getWorkoutNameAccountingForChange());
        // The location is added only when the item has a club.
        if (item.getClub() != null) {
            intent.putExtra(CalendarContract.Events.EVENT_LOCATION, item.getClub().getAddress());
        }
        startCalendarActivity(activity, intent);
    }

    public static void startCalendarActivity(Activity activity, Intent intent) {
        // On a device with no app for the intent, the user gets a toast instead of a crash.
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.no_calendar_app, Toast.LENGTH_LONG).show();
        }
    }

    public static void showSnackbarForPoints(Activity activity, AccountSettings accountSettings, int points) {
        // The count both picks the plural form of the word and fills in the number, and the result
        // goes into the points message.
        String pointsText = activity.getResources().getQuantityString(R.plurals.points, points, points);
        Snackbar.with(activity).message(activity.getString(R.string.points_added_message, pointsText)).show();
    }

    public static void showSnackbarForNewStatus(Activity activity, AccountSettings accountSettings, FranchiseSettings franchiseSettings) {
        // The account's status text is resolved using the franchise settings.
        Snackbar.with(activity)
                .message(activity.getString(R.string.new_status_message, accountSettings.getCurrentStatusText(franchiseSettings)))
                .show();
    }

    public static String getFacebookVideoShareUrlString(Context context, String videoUrl) {
        return videoUrl;
    }
}
