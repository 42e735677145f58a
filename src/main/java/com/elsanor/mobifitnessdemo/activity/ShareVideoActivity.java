/*
 * Shares one video to Facebook, VK, Twitter, SMS or email, and reports back to the caller whether
 * to award points and under which code. createIntent passes the video id. onCreate shows a loading
 * state and asks ShareVideoPresenter for the video, and onDataLoaded stores it and reveals the
 * content. The share handlers read mVideo, so they depend on that load having finished. Facebook
 * success arrives through FacebookShareListener and VK or Twitter success through
 * onActivityResult. Both end in onSuccess, which sets RESULT_OK with the points extras and
 * finishes.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.OnClick;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.database.Video;
import com.elsanor.mobifitnessdemo.fragment.NavigationFragment;
import com.elsanor.mobifitnessdemo.logic.ShareLogic;
import com.elsanor.mobifitnessdemo.utils.Utils;
import com.elsanor.mobifitnessdemo.utils.ViewStateSwitcher;

public class ShareVideoActivity extends BaseMvpActivity<ShareVideoPresenter> implements FacebookShareController.FacebookShareListener {
    private static final String PARAM_VIDEO_ID = "PARAM_VIDEO_ID";
    /**
     * These two extras make up the result read by whoever started this screen for a result.
     */
    public static final String RESULT_SHOULD_GIVE_POINTS = "RESULT_SHOULD_GIVE_POINTS";
    public static final String RESULT_POINTS_CODE = "RESULT_POINTS_CODE";
    private Video mVideo;
    private ViewStateSwitcher stateSwitcher;
    /**
     * Created on the first Facebook tap and reused after that; it stays null if Facebook was never
     * chosen.
     */
    private FacebookShareController mFacebookShareController;


    public static Intent createIntent(Context context, long videoId) {
        return new Intent(context, ShareVideoActivity.class).putExtra(PARAM_VIDEO_ID, videoId);
    }

    @Override
    protected ShareVideoPresenter createPresenter() {
        return new ShareVideoPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_share_video, NavigationFragment.NavigationItem.NONE, false);
        getToolbar().setNavigationIcon(R.drawable.ic_close_white_24dp);
        setTitle("");
        initView();
        // The switcher covers contentContainer and stays on loading until onDataLoaded switches it
        // to the main view.
        stateSwitcher = ViewStateSwitcher.createStandardSwitcher(this, R.id.contentContainer, true);
        stateSwitcher.switchToLoading(false);
        if (getIntent() != null) {
            getPresenter().loadData(getIntent().getExtras().getLong(PARAM_VIDEO_ID));
        } else {
            finish();
        }
    }

    private void initView() {
        // The Instagram button is always hidden on this screen, and the description is swapped for
        // a no-points text when points are disabled.
        findViewById(R.id.inst_button).setVisibility(View.GONE);
        if (!Config.isPointsEnabled()) {
            ((TextView) findViewById(R.id.shareDescription)).setText(R.string.share_video_message_no_points);
        }
    }

    /**
     * Called by the presenter once the video arrives, and it is the only place mVideo is assigned.
     */
    void onDataLoaded(Video video) {
        stateSwitcher.switchToMain(true);
        mVideo = video;
    }

    @OnClick(R.id.fb_button)
    public void onFacebookClick() {
        if (mFacebookShareController == null) {
            mFacebookShareController = new FacebookShareController(this, this);
        }
        mFacebookShareController.showShareDialog(Utils.getFacebookVideoShareUrlString(this, mVideo.getUrl()), null, mVideo.getTitle(), null);
    }

    @OnClick(R.id.vk_button)
    public void onVkClick() {
        // The VK message is the title plus the franchise's VK hashtag, and the video URL is passed
        // separately.
        ShareLogic.shareVk(this, VkShareActivity.getIntentExtrasWithUrl(getMessage(mVideo.getTitle(),
                mFranchiseSettings.getFranchise().getVkHashtag()), mVideo.getUrl()));
    }

    @OnClick(R.id.tw_button)
    public void onTwitterClick() {
        // For Twitter the URL itself starts the message, followed by the Twitter hashtag, and no
        // separate link is given.
        ShareLogic.shareTwitter(this, TwitterShareActivity.getIntentExtras(getMessage(mVideo.getUrl(),
                mFranchiseSettings.getFranchise().getTwitterHashtag()), null));
    }

    @OnClick(R.id.sms_button)
    public void onSmsClick() {
        // SMS and email use the same template filled with the video URL.
        ShareLogic.shareSms(this, getString(R.string.share_video_email_message_template, mVideo.getUrl()));
    }

    @OnClick(R.id.email_button)
    public void onEmailClick() {
        ShareLogic.shareEmail(this, mVideo.getTitle(), getString(R.string.share_video_email_message_template, mVideo.getUrl()), null);
    }

    /**
     * Example: getMessage("Yoga", null) builds "Yoga " and trims it to "Yoga", while
     * getMessage("Yoga", "#fit") gives "Yoga #fit".
     */
    private String getMessage(String start, String hashTag) {
        return (start + " " + (hashTag == null ? "" : hashTag)).trim();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the Facebook controller first, because its dialog reports back
        // through this callback, but only once the controller exists.
        if (mFacebookShareController != null) {
            mFacebookShareController.onActivityResult(requestCode, resultCode, data);
        }
        // Only successful VK and Twitter requests close the screen here, and any other request
        // code or a cancelled result leaves it open.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // The VK request maps to the "vk_video" points code and Twitter to "twitter_video".
                // The points flag comes from the returned data's extras.
                case ShareLogic.REQUEST_SHARE_VK:
                case ShareLogic.REQUEST_SHARE_TWITTER:
                    String pointsCode = (requestCode == ShareLogic.REQUEST_SHARE_VK) ? "vk_video" : "twitter_video";
                    onSuccess(data.getExtras().getBoolean(RESULT_SHOULD_GIVE_POINTS), pointsCode);
                    break;
            }
        }
    }

    @Override
    public void onFacebookShareSuccess() {
        // Facebook success always asks for points, while VK and Twitter take the flag from the
        // data their share screens return.
        onSuccess(true, "facebook_video");
    }

    /**
     * Both extras are packed into the result before finish(), so the caller sees them together
     * with RESULT_OK.
     */
    private void onSuccess(boolean shouldGivePoints, String pointsCode) {
        Intent result = new Intent().
                putExtra(RESULT_SHOULD_GIVE_POINTS, shouldGivePoints).
                putExtra(RESULT_POINTS_CODE, pointsCode);
        setResult(RESULT_OK, result);
        finish();
    }

    @OnClick(R.id.notNowButton)
    void onNotNowClick() {
        finish();
    }
}
