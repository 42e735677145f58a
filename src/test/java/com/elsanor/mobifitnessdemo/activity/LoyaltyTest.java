/*
 * Tests for the loyalty program and the achievement screens, run in a Russian locale so that
 * labels and number formats such as decimal commas match. logIn ties a fixed access token to a
 * server account with known balances, and it must run before launch so that the first request
 * already carries the session. Usage-streak tests seed the counter and last-use date in Prefs
 * before launch, since the app checks them at start. Balances, awarded keys and recorded forms are
 * read back under the lock on the server state. The weight tests seed the local database directly,
 * with the settings row and the weight history.
 */
package com.elsanor.mobifitnessdemo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.ServerRule;
import com.elsanor.mobifitnessdemo.database.DatabaseHelper;
import com.elsanor.mobifitnessdemo.database.SerializedModel;
import com.elsanor.mobifitnessdemo.database.Weight;
import com.elsanor.mobifitnessdemo.host.AppServerState;
import com.elsanor.mobifitnessdemo.host.Device;
import com.elsanor.mobifitnessdemo.settings.AccountSettings;
import com.elsanor.mobifitnessdemo.settings.AccountSettingsService;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.TimeUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Loyalty and achievements from the launcher: points with status, how to earn them, history,
 * prizes and withdrawal, the loyalty intro, points for regular use, BMI and pulse, the weight
 * goal, BMI help and the weight chart.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ru-h1000dp")
public class LoyaltyTest {

    @Rule
    public final ServerRule server = new ServerRule();

    private Device device;

    /**
     * Reads the served settings object; tests change it before launch so that the app loads the
     * changed copy.
     */
    private JsonObject settings() {
        return server.state().data.getAsJsonObject("settings");
    }

    /** The account 79990000001 (420 of 620 points) is logged in on this device. */
    private AppServerState.Account logIn() {
        // Fixes the device token so that the session created below matches the token the app
        // sends.
        Prefs.putString(R.string.pref_access_token, "loyalty-test-device");
        synchronized (server.state()) {
            AppServerState.Account account = server.state().account("79990000001");
            // With a default club on the account, the app can start without the club list.
            account.defaultClubId = 1;
            server.state().session("loyalty-test-device").account = account;
            return account;
        }
    }

    /** Start of the app up to the home screen; a guest chooses the club on Lenina first. */
    private void launch() {
        device = server.launch();
        // Only a guest, or an account with no default club, gets the club list first; a logged-in
        // test skips that tap.
        if (device.top() instanceof ClubsActivity) {
            device.step("tap Атлетика на Ленина");
        }
    }

    private void openFromDrawer(String item) {
        launch();
        device.step("menu home");
        device.step("tap " + item);
    }

    private List<AppServerState.Form> forms() {
        synchronized (server.state()) {
            return server.state().forms;
        }
    }

    /**
     * Reads the balance under the lock, since the server changes it while handling the app's
     * requests.
     */
    private int credits(AppServerState.Account account) {
        synchronized (server.state()) {
            return account.credits;
        }
    }

    private static String day(int daysAgo) {
        // Formats the calendar day that is daysAgo days before now in the default time zone, as
        // yyyy-MM-dd, so day(1) is yesterday; the product is computed as long because
        // DAY_IN_MILLIS is a long.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - daysAgo * DateUtils.DAY_IN_MILLIS));
    }

    @Test
    public void pointsShowBalanceAndStatus() {
        logIn();
        openFromDrawer("Мои баллы");

        assertEquals(PointsActivity.class, device.top().getClass());
        List<String> texts = device.texts();
        // Both figures of the account appear, 620 and 420 points, along with its status and holder
        // name.
        assertTrue(texts.toString(), texts.contains("620"));
        assertTrue(texts.contains("420"));
        assertTrue(texts.contains("Серебряный"));
        assertTrue(texts.contains("Ещё 380 баллов до статуса Золотой"));
        assertTrue(texts.contains("Иванов Алексей"));
    }

    @Test
    public void pointsHelpListsWhatEarnsPoints() {
        logIn();
        openFromDrawer("Мои баллы");
        device.step("tap pointsInfoButton");

        assertEquals(PointsHelpActivity.class, device.top().getClass());
        assertTrue(device.texts().toString(), device.texts().contains("Ежедневный вход в приложение"));
    }

