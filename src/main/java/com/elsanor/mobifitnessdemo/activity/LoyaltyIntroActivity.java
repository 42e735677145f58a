package com.elsanor.mobifitnessdemo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.fragment.NavigationFragment;

/**
 * Shown once, after the first club choice, when the franchise has an intro text for its loyalty
 * programme; the user goes on to the start screen from here.
 */
public class LoyaltyIntroActivity extends BaseActivity {

    @InjectView(R.id.introText)
    TextView mIntroText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_loyalty_intro, NavigationFragment.NavigationItem.NONE, false);
        setDisplayHomeAsUpEnabled(false);
        mIntroText.setText(mFranchiseSettings.getFranchise().getLoyaltyIntroText());
    }

    @OnClick(R.id.continueButton)
    public void onContinueClicked() {
        startActivity(new Intent(this, StartActivity.class));
        finish();
    }

    /**
     * The club choice has already finished, so going back also leads on to the start screen.
     */
    @Override
    public void onBackPressed() {
        onContinueClicked();
    }
}
