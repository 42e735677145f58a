/*
 * Shows one club: an auto-advancing photo carousel, a collapsible description, rows of contact and
 * navigation actions, a star button that makes the club the user's default, and route building
 * from the current location. onCreate binds views through the base class, sets up the pager and
 * asks the presenter to load the club and franchise settings. onClubLoaded fills the screen and
 * stores mClub, which later click handlers and getPhotos read. mIsDefaultClub drives how updateFab
 * draws the star. The route flow runs showRoute, then the location permission, then
 * findLocationImpl, and ends in onLocationObtained or onLocationUpdateFailed.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.cocosw.bottomsheet.BottomSheet;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.models.ColorSettings;
import com.elsanor.mobifitnessdemo.api.models.FullClub;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.application.MobiFitnessApplication;
import com.elsanor.mobifitnessdemo.database.Photo;
import com.elsanor.mobifitnessdemo.dialogs.AlertDialogFragment;
import com.elsanor.mobifitnessdemo.fragment.NavigationFragment;
import com.elsanor.mobifitnessdemo.logic.AccountLogic;
import com.elsanor.mobifitnessdemo.utils.LocationUpdater;
import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.ThemeUtils;
import com.elsanor.mobifitnessdemo.utils.Utils;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;
import com.elsanor.mobifitnessdemo.views.CirclePageIndicator;
import com.elsanor.mobifitnessdemo.views.ClubDescriptionContainer;
import com.melnykov.fab.FloatingActionButton;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The presenter is built from the club id in createPresenter, and LocationUpdater reports fixes
 * and failures back through the listener methods.
 */
public class ClubActivity extends BaseMvpActivity<ClubPresenter> implements LocationUpdater.AppLocationListener {

    private static final String TAG = LogHelper.getTag(ClubActivity.class);

    /**
     * Both package names serve two purposes: checking whether a routing app is installed, and
     * pinning route intents to that app.
     */
    private static final String GOOGLE_ROUTE_PACKAGE = "com.google.android.apps.maps";
    private static final String YANDEX_ROUTE_PACKAGE = "ru.yandex.yandexnavi";
    /**
     * Key written by getIntentExtras and read back by getClubId.
     */
    private static final String EXTRA_CLUB_ID = "club_id";

    /**
     * Milliseconds, so the carousel moves on after six seconds without any page movement.
     */
    private static final long PAGE_CHANGE_INTERVAL = 6000;

    /**
     * Matched in onRequestPermissionsResult to tell this request apart from others.
     */
    private static final int REQUEST_PERMISSION_LOCATION = 1;

    private static final int DESCRIPTION_ANIMATION_DURATION = 200;

    private ImageAdapter mAdapter;
    /**
     * Stays false until a club loads. onFabClick sets it to true at once, and
     * onDefaultClubChangeFinished then sets the outcome.
     */
    private boolean mIsDefaultClub;

    /**
     * Bound to the main looper, so mTimerTask runs on the UI thread where it may touch the pager.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    // Advances the photo pager to the next page, wrapping around, and reschedules itself
    private Runnable mTimerTask = new Runnable() {
        @Override
        public void run() {
            // With three photos on page 2, (2 + 1) % 3 = 0 wraps back to the first page.
            // scheduleTimer only posts this task when the adapter has items.
            int next = (mPager.getCurrentItem() + 1) % mPager.getAdapter().getCount();
            mPager.setCurrentItem(next, true);
            // Rescheduling from inside the task keeps the carousel cycling.
            scheduleTimer();
        }
    };

    /**
     * These package-visible view fields are filled by the view injector during super.onCreate.
     */
    ViewPager mPager;

    CirclePageIndicator mPageIndicator;

    TextView mTitleView;

    TextView mAddressView;

    TextView mDescriptionView;

    TextView mWorkingHoursView;

    /**
     * Only set when the franchise has social media, so it stays null otherwise.
     */
    private View mSocialMediaButton;

    FloatingActionButton mFab;

    ViewGroup mInfoContainer;

    ClubDescriptionContainer mDescriptionContainer;

    ImageView mDescriptionCollapsedOverlay;

