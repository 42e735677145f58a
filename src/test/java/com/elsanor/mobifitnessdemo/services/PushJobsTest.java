/*
 * Drives the app under Robolectric against the server that ServerRule provides, and checks pushes,
 * system notifications and the notification screens. launch() gets a Device from the rule and
 * steps it by text commands. runStartedService() takes the service intents the app queued with
 * startService and runs the matching service by hand. await() polls a condition while draining the
 * main looper. The server's state is read and written only while holding the lock on the object
 * server.state() returns, the same object each time.
 */
package com.elsanor.mobifitnessdemo.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.ServerRule;
import com.elsanor.mobifitnessdemo.activity.NewsDetailsActivity;
import com.elsanor.mobifitnessdemo.activity.NewsListActivity;
import com.elsanor.mobifitnessdemo.activity.NotificationsActivity;
import com.elsanor.mobifitnessdemo.activity.PointsActivity;
import com.elsanor.mobifitnessdemo.activity.ScheduleActivity;
import com.elsanor.mobifitnessdemo.activity.ScheduleItemActivity;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.host.Device;
import com.elsanor.mobifitnessdemo.receiver.NetworkConnectivityReceiver;
import com.elsanor.mobifitnessdemo.receiver.ScheduleReceiver;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.google.gson.JsonArray;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.LocalDate;
import java.time.temporal.IsoFields;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Push messages and notifications: the push token sent at start, each push type's system
 * notification and the screen it opens, the notifications screen with the drawer's unread count,
 * and the user-schedule sync that waits for the network.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    /**
     * NEWEST must appear above OLDER on the notifications screen.
     */
    private static final String NEWEST = "Открыт новый зал групповых программ";
    private static final String OLDER = "В праздничные дни клубы работают с 10:00 до 20:00";

    @Rule
    public final ServerRule server = new ServerRule();

    private final Application mApp = RuntimeEnvironment.getApplication();
    private Device device;

    /** First start with the club on Lenina chosen: the home screen. */
    private void launch() {
        device = server.launch();
        device.step("tap Атлетика на Ленина");
    }

    /** The system starts a service the app asked for (startService) and lets it run. */
    private <T extends Service> ServiceController<T> runStartedService(Class<T> type) {
        Intent intent;
        // Each getNextStartedService call takes the earliest queued intent off the queue, so
        // intents for other services are dropped on the way; null means the queue ran out.
        do {
            intent = shadowOf(mApp).getNextStartedService();
        } while (intent != null && !intent.getComponent().getClassName().equals(type.getName()));
        assertTrue("not started: " + type.getSimpleName(), intent != null);
        // Runs onCreate, then onStartCommand with flags 0 and startId 1, with the intent the app
        // queued.
        return Robolectric.buildService(type, intent).create().startCommand(0, 1);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of 50 ms, about 10 seconds; idling the main looper runs the tasks
        // posted to it, so results handed back to the main thread take effect.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The condition is checked once more after the loop, so a timeout fails here.
        assertTrue(condition.getAsBoolean());
    }

    private String serverPushToken() {
        synchronized (server.state()) {
            // The session is looked up by the access token the app stored in Prefs, so it is the
            // device's own session.
            return server.state().session(Prefs.getString(R.string.pref_access_token)).pushToken;
        }
    }

    private TextView drawerCounter() {
        // Looked up in whatever activity is on top, so the home screen must be showing.
        return (TextView) device.top().findViewById(R.id.notificationCounter);
    }

    private int receiverState() {
        // The test expects ENABLED while the sync waits for the network and DISABLED once the sync
        // has finished.
        return mApp.getPackageManager().getComponentEnabledSetting(new ComponentName(mApp, NetworkConnectivityReceiver.class));
    }

    @Test
    public void appStartSendsPushTokenOnce() throws Exception {
        // There is no launch() call, so the registration service must already be queued by the
        // application's start alone.
        ServiceController<GcmRegistrationService> first = runStartedService(GcmRegistrationService.class);
        await(() -> shadowOf(first.get()).isStoppedBySelf());
        // Asking InstanceID with the same sender id and scope yields the token the service should
        // have sent.
        String token = InstanceID.getInstance(mApp).getToken(mApp.getString(R.string.gcm_sender_id), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
        assertEquals(token, serverPushToken());

        // The next start has the same token: nothing is sent again.
        synchronized (server.state()) {
            // Clearing the server's copy makes any second send show up as a non-null token again.
            server.state().session(Prefs.getString(R.string.pref_access_token)).pushToken = null;
        }
        // A second start, with no intent and startId 2; the token is unchanged, so the service
        // should stop without calling the server.
        ServiceController<GcmRegistrationService> second = Robolectric.buildService(GcmRegistrationService.class).create().startCommand(0, 2);
        await(() -> shadowOf(second.get()).isStoppedBySelf());
        assertNull(serverPushToken());
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private Notification notification(String text) {
        for (Notification notification : notifications()) {
            // String.valueOf turns a missing text into "null", so such a notification never
            // matches.
            if (text.equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                // Each push notification must carry the common push title.
                assertEquals(mApp.getString(R.string.push_message_title), String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
                return notification;
            }
        }
        throw new AssertionError("no notification " + text);
    }

    /** The screens a notification opens, bottom first: the parent (if any), then its screen with the extras expected. */
    private static void assertOpens(Notification notification, Class<?> parent, Intent expected) {
        Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
        // One saved intent when there is no parent screen, two when there is one.
        assertEquals(parent == null ? 1 : 2, stack.length);
        if (parent != null) {
            assertEquals(parent.getName(), stack[0].getComponent().getClassName());
        }
        // The last intent is the screen that ends up on top.
        Intent screen = stack[stack.length - 1];
        assertEquals(expected.getComponent(), screen.getComponent());
        // Only the expected extras are compared; the screen intent may carry more. An expected
        // Intent without extras compares nothing.
        Bundle extras = expected.getExtras() == null ? new Bundle() : expected.getExtras();
        for (String key : extras.keySet()) {
            assertEquals(key, extras.get(key), screen.getExtras().get(key));
        }
    }

    @Test
    public void eachPushTypeShowsNotificationThatOpensItsScreen() throws Exception {
        launch();
        device.step("push type=message message=Клуб закрыт на санитарный день");
        // send() fires the PendingIntent as a tap on the notification would.
        notification("Клуб закрыт на санитарный день").contentIntent.send();
        device.settle();
        assertEquals(NotificationsActivity.class, device.top().getClass());
        // The message push opens the notifications screen, and the server's list is shown there.
        assertTrue(device.texts().contains(NEWEST));

        long itemId;
        synchronized (server.state()) {
            // The week-based year and week-of-week-based-year are used because ISO weeks cross
            // year ends; for example, 2021-01-01 belongs to week 53 of 2020.
            LocalDate today = LocalDate.now();
            itemId = server.state().week(1, today.get(IsoFields.WEEK_BASED_YEAR), today.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR)).get(0).id;
        }
        device.step("push type=news message=Новая статья newsId=1");
        device.step("push type=schedule message=Занятие перенесено scheduleItemId=" + itemId);
        device.step("push type=loyalty message=Вам начислены баллы");
        // The message notification from above is still posted, so three new pushes make four.
        assertEquals(4, notifications().size());
        assertOpens(notification("Новая статья"), NewsListActivity.class, NewsDetailsActivity.createIntent(mApp, 1));
        assertOpens(notification("Занятие перенесено"), ScheduleActivity.class,
                new Intent(mApp, ScheduleItemActivity.class).putExtras(ScheduleItemActivity.getIntentExtras(itemId)));
        // The loyalty push opens its screen with no parent underneath.
        assertOpens(notification("Вам начислены баллы"), null, new Intent(mApp, PointsActivity.class));
    }

    @Test
    public void pushWithUnknownTypeOrNoMessageShowsNothing() {
        launch();
        // An unknown type and a message push without text must both post nothing.
        device.step("push type=promo message=Скидка");
        device.step("push type=message");
        assertEquals(0, notifications().size());
    }

    @Test
    public void notificationsScreenShowsServerNotificationsAndClearsUnreadCount() {
        launch();
        device.step("menu home");
        assertEquals(View.VISIBLE, drawerCounter().getVisibility());
        // The drawer counter shows the unread count the app holds at start.
        assertEquals("2", drawerCounter().getText().toString());

        device.step("tap Уведомления");
        assertEquals(NotificationsActivity.class, device.top().getClass());
        List<String> texts = device.texts();
        // indexOf gives -1 for a missing text, so this also fails when OLDER is absent; the list
        // is printed on failure.
        assertTrue(texts.toString(), texts.indexOf(NEWEST) >= 0 && texts.indexOf(NEWEST) < texts.indexOf(OLDER));
        // Opening the notifications screen resets the stored unread count, and the counter is then
        // hidden.
        assertEquals(0, Prefs.getUnreadNotificationCount());
        device.step("menu home");
        assertEquals(View.GONE, drawerCounter().getVisibility());
    }

    @Test
    public void notificationsScreenShowsStoredNotificationsWhenServerIsDown() {
        launch();
        device.step("menu home");
        // The first visit loads the list while the server is up, so the app has it stored.
        device.step("tap Уведомления");
        device.step("back");
        // Port 1 on loopback refuses connections, so the second load fails.
        Config.setServerUrl("http://127.0.0.1:1/");
        device.step("menu home");
        device.step("tap Уведомления");
        assertTrue(device.texts().contains(OLDER));
    }

    @Test
    public void notificationsScreenWithoutNotificationsSaysSo() {
        // Replacing the list before launch leaves the server with no notifications.
        server.state().data.add("notifications", new JsonArray());
        launch();
        device.step("menu home");
        device.step("tap Уведомления");
        assertTrue(device.texts().contains(mApp.getString(R.string.empty_state_message)));
    }

    @Test
    public void userScheduleSyncWaitsForNetworkAndRetriesWhenItComesBack() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network, and an unreachable server URL; the real URL is kept so it can be
        // restored later.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        String serverUrl = Config.getServerUrl();
        Config.setServerUrl("http://127.0.0.1:1/");

        // An explicit broadcast to ScheduleReceiver; idling the looper delivers it, and the
        // receiver is expected to start ScheduleAndroidService.
        mApp.sendBroadcast(new Intent(mApp, ScheduleReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        ServiceController<ScheduleAndroidService> sync = runStartedService(ScheduleAndroidService.class);
        // The failed sync must enable the connectivity receiver so that it can retry later.
        await(() -> receiverState() == PackageManager.COMPONENT_ENABLED_STATE_ENABLED);

        Config.setServerUrl(serverUrl);
        // A connected Wi-Fi network plus the CONNECTIVITY_ACTION broadcast stand for the network
        // coming back.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The retry succeeds against the restored server; the service stops itself and disables
        // the receiver again.
        await(() -> shadowOf(sync.get()).isStoppedBySelf());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, receiverState());
        sync.destroy();
    }
}
