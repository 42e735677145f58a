/*
 * Builds and launches shares of news items through SMS, VK, Twitter, email and Facebook. Each
 * shareNewsIn method composes text from the News fields, using the franchise site URL when the
 * news URL is empty. It then passes that text to a lower-level method that starts an Intent or
 * calls the Facebook controller. VK and Twitter open in-app activities for a result, while SMS and
 * email go to other apps. A null news item gives a minimal share.
 */
package com.elsanor.mobifitnessdemo.logic;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.activity.FacebookShareController;
import com.elsanor.mobifitnessdemo.activity.TwitterShareActivity;
import com.elsanor.mobifitnessdemo.activity.VkShareActivity;
import com.elsanor.mobifitnessdemo.database.News;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettings;
import com.elsanor.mobifitnessdemo.utils.FileUtils;
import com.elsanor.mobifitnessdemo.utils.SettingsWrapper;

public abstract class ShareLogic extends BaseLogic {

    /**
     * Request codes for startActivityForResult, so the caller's onActivityResult can tell VK
     * results from Twitter results.
     */
    public static final int REQUEST_SHARE_VK = 50;
    public static final int REQUEST_SHARE_TWITTER = 51;

    public static void shareSms(Activity activity, String text) {
        // A bare sms: URI opens a message composer, and the sms_body extra prefills the text.
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        sendIntent.setData(Uri.parse("sms:"));
        sendIntent.putExtra("sms_body", text);
        activity.startActivity(sendIntent);
    }

    public static void shareVk(Activity activity, Bundle extras) {
        Intent vkIntent = new Intent(activity, VkShareActivity.class);
        if (extras != null) {
            vkIntent.putExtras(extras);
        }
        activity.startActivityForResult(vkIntent, REQUEST_SHARE_VK);
    }

    public static void shareNewsInVk(Activity activity, FranchiseSettings settings, News news) {
        if (news != null) {
            String vkHashTag = new SettingsWrapper(settings).getVkHashTag();
            // The text is an optional hashtag line, the body, then the news URL or the site URL:
            // hashtag "#fit", body "Open" and no URL give "#fit\nOpen\n" followed by the site URL.
            String shareString = (vkHashTag != null ? vkHashTag + "\n" : "")
                    + news.getBody()
                    + (!TextUtils.isEmpty(news.getUrl()) ? "\n" + news.getUrl()
                    : "\n" + settings.getFranchise().getSiteUrl());
            Uri imageUri = FileUtils.getTempImageUri();
            shareVk(activity, VkShareActivity.getIntentExtras(shareString, imageUri));
        } else {
            shareSimpleInVk(activity, settings);
        }
    }

    private static void shareSimpleInVk(Activity activity, FranchiseSettings settings) {
        shareVk(activity, VkShareActivity.getIntentExtras(new SettingsWrapper(settings).getVkHashTag(), null));
    }

    public static void shareTwitter(Activity activity, Bundle bundle) {
        Intent twitterIntent = new Intent(activity, TwitterShareActivity.class);
        if (bundle != null) {
            twitterIntent.putExtras(bundle);
        }
        activity.startActivityForResult(twitterIntent, REQUEST_SHARE_TWITTER);
    }

    public static void shareNewsInTwitter(Activity activity, FranchiseSettings settings, News news) {
        String vkHashTag = new SettingsWrapper(settings).getVkHashTag();
        // Uses the VK hashtag setting and the news title, adding the newline after the hashtag
        // only when both exist: no hashtag, title "Sale" and URL "u" give "Sale\nu". Settings must
        // be non-null whenever the site URL is used.
        String shareString = (vkHashTag == null ? "" : vkHashTag)
                + (news != null ? (vkHashTag == null ? "" : "\n") + news.getTitle() : "")
                + ((news != null && !TextUtils.isEmpty(news.getUrl())) ? "\n" + news.getUrl()
                : "\n" + settings.getFranchise().getSiteUrl());
        Uri imageUri = FileUtils.getTempImageUri();
        shareTwitter(activity, TwitterShareActivity.getIntentExtras(shareString, imageUri));
    }

    public static void shareEmail(Activity activity, String title, String description, Uri imageFileUri) {
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        // The chooser lists apps that handle ACTION_SEND for this MIME type; the attachment is
        // added only for a non-null URI.
        emailIntent.setType("application/image");
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, description);
        if (imageFileUri != null) {
            emailIntent.putExtra(Intent.EXTRA_STREAM, imageFileUri);
        }
        activity.startActivity(Intent.createChooser(emailIntent, getAppContext().getString(R.string.share_email_chooser_title)));
    }

    public static void shareNewsInEmail(Activity activity, FranchiseSettings settings, News news) {
        if (news != null) {
            String shareString = news.getBody()
                    + (!TextUtils.isEmpty(news.getUrl()) ? "\n" + news.getUrl()
                    : "\n" + settings.getFranchise().getSiteUrl());
            Uri imageUri = FileUtils.getTempImageUri();
            shareEmail(activity, news.getTitle(), shareString, imageUri);
        } else {
            // Without news the email has no subject or text but still attaches the temporary
            // image.
            shareEmail(activity, null, null, FileUtils.getTempImageUri());
        }
    }

    public static void shareFacebook(FacebookShareController fbShareController, String url, String title, String description, Uri imageUri) {
        fbShareController.showShareDialog(url, description, title, imageUri);
    }

    public static void shareSimpleFacebook(FacebookShareController fbShareController, FranchiseSettings settings) {
        fbShareController.showShareDialog(settings != null ? settings.getFranchise().getSiteUrl() : null, null, null, null);
    }

    public static void shareNewsInFacebook(FacebookShareController fbShareController, FranchiseSettings settings, News news) {
        if (news != null) {
            String url = !TextUtils.isEmpty(news.getUrl()) ? news.getUrl() : settings.getFranchise().getSiteUrl();
            // Unlike the other channels, the image is the news photo string parsed as a URI
            // instead of the temporary file, and it is null when that string is empty.
            Uri imageUri = !TextUtils.isEmpty(news.getPhoto()) ? Uri.parse(news.getPhoto()) : null;
            shareFacebook(fbShareController, url, news.getTitle(), news.getBody(), imageUri);
        } else {
            shareSimpleFacebook(fbShareController, settings);
        }
    }

    public static void shareNewsInSms(Activity activity, FranchiseSettings settings, News news) {
        if (news != null) {
            // Title and body each get a trailing newline when present; the news URL follows
            // directly, while the site URL adds one more newline, so title "T" with an empty body
            // and URL gives "T\n\n" followed by the site URL.
            final String shareString = (!TextUtils.isEmpty(news.getTitle()) ? news.getTitle() + "\n" : "")
                    + (!TextUtils.isEmpty(news.getBody()) ? news.getBody() + "\n" : "")
                    + (!TextUtils.isEmpty(news.getUrl()) ? news.getUrl() : "\n" + settings.getFranchise().getSiteUrl());
            shareSms(activity, shareString);
        } else {
            shareSms(activity, "");
        }
    }
}