    /**
     * Callers put these extras on the intent that opens this screen. getClubId reads the id back.
     */
    public static Bundle getIntentExtras(long clubId) {
        Bundle extras = new Bundle();
        extras.putLong(EXTRA_CLUB_ID, clubId);
        return extras;
    }

    /**
     * Null until onClubLoaded. getPhotos and the phone, email, tour, trainer and route handlers
     * read it.
     */
    private FullClub mClub;
    /**
     * Exists only between findLocationImpl and stopLocationUpdate.
     */
    private LocationUpdater mLocationUpdater;
    private AlertDialogFragment mLocationDialog;

    /**
     * The lint check is suppressed because the call goes to a base-class overload that takes
     * layout and navigation arguments, not to onCreate(Bundle).
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are bound here, and this must come before updateFab and the pager setup that use
        // them.
        super.onCreate(savedInstanceState, R.layout.activity_club, NavigationFragment.NavigationItem.NONE, true);

        // mIsDefaultClub is still false, so this draws the unselected star until the club arrives.
        updateFab();

        mAdapter = new ImageAdapter();
        mPager.setAdapter(mAdapter);
        mPageIndicator.setPager(mPager);
        // Any scroll or selection, swiped or automatic, restarts the countdown. A user swipe
        // therefore pushes the next auto-advance six seconds further out.
        mPageIndicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                scheduleTimer();
            }

            @Override
            public void onPageSelected(int position) {
                scheduleTimer();
            }
        });

        mAddressView.setOnClickListener(v -> showRoute());

        // When club change is not allowed, this call is skipped and the fab keeps the visibility
        // it has from the layout.
        if (AccountLogic.isClubChangeAllowed()) {
            mFab.setVisibility(View.VISIBLE);
        }

        // The presenter is attached before the load calls so it has a view to deliver results to.
        attachToPresenter();

        getPresenter().loadClub();
        getPresenter().loadFranchiseSettings();
    }

    /**
     * Stops the photo timer and a pending location request, which would otherwise outlive the
     * screen.
     */
    @Override
    protected void onDestroy() {
        mHandler.removeCallbacks(mTimerTask);
        if (mLocationUpdater != null) {
            mLocationUpdater.stopUpdates();
        }
        super.onDestroy();
    }

    @Override
    protected void applyStyle(ColorSettings colorSettings) {
        super.applyStyle(colorSettings);
        // The base style is applied first, then the fade overlay on the collapsed description gets
        // its themed background.
        ViewUtils.setBackground(mDescriptionCollapsedOverlay, ThemeUtils.getClubDescriptionOverlay());
    }

    private long getClubId() {
        // Without an intent, the stored default club id is used. Otherwise getLong returns 0 if
        // the extras lack the key.
        return getIntent() == null ? Prefs.getLong(R.string.pref_default_club_id) : getIntent().getExtras().getLong(EXTRA_CLUB_ID);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.clubs_activity_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = true;
        switch (item.getItemId()) {
            case R.id.menu_show_map:
                // Opens the map screen for this one club rather than the full list.
                startActivity(ClubsMapActivity.getIntentForSingleClub(this, getClubId()));
                break;
            default:
                res = super.onOptionsItemSelected(item);
        }
        return res;
    }

    private void updateFab() {
        // mutate keeps the tint from affecting other users of the shared drawable, and wrap lets
        // DrawableCompat tint it on older platforms.
        Drawable icon = DrawableCompat.wrap(ViewUtils.getDrawable(this, R.drawable.ic_star_24dp).mutate());
        // Set for both states, then replaced with transparent in the default branch.
        mFab.setColorRippleResId(R.color.light_touch_feedback);

        // The default club gets an accent fill, no ripple and an icon in the button text colour.
        // Any other club gets a white fill and a grey icon.
        if (mIsDefaultClub) {
            mFab.setColorNormal(Prefs.getColorSettings().getAccentColor());
            mFab.setColorPressed(Prefs.getColorSettings().getAccentColor());

            mFab.setColorRipple(Color.TRANSPARENT);

            DrawableCompat.setTint(icon, Prefs.getColorSettings().getButtonTextColor());
        } else {
            mFab.setColorNormal(Color.WHITE);
            mFab.setColorPressedResId(R.color.fab_unselected_pressed);
            mFab.setColorRippleResId(R.color.light_touch_feedback);

            DrawableCompat.setTint(icon, getResources().getColor(R.color.light_54p));
        }

        mFab.setImageDrawable(icon);
    }


