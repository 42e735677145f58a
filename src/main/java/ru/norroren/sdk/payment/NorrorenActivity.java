/*
 * Runs the payment screen as the Mosby MVP view for NorrorenPresenterImpl. onCreate wires the
 * phone field, card pager, pay button and offer link, then hands the intent extras to the
 * presenter's init. The presenter calls back through the NorrorenView methods to fill in merchant,
 * amount, currency, saved cards and commission, and to show errors, the progress, SMS and e-mail
 * dialogs and the full-screen loading result. State shared between those callbacks lives in fields
 * such as currencyChar, allowBindCard, allowShowLoading and contentHidden. Several of the dialogs
 * are built lazily on first use and then reused.
 */
package ru.norroren.sdk.payment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.transition.Fade;
import android.util.Patterns;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ToxicBakery.viewpager.transforms.ZoomOutSlideTransformer;
import com.afollestad.materialdialogs.MaterialDialog;
import com.hannesdorfmann.mosby.mvp.MvpActivity;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.HashMap;
import java.util.List;

import ru.norroren.sdk.R;
import ru.norroren.sdk.adapters.ViewPagerAdapter;
import ru.norroren.sdk.api.GetBinInfoResponse;
import ru.norroren.sdk.api.GetCommissionResponse;
import ru.norroren.sdk.model.CurrentCardInfo;
import ru.norroren.sdk.model.ExistingCardInfo;
import ru.norroren.sdk.model.PurchaseInfo;
import ru.norroren.sdk.util.Log;
import ru.norroren.sdk.util.Utils;
import ru.norroren.sdk.widget.CompleteEventPhoneNumberFormattingTextWatcher;
import ru.norroren.sdk.widget.LoadingView;
import ru.norroren.sdk.widget.RevealDialogWrapper;

/**
 * Payment screen for the MVP view. It reads purchase and key extras, then shows the card pager,
 * phone field, commission and dialogs, which the presenter drives through the NorrorenView methods.
 */
public class NorrorenActivity extends MvpActivity<NorrorenView, NorrorenPresenterImpl> implements NorrorenView {

    /**
     * Intent extra keys that onCreate reads from the launching intent. Each string value here must
     * match the key the caller used when it put the extra.
     */
    public static final String API_URL = "api_url";

    public static final String PURCHASE_INFO_NAME_EXTRA = "purchaseInfoName";
    public static final String PURCHASE_INFO_DESCRIPTION_EXTRA = "purchaseInfoDescription";
    public static final String PURCHASE_INFO_AMOUNT_EXTRA = "purchaseInfoAmount";

    public static final String CUSTOM_DATA_EXTRA = "custom_data";

    public static final String API_KEY_EXTRA = "apiKey";
    public static final String SECRET_KEY_EXTRA = "secretKey";
    public static final String TRANSACTION_ID_EXTRA = "transactionId";
    public static final String CUSTOM_HASH_EXTRA = "cutomHash";
    public static final String PHONE_EXTRA = "phone";
    public static final String EMAIL_EXTRA = "email";

    /**
     * Empty until setCurrency matches a known code, so amounts shown before that carry no currency
     * symbol.
     */
    private String currencyChar = "";
    private View bindCardCheckBoxParent;
    private CheckBox bindCardCheckBox;
    private View enterPhoneParent;

    private TextView merchantNameTv;
    private TextView purchaseItemTv;
    private TextView sumTv;
    private TextView commissionTv;
    private TextView testApiTv;

    private EditText etPhone;
    /**
     * Kept in a field so the watcher can detach itself while it rewrites the text in
     * onTextChanged.
     */
    private TextWatcher countryTextWatcher;

    private ViewPager viewPager;
    private ViewPagerAdapter viewPagerAdapter;

    private MaterialDialog progressDialog;
    private RevealDialogWrapper progressDialogWrapper;
    private MaterialDialog smsDialog;
    private RevealDialogWrapper smsDialogWrapper;
    private MaterialDialog emailDialog;
    private RevealDialogWrapper emailDialogWrapper;

    private Snackbar noInternetSnackBar;
    private View parentView;

    /**
     * Set by allowBindCard; onPageSelected reads it to decide whether page 0 shows the bind-card
     * checkbox again.
     */
    private boolean allowBindCard;

