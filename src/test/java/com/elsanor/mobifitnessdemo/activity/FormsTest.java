/*
 * Drives the app through Robolectric against the test server held by ServerRule, covering the
 * feedback, membership and card-renewal forms, the trainer list and the about screen with its
 * hidden test panel. Each test starts the app through launch, either directly or by way of
 * openFromDrawer, and then scripts the UI with Device.step strings. Results are checked on two
 * sides: the activity on top with its texts, and the forms the server recorded, which are read
 * under the lock on the server state. openAbout registers an accelerometer before the about screen
 * opens, and shake later feeds events to that screen's listeners.
 */
package com.elsanor.mobifitnessdemo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.ServerRule;
import com.elsanor.mobifitnessdemo.host.AppServerState;
import com.elsanor.mobifitnessdemo.host.Device;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.google.gson.JsonObject;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Forms, trainers and about, from the launcher: feedback, membership request, card renewal, the
 * trainer list with a trainer's details, the about screen and its hidden test panel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class FormsTest {

    /**
     * Gives each test its own server state and device, so forms recorded in one test never show up
     * in another.
     */
    @Rule
    public final ServerRule server = new ServerRule();

    /**
     * Set by launch; every other helper and test reads it, so launch must run first.
     */
    private Device device;

    /** First start with the club on Lenina chosen: the home screen. */
    private void launch() {
        // After the first start the club list is on top, and choosing a club leads to the home
        // screen.
        device = server.launch();
        device.step("tap Атлетика на Ленина");
    }

    private void openFromDrawer(String item) {
        launch();
        device.step("menu home");
        // The drawer item is found by its visible label, so renaming a menu title breaks these
        // steps.
        device.step("tap " + item);
    }

    private List<AppServerState.Form> forms() {
        // Locks the server state object, as every other access to it in these tests does.
        synchronized (server.state()) {
            return server.state().forms;
        }
    }

    private String text(JsonObject body, String key) {
        // Yields null for a missing key instead of throwing, so a missing field fails the
        // following assertEquals with a clear message.
        return body.has(key) ? body.get(key).getAsString() : null;
    }

    /** The about screen, on a phone with an accelerometer. */
    private void openAbout() {
        // The sensor has to be registered before the activity starts, because the screen looks up
        // the accelerometer while it is being created.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        openFromDrawer("О приложении");
    }

    /** Shakes the phone hard for 0.4 s, as the accelerometer reports it. */
    private void shake() {
        // Takes the sensor manager from the top activity so that events reach the listener the
        // about screen registered.
        SensorManager sensors = (SensorManager) device.top().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Nine readings 50 ms apart give timestamps from 0 to 400 000 000 ns, which is the 0.4 s,
        // all with 25 m/s² on the x axis.
        for (int i = 0; i < 9; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[] {25, 0, 0}).setTimestamp(i * 50_000_000L).build());
        }
        // Lets the activity switch caused by the shake finish before the caller asserts.
        device.settle();
    }

    @Test
    public void feedbackFromDrawerIsSentWithTopicAndPhoto() {
        openFromDrawer("Обратная связь");
        assertEquals(FeedbackActivity.class, device.top().getClass());
        device.step("type spinner Suggestions");
        device.step("type phone 79991112233");
        device.step("type message Добавьте утреннюю йогу");
        // Opens the photo source choice; the gallery option then starts a result request that the
        // test answers by hand.
        device.step("tap image");
        device.step("tap Выбрать из галереи");
        ShadowActivity.IntentForResult gallery = shadowOf(device.top()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        assertEquals("image/*", gallery.intent.getType());
        // Returns a content URI as the gallery's answer, so the form carries an attached photo
        // without any real picker.
        shadowOf(device.top()).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        device.settle();
        // The send action closes the form and returns to the home screen, where a confirmation
        // appears.
        device.step("menu menu_send");

        assertEquals(StartActivity.class, device.top().getClass());
        assertTrue(device.describe(), device.describe().contains("Сообщение отправлено"));
        // The most recent entry is the one this send produced, since the rule starts each test
        // with an empty list.
        AppServerState.Form form = forms().get(forms().size() - 1);
        assertEquals("feedback", form.code);
        // The topic is sent as an id string, not as the label picked in the spinner.
        assertEquals("3", text(form.body, "topicid"));
        assertEquals("79991112233", text(form.body, "phone"));
        assertEquals("Атлетика на Ленина", text(form.body, "club"));
        // The typed text is followed by a blank line, and the app appends more text after it.
        assertTrue(text(form.body, "message").startsWith("Добавьте утреннюю йогу\n\n"));
        // Whatever is appended to the message must not include the device's access token.
        assertFalse(text(form.body, "message").contains(Prefs.getString(R.string.pref_access_token)));
    }

    @Test
    public void feedbackNamesTheDefaultClubAsTheClubListLastGaveIt() {
        launch();
        synchronized (server.state()) {
            // Changes the club's title on the server after the first start, so the app still holds
            // the old title until it reloads the club list.
            server.state().clubs.get(1L).addProperty("title", "Атлетика на Ленина, 50");
        }
        // Opening the club list reloads the clubs, and the feedback form must then use the new
        // title rather than the one saved at first start.
        device.step("tap Наши клубы");
        device.step("back");
        device.step("menu home");
        device.step("tap Обратная связь");
        device.step("type spinner Suggestions");
        device.step("type phone 79991112233");
        device.step("type message Спасибо");
        device.step("menu menu_send");

        assertEquals("Атлетика на Ленина, 50", text(forms().get(forms().size() - 1).body, "club"));
    }

    @Test
    public void feedbackWithoutTopicIsNotSent() {
        openFromDrawer("Обратная связь");
        device.step("type phone 79991112233");
        device.step("type message Добавьте утреннюю йогу");
        device.step("menu menu_send");

        // Validation keeps the form open, and nothing reaches the server.
        assertEquals(FeedbackActivity.class, device.top().getClass());
        assertEquals("Выберите тему сообщения", ShadowToast.getTextOfLatestToast());
        assertTrue(forms().isEmpty());
    }

    @Test
    public void membershipFromStartButtonMakesTheChosenClubDefault() {
        launch();
        device.step("tap Стать членом клуба");
        assertEquals(BecomeMemberActivity.class, device.top().getClass());
        device.step("type name Пётр");
        device.step("type phone 79995550011");
        device.step("tap club");
        // Choosing a different club in the form, not the one picked at first start.
        device.step("tap Атлетика на Малышева");
        device.step("menu menu_send");

        assertEquals(StartActivity.class, device.top().getClass());
        AppServerState.Form form = forms().get(forms().size() - 1);
        assertEquals("getmembership", form.code);
        assertEquals("Атлетика на Малышева", text(form.body, "club"));
        assertEquals("Пётр", text(form.body, "name"));
        // Sending the request also changes the saved default club to the club chosen in the form.
        assertEquals(2, Prefs.getLong(R.string.pref_default_club_id));
    }

    @Test
    public void membershipWithoutNameIsNotSent() {
        launch();
        device.step("tap Стать членом клуба");
        device.step("type phone 79995550011");
        device.step("menu menu_send");

        assertEquals(BecomeMemberActivity.class, device.top().getClass());
        assertEquals("Заполните имя и телефон", ShadowToast.getTextOfLatestToast());
        assertTrue(forms().isEmpty());
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void cardRenewalFromTheProfileIsSentWithTheAccountsCard() {
        // The profile, which offers the renewal, is for members only: the login gate comes first.
        openFromDrawer("Профиль");
        // Signs in through the login gate that opening the profile brought up, after which the
        // profile is shown.
        server.logIn(device, "79990000001", "123456");
        device.step("tap Продлить карту");
        assertEquals(RenewCardActivity.class, device.top().getClass());
        // The renewal form shows the account's card number before the user enters anything.
        assertTrue(device.texts().toString(), device.texts().contains("card=100001"));
        device.step("type consultantName Ирина");
        // a time of day picked before the date stays with it
        LocalDate day = LocalDate.now().plusDays(3);
        RenewCardActivity renewal = (RenewCardActivity) device.top();
        // Calls the picker callbacks directly, time first and then date, to check that the later
        // date call keeps the earlier time.
        renewal.onTimePickerResult(0, 18, 30);
        renewal.onDatePickerResult(R.id.date, day.getYear(), day.getMonthOfYear(), day.getDayOfMonth());
        device.step("menu menu_send");

        assertEquals(ProfileActivity.class, device.top().getClass());
        assertTrue(device.texts().contains("Заявка на продление карты отправлена"));
        AppServerState.Form form = forms().get(forms().size() - 1);
        assertEquals("prolongate", form.code);
        assertEquals("100001", text(form.body, "card"));
        assertEquals("Ирина", text(form.body, "consultant"));
        // The expected value uses the short date-time pattern of the default locale, so it follows
        // the locale the test runs in.
        assertEquals(day.toDateTime(new LocalTime(18, 30)).toString(DateTimeFormat.shortDateTime()), text(form.body, "time"));
        assertEquals("Атлетика на Ленина", text(form.body, "club"));
    }

    @Test
    public void trainersOfTheDefaultClubOpenATrainer() {
        openFromDrawer("Тренеры клуба");
        assertEquals(TrainerListActivity.class, device.top().getClass());
        List<String> texts = device.texts();
        assertTrue(texts.toString(), texts.contains("Игорь Петров"));
        assertTrue(texts.contains("Анна Смирнова"));
        // Only the default club's trainers are listed; this trainer belongs to another club.
        assertFalse(texts.contains("Мария Кузнецова"));
        // The action bar subtitle names the club the list is filtered by.
        assertEquals("Атлетика на Ленина", ((AppCompatActivity) device.top()).getSupportActionBar().getSubtitle());
        device.step("tap Игорь Петров");

        assertEquals(TrainerDetailsActivity.class, device.top().getClass());
        assertTrue(device.texts().contains("Мастер спорта по боксу."));
    }

    @Test
    public void teamWithoutClubListsAllTrainers() {
        launch();
        // Starts the list with an intent that carries no club, bypassing the drawer.
        device.top().startActivity(new Intent(device.top(), TrainerListActivity.class));
        device.settle();

        List<String> texts = device.texts();
        assertTrue(texts.toString(), texts.contains("Мария Кузнецова"));
        assertTrue(texts.contains("Игорь Петров"));
        // Without a club the list shows every trainer and sets no subtitle.
        assertEquals(null, ((AppCompatActivity) device.top()).getSupportActionBar().getSubtitle());
    }

    @Test
    public void shakeAfterLongPressOnPlatformOpensTestPanel() {
        openAbout();
        assertEquals(AboutActivity.class, device.top().getClass());
        assertTrue(device.texts().contains("Версия 2.6.3.3"));
        // The long press arms the shake gesture; the test that follows with no long press checks
        // that shaking alone does nothing.
        device.top().findViewById(R.id.platformButton).performLongClick();
        shake();

        assertEquals(TestPanelActivity.class, device.top().getClass());
        // The test panel shows the device's stored access token.
        assertTrue(device.texts().toString(), device.texts().toString().contains(Prefs.getString(R.string.pref_access_token)));
    }

    @Test
    public void shakeWithoutLongPressKeepsAbout() {
        openAbout();
        shake();

        assertEquals(AboutActivity.class, device.top().getClass());
    }
}