    public void onFabClick() {
        // Tapping only turns the default on, and tapping an already-default club does nothing. The
        // star updates before the presenter call, so the UI changes at once.
        if (!mIsDefaultClub) {
            mIsDefaultClub = true;
            updateFab();
            getPresenter().setAsDefaultClub(mIsDefaultClub);
        }
    }

    /**
     * Prefers the high-resolution URL and falls back to the normal one. The result has one entry
     * per photo in pager order, so a pager position indexes the same photo. mClub must already be
     * loaded.
     */
    private List<String> getPhotos() {
        List<String> result = new ArrayList<>();
        for (Photo photo : mClub.photos) {
            result.add(photo.getHigh() != null ? photo.getHigh() : photo.getNormal());
        }
        return result;
    }

    /**
     * Pages the club photos. Each page shows the normal-resolution image and opens the full-screen
     * photo pager at its own position when tapped.
     */
    public class ImageAdapter extends PagerAdapter {

        private final List<Photo> mItems = new ArrayList<>();

        /**
         * The adapter keeps its own list, so later changes to the caller's list do not reach the
         * pager until setItems runs again.
         */
        public void setItems(List<Photo> items) {
            mItems.clear();
            mItems.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final Photo item = mItems.get(position);
            View view = LayoutInflater.from(ClubActivity.this).inflate(R.layout.item_club_photo, container, false);
            ImageView imageView = ButterKnife.findById(view, R.id.image);
            // The carousel loads the normal-resolution image, while the full-screen viewer gets
            // the high-resolution URLs from getPhotos.
            Picasso.with(ClubActivity.this).load(item.getNormal()).into(imageView);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ClubActivity.this, PhotoPagerActivity.class)
                            .putExtras(PhotoPagerActivity.getIntentExtras(getPhotos(), position));
                    startActivity(intent);
                }
            });
            // Under the PagerAdapter contract the page view is added to the container and returned
            // as its key, which isViewFromObject then matches by identity.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            container.removeView((View) view);
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged,
            // so a new photo list replaces the old pages.
            return POSITION_NONE;
        }
    }

    @Override
    protected ClubPresenter createPresenter() {
        return new ClubPresenter(getClubId());
    }

    /**
     * Stores the club first because the click handlers added below read mClub. Each call appends
     * new rows to mInfoContainer.
     */
    public void onClubLoaded(FullClub club) {
        this.mClub = club;
        setTitle(club.club.getTitle());
        mTitleView.setText(club.club.getTitle());
        mAddressView.setText(club.club.getAddress());
        mDescriptionView.setText(club.club.getDescription());

        // The description text is set first so the measurement here sees the full text.
        initDescriptionBehaviour();

        mWorkingHoursView.setText(club.club.getWorkingHours());

        // The club's default flag is read before updateFab so the star matches the loaded club.
        mIsDefaultClub = club.club.isDefaultUserClub();
        mAdapter.setItems(club.photos);
        updateFab();

        // Rows appear in the order they are added: route, phone, email, then the optional tour and
        // social rows, then schedule and trainers.
        addInfoItem(R.drawable.ic_near_me_white_24dp, R.string.show_route).setOnClickListener(v -> showRoute());
        addInfoItem(R.drawable.ic_phone_white_24dp, club.club.getPhone()).setOnClickListener(v -> {
            // ACTION_DIAL with a tel: URI opens the dialer with the number filled in but does not
            // place the call.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", mClub.club.getPhone(), null));
            startActivity(intent);
        });
        addInfoItem(R.drawable.ic_email_white_24dp, club.club.getEmail()).setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", mClub.club.getEmail(), null));
            startActivity(Intent.createChooser(intent, getString(R.string.send_email_chooser_title)));
        });

        // The virtual tour row is added only when the club has a non-empty tour URL.
        if (!TextUtils.isEmpty(club.club.getVirtualTourUrl())) {
            addInfoItem(R.drawable.ic_eye_white_24dp, Config.getClubStringResId(R.string.drawer_virtual_club_tour)).setOnClickListener(v -> {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mClub.club.getVirtualTourUrl()));
                startActivity(browserIntent);
            });
        }

        // Reads mFranchiseSettings, so franchise settings must be present by the time the club
        // arrives.
        if (mFranchiseSettings.getFranchise().hasSocialMedia()) {
            mSocialMediaButton = addInfoItem(R.drawable.ic_emoticon_white_24dp, R.string.we_in_social_media);
            mSocialMediaButton.setOnClickListener(v -> onSocialMediaClicked());
        }

        addInfoItem(R.drawable.ic_calendar_white_24dp, R.string.club_schedule).setOnClickListener(v -> {
            Intent intent = new Intent(this, ScheduleActivity.class).putExtras(ScheduleActivity.getIntentExtras(getClubId()));
            startActivity(intent);
        });

        addInfoItem(R.drawable.ic_account_white_24dp, Config.getTutorStringResId(R.string.club_trainers)).setOnClickListener(v -> {
            Intent intent = new Intent(this, TrainerListActivity.class).putExtras(TrainerListActivity.getIntentExtras(mClub.club.getId(), false));
            startActivity(intent);
        });
    }

    /**
     * Measures the description at full screen width with unbounded height to get its natural
     * height. If the text is taller than the collapsed size, the container is clamped to that size
     * and a tap expands it. For example, a natural height of 600 px against a collapsed size of
     * 200 px clamps it to 200 px. Otherwise the container goes straight to the expanded state.
     */
    private void initDescriptionBehaviour() {
        mDescriptionContainer.setChildrenEnabled(false);
        int width = View.MeasureSpec.makeMeasureSpec(ViewUtils.getScreenWidth(this), View.MeasureSpec.EXACTLY);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mDescriptionContainer.measure(width, height);

        int collapsedHeight = getResources().getDimensionPixelSize(R.dimen.club_description_collapsed_size);
        if (mDescriptionContainer.getMeasuredHeight() > collapsedHeight) {
            mDescriptionContainer.getLayoutParams().height = collapsedHeight;
            mDescriptionContainer.requestLayout();

            mDescriptionContainer.setOnClickListener(v -> expandDescription());
        } else {
            onDescriptionExpanded();
        }
    }


    /**
     * Re-enables the children, removes the fade overlay and applies the expanded bottom margin. It
     * runs once the description is fully shown, whether it never needed collapsing or has just
     * finished expanding.
     */
    private void onDescriptionExpanded() {
        mDescriptionContainer.setChildrenEnabled(true);
        mDescriptionCollapsedOverlay.setVisibility(View.GONE);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mDescriptionContainer.getLayoutParams();
        layoutParams.bottomMargin =
                getResources().getDimensionPixelOffset(R.dimen.club_description_expanded_bottom_margin);

        mDescriptionContainer.requestLayout();
    }

    private void expandDescription() {
        // The listener is cleared first so a second tap cannot start another expansion.
        mDescriptionContainer.setOnClickListener(null);
        ValueAnimator animator = new ValueAnimator().setDuration(DESCRIPTION_ANIMATION_DURATION);
        // Re-measuring at the current width with unbounded height gives the target height for the
        // animation.
        int width = View.MeasureSpec.makeMeasureSpec(mDescriptionContainer.getWidth(), View.MeasureSpec.EXACTLY);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mDescriptionContainer.measure(width, height);
        // Animates from the clamped height to the natural height, for example from 200 px to 600
        // px over 200 ms.
        animator.setIntValues(mDescriptionContainer.getHeight(), mDescriptionContainer.getMeasuredHeight());
        animator.addUpdateListener(valueAnimator -> {
            mDescriptionContainer.getLayoutParams().height = (int) valueAnimator.getAnimatedValue();
            mDescriptionContainer.requestLayout();
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Switching to WRAP_CONTENT after the animation lets later text or width changes
                // resize the container.
                mDescriptionContainer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                mDescriptionContainer.requestLayout();
                onDescriptionExpanded();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.start();
    }

    private View addInfoItem(int icon, int text) {
        return addInfoItem(icon, getString(text));
    }

    private View addInfoItem(int icon, String text) {
        // The row is inflated without attaching, then appended, so rows stack in call order. It is
        // returned so the caller can set its click listener.
        View view = getLayoutInflater().inflate(R.layout.club_info_item, mInfoContainer, false);
        mInfoContainer.addView(view);
        ((ImageView) view.findViewById(R.id.icon)).setImageResource(icon);
        ((TextView) view.findViewById(R.id.text)).setText(text);
        return view;
    }

    /**
     * Sets the star to the state the change finished with, so a false value returns it to the
     * unselected look.
     */
    public void onDefaultClubChangeFinished(boolean isDefaultClub) {
        this.mIsDefaultClub = isDefaultClub;
        updateFab();
    }

    /**
     * Builds a sheet of social networks and hides every entry whose franchise URL is empty, so
     * only configured networks can be picked.
     */
    private void onSocialMediaClicked() {
        BottomSheet sheet = new BottomSheet.Builder(this)
                .title(R.string.we_in_social_media)
                .sheet(R.menu.social_networks_bottom_sheet)
                .listener(item -> {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getSocialMediaUrl(item)));
                    startActivity(browserIntent);
                    return true;
                })
                .darkTheme()
                .build();

        Menu menu = sheet.getMenu();
        if (TextUtils.isEmpty(mFranchiseSettings.getFranchise().getVkUrl())) {
            menu.findItem(R.id.menu_share_vk).setVisible(false);
        }
        if (TextUtils.isEmpty(mFranchiseSettings.getFranchise().getFacebookUrl())) {
            menu.findItem(R.id.menu_share_facebook).setVisible(false);
        }
        if (TextUtils.isEmpty(mFranchiseSettings.getFranchise().getTwitterUrl())) {
            menu.findItem(R.id.menu_share_twitter).setVisible(false);
        }
        if (TextUtils.isEmpty(mFranchiseSettings.getFranchise().getInstagramUrl())) {
            menu.findItem(R.id.menu_share_instagram).setVisible(false);
        }
        sheet.show();
    }

    /**
     * Maps a sheet item to its franchise URL. Any other id throws, since the sheet offers only
     * these four entries.
     */
    private String getSocialMediaUrl(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_share_facebook:
                return mFranchiseSettings.getFranchise().getFacebookUrl();
            case R.id.menu_share_twitter:
                return mFranchiseSettings.getFranchise().getTwitterUrl();
            case R.id.menu_share_vk:
                return mFranchiseSettings.getFranchise().getVkUrl();
            case R.id.menu_share_instagram:
                return mFranchiseSettings.getFranchise().getInstagramUrl();
            default:
                throw new RuntimeException();
        }
    }

    /**
     * Removing the pending task first keeps at most one countdown queued. With no photos nothing
     * is posted, so the carousel stays still.
     */
    private void scheduleTimer() {
        mHandler.removeCallbacks(mTimerTask);
        if (mAdapter.getCount() > 0) {
            mHandler.postDelayed(mTimerTask, PAGE_CHANGE_INTERVAL);
        }
    }

    /**
     * Needs at least one of the two routing apps. Without either, a dialog asks the user to
     * install one and the flow stops. Otherwise location updates start once fine location
     * permission is held or granted.
     */
    private void showRoute() {
        if (!Utils.isAppInstalled(GOOGLE_ROUTE_PACKAGE) && !Utils.isAppInstalled(YANDEX_ROUTE_PACKAGE)) {
            new AlertDialogFragment.AlertDialogBuilder(this)
                    .setMessage(R.string.install_routing_app)
                    .setPositiveButtonText(R.string.ok)
                    .build().show(getSupportFragmentManager(), null);
            return;
        }

        if (Config.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            getPresenter().startLocationUpdate();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_PERMISSION_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION_LOCATION:
                // One permission was requested, so exactly one result is expected. A denial or an
                // empty result, such as after a cancelled prompt, does nothing.
                if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getPresenter().startLocationUpdate();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Clears any earlier updater and dialog first. With GPS running, it starts a LocationUpdater
     * behind a non-cancelable progress dialog. With GPS off, it only shows a dialog asking the
     * user to enable it.
     */
    void findLocationImpl() {
        stopLocationUpdate();
        if (MobiFitnessApplication.getInstance().isGpsRunning()) {
            mLocationUpdater = new LocationUpdater(this, this);
            mLocationDialog = new AlertDialogFragment.AlertDialogBuilder(getActivity())
                    .setMessage(R.string.obtaining_location)
                    .setNegativeButtonText(R.string.cancel)
                    .setCancelable(false)
                    .build();
            mLocationDialog.show(getSupportFragmentManager(), null);
        } else {
            mLocationDialog = new AlertDialogFragment.AlertDialogBuilder(getActivity())
                    .setMessage(R.string.enable_gps_for_obtaining_location_message)
                    .setNegativeButtonText(R.string.ok)
                    .setCancelable(true)
                    .build();
            mLocationDialog.show(getSupportFragmentManager(), null);
        }
    }

    /**
     * Both parts are null-checked and cleared, so this can run repeatedly or before any request.
     */
    private void stopLocationUpdate() {
        if (mLocationUpdater != null) {
            mLocationUpdater.stopUpdates();
            mLocationUpdater = null;
        }
        if (mLocationDialog != null) {
            mLocationDialog.dismiss();
            mLocationDialog = null;
        }
    }

    @Override
    public void onLocationObtained(Location location) {
        LogHelper.d(TAG, "location obtained " + location);
        // The first fix ends updates and dismisses the progress dialog before the route choice
        // appears.
        stopLocationUpdate();
        BottomSheet sheet = new BottomSheet.Builder(this)
                .sheet(R.menu.route_bottom_sheet)
                .listener(item -> {
                    switch (item.getItemId()) {
                        case R.id.menu_route_google:
                            // Locale.US keeps the dot as decimal separator, so 55.75 never becomes
                            // 55,75 in the URL on devices with another locale.
                            String url = String.format(Locale.US,
                                    "http://maps.google.com/maps?saddr=%f,%f&daddr=%f,%f",
                                    location.getLatitude(), location.getLongitude(),
                                    mClub.club.getLatitude(), mClub.club.getLongitude());
                            // setPackage sends the directions URL to the Google Maps app rather
                            // than letting another handler take it.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(GOOGLE_ROUTE_PACKAGE);
                            startActivity(intent);
                            break;
                        case R.id.menu_route_yandex:
                            // The navigator's route action takes start and end coordinates as
                            // separate latitude and longitude extras.
                            Intent yandexIntent = new Intent("ru.yandex.yandexnavi.action.BUILD_ROUTE_ON_MAP")
                                    .setPackage(YANDEX_ROUTE_PACKAGE)
                                    .putExtra("lat_from", location.getLatitude())
                                    .putExtra("lon_from", location.getLongitude())
                                    .putExtra("lat_to", mClub.club.getLatitude())
                                    .putExtra("lon_to", mClub.club.getLongitude());
                            startActivity(yandexIntent);
                            break;
                        default:
                            throw new RuntimeException();
                    }
                    return true;
                })
                .darkTheme()
                .build();
        Menu menu = sheet.getMenu();
        // Entries for routing apps that are not installed are hidden. showRoute already required
        // at least one of them.
        if (!Utils.isAppInstalled(GOOGLE_ROUTE_PACKAGE)) {
            menu.findItem(R.id.menu_route_google).setVisible(false);
        }
        if (!Utils.isAppInstalled(YANDEX_ROUTE_PACKAGE)) {
            menu.findItem(R.id.menu_route_yandex).setVisible(false);
        }
        sheet.show();
    }

    @Override
    public void onLocationUpdateFailed() {
        stopLocationUpdate();
        // The failure path also dismisses the progress dialog through stopLocationUpdate before
        // the toast.
        Toast.makeText(getActivity(), R.string.could_not_obtain_location, Toast.LENGTH_LONG).show();
    }
}
