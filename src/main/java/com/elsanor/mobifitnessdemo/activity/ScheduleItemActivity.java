/*
 * Shows one schedule item, picked by the id stored in the launch intent, and lets the user mark it
 * as a favourite, share it, add it to the calendar and make or cancel a pre-entry reservation.
 * onCreate shows the loading state and asks the presenter to load the item. onItemLoaded then
 * rebuilds the info list, the change notice, the favourite button and the pre-entry block from
 * mItem, and onItemLoadingError shows the error view instead. Favourite toggles, reminder saves
 * and reservation cancels go through the presenter, and onUpdatedUserSchedule,
 * onUserScheduleUpdateFailed and onReserveCanceled handle the outcomes. Results from the pre-entry
 * and share screens arrive in onActivityResult, where a successful share can award points through
 * the presenter.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.models.ColorSettings;
import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.database.ScheduleItem;
import com.elsanor.mobifitnessdemo.database.Trainer;
import com.elsanor.mobifitnessdemo.dialogs.AlertDialogFragment;
import com.elsanor.mobifitnessdemo.dialogs.PromptDialogFragment;
import com.elsanor.mobifitnessdemo.dialogs.fullscreen.ReserveConfirmedDialogFragment;
import com.elsanor.mobifitnessdemo.fragment.NavigationFragment;
import com.elsanor.mobifitnessdemo.logic.IntegrationLogic;
import com.elsanor.mobifitnessdemo.logic.PreEntryLogic;
import com.elsanor.mobifitnessdemo.logic.ScheduleChangeLogic;
import com.elsanor.mobifitnessdemo.logic.ShareLogic;
import com.elsanor.mobifitnessdemo.snackbar.Snackbar;
import com.elsanor.mobifitnessdemo.utils.CircleTransform;
import com.elsanor.mobifitnessdemo.utils.ErrorUtils;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.SettingsWrapper;
import com.elsanor.mobifitnessdemo.utils.ThemeUtils;
import com.elsanor.mobifitnessdemo.utils.TimeUtils;
import com.elsanor.mobifitnessdemo.utils.Utils;
import com.elsanor.mobifitnessdemo.utils.ViewStateSwitcher;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;
import com.melnykov.fab.FloatingActionButton;
import com.squareup.picasso.Picasso;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;

/**
 * Besides the view callbacks the presenter uses, it handles the Facebook share, alert, prompt and
 * reserve-confirmed dialog callbacks. The prompt positive and alert negative callbacks do nothing.
 */
