/*
 * End-to-end Robolectric tests that drive the schedule screens through a Device from the
 * ServerRule, the way a user would, and then check the visible texts, the app's local database,
 * alarms and notifications, and the fake server's state. The static helpers hold no state of their
 * own and take the rule and the device as arguments, so ScheduleRulesTest and ShopTest reuse them.
 * A typical test opens the schedule for a club and uses next to find an upcoming class in the
 * server's timetable. It then moves the week strip to that class's day and taps its row or its
 * screen. Reads and writes that span several server fields are made under the server state's own
 * lock.
 */
package com.elsanor.mobifitnessdemo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.ServerRule;
import com.elsanor.mobifitnessdemo.database.DatabaseHelper;
import com.elsanor.mobifitnessdemo.host.AppServerState;
import com.elsanor.mobifitnessdemo.host.Device;
import com.elsanor.mobifitnessdemo.receiver.AlarmReceiver;
import com.elsanor.mobifitnessdemo.receiver.ScheduleReceiver;
import com.elsanor.mobifitnessdemo.services.ScheduleAndroidService;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.views.WeekView;

import org.joda.time.DateTime;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;


import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.List;

/** The schedule jobs as a user reaches them from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleJobsTest {

    /**
     * Club ids as the fake server's timetable knows them; ShopTest passes the literal 1 where
     * LENINA is meant.
     */
    static final long LENINA = 1;
    static final long MALYSHEVA = 2;
    /**
     * Slot start times are club-local LocalDateTime values, so "now" is taken in this zone before
     * comparing with them, and the alarm test converts through it to epoch millis.
     */
    private static final ZoneId CLUB_ZONE = ZoneId.of("Asia/Yekaterinburg");

    /**
     * JUnit builds a new test instance for each test method, so each test gets its own ServerRule.
     */
    @Rule
    public final ServerRule server = new ServerRule();

    /** First start with this club chosen, then the start button "Расписание"; the tutorial is closed. */
    static Device openSchedule(ServerRule server, String club) {
        // Each call is a first start, so the club picker is the first screen and the club's name
        // is tapped to choose it.
        Device device = server.launch();
        step(device, "tap " + club);
        step(device, "tap Расписание");
        // Checking the screen here makes a navigation failure show up at this step rather than at
        // a later tap that matches nothing.
        assertEquals(ScheduleActivity.class, device.top().getClass());
        step(device, "tap closeButton");
        return device;
    }

    /** A step of the launcher; when it fails, the error tells what the screen showed. */
    static void step(Device device, String line) {
        // Only IllegalStateException is turned into a test failure carrying the step and the
        // screen description; other exceptions pass through unchanged.
        try {
            device.step(line);
        } catch (IllegalStateException e) {
            throw new AssertionError(line + "\n" + device.describe(), e);
        }
    }

    /** The account 79990000001 logs in on this device (as the login screen would leave it). */
    static void logIn(ServerRule server, long defaultClubId) {
        // The account change and the session link are made together under the state's lock, so the
        // server never sees the session bound to an account whose default club is not yet set.
        synchronized (server.state()) {
            AppServerState.Account account = server.state().account("79990000001");
            account.defaultClubId = defaultClubId;
            // The session is the one keyed by the access token the app stored in Prefs, so later
            // requests from the app act as this account.
            server.state().session(Prefs.getString(R.string.pref_access_token)).account = account;
        }
        // The local flag is set last, after the server already knows the session, so the app skips
        // the login screen and its first logged-in request is accepted.
        Prefs.setLoggedIn(true);
    }

    /** The next class of this timetable entry that starts more than `hours` hours from now. */
    static AppServerState.Slot next(ServerRule server, long clubId, long entryId, int hours) {
        // With hours = 1 and the club clock at 10:00, after is 11:00. A class starting exactly at
        // 11:00 is skipped because isAfter is strict.
        LocalDateTime after = LocalDateTime.now(CLUB_ZONE).plusHours(hours);
        // The search covers 14 dates starting at after's own date. On that first date, slots that
        // start before after are dropped by the isAfter test, and the first match in the server's
        // day order wins.
        for (int i = 0; i < 14; i++) {
            for (AppServerState.Slot slot : server.state().day(clubId, after.toLocalDate().plusDays(i))) {
                if (slot.entry.get("id").getAsLong() == entryId && slot.start.isAfter(after)) {
                    return slot;
                }
            }
        }
        // Reached when the entry has no class in those two weeks; the test then fails with this
        // message.
        throw new IllegalStateException("no class of entry " + entryId);
    }

    static View fragmentView(Device device, String tag) {
        // The top activity must be a FragmentActivity with a fragment under this tag; otherwise
        // the cast or the null fragment throws.
        return ((FragmentActivity) device.top()).getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** Picks the day in the week strip of the all-workouts tab. */
    static void showDay(Device device, LocalDate day) {
        WeekView weekView = (WeekView) fragmentView(device, "schedule").findViewById(R.id.weekView);
        // Converts the java.time date into the Joda DateTime the strip takes, at noon in the
        // default zone. settle then lets the list for that day be drawn.
        weekView.setCurrentDay(new DateTime(day.getYear(), day.getMonthValue(), day.getDayOfMonth(), 12, 0));
        device.settle();
    }

    /** The row of the list in this tab whose title is shown so. */
    static View row(Device device, String tag, String title) {
        // Only the rows the ListView has laid out as children are searched, not every adapter
        // item, so the wanted row must be on screen. Rows without a title view are skipped, and
        // the first match wins.
        ListView list = (ListView) fragmentView(device, tag).findViewById(R.id.listView);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.title);
            if (text != null && title.equals(text.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new IllegalStateException("no row " + title);
    }

    /** Scrolls the class screen so that its pre-entry block is in view. */
    static void revealPreEntry(Device device) {
        // The block is the button's parent. Asking it to bring its whole rectangle, in its own
        // coordinates, on screen with immediate = true makes its scroll container jump at once
        // instead of animating.
        View view = (View) device.top().findViewById(R.id.preEntryButton).getParent();
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        device.settle();
    }

    static void click(Device device, View view) {
        // performClick calls the listener directly with no touch events; settle then runs the work
        // it posted.
        view.performClick();
        device.settle();
    }

    /**
     * Any subscription with this item id counts, whatever account holds it.
     */
    static boolean subscribed(ServerRule server, long itemId) {
        synchronized (server.state()) {
            for (AppServerState.Subscription subscription : server.state().subscriptions) {
                if (subscription.itemId == itemId) {
                    return true;
                }
            }
            return false;
        }
    }

    static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // These are the notifications recorded by Robolectric's shadow of the system
        // NotificationManager.
        return shadowOf(manager).getAllNotifications();
    }

    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Matches by the component class name of the intent saved in each alarm's PendingIntent.
     * Implicit intents, which have no component, are passed over, and null means no alarm targets
     * this receiver.
     */
    static ShadowAlarmManager.ScheduledAlarm alarmFor(Class<?> receiver) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(receiver.getName())) {
                return alarm;
            }
        }
        return null;
    }

    /** The same account adds the class to its schedule on another device. */
    private void subscribeOnAnotherDevice(long itemId) throws IOException {
        synchronized (server.state()) {
            // A second session token tied to the same account, so the server treats this request
            // as the same user on another device while the app's own session is untouched.
            server.state().session("another-device").account = server.state().account("79990000001");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(server.server().getUrl() + "/account/schedule").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("X-Access-Token", "another-device");
        connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        // The JSON body carries only the schedule item id; writing it before getResponseCode means
        // the request is sent in full when the response is read.
        connection.getOutputStream().write(("{\"scheduleId\": " + itemId + "}").getBytes(StandardCharsets.UTF_8));
        // getResponseCode waits for the server's answer, so the subscription exists before the
        // caller goes on.
        assertEquals(200, connection.getResponseCode());
    }

    /** Closes the dialogs that follow an action (a call offer, a rating request). */
    static void closeDialogs(Device device) {
        // Presses back while the latest dialog is still showing. The cap of five stops the loop if
        // back does not close a dialog.
        for (int i = 0; i < 5 && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(); i++) {
            step(device, "back");
        }
    }

    @Test
    public void clubScheduleShowsTheDayAndTheStarAddsToMyWorkouts() {
        Device device = openSchedule(server, "Атлетика на Малышева");
        // The next class of entry 8 that starts more than one hour from now; showing its date puts
        // its row in the list.
        AppServerState.Slot zumba = next(server, MALYSHEVA, 8, 1);

        showDay(device, zumba.start.toLocalDate());
        assertTrue(device.texts().containsAll(Arrays.asList("Зумба", "Мария Кузнецова")));

        // The star on the list row is tapped directly, without opening the class screen.
        click(device, row(device, "schedule", "Зумба").findViewById(R.id.addToUserScheduleButton));

        assertTrue(subscribed(server, zumba.id));
        // The confirmation text must be on screen as well as the subscription on the server.
        assertTrue(device.texts().toString(), device.texts().contains("Тренировка добавлена в «Мои тренировки»"));
    }

    @Test
    public void filterByTrainerLeavesHerClassesOnly() {
        Device device = openSchedule(server, "Атлетика на Малышева");
        AppServerState.Slot tuesdayZumba = next(server, MALYSHEVA, 8, 1);
        showDay(device, tuesdayZumba.start.toLocalDate());

        // The filter screen is left with menu_save, which returns to the schedule with only the
        // chosen trainer's classes.
        step(device, "menu menu_filter");
        assertEquals(ScheduleFilterActivity.class, device.top().getClass());
        step(device, "tap Тренеры");
        step(device, "tap Все тренеры");
        step(device, "tap Игорь Петров");
        step(device, "menu menu_save");

        assertEquals(ScheduleActivity.class, device.top().getClass());
        List<String> texts = device.texts();
        // The class checked first is no longer listed once the filter is saved.
        assertFalse(texts.toString(), texts.contains("Зумба"));
        // a week later than this week's change of its trainer
        showDay(device, next(server, MALYSHEVA, 10, 24 * 7).start.toLocalDate());
        assertTrue(device.texts().toString(), device.texts().contains("Функциональный тренинг"));
    }

    @Test
    public void changedTrainerLeadsTheClassInTheWeekOfTheChange() {
        Device device = openSchedule(server, "Атлетика на Малышева");
        // with(SATURDAY) stays inside the Monday-to-Sunday week of today, so on a Sunday it gives
        // the day before.
        showDay(device, LocalDate.now(CLUB_ZONE).with(DayOfWeek.SATURDAY));
        List<String> texts = device.texts();
        // For this week the substitute trainer's name is shown on the class and the usual
        // trainer's name is absent.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Функциональный тренинг", "Мария Кузнецова")));
        assertFalse(texts.toString(), texts.contains("Игорь Петров"));

        step(device, "tap Функциональный тренинг");
        assertTrue(device.texts().toString(), device.texts().contains("Занятие проведёт Мария Кузнецова Замена тренера."));
    }

    @Test
    public void personalWorkoutIsAddedToMyWorkoutsAndDeleted() {
        Device device = openSchedule(server, "Атлетика на Малышева");
        step(device, "tap Мои тренировки");
        // The my-workouts tab is entered with one more closeButton tap before its add button is
        // used.
        step(device, "tap closeButton");

        step(device, "tap addPersonalWorkoutButton");
        step(device, "type trainer Анна Смирнова");
        step(device, "menu menu_add");
        // Dialogs that can follow the add are closed first, so the top activity checked is the
        // schedule itself.
        closeDialogs(device);
        assertEquals(ScheduleActivity.class, device.top().getClass());
        // Personal workouts live only in the app's local database, so the row count there is the
        // check, not the server.
        assertEquals(1, DatabaseHelper.getInstance().getPersonalScheduleDao().countOf());
        assertTrue(device.texts().toString(), device.texts().containsAll(Arrays.asList("Личная тренировка", "Анна Смирнова")));

        // The remove button on the row deletes the record, taking the count back to 0, and its row
        // leaves the list.
        click(device, row(device, "user_schedule", "Личная тренировка").findViewById(R.id.removeButton));

        assertEquals(0, DatabaseHelper.getInstance().getPersonalScheduleDao().countOf());
        assertFalse(device.texts().contains("Анна Смирнова"));
    }

    @Test
    public void notificationSettingsAreSentAndKept() {
        Device device = openSchedule(server, "Атлетика на Малышева");
        step(device, "tap Мои тренировки");
        step(device, "tap closeButton");

        step(device, "menu menu_notification_settings");
        assertEquals(NotificationSettingsActivity.class, device.top().getClass());
        step(device, "type notificationType Только о моих занятиях");
        step(device, "type beforeWorkout За 30 минут");
        step(device, "menu menu_save");

        assertEquals(ScheduleActivity.class, device.top().getClass());
        // The type chosen reaches the server and is stored on this device's session as
        // user_schedule.
        assertEquals("user_schedule", server.state().session(Prefs.getString(R.string.pref_access_token)).notificationType);
        // The reminder lead time stays local: the choice "За 30 минут" is kept in Prefs as the
        // value 3.
        assertEquals(3, Prefs.getInt(R.string.pref_notification_before_workout));
    }

    @Test
    public void classScreenOpensTheTrainer() {
        Device device = openSchedule(server, "Атлетика на Малышева");
        showDay(device, next(server, MALYSHEVA, 8, 1).start.toLocalDate());

        step(device, "tap Зумба");
        assertEquals(ScheduleItemActivity.class, device.top().getClass());
        // The trainer's name on the class screen is tappable and opens that trainer's details.
        step(device, "tap Мария Кузнецова");

        assertEquals(TrainerDetailsActivity.class, device.top().getClass());
        assertTrue(device.texts().toString(), device.texts().containsAll(Arrays.asList(
                "Мария Кузнецова", "Хореограф", "Зумба и танцевальные программы.")));
    }

    @Test
    public void preEntryReservesAndCancels() {
        Device device = openSchedule(server, "Атлетика на Малышева");
        // Login comes after the schedule is open, and pre-entry needs it.
        logIn(server, MALYSHEVA);
        // A three-hour margin keeps the class far enough from now to still take a reservation.
        AppServerState.Slot stretching = next(server, MALYSHEVA, 9, 3);
        showDay(device, stretching.start.toLocalDate());
        step(device, "tap Стретчинг");
        revealPreEntry(device);

        step(device, "tap Записаться");
        // The tap alone must create the reservation on the server for this account, before the
        // confirmation screen is left.
        assertNotNull(server.state().reservation(stretching.id, server.state().account("79990000001")));
        step(device, "tap reserve_confirmed_continue");
        assertEquals(ScheduleItemActivity.class, device.top().getClass());
        // The class screen is scrolled again after the confirmation screen closes, before its
        // pre-entry text is read.
        revealPreEntry(device);
        assertTrue(device.texts().toString(), device.texts().contains("Вы записаны"));

        step(device, "tap Отменить запись");
        // Cancelling needs a confirming tap; only after it is the server's reservation gone.
        step(device, "tap Подтвердить");
        assertNull(server.state().reservation(stretching.id, server.state().account("79990000001")));
        revealPreEntry(device);
        assertTrue(device.texts().toString(), device.texts().contains("Записаться"));
    }

    @Test
    public void reminderIsPlannedForMyWorkoutAndShownByTheAlarm() {
        // The lead time is set before launch; with the value 4 the test expects a reminder one
        // hour before the class.
        Prefs.putInt(R.string.pref_notification_before_workout, 4);
        Device device = openSchedule(server, "Атлетика на Малышева");
        // A two-hour margin keeps the reminder in the future: start is after now + 2 h, so start -
        // 1 h is after now + 1 h.
        AppServerState.Slot zumba = next(server, MALYSHEVA, 8, 2);
        showDay(device, zumba.start.toLocalDate());
        click(device, row(device, "schedule", "Зумба").findViewById(R.id.addToUserScheduleButton));

        ShadowAlarmManager.ScheduledAlarm alarm = alarmFor(AlarmReceiver.class);
        assertNotNull(alarm);
        // The club-local start minus one hour, turned into epoch millis through CLUB_ZONE, must
        // equal the alarm's trigger time exactly.
        assertEquals(zumba.start.minusHours(1).atZone(CLUB_ZONE).toInstant().toEpochMilli(), alarm.triggerAtTime);

        // The alarm is fired by hand, by broadcasting the intent its PendingIntent holds, as the
        // system would at trigger time.
        RuntimeEnvironment.getApplication().sendBroadcast(shadowOf(alarm.operation).getSavedIntent());
        device.waitSeconds(1);
        device.settle();

        // The newest notification is taken as the last one in the shadow's list.
        Notification notification = notifications().get(notifications().size() - 1);
        assertEquals("Через 1 час начнётся занятие «Зумба». Зал: Студия",
                String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
    }

    @Test
    public void backgroundSyncBringsInClassesAddedElsewhere() throws IOException {
        Device device = openSchedule(server, "Атлетика на Малышева");
        logIn(server, MALYSHEVA);
        AppServerState.Slot aqua = next(server, MALYSHEVA, 7, 1);
        // The first class of today in the other club, which needs the server to have at least one
        // there today.
        AppServerState.Slot lenina = server.state().day(LENINA, LocalDate.now(CLUB_ZONE)).get(0);
        // Both subscriptions go through the server only, so the app learns of them only from a
        // sync.
        subscribeOnAnotherDevice(aqua.id);
        subscribeOnAnotherDevice(lenina.id);

        // The periodic sync alarm must already be scheduled by the time the schedule screen has
        // been opened.
        ShadowAlarmManager.ScheduledAlarm alarm = alarmFor(ScheduleReceiver.class);
        assertNotNull(alarm);
        RuntimeEnvironment.getApplication().sendBroadcast(shadowOf(alarm.operation).getSavedIntent());
        device.settle();
        Intent service;
        // Started-service intents are drained until the sync service's turns up; if it never does,
        // the queue runs out and getComponent fails on null.
        do {
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!service.getComponent().getClassName().equals(ScheduleAndroidService.class.getName()));
        // Robolectric records started services but does not run them, so the service is built with
        // that intent and its onStartCommand is called here.
        Robolectric.buildService(ScheduleAndroidService.class, service).create().startCommand(0, 1);
        device.settle();

        assertTrue(DatabaseHelper.getInstance().getScheduleItemDao().queryForId(aqua.id).isUserItem());
        // a class of this week in the other club, never shown in its schedule here, is kept too
        assertTrue(DatabaseHelper.getInstance().getScheduleItemDao().queryForId(lenina.id).isUserItem());
        // After the sync run an alarm for ScheduleReceiver is scheduled again, so syncing
        // continues.
        assertNotNull(alarmFor(ScheduleReceiver.class));
    }
}
