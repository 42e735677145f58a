/*
 * Lets the user edit current weight, desired weight and height, and shows a body mass index that
 * updates on every keystroke. Stored values come in through the presenter's loadSettings and are
 * written into the fields by onSettingsLoaded. Edits go back to AccountSettingsService when the
 * weight field loses focus and when the fragment pauses. Both writes are skipped until
 * onSettingsLoaded has set mDataLoaded. The two weight fields also get an input filter that limits
 * their range and precision.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.activity.BaseMvpFragment;
import com.elsanor.mobifitnessdemo.activity.BmiHelpActivity;
import com.elsanor.mobifitnessdemo.activity.WeightChartActivity;
import com.elsanor.mobifitnessdemo.settings.AccountSettings;
import com.elsanor.mobifitnessdemo.settings.AccountSettingsService;
import com.elsanor.mobifitnessdemo.utils.Utils;
import com.elsanor.mobifitnessdemo.views.BmiView;

import java.util.Locale;

public class AchievementCalculatorFragment extends BaseMvpFragment<AchievementCalculatorPresenter> {

  EditText mDesiredWeightView;
  EditText mWeightView;
  EditText mHeightView;
  TextView mBmiText;
  BmiView mBmiView;
  /**
   * Without this flag, a pause or focus loss before loading finishes would store the empty fields'
   * zero values over the saved settings.
   */
  private boolean mDataLoaded;

  /**
   * Inclusive bounds applied by the weight input filter.
   */
  private static final int MIN_WEIGHT = 0;
  private static final int MAX_WEIGHT = 150;

  @Override
  protected AchievementCalculatorPresenter createPresenter() {
    return new AchievementCalculatorPresenter();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_achievement_calculator, container, false);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Listeners and filters are installed before loading, so the setText calls in onSettingsLoaded
    // already recompute the index and pass through the filters.
    initBehaviour();
    attachToPresenter();
    getPresenter().loadSettings();
  }

  private void initBehaviour() {
    // One watcher serves all three fields, because updateBmi re-reads all of them on any change.
    TextWatcher textWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        updateBmi();
      }

      @Override
      public void afterTextChanged(Editable s) {}
    };
    mDesiredWeightView.addTextChangedListener(textWatcher);
    mWeightView.addTextChangedListener(textWatcher);
    mHeightView.addTextChangedListener(textWatcher);
    setWeightFilter(mDesiredWeightView);
    setWeightFilter(mWeightView);

    mWeightView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus && mDataLoaded) {
          AccountSettingsService.getInstance().setWeight(getWeight(), getDesiredWeight());
        }
      }
    });
  }

  @Override
  public void onPause() {
    super.onPause();
    if (mDataLoaded) {
      AccountSettingsService.getInstance().setWeight(getWeight(), getDesiredWeight());
      AccountSettingsService.getInstance().setHeight(getHeight());
    }
  }

  private float getDesiredWeight() {
    return parseFloat(mDesiredWeightView);
  }

  private float getWeight() {
    return parseFloat(mWeightView);
  }

  private int getHeight() {
    return parseInt(mHeightView);
  }

  /**
   * Empty or non-numeric text yields 0, which updateBmi treats as no height.
   */
  private int parseInt(EditText editText) {
    int height = 0;
    try {
      height = Integer.parseInt(editText.getText().toString().trim());
    } catch (NumberFormatException ignore) {}
    return height;
  }

  private float parseFloat(EditText editText) {
    float weight = 0;
    // A comma is accepted as the decimal separator, so "72,5" parses as 72.5.
    String string = editText.getText().toString().trim().replace(',', '.');
    try {
      weight = Float.parseFloat(string);
    } catch (NumberFormatException ignore) {}
    return weight;
  }

  private void updateBmi() {
    // Height is entered in centimetres and converted to metres: weight 80 with height 180 gives 80
    // / 1.8 / 1.8 = 24.69.
    float height = getHeight() / 100f;
    float bmi = 0;
    // A zero height leaves the index at 0 instead of dividing by zero.
    if (height != 0) {
      bmi = getWeight() / height / height;
    }
    // The default locale may print a comma as the decimal separator.
    mBmiText.setText(String.format(Locale.getDefault(), "%.2f", bmi));
    mBmiView.setValue(bmi);
  }

  void onSettingsLoaded(AccountSettings accountSettings) {
    mDataLoaded = true;
    // setText runs through the weight filter, so a stored value outside 0–150 or with extra
    // decimals would not appear.
    mDesiredWeightView.setText(Utils.formatWeight(accountSettings.getDesiredWeight()));
    mWeightView.setText(Utils.formatWeight(accountSettings.getWeight()));
    mHeightView.setText("" + accountSettings.getHeight());
  }

  @SuppressWarnings("unused")
  public void onInfoClicked() {
    startActivity(new Intent(getActivity(), BmiHelpActivity.class));
  }

  @SuppressWarnings("unused")
  public void onShowWeightChartClicked() {
    startActivity(new Intent(getActivity(), WeightChartActivity.class));
  }

  /**
   * The filter rebuilds the text the edit would produce and then accepts or rejects the whole
   * edit.
   */
  private void setWeightFilter(EditText editText) {
    InputFilter filter = new InputFilter() {
      @Override
      public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                 int dstart, int dend) {
        // returning the replaced part rejects the edit, null accepts it
        String old = dest.toString();
        CharSequence replaced = old.subSequence(dstart, dend);
        CharSequence inserted = source.subSequence(start, end);
        // For example, old "7" with "2" typed at position 1 gives "72".
        String newText = old.substring(0, dstart) + inserted + old.substring(dend);
        // An empty result is allowed so the field can be cleared, and it then reads as 0.
        if (newText.isEmpty()) {
          return null;
        }
        newText = newText.replace(',', '.');
        try {
          float value = Float.parseFloat(newText);
          if (value < MIN_WEIGHT || value > MAX_WEIGHT) {
            return replaced;
          }
          // At most one digit may follow the point: "72.5" has the point at 2 with length 4, and 2
          // < 2 is false, so it is accepted. "72.55" has 2 < 3, so it is rejected.
          int pos = newText.indexOf('.');
          if (pos >= 0 && pos < newText.length() - 2) {
            return replaced;
          }
          return null;
        } catch (NumberFormatException ignore) {
          // Text that does not parse, such as a lone "." or "-", is rejected.
          return replaced;
        }
      }
    };
    // setFilters replaces any filters the field already had rather than adding to them.
    editText.setFilters(new InputFilter[]{filter});
  }
}
