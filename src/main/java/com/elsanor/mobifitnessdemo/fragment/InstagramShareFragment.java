/*
 * The flow always runs startSharing, then openInstagram (either at once, or from onSuccess after
 * sign-in), then onActivityResult. The caption, image, hashtag and start time set on the way are
 * read again when Instagram returns. Because the instance is retained, these fields outlive an
 * activity recreation while the user is away in Instagram. The only outside signal is
 * InstagramShareListener, which is told once, on the first matching post.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.instagram.InstagramClient;
import com.elsanor.mobifitnessdemo.snackbar.Snackbar;
import com.elsanor.mobifitnessdemo.utils.ErrorUtils;

import java.util.List;

/**
 * Headless fragment that shares an image to Instagram and checks the post. The user signs in to
 * Instagram's API once (InstagramAuthActivity), the caption goes to the clipboard and the image to
 * the Instagram app; back here, the user's posts made since then are read, and one whose caption
 * holds the hashtag counts as a share.
 */
public class InstagramShareFragment extends Fragment implements InstagramClient.AuthorizationListener {

    private static final String INSTAGRAM_PACKAGE_NAME = "com.instagram.android";
    private static final int REQUEST_INSTAGRAM = 60;

    private InstagramShareListener mListener;
    private String mText;
    private Uri mImage;
    private String mHashtag;
    /**
     * Unix time in seconds, recorded just before Instagram is launched. Integer division drops the
     * milliseconds, so for example 12,345,678 ms becomes 12,345 s. Only posts from then on are
     * fetched.
     */
    private long mShareStartSeconds;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this headless fragment and its share fields across configuration changes, so the
        // result coming back from Instagram can still be matched.
        setRetainInstance(true);
        InstagramClient.getInstance().init(getString(R.string.instagram_client_id),
                getString(R.string.instagram_client_secret), getString(R.string.instagram_callback_url));
    }

    public void setListener(InstagramShareListener listener) {
        mListener = listener;
    }

    public void startSharing(String text, Uri image, String instagramHashtag, String siteUrl) {
        // A non-empty siteUrl goes on its own line after the text. A null or empty one leaves the
        // text unchanged.
        mText = TextUtils.isEmpty(siteUrl) ? text : text + "\n" + siteUrl;
        mImage = image;
        mHashtag = instagramHashtag;
        InstagramClient client = InstagramClient.getInstance();
        if (client.isAuthorized()) {
            openInstagram();
        } else {
            // Without a stored sign-in, this fragment becomes the listener, so a successful
            // authorization continues in onSuccess and from there to openInstagram.
            client.setAuthorizationListener(this);
            client.authorize(getActivity());
        }
    }

    @Override
    public void onSuccess() {
        openInstagram();
    }

    @Override
    public void onError() {
        Snackbar.with(getActivity()).message(R.string.instagram_auth_error).show();
    }

    /**
     * A cancelled sign-in simply ends the share, with no message.
     */
    @Override
    public void onCancel() {
    }

    private void openInstagram() {
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // Puts the caption on the clipboard, labelled with the hashtag, so the user can paste it
        // into Instagram's caption field.
        clipboard.setPrimaryClip(ClipData.newPlainText(mHashtag, mText));
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setPackage(INSTAGRAM_PACKAGE_NAME)
                .setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, mImage)
                .putExtra(Intent.EXTRA_TEXT, mText);
        // Taken before launching, so the post the user makes in Instagram is newer than this time
        // and will be found.
        mShareStartSeconds = System.currentTimeMillis() / 1000;
        try {
            startActivityForResult(intent, REQUEST_INSTAGRAM);
            // Shown only when the launch succeeded. Without the Instagram app,
            // startActivityForResult throws ActivityNotFoundException and the not-installed
            // message is shown instead.
            Snackbar.with(getActivity()).message(R.string.instagram_caption_copied).show();
        } catch (ActivityNotFoundException e) {
            Snackbar.with(getActivity()).message(R.string.instagram_app_not_installed).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results of other requests go to the base class untouched.
        if (requestCode != REQUEST_INSTAGRAM) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // The result code is not checked, because Instagram's own result does not show whether a
        // post was made; the posts are fetched and searched instead.
        InstagramClient.getInstance().getRecentPostCaptions(mShareStartSeconds).subscribe(new SimpleRxSubscriber<List<String>>() {
            @Override
            public void onNext(List<String> captions) {
                // The response may arrive after the fragment has been detached, in which case
                // there is no activity to show anything in and the result is dropped.
                if (getActivity() == null) {
                    return;
                }
                for (String caption : captions) {
                    // A null or empty hashtag lets any post made since the start count as the
                    // share. The first match shows one message, notifies the listener once and
                    // stops the search.
                    if (TextUtils.isEmpty(mHashtag) || caption.contains(mHashtag)) {
                        Snackbar.with(getActivity()).message(R.string.shared_successfully_message).show();
                        if (mListener != null) {
                            mListener.onInstagramShareSuccess();
                        }
                        return;
                    }
                }
                // Reached when no post was returned, or when none of the captions holds the
                // hashtag.
                Snackbar.with(getActivity()).message(R.string.instagram_post_not_found).show();
            }

            @Override
            public void onError(Throwable e) {
                // Lets the base subscriber handle the error first. A message is shown only while
                // the fragment is still attached.
                super.onError(e);
                if (getActivity() != null) {
                    Snackbar.with(getActivity()).message(ErrorUtils.getErrorMessageText(e)).show();
                }
            }
        });
    }

    public interface InstagramShareListener {
        void onInstagramShareSuccess();
    }
}
