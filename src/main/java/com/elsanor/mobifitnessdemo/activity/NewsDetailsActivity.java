/*
 * Shows one news item and lets the user share it to VK, Twitter, Facebook, Instagram, email or
 * SMS. onCreate wires the views, share buttons and presenter, shows the loading state and asks the
 * presenter to load; the presenter answers through onDataLoaded, which fills the views and stores
 * mNews, the state that every share path reads. A share click fetches the news photo with Picasso
 * and writes it as a JPEG temp file on an io thread, then dispatches to the chosen network on the
 * main thread. Facebook and Instagram success callbacks, and VK or Twitter results flagged for
 * points, lead to a presenter addPoints call with a promo key and the news id.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.database.News;
import com.elsanor.mobifitnessdemo.fragment.InstagramShareFragment;
import com.elsanor.mobifitnessdemo.fragment.NavigationFragment;
import com.elsanor.mobifitnessdemo.logic.ShareLogic;
import com.elsanor.mobifitnessdemo.snackbar.Snackbar;
import com.elsanor.mobifitnessdemo.utils.FileUtils;
import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.elsanor.mobifitnessdemo.utils.SettingsWrapper;
import com.elsanor.mobifitnessdemo.utils.ViewStateSwitcher;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;
import com.elsanor.mobifitnessdemo.views.AppTextView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NewsDetailsActivity extends BaseMvpActivity<NewsDetailsPresenter> implements FacebookShareController.FacebookShareListener, InstagramShareFragment.InstagramShareListener {

    /**
     * Intent extra key for the news id; createPresenter reads it back and uses 0 when the activity
     * has no intent.
     */
    private static final String EXTRA_NEWS_ID = "news_id";

    /**
     * The bound view fields stay package-visible because the view injector in this package assigns
     * them directly.
     */
    View mPhotoContainer;

    TextView mTitleView;

    TextView mBodyView;

    ImageView mImageView;

    TextView mShareTitle;
    TextView mShareDescription;

    private ViewStateSwitcher mViewStateSwitcher;
    /**
     * Set only in onDataLoaded; until then startSharing ignores clicks and getShareMessageText
     * leaves out the news text.
     */
    private News mNews;
    private InstagramShareFragment mInstagramShareFragment;
    /**
     * Created lazily by getFacebookController on the first Facebook share; onActivityResult
     * forwards results to it only once it exists.
     */
    private FacebookShareController mFacebookShareController;

    /**
     * Builds the intent that opens this screen for one news item, for example
     * createIntent(context, 42) carries 42 under EXTRA_NEWS_ID.
     */
    public static Intent createIntent(Context context, long newsId) {
        return new Intent(context, NewsDetailsActivity.class).putExtra(EXTRA_NEWS_ID, newsId);
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passes the layout, no highlighted navigation item and a flag to the base activity's own
        // onCreate overload.
        super.onCreate(savedInstanceState, R.layout.activity_news_details, NavigationFragment.NavigationItem.NONE, true);

        if (getIntent() == null) {
            finish();
        } else {
            // The switcher toggles between a loading state and the scroll view holding the
            // content.
            mViewStateSwitcher = ViewStateSwitcher.createStandardSwitcher(getActivity(), R.id.scrollView, true);
            mInstagramShareFragment = ViewUtils.findOrAddFragment(this, InstagramShareFragment.class);
            mInstagramShareFragment.setListener(this);

            // These steps work on views that must already be bound; attachToPresenter precedes
            // loadData so the loaded result has a view to reach.
            setPhotoSize();
            initShareButtons();
            attachToPresenter();
            mViewStateSwitcher.switchToLoading(false);
            getPresenter().loadData();
        }
    }

    private void setPhotoSize() {
        final int screenWidth = ViewUtils.getScreenWidth(this);
        // photo height is three quarters of the screen width
        mPhotoContainer.getLayoutParams().height = (int) (screenWidth * 0.75F);
        // Changing the height field of the existing LayoutParams does not remeasure the view by
        // itself, so requestLayout is needed; a 1080 px wide screen gives an 810 px tall
        // container.
        mPhotoContainer.requestLayout();
    }

    private void initShareButtons() {
        // With social networks disabled both share containers are hidden and no click listeners
        // are set.
        if(!Config.isSocialNetworksEnabled()) {
            findViewById(R.id.shareButtonsContainer).setVisibility(View.GONE);
            findViewById(R.id.shareDescriptionContainer).setVisibility(View.GONE);
            return;
        }
        List<Integer> shareButtons = Arrays.asList(R.id.vk_button, R.id.tw_button, R.id.fb_button, R.id.inst_button, R.id.email_button, R.id.sms_button);
        // One listener serves every button; the clicked view's id later selects the target in
        // share().
        View.OnClickListener buttonListener = v -> startSharing(v.getId());
        for (int id : shareButtons) {
            findViewById(id).setOnClickListener(buttonListener);
        }
    }

    private void initShareDescriptionText() {
        // Without points the description is hidden and the title switches to a text without
        // points, but the description text below is still built.
        if (!Config.isPointsEnabled()) {
            mShareDescription.setVisibility(View.GONE);
            mShareTitle.setText(R.string.news_share_text_no_points);
        }
        // Each non-empty franchise value adds a line, so with only a VK hashtag and a site URL set
        // the text is the description, then the VK line, then the site line; null or empty values
        // are skipped.
        String text = getString(R.string.news_share_description);
        if (!TextUtils.isEmpty(mFranchiseSettings.getFranchise().getVkHashtag())) {
            text += "\n" + getString(R.string.hashtag_for_vk, mFranchiseSettings.getFranchise().getVkHashtag());
        }
        if (!TextUtils.isEmpty(mFranchiseSettings.getFranchise().getTwitterHashtag())) {
            text += "\n" + getString(R.string.hashtag_for_twitter, mFranchiseSettings.getFranchise().getTwitterHashtag());
        }
        if (!TextUtils.isEmpty(mFranchiseSettings.getFranchise().getInstagramHashtag())) {
            text += "\n" + getString(R.string.hashtag_for_instagram, mFranchiseSettings.getFranchise().getInstagramHashtag());
        }
        if (!TextUtils.isEmpty(mFranchiseSettings.getFranchise().getSiteUrl())) {
            text += "\n" + getString(R.string.link_to_site, mFranchiseSettings.getFranchise().getSiteUrl());
        }
        mShareDescription.setText(text);
    }

    public void onDataLoaded(News newsData) {
        mNews = newsData;
        mViewStateSwitcher.switchToMain(true);
        mTitleView.setText(newsData.getTitle());
        mBodyView.setLinkTextColor(AppTextView.DEFAULT_LINK_COLOR);
        mBodyView.setText(newsData.getBody());
        // Picasso loads the photo asynchronously into the image view.
        Picasso.with(this).load(newsData.getPhoto()).into(mImageView);
        initShareDescriptionText();
        // A news item without a photo hides the Instagram button; the null check allows a layout
        // that has no such button.
        if (TextUtils.isEmpty(mNews.getPhoto())) {
            View instButton = findViewById(R.id.inst_button);
            if (instButton != null) {
                instButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected NewsDetailsPresenter createPresenter() {
        // The presenter receives the id from the intent extras, or 0 when there is no intent.
        return new NewsDetailsPresenter(getIntent() == null ? 0 : getIntent().getExtras().getLong(EXTRA_NEWS_ID));
    }

    private void shareToFacebook() {
        ShareLogic.shareNewsInFacebook(getFacebookController(), mFranchiseSettings, mNews);
    }

    private FacebookShareController getFacebookController() {
        if(mFacebookShareController == null) {
            mFacebookShareController = new FacebookShareController(this, this);
        }
        return mFacebookShareController;
    }

    private void shareToInstagram() {
        // The site URL is null when no franchise settings are present.
        String siteUrl = mFranchiseSettings != null ? mFranchiseSettings.getFranchise().getSiteUrl() : null;
        // The Instagram message starts with the hashtag from SettingsWrapper and then the title;
        // the image is the temp file that writeImageToDisk produced just before.
        mInstagramShareFragment.startSharing(getShareMessageText(true, new SettingsWrapper(mFranchiseSettings).getInstagramHashTag()),
                FileUtils.getTempImageUri(), mFranchiseSettings.getFranchise().getInstagramHashtag(), siteUrl);
    }

    /**
     * Example: hashTag "#gym", includeTitle true and title "Open day" give "#gym\nOpen day"; a
     * null hashTag with no news loaded gives an empty string.
     */
    private String getShareMessageText(boolean includeTitle, String hashTag) {
        String text = "";
        if(hashTag != null) {
            text += hashTag;
        }
        if(mNews != null) {
            text += "\n" + (includeTitle ? mNews.getTitle() : mNews.getBody());
        }
        return text;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mFacebookShareController != null) {
            mFacebookShareController.onActivityResult(requestCode, resultCode, data);
        }
        // Only a successful VK or Twitter share shows the snackbar; points are requested only when
        // the result extras carry the flag, with key vk_promo or twitter_promo.
        if ((requestCode == ShareLogic.REQUEST_SHARE_VK || requestCode == ShareLogic.REQUEST_SHARE_TWITTER) && resultCode == RESULT_OK) {
            Snackbar.with(this).message(R.string.shared_successfully_message).show();

            if (data.getExtras().getBoolean("RESULT_SHOULD_GIVE_POINTS")) {
                getPresenter().addPoints(requestCode == ShareLogic.REQUEST_SHARE_VK ? "vk_promo" : "twitter_promo", mNews.getId());
            }
        }
    }

    private void startSharing(int buttonId) {
        // Clicks before the news has loaded are ignored.
        if (mNews != null) {
            // Without a photo a null bitmap is passed, so writeImageToDisk skips writing and goes
            // straight to sharing.
            if(TextUtils.isEmpty(mNews.getPhoto())) {
                writeImageToDisk(buttonId, null);
            } else {
                // If the photo fails to load, onBitmapFailed does nothing and no share starts.
                Picasso.with(this).load(mNews.getPhoto()).into(new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        LogHelper.i("-tag-", "onBitmapLoaded");
                        writeImageToDisk(buttonId, bitmap);
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) { }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) { }
                });
            }
        }
    }

    private void writeImageToDisk(final int buttonId, final Bitmap bitmap) {
        // A null bitmap completes at once; otherwise the bitmap is compressed to JPEG at quality
        // 70 into the temp file, and the stream completes only when compress reports success, so a
        // failed write never reaches share.
        Observable.<Void>create(subscriber -> {
            if (bitmap == null) {
                subscriber.onCompleted();
                return;
            }
            final File previewFile = FileUtils.getTempImageFile();
            try {
                final FileOutputStream out = new FileOutputStream(previewFile);
                boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
                out.close();
                if (written) {
                    subscriber.onCompleted();
                } else {
                    subscriber.onError(new Exception("couldn't save bitmap to disk"));
                }
            } catch (IOException e) {
                subscriber.onError(e);
            }
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber<Void>() {
                // Because of observeOn this runs on the main thread, after the file write on the
                // io thread has finished.
                @Override
                public void onCompleted() {
                    share(buttonId);
                }

                @Override
                public void onError(Throwable e) {
                    // Write errors are only logged, so the user gets no share for that click.
                    LogHelper.printStackTrace(e);
                }

                @Override
                public void onNext(Void dummy) {

                }
            });
    }

    private void share(int buttonId) {
        // Button ids not listed here fall through and share nothing.
        switch (buttonId) {
            case R.id.fb_button:
                shareToFacebook();
                break;
            case R.id.vk_button:
                ShareLogic.shareNewsInVk(this, mFranchiseSettings, mNews);
                break;
            case R.id.tw_button:
                ShareLogic.shareNewsInTwitter(this, mFranchiseSettings, mNews);
                break;
            case R.id.inst_button:
                shareToInstagram();
                break;
            case R.id.email_button:
                ShareLogic.shareNewsInEmail(this, mFranchiseSettings, mNews);
                break;
            case R.id.sms_button:
                ShareLogic.shareNewsInSms(this, mFranchiseSettings, mNews);
                break;
        }
    }

    @Override
    public void onFacebookShareSuccess() {
        // A Facebook share success asks the presenter for the facebook_promo points for this news
        // item.
        getPresenter().addPoints("facebook_promo", mNews.getId());
    }

    @Override
    public void onInstagramShareSuccess() {
        // An Instagram share success asks the presenter for the instagram_promo points for this
        // news item.
        getPresenter().addPoints("instagram_promo", mNews.getId());
    }
}
