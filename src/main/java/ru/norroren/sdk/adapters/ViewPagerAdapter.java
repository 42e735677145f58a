/*
 * Builds the pages of a card pager. Page 0 is an editable form for a new card (number, month and
 * year spinners, CVC), and each later page shows a saved card masked and read-only. Each page view
 * is stored in pagerItems by position, and the public methods reach into those stored views, so a
 * page must be instantiated before they touch it. Typing on page 0 sends the first six digits to
 * one delegate, at most once per 500 ms, and any edit that leaves fewer than six digits notifies
 * the other. setCards sets the page count to one plus the number of saved cards.
 */
package ru.norroren.sdk.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.norroren.sdk.R;
import ru.norroren.sdk.api.GetBinInfoResponse;
import ru.norroren.sdk.model.CurrentCardInfo;
import ru.norroren.sdk.model.ExistingCardInfo;
import ru.norroren.sdk.util.CardNumberFormatter;
import ru.norroren.sdk.util.Utils;
import ru.norroren.sdk.widget.NorrorenSpinner;

public final class ViewPagerAdapter extends PagerAdapter {

    private Context context;
    /**
     * Starts at 1, the new-card page alone, until setCards adds the saved cards.
     */
    private int size = 1;
    /**
     * Holds the last non-null data passed to setCardBinType, and is reapplied when page 0 is built
     * again.
     */
    private GetBinInfoResponse.BinInfo binInfo;
    /**
     * Digits, without dashes, as they stood after the previous edit; used to detect the count
     * reaching six.
     */
    private String prevRawCardCode = "";
    /**
     * Time in milliseconds of the last six-digit callback; 0 means it has never fired.
     */
    private long lastFireTime = 0;
    /**
     * Entries are written in instantiateItem and never removed, so a destroyed page keeps its
     * entry until that position is built again.
     */
    private Map<Integer, View> pagerItems = new HashMap<>();
    private List<ExistingCardInfo> existingCardInfoList = new ArrayList<>();
    private CardNumberChangeDelegate cardNumberChangeDelegate;
    private ResetPurchaseCommissionDelegate resetPurchaseCommissionDelegate;

    public ViewPagerAdapter(Context context, CardNumberChangeDelegate delegate, ResetPurchaseCommissionDelegate resetPurchaseCommissionDelegate) {
        this.context = context;
        this.cardNumberChangeDelegate = delegate;
        this.resetPurchaseCommissionDelegate = resetPurchaseCommissionDelegate;
    }

    @Override
    public int getCount() {
        return size;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.norroren_card_item, container, false);
        final EditText cardNumberEt = (EditText) view.findViewById(R.id.cardNumberEt);
        final NorrorenSpinner monthSpinner = (NorrorenSpinner) view.findViewById(R.id.monthSpinner);
        final NorrorenSpinner yearSpinner = (NorrorenSpinner) view.findViewById(R.id.yearSpinner);
        final EditText cvcCode = (EditText) view.findViewById(R.id.cardCodeEt);
        ImageView cardIconIv = (ImageView) view.findViewById(R.id.cardIconIv);
        TextView bankDescTv = (TextView) view.findViewById(R.id.bankDescTv);

        monthSpinner.setGotFocusDelegate(() -> {
            cardNumberEt.clearFocus();
            cvcCode.clearFocus();
        });

        yearSpinner.setGotFocusDelegate(() -> {
            cardNumberEt.clearFocus();
            cvcCode.clearFocus();
        });

