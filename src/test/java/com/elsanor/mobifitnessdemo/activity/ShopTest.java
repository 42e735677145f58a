/*
 * Tests of the shop, reached from the drawer after a login at the Lenina club. A local
 * PaymentGateway is started before each test, and its URL is put into Config so the payment SDK's
 * screens talk to it. payByCard fills in and sends the SDK's card form and waits until the gateway
 * has received a payment. Tests then set the gateway's behaviour (refusal by default, an SMS code,
 * or 3-D Secure) and check what it received and how the app and the server's purchase react. The
 * other tests cover a debit from the balance, the top-up amount, and a pre-entry bought with an
 * active service. The qualifier gives the device a 2000dp-tall screen, so more of each list and
 * form is laid out at once.
 */
package com.elsanor.mobifitnessdemo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.ServerRule;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.host.AppServerState;
import com.elsanor.mobifitnessdemo.host.Device;
import com.elsanor.mobifitnessdemo.host.PaymentGateway;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;

import ru.norroren.sdk.payment.Norroren3dsActivity;
import ru.norroren.sdk.payment.NorrorenActivity;

/** The shop from the launcher: the club's goods, card purchase, debit, top-up, pre-entry purchase. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "h2000dp")
public class ShopTest {

    @Rule
    public final ServerRule server = new ServerRule();

    /**
     * One gateway per test, started in setUp and stopped in tearDown.
     */
    private PaymentGateway mGateway;
    /**
     * Set by openShop or by the pre-entry test; waitFor uses it, so one of them must run first.
     */
    private Device device;

    @Before
    public void setUp() throws Exception {
        mGateway = PaymentGateway.start();
        // Config must hold the gateway URL before the app starts a payment, which is why it is set
        // before any test launches the app.
        Config.setPaymentGatewayUrl(mGateway.getUrl());
    }

    @After
    public void tearDown() {
        mGateway.stop();
    }

    /** First start at the club on Lenina, login from the profile, then the drawer's shop. */
    private void openShop() {
        device = server.launch();
        device.step("tap Атлетика на Ленина");
        device.step("menu home");
        device.step("tap Профиль");
        // The login goes through the server rule once the profile screen is open, so the shop is
        // used as a logged-in account.
        server.logIn(device, "79990000001", "123456");
        device.step("menu home");
        device.step("tap Онлайн-магазин");
        // The screen description is the assertion's message, so a wrong screen is shown in the
        // failure.
        assertEquals(device.describe(), ShoppingListActivity.class, device.top().getClass());
    }

    private AppServerState.Account account() {
        return server.state().account("79990000001");
    }

    private AppServerState.Purchase lastPurchase() {
        synchronized (server.state()) {
            // The newest purchase is the last one in the list; it throws if no purchase exists
            // yet.
            return server.state().purchases.get(server.state().purchases.size() - 1);
        }
    }

    /** Lets the app's clock and threads run until the condition holds, for at most 30 s. */
    private void waitFor(java.util.function.BooleanSupplier condition) {
        // Up to 60 waits of half a second each, 30 s of app time, stopping early once the
        // condition holds. The final assertion reports the screen if the condition never held.
        for (int i = 0; i < 60 && !condition.getAsBoolean(); i++) {
            device.waitSeconds(0.5);
        }
        assertTrue(device.describe(), condition.getAsBoolean());
    }

    /** Buys the month pass by card: the payment screen filled in and sent, and the gateway's answer in. */
    private NorrorenActivity payByCard() {
        openShop();
        device.step("tap Абонемент на месяц");
        device.step("tap Купить");
        // The payment screen opens only after the purchase is created, so the test waits for it
        // rather than checking at once.
        waitFor(() -> device.top() instanceof NorrorenActivity);
        NorrorenActivity payment = (NorrorenActivity) device.top();
        // The club's name appears once the payment screen has loaded its data.
        waitFor(() -> device.texts().contains("Атлетика"));
        // Next year keeps the card unexpired whenever the test runs; the gateway expects this as
        // MMYY, "12" followed by the year's last two digits.
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 1);
        device.step("type phoneEt +7 999 000-00-01");
        // The card number is typed in one go, which triggers the bank lookup below.
        device.step("type cardNumberEt 4111111111111111");
        // the bank of a number typed in one go is looked up
        waitFor(() -> device.texts().contains("Тестовый банк"));
        // what a pick in the spinners' pop-ups puts in them
        ((TextView) payment.findViewById(ru.norroren.sdk.R.id.monthSpinner)).setText("12 - Декабрь");
        ((TextView) payment.findViewById(ru.norroren.sdk.R.id.yearSpinner)).setText(year);
        device.step("type cardCodeEt 123");
        device.step("tap offerCheckBox");
        // a press that the finger leaves without a release pays nothing
        View done = payment.findViewById(ru.norroren.sdk.R.id.done);
        done.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        done.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 10, 10, 0));
        device.settle();
        // A real tap, down and up, sends the payment; the wait ends once the gateway holds at
        // least one.
        device.step("tap done");
        waitFor(() -> !mGateway.payments.isEmpty());
        return payment;
    }

    /** The SDK's dialog with this text, once shown, given the input and confirmed. */
    private void answerDialog(String content, String input) {
        waitFor(() -> device.texts().contains(content));
        // The newest dialog is taken to be the SDK's MaterialDialog whose text was just seen.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(input);
        // The positive button is clicked directly, which submits the typed input.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void shopShowsClubGoods() {
        openShop();
        // The list shows a category together with goods from it and from another section.
        assertTrue(device.texts().toString(), device.texts().containsAll(Arrays.asList("Абонементы", "Абонемент на месяц", "Фитнес-бар")));
        device.step("tap Абонемент на месяц");
        // Opening the pass lists its variants.
        assertTrue(device.texts().toString(), device.texts().containsAll(Arrays.asList("Утренний", "Безлимитный")));
    }

    @Test
    public void cardPurchaseReachesPaymentScreenAndGatewayRefuses() {
        NorrorenActivity payment = payByCard();
        AppServerState.Purchase purchase = lastPurchase();
        // The payment screen's intent carries the purchase's transaction id and the gateway URL
        // set in setUp.
        assertEquals(purchase.transactionId, payment.getIntent().getStringExtra("transactionId"));
        assertEquals(mGateway.getUrl(), payment.getIntent().getStringExtra("api_url"));
        assertEquals(1, mGateway.payments.size());
        JsonObject sent = mGateway.payments.get(0);
        assertEquals(purchase.transactionId, sent.get("transaction").getAsString());
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 1);
        // Month and year chosen in the spinners reach the gateway as one MMYY string.
        assertEquals("12" + year.substring(2), sent.get("expire").getAsString());
        assertFalse(purchase.paid);
        // The gateway refuses by default, so the purchase stays unpaid and the refusal message is
        // shown.
        assertTrue(device.describe(), device.texts().contains("Платёж не одобрен"));
    }

    @Test
    public void paymentConfirmedBySmsSendsTheReceiptByEmail() {
        mGateway.setConfirmation("sms");
        // On a successful payment the gateway confirms it to the app server, which is what marks
        // the purchase paid.
        mGateway.setPaid(true, server.server()::confirmPayment);
        NorrorenActivity payment = payByCard();
        answerDialog("Введите код из SMS, отправленного на ваш телефон", "1234");
        waitFor(() -> lastPurchase().paid);
        // The code goes to the gateway in a second request, after the first payment request.
        assertEquals("1234", mGateway.payments.get(1).get("sms_code").getAsString());

        View receipt = payment.findViewById(ru.norroren.sdk.R.id.btnReceipt);
        // The receipt button appears only after a successful payment, and using it leads to the
        // e-mail dialog.
        waitFor(receipt::isShown);
        receipt.performClick();
        answerDialog("Укажите адрес, на который отправить чек", "ivanov@atletika.example");
        // The payment screen finishes once the receipt request has been sent.
        waitFor(payment::isFinishing);
        JsonObject sent = mGateway.receipts.get(0);
        assertEquals("ivanov@atletika.example", sent.get("email").getAsString());
        assertEquals(lastPurchase().transactionId, sent.get("transaction").getAsString());
    }

    @Test
    public void threeDSecurePageOpensTheBanksAddress() {
        mGateway.setConfirmation("3ds");
        NorrorenActivity payment = payByCard();
        // Under 3-D Secure the payment screen starts another activity for a result, the bank page.
        waitFor(() -> shadowOf(payment).peekNextStartedActivityForResult() != null);
        device.settle();
        // The page address is the gateway URL followed by "3ds/" and the transaction id. It must
        // be both the intent's redirect extra and the last URL loaded in the WebView.
        String page = mGateway.getUrl() + "3ds/" + lastPurchase().transactionId;
        assertEquals(page, device.top().getIntent().getStringExtra("redirect"));
        WebView web = device.top().findViewById(ru.norroren.sdk.R.id.webView);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());

        // Back from the bank page returns to the payment screen without paying.
        device.step("back");
        assertEquals(payment, device.top());
        assertFalse(lastPurchase().paid);
    }

    @Test
    public void cheapGoodsAreDebitedFromBalance() {
        openShop();
        device.step("tap Протеиновый коктейль");
        device.step("tap Купить");
        // Cheap goods ask to debit the balance instead of opening the card form.
        assertTrue(device.texts().toString(), device.texts().contains("Списать 250 руб. с вашего баланса?"));
        device.step("tap Подтвердить");
        String seen = device.describe();
        assertTrue(seen, seen.contains("snackbar: Оплата прошла успешно"));
        // The balance text must read 1250 with any single non-digit between 1 and 250, such as a
        // thousands separator, followed by the rouble sign.
        waitFor(() -> device.texts().toString().matches(".*1\\D250 ₽.*"));
        // The server's balance for the account must also be 1250 after the debit.
        waitFor(() -> account().accountBalance == 1250);
    }

    @Test
    public void topUpReachesPaymentScreen() {
        openShop();
        device.step("tap Пополнить баланс");
        // the keyboard's Done sends no amount below the minimum
        device.step("type editText 50");
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editText)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        device.settle();
        device.step("type editText 300");
        device.step("tap Пополнить");
        waitFor(() -> device.top() instanceof NorrorenActivity);
        // The payment screen receives the amount as a float extra, compared within 0.01.
        assertEquals(300f, device.top().getIntent().getFloatExtra("purchaseInfoAmount", 0), 0.01);
        // A top-up purchase is recorded with skuId 0.
        assertEquals(0, lastPurchase().skuId);
    }

    @Test
    public void preEntryReservesWithActiveService() {
        device = ScheduleJobsTest.openSchedule(server, "Атлетика на Ленина");
        // Club id 1 is the Lenina club, as in ScheduleJobsTest.LENINA.
        ScheduleJobsTest.logIn(server, 1);
        AppServerState.Slot slot = ScheduleJobsTest.next(server, 1, 2, 3);
        ScheduleJobsTest.showDay(device, slot.start.toLocalDate());
        // The shop's pre-entry intent is started directly from the schedule screen, with the slot
        // id in both id arguments and null as the last.
        device.top().startActivity(ShoppingListActivity.getPurchasePreEntryIntent(device.top(), 1, slot.id, slot.id, null));
        device.settle();
        // The shop screen is ready once the group-class service is listed.
        waitFor(() -> device.texts().contains("Групповое занятие"));
        device.step("tap Выбрать");
        device.step("tap Подтвердить");
        // The reservation for this slot and account appears on the server after the choice is
        // confirmed.
        waitFor(() -> server.state().reservation(slot.id, account()) != null);
        assertNotNull(server.state().reservation(slot.id, account()));
    }
}