    @Test
    public void historyListsReceivedAndSpentPoints() {
        logIn();
        openFromDrawer("Мои баллы");
        device.step("tap historyButton");

        assertEquals(PointsHistoryActivity.class, device.top().getClass());
        List<String> texts = device.texts();
        // The spent entry uses the Unicode minus sign, not a hyphen.
        assertTrue(texts.toString(), texts.contains("\u2212200"));
        assertTrue(texts.contains("+420"));
        // A prize entry starts with the prize name and continues on a second line.
        assertTrue(texts.stream().anyMatch(text -> text.startsWith("Приз: Бутылка для воды\n")));
    }

    @Test
    public void prizeIsRedeemedForPoints() {
        AppServerState.Account account = logIn();
        synchronized (server.state()) {
            // Enough for the bottle (200) only.
            account.credits = 300;
        }
        openFromDrawer("Мои баллы");
        device.step("tap exchangePointsButton");
        assertEquals(PrizesActivity.class, device.top().getClass());
        // Asks for the only prize the balance covers and then confirms in the dialog.
        device.step("tap Получить");
        device.step("tap Да");

        // 300 − 200 = 100 points remain after the bottle is redeemed.
        assertEquals(100, credits(account));
        assertEquals("prize", forms().get(forms().size() - 1).code);
        assertTrue(device.describe(), device.texts().contains("Заявка отправлена. Приз можно получить у администратора клуба."));
    }

    @Test
    public void withoutPrizesAllPointsAreWithdrawn() {
        // With an empty prize list the exchange button withdraws the whole balance instead of
        // opening the prizes.
        settings().add("prizes", new JsonArray());
        AppServerState.Account account = logIn();
        openFromDrawer("Мои баллы");
        assertTrue(device.texts().contains("Списать все баллы"));
        device.step("tap exchangePointsButton");

        AppServerState.Form form = forms().get(forms().size() - 1);
        assertEquals("change", form.code);
        // The withdrawal form carries the account's card number and the holder's full name.
        assertEquals("100001", form.body.get("card").getAsString());
        assertEquals("Иванов Алексей", form.body.get("name").getAsString());
        List<String> texts = device.texts();
        assertTrue(texts.toString(), texts.contains("Заявка на списание баллов отправлена"));
        // The screen shows the new balance of 0 right after sending, without being reopened.
        assertEquals("0", ((TextView) device.top().findViewById(R.id.currentPoints)).getText().toString());
        synchronized (server.state()) {
            assertEquals(0, account.credits);
        }
    }

    @Test
    public void withdrawalNeedsTheNameInTheProfile() {
        settings().add("prizes", new JsonArray());
        AppServerState.Account account = logIn();
        synchronized (server.state()) {
            // Without a last name the withdrawal is refused on the device, before any form is
            // sent.
            account.customer.remove("lastName");
        }
        openFromDrawer("Мои баллы");
        device.step("tap exchangePointsButton");

        assertEquals("Укажите своё имя в профиле", ShadowToast.getTextOfLatestToast());
        assertTrue(forms().isEmpty());
    }

    @Test
    public void loyaltyIntroFollowsTheFirstClubChoice() {
        // Starts the app directly from the application rather than through the rule's launch
        // helper.
        device = Device.launch(RuntimeEnvironment.getApplication());
        device.step("tap Атлетика на Ленина");

        assertEquals(LoyaltyIntroActivity.class, device.top().getClass());
        assertTrue(device.texts().contains("Копите баллы за активность и обменивайте их на призы клуба!"));
        // The flag is set as soon as the intro is shown, so the intro is not shown again.
        assertTrue(Prefs.getBoolean(R.string.pref_loyalty_intro_activity_shown));
        device.step("tap Продолжить");
        assertEquals(StartActivity.class, device.top().getClass());
        // the first start is the first day of the streak of days in a row
        assertEquals(1, Prefs.getInt(R.string.pref_app_usage_counter));
    }

    @Test
    public void fifthDayInARowGivesPointsForUsingTheApp() {
        AppServerState.Account account = logIn();
        // A streak of four days, the last one yesterday: this start is the fifth day in a row.
        Prefs.putInt(R.string.pref_app_usage_counter, 4);
        Prefs.putString(R.string.pref_app_usage_last_day, day(1));
        launch();

        // 420 + 5 = 425: the fifth day in a row adds 5 points.
        assertEquals(425, credits(account));
        synchronized (server.state()) {
            // The award is recorded under a key with the loyalty: prefix.
            assertTrue(account.awarded.toString(), account.awarded.stream().anyMatch(key -> key.startsWith("loyalty:")));
        }
    }

