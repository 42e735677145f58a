/*
 * Drives the app's account screens through Device steps against the server that ServerRule starts
 * in this process. Each test checks the activity on top, the Prefs login flag and what the server
 * state recorded. Each test starts the app fresh through the club choice. Helpers can add accounts
 * to the server state and find form fields by their label text. The h2000dp qualifier gives a very
 * tall screen.
 */
package com.elsanor.mobifitnessdemo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.ServerRule;
import com.elsanor.mobifitnessdemo.host.AppServerState;
import com.elsanor.mobifitnessdemo.host.Device;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ru.norroren.sdk.payment.NorrorenActivity;

/**
 * Account jobs from the launcher: the login gate of the profile, registration, login (old and new),
 * profile refilling, password restore and change, and the profile itself.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class AccountTest {

    /**
     * The rule starts a server and resets the app's singletons before every test, so server state
     * changed in one test does not carry into the next.
     */
    @Rule
    public final ServerRule server = new ServerRule();

    /**
     * Set by launch(); the steps and field lookups below need it, so each test calls launch or
     * openProfile first.
     */
    private Device device;

    /** First start: the club choice, then home. */
    private void launch() {
        device = server.launch();
        // ServerRule.launch leaves the first-start club list on top; tapping this club's title
        // leads to home.
        device.step("tap Атлетика на Ленина");
    }

    /** From home, the drawer's profile item. */
    private void openProfile() {
        launch();
        // The home menu item opens the drawer that holds the profile entry.
        device.step("menu home");
        device.step("tap Профиль");
    }

    /**
     * Adds an account directly to the server state so that a later login with this phone and
     * password finds it. The id is 9000 plus the current list size; e.g. with 3 accounts already
     * there, the new one gets 9003.
     */
    private AppServerState.Account addAccount(String phone, String password, String status, JsonObject customer) {
        AppServerState.Account account = new AppServerState.Account();
        account.id = 9000 + server.state().accounts.size();
        account.phone = phone;
        account.password = password;
        account.externalStatus = status;
        account.customer = customer;
        server.state().accounts.add(account);
        return account;
    }

    /**
     * Builds a customer with only last name, first name and email; the refilling test passes an
     * empty object instead to get an account with no name.
     */
    private static JsonObject customer(String lastName, String firstName, String email) {
        JsonObject customer = new JsonObject();
        customer.addProperty("lastName", lastName);
        customer.addProperty("firstName", firstName);
        customer.addProperty("email", email);
        return customer;
    }

    /** The edit text of a form row with this label. */
    private EditText field(String label) {
        // Throws rather than returning null, so a missing label fails the test at the lookup and
        // not later with a NullPointerException.
        EditText field = field(device.top().getWindow().getDecorView(), label);
        if (field == null) {
            throw new IllegalStateException("no field " + label);
        }
        return field;
    }

    private static EditText field(View view, String label) {
        // A label matches when the view has id text and its text equals the label exactly. The
        // field is then the editText found under the label's parent, so a form row must keep both
        // views in one parent.
        if (view.getId() == R.id.text && label.equals(((TextView) view).getText().toString())) {
            return (EditText) ((View) view.getParent()).findViewById(R.id.editText);
        }
        // Depth-first search in child order, so if two rows share a label, the first one in
        // view-tree order wins.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = field(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null for a view that is neither a matching label nor holds one, which lets the parent's
        // loop go on to the next child.
        return null;
    }

    private void fill(String label, String text) {
        // Sets the text directly rather than through a Device step; text watchers on the field
        // still fire on setText.
        field(label).setText(text);
    }

    @Test
    public void profileAsksForLoginFirstThenShowsTheCustomer() {
        openProfile();
        // Without a login, the profile entry first shows the registration screen.
        assertEquals(RegistrationActivity.class, device.top().getClass());

        // The demo account held in the server state; its customer record and balance are what the
        // asserts below expect.
        server.logIn(device, "79990000001", "123456");

        assertEquals(ProfileActivity.class, device.top().getClass());
        assertTrue(Prefs.isLoggedIn());
        assertEquals("Иванов", field("Фамилия").getText().toString());
        // The text list is passed as the message, so a failure shows what was on screen.
        assertTrue(device.texts().toString(), device.texts().toString().contains("500 ₽"));
        // the home screen below now offers a member's buttons
        device.step("back");
        assertEquals(StartActivity.class, device.top().getClass());
        assertTrue(device.texts().toString(), device.texts().contains("Мои баллы"));
    }

    @Test
    public void leavingTheLoginClosesTheProfile() {
        openProfile();
        // Backing out of the registration gate returns home instead of opening the profile, and no
        // login flag is left set.
        device.step("back");

        assertEquals(StartActivity.class, device.top().getClass());
        assertFalse(Prefs.isLoggedIn());
    }

    @Test
    public void wrongPasswordKeepsTheCustomerOnTheLoginScreen() {
        openProfile();
        // 000000 is not this account's password, so the login is refused.
        server.logIn(device, "79990000001", "000000");

        assertEquals(LoginActivity.class, device.top().getClass());
        assertFalse(Prefs.isLoggedIn());
        // The please-wait text must be gone, so the wait indicator was closed after the refused
        // login.
        assertFalse(device.texts().contains(RuntimeEnvironment.getApplication().getString(R.string.message_please_wait)));
    }

    @Test
    public void notActiveCustomerIsTurnedAwayFromCardRenewal() {
        // The status "not active" on the server account makes the card renewal refuse with the
        // message asserted below.
        addAccount("79990000002", "654321", "not active", customer("Сидорова", "Ольга", "olga@atletika.example"));
        openProfile();
        server.logIn(device, "79990000002", "654321");

        device.step("tap Продлить карту");
        assertTrue(device.texts().toString(), device.texts().contains("Ваша клубная карта не активна. Обратитесь к администратору клуба."));
        device.step("tap ОК");

        assertEquals(ProfileActivity.class, device.top().getClass());
    }

    @Test
    public void newCustomerRegistersByPhone() {
        openProfile();
        // The rules link opens a web page; back returns to the registration form.
        device.step("tap registration_rulesLink");
        assertEquals(WebViewActivity.class, device.top().getClass());
        device.step("back");

        // The phone is typed without the leading 7, yet the server stores it as 79990000003, as
        // the account lookup below shows.
        device.step("type registration_phone 9990000003");
        device.step("tap registration_acceptRulesCheckbox");
        device.step("tap registration_registerButton");
        assertEquals(PasswordConfirmationActivity.class, device.top().getClass());
        // The SMS code entered here becomes the account's password, which the password assert
        // checks.
        fill("Пароль из SMS", "4321");
        fill("Фамилия", "Петров");
        fill("Имя", "Пётр");
        fill("E-mail", "petr@example.com");
        device.step("tap confirmButton");
        // Taps past the greeting screen that follows confirmation.
        device.step("tap hello_continue");

        AppServerState.Account account = server.state().account("79990000003");
        assertEquals("4321", account.password);
        assertEquals("Петров", account.customer.get("lastName").getAsString());
        assertTrue(Prefs.isLoggedIn());
    }

    @Test
    public void customerWithoutNameFillsTheProfileAfterLogin() {
        // An empty customer has no name, which sends the user to profile refilling after login.
        AppServerState.Account account = addAccount("79990000005", "5555", "not found", new JsonObject());
        openProfile();
        server.logIn(device, "79990000005", "5555");
        assertEquals(ProfileRefillingActivity.class, device.top().getClass());

        fill("Фамилия", "Смирнова");
        fill("Имя", "Анна");
        fill("E-mail", "anna@example.com");
        device.step("tap confirmButton");

        assertEquals(ProfileActivity.class, device.top().getClass());
        // Reads the Account object added before launch, so the refilled fields must be saved onto
        // that very object.
        assertEquals("Смирнова", account.customer.get("lastName").getAsString());
        assertEquals("anna@example.com", account.customer.get("email").getAsString());
    }

    @Test
    public void customerWithoutTheRequiredPassportPlaceFillsTheProfileAfterLogin() {
        addAccount("79990000006", "6666", "not found", customer("Смирнова", "Анна", "anna@example.com"));
        // Edits the franchise settings in the server state before launch, so the app loads a
        // customer scheme in which the passport place is enabled and required.
        JsonObject scheme = server.state().data.getAsJsonObject("settings").getAsJsonObject("franchise").getAsJsonObject("customerScheme");
        scheme.addProperty("passportPlaceEnabled", true);
        scheme.addProperty("passportPlaceRequired", true);
        openProfile();
        server.logIn(device, "79990000006", "6666");

        // The customer already has name and email, so only the now-required passport place sends
        // the user to refilling.
        assertEquals(ProfileRefillingActivity.class, device.top().getClass());
    }

    @Test
    public void oldLoginByCardSetsTheChosenClub() {
        launch();
        // The login screen of a franchise with the old login method.
        device.top().startActivity(new Intent(device.top(), OldLoginActivity.class));
        device.settle();

        // Card 100001 with this password logs into the demo account 79990000001, as the club check
        // below reads from that account.
        device.step("type oldLogin_card 100001");
        device.step("type oldLogin_password 123456");
        device.step("type oldLogin_club Атлетика на Малышева");
        device.step("tap oldLogin_loginButton");

        assertEquals(StartActivity.class, device.top().getClass());
        assertTrue(Prefs.isLoggedIn());
        // Malysheva is club id 2; the old login writes the chosen club onto the server account.
        assertEquals(2, server.state().account("79990000001").defaultClubId);
    }

    @Test
    public void forgottenPasswordComesBySms() {
        openProfile();
        device.step("tap registration_loginButton");
        // The first tap opens the restore screen, and the second tap, on that screen, sends the
        // request.
        device.step("tap restorePasswordButton");
        device.step("type phone 9990000001");
        device.step("tap restorePasswordButton");
        device.step("tap ОК");
        assertEquals(LoginActivity.class, device.top().getClass());

        // The new password is the last space-separated word of the SMS the server recorded; e.g. a
        // text ending in " 4821" yields 4821.
        String sms = server.state().lastSms("79990000001");
        device.step("type login_phone_number_field 79990000001");
        device.step("type password " + sms.substring(sms.lastIndexOf(' ') + 1));
        device.step("tap loginButton");
        device.step("wait 3.5");

        assertEquals(ProfileActivity.class, device.top().getClass());
    }

    @Test
    public void customerChangesThePassword() {
        openProfile();
        server.logIn(device, "79990000001", "123456");
        device.step("tap profile_changePassword");
        device.step("type change_pass_old 123456");
        device.step("type change_pass_new 777777");
        device.step("type change_pass_confirm 777777");
        device.step("tap change_pass_action_commit");

        assertEquals(ProfileActivity.class, device.top().getClass());
        assertTrue(device.describe().contains("Пароль изменён"));
        assertEquals("777777", server.state().account("79990000001").password);
    }

    @Test
    public void wrongOldPasswordChangesNothing() {
        openProfile();
        server.logIn(device, "79990000001", "123456");
        device.step("tap profile_changePassword");
        // 111111 differs from the stored 123456, so the change is refused, the screen stays open
        // and the stored password is kept.
        device.step("type change_pass_old 111111");
        device.step("type change_pass_new 777777");
        device.step("type change_pass_confirm 777777");
        device.step("tap change_pass_action_commit");

        assertEquals(ChangePasswordActivity.class, device.top().getClass());
        assertEquals("123456", server.state().account("79990000001").password);
    }

    @Test
    public void profileSavesTheFieldsAndTheDefaultClub() {
        openProfile();
        server.logIn(device, "79990000001", "123456");

        fill("Отчество", "Петрович");
        // Saving asks for the default club; the spinner step picks Malysheva, id 2.
        device.step("tap profile_save");
        device.step("type spinner Атлетика на Малышева");

        AppServerState.Account account = server.state().account("79990000001");
        assertEquals("Петрович", account.customer.get("middleName").getAsString());
        assertEquals("Иванов", account.customer.get("lastName").getAsString());
        assertEquals(2, account.defaultClubId);
        // The club is stored both on the server account and in local prefs.
        assertEquals(2, Prefs.getLong(R.string.pref_default_club_id));
    }

    @Test
    public void profileTopUpOpensThePaymentScreen() {
        openProfile();
        server.logIn(device, "79990000001", "123456");

        device.step("tap profile_replenish");
        // A top-up of 500; the last purchase on the server must then have sku id 0 and this
        // amount.
        device.step("type editText 500");
        device.step("tap Пополнить");

        assertEquals(NorrorenActivity.class, device.top().getClass());
        AppServerState.Purchase purchase = server.state().purchases.get(server.state().purchases.size() - 1);
        assertEquals(0, purchase.skuId);
        assertEquals(500f, purchase.amount, 0.001f);
    }

    @Test
    public void profileRatesTheAppAndLogsOut() {
        openProfile();
        server.logIn(device, "79990000001", "123456");

        device.step("tap profile_rate");
        assertTrue(device.texts().contains("Мне нравится приложение"));
        // Closes the rating dialog without leaving the profile, so the logout button can be
        // tapped.
        device.step("tap Напомнить позже");
        device.step("tap profile_logout");

        assertEquals(StartActivity.class, device.top().getClass());
        assertFalse(Prefs.isLoggedIn());
        // Logout must leave no server session with an account, so every session is checked, not
        // only this device's.
        for (AppServerState.Session session : server.state().sessions.values()) {
            assertNull(session.account);
        }
    }
}
