/*
 * Shows a one-time schedule tutorial overlay on top of the fragment until the user closes it. init
 * builds the controller only while the shown-flag preference is unset. The constructor picks the
 * layout by whether favourites are enabled, adds it to the container, binds views, tints buttons
 * and hides the filter hints when filtering is off. The overlay's week view is kept vertically
 * aligned with the fragment's own week view and is re-aligned once after the fragment view and the
 * filter text next lay out. Closing removes the overlay and sets the flag so init skips it
 * afterwards.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.views.WeekView;

import org.joda.time.DateTime;

public class ScheduleTutorialController {

    WeekView weekView;
    View weekViewContainer;
    TextView filterText;
    private View view;
    private ViewGroup container;
    private View fragmentView;

    public static void init(ViewGroup container, View fragmentView) {
        if (!Prefs.getBoolean(R.string.pref_schedule_tutorial_shown)) {
            // The instance is not stored; the click and pre-draw listeners it registers capture it
            // and keep it alive while the overlay is attached.
            new ScheduleTutorialController(container, fragmentView);
        }
    }

    public ScheduleTutorialController(ViewGroup container, View fragmentView) {
        this.container = container;
        this.fragmentView = fragmentView;
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        // Inflated with attachToRoot false and then added explicitly, so view refers to the
        // overlay root rather than the container.
        this.view = inflater.inflate(Config.isAddFavouritesEnabled() ? R.layout.schedule_tutorial : R.layout.schedule_tutorial_no_favorites, container, false);
        container.addView(view);
        // Binding must follow inflation; filterText, weekView and weekViewContainer are null
        // before it and are used below.
        ButterKnife.inject(this, view);

        view.findViewById(R.id.closeButton).setOnClickListener(v -> close());

        // The add-to-schedule button exists only in some layouts, hence the null check; the close
        // and calendar buttons are looked up without one.
        if (view.findViewById(R.id.addToUserScheduleButton) != null) {
            view.findViewById(R.id.addToUserScheduleButton)
                    .setBackgroundColor(Prefs.getColorSettings().getAccentColor());
        }
        view.findViewById(R.id.addToCalendarButton).setBackgroundColor(Prefs.getColorSettings().getAccent100Color());
        if (!Config.isScheduleFilterEnabled()) {
            view.findViewById(R.id.filterIcon).setVisibility(View.GONE);
            view.findViewById(R.id.filterArrow).setVisibility(View.GONE);
            view.findViewById(R.id.filterText).setVisibility(View.GONE);
        }
        // The text is set even when the filter hint was just hidden.
        filterText.setText(Config.getClubStringResId(R.string.tutorial_loyalty_share));

        initWeekView();
    }

    private void close() {
        container.removeView(view);
        Prefs.putBoolean(R.string.pref_schedule_tutorial_shown, true);
    }

    private void initWeekView() {
        weekView.setCurrentDay(new DateTime());
        weekView.setTextColor(
                Color.WHITE,
                container.getResources().getColor(R.color.tutorial_week_view_month_day),
                Color.WHITE,
                container.getResources().getColor(R.color.tutorial_week_view_month_day));
        weekView.setEnabled(false);
        // The first alignment uses positions as they are now, which can be zero before layout;
        // each listener below repeats it once after that view's next layout pass.
        positionWeekView();

        fragmentView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removing itself first makes this a one-time adjustment; returning true lets the
                // frame draw.
                fragmentView.getViewTreeObserver().removeOnPreDrawListener(this);
                positionWeekView();
                return true;
            }
        });

        filterText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                filterText.getViewTreeObserver().removeOnPreDrawListener(this);
                positionWeekView();
                return true;
            }
        });
    }

    // Aligns the tutorial week view with the fragment's week view, keeping it below the filter text
    private void positionWeekView() {
        // The container's parent must be a RelativeLayout, or this cast fails.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) weekViewContainer.getLayoutParams();
        // Example: the fragment's week view top is at 400 px in the window and the container top
        // at 100, giving 300. With the filter text bottom at 250 and a minimum gap of 24, the
        // floor is 274, so 300 stands. A week view top of 300 would give 200, which is raised to
        // 274.
        int topMargin = getViewTopInWindow(fragmentView.findViewById(R.id.weekView)) - getViewTopInWindow(container);
        int minTopMargin = filterText.getBottom() + view.getResources().getDimensionPixelSize(R.dimen.tutorial_filter_text_min_bottom_margin);
        topMargin = Math.max(topMargin, minTopMargin);
        layoutParams.topMargin = topMargin;
        weekViewContainer.requestLayout();
    }

    private int getViewTopInWindow(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // Index 1 of the location array is the y coordinate.
        return location[1];
    }
}
