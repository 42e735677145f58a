/*
 * Supplies the start screen's news and decides which buttons it shows and what they do. loadData
 * fetches news for the default club id stored in preferences and passes each emitted list to
 * StartFragment.onNewsLoaded. setButtonViews reads the franchise settings, picks the button set
 * for the device language, and calls addStartButton three times in a fixed order, choosing each
 * button's logged-in or anonymous variant from the login flag. onButtonAction maps a tapped
 * button's tag string to an activity launch or a dial intent. The asynchronous callbacks and the
 * private launch helpers check isViewAttached first, because the fragment may be gone by the time
 * they run.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.activity.BecomeMemberActivity;
import com.elsanor.mobifitnessdemo.activity.ClubActivity;
import com.elsanor.mobifitnessdemo.activity.ClubsActivity;
import com.elsanor.mobifitnessdemo.activity.CustomPageActivity;
import com.elsanor.mobifitnessdemo.activity.FeedbackActivity;
import com.elsanor.mobifitnessdemo.activity.PointsActivity;
import com.elsanor.mobifitnessdemo.activity.PointsHelpActivity;
import com.elsanor.mobifitnessdemo.activity.PrizesActivity;
import com.elsanor.mobifitnessdemo.activity.ProfileActivity;
import com.elsanor.mobifitnessdemo.activity.ScheduleActivity;
import com.elsanor.mobifitnessdemo.activity.ShoppingListActivity;
import com.elsanor.mobifitnessdemo.activity.TrainerListActivity;
import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.models.settings.FranchiseType;
import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.api.services.NewsService;
import com.elsanor.mobifitnessdemo.database.News;
import com.elsanor.mobifitnessdemo.mvp.Presenter;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettings;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettingsService;
import com.elsanor.mobifitnessdemo.settings.StartButtonsInfo;
import com.elsanor.mobifitnessdemo.utils.Prefs;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StartPresenter extends Presenter<StartFragment> {

    public void loadData() {
        // The club id is read at call time, so a change of default club shows up at the next load.
        // Only onNext is handled here.
        NewsService.getInstance()
                .getNewsList(Prefs.getLong(R.string.pref_default_club_id))
                .subscribe(new SimpleRxSubscriber<List<News>>() {
                    @Override
                    public void onNext(List<News> news) {
                        // The view may have detached while the request ran, and a late result is
                        // then dropped.
                        if (isViewAttached()) {
                            getView().onNewsLoaded(news);
                        }
                    }
                });
    }

    public void setButtonViews() {
        FranchiseSettingsService.getInstance()
                .getFranchiseSettingsDbFirst()
                .subscribe(new SimpleRxSubscriber<FranchiseSettings>() {
                    @Override
                    public void onNext(FranchiseSettings item) {
                        if (isViewAttached()) {
                            // Read once when the settings arrive and applied to all three buttons,
                            // so the whole set matches a single login state.
                            boolean isLoggedIn = Prefs.isLoggedIn();
                            // Button texts are keyed by the lower-case language code of the
                            // default locale; an English locale, for example, gives "en".
                            Map<String, StartButtonsInfo.ButtonInfo> buttonInfoMap = item.getFranchise().getStartButtonsInfo().getButtonInfoForLocale(Locale.getDefault().getLanguage().toLowerCase());
                            StartButtonsInfo.ActionInfo actionInfo;
                            if (isLoggedIn) {
                                // Each of the keys button1, button2 and button3 has a logged-in
                                // and an anonymous variant. The variant chosen supplies both the
                                // shown label and the type that later comes back to
                                // onButtonAction.
                                actionInfo = buttonInfoMap.get("button1").getAuthInfo();
                            } else {
                                actionInfo = buttonInfoMap.get("button1").getAnonymousInfo();
                            }
                            // Buttons are appended in this order, so button1 ends up first in the
                            // container.
                            getView().addStartButton(actionInfo.getActionLabel(), actionInfo.getActionType());
                            if (isLoggedIn) {
                                actionInfo = buttonInfoMap.get("button2").getAuthInfo();
                            } else {
                                actionInfo = buttonInfoMap.get("button2").getAnonymousInfo();
                            }
                            getView().addStartButton(actionInfo.getActionLabel(), actionInfo.getActionType());
                            if (isLoggedIn) {
                                actionInfo = buttonInfoMap.get("button3").getAuthInfo();
                            } else {
                                actionInfo = buttonInfoMap.get("button3").getAnonymousInfo();
                            }
                            getView().addStartButton(actionInfo.getActionLabel(), actionInfo.getActionType());
                        }
                    }
                });
    }

    public void onButtonAction(String type) {
        // The type strings come from franchise settings through the button tag. Matching is exact
        // and case-sensitive, so "Timetable" would fall through to the default case.
        switch (type) {
            case "timetable":
                // "timetable" and "myschedule" open the same ScheduleActivity. They differ only in
                // the boolean passed to getIntentExtras: false here, true for "myschedule".
                startScheduleActivity(false);
                break;
            case "myschedule":
                startScheduleActivity(true);
                break;
            case "profile":
                startProfileActivity();
                break;
            case "clubs":
                startClubsActivity();
                break;
            case "membership":
                startBecomeMemberActivity();
                break;
            case "feedback":
                startFeedbackActivity();
                break;
            case "call":
                callToClub();
                break;
            case "points":
                startPointsActivity();
                break;
            case "howtogetpoints":
                startPointsHelpActivity();
                break;
            case "prizes":
                startPrizesActivity();
                break;
            case "instructors":
                startTrainerListActivity();
                break;
            case "shopping":
                startShoppingListActivity();
                break;
            case "custompage":
                startCustomPageActivity();
                break;
            default:
                // An unknown type shows a short toast and does not navigate.
                Toast.makeText(getView().getContext(), R.string.no_such_start_action_toast, Toast.LENGTH_SHORT).show();

        }
    }

    private void startCustomPageActivity() {
        if (isViewAttached()) {
            Context context = getView().getContext();
            // The URL comes from the cached franchise settings instead of a new request, so the
            // launch happens right away.
            String customPageUrl = FranchiseSettingsService.getInstance().getFranchiseSettingsFromCache().getFranchise().getCustomPageUrl();
            context.startActivity(CustomPageActivity.createIntent(context, customPageUrl));
        }
    }

    private void startShoppingListActivity() {
        if (isViewAttached()) {
            Context context = getView().getContext();
            context.startActivity(new Intent(context, ShoppingListActivity.class));
        }
    }

    private void startPointsActivity() {
        if (isViewAttached()) {
            Context context = getView().getContext();
            context.startActivity(new Intent(context, PointsActivity.class));
        }
    }

    private void startTrainerListActivity() {
        if (isViewAttached()) {
            Context context = getView().getContext();
            // Uses the same default-club preference that news and the schedule use.
            context.startActivity(new Intent(context, TrainerListActivity.class)
                    .putExtras(TrainerListActivity.getIntentExtras(Prefs.getLong(R.string.pref_default_club_id), true)));
        }
    }

    private void startPrizesActivity() {
        if (isViewAttached()) {
            Context context = getView().getContext();
            context.startActivity(new Intent(context, PrizesActivity.class));
        }
    }

    private void startPointsHelpActivity() {
        if (isViewAttached()) {
            Context context = getView().getContext();
            context.startActivity(new Intent(context, PointsHelpActivity.class));
        }
    }

    private void startFeedbackActivity() {
        if (isViewAttached()) {
            Context context = getView().getContext();
            context.startActivity(new Intent(context, FeedbackActivity.class));
        }
    }

    private void startProfileActivity() {
        if (isViewAttached()) {
            Context context = getView().getContext();
            context.startActivity(new Intent(context, ProfileActivity.class));
        }
    }

    private void startScheduleActivity(boolean my) {
        if (isViewAttached()) {
            Context context = getView().getContext();
            context.startActivity(new Intent(getView().getContext(), ScheduleActivity.class)
                    .putExtras(ScheduleActivity.getIntentExtras(Prefs.getLong(R.string.pref_default_club_id), my)));
        }
    }

    private void startClubsActivity() {
        if (isViewAttached()) {
            Context context = getView().getContext();
            FranchiseSettings franchiseSettings = FranchiseSettingsService.getInstance()
                    .getFranchiseSettingsFromCache();
            // A single-club franchise opens that club's page directly, using the default club id.
            // Any other franchise type opens the club list, with false passed to createIntent.
            if (FranchiseType.SINGLE_CLUB.equals(franchiseSettings.getFranchise().getType())) {
                context.startActivity(new Intent(context, ClubActivity.class)
                        .putExtras(ClubActivity.getIntentExtras(Prefs.getLong(R.string.pref_default_club_id))));
            } else {
                context.startActivity(ClubsActivity.createIntent(context, false));
            }

        }
    }

    private void callToClub() {
        // Dialing needs a default club, so that is checked before the view. ACTION_DIAL opens the
        // dialer with the number filled in but does not place the call. The launch goes through
        // the fragment's own startActivity.
        if (ClubService.getInstance().isDefaultClubSet() && isViewAttached()) {
            getView().startActivity(new Intent(Intent.ACTION_DIAL,
                    Uri.fromParts("tel", ClubService.getInstance().getDefaultClubFromCache().getPhone(), null)));
        }
    }

    private void startBecomeMemberActivity() {
        if (isViewAttached()) {
            Context context = getView().getContext();
            context.startActivity(new Intent(context, BecomeMemberActivity.class));
        }
    }
}
