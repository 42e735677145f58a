/*
 * Tests for news, videos, sharing and the custom page, with both the app server from ServerRule
 * and a local Instagram server started around each test. Each test opens a drawer item first;
 * logIn is called after that, because it binds the session to the access token the app already
 * stored at start. Shares to other apps are checked by taking the intent the app started and
 * answering it by hand, through answerOutsideApp for result requests and through
 * tapForOutsideIntent for plain starts. Promo points are checked through the award keys recorded
 * on the server account.
 */
package com.elsanor.mobifitnessdemo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.ServerRule;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.host.AppServerState;
import com.elsanor.mobifitnessdemo.host.Device;
import com.elsanor.mobifitnessdemo.host.InstagramServer;
import com.elsanor.mobifitnessdemo.instagram.InstagramAuthActivity;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.facebook.FacebookActivity;
import com.google.gson.JsonObject;
import com.vk.sdk.VKServiceActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * News, videos, the custom page and sharing, from the launcher: the news list and a news item with
 * its shares and promo points, the videos with the player and the video share, the custom page.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "h1000dp")
public class NewsJobsTest {

    /**
     * Both the label tapped in the list and the text expected in every share payload.
     */
    private static final String NEWS_TITLE = "Открыт новый зал групповых программ";

    @Rule
    public final ServerRule server = new ServerRule();

    private InstagramServer mInstagram;
    private Device device;

    @Before
    public void startInstagram() throws Exception {
        mInstagram = InstagramServer.start();
        Config.setInstagramUrl(mInstagram.getUrl());
    }

    @After
    public void stopInstagram() {
        // Stopped after every test, so each test gets a new server.
        mInstagram.stop();
    }

    /** First start with the club on Lenina chosen, then this drawer item. */
    private void openFromDrawer(String item) {
        device = server.launch();
        device.step("tap Атлетика на Ленина");
        device.step("menu home");
        device.step("tap " + item);
    }

    private JsonObject franchise() {
        // The franchise settings, which hold the start screen button layout for each locale.
        return server.state().data.getAsJsonObject("settings").getAsJsonObject("franchise");
    }

    /** The account 79990000001 is logged in on this device, as the login screen would leave it. */
    private AppServerState.Account logIn() {
        synchronized (server.state()) {
            AppServerState.Account account = server.state().account("79990000001");
            account.defaultClubId = 1;
            // Uses the token the app already stored, so this must run after launch and not before
            // it.
            server.state().session(Prefs.getString(R.string.pref_access_token)).account = account;
            // Also marks the device as logged in, since only the server side is changed here.
            Prefs.setLoggedIn(true);
            return account;
        }
    }

    /** Taps the button and waits for the app to hand an intent to another app. */
    private Intent tapForOutsideIntent(String id) {
        device.tap(id);
        // Polls up to 200 times, 50 ms apart, for about 10 s in all, running the main looper each
        // time so that work posted back from other threads can start the activity.
        for (int i = 0; i < 200 && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Gives null if nothing was started within the wait.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        device.settle();
        return intent;
    }

    /** The app on top handed this intent to another app, which now answers with resultCode. */
    private Intent answerOutsideApp(int resultCode) {
        ShadowActivity.IntentForResult sent = shadowOf(device.top()).getNextStartedActivityForResult();
        // Answers with no result data; only the result code reaches the app.
        shadowOf(device.top()).receiveResult(sent.intent, resultCode, null);
        device.settle();
        return sent.intent;
    }

    private boolean awarded(AppServerState.Account account, String key) {
        synchronized (server.state()) {
            return account.awarded.contains(key);
        }
    }

    @Test
    public void newsListOpensNewsItem() {
        openFromDrawer("Новости");
        assertEquals(NewsListActivity.class, device.top().getClass());
        assertTrue(device.texts().contains("Видео"));
        device.step("tap " + NEWS_TITLE);
        assertEquals(NewsDetailsActivity.class, device.top().getClass());
        assertTrue(device.texts().contains("В клубе на Ленина открылся Малый зал: йога, пилатес и растяжка каждый день."));
    }

    @Test
    public void newsOnlyWithoutVideo() {
        // Switching off the video feature removes the videos section from the news list.
        server.state().data.getAsJsonObject("settings").getAsJsonObject("features").addProperty("video", false);
        openFromDrawer("Новости");
        assertFalse(device.texts().contains("Видео"));
        assertTrue(device.texts().contains(NEWS_TITLE));
    }

    @Test
    public void twitterShareOfNewsGivesPromoPoints() {
        openFromDrawer("Новости");
        AppServerState.Account account = logIn();
        device.step("tap " + NEWS_TITLE);
        device.step("tap tw_button");
        assertEquals(TwitterShareActivity.class, device.top().getClass());
        Intent tweet = answerOutsideApp(Activity.RESULT_OK);
        // The tweet is aimed at the Twitter package and carries the news title in its text.
        assertEquals("com.twitter.android", tweet.getPackage());
        assertTrue(tweet.getStringExtra(Intent.EXTRA_TEXT).contains(NEWS_TITLE));
        assertEquals(NewsDetailsActivity.class, device.top().getClass());
        // The award key combines the share kind with the id of the news item.
        assertTrue(awarded(account, "twitter_promo:1"));
    }

    @Test
    public void cancelledVkShareKeepsNewsItem() {
        openFromDrawer("Новости");
        device.step("tap " + NEWS_TITLE);
        device.step("tap vk_button");
        assertEquals(VKServiceActivity.class, device.top().getClass());
        // Closing the VK screen without a result counts as a cancel; no success message appears.
        device.top().finish();
        device.settle();
        assertEquals(NewsDetailsActivity.class, device.top().getClass());
        assertFalse(device.texts().contains("Запись опубликована"));
    }

    @Test
    public void twitterMissingSaysSoAndGivesNothing() {
        openFromDrawer("Новости");
        AppServerState.Account account = logIn();
        device.step("tap " + NEWS_TITLE);
        // From here Robolectric refuses to start activities that nothing resolves, so the Twitter
        // intent fails the way it does with no Twitter app installed.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        device.step("tap tw_button");
        assertEquals("Установите приложение Twitter, чтобы поделиться", ShadowToast.getTextOfLatestToast());
        assertEquals(NewsDetailsActivity.class, device.top().getClass());
        assertFalse(awarded(account, "twitter_promo:1"));
    }

    @Test
    public void instagramShareIsCheckedByHashtag() {
        openFromDrawer("Новости");
        AppServerState.Account account = logIn();
        device.step("tap " + NEWS_TITLE);
        device.step("tap inst_button");
        // The user signs in on Instagram's page, which leads to the app's callback address.
        InstagramAuthActivity auth = (InstagramAuthActivity) device.top();
        WebView webView = (WebView) auth.findViewById(R.id.webView);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                auth.getString(R.string.instagram_callback_url) + "?code=" + mInstagram.signIn());
        device.settle();
        assertEquals(NewsDetailsActivity.class, device.top().getClass());
        // A post without the hashtag does not count; one with it does.
        mInstagram.post("Просто фото");
        Intent share = answerOutsideApp(Activity.RESULT_OK);
        assertEquals("com.instagram.android", share.getPackage());
        assertTrue(device.texts().contains("Публикация с хештегом не найдена"));
        assertFalse(awarded(account, "instagram_promo:1"));
        // Shares again after posting with the hashtag; only this second check finds the post and
        // awards the points.
        device.step("tap inst_button");
        mInstagram.post("#атлетика_фитнес " + NEWS_TITLE);
        answerOutsideApp(Activity.RESULT_OK);
        assertTrue(awarded(account, "instagram_promo:1"));
    }