    @Test
    public void missedDayRestartsTheStreakWithoutPoints() {
        AppServerState.Account account = logIn();
        Prefs.putInt(R.string.pref_app_usage_counter, 4);
        // Last use two days ago breaks the streak, so the counter restarts at 1 and the balance
        // stays at 420.
        Prefs.putString(R.string.pref_app_usage_last_day, day(2));
        launch();

        assertEquals(420, credits(account));
        assertEquals(1, Prefs.getInt(R.string.pref_app_usage_counter));
    }

    @Test
    public void bmiAndTargetPulseAreCalculated() {
        openFromDrawer("Достижения");
        assertEquals(AchievementActivity.class, device.top().getClass());
        device.step("type height 180");
        device.step("type weight 81");
        // 81 / (1.80 × 1.80) = 81 / 3.24 = 25, printed with two decimals in the default locale.
        assertTrue(device.texts().contains(String.format(Locale.getDefault(), "%.2f", 25f)));
        device.step("tap Целевой пульс");
        device.step("type age 30");
        List<String> texts = device.texts();
        assertTrue(texts.toString(), texts.contains("149"));
        assertTrue(texts.contains("131"));
        // Leaving the screen saves the entered values to the local settings row, which is read
        // back below.
        device.step("back");

        AccountSettings saved = AccountSettingsService.getInstance().getSettingsFromDbSync();
        assertEquals(180, saved.getHeight());
        assertEquals(81f, saved.getWeight(), 0f);
        assertEquals(30, saved.getAge());
    }

    @Test
    public void reachingTheDesiredWeightGivesPoints() {
        // Yesterday the user weighed 76 and aimed at 75, set the day before.
        AccountSettings settings = AccountSettings.newInstance();
        settings.setWeight(76);
        settings.setDesiredWeight(75);
        // Stores the settings as JSON in row 1 of the serialized model table, where the app keeps
        // its account settings.
        SerializedModel row = new SerializedModel();
        row.setId(1L);
        row.setData(new Gson().toJson(settings));
        DatabaseHelper.getInstance().getSerializedModelDao().createOrUpdate(row);
        // Yesterday's weight record, so today's entry is the first weight that reaches the goal.
        DatabaseHelper.getInstance().getWeightDao().createOrUpdate(new Weight(TimeUtils.getTodayStart() - DateUtils.DAY_IN_MILLIS, 76f));
        Prefs.putLong(R.string.pref_desired_weight_set_date, TimeUtils.getTodayStart() - 2 * DateUtils.DAY_IN_MILLIS);
        // Losing weight is the goal, so a weight at or under the desired 75 counts as reaching it.
        Prefs.putBoolean(R.string.pref_trying_to_slim_down, true);
        AppServerState.Account account = logIn();
        openFromDrawer("Достижения");
        // The comma decimal separator matches the Russian locale; 74.5 is below the goal of 75.
        device.step("type weight 74,5");
        device.step("type height 180");

        // 420 + 100 = 520: reaching the desired weight adds 100 points.
        assertEquals(520, credits(account));
        // The pending-send flag is cleared once the server has accepted the award.
        assertFalse(Prefs.getBoolean(R.string.pref_need_to_send_weight_achievement));
        assertTrue(device.describe(), device.texts().contains("Вам начислено 100 баллов"));
    }

    @Test
    public void bmiHelpExplainsTheRanges() {
        openFromDrawer("Достижения");
        device.step("tap helpButton1");

        assertEquals(BmiHelpActivity.class, device.top().getClass());
        assertTrue(device.texts().contains("Индекс массы тела (ИМТ) и его оценка"));
    }

    @Test
    public void weightChartShowsTheEnteredWeight() {
        openFromDrawer("Достижения");
        device.step("type weight 80");
        device.step("type height 180");
        device.step("tap chartButton");

        assertEquals(WeightChartActivity.class, device.top().getClass());
        // The chart view is shown, not the empty placeholder text.
        assertEquals(View.VISIBLE, device.top().findViewById(R.id.weightChart).getVisibility());
        assertFalse(device.texts().contains("Здесь пока ничего нет"));
    }

    @Test
    public void weightChartWithoutWeightsIsEmpty() {
        // Removes all stored weights so the chart has nothing to show.
        DatabaseHelper.getInstance().clear(Weight.class);
        launch();
        device.top().startActivity(new Intent(device.top(), WeightChartActivity.class));
        device.settle();

        assertTrue(device.texts().contains("Здесь пока ничего нет"));
    }
}
