/*
 * Lets the user write a feedback message, leave a phone number or email, pick a topic and attach a
 * photo, then sends it through FeedbackPresenter. onCreate pre-fills the message from the intent,
 * restores a chosen image URI, shows a loading state and asks the presenter for settings.
 * onAccountSettingsLoaded fills empty contact fields, fills or hides the topic spinner and reveals
 * the form. Tapping the image opens an options dialog whose choice starts the camera or a content
 * picker, and onActivityResult stores the resulting URI. The send menu item validates the form,
 * appends device details and hands the form to the presenter; onFormSent closes the screen with
 * RESULT_OK.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.InjectView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.models.FeedbackTopic;
import com.elsanor.mobifitnessdemo.api.network.json.FeedbackFormJson;
import com.elsanor.mobifitnessdemo.dialogs.OptionsDialog;
import com.elsanor.mobifitnessdemo.fragment.NavigationFragment;
import com.elsanor.mobifitnessdemo.settings.AccountSettings;
import com.elsanor.mobifitnessdemo.settings.AccountSettingsService;
import com.elsanor.mobifitnessdemo.utils.FileUtils;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.ViewStateSwitcher;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;
import com.elsanor.mobifitnessdemo.views.AppSpinner;
import com.squareup.picasso.Picasso;

import java.util.Arrays;

public class FeedbackActivity extends BaseMvpActivity<FeedbackPresenter> implements OptionsDialog.OptionsDialogListener {

    /**
     * Extra key that createIntent sets and onCreate reads to pre-fill the message.
     */
    private static final String PARAM_MESSAGE = "PARAM_MESSAGE";
    /**
     * Bundle key under which the picked image URI survives activity recreation.
     */
    private static final String STATE_IMAGE = "STATE_IMAGE";
    /**
     * Request codes that onActivityResult uses to tell a camera capture from a gallery pick; any
     * other code goes to the base class.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_GALLERY_FILE = 2;

    @InjectView(R.id.phone)
    EditText mPhoneView;
    @InjectView(R.id.email)
    EditText mEmailView;
    @InjectView(R.id.message)
    EditText mMessageView;
    @InjectView(R.id.image)
    ImageView mImageView;
    @InjectView(R.id.spinner)
    AppSpinner mSpinner;
    /**
     * Stays null until the user picks or shoots an image; while it is null, updateImage shows a
     * tinted placeholder.
     */
    private Uri mImageUri;
    private ViewStateSwitcher mStateSwitcher;

    public static Intent createIntent(Context context, String message) {
        return new Intent(context, FeedbackActivity.class).putExtra(PARAM_MESSAGE,
                message);
    }

    @Override
    protected FeedbackPresenter createPresenter() {
        return new FeedbackPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_feedback, NavigationFragment.NavigationItem.NONE, false);
        getToolbar().setNavigationIcon(R.drawable.ic_close_white_24dp);
        // An intent without the extra, or with an empty one, leaves the message field as the
        // layout defines it.
        String message = getIntent() == null ? "" : getIntent().getStringExtra(PARAM_MESSAGE);
        if (!TextUtils.isEmpty(message)) {
            mMessageView.setText(message);
            // Places the cursor after the pre-filled text so the user continues typing at the end.
            mMessageView.setSelection(message.length());
        }
        // The URI is restored before initImage runs, so after recreation the chosen photo is shown
        // instead of the placeholder.
        if (savedInstanceState != null) {
            mImageUri = savedInstanceState.getParcelable(STATE_IMAGE);
        }
        initImage();

        // The whole content container stays behind the loading state until onAccountSettingsLoaded
        // switches to main.
        mStateSwitcher = ViewStateSwitcher.createStandardSwitcher(this, R.id.contentContainer, true);
        mStateSwitcher.switchToLoading(false);
        getPresenter().loadSettings();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // mImageUri may be null, in which case onCreate restores null and shows the placeholder.
        outState.putParcelable(STATE_IMAGE, mImageUri);
    }

    private void initImage() {
        updateImage();
        // Every tap opens the options dialog listing R.array.image_source, and the user's choice
        // comes back through onOptionSelected.
        mImageView.setOnClickListener(v ->
                new OptionsDialog.OptionsDialogBuilder(getActivity())
                        .setItems(Arrays.asList(getResources().getStringArray(R.array.image_source)))
                        .build().show(getSupportFragmentManager(), null));
    }

    private void updateImage() {
        // A picked image is scaled to the preview size dimension on both sides before it is shown.
        if (mImageUri != null) {
            Picasso.with(this).load(mImageUri)
                    .resizeDimen(R.dimen.feedback_preview_image_size, R.dimen.feedback_preview_image_size)
                    .into(mImageView);
        } else {
            Drawable drawable = ViewUtils
                    .getTintedDrawable(this, R.drawable.ic_insert_photo_black_48dp, Prefs.getColorSettings().getIconColor());
            mImageView.setImageDrawable(drawable);
        }
    }

    @Override
    public void onOptionSelected(int position) {
        // Position 0 means the camera and any other position means the gallery, so the order of
        // R.array.image_source must match.
        if (position == 0) {
            pickMediaFromCamera();
        } else {
            pickMediaFromGallery();
        }
    }

    private void pickMediaFromCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full image to the temp URI instead of returning it in the result
        // intent, so onActivityResult reads the same URI back.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getTempImageUri());
        startActivityForResult(cameraIntent, REQUEST_CAMERA);
    }

    private void pickMediaFromGallery() {
        Intent photosIntent = new Intent(Intent.ACTION_GET_CONTENT);
        photosIntent.addCategory(Intent.CATEGORY_OPENABLE);
        photosIntent.setType("image/*");
        startActivityForResult(photosIntent, REQUEST_GALLERY_FILE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.send_button_activity_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the send item is handled here; every other item falls through to the base class,
        // whose answer is returned.
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.menu_send:
                onSendClick();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CAMERA:
                // A cancelled capture leaves the previous image unchanged.
                if (resultCode == RESULT_OK) {
                    mImageUri = FileUtils.getTempImageUri();
                    updateImage();
                }
                break;
            case REQUEST_GALLERY_FILE:
                if (resultCode == RESULT_OK) {
                    // A successful pick without a URI is ignored, keeping the current image.
                    if (data.getData() != null) {
                        mImageUri = data.getData();
                        updateImage();
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Switches to the form first, then fills only contact fields that are still empty, so text
     * already in a field is not overwritten.
     */
    void onAccountSettingsLoaded(AccountSettings accountSettings) {
        mStateSwitcher.switchToMain(true);
        if (TextUtils.isEmpty(mPhoneView.getText().toString())) {
            mPhoneView.setText(accountSettings.getPhone());
        }
        if (TextUtils.isEmpty(mEmailView.getText().toString())) {
            mEmailView.setText(accountSettings.getCustomer().getEmail());
        }
        // The topic spinner gets the franchise's topics when there is at least one; a null or
        // empty topic list hides the spinner.
        if (mFranchiseSettings.getFranchise().getFeedbackTopics() != null
                && !mFranchiseSettings.getFranchise().getFeedbackTopics().isEmpty()) {
            mSpinner.setAdapter(ViewUtils.getSpinnerAdapter(this, mFranchiseSettings.getFranchise().getFeedbackTopics()));
        } else {
            mSpinner.setVisibility(View.GONE);
        }
    }

    // Attempts to send feedback
    private void onSendClick() {
        // All three inputs are trimmed, so entries of only whitespace count as empty in the checks
        // below.
        String message = mMessageView.getText().toString().trim();
        String phone = mPhoneView.getText().toString().trim();
        String email = mEmailView.getText().toString().trim();
        // Position 0 is taken to mean no topic was chosen. The checks run in order and stop at the
        // first failure with a toast.
        if (mSpinner.getSelectedItemPosition() == 0) {
            Toast.makeText(this, R.string.feedback_choose_topic, Toast.LENGTH_LONG).show();
            return;
        }
        // Either contact is enough: an empty phone with a filled email passes, but both empty
        // fails.
        if (TextUtils.isEmpty(phone) && TextUtils.isEmpty(email)) {
            Toast.makeText(this, R.string.feedback_fill_phone_or_email, Toast.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(message)) {
            Toast.makeText(this, R.string.feedback_message_is_required, Toast.LENGTH_LONG).show();
            return;
        }
        // Device details are appended after a blank line, so the sent message carries the build
        // and device info under the user's text.
        message = message +
                "\n\n" +
                getDebugInfo();
        // The user name comes from the cached account settings, so those settings must already be
        // cached when sending.
        AccountSettings settings = AccountSettingsService.getInstance().getSettingsFromCache();
        getPresenter().sendForm(new FeedbackFormJson(settings.getUserName(), message, phone, email,
                (FeedbackTopic) mSpinner.getSelectedItem()));
    }

    private String getDebugInfo() {
        // A hard-coded build label is formatted together with the manufacturer and model and the
        // OS release into R.string.feedback_debug_info.
        String buildVersion = "2.6.3.3 (97)";
        String deviceName = Build.MANUFACTURER + " " + Build.MODEL;
        return getString(R.string.feedback_debug_info, buildVersion, deviceName,
                Build.VERSION.RELEASE);
    }

    /**
     * RESULT_OK tells the starting activity that the feedback was sent before this screen closes.
     */
    void onFormSent() {
        setResult(RESULT_OK);
        finish();
    }
}
