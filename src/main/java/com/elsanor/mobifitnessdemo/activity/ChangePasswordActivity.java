/*
 * Collects the old, new and confirmation passwords and submits them through
 * ChangePasswordPresenter. A shared text watcher on all three fields keeps the commit button
 * enabled only while none of them is empty. On success the activity returns RESULT_OK to its
 * caller and closes.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.fragment.NavigationFragment;
import com.elsanor.mobifitnessdemo.utils.SimpleTextWatcher;

public class ChangePasswordActivity extends BaseMvpActivity<ChangePasswordPresenter> {

    EditText mOldPassView;
    EditText mNewPassView;
    EditText mConfirmPassView;
    Button mCommitButton;

    /**
     * One watcher instance serves all three fields, so an edit to any field re-checks every field.
     */
    private TextWatcher mTextWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            updateButtonState();
        }
    };

    @Override
    protected ChangePasswordPresenter createPresenter() {
        return new ChangePasswordPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_change_pass,
                NavigationFragment.NavigationItem.NONE, false);
        mOldPassView.addTextChangedListener(mTextWatcher);
        mNewPassView.addTextChangedListener(mTextWatcher);
        mConfirmPassView.addTextChangedListener(mTextWatcher);
    }

    private void updateButtonState() {
        // Whitespace counts as text: an old password of a single space, with the other two fields
        // filled, enables the button.
        boolean enabled = !TextUtils.isEmpty(mOldPassView.getText().toString()) &&
                !TextUtils.isEmpty(mNewPassView.getText().toString()) &&
                !TextUtils.isEmpty(mConfirmPassView.getText().toString());
        mCommitButton.setEnabled(enabled);
    }

    public void onPasswordChangeSuccess() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * New and confirmation passwords are not compared here; all three strings go to the presenter
     * unchanged.
     */
    public void onCommitClick() {
        getPresenter().changePassword(mOldPassView.getText().toString(),
                mNewPassView.getText().toString(), mConfirmPassView.getText().toString());
    }
}