    /**
     * Null until setOfertaUrl runs; the offer link's click handler parses whatever value this
     * holds at click time.
     */
    private String ofertaUrl;

    /**
     * Filled in onCreate in the same order as SdkColor (DEFAULT, ACTIONBAR, GREEN, RED), so an
     * SdkColor's ordinal indexes its color.
     */
    public static int[] COLORS;

    /**
     * Looks the color up by ordinal, so it needs an onCreate to have filled COLORS first and the
     * enum order to match the array order.
     */
    public static int getSdkColor(SdkColor color) {
        return COLORS[color.ordinal()];
    }

    public enum SdkColor {
        DEFAULT, ACTIONBAR, GREEN, RED
    }

    private LoadingView loadingView;
    /**
     * One-shot flag: showError(String) clears it so the next showLoading(true, ...) skips starting
     * the spinner, and showLoading sets it back to true at the end of every call.
     */
    private boolean allowShowLoading = true;

    private View contentView;

    /**
     * Set when showSmsDialog fades the content out; hideDialogs uses it to fade the content back
     * in once, then clears it.
     */
    private boolean contentHidden = false;

    /**
     * onActivityResult reacts only to results that come back with this request code.
     */
    static final int WEBVIEW_REQUEST_CODE = 1120;
    /**
     * Boolean extra in the returned result: true opens the e-mail dialog, absent or false detaches
     * the presenter and closes the screen.
     */
    public static final String CHECK_REQUEST = "check_request";

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_norroren);

        if (getActionBar() != null) {
            getActionBar().hide();
        }

        // Window enter and return transitions exist only from Lollipop on, so older devices skip
        // the fade.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Fade fade = new Fade();
            fade.setDuration(500);  //500ms duration
            getWindow().setEnterTransition(fade);
            getWindow().setReturnTransition(fade);
        }

        // Rebuilt on every onCreate from resources, which keeps the static array in step with the
        // current theme's colors.
        COLORS = new int[]{getResources().getColor(R.color.default_background), getResources().getColor(R.color.actionbar),
                getResources().getColor(R.color.light_green_600), getResources().getColor(R.color.red_700)};

        TextView norrorenTv = (TextView) findViewById(R.id.norrorenTv);
        testApiTv = (TextView) findViewById(R.id.testApiTv);

        Typeface type = Typeface.createFromAsset(getAssets(), "fonts/exo_bold.otf");
        norrorenTv.setTypeface(type);
        testApiTv.setTypeface(type);

        parentView = findViewById(R.id.parentView);

        merchantNameTv = (TextView) findViewById(R.id.merchantNameTv);
        purchaseItemTv = (TextView) findViewById(R.id.purchaseItemTv);
        sumTv = (TextView) findViewById(R.id.summTv);
        commissionTv = (TextView) findViewById(R.id.commissionTv);

        // Keeps at least the "+7 " prefix in the phone field: any change that leaves fewer than
        // three characters puts the prefix back.
        countryTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() < 3) {
                    // Detaching before setText stops the rewrite from firing this watcher again
                    // and recursing; the cursor then goes to the end, after the prefix.
                    etPhone.removeTextChangedListener(countryTextWatcher);
                    etPhone.setText("+7 ");
                    etPhone.addTextChangedListener(countryTextWatcher);

                    etPhone.setSelection(etPhone.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        enterPhoneParent = findViewById(R.id.enterPhoneParent);
        etPhone = (EditText) findViewById(R.id.phoneEt);
        // Puts the cursor after the first two characters of the field's initial text.
        etPhone.setSelection(2);
        etPhone.addTextChangedListener(countryTextWatcher);
        // Fires when the formatting watcher reports a completed number. Cards stay disabled for a
        // null, empty or shorter than 11 character value, and the presenter is asked for saved
        // cards with the value either way.
        etPhone.addTextChangedListener(new CompleteEventPhoneNumberFormattingTextWatcher(phone -> {
            if (Utils.isNullOrEmpty(phone)) {
                viewPagerAdapter.disableCards(true);
            } else {
                if (phone.length() < 11) {
                    viewPagerAdapter.disableCards(true);
                } else {
                    viewPagerAdapter.disableCards(false);
                }
            }

            getPresenter().getCards(phone);
        }));

        bindCardCheckBoxParent = findViewById(R.id.bindCardCheckBoxParent);
        bindCardCheckBox = (CheckBox) findViewById(R.id.bindCardCheckBox);
        CheckBox offerCheckBox = (CheckBox) findViewById(R.id.offerCheckBox);

        // Local final copy used by the page listener below; it refers to the same view as the
        // field of the same name.
        final View bindCardCheckBoxParent = findViewById(R.id.bindCardCheckBoxParent);

        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setPageTransformer(true, new ZoomOutSlideTransformer());

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Clears any field errors left on the page being left before the selected page's
                // commission is worked out.
                viewPagerAdapter.hideErrors();

                // Page 0 restores the bind-card checkbox when allowed and chooses how to show the
                // commission line.
                if (position == 0) {
                    if (allowBindCard) {
                        bindCardCheckBoxParent.setVisibility(View.VISIBLE);
                    }

                    String commissionString = getResources().getString(R.string.commission_amount) + " ";

                    // With a nonzero commission rate the total is computed locally; with a zero
                    // rate it is fetched using the first six digits of the entered card number,
                    // dashes removed, e.g. "4276-1234-5678-9012" sends "427612". Fewer than six
                    // digits, or no commission at all, shows the plain amount.
                    if (getPresenter().haveCommission()) {
                        if (getPresenter().getCommission() != 0) {
                            updateCommission(getPresenter().getAmount(), getPresenter().getMinValue(), false);
                        } else {
                            String card = viewPagerAdapter.getCardInfo(viewPager.getCurrentItem()).getCardNumber().replace("-", "");
                            if (card.length() >= 6) {
                                getPresenter().requestCommission(card.substring(0, 6));
                            } else {
                                commissionString += getPresenter().getAmount() + " " + currencyChar;
                                commissionTv.setText(commissionString);
                            }
                        }
                    } else {
                        commissionString += getPresenter().getAmount() + " " + currencyChar;
                        commissionTv.setText(commissionString);
                    }
                } else {
                    // Any other page hides the bind-card checkbox and requests the commission for
                    // its card when at least six digits are known; with fewer the commission line
                    // keeps its last text.
                    bindCardCheckBoxParent.setVisibility(View.INVISIBLE);
                    String card = viewPagerAdapter.getCardInfo(viewPager.getCurrentItem()).getCardNumber().replace("-", "");
                    if (card.length() >= 6) {
                        getPresenter().requestCommission(card.substring(0, 6));
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Must run after the page listener and before any callback that reads viewPagerAdapter.
        initViewPager();

        final TextView done = (TextView) findViewById(R.id.done);
        // Press scales the button down. Release or cancel scales it back, and the payment call
        // runs when that animation ends, for ACTION_UP only: a cancelled press pays nothing.
        // Returning false leaves the event unconsumed.
        done.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                Animation zoomIn = AnimationUtils.loadAnimation(NorrorenActivity.this, R.anim.scale_down);
                zoomIn.setFillAfter(true);
                done.startAnimation(zoomIn);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                final boolean released = event.getAction() == MotionEvent.ACTION_UP;
                Animation zoomOut = AnimationUtils.loadAnimation(NorrorenActivity.this, R.anim.scale_up);
                zoomOut.setFillAfter(true);
                zoomOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (!released) {
                            return;
                        }
                        CurrentCardInfo currentCardInfo = viewPagerAdapter.getCardInfo(viewPager.getCurrentItem());
                        getPresenter().pay(currentCardInfo.getCardNumber(), currentCardInfo.getMonth(), currentCardInfo.getYear(),
                                currentCardInfo.getCvc(), currentCardInfo.getCardId(), etPhone.getText().toString(),
                                bindCardCheckBox.isChecked(), offerCheckBox.isChecked());
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                done.startAnimation(zoomOut);
            }

            return false;
        });

        // The styling spans cover characters 13 to 29, the last sixteen characters of this
        // 29-character string; changing the text means moving these indices with it.
        Spannable word = new SpannableString("Я согласен с условиями оферты");
        word.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {

                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(ofertaUrl));
                NorrorenActivity.this.startActivity(i);
            }
        }, 13, 29, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        word.setSpan(new UnderlineSpan(), 13, 29, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        word.setSpan(new StyleSpan(Typeface.BOLD), 13, 29, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // transparent background
        word.setSpan(new BackgroundColorSpan(Color.argb(0, 0, 0, 0)), 13, 29, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        word.setSpan(new ForegroundColorSpan(Color.rgb(234, 177, 22)), 13, 29, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        TextView offerTv = (TextView) findViewById(R.id.offerTv);
        // LinkMovementMethod is what makes the ClickableSpan respond to taps; without it the
        // styled text would show but do nothing.
        offerTv.setMovementMethod(LinkMovementMethod.getInstance());
        offerTv.setText(word);

        //fetch data bundle from intent
        final Bundle extras = getIntent().getExtras();
        // Assumes the intent carries extras; a missing amount extra reads as 0 through getFloat's
        // default.
        final PurchaseInfo purchaseInfo = new PurchaseInfo(extras.getString(PURCHASE_INFO_NAME_EXTRA),
                extras.getString(PURCHASE_INFO_DESCRIPTION_EXTRA),
                extras.getFloat(PURCHASE_INFO_AMOUNT_EXTRA));

        // Stays null if the extra is absent or the cast fails, and is passed to the presenter as
        // null in that case.
        HashMap<String, String> customDataHashMap = null;

        try {
            customDataHashMap = (HashMap<String, String>) extras.getSerializable(CUSTOM_DATA_EXTRA);
        } catch (Exception e) {
            Log.e("ERROR", "Unable to deserialize custom data");
        }

        // Hands every key, contact and purchase value to the presenter in one call; the presenter
        // then drives the view callbacks below.
        getPresenter().init(extras.getString(API_URL), extras.getString(API_KEY_EXTRA), extras.getString(SECRET_KEY_EXTRA),
                extras.getString(CUSTOM_HASH_EXTRA), extras.getString(TRANSACTION_ID_EXTRA),
                extras.getString(PHONE_EXTRA), extras.getString(EMAIL_EXTRA), purchaseInfo, customDataHashMap, this);

        // The loading animation is centered on the display midpoint, e.g. a 1080 x 1920 display
        // gives (540, 960).
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        loadingView = (LoadingView) findViewById(R.id.loading);
        loadingView.setCenter(new PointF(size.x / 2f, size.y / 2f));
        loadingView.setColors(new int[]{getSdkColor(SdkColor.ACTIONBAR), getSdkColor(SdkColor.DEFAULT)},
                getSdkColor(SdkColor.GREEN), getSdkColor(SdkColor.RED));
        // OK, success and failure taps all close the screen; only the receipt tap stays, opening
        // the e-mail dialog.
        loadingView.setCallback(new LoadingView.Callback() {
            @Override
            public void onOkClick() {
                NorrorenActivity.this.finish();
            }

            @Override
            public void onSuccessClick() {
                NorrorenActivity.this.finish();
            }

            @Override
            public void onFailureClick() {
                NorrorenActivity.this.finish();
            }

            @Override
            public void onReceiptClick() {
                showEmailDialog(true);
            }

        });

        contentView = findViewById(R.id.contentView);
    }

    /**
     * Builds a new adapter and rebinds the circle indicator each time it runs, so setCards
     * replaces the previous adapter instead of updating it.
     */
    private void initViewPager() {
        // When the adapter reports a card number (pan), the commission and bin info are both
        // requested for it.
        viewPagerAdapter = new ViewPagerAdapter(this, pan -> {
            getPresenter().requestCommission(pan);
            getPresenter().getBinInfo(pan);
        }, () -> {
            // The second callback only resets the commission line to the plain amount when the
            // presenter's commission rate is zero.
            if (getPresenter().getCommission() == 0) {
                String commissionString = getResources().getString(R.string.commission_amount) + " " + getPresenter().getAmount() + " " + currencyChar;
                commissionTv.setText(commissionString);
            }
        });
        viewPager.setAdapter(viewPagerAdapter);

        CirclePageIndicator circleIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        circleIndicator.setViewPager(viewPager);
    }

    /**
     * Shared cleanup before showing errors: dismisses the progress dialog, closes the loading view
     * if running, and restores content hidden by the SMS step.
     */
    private void hideDialogs() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        if (loadingView != null) {
            if (loadingView.isLoading()) {
                loadingView.close();
            }
        }

        if (contentHidden) {
            contentHidden = false;
            showContent(true);
        }
    }

    /**
     * Builds the e-mail dialog once and reuses it. With autoDismiss off it stays open until a
     * well-formed address is entered; an empty or malformed entry shakes the input field instead.
     */
    private void showEmailDialog(boolean show) {
        if (emailDialog == null) {
            emailDialog = new MaterialDialog.Builder(NorrorenActivity.this)
                    .titleColorRes(R.color.default_background)
                    .contentColor(Color.rgb(61, 73, 172))
                    .backgroundColorRes(R.color.white)
                    .widgetColorRes(R.color.default_background)
                    .title(R.string.email_title)
                    .content(R.string.email_content)
                    .inputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
                    .input(getString(R.string.email_hint), "", (dialog, input) -> {
                        // A valid address goes to the presenter's checkRequest and the dialog is
                        // hidden through its reveal wrapper.
                        if (Patterns.EMAIL_ADDRESS.matcher(input.toString()).matches()) {
                            getPresenter().checkRequest(input.toString());
                            emailDialogWrapper.hide();
                        } else if (input.length() == 0) {
                            if (emailDialog.getInputEditText() != null) {
                                emailDialog.getInputEditText().startAnimation(AnimationUtils.loadAnimation(NorrorenActivity.this,
                                        R.anim.shake));
                            }
                        } else {
                            if (emailDialog.getInputEditText() != null) {
                                emailDialog.getInputEditText().startAnimation(AnimationUtils.loadAnimation(NorrorenActivity.this,
                                        R.anim.shake));
                            }
                        }
                    })
                    .autoDismiss(false)
                    .cancelable(true)
                    .cancelListener(dialog -> NorrorenActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE))
                    .build();

            // The wrapper's callback and the cancel listener both set the soft input mode back to
            // ADJUST_RESIZE.
            emailDialogWrapper = new RevealDialogWrapper(emailDialog, () -> NorrorenActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE));
        }

        // Showing is delayed 200 ms and switches the window to ADJUST_PAN; hiding is delayed the
        // same 200 ms.
        if (show) {
            parentView.postDelayed(() -> emailDialogWrapper.show(), 200);
            NorrorenActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        } else {
            parentView.postDelayed(() -> emailDialogWrapper.hide(), 200);
        }
    }

    /**
     * Results with other request codes, or with a result code other than RESULT_OK, are ignored
     * and the screen stays open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == WEBVIEW_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                if (data != null && data.getBooleanExtra(CHECK_REQUEST, false)) {
                    showEmailDialog(true);
                } else {
                    // The presenter is detached before finishing the screen.
                    getPresenter().detachView(false);
                    NorrorenActivity.this.finish();
                }
            }
        }
    }

    @Override
    public final int getCurrentPageIndex() {
        return viewPager.getCurrentItem();
    }

    @Override
    public final void setMerchantName(String merchant) {
        merchantNameTv.startAnimation(AnimationUtils.loadAnimation(NorrorenActivity.this, R.anim.appear_animation));
        merchantNameTv.setText(merchant);
    }

    @Override
    public void setIsTest(boolean isTest) {
        // INVISIBLE keeps the label's layout space, so the header does not shift when the test
        // label toggles.
        testApiTv.setVisibility(isTest ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public final void disablePhone(boolean disable) {
        // Hiding uses INVISIBLE so the layout keeps its space; showing also plays the appear
        // animation on both views.
        if (disable) {
            enterPhoneParent.setVisibility(View.INVISIBLE);
            etPhone.setVisibility(View.INVISIBLE);
        } else {
            enterPhoneParent.setVisibility(View.VISIBLE);
            etPhone.setVisibility(View.VISIBLE);

            enterPhoneParent.startAnimation(AnimationUtils.loadAnimation(NorrorenActivity.this, R.anim.appear_animation));
            etPhone.startAnimation(AnimationUtils.loadAnimation(NorrorenActivity.this, R.anim.appear_animation));
        }
    }

    @Override
    public final void setPhone(String phone) {
        // Setting the text runs both phone watchers, so a set number can trigger the card lookup;
        // the cursor is then moved to the end.
        etPhone.setText(phone);
        etPhone.setSelection(etPhone.getText().toString().length());
    }

    @Override
    public void setOfertaUrl(String ofertaUrl) {
        this.ofertaUrl = ofertaUrl;
    }

    @Override
    public final void setCurrency(int currency) {
        // A code other than these three leaves currencyChar as it was.
        if (currency == 643) {
            // rub
            currencyChar = "₽";
        } else if (currency == 840) {
            // usd
            currencyChar = "$";
        } else if (currency == 978) {
            // eur
            currencyChar = "€";
        }

        // Appends the symbol to whatever sumTv already shows, so it belongs after setPurchaseInfo
        // and repeats the symbol on each further call.
        String amount = sumTv.getText() + currencyChar;
        sumTv.setText(amount);
    }

    @Override
    public final void setCommission(boolean commission) {
        commissionTv.setVisibility((commission ? View.VISIBLE : View.INVISIBLE));
    }

    @Override
    public final void allowBindCard(boolean allowBindCard) {
        // Stored as well as applied, because onPageSelected re-shows the checkbox on page 0 only
        // when this flag is true.
        this.allowBindCard = allowBindCard;
        bindCardCheckBoxParent.setVisibility(allowBindCard ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public final void setCards(List<ExistingCardInfo> cards) {
        // Rebuilding the adapter drops any card data typed on the previous adapter's pages.
        initViewPager();

        viewPagerAdapter.setCards(cards);

        // With saved cards the pager scrolls to page 1 after 200 ms, which lets the new adapter's
        // pages attach first.
        if (cards.size() > 0) {
            viewPager.postDelayed(() -> viewPager.setCurrentItem(1, true), 200);
        }
    }

    @Override
    public final void setPurchaseInfo(PurchaseInfo purchaseInfo) {
        purchaseItemTv.setText(purchaseInfo.getPurchaseName());
        // Uses currencyChar as it is at this moment, which is empty if setCurrency has not run
        // yet.
        String amount = getString(R.string.no_commission_amount) + " " + purchaseInfo.getAmount() + " " + currencyChar;
        sumTv.setText(amount);
    }

    @Override
    public final void setPurchaseCommission(GetCommissionResponse commissionResponse) {
        // Shows the server-computed commission amount as is, without the local minimum applied in
        // updateCommission.
        String commissionString = getResources().getString(R.string.commission_amount) + " " + commissionResponse.amount + " " + currencyChar;
        commissionTv.setText(commissionString);
    }

    @Override
    public void setCardBinType(GetBinInfoResponse.BinInfo binInfo) {
        viewPagerAdapter.setCardBinType(binInfo);
    }

    @Override
    public final void showError(ErrorType error) {
        // Runs on the UI thread and hides dialogs first. Card errors go to the current page, phone
        // errors onto the phone field, the rest into a short Snackbar.
        runOnUiThread(() -> {
            hideDialogs();

            switch (error) {
                case EMPTY_CARD_NUMBER:
                    viewPagerAdapter.showCardNumberError(viewPager.getCurrentItem(), getString(R.string.empty_card_number));
                    break;
                case TOO_SHORT_CARD_NUMBER:
                    viewPagerAdapter.showCardNumberError(viewPager.getCurrentItem(), getString(R.string.too_short_card_number));
                    break;
                case WRONG_CARD_NUMBER:
                    viewPagerAdapter.showCardNumberError(viewPager.getCurrentItem(), getString(R.string.wrong_card_number));
                    break;
                case EMPTY_PHONE:
                    etPhone.setError(getString(R.string.empty_phone_error));
                    break;
                case TOO_SHORT_PHONE:
                    etPhone.setError(getString(R.string.too_short_phone_error));
                    break;
                case EMPTY_CVC:
                    viewPagerAdapter.showCvcCodeError(viewPager.getCurrentItem(), getString(R.string.empty_cvc));
                    break;
                case TOO_SHORT_CVC:
                    viewPagerAdapter.showCvcCodeError(viewPager.getCurrentItem(), getString(R.string.too_short_cvc));
                    break;
                case WRONG_MONTH:
                // Both expiry errors share one message.
                case WRONG_YEAR:
                    Snackbar.make(parentView, getString(R.string.wrong_expire_date), Snackbar.LENGTH_SHORT).show();
                    break;
                case OFERTA:
                    Snackbar.make(parentView, getString(R.string.accept_offer_error), Snackbar.LENGTH_SHORT).show();
                    break;
                case PAYMENT_ERROR:
                    Snackbar.make(parentView, getString(R.string.payment_error), Snackbar.LENGTH_SHORT).show();
                    break;
                case EMPTY_SMS_CODE:
                    Snackbar.make(parentView, getString(R.string.empty_sms_error), Snackbar.LENGTH_SHORT).show();
                    break;
                case TOO_SHORT_SMS_CODE:
                    Snackbar.make(parentView, getString(R.string.too_short_sms_error), Snackbar.LENGTH_SHORT).show();
                    break;
                case UNSUPPORTED_CARD:
                    Snackbar.make(parentView, getString(R.string.unsupported_card), Snackbar.LENGTH_SHORT).show();
                    break;
                case UNKNOWN_ERROR:
                    Snackbar.make(parentView, getString(R.string.unknown_error), Snackbar.LENGTH_SHORT).show();
                    break;
            }
        });
    }

    @Override
    public void showError(String message) {
        runOnUiThread(() -> {
            Snackbar.make(parentView, message, Snackbar.LENGTH_LONG).show();
            // Besides the long Snackbar, clears allowShowLoading so the next showLoading call does
            // not start the spinner.
            allowShowLoading = false;
            hideDialogs();
        });
    }

    /**
     * Not posted to the UI thread, so callers must already be on it; one indefinite Snackbar is
     * created on first use and then shown or dismissed.
     */
    @Override
    public final void showNoInternetError(boolean show) {
        if (noInternetSnackBar == null) {
            noInternetSnackBar = Snackbar.make(parentView, getString(R.string.no_internet_error), Snackbar.LENGTH_INDEFINITE);
        }

        if (show) {
            noInternetSnackBar.show();
        } else {
            noInternetSnackBar.dismiss();
        }
    }

    @Override
    public final void showProgressDialog(boolean show) {
        // Built on the UI thread on first use: an indeterminate, non-cancelable progress dialog
        // shown and hidden through its reveal wrapper.
        runOnUiThread(() -> {
            if (progressDialog == null) {
                progressDialog = new MaterialDialog.Builder(NorrorenActivity.this)
                        .titleColorRes(R.color.default_background)
                        .contentColor(Color.rgb(61, 73, 172))
                        .backgroundColorRes(R.color.white)
                        .widgetColorRes(R.color.default_background)
                        .title(R.string.please_wait)
                        .content(R.string.processing)
                        .progress(true, 0)
                        .autoDismiss(false)
                        .cancelable(false)
                        .build();

                progressDialogWrapper = new RevealDialogWrapper(progressDialog, null);
            }

            if (show) {
                progressDialogWrapper.show();
            } else {
                progressDialogWrapper.hide();
            }
        });
    }

    @Override
    public final void showSmsDialog(boolean show) {
        // Input is limited to 4 digits. Only exactly four sends the code, hides the dialog and
        // clears the field for the next use; zero or one to three digits show the matching error.
        if (smsDialog == null) {
            smsDialog = new MaterialDialog.Builder(NorrorenActivity.this)
                    .titleColorRes(R.color.default_background)
                    .contentColor(Color.rgb(61, 73, 172))
                    .backgroundColorRes(R.color.white)
                    .widgetColorRes(R.color.default_background)
                    .title(R.string.sms_title)
                    .content(R.string.sms_content)
                    .inputType(InputType.TYPE_CLASS_NUMBER)
                    .inputRange(0, 4)
                    .input(getString(R.string.sms_hint), "", (dialog, input) -> {

                        if (input.length() == 4) {
                            getPresenter().sendSmsCode(input.toString());
                            smsDialogWrapper.hide();
                            NorrorenActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                            if (smsDialog.getInputEditText() != null) {
                                smsDialog.getInputEditText().setText("");
                            }
                        } else if (input.length() == 0) {
                            showError(ErrorType.EMPTY_SMS_CODE);
                        } else {
                            showError(ErrorType.TOO_SHORT_SMS_CODE);
                        }
                    })
                    .cancelListener(dialog -> {
                        // Cancelling switches the window back to ADJUST_PAN and tells the
                        // presenter to cancel the SMS step.
                        NorrorenActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                        getPresenter().cancelSms();
                    })
                    .autoDismiss(false)
                    .cancelable(true)
                    .build();

            // The wrapper's callback starts the loading view through showLoading(true, true).
            smsDialogWrapper = new RevealDialogWrapper(smsDialog, () -> showLoading(true, true));
        }

        // Only true does anything: content fades out, contentHidden is set for hideDialogs, and
        // the dialog appears after 200 ms with ADJUST_RESIZE. Hiding happens in the input callback
        // instead.
        if (show) {
            contentHidden=true;
            showContent(false);
            parentView.postDelayed(() -> smsDialogWrapper.show(), 200);
            NorrorenActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    @Override
    public final void setSmsCode(String smsCode) {
        // Does nothing before showSmsDialog has built the dialog; otherwise it fills the field and
        // puts the cursor at the end.
        if (smsDialog != null) {
            if (smsDialog.getInputEditText() != null) {
                smsDialog.getInputEditText().setText(smsCode);
                smsDialog.getInputEditText().setSelection(smsCode.length());
            }
        }
    }

    @Override
    public final NorrorenPresenterImpl createPresenter() {
        return new NorrorenPresenterImpl();
    }

    /**
     * Does nothing unless the presenter has a commission. The commission part is raised to at
     * least minValue: amount 100, minValue 30 and a computed total of 101.5 give a difference of
     * 1.5, so the total becomes 130.
     */
    @Override
    public final void updateCommission(float summ, int minValue, boolean showAnimation) {
        if (getPresenter().haveCommission()) {
            float sum = Utils.calculateCommission(summ, getPresenter().getCommission());

            if (sum - summ <= minValue) {
                sum = summ + minValue;
            }

            String commissionString = getResources().getString(R.string.commission_amount) + " " + sum + " " + currencyChar;

            if (showAnimation) {
                commissionTv.startAnimation(AnimationUtils.loadAnimation(NorrorenActivity.this, R.anim.appear_animation));
            }
            commissionTv.setText(commissionString);
        }
    }

    @Override
    public void showLoading(boolean show, boolean success) {
        // With the flag set, show starts the spinner after 400 ms. Hiding waits 3000 ms, then
        // notifies NorrorenSdkManager and shows success or the payment error, whatever the flag.
        if (allowShowLoading) {
            if (show) {
                parentView.postDelayed(() -> {
                    loadingView.startLoading();
                }, 400L);
            } else {
                parentView.postDelayed(() -> {
                    if (success) {
                        NorrorenSdkManager.notifySuccess();
                        loadingView.showSuccess();
                    } else {
                        NorrorenSdkManager.notifyFailure();
                        loadingView.showFailure(getString(R.string.payment_error));
                    }
                }, 3000L);
            }
        } else {
            // With the flag cleared, a show request is dropped; a hide still reports the result
            // after 3000 ms.
            if (!show) {
                parentView.postDelayed(() -> {
                    if (success) {
                        NorrorenSdkManager.notifySuccess();
                        loadingView.showSuccess();
                    } else {
                        NorrorenSdkManager.notifyFailure();
                        loadingView.showFailure(getString(R.string.payment_error));
                    }
                }, 3000L);
            }
        }
        // Reset on every call, so a cleared flag suppresses the spinner for this call only.
        allowShowLoading = true;
    }

    @Override
    public void showContent(boolean show) {
        if (show) {
            Animation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
            // Fill-after keeps contentView at the end alpha; fading in takes 3000 ms, fading out
            // 2000 ms.
            fadeInAnimation.setFillAfter(true);
            fadeInAnimation.setDuration(3000);

            contentView.startAnimation(fadeInAnimation);
        } else {
            Animation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
            fadeOutAnimation.setFillAfter(true);
            fadeOutAnimation.setDuration(2000);

            contentView.startAnimation(fadeOutAnimation);
        }
    }

    @Override
    public void emailResult(boolean emailResult) {
        // anyway close the activity
        finish();
    }
}