    @Test
    public void facebookEmailAndSmsShareTheNews() {
        openFromDrawer("Новости");
        device.step("tap " + NEWS_TITLE);
        // The email share goes through a chooser, so the actual email intent is the one nested in
        // its EXTRA_INTENT.
        Intent email = tapForOutsideIntent("email_button").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(NEWS_TITLE, email.getStringExtra(Intent.EXTRA_SUBJECT));
        Intent sms = tapForOutsideIntent("sms_button");
        // The SMS text starts with the title on its own line.
        assertTrue(sms.getStringExtra("sms_body").startsWith(NEWS_TITLE + "\n"));
        // The phone grants the app's internet permission and has no Google services to bind to.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        device.step("tap fb_button");
        assertEquals(FacebookActivity.class, device.top().getClass());
    }

    @Test
    public void videoIsPlayedThenSharedForPoints() {
        openFromDrawer("Новости");
        AppServerState.Account account = logIn();
        device.step("tap Видео");
        device.step("tap Утренняя растяжка за 10 минут");
        assertEquals(VideoPlayerActivity.class, device.top().getClass());
        WebView player = (WebView) device.top().findViewById(R.id.webView);
        // The player loads the configured player base URL plus the video's embed path.
        assertEquals(Config.getVideoPlayerUrl() + "embed/stretch10", shadowOf(player).getLastLoadedUrl());
        // Leaving the player leads to the share offer for that video.
        device.step("back");
        assertEquals(ShareVideoActivity.class, device.top().getClass());
        device.step("tap tw_button");
        answerOutsideApp(Activity.RESULT_OK);
        // After the share the app returns to the news list and records the video award.
        assertEquals(NewsListActivity.class, device.top().getClass());
        assertTrue(awarded(account, "twitter_video:1"));
    }

    @Test
    public void customPageFromDrawerAndStartButton() {
        // Changes the button in both locale copies so the label shows whichever locale the test
        // runs in.
        for (String locale : new String[]{"ru", "en"}) {
            JsonObject button = franchise().getAsJsonObject("startScreenButtonInfo").getAsJsonObject(locale)
                    .getAsJsonObject("button3").getAsJsonObject("anonymous");
            button.addProperty("type", "custompage");
            button.addProperty("label", "Полезное");
        }
        openFromDrawer("Полезная информация");
        assertEquals(CustomPageActivity.class, device.top().getClass());
        WebView page = (WebView) device.top().findViewById(R.id.webView);
        // The page is loaded from the test server's own origin.
        assertEquals(server.server().getOrigin() + "/pages/custom", shadowOf(page).getLastLoadedUrl());
        assertTrue(device.texts().contains("Полезная информация"));
        device.step("back");
        // The changed start screen button opens the same custom page.
        device.step("tap Полезное");
        assertEquals(CustomPageActivity.class, device.top().getClass());
    }
}
