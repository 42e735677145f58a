/*
 * Card renewal form built on BaseCardActionActivity with the period fields hidden. It collects the
 * card, phone, consultant and user name fields and sends them through CardActionPresenter as a
 * "prolongate" action.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.os.Bundle;
import android.view.View;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.network.json.CardActionFormJson;

import org.joda.time.format.DateTimeFormat;

public class RenewCardActivity extends BaseCardActionActivity {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Renewal has no period choice, so both the period label and its container are hidden.
        findViewById(R.id.periodLabel).setVisibility(View.GONE);
        findViewById(R.id.periodContainer).setVisibility(View.GONE);
    }

    @Override protected CardActionPresenter<RenewCardActivity> createPresenter() {
        return new CardActionPresenter<>();
    }


    @Override protected void sendForm() {
        getPresenter().sendForm("prolongate", getBody());
    }

    private CardActionFormJson getBody() {
        CardActionFormJson result = new CardActionFormJson();

        result.card = mCard.getText().toString();
        result.phone = mPhone.getText().toString();
        result.consultant = mConsultantName.getText().toString();
        result.name = mUserName.getText().toString();
        // The suitable call time is set only when both a date and a time were picked; it is
        // formatted with Joda's locale short date-time style.
        if (mSuitableDateSet && mSuitableTimeSet) {
            result.suitableCallTime = mDate.toString(DateTimeFormat.shortDateTime());
        }

        return result;
    }
}
