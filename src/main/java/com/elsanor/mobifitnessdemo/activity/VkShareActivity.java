/*
 * Posting goes through two paths that meet in showShareDialog. If VK is already logged in,
 * onCreate opens the dialog directly; otherwise it starts VK login, and VKSdk.onActivityResult
 * calls back either to showShareDialog on a token or to finish on an error. showShareDialog builds
 * the post from the intent extras, with an image decoded by readImage or a link. The dialog
 * listener sets the result and finishes.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKScope;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.photo.VKImageParameters;
import com.vk.sdk.api.photo.VKUploadImage;
import com.vk.sdk.dialogs.VKShareDialogBuilder;

import java.io.IOException;
import java.io.InputStream;

/**
 * Posts a text, with an image or a link, to the user's VK wall: signs in to VK when needed, then
 * shows VK's share dialog. A post returns RESULT_OK with "RESULT_SHOULD_GIVE_POINTS"; a cancel or
 * an error returns RESULT_CANCELED.
 */
public class VkShareActivity extends FragmentActivity {
    private static final String TAG = LogHelper.getTag(VkShareActivity.class);

    private static final String EXTRA_TEXT = "EXTRA_TEXT";
    private static final String EXTRA_IMAGE = "EXTRA_IMAGE";
    private static final String EXTRA_URL = "EXTRA_URL";
    private static final String RESULT_SHOULD_GIVE_POINTS = "RESULT_SHOULD_GIVE_POINTS";
    private static final String SHARE_DIALOG_TAG = "vk_share_dialog";

    /**
     * Extras for a post with an image; they carry no EXTRA_URL, so no link is attached.
     */
    public static Bundle getIntentExtras(String text, Uri image) {
        Bundle extras = new Bundle();
        extras.putString(EXTRA_TEXT, text);
        extras.putParcelable(EXTRA_IMAGE, image);
        return extras;
    }

    /**
     * Extras for a post with a link; they carry no EXTRA_IMAGE, so readImage gets null and no
     * image is attached.
     */
    public static Bundle getIntentExtrasWithUrl(String text, String url) {
        Bundle extras = new Bundle();
        extras.putString(EXTRA_TEXT, text);
        extras.putString(EXTRA_URL, url);
        return extras;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the share dialog or the VK login is already on its way.
        if (savedInstanceState == null) {
            // When a login is needed, the token arrives later through onActivityResult.
            if (VKSdk.isLoggedIn()) {
                showShareDialog();
            } else {
                // WALL and PHOTOS are requested so that both the post and its uploaded image are
                // allowed.
                VKSdk.login(this, VKScope.WALL, VKScope.PHOTOS);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // VKSdk.onActivityResult returns true when the result belongs to the VK login, and in that
        // case the callback below decides what happens next.
        boolean isVkLogin = VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {
            @Override
            public void onResult(VKAccessToken token) {
                showShareDialog();
            }

            @Override
            public void onError(VKError error) {
                LogHelper.d(TAG, "login failed: " + error);
                // A failed login finishes with the default RESULT_CANCELED.
                finish();
            }
        });
        // Results that are not VK login results go to the normal handling.
        if (!isVkLogin) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void showShareDialog() {
        // Missing extras become an empty Bundle, so every lookup below reads null.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        VKShareDialogBuilder builder = new VKShareDialogBuilder()
                .setText(extras.getString(EXTRA_TEXT))
                .setShareDialogListener(new VKShareDialogBuilder.VKShareDialogListener() {
                    @Override
                    public void onVkShareComplete(int postId) {
                        setResult(RESULT_OK, new Intent().putExtra(RESULT_SHOULD_GIVE_POINTS, true));
                        finish();
                    }

                    @Override
                    public void onVkShareCancel() {
                        finish();
                    }

                    @Override
                    public void onVkShareError(VKError error) {
                        LogHelper.d(TAG, "share failed: " + error);
                        finish();
                    }
                });
        // readImage turns any missing or unreadable image into null, so the post goes out without
        // it.
        Bitmap image = readImage(extras.getParcelable(EXTRA_IMAGE));
        if (image != null) {
            // The image is uploaded as JPEG at quality 0.9.
            builder.setAttachmentImages(new VKUploadImage[]{new VKUploadImage(image, VKImageParameters.jpgImage(0.9f))});
        }
        if (extras.getString(EXTRA_URL) != null) {
            // The link is titled with the post text itself.
            builder.setAttachmentLink(extras.getString(EXTRA_TEXT), extras.getString(EXTRA_URL));
        }
        builder.show(getSupportFragmentManager(), SHARE_DIALOG_TAG);
    }

    /**
     * Null when there is no image or it cannot be read (the news had no photo).
     */
    private Bitmap readImage(Uri uri) {
        // No image extra, so nothing is attached.
        if (uri == null) {
            return null;
        }
        // try-with-resources closes the stream. openInputStream throws FileNotFoundException, an
        // IOException, for a missing file and SecurityException without read access; decodeStream
        // returns null for data it cannot decode.
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException | SecurityException e) {
            LogHelper.printStackTrace(e);
            return null;
        }
    }
}
