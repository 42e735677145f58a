/*
 * Serves as the shared base for the app's screens. The four-argument onCreate picks a light or
 * dark theme from stored color settings and either uses the given layout directly or places it
 * inside a drawer layout. It then binds views, colors the toolbar and, on drawer screens, wires
 * the navigation fragment and a menu icon that shows the unread notification count. After creation
 * it may send the user to login or flag that activation is required, and onResume then recreates
 * the screen, loads data or shows the activation dialog. EventBus events are received from
 * onCreate until onDestroy, a KeyboardTracker delays opening the drawer until the soft keyboard is
 * gone, and a ToolbarShadowController positions a shadow view under the toolbar before Lollipop.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.models.ColorSettings;
import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.application.MobiFitnessApplication;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.dialogs.AlertDialogFragment;
import com.elsanor.mobifitnessdemo.event.ClearTaskStackEvent;
import com.elsanor.mobifitnessdemo.event.PointsAddedRemotelyEvent;
import com.elsanor.mobifitnessdemo.event.ThemeChangedEvent;
import com.elsanor.mobifitnessdemo.event.UnreadNotificationCountChangedEvent;
import com.elsanor.mobifitnessdemo.fragment.NavigationFragment;
import com.elsanor.mobifitnessdemo.logic.IntegrationLogic;
import com.elsanor.mobifitnessdemo.settings.AccountSettingsService;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettings;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettingsService;
import com.elsanor.mobifitnessdemo.snackbar.Snackbar;
import com.elsanor.mobifitnessdemo.utils.DrawerDrawable;
import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.Utils;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BaseActivity extends AppCompatActivity implements AlertDialogFragment.AlertDialogListener, NavigationFragment.NavigationListener {

    /**
     * Of these dialog request codes, only DIALOG_NOT_ACTIVATED is acted on in this class: its
     * positive button finishes the activity.
     */
    protected static final int DIALOG_ADMIN_PASSWORD = 2;
    protected static final int DIALOG_REPLENISH = 3;
    protected static final int DIALOG_HELLO = 4;
    protected static final int DIALOG_CANCEL_RESERVE = 5;
    protected static final int DIALOG_PAY_WAY = 6;
    protected static final int DIALOG_DEBIT = 7;
    protected static final int DIALOG_NOT_ACTIVATED = 8;
    protected static final int DIALOG_ACTIVE_SERVICE_PURCHASE = 9;
    protected static final int DIALOG_BIRTHDAY = 10;
    protected static final int DIALOG_PASS_DATE = 11;
    protected static final int DIALOG_CARD_CHANGE_CONFIRMATION = 1;
    /**
     * REQUEST_AUTH and REQUEST_FEEDBACK are handled in onActivityResult below; the other two are
     * only declared here.
     */
    public static final int REQUEST_AUTH = 50;
    public static final int REQUEST_UPDATE_PROFILE = 54;
    public static final int REQUEST_CHANGE_PASSWORD = 55;
    public static final int REQUEST_FEEDBACK = 56;
    /**
     * START makes the drawer open from the leading edge, which is the right side in right-to-left
     * layouts.
     */
    private static final int DRAWER_GRAVITY = Gravity.START;
    protected static final String EXTRA_ID = "EXTRA_ID";
    private static final String TAG = LogHelper.getTag(BaseActivity.class);
    /**
     * mDrawerLayout, mToolbar and mNavigationFragmentContainer are filled by view injection; the
     * drawer fields stay null when the screen is created without a drawer.
     */
    DrawerLayout mDrawerLayout;
    protected ActionBarDrawerToggle mDrawerToggle;
    Toolbar mToolbar;
    View mNavigationFragmentContainer;
    protected NavigationFragment mNavigationFragment;
    protected FranchiseSettings mFranchiseSettings;
    /**
     * mIsAuthNeeded is set when onPostCreate launches login and is cleared on a successful result;
     * mIsActivationNeeded is recomputed by checkActivationNeeded. Together they decide whether
     * onResume loads data.
     */
    protected boolean mIsAuthNeeded;
    protected boolean mIsActivationNeeded;
    /**
     * Set in onResume and cleared in onPause; event handlers use it to choose between acting now
     * and deferring.
     */
    private boolean mIsInForeground;
    private DrawerDrawable mDrawerDrawable;
    private ToolbarShadowController mToolbarShadowController;
    private boolean mIsDrawerEnabled;
    private KeyboardTracker mKeyboardTracker;
    /**
     * Set when the theme changes while this screen is in the background. onResume then recreates
     * the activity, and the new instance starts with the field false.
     */
    private boolean needRecreation;

    /**
     * The order matters: the theme must be set before super.onCreate and inflation, views must
     * exist before injection, and applyStyle and initToolbar need the injected mToolbar.
     */
    protected void onCreate(Bundle savedInstanceState, int contentViewId, NavigationFragment.NavigationItem currentNavItem, boolean withDrawer) {
        // Any theme value other than LIGHT selects the dark style.
        int theme = Prefs.getColorSettings().getTheme() == ColorSettings.Theme.LIGHT ? R.style.AppTheme : R.style.AppBaseTheme_Dark;
        setTheme(theme);
        super.onCreate(savedInstanceState);

        mIsDrawerEnabled = withDrawer;

        // With a drawer, activity_base supplies the toolbar and drawer, and the subclass layout is
        // inflated into its frame.
        if (withDrawer) {
            setContentView(R.layout.activity_base);
            initActivityView(contentViewId);
        } else {
            setContentView(contentViewId);
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        ButterKnife.inject(this);
        applyStyle(Prefs.getColorSettings());

        initToolbar();

        mKeyboardTracker = new KeyboardTracker();

        if (withDrawer) {
            // The navigation fragment is found by id only after activity_base has been set, so
            // this branch depends on that layout.
            mNavigationFragment = (NavigationFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_fragment);

            // The width is written into the existing params before the first layout pass, so it
            // applies without a separate layout request.
            ViewGroup.LayoutParams layoutParams = mNavigationFragmentContainer.getLayoutParams();
            layoutParams.width = getDrawerWidth();

            mNavigationFragment.setCurrentItem(currentNavItem);
            mNavigationFragment.setListener(this);

            // For NONE no toggle is created, so mDrawerToggle and mDrawerDrawable stay null; later
            // code checks both for null.
            if (currentNavItem != NavigationFragment.NavigationItem.NONE) {
                mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.navigation_open, R.string.navigation_close);
                mDrawerLayout.addDrawerListener(new AppDrawerListener(mDrawerToggle));
                // The built-in hamburger is switched off and replaced by a DrawerDrawable carrying
                // the unread count. Taps on it go through KeyboardTracker instead of toggling the
                // drawer directly.
                mDrawerToggle.setDrawerIndicatorEnabled(false);

                mDrawerDrawable = new DrawerDrawable(this, R.drawable.ic_menu_white_24dp, Prefs.getUnreadNotificationCount());
                mDrawerToggle.setHomeAsUpIndicator(mDrawerDrawable);

                mDrawerToggle.setToolbarNavigationClickListener(v -> mKeyboardTracker.openDrawer());
            }
        }

        // Unregistered in onDestroy; the onEventMainThread methods below are the receivers.
        EventBus.getDefault().register(this);

        // Read from cache; the CUSTOM_PAGE navigation case dereferences it.
        mFranchiseSettings = FranchiseSettingsService.getInstance().getFranchiseSettingsFromCache();
    }

    /**
     * Status bar coloring is limited to Lollipop and later, where Window.setStatusBarColor exists.
     */
    protected void applyStyle(ColorSettings colorSettings) {
        getWindow().getDecorView().setBackgroundColor(colorSettings.getWindowBackgroundColor());
        if (Config.hasLollipop()) {
            getWindow().setStatusBarColor(colorSettings.getPrimaryDarkColor());
        }
        mToolbar.setBackgroundColor(colorSettings.getPrimaryColor());
    }

    protected void setDisplayHomeAsUpEnabled(boolean isEnabled) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(isEnabled);

        // A fresh DrawerDrawable with the current unread count replaces the indicator; the field
        // is reassigned so later count events update the drawable actually shown.
        if (isEnabled && mIsDrawerEnabled && mNavigationFragment.getCurrentItem() != NavigationFragment.NavigationItem.NONE) {
            mDrawerDrawable = new DrawerDrawable(this, R.drawable.ic_menu_white_24dp, Prefs.getUnreadNotificationCount());
            mDrawerToggle.setHomeAsUpIndicator(mDrawerDrawable);
        }
    }

    /**
     * Tablets get a fixed drawer width, while phones get the screen width minus a right margin.
     * For example, a 1080 px screen with a 168 px margin gives 912 px.
     */
    private int getDrawerWidth() {
        int screenWidth = ViewUtils.getScreenWidth(this);
        int tabletMinWidth = getResources().getDimensionPixelSize(R.dimen.screen_width_tablet);

        return screenWidth >= tabletMinWidth
                ? getResources().getDimensionPixelSize(R.dimen.navigation_fragment_width)
                : screenWidth - getResources().getDimensionPixelSize(R.dimen.drawer_right_screen_margin);
    }

    /**
     * Hook: when false, the toolbar elevation is set to 0 on Lollipop and later.
     */
    protected boolean toolbarHasElevation() {
        return true;
    }

    /**
     * Hook: when false, no fallback shadow view is added before Lollipop.
     */
    protected boolean hasShadowView() {
        return true;
    }

    private void initToolbar() {
        setSupportActionBar(mToolbar);
        // Home-as-up is shown on every screen; on screens without a drawer toggle, its tap reaches
        // onOptionsItemSelected and acts as Back.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(false);

        // The controller constructor already positions the shadow. invalidate detaches its
        // previous listener before attaching again, so calling it twice does not stack listeners.
        mToolbarShadowController = new ToolbarShadowController();
        invalidateToolbarShadow();
    }

    @SuppressLint("NewApi")
    protected void invalidateToolbarShadow() {
        // On Lollipop and later, native elevation is used and the controller is disabled, so its
        // invalidate does nothing there.
        if (Config.hasLollipop()) {
            getToolbar().setElevation(toolbarHasElevation() ? getResources().getDimension(R.dimen.action_bar_elevation) : 0);
        }
        mToolbarShadowController.invalidate();
    }

    /**
     * Hook: a subclass can return another view id so the shadow sits under that view instead of
     * the toolbar.
     */
    protected int getViewAboveToolbarShadow() {
        return R.id.toolbar;
    }

    /**
     * Hook: the returned container must exist in the layout when the shadow is enabled, or the
     * controller constructor throws.
     */
    protected int getShadowViewContainer() {
        return R.id.shadowViewContainer;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (mDrawerToggle != null) {
            // Syncs the indicator with the drawer state restored during onCreate.
            mDrawerToggle.syncState();
        }

        // Login is required per activity simple class name; the flag is set after launch, which is
        // fine because the result arrives later.
        if (Config.isAuthNeeded(getClass().getSimpleName()) && !Prefs.isLoggedIn()) {
            startAuthActivity();
            mIsAuthNeeded = true;
        }

        // Runs after the auth check, so activation is never flagged while login is still pending.
        checkActivationNeeded();
    }

    /**
     * True only when no login is pending, this class requires activation and the cached account is
     * not active.
     */
    private boolean checkActivationNeeded() {
        mIsActivationNeeded = !mIsAuthNeeded && Config.isActivationNeeded(getClass().getSimpleName())
                && !IntegrationLogic.isActiveUser(AccountSettingsService.getInstance().getSettingsFromCache());

        return mIsActivationNeeded;
    }

    private void showActivationNeededDialog() {
        new AlertDialogFragment.AlertDialogBuilder(this)
                .setRequestCode(DIALOG_NOT_ACTIVATED)
                .setMessage(R.string.customer_status_not_active_message)
                .setPositiveButtonText(R.string.ok)
                .build()
                .show(getSupportFragmentManager(), null);
    }

    private void startAuthActivity() {
        startActivityForResult(Config.getLoginIntent(this), REQUEST_AUTH);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mDrawerToggle != null) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsInForeground = true;

        Class<?> lastActivity = MobiFitnessApplication.getInstance().getLastActivityFromNavigationDrawer();
        if (lastActivity != null) {
            MobiFitnessApplication.getInstance().setLastActivityFromNavigationDrawer(null);
        }

        if (needRecreation) {
            // Posted through a Handler so recreate runs 10 ms after onResume returns, not inside
            // it.
            new Handler().postDelayed(this::recreate, 10);
        } else {
            // Data loads only when neither flag is set; the activation dialog reappears on every
            // resume while activation is flagged; nothing happens while login is pending.
            if (!mIsAuthNeeded && !mIsActivationNeeded) {
                loadDataOnResume();
            } else if (mIsActivationNeeded) {
                showActivationNeededDialog();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsInForeground = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_FEEDBACK && resultCode == RESULT_OK) {
            showSnackbar(R.string.feedback_sent_message);
        } else if (requestCode == REQUEST_AUTH && mIsAuthNeeded) {

            onAuthFinished(resultCode == RESULT_OK);

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * After a successful login, activation is rechecked; if it is now needed, the dialog comes
     * from the onResume that follows onActivityResult. A failed or cancelled login closes the
     * screen.
     */
    protected void onAuthFinished(boolean isSuccess) {
        if (isSuccess) {
            mIsAuthNeeded = false;
            if (!checkActivationNeeded()) {
                loadDataOnResume();
            }
        } else {
            finish();
        }
    }

    /**
     * Hook for subclasses; the default loads nothing.
     */
    protected void loadDataOnResume(){}

    public void showSnackbar(int resId) {
        Snackbar.with(this).message(resId).show();
    }

    private void initActivityView(int contentViewId) {
        // Set our view from the layout resource
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.activity_frame);
        LayoutInflater layoutInflater = getLayoutInflater();

        // Inflating with the frame as parent but attachToRoot false gives the view FrameLayout
        // params before it is added.
        View activityView = layoutInflater.inflate(contentViewId, frameLayout, false);
        frameLayout.addView(activityView);
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean result;

        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // Routed through onBackPressed, so an open drawer is closed before any navigation
                // back.
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(menuItem);
                break;
        }

        return result;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context for the Calligraphy library so its fonts apply to this activity's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    public boolean isInForeground() {
        return mIsInForeground;
    }

    protected boolean restartOnThemeChange() {
        return true;
    }

    /**
     * Only background activities that are not already finishing close, so the foreground screen
     * survives.
     */
    public void onEventMainThread(ClearTaskStackEvent event) {
        if (!isInForeground() && !isFinishing()) {
            finish();
        }
    }

    /**
     * Points snackbars are shown only on the foreground activity, so only the visible screen shows
     * them.
     */
    public void onEventMainThread(PointsAddedRemotelyEvent event) {
        if (isInForeground()) {
            Utils.showSnackbarForPoints(this, event.mAccountSettings, event.pointsAdded);

            if (event.reachedNewStatus) {
                Utils.showSnackbarForNewStatus(this, event.mAccountSettings, event.franchiseSettings);
            }
        }
    }

    /**
     * The count is re-read from Prefs, not the event. The drawable is null on screens without a
     * toggle.
     */
    public void onEventMainThread(UnreadNotificationCountChangedEvent event) {
        if (mDrawerDrawable != null) {
            mDrawerDrawable.setCount(Prefs.getUnreadNotificationCount());
        }
    }

    /**
     * Recreates immediately in the foreground; otherwise the flag defers recreation to onResume.
     */
    public void onEventMainThread(ThemeChangedEvent event) {
        if (restartOnThemeChange()) {
            if (isInForeground()) {
                recreate();
            } else {
                needRecreation = true;
            }
        }
    }

    /**
     * Infers keyboard visibility from the height of the content view: the larger of two differing
     * consecutive heights is taken as the height without a keyboard and persisted.
     */
    private class KeyboardTracker implements View.OnLayoutChangeListener {
        /**
         * Persisted across screens; 0 is treated in openDrawer as "height unknown".
         */
        private int mContentHeight = Prefs.getInt(R.string.pref_content_height_without_keyboard);
        private int mPreviousHeight;
        private Handler mHandler = new Handler();
        private View mContent;
        private boolean mWaitingForKeyboardToClose;

        public KeyboardTracker() {
            mContent = findViewById(android.R.id.content);
            mContent.addOnLayoutChangeListener(this);
        }

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            int contentHeight = mContent.getHeight();
            // The first layout only records a height because mPreviousHeight starts at 0. For
            // example, 1200 then 700 stores 1200, and 700 then 1200 also stores 1200.
            if (mPreviousHeight > 0 && contentHeight != mPreviousHeight) {
                if (mPreviousHeight < contentHeight) {
                    mContentHeight = contentHeight;
                } else {
                    mContentHeight = mPreviousHeight;
                }
                LogHelper.i(TAG, "content height determined = " + mContentHeight);
                Prefs.putInt(R.string.pref_content_height_without_keyboard, mContentHeight);
            }
            mPreviousHeight = contentHeight;
            // Once a pending open sees the full height again, the drawer opens 100 ms later.
            if (mWaitingForKeyboardToClose && mContent.getHeight() == mContentHeight) {
                LogHelper.i(TAG, "keyboard is closed");
                mWaitingForKeyboardToClose = false;
                mHandler.postDelayed(() -> mDrawerLayout.openDrawer(DRAWER_GRAVITY), 100);
            }
        }

        /**
         * Opens the drawer at once if the height is unknown or matches the keyboard-free height.
         * Otherwise it waits for onLayoutChange, for example stored 1200 and current 700. In all
         * cases it hides the keyboard and schedules a 1 s fallback.
         */
        public void openDrawer() {
            if (mContentHeight == 0) {
                // 1) keyboard might be open or close
                // 2) we might come here on cold start
                mDrawerLayout.openDrawer(DRAWER_GRAVITY);
            } else if (mContent.getHeight() == mContentHeight){
                mDrawerLayout.openDrawer(DRAWER_GRAVITY);
            } else {
                mWaitingForKeyboardToClose = true;
                LogHelper.i(TAG, "waiting for keyboard to close");
                LogHelper.i(TAG, "mContent.getHeight() = " + mContent.getHeight() + " mContentHeight " + mContentHeight);
            }
            hideKeyboard();
            Handler handler = new Handler();
            // Fallback: after 1 s it takes the current height as keyboard-free and opens the
            // drawer, if still foreground. The drawer therefore opens even when the height
            // tracking never matches.
            handler.postDelayed(() -> {
                if (isInForeground() && !isFinishing()) {
                    if(mContent != null) {
                        mContentHeight = mContent.getHeight();
                    }
                    mDrawerLayout.openDrawer(DRAWER_GRAVITY);
                }
            }, 1000);
        }
    }

    @Override
    public void onNavigationItemSelected(NavigationFragment.NavigationItem item) {
        // The drawer always closes first; selecting the current item then does nothing else.
        mDrawerLayout.closeDrawer(DRAWER_GRAVITY);

        if (mNavigationFragment.getCurrentItem() != item) {

            // Cases that return start their own screen; MY_SCHEDULE and TRAINERS break, but
            // getItemActivity returns null for them, so nothing more starts.
            switch (item) {
                case SCHEDULE:
                    Utils.startScheduleActivity(this, true, false);
                    return;
                case MY_SCHEDULE:
                    Utils.startScheduleActivity(this, true, true);
                    break;
                case TRAINERS:
                    startTrainerListActivity();
                    break;
                case CLUBS:
                    startClubsActivity();
                    return;
                case FEEDBACK:
                    startActivityForResult(new Intent(this, FeedbackActivity.class), BaseActivity.REQUEST_FEEDBACK);
                    return;
                case HOME:
                    // CLEAR_TOP with NEW_TASK brings back an existing StartActivity and drops the
                    // screens above it.
                    startActivity(new Intent(this, StartActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
                    return;
                case SHOPPING_ONLINE:
                    startShoppingListActivity(Prefs.getLong(R.string.pref_default_club_id));
                    return;
                case CUSTOM_PAGE:
                    Utils.startCustomPageActivity(this, getString(R.string.drawer_custom_page), mFranchiseSettings.getFranchise().getCustomPageUrl());
                    return;
            }
            // Remaining items such as NEWS, PROFILE or NOTIFICATIONS are mapped to a class and
            // started through the application's drawer helper.
            Class<?> itemActivity = getItemActivity(item);
            if (itemActivity != null) {
                MobiFitnessApplication.getInstance().startActivityFromDrawer(this, new Intent(this, itemActivity));
            }
        }
    }

    protected void startShoppingListActivity(long clubId) {
        startActivity(ShoppingListActivity.getBasicIntent(this, clubId));
    }

    private void startTrainerListActivity() {
        startActivity(new Intent(this, TrainerListActivity.class).putExtras(TrainerListActivity.getIntentExtras(Prefs.getLong(R.string.pref_default_club_id), true)));
    }

    protected void startChangePasswordActivity() {
        startActivityForResult(new Intent(this, ChangePasswordActivity.class), REQUEST_CHANGE_PASSWORD);
    }

    private void startClubsActivity() {
        // The club list is read from the database through an Rx subscription. Exactly one club
        // opens that club directly; zero or several open the clubs list.
        ClubService.getInstance().getClubsFromDb().subscribe(new SimpleRxSubscriber<List<Club>>() {
            @Override
            public void onNext(List<Club> clubs) {
                if (clubs.size() == 1) {
                    Intent intent = new Intent(BaseActivity.this, ClubActivity.class).putExtras(ClubActivity.getIntentExtras(clubs.get(0).getId()));
                    startActivity(intent);
                } else {
                    Intent intent = ClubsActivity.createIntent(BaseActivity.this, false);
                    MobiFitnessApplication.getInstance().startActivityFromDrawer(BaseActivity.this, intent);
                }
            }
        });
    }

    /**
     * A null result means no activity is started for that item.
     */
    private Class<?> getItemActivity(NavigationFragment.NavigationItem item) {
        Class activityClass;

        switch (item) {
            case HOME:
                activityClass = StartActivity.class;
                break;
            case NEWS:
                activityClass = NewsListActivity.class;
                break;
            case TEAM:
                activityClass = TrainerListActivity.class;
                break;
            case PROFILE:
                activityClass = ProfileActivity.class;
                break;
            case POINTS:
                activityClass = PointsActivity.class;
                break;
            case ABOUT:
                activityClass = AboutActivity.class;
                break;
            case ACHIEVEMENTS:
                activityClass = AchievementActivity.class;
                break;
            case NOTIFICATIONS:
                activityClass = NotificationsActivity.class;
                break;
            default:
                activityClass = null;
        }

        return activityClass;
    }

    @Override
    public void onBackPressed() {
        // The null check covers screens without a drawer, and an open drawer consumes Back.
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(DRAWER_GRAVITY)) {
            mDrawerLayout.closeDrawer(DRAWER_GRAVITY);
        } else {
            super.onBackPressed();
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The toolbar's window token belongs to this activity's window, so any focused field's
        // keyboard is dismissed.
        imm.hideSoftInputFromWindow(mToolbar.getWindowToken(), 0);
    }

    /**
     * Forwards every callback to the toggle so its indicator follows the drawer, and also hides
     * the keyboard when the user starts dragging the drawer.
     */
    private class AppDrawerListener implements DrawerLayout.DrawerListener {

        private DrawerLayout.DrawerListener mListener;

        public AppDrawerListener(DrawerLayout.DrawerListener listener) {
            mListener = listener;
        }

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            mListener.onDrawerSlide(drawerView, slideOffset);
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            mListener.onDrawerOpened(drawerView);
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            mListener.onDrawerClosed(drawerView);
        }

        @Override
        public void onDrawerStateChanged(int newState) {
            mListener.onDrawerStateChanged(newState);

            if (newState == DrawerLayout.STATE_DRAGGING) {
                hideKeyboard();
            }
        }
    }

    @Override
    public void onPositiveButtonClicked(int requestCode, Bundle params) {
        // An inactive user confirming the activation message leaves the screen.
        if (requestCode == DIALOG_NOT_ACTIVATED) {
            finish();
        }
    }

    @Override
    public void onNegativeButtonClicked(int requestCode, Bundle params) {
    }

    /*
    Makes a "shadow" view look like it's under toolbar.
     */
    private class ToolbarShadowController implements View.OnLayoutChangeListener {
        private View shadow;
        private View aboveView;
        private @Nullable
        ViewGroup container;
        /**
         * location is a shared buffer: positionShadow reads location[1] before getContentViewTop
         * overwrites it, so the order within that expression matters. bottom holds the last
         * applied top margin.
         */
        private int[] location = new int[2];
        private int bottom = 0;

        public ToolbarShadowController() {
            // When enabled, a missing container is treated as a layout error and throws instead of
            // silently skipping the shadow.
            if (isEnabled()) {
                container = (ViewGroup) findViewById(getShadowViewContainer());
                if (container == null) {
                    throw new IllegalStateException("shadow view container is missing");
                }
                shadow = getLayoutInflater().inflate(R.layout.toolbar_shadow, container, false);
                container.addView(shadow);
                invalidate();
            }
        }

        private boolean isEnabled() {
            // Enabled only below Lollipop and only when the subclass wants a shadow view.
            return !Config.hasLollipop() && hasShadowView();
        }

        public void invalidate() {
            if (isEnabled()) {
                if (aboveView != null) {
                    aboveView.removeOnLayoutChangeListener(this);
                }
                // The view is looked up again on each call, so a changed getViewAboveToolbarShadow
                // result takes effect.
                aboveView = findViewById(getViewAboveToolbarShadow());
                positionShadow();
                aboveView.addOnLayoutChangeListener(this);
            }
        }

        private void positionShadow() {
            aboveView.getLocationOnScreen(location);
            // The bottom of the above view relative to the container. For example, a toolbar at
            // screen y 75 with height 168 in a container at y 75 gives a margin of 168.
            int newBottom = location[1] + aboveView.getHeight() - getContentViewTop();

            LogHelper.i(TAG, "view above shadow changed position " + (newBottom != bottom));

            // The margin changes and a layout is requested only when the computed bottom has
            // moved.
            if (newBottom != bottom) {
                bottom = newBottom;
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) shadow.getLayoutParams();
                lp.topMargin = bottom;
                shadow.requestLayout();
            }
        }

        private int getContentViewTop() {
            container.getLocationOnScreen(location);
            return location[1];
        }

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Runs after every layout of the view above, keeping the shadow attached as it moves
            // or resizes.
            positionShadow();
        }
    }
}