public class ScheduleItemActivity extends BaseMvpActivity<ScheduleItemPresenter>
        implements FacebookShareController.FacebookShareListener,
        AlertDialogFragment.AlertDialogListener, PromptDialogFragment.PromptDialogListener,
        ReserveConfirmedDialogFragment.ReserveConfirmedDialogListener {

    /**
     * getIntentExtras writes the item id under this key and createPresenter reads it back.
     */
    private static final String EXTRA_ITEM_ID = "item_id";
    /**
     * onActivityResult matches this code to react to the pre-entry screen started by preEntry.
     */
    private static final int REQUEST_PRE_ENTRY = 2;

    /**
     * Switches the content container between the loading, error and main states. initStateSwitcher
     * creates it, and it must exist before onCreate calls switchToLoading.
     */
    private ViewStateSwitcher mStateSwitcher;
    @InjectView(R.id.workoutName)
    TextView mWorkoutName;
    @InjectView(R.id.roomName)
    TextView mRoomName;
    @InjectView(R.id.priceInfo)
    TextView mPriceInfo;
    /**
     * Holds every row onItemLoaded builds. It is emptied at the start of each load so that a
     * reload replaces the rows instead of adding a second set.
     */
    @InjectView(R.id.infoContainer)
    ViewGroup mInfoContainer;
    @InjectView(R.id.fab)
    FloatingActionButton mFab;
    @InjectView(R.id.changeContainer)
    View mChangeContainer;
    @InjectView(R.id.changeHeader)
    TextView mChangeHeader;
    @InjectView(R.id.changeDescription)
    TextView mChangeDescription;
    /**
     * The favourite state shown on the fab. onFabClick flips it before the presenter reports back,
     * and a load or a failed update resets it from mItem.isSubscribed().
     */
    private boolean mIsSubscribed;
    /**
     * Created on the first Facebook share and null until then, so onActivityResult checks it
     * before forwarding results.
     */
    private FacebookShareController mFacebookShareController;
    /**
     * Null until the first load finishes. The menu and fab handlers check it so a tap during
     * loading does nothing.
     */
    private ScheduleItem mItem;
    /**
     * Tint for the info row icons, read from Prefs on each load before any row is added, because
     * addInfoItem uses it.
     */
    private int mIconColor;
    /**
     * The three pre-entry views are assigned only when addPreEntryView inflates the block.
     * updatePreEntryView touches them only under the same isPreEntryEnabled check.
     */
    private TextView preEntryText;
    private Button preEntryButton;
    private ImageView preEntryIcon;

    /**
     * Builds the extras a caller puts on the intent that opens this screen. createPresenter reads
     * the id back from them.
     */
    public static Bundle getIntentExtras(long itemId) {
        Bundle extras = new Bundle();
        extras.putLong(EXTRA_ITEM_ID, itemId);
        return extras;
    }

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onCreate(Bundle savedInstanceState) {
        // Calls the base class overload that takes the layout, the navigation item NONE and a
        // flag, instead of the plain super.onCreate, which is why MissingSuperCall is suppressed.
        super.onCreate(savedInstanceState, R.layout.activity_schedule_item,
                NavigationFragment.NavigationItem.NONE, true);
        // With no intent there is no item id, so the screen closes. createPresenter falls back to
        // id 0 for the same case.
        if (getIntent() == null) {
            finish();
            return;
        }

        // Replaces only the left content inset of the toolbar with a dimension and keeps the
        // current right inset.
        getToolbar().setContentInsetsAbsolute(
                getResources().getDimensionPixelSize(R.dimen.schedule_item_toolbar_left_inset),
                getToolbar().getContentInsetRight());

        // The switcher must exist before switchToLoading. attachToPresenter runs before loadItem,
        // so the load starts only once the presenter is attached.
        initStateSwitcher();
        mStateSwitcher.switchToLoading(false);
        attachToPresenter();

        getPresenter().loadItem();
    }

    @Override
    protected void applyStyle(ColorSettings colorSettings) {
        super.applyStyle(colorSettings);
        // Gives the title block under the toolbar the franchise primary colour, so it matches the
        // toolbar that the base class styles.
        findViewById(R.id.titleContainer).setBackgroundColor(colorSettings.getPrimaryColor());
    }

    /**
     * This and the next two overrides turn off toolbar elevation and the separate shadow view and
     * name titleContainer as the view above the toolbar shadow. The base class decides how they
     * are applied.
     */
    @Override
    protected boolean toolbarHasElevation() {
        return false;
    }

    @Override
    protected boolean hasShadowView() {
        return false;
    }

    @Override
    protected int getViewAboveToolbarShadow() {
        return R.id.titleContainer;
    }

    @Override
    protected ScheduleItemPresenter createPresenter() {
        // Uses id 0 when there is no intent. onCreate finishes the activity in that case.
        return new ScheduleItemPresenter(getIntent() == null ? 0 : getIntent().getExtras().getLong(EXTRA_ITEM_ID));
    }

    private void initStateSwitcher() {
        // The retry action on the standard error view shows loading again and repeats loadItem, so
        // it leads back to onItemLoaded or onItemLoadingError.
        mStateSwitcher = ViewStateSwitcher.createStandardSwitcher(this, R.id.contentContainer, true);
        ViewStateSwitcher.addStandardErrorView(mStateSwitcher,
                () -> {
                    mStateSwitcher.switchToLoading(true);
                    getPresenter().loadItem();
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.schedule_item_activity_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The calendar entry counts as handled even when mItem is still null and nothing happens.
        // Other items go to the base class.
        boolean ret = true;
        switch (item.getItemId()) {
            case R.id.menu_add_to_calendar:
                if (mItem != null) {
                    Utils.startCalendarInsertEvent(this, mItem.getId());
                    // Points are requested under the "reminder" key right after the calendar
                    // insert is started, without waiting for any result from it.
                    getPresenter().addPoints("reminder");
                }
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    private void updateFab() {
        // When favourites are disabled the fab is hidden and none of the colouring below runs.
        if (Config.isAddFavouritesEnabled()) {
            Drawable icon = DrawableCompat.wrap(
                    ViewUtils.getDrawable(this, R.drawable.ic_star_24dp).mutate());
            mFab.setColorRippleResId(R.color.light_touch_feedback);
            // A subscribed item gets accent fill and pressed colours with the button text colour
            // on the star. Otherwise the fab is white with a grey star.
            if (mIsSubscribed) {
                mFab.setColorNormal(Prefs.getColorSettings().getAccentColor());
                mFab.setColorPressed(ThemeUtils.getPressedAccentColor());
                DrawableCompat.setTint(icon, Prefs.getColorSettings().getButtonTextColor());
            } else {
                mFab.setColorNormal(Color.WHITE);
                mFab.setColorPressedResId(R.color.fab_unselected_pressed);
                DrawableCompat.setTint(icon, getResources().getColor(R.color.light_54p));
            }
            mFab.setImageDrawable(icon);
        } else {
            mFab.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.fab)
    public void onFabClick() {
        // Updates the fab at once, before the presenter confirms the change.
        // onUserScheduleUpdateFailed restores the state from mItem if the change fails.
        if (mItem != null) {
            mIsSubscribed = !mIsSubscribed;
            updateFab();

            getPresenter().toggleUserSchedule(mItem);
        }
    }

    void onUserScheduleUpdateFailed() {
        // mItem still holds the state from before the toggle, so this undoes the optimistic flip
        // made in onFabClick.
        mIsSubscribed = mItem.isSubscribed();
        updateFab();
        showSnackbar(R.string.message_user_schedule_update_failed);
    }

    void onUpdatedUserSchedule(ScheduleItem item) {
        // Takes the updated item and keeps mIsSubscribed as the user set it. The pre-entry block
        // is refreshed because its state depends on the new item.
        mItem = item;
        updateFab();
        updatePreEntryView();
    }

    void onItemLoaded(ScheduleItem item) {
        // Reloads happen after a retry, a reservation cancel or a confirmed reservation, so the
        // old rows are cleared first.
        mInfoContainer.removeAllViews();
        mItem = item;

        // Favourite state comes from the item's subscription.
        mIsSubscribed = mItem.isSubscribed();
        mIconColor = Prefs.getColorSettings().getIconColor();
        // The title is the item date in the current time zone, written as an abbreviated weekday,
        // an unpadded day and an abbreviated month.
        setTitle(mItem.getDateInCurrentTimeZone().toString("E, d MMM"));
        mWorkoutName.setText(mItem.getWorkout().getTitle());
        // The room title, or empty text when there is no room. The divider is added before the age
        // only when a room title is already there, so an item with only an age shows just the age.
        mRoomName.setText((item.getRoom() == null ? "" : item.getRoom().getTitle()));
        if (!TextUtils.isEmpty(item.getAge())) {
            if (item.getRoom() != null) {
                mRoomName.append(getString(R.string.schedule_item_room_divider) + " ");
            }
            mRoomName.append(item.getAge());
        }
        if (mItem.getPrice() != null) {
            // The price is cut to an int before formatting, and the string template depends on the
            // Lollipop check in Config.
            mPriceInfo.setText(getString(Config.hasLollipop() ? R.string.schedule_item_info_price_template : R.string.amount_template, mItem.getPrice().intValue()));
        }

        initChangeView();

        // The time range row shows the pre-entry note only for items that require pre-entry. A
        // null info makes addInfoItem drop the note view.
        addInfoItem(R.drawable.ic_timelapse_grey600_24dp, getTimePeriod(),
                (item.isPreEntry() ? getString(R.string.requires_pre_entry) : null), false);

        if (mItem.getTrainers() != null && !mItem.getTrainers().isEmpty()) {
            for (Trainer trainer : mItem.getTrainers()) {
                // Each trainer row carries the trainer id as its tag. The click listener reads the
                // tag back and unboxes it to a long for TrainerDetailsActivity.
                addTrainerInfo(trainer.getCoverPhotoUrl(), trainer.getName(), trainer.getPost(),
                        trainer.getId(), true)
                        .setOnClickListener((v) ->
                                startActivity(new Intent(this, TrainerDetailsActivity.class)
                                .putExtras(TrainerDetailsActivity.getIntentExtras((long) v.getTag()))));
            }
        }

        if (!TextUtils.isEmpty(item.getLevel())) {
            addInfoItem(R.drawable.ic_person_white_24dp,
                    getString(R.string.schedule_item_room_level_template, item.getLevel()));
        }
        if (item.isCommercial()) {
            addInfoItem(R.drawable.ic_commercial_24dp, getString(R.string.commercial_class));
        }
        if (item.isFirstFree()) {
            addInfoItem(R.drawable.ic_bullhorn_24dp, getString(R.string.is_first_free_class));
        }
        if (item.isPopular()) {
            addInfoItem(R.drawable.ic_thumb_up_outline_24dp, getString(R.string.popular_class));
        }
        // The order of the steps sets the row order: share block, pre-entry block, a divider, the
        // workout type, then the description.
        addShareButtons();
        addPreEntryView();
        ViewUtils.addDivider(mInfoContainer);
        addInfoItem(R.drawable.ic_tag_text_outline_grey600_24dp, item.getWorkout().getType());
        if (!TextUtils.isEmpty(mItem.getWorkout().getDescription())) {
            ((TextView) addInfoItem(R.drawable.ic_information_grey600_24dp, mItem.getWorkout().getDescription())
                    .findViewById(R.id.text)).setTextIsSelectable(true);
        }
        // The fab is coloured only after mIsSubscribed is set above. Then the filled content
        // replaces the loading or error view.
        updateFab();
        mStateSwitcher.switchToMain(true);
    }

    void onItemLoadingError(Throwable error) {
        // The error text comes from ErrorUtils for this throwable, and the retry action set in
        // initStateSwitcher stays available.
        mStateSwitcher.setErrorText(ErrorUtils.getErrorMessageText(error));
        mStateSwitcher.switchToError(true);
    }

    private void initChangeView() {
        // Without a change the whole notice is hidden. With one, the header appears only for
        // non-silent changes and the description only when its text is not empty.
        if (mItem.getChange() == null) {
            mChangeContainer.setVisibility(View.GONE);
        } else {
            mChangeContainer.setVisibility(View.VISIBLE);
            if (!mItem.getChange().isSilent()) {
                Drawable icon = ViewUtils.getTintedDrawable(this,
                        R.drawable.ic_alert_octagon_black_24dp, Prefs.getColorSettings().getWarningDarkColor());
                mChangeHeader.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
                mChangeHeader.setText(ScheduleChangeLogic.getChangeAnnouncement(mItem.getChange()));
            }
            mChangeHeader.setVisibility(mItem.getChange().isSilent() ? View.GONE : View.VISIBLE);
            String description = ScheduleChangeLogic.getChangeDescriptionText(mItem);
            if (!TextUtils.isEmpty(mItem.getChange().getNote())) {
                // Adds the change note to the description and trims the result. For example, an
                // empty description with note "Moved" gives " Moved", which trims to "Moved".
                description = (description + " " + mItem.getChange().getNote()).trim();
            }
            mChangeDescription.setText(description);
            mChangeDescription.setVisibility(TextUtils.isEmpty(description) ? View.GONE : View.VISIBLE);
        }
    }

    private String getTimePeriod() {
        String start = TimeUtils.formatScheduleTime(mItem.getDateInCurrentTimeZone());
        String end = TimeUtils.formatScheduleTime(mItem.getEndTimeInCurrentTimeZone());
        // Start and end times in the current time zone, formatted by TimeUtils and joined as
        // "start - end".
        return start + " - " + end;
    }

    private View addInfoItem(int iconResId, String text) {
        // A plain row with no secondary line and no touch background.
        return addInfoItem(iconResId, text, null, false);
    }

    private View addInfoItem(int iconResId, String text, String info, boolean clickable) {
        // The row is inflated against the container without attaching, so it gets the container's
        // layout params, and is then added explicitly.
        ViewGroup infoItem = (ViewGroup) getLayoutInflater().inflate(R.layout.item_icon_text_warning, mInfoContainer, false);
        mInfoContainer.addView(infoItem);

        ((ImageView) infoItem.findViewById(R.id.icon)).setImageDrawable(ViewUtils.getTintedDrawable(this, iconResId, mIconColor));
        ((TextView) infoItem.findViewById(R.id.text)).setText(text);
        TextView infoTextView = (TextView) infoItem.findViewById(R.id.info);
        infoTextView.setText(info);
        // An empty info line has its view removed instead of left blank. A row that is not
        // clickable loses its background, so it shows no touch feedback.
        if (TextUtils.isEmpty(info)) infoItem.removeView(infoTextView);
        if (!clickable) infoItem.setBackgroundResource(0);
        return infoItem;
    }

    private View addTrainerInfo(String url, String name, String post, long trainerId,
                                boolean clickable) {
        // Builds one trainer row and appends it to the info container. The returned view lets the
        // caller attach a click listener.
        ViewGroup trainerInfo = (ViewGroup) getLayoutInflater().inflate(R.layout.schedule_info_trainer, mInfoContainer, false);
        mInfoContainer.addView(trainerInfo);

        // With an empty url no image is requested and the icon keeps the layout's default.
        // Otherwise Picasso shows the placeholder and then the photo cut to a circle.
        if (!TextUtils.isEmpty(url)) {
            Picasso.with(this).load(Uri.parse(url))
                    .placeholder(R.drawable.ic_trainer_placeholder)
                    .transform(new CircleTransform())
                    .into((ImageView) trainerInfo.findViewById(R.id.icon));
        }
        ((TextView) trainerInfo.findViewById(R.id.text)).setText(name);
        TextView infoTextView = (TextView) trainerInfo.findViewById(R.id.info);
        // An empty post hides the secondary line instead of removing it, as addInfoItem does.
        if (TextUtils.isEmpty(post)) {
            infoTextView.setVisibility(View.GONE);
        } else {
            infoTextView.setText(post);
        }
        if (!clickable) {
            trainerInfo.setBackgroundResource(0);
        } else {
            // The tag is set only for clickable rows, and it is what the click listener in
            // onItemLoaded reads.
            trainerInfo.setTag(trainerId);
        }

        return trainerInfo;
    }

    private void addShareButtons() {
        // The share block appears only when social networks are enabled. When points are disabled
        // the intro text is replaced with a version for that case.
        if (Config.isSocialNetworksEnabled()) {
            ViewUtils.addDivider(mInfoContainer);
            TextView shareText = (TextView) getLayoutInflater().inflate(R.layout.schedule_item_share_text, mInfoContainer, false);
            if (!Config.isPointsEnabled()) {
                shareText.setText(R.string.schedule_item_share_text_no_points);
            }
            mInfoContainer.addView(shareText);

            View buttons = getLayoutInflater().inflate(R.layout.share_buttons, mInfoContainer, false);
            mInfoContainer.addView(buttons);
            // The margins are set after addView, on the params the container created during
            // inflation, and requestLayout applies them.
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) buttons.getLayoutParams();
            final int margin = getResources().getDimensionPixelSize(R.dimen.schedule_item_share_buttons_vertical_margin);
            lp.topMargin = margin;
            lp.bottomMargin = margin;
            lp.leftMargin = getResources().getDimensionPixelSize(R.dimen.list_content_left_margin);
            buttons.requestLayout();

            buttons.findViewById(R.id.fb_button).setOnClickListener((v) -> shareToFacebook());
            buttons.findViewById(R.id.vk_button).setOnClickListener((v) -> shareToVk());
            buttons.findViewById(R.id.tw_button).setOnClickListener((v) -> shareToTwitter());
            // SMS and email pass a null hashtag, which getShareMessageText turns into an empty
            // string. The Instagram button is hidden on this screen.
            buttons.findViewById(R.id.sms_button).setOnClickListener(
                    (v) -> ShareLogic.shareSms(this, getString(R.string.share_email_schedule_item_title)
                            + "\n" + getShareMessageText(null)));
            buttons.findViewById(R.id.email_button).setOnClickListener(
                    (v) -> ShareLogic.shareEmail(this, getString(R.string.share_email_schedule_item_title),
                            getShareMessageText(null), null));
            buttons.findViewById(R.id.inst_button).setVisibility(View.GONE);
        }
    }

    private void shareToVk() {
        // Shares the message with the VK hashtag from the settings wrapper. The result comes back
        // in onActivityResult under ShareLogic.REQUEST_SHARE_VK.
        ShareLogic.shareVk(this, VkShareActivity.getIntentExtras(getShareMessageText(
                new SettingsWrapper(mFranchiseSettings).getVkHashTag()), null));
    }

    private void addPreEntryView() {
        // The divider is added only with the block, so items without pre-entry get no extra
        // divider. The views are looked up before updatePreEntryView uses them.
        if (PreEntryLogic.isPreEntryEnabled(mFranchiseSettings, mItem)) {
            View preEntryView = getLayoutInflater().inflate(R.layout.schedule_item_pre_entry, mInfoContainer, false);
            ViewUtils.addDivider(mInfoContainer);
            mInfoContainer.addView(preEntryView);
            preEntryButton = ButterKnife.findById(preEntryView, R.id.preEntryButton);
            preEntryText = ButterKnife.findById(preEntryView, R.id.preEntryText);
            preEntryIcon = ButterKnife.findById(preEntryView, R.id.preEntryIcon);
            updatePreEntryView();
        }
    }

    private void updatePreEntryView() {
        if (PreEntryLogic.isPreEntryEnabled(mFranchiseSettings, mItem)) {
            // All three views are hidden first, so each state shows only what it needs. The checks
            // run in order: reserved wins, then starts later, running and ended. When none
            // matches, everything stays hidden.
            preEntryButton.setVisibility(View.GONE);
            preEntryText.setVisibility(View.GONE);
            preEntryIcon.setVisibility(View.GONE);
            if (PreEntryLogic.isPreEntryEnabled(mFranchiseSettings, mItem)) {
                if (PreEntryLogic.isReserved(mItem)) {
                    showPreEntryOnReserved();
                } else if (PreEntryLogic.isPreEntryStartsLater(mItem)) {
                    showPreEntryNotifyOnStart();
                } else if (PreEntryLogic.isPreEntryRunning(mItem)) {
                    showPreEntryRunning();
                } else if (PreEntryLogic.isPreEntryEnded(mItem)) {
                    showPreEntryEnded();
                }
            }
        }
    }

    private void showPreEntryEnded() {
        preEntryText.setVisibility(View.VISIBLE);
        preEntryText.setText(R.string.schedule_pre_entry_ended);
    }

    private void showPreEntryRunning() {
        // With a known slot count, a positive count shows the count and a register button, and
        // zero or less shows the full message and no button. With no count, only the register
        // button is shown.
        if (mItem.getAvailableSlots() != null) {
            preEntryText.setVisibility(View.VISIBLE);
            preEntryText.setText(mItem.getAvailableSlots() > 0
                    ? getString(R.string.schedule_item_info_available_slots_template, mItem.getAvailableSlots())
                    : getString(R.string.schedule_item_info_available_slots_over));
            if (mItem.getAvailableSlots() > 0) {
                preEntryButton.setVisibility(View.VISIBLE);
                preEntryButton.setText(R.string.schedule_pre_entry_register);
                preEntryButton.setOnClickListener((v) -> preEntry());
            } else {
                preEntryButton.setVisibility(View.GONE);
            }
        } else {
            preEntryButton.setVisibility(View.VISIBLE);
            preEntryButton.setText(R.string.schedule_pre_entry_register);
            preEntryButton.setOnClickListener((v) -> preEntry());
        }
    }

    private void showPreEntryNotifyOnStart() {
        // If a reminder was already asked for, only the reminder info with the start time is
        // shown. Otherwise the start time is shown with a button that asks for a reminder.
        boolean needsNotification = PreEntryLogic.isNotifyEntryStartedNeeded(mItem);
        if (needsNotification) {
            preEntryText.setVisibility(View.VISIBLE);
            preEntryText.setText(String.format(
                    getString(R.string.schedule_pre_entry_reminder_info),
                    getRegistrationStartsText()));
        } else {
            preEntryText.setVisibility(View.VISIBLE);
            preEntryText.setText(getRegistrationStartsText());
            preEntryButton.setVisibility(View.VISIBLE);
            preEntryButton.setText(R.string.schedule_pre_entry_remind);
            preEntryButton.setOnClickListener((v) -> addReminder());
        }
    }

    private void showPreEntryOnReserved() {
        preEntryText.setVisibility(View.VISIBLE);
        preEntryText.setText(R.string.schedule_pre_entry_register_done);
        // The cancel button appears only when PreEntryLogic allows cancellation under the
        // franchise's reserve cancellation setting. Otherwise it stays hidden from the reset in
        // updatePreEntryView.
        if (PreEntryLogic.isCancellationAvailable(mItem,
                mFranchiseSettings.getFranchise().getReserveCancellation())) {
            preEntryButton.setVisibility(View.VISIBLE);
            preEntryButton.setText(R.string.schedule_pre_entry_cancel_reserve);
            preEntryButton.setOnClickListener((v) -> cancelReserve());
        }
    }

    private void addReminder() {
        // Sets the flag on the local item and has the presenter save it. The view is refreshed at
        // once, so the block switches to the reminder info before the save finishes.
        mItem.setNotifyPreEntryStarted(true);
        getPresenter().saveItem(mItem);
        updatePreEntryView();
        Snackbar.with(this).message(R.string.saved).show();
    }

    private void preEntry() {
        // The result arrives in onActivityResult under REQUEST_PRE_ENTRY.
        startActivityForResult(PreEntryActivity.createSimpleIntent(this, mItem.getId()),
                REQUEST_PRE_ENTRY);
    }

    /**
     * DIALOG_CANCEL_RESERVE is the request code onPositiveButtonClicked checks to cancel the
     * reservation.
     */
    private void cancelReserve() {
        new AlertDialogFragment.AlertDialogBuilder(getActivity())
                .setRequestCode(DIALOG_CANCEL_RESERVE)
                .setMessage(getString(R.string.dialog_cancel_reserve_message))
                .setPositiveButtonText(R.string.confirm)
                .setNegativeButtonText(R.string.cancel)
                .build()
                .show(getSupportFragmentManager(), null);
    }

    @Override
    public void onPromptDialogPositive(int requestCode, String inputData, Bundle extrasBundle) {

    }

    @Override
    public void onPositiveButtonClicked(int requestCode, Bundle extrasBundle) {
        // Only the cancel-reserve confirmation acts. The presenter cancels the reservation, and
        // onReserveCanceled handles the outcome.
        if (requestCode == DIALOG_CANCEL_RESERVE) {
            getPresenter().cancelReserve(mItem);
        }
    }

    @Override
    public void onNegativeButtonClicked(int requestCode, Bundle extrasBundle) {

    }

    private String getRegistrationStartsText() {
        // The pre-entry start in the current time zone, as a "dd/MM/yyyy" date and a time from
        // TimeUtils, filled into the starts-at template.
        return getString(
                R.string.schedule_pre_entry_starts_at,
                mItem.getPreEntryStartDateInCurrentTimeZone().toString("dd/MM/yyyy"),
                TimeUtils.formatScheduleTime(mItem.getPreEntryStartDateInCurrentTimeZone()));
    }

    private void shareToFacebook() {
        // Creates the controller on first use, with this activity as both context and listener. It
        // then shows the dialog with the franchise site url, the message without a hashtag and the
        // workout title.
        if (mFacebookShareController == null) {
            mFacebookShareController = new FacebookShareController(this, this);
        }
        mFacebookShareController.showShareDialog(
                mFranchiseSettings.getFranchise().getSiteUrl(),
                getShareMessageText(""),
                mItem.getWorkout().getTitle(),
                null
        );
    }

    private void shareToTwitter() {
        // Same as the VK share but with the Twitter hashtag. The result returns under
        // ShareLogic.REQUEST_SHARE_TWITTER.
        ShareLogic.shareTwitter(this, TwitterShareActivity.getIntentExtras(getShareMessageText(
                new SettingsWrapper(mFranchiseSettings).getTwitterHashTag()), null));
    }

    @SuppressLint("SimpleDateFormat")
    private String getShareMessageText(String hashTag) {
        // A null hashtag becomes empty text, and a null franchise title becomes an empty name, so
        // the template never receives null.
        if (hashTag == null) hashTag = "";
        DateTime itemDate = mItem.getDateInCurrentTimeZone();
        // The lowercased weekday phrase, a space, then the date as "dd/MM".
        String dayName = getWeekDay(itemDate).toLowerCase() + " " +
                mItem.getDateInCurrentTimeZone()
                        .toString("dd/MM");
        String itemTime = TimeUtils.formatScheduleTime(mItem.getDateInCurrentTimeZone());
        String franchiseName = "";
        if (mFranchiseSettings.getFranchise().getTitle() != null) {
            franchiseName = mFranchiseSettings.getFranchise().getTitle();
        }

        // Tuesday has its own message template
        return getString(
                itemDate.getDayOfWeek() == DateTimeConstants.TUESDAY ? R.string.share_workout_message_tuesday
                        : R.string.share_workout_message,
                dayName, itemTime, mItem.getWorkout().getTitle(), franchiseName, hashTag);
    }

    private String getWeekDay(DateTime itemDate) {
        // Joda's getDayOfWeek gives MONDAY through SUNDAY, and each one is listed, so the default
        // branch is not reached.
        switch (itemDate.getDayOfWeek()) {
            case DateTimeConstants.MONDAY:
                return getString(R.string.on_week_day_monday);
            case DateTimeConstants.TUESDAY:
                return getString(R.string.on_week_day_tuesday);
            case DateTimeConstants.WEDNESDAY:
                return getString(R.string.on_week_day_wednesday);
            case DateTimeConstants.THURSDAY:
                return getString(R.string.on_week_day_thursday);
            case DateTimeConstants.FRIDAY:
                return getString(R.string.on_week_day_friday);
            case DateTimeConstants.SATURDAY:
                return getString(R.string.on_week_day_saturday);
            case DateTimeConstants.SUNDAY:
                return getString(R.string.on_week_day_sunday);
            default:
                throw new RuntimeException();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to the Facebook controller first, if one exists, before the
        // request-specific handling below.
        if (mFacebookShareController != null) {
            mFacebookShareController.onActivityResult(requestCode, resultCode, data);
        }
        switch (requestCode) {
            case REQUEST_PRE_ENTRY:
                if (resultCode == RESULT_OK) {
                    // A positive reserve cancellation setting shows a confirmation dialog that
                    // cannot be dismissed, and its continue callback does the follow-up. Otherwise
                    // a snackbar is shown and onReserveConfirmedContinue is called directly with
                    // the same code.
                    if (mFranchiseSettings.getFranchise().getReserveCancellation() != null
                            && mFranchiseSettings.getFranchise().getReserveCancellation() > 0) {
                        new ReserveConfirmedDialogFragment.ReserveConfirmedDialogBuilder(this)
                                .setRequestCode(6)
                                .setCancelable(false)
                                .build()
                                .show(getSupportFragmentManager(), null);
                    } else {
                        Snackbar.with(this).message(R.string.reserve_successfully_message).show();
                        onReserveConfirmedContinue(6);
                    }
                }
                return;
            // VK and Twitter share results. Points are awarded only when the returned extras set
            // RESULT_SHOULD_GIVE_POINTS.
            case ShareLogic.REQUEST_SHARE_VK:
            case ShareLogic.REQUEST_SHARE_TWITTER:
                if (resultCode == RESULT_OK) {
                    Snackbar.with(this).message(R.string.shared_successfully_message).show();
                    // Points are awarded only when the share screen sets this extra, under a key
                    // that depends on which network was used.
                    if (data.getExtras().getBoolean("RESULT_SHOULD_GIVE_POINTS")) {
                        getPresenter().addPoints(
                                requestCode == ShareLogic.REQUEST_SHARE_VK ? "vk_activity" : "twitter_activity");
                    }
                }
                break;
        }
    }

    @Override
    public void onFacebookShareSuccess() {
        // A successful Facebook share always awards points, with no extra check like the one for
        // VK and Twitter.
        getPresenter().addPoints("facebook_activity");
    }

    public void onReserveCanceled() {
        Snackbar.with(this).message(R.string.reserve_canceled_message).show();
        // When IntegrationLogic.isDevparkIntegration is true for the cached default club, this
        // screen is replaced by the schedule screen. Otherwise the item is reloaded in place to
        // show its new state.
        if (IntegrationLogic.isDevparkIntegration(
                ClubService.getInstance().getDefaultClubFromCache())) {
            startMyScheduleActivity();

        } else {
            mStateSwitcher.switchToLoading(true);
            getPresenter().loadItem();
        }
    }

    private void startMyScheduleActivity() {
        // Opens the schedule screen with the given flags and finishes this one, so Back does not
        // return to the old item.
        Utils.startScheduleActivity(this, false, true);
        finish();
    }

    @Override
    public void onReserveConfirmedContinue(int requestCode) {
        // Ignores the request code and follows the same branching as onReserveCanceled: open the
        // schedule screen, or reload the item here.
        if (IntegrationLogic.isDevparkIntegration(
                ClubService.getInstance().getDefaultClubFromCache())) {
            startMyScheduleActivity();
        } else {
            mStateSwitcher.switchToLoading(true);
            getPresenter().loadItem();
        }
    }

}
