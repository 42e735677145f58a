/*
 * onCreate builds an ACTION_SEND intent from the extras packed by getIntentExtras and starts it
 * for a result. onActivityResult then turns the composer's answer into this activity's own result
 * and always finishes.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.elsanor.mobifitnessdemo.R;

/**
 * Hands a text, and an image when there is one, to the Twitter app's composer, where the user is
 * signed in. When the composer reports a post (RESULT_OK), this returns RESULT_OK with
 * "RESULT_SHOULD_GIVE_POINTS"; otherwise RESULT_CANCELED. Without the Twitter app it says so.
 */
public class TwitterShareActivity extends Activity {

    private static final String EXTRA_TEXT = "EXTRA_TEXT";
    private static final String EXTRA_IMAGE = "EXTRA_IMAGE";
    private static final String RESULT_SHOULD_GIVE_POINTS = "RESULT_SHOULD_GIVE_POINTS";
    private static final String TWITTER_PACKAGE_NAME = "com.twitter.android";
    private static final int REQUEST_TWEET = 1;

    public static Bundle getIntentExtras(String text, Uri image) {
        Bundle extras = new Bundle();
        extras.putString(EXTRA_TEXT, text);
        extras.putParcelable(EXTRA_IMAGE, image);
        return extras;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the composer has already been started, so it is not launched a second
        // time.
        if (savedInstanceState != null) {
            return;
        }
        // Missing extras become an empty Bundle, so the text and the image simply read as null.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        Uri image = extras.getParcelable(EXTRA_IMAGE);
        // setPackage sends the intent to that one package with no chooser. When the package is
        // absent, startActivityForResult throws the ActivityNotFoundException caught below.
        Intent tweet = new Intent(Intent.ACTION_SEND)
                .setPackage(TWITTER_PACKAGE_NAME)
                .setType(image != null ? "image/jpeg" : "text/plain")
                .putExtra(Intent.EXTRA_TEXT, extras.getString(EXTRA_TEXT));
        // EXTRA_STREAM is added only when there is an image, matching the "image/jpeg" type chosen
        // above; text alone goes as "text/plain".
        if (image != null) {
            tweet.putExtra(Intent.EXTRA_STREAM, image);
        }
        try {
            startActivityForResult(tweet, REQUEST_TWEET);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.twitter_app_not_installed, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other outcome leaves the default RESULT_CANCELED with no extra, and finish runs
        // either way.
        if (requestCode == REQUEST_TWEET && resultCode == RESULT_OK) {
            setResult(RESULT_OK, new Intent().putExtra(RESULT_SHOULD_GIVE_POINTS, true));
        }
        finish();
    }
}
