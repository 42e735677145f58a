/*
 * Runs the splash screen's start-up loads: account and franchise settings together, the club list,
 * and server notifications, each reported to SplashActivity through runViewAction from a
 * PresenterRxObserver. Loading settings also records the app launch and may award regular-usage
 * points. Loading clubs keeps the stored default club id in step with the club the server marks as
 * the user's default.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.util.Pair;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.ApiUtils;
import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.api.services.NotificationService;
import com.elsanor.mobifitnessdemo.api.services.PointsService;
import com.elsanor.mobifitnessdemo.api.services.RegularAppUsageService;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.database.UserNotificationModel;
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;
import com.elsanor.mobifitnessdemo.settings.AccountSettings;
import com.elsanor.mobifitnessdemo.settings.AccountSettingsService;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettings;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettingsService;
import com.elsanor.mobifitnessdemo.utils.Prefs;

import java.util.List;

public class SplashPresenter extends BaseAppPresenter<SplashActivity> {

	public void loadSettings() {
		ApiUtils.zipInPair(AccountSettingsService.getInstance().getAccountSettings(),
                FranchiseSettingsService.getInstance().getFranchiseSettings())
                .subscribe(new PresenterRxObserver<Pair<AccountSettings, FranchiseSettings>>() {
                    @Override
                    public void onNext(Pair<AccountSettings, FranchiseSettings> settings) {
                        // A launch counts towards the streak of days; a long enough streak earns points.
                        RegularAppUsageService.getInstance().appLaunched();
                        // appLaunched runs before canGetPoints, so this launch is already included
                        // in the check; a user who is not logged in has the launch recorded but
                        // gets no points.
                        if (Prefs.isLoggedIn() && RegularAppUsageService.getInstance().canGetPoints()) {
                            addPoints(PointsService.CODE_REGULAR_APP_USAGE);
                        }
                        runViewAction(() -> getView().onSettingsLoaded(settings));
                    }
                });
	}

	public void loadClubInfo() {
		ClubService.getInstance().getClubs().subscribe(new PresenterRxObserver<List<Club>>() {
			@Override
			public void onNext(List<Club> clubs) {
				// The dialog is needed only with more than one club and no default: three clubs
				// with none flagged gives true. A single club gives false without calling
				// hasSelectedClub, so the preference is not synced in that case.
				boolean showSelectClubDialog = clubs.size() > 1 && !hasSelectedClub(clubs);
                runViewAction(() -> getView().onClubInfoLoaded(showSelectClubDialog));
			}
		});
	}

	/**
	 * Both a side effect and a check: the first club flagged as the user's default is written to
	 * preferences synchronously when its id differs from the stored one, and the result says
	 * whether any club is flagged.
	 */
	final boolean hasSelectedClub(List<Club> clubs) {
		List<Club> defaultList = Stream.of(clubs)
				.filter(club -> club.isDefaultUserClub())
				.collect(Collectors.toList());
		if (!defaultList.isEmpty() && defaultList.get(0).getId() != Prefs.getLong(R.string.pref_default_club_id)) {
			Prefs.putLongSync(R.string.pref_default_club_id, defaultList.get(0).getId());
		}
		return !defaultList.isEmpty();
	}

	public void loadNotifications() {
		NotificationService.getInstance().updateServerNotifications(false).subscribe(new PresenterRxObserver<List<UserNotificationModel>>() {
			@Override
			public void onNext(List<UserNotificationModel> notificationModels) {
				// The returned list is not passed on; the view is only told that the update
				// finished.
				runViewAction(() -> getView().onNotificationsUpdated());
			}
		});
	}
}
