/*
 * Edge cases and branches of the schedule, driven through a Device with ScheduleJobsTest's static
 * helpers for navigation, timetable lookups, subscriptions and alarms. The tests cover a swipe of
 * the week strip followed by a tap, the class screen's star after an add and a removal, cancelling
 * the reminder of the only workout, and the two pre-entry paths for paid classes. One path goes
 * through the shop with an active service; the other is refused with a retry offer. Each test
 * checks the fake server's records as well as the views.
 */
package com.elsanor.mobifitnessdemo.activity;

import static com.elsanor.mobifitnessdemo.activity.ScheduleJobsTest.LENINA;
import static com.elsanor.mobifitnessdemo.activity.ScheduleJobsTest.MALYSHEVA;
import static com.elsanor.mobifitnessdemo.activity.ScheduleJobsTest.alarmFor;
import static com.elsanor.mobifitnessdemo.activity.ScheduleJobsTest.click;
import static com.elsanor.mobifitnessdemo.activity.ScheduleJobsTest.fragmentView;
import static com.elsanor.mobifitnessdemo.activity.ScheduleJobsTest.logIn;
import static com.elsanor.mobifitnessdemo.activity.ScheduleJobsTest.next;
import static com.elsanor.mobifitnessdemo.activity.ScheduleJobsTest.openSchedule;
import static com.elsanor.mobifitnessdemo.activity.ScheduleJobsTest.revealPreEntry;
import static com.elsanor.mobifitnessdemo.activity.ScheduleJobsTest.row;
import static com.elsanor.mobifitnessdemo.activity.ScheduleJobsTest.showDay;
import static com.elsanor.mobifitnessdemo.activity.ScheduleJobsTest.step;
import static com.elsanor.mobifitnessdemo.activity.ScheduleJobsTest.subscribed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.ServerRule;
import com.elsanor.mobifitnessdemo.host.AppServerState;
import com.elsanor.mobifitnessdemo.host.Device;
import com.elsanor.mobifitnessdemo.receiver.AlarmReceiver;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.views.WeekView;
import com.melnykov.fab.FloatingActionButton;

import org.joda.time.LocalDate;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.DayOfWeek;
import java.time.ZoneId;

