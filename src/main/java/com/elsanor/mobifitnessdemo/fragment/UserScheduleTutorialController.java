/*
 * Shows a one-time tutorial overlay in the user-schedule screen: init adds it only when adding
 * favourites is enabled and the shown flag in Prefs is unset, the constructor inflates it into the
 * container and tints its sample buttons from the color settings, and the close button removes it
 * and sets the flag so init skips it from then on.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.utils.Prefs;

public class UserScheduleTutorialController {
	private ViewGroup container;
	private View fragmentView;
	private View view;

	public static void init(ViewGroup container, View fragmentView) {
		if (Config.isAddFavouritesEnabled() && !Prefs.getBoolean(R.string.pref_user_schedule_tutorial_shown)) {
			new UserScheduleTutorialController(container, fragmentView);
		}
	}

	public UserScheduleTutorialController(ViewGroup container, View fragmentView) {
		this.container = container;
		this.fragmentView = fragmentView;
		// Inflated with attachToRoot false and then added by hand, so view holds the tutorial
		// layout itself rather than the container.
		view = LayoutInflater.from(container.getContext()).inflate(R.layout.user_schedule_tutorial, container, false);
		container.addView(view);
		view.findViewById(R.id.closeButton).setOnClickListener(v -> close());
		view.findViewById(R.id.addPersonalWorkoutButton).setBackgroundColor(Prefs.getColorSettings().getAccentColor());
		view.findViewById(R.id.addToCalendarButton).setBackgroundColor(Prefs.getColorSettings().getAccent100Color());
		view.findViewById(R.id.addToUserScheduleButton).setBackgroundColor(Prefs.getColorSettings().getWarningColor());
		((Button)view.findViewById(R.id.addPersonalWorkoutButton)).setTextColor(Prefs.getColorSettings().getButtonTextColor());
	}

	private void close() {
		container.removeView(view);
		Prefs.putBoolean(R.string.pref_user_schedule_tutorial_shown, true);
	}
}