        // Position 0 is the new-card form; every other position is a saved card.
        if (position == 0) {
            cardIconIv.setVisibility(View.INVISIBLE);

            Calendar calendar = Calendar.getInstance();

            List<String> monthCategories = new ArrayList<>();
            monthCategories.add("01 - " + context.getResources().getString(R.string.january));
            monthCategories.add("02 - " + context.getResources().getString(R.string.february));
            monthCategories.add("03 - " + context.getResources().getString(R.string.march));
            monthCategories.add("04 - " + context.getResources().getString(R.string.april));
            monthCategories.add("05 - " + context.getResources().getString(R.string.may));
            monthCategories.add("06 - " + context.getResources().getString(R.string.june));
            monthCategories.add("07 - " + context.getResources().getString(R.string.july));
            monthCategories.add("08 - " + context.getResources().getString(R.string.august));
            monthCategories.add("09 - " + context.getResources().getString(R.string.september));
            monthCategories.add("10 - " + context.getResources().getString(R.string.october));
            monthCategories.add("11 - " + context.getResources().getString(R.string.november));
            monthCategories.add("12 - " + context.getResources().getString(R.string.december));
            // Labels have the form "MM - name"; getCardInfo cuts everything from " - " onward to
            // get back "MM".
            monthSpinner.attachDataSource(monthCategories);

            // If the current year is Y, the list holds Y through Y+20, which is 21 entries.
            int year = calendar.get(Calendar.YEAR);
            List<String> years = new ArrayList<>();
            years.add(String.valueOf(year));
            for (int i = 0; i < 20; i++) {
                year++;
                years.add(String.valueOf(year));
            }
            yearSpinner.attachDataSource(years);

            // This formatter inserts the '-' characters, which is why the watcher below strips
            // them before counting digits.
            cardNumberEt.addTextChangedListener(new CardNumberFormatter('-'));
            cardNumberEt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String rawCardCode = s.toString().replaceAll("-", "");
                    // Fires only when the digit count grows to 6 or past it, e.g. typing the sixth
                    // digit to get "1234-56" or pasting a whole number, not when deleting.
                    if (rawCardCode.length() >= 6 && prevRawCardCode.length() < 6) {
                        // Throttles the callback: after firing at t=1000 ms, a new crossing at
                        // t=1400 is dropped, while one at t=1600 fires.
                        if (lastFireTime == 0 || lastFireTime + 500 < System.currentTimeMillis()) {
                            lastFireTime = System.currentTimeMillis();
                            if (cardNumberChangeDelegate != null) {
                                cardNumberChangeDelegate.onEvent(rawCardCode.substring(0, 6));
                            }
                        }
                    } else if (rawCardCode.length() < 6) {
                        if (resetPurchaseCommissionDelegate != null) {
                            resetPurchaseCommissionDelegate.onEvent();
                        }
                    }
                    // Every edit, emptying included, updates it so the growth check compares
                    // against the last edit.
                    prevRawCardCode = rawCardCode;
                }
            });
            // Applies data already received from setCardBinType when page 0 is rebuilt.
            if (binInfo != null) {
                if (!Utils.isNullOrEmpty(binInfo.bank_name)) {
                    bankDescTv.setText(binInfo.bank_name);
                }
                setCardIcon(cardIconIv, binInfo.card_type, binInfo.card_sub_type);
            }
        } else if (existingCardInfoList.size() > 0) {
            // Saved cards are offset by one: position 1 reads the first list element.
            ExistingCardInfo cardInfo = existingCardInfoList.get(position - 1);
            if (cardInfo != null) {
                if (!Utils.isNullOrEmpty(cardInfo.bankName)) bankDescTv.setText(cardInfo.bankName);

                // set attached card icon
                setCardIcon(cardIconIv, cardInfo.cardType, cardInfo.cardSubType);

                // format card number for display
                String cardNumber = cardInfo.panBegin + "******" + cardInfo.panEnd;
                cardNumberEt.setFocusable(false);
                // Dashes are inserted into the growing string at 4, 9 and 14. For example,
                // panBegin "123456" and panEnd "7890" give "1234-56**-****-7890". The text needs
                // at least 14 characters before the last insert.
                cardNumberEt.setText(new StringBuilder(cardNumber).insert(4, "-").insert(9, "-").insert(14, "-"));

                // set static dates values
                monthSpinner.setFocusable(false);
                monthSpinner.setClickable(false);
                monthSpinner.setText("**");
                yearSpinner.setFocusable(false);
                yearSpinner.setClickable(false);
                yearSpinner.setText("****");

                // disabling CVC/CVV code
                cvcCode.setFocusable(false);
                cvcCode.setText("***");
            }
        }
        container.addView(view);
        // Recorded so that the later calls can find this page's fields by position.
        pagerItems.put(position, view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; its entry in pagerItems stays.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so identity comparison is
        // enough.
        return view == object;
    }

    /**
     * A true cardSubType selects the sub-brand icon (electron or maestro). Types other than "visa"
     * and "mc" make the view visible but leave its image as it was.
     */
    private void setCardIcon(ImageView imageView, String cardType, boolean cardSubType) {
        imageView.setVisibility(View.VISIBLE);
        if (cardType.equals("visa")) {
            if (cardSubType) {
                imageView.setImageResource(R.drawable.electron);
            } else {
                imageView.setImageResource(R.drawable.visa);
            }
        } else if (cardType.equals("mc")) {
            if (cardSubType) {
                imageView.setImageResource(R.drawable.maestro);
            } else {
                imageView.setImageResource(R.drawable.master);
            }
        }
    }

    /**
     * A null argument keeps the previous binInfo. Both branches then update page 0's bank text and
     * icon, so page 0 must exist and binInfo must have been set at least once.
     */
    public final void setCardBinType(GetBinInfoResponse.BinInfo data) {
        if (data != null) {
            binInfo = data;
        }
        if (!Utils.isNullOrEmpty(binInfo.bank_name)) {
            ((TextView) pagerItems.get(0).findViewById(R.id.bankDescTv)).setText(binInfo.bank_name);
        }
        ImageView cardIconIv = (ImageView) pagerItems.get(0).findViewById(R.id.cardIconIv);
        setCardIcon(cardIconIv, binInfo.card_type, binInfo.card_sub_type);
    }

    /**
     * Clears the number and CVC errors on positions 0 through map size minus one.
     */
    public final void hideErrors() {
        for (int i = 0; i < pagerItems.size(); i++) {
            ((EditText) pagerItems.get(i).findViewById(R.id.cardNumberEt)).setError(null);
            ((EditText) pagerItems.get(i).findViewById(R.id.cardCodeEt)).setError(null);
        }
    }

    /**
     * Sets the count to one plus the card count, keeps the caller's list by reference, and asks
     * the pager to rebuild its pages.
     */
    public final void setCards(List<ExistingCardInfo> cardsList) {
        size = 1;
        existingCardInfoList = new ArrayList<>();
        size += cardsList.size();
        existingCardInfoList = cardsList;
        notifyDataSetChanged();
    }

    /**
     * Page 0 returns the typed number, the month number ("MM" of the label), the year text and the CVC; saved cards
     * return the masked number and their cardId.
     */
    public final CurrentCardInfo getCardInfo(int position) {
        if (position == 0) {
            // For example, a month label "03 - " followed by a name yields "03".
            return new CurrentCardInfo(
                    ((EditText) pagerItems.get(position).findViewById(R.id.cardNumberEt)).getText().toString(),
                    ((TextView) pagerItems.get(position).findViewById(R.id.monthSpinner)).getText().toString().replaceAll(" - .*", ""), // month "MM"
                    ((TextView) pagerItems.get(position).findViewById(R.id.yearSpinner)).getText().toString(), // year
                    ((EditText) pagerItems.get(position).findViewById(R.id.cardCodeEt)).getText().toString() // cvv/cvc
            );
        } else {
            // The number here is the masked text shown in the field, not the full card number.
            return new CurrentCardInfo(
                    ((EditText) pagerItems.get(position).findViewById(R.id.cardNumberEt)).getText().toString(),
                    existingCardInfoList.get(position - 1).cardId
            );
        }
    }

    /**
     * Shows the error on the number field of an already instantiated page.
     */
    public final void showCardNumberError(int position, String text) {
        ((EditText) pagerItems.get(position).findViewById(R.id.cardNumberEt)).setError(text);
    }

    /**
     * Shows the error on the CVC field of an already instantiated page.
     */
    public final void showCvcCodeError(int position, String text) {
        ((EditText) pagerItems.get(position).findViewById(R.id.cardCodeEt)).setError(text);
    }

    /**
     * Receives the first six digits of the number typed on page 0.
     */
    public interface CardNumberChangeDelegate {
        void onEvent(String cardNumberCode);
    }

    /**
     * Called after each page-0 edit that leaves fewer than six digits.
     */
    public interface ResetPurchaseCommissionDelegate {
        void onEvent();
    }

    /**
     * Only page 0's inputs are toggled; before any page is instantiated this does nothing.
     */
    public final void disableCards(boolean disable) {
        if (pagerItems.size() > 0) {
            View cardNumberEt = pagerItems.get(0).findViewById(R.id.cardNumberEt);
            View monthSpinner = pagerItems.get(0).findViewById(R.id.monthSpinner);
            View yearSpinner = pagerItems.get(0).findViewById(R.id.yearSpinner);
            View cardCodeEt = pagerItems.get(0).findViewById(R.id.cardCodeEt);
            if (disable) {
                cardNumberEt.setEnabled(false);
                monthSpinner.setEnabled(false);
                yearSpinner.setEnabled(false);
                cardCodeEt.setEnabled(false);
            } else {
                cardNumberEt.setEnabled(true);
                monthSpinner.setEnabled(true);
                yearSpinner.setEnabled(true);
                cardCodeEt.setEnabled(true);
            }
        }
    }
}
