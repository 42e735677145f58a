/*
 * Opens the Facebook share dialog for a link post and reports a completed post back to the owning
 * activity. The activity creates a controller, calls showShareDialog to share, and must forward
 * its onActivityResult here so the CallbackManager can route the dialog's result to
 * mShareCallback. Only a success that carries a post id shows a confirmation snackbar and notifies
 * the listener; a cancel, an error or a success without an id is just logged.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.application.MobiFitnessApplication;
import com.elsanor.mobifitnessdemo.snackbar.Snackbar;
import com.elsanor.mobifitnessdemo.utils.LogHelper;

public class FacebookShareController {
    private static final String FACEBOOK_PACKAGE_NAME = "com.facebook.katana";

    private static final String TAG = LogHelper.getTag(FacebookShareController.class);
    private final Activity mActivity;
    private CallbackManager mCallbackManager;
    private FacebookShareListener mListener;
    /**
     * One callback object is registered on every dialog shown through showShareDialog.
     */
    private FacebookCallback<Sharer.Result> mShareCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onCancel() {
            LogHelper.d(TAG, "onCancel");
        }

        @Override
        public void onError(FacebookException e) {
            LogHelper.d(TAG, String.format("onError: %s", e.toString()));
        }

        @Override
        public void onSuccess(Sharer.Result result) {
            // A success without a post id is treated as not published, so it shows no message and
            // makes no listener call.
            final boolean publishSuccess = result.getPostId() != null;
            if (!publishSuccess) {
                LogHelper.d(TAG, "false onSuccess");
            } else {
                Snackbar.with(mActivity).message(
                        MobiFitnessApplication
                                .getInstance().getString(R.string.shared_successfully_message))
                        .show();
                // The listener is optional, and a null listener just skips notification.
                if (mListener != null) {
                    mListener.onFacebookShareSuccess();
                }
            }
        }
    };

    public FacebookShareController(Activity activity, FacebookShareListener listener) {
        mActivity = activity;
        mListener = listener;
        mCallbackManager = CallbackManager.Factory.create();
    }

    /**
     * This must be called from the activity's onActivityResult, or the dialog's result never
     * reaches mShareCallback.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void showShareDialog(String link, String description, String caption, Uri imageUri) {
        ShareLinkContent.Builder builder = new ShareLinkContent.Builder()
                .setContentTitle(caption)
                .setContentDescription(description)
                .setImageUrl(imageUri);
        // A null link leaves the content URL unset, so the post carries only the title,
        // description and image.
        if (link != null) {
            builder.setContentUrl(Uri.parse(link));
        }
        ShareDialog shareDialog = new ShareDialog(mActivity);
        // Registering on the same CallbackManager that onActivityResult feeds ties this dialog's
        // result to mShareCallback.
        shareDialog.registerCallback(mCallbackManager, mShareCallback);
        // FEED mode opens the feed dialog instead of letting the SDK choose a share mode
        // automatically.
        shareDialog.show(builder.build(), ShareDialog.Mode.FEED);
    }

    public interface FacebookShareListener {
        void onFacebookShareSuccess();
    }
}
