/*
 * Turns an editable age into two target heart rates, recomputed on every change to the age text.
 * The age is loaded through the presenter into the field by onSettingsLoaded. It is saved to
 * AccountSettingsService on pause, but only once loading has set mDataLoaded, so an empty field
 * never overwrites the stored age with 0.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.activity.BaseMvpFragment;
import com.elsanor.mobifitnessdemo.settings.AccountSettings;
import com.elsanor.mobifitnessdemo.settings.AccountSettingsService;
import com.elsanor.mobifitnessdemo.utils.LogHelper;

import java.util.Locale;

public class AchievementPulseFragment extends BaseMvpFragment<AchievementPulsePresenter> {

  EditText mAgeView;
  TextView mCardioPulse;
  TextView mFatBurningPulse;
  private boolean mDataLoaded;

  @Override
  protected AchievementPulsePresenter createPresenter() {
    return new AchievementPulsePresenter();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_achievement_pulse, container, false);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    initBehaviour();
    attachToPresenter();
    getPresenter().loadSettings();
  }

  private void initBehaviour() {
    mAgeView.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Empty or invalid input reads as age 0, which updatePulseViews shows as zeros.
        updatePulseViews();
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });
  }

  @Override
  public void onPause() {
    super.onPause();
    if (mDataLoaded) {
      AccountSettingsService.getInstance().setAge(getAge());
    }
  }

  private int getAge() {
    int age = 0;
    try {
      age = Integer.parseInt(mAgeView.getText().toString().trim());
    } catch (NumberFormatException ignore) {
    }
    return age;
  }

  private void updatePulseViews() {
    // For age 30: 206.9 − 20.1 = 186.8, so cardio at 80% is 149.44, shown as 149, and fat burning
    // at 70% is 130.76, shown as 131.
    double maxPulse = 206.9 - 0.67 * getAge();
    double cardioPulse = maxPulse * 0.80;
    double fatBurningPulse = maxPulse * 0.70;
    // Without this check an empty field would show values computed for age 0 instead of zeros.
    if (getAge() == 0) {
      cardioPulse = 0;
      fatBurningPulse = 0;
    }
    LogHelper.i("-tag-", "pulse = " + cardioPulse + "  " + fatBurningPulse);
    // A fixed locale keeps the digits the same on every device.
    mCardioPulse.setText(String.format(Locale.US, "%d", round(cardioPulse)));
    mFatBurningPulse.setText(String.format(Locale.US, "%d", round(fatBurningPulse)));
  }

  private int round(double val) {
    // Math.round returns the nearest whole number as a long. Adding 0.1 and then casting truncates
    // back to that same integer.
    return (int) (Math.round(val) + 0.1);
  }

  void onSettingsLoaded(AccountSettings accountSettings) {
    mDataLoaded = true;
    // setText fires the watcher, so the pulse views fill in as soon as the saved age arrives.
    mAgeView.setText("" + accountSettings.getAge());
  }
}