/** Rules and branches the schedule jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleRulesTest {

    @Rule
    public final ServerRule server = new ServerRule();

    /**
     * The event is placed at the strip's vertical centre with no meta state and handed to the view
     * directly. It is recycled afterwards because obtain takes it from a shared pool.
     */
    private static void touch(WeekView view, long downTime, long time, int action, float x) {
        MotionEvent event = MotionEvent.obtain(downTime, time, action, x, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void weekStripSwipedToNextWeekTakesTaps() {
        Device device = openSchedule(server, "Атлетика на Малышева");
        WeekView weekView = (WeekView) fragmentView(device, "schedule").findViewById(R.id.weekView);
        int width = weekView.getWidth();

        // All events share one downTime, which makes them a single gesture.
        long down = SystemClock.uptimeMillis();
        touch(weekView, down, down, MotionEvent.ACTION_DOWN, width * 0.9f);
        for (int i = 1; i <= 10; i++) {
            // Ten moves, 100 ms apart, shift x by 7% of the width each time: 0.83, 0.76 and so on
            // down to 0.20 at i = 10, a leftward swipe of 70% of the strip.
            touch(weekView, down, down + i * 100, MotionEvent.ACTION_MOVE, width * (0.9f - i * 0.07f));
        }
        touch(weekView, down, down + 1100, MotionEvent.ACTION_UP, width * 0.2f);
        // Lets the page change to the next week finish before the tap.
        device.waitSeconds(1);

        int padding = weekView.getResources().getDimensionPixelSize(R.dimen.week_view_side_padding);
        // The width left between the two side paddings is split into seven day columns, and 2.5
        // columns is the middle of the third, Wednesday. With a width of 1080 and a padding of 40,
        // x = 40 + 2.5 × 1000 / 7 ≈ 397.
        float wednesday = padding + 2.5f * (width - 2 * padding) / 7;
        long tap = SystemClock.uptimeMillis();
        touch(weekView, tap, tap, MotionEvent.ACTION_DOWN, wednesday);
        touch(weekView, tap, tap + 50, MotionEvent.ACTION_UP, wednesday);
        device.settle();

        // Monday of the current week, plus one week, plus two days gives next week's Wednesday. It
        // is built as a Joda LocalDate to compare with the strip's Joda day.
        java.time.LocalDate expected = java.time.LocalDate.now(ZoneId.of("Asia/Yekaterinburg"))
                .with(DayOfWeek.MONDAY).plusWeeks(1).plusDays(2);
        assertEquals(new LocalDate(expected.getYear(), expected.getMonthValue(), expected.getDayOfMonth()),
                weekView.getCurrentDay().toLocalDate());
    }

    @Test
    public void classRemovedFromMyWorkoutsShowsUnstarredWhenOpenedAgain() {
        Device device = openSchedule(server, "Атлетика на Малышева");
        AppServerState.Slot zumba = next(server, MALYSHEVA, 8, 1);
        showDay(device, zumba.start.toLocalDate());
        step(device, "tap Зумба");
        // The fab on the class screen toggles the subscription: the first tap adds it and the
        // second removes it.
        step(device, "tap fab");
        assertTrue(subscribed(server, zumba.id));
        step(device, "tap fab");
        assertFalse(subscribed(server, zumba.id));

        // The screen is left and opened again, so the fab's state comes from a fresh load rather
        // than from the last tap.
        step(device, "back");
        step(device, "tap Зумба");

        FloatingActionButton fab = (FloatingActionButton) device.top().findViewById(R.id.fab);
        // After removal the reopened screen must draw the fab in white, the state the test expects
        // of a class that is not in my workouts.
        assertEquals(Color.WHITE, fab.getColorNormal());
    }

    @Test
    public void removingTheOnlyWorkoutCancelsItsReminder() {
        // The reminder lead time is set before launch, so adding the class schedules an
        // AlarmReceiver alarm.
        Prefs.putInt(R.string.pref_notification_before_workout, 4);
        Device device = openSchedule(server, "Атлетика на Малышева");
        AppServerState.Slot zumba = next(server, MALYSHEVA, 8, 2);
        showDay(device, zumba.start.toLocalDate());
        click(device, row(device, "schedule", "Зумба").findViewById(R.id.addToUserScheduleButton));
        assertNotNull(alarmFor(AlarmReceiver.class));

        // A second tap on the same star removes the class again.
        click(device, row(device, "schedule", "Зумба").findViewById(R.id.addToUserScheduleButton));

        assertFalse(subscribed(server, zumba.id));
        // With no workout left, no alarm for AlarmReceiver may remain.
        assertNull(alarmFor(AlarmReceiver.class));
    }

    @Test
    public void preEntryInAClubWithPaymentReservesThroughTheShopWithAnActiveService() {
        Device device = openSchedule(server, "Атлетика на Ленина");
        logIn(server, LENINA);
        // Entry 2 in the Lenina club, more than three hours ahead.
        AppServerState.Slot yoga = next(server, LENINA, 2, 3);
        showDay(device, yoga.start.toLocalDate());
        step(device, "tap Йога");
        revealPreEntry(device);

        step(device, "tap Записаться");
        // In this club the pre-entry tap leads to the shop's list instead of reserving at once.
        assertEquals(ShoppingListActivity.class, device.top().getClass());
        step(device, "tap Выбрать");
        step(device, "tap Подтвердить");

        AppServerState.Reservation reservation = server.state().reservation(yoga.id, server.state().account("79990000001"));
        assertNotNull(reservation);
        // The reservation records which of the account's services paid for it; the server's active
        // service here is SV-1.
        assertEquals("SV-1", reservation.serviceId);
        assertEquals(ScheduleItemActivity.class, device.top().getClass());
    }

    @Test
    public void paidClassWithoutServiceIsRefusedAndOfferedAgain() {
        Device device = openSchedule(server, "Атлетика на Малышева");
        logIn(server, MALYSHEVA);
        AppServerState.Slot aqua = next(server, MALYSHEVA, 7, 3);
        showDay(device, aqua.start.toLocalDate());
        step(device, "tap Аквааэробика");
        revealPreEntry(device);

        step(device, "tap Записаться");

        // The refusal keeps the user on the pre-entry screen with a retry offer, and no
        // reservation is created.
        assertEquals(PreEntryActivity.class, device.top().getClass());
        assertTrue(device.texts().toString(), device.texts().contains("Повторить"));
        assertNull(server.state().reservation(aqua.id, server.state().account("79990000001")));
    }
}
