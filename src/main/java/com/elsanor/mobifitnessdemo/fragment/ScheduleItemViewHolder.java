/*
 * Holds the views of one schedule row and fills them from a ScheduleItem, through a view model
 * built by ScheduleUILogic. The constructor binds the views with ButterKnife, sets touch-feedback
 * backgrounds, hides the colour line for franchises that are not coloured, and registers itself as
 * the sliding layout's listener. setItem can be called many times on the same holder as rows are
 * recycled, so it resets the sliding state and the info icons, and sets every text and visibility
 * each time. When the action buttons are revealed, the holder passes itself to the listener.
 * Subclasses change the view model through showInUserScheduleAsDelete, and may override setItem.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.database.ScheduleItem;
import com.elsanor.mobifitnessdemo.logic.ScheduleUILogic;
import com.elsanor.mobifitnessdemo.mvp.view.model.ScheduleItemViewModel;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettingsService;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;
import com.elsanor.mobifitnessdemo.views.ScheduleInfoGridLayout;
import com.elsanor.mobifitnessdemo.views.SlidingListItemLayout;

public class ScheduleItemViewHolder implements ScheduleViewHolder, SlidingListItemLayout.SlidingListItemListener {

    SlidingListItemLayout root;
    View content;
    TextView time;
    TextView title;
    TextView room;
    TextView trainer;
    TextView newWorkout;
    TextView change;
    View changeIcon;
    ImageButton addToUserScheduleButton;
    ImageButton addToCalendarButton;
    View colorLine;
    ScheduleInfoGridLayout infoGridLayout;
    /**
     * Null until the first setItem. Subclass click handlers read the source id from it, so they
     * rely on setItem having run.
     */
    protected ScheduleItemViewModel item;
    private ScheduleViewHolderListener listener;

    public ScheduleItemViewHolder(SlidingListItemLayout view, ScheduleViewHolderListener listener) {
        root = view;
        this.listener = listener;
        // Must run before the background calls below, which use the views it binds.
        ButterKnife.inject(this, view);
        ViewUtils.setBackground(content, ViewUtils.makeTouchFeedbackDrawable(root.getContext(), Prefs.getColorSettings().getWindowBackgroundColor()));
        ViewUtils.setBackground(addToCalendarButton, ViewUtils.makeTouchFeedbackDrawable(root.getContext(), Prefs.getColorSettings().getAccent100Color()));
        root.setListener(this);

        // Hidden once, here. setItem only changes its colour and never makes it visible again, so
        // the line stays hidden for the holder's lifetime.
        if (!FranchiseSettingsService.getInstance().getFranchiseSettingsFromCache().getFranchise().isColored()) {
            colorLine.setVisibility(View.GONE);
        }
    }

    public void setItem(ScheduleItem scheduleItem) {
        // The delete flag from showInUserScheduleAsDelete is passed into the view model.
        item = ScheduleUILogic.getViewModelForData(scheduleItem, showInUserScheduleAsDelete());

        // Closes a row that may have been left slid open when its view was recycled.
        hideActionButtons();
        // Cleared before adding, so a recycled row does not keep icons from its previous item.
        // Icons are added in a fixed order: commercial, pre-entry, free trial, popular.
        infoGridLayout.removeAllViews();

        if (item.isCommercial()) {
            infoGridLayout.addInfoImage(ScheduleInfoGridLayout.InfoType.COMMERCIAL);
        }
        if (item.isPreEntry()) {
            infoGridLayout.addInfoImage(ScheduleInfoGridLayout.InfoType.PRE_ENTRY);
        }
        if (item.isTrial()) {
            infoGridLayout.addInfoImage(ScheduleInfoGridLayout.InfoType.FREE_TRIAL);
        }
        if (item.isPopular()) {
            infoGridLayout.addInfoImage(ScheduleInfoGridLayout.InfoType.POPULAR);
        }

        applyText(time, item.getTime());
        applyText(title, item.getTitle());
        applyText(room, item.getRoom());
        applyText(trainer, item.getTrainer());
        applyText(change, item.getChange());

        // Visibility is set in both branches, because a recycled row may come from the other
        // state.
        if (Config.isAddFavouritesEnabled()) {
            addToUserScheduleButton.setVisibility(View.VISIBLE);
            ViewUtils.setBackground(addToUserScheduleButton, ViewUtils.makeTouchFeedbackDrawable(root.getContext(), item.getFavouriteColor()));
            addToUserScheduleButton.setImageDrawable(ViewUtils.getTintedDrawable(root.getContext(), item.getAddFavoriteIcon(), item.getAddFavoriteIconColor()));
        } else {
            addToUserScheduleButton.setVisibility(View.GONE);
        }

        colorLine.setBackgroundColor(item.getLineColor());

        // Both flags set visibility in both directions, for the same reason of recycling.
        newWorkout.setVisibility(item.isNew() ? View.VISIBLE : View.GONE);
        changeIcon.setVisibility(item.isChangeIconShown() ? View.VISIBLE : View.GONE);
    }

    /**
     * Null text hides the view instead of showing it empty. For example, an item without a trainer
     * hides the trainer line. A null view is skipped, which can only happen after the injector's
     * reset.
     */
    private void applyText(TextView v, String text) {
        if (v != null) {
            if (text != null) {
                v.setText(text);
                v.setVisibility(View.VISIBLE);
            } else {
                v.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The base holder returns false. Subclasses can return true to build a view model that shows
     * the user-schedule action as a delete.
     */
    protected boolean showInUserScheduleAsDelete() {
        return false;
    }

    @Override
    public void hideActionButtons() {
        root.animateContent(false);
    }

    @Override
    public void onActionButtonsRevealed() {
        // The listener may be null. The schedule fragment passes its shared holders controller.
        if (listener != null) {
            listener.onActionButtonsRevealed(this);
        }
    }

}
