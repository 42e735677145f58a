/*
 * Loads the user's schedule for the current week by fetching booked club workouts for four weeks
 * and personal workouts from the start of the week, then zipping both into one date-ordered list
 * of UserScheduleItem for the fragment. Other methods toggle a booking, remove a personal workout,
 * load a club and open the rate or pre-entry call dialogs. Each callback that touches the fragment
 * first checks isViewAttached or goes through runViewAction, since a response may arrive after the
 * view is gone.
 */
package com.elsanor.mobifitnessdemo.fragment;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.api.services.ScheduleService;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.database.PersonalScheduleItem;
import com.elsanor.mobifitnessdemo.database.ScheduleItem;
import com.elsanor.mobifitnessdemo.dialogs.CallForPreEntryDialog;
import com.elsanor.mobifitnessdemo.dialogs.RateDialog;
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

import rx.Observable;
import rx.functions.Func2;

public class UserSchedulePresenter extends BaseAppPresenter<UserScheduleFragment> {
	/**
	 * Number of weeks, counted from the current week, passed to getUserSchedule.
	 */
	private static final int USER_SCHEDULE_DISPLAY_WEEKS = 4;

	public void loadSchedule() {
		final WeekYear week = WeekYear.getInstance(new DateTime());
		Observable<List<ScheduleItem>> observable = ScheduleService.getInstance().getUserSchedule(week.year, week.week, USER_SCHEDULE_DISPLAY_WEEKS);
		Observable<List<PersonalScheduleItem>> observablePersonal = ScheduleService.getInstance().getPersonalSchedule(week.getStartOfWeek());
		// zip waits until both sources have emitted and pairs their lists, so the merge only runs
		// with both lists in hand.
		Observable.zip(observable, observablePersonal, new Func2<List<ScheduleItem>, List<PersonalScheduleItem>, List<UserScheduleItem>>() {
			@Override
			public List<UserScheduleItem> call(List<ScheduleItem> items, List<PersonalScheduleItem> personalItems) {
				// merge both date-ordered lists into one, keeping the order by date
				List<UserScheduleItem> result = new ArrayList<>();
				// Two-pointer merge: each pass appends one element and advances i or j until both
				// lists are used up, so an empty list on either side just copies the other.
				for (int i = 0, j = 0; i < items.size() || j < personalItems.size(); ) {
					if (i == items.size()) {
						result.add(new UserScheduleItem(null, personalItems.get(j++)));
					} else if (j == personalItems.size()) {
						result.add(new UserScheduleItem(items.get(i++), null));
					} else {
						// On equal dates isBefore is false, so the personal item goes first; a
						// club workout and a personal workout both at 10:00 come out personal,
						// then club.
						if (items.get(i).getDateInCurrentTimeZone().isBefore(personalItems.get(j).getDateInCurrentTimeZone())) {
							result.add(new UserScheduleItem(items.get(i++), null));
						} else {
							result.add(new UserScheduleItem(null, personalItems.get(j++)));
						}
					}
				}

				return result;
			}
		}).subscribe(new SimpleRxSubscriber<List<UserScheduleItem>>() {
			@Override
			public void onNext(List<UserScheduleItem> items) {
				if (isViewAttached()) {
					getView().onScheduleLoaded(items);
				}
			}
		});
	}

	public void loadClub(long clubId) {
		ClubService.getInstance().getClubFromDb(clubId)
				.subscribe(new PresenterRxObserver<Club>() {
					@Override
					public void onNext(final Club club) {
						runViewAction(() -> getView().onClubLoaded(club));
					}
				});
	}

	public void removePersonalWorkout(PersonalScheduleItem item) {
		ScheduleService.getInstance().removeFromPersonalSchedule(item.getId())
				.subscribe(new SimpleRxSubscriber<Void>() {
					@Override
					public void onCompleted() {
						if (isViewAttached()) {
							getView().showSnackbar(R.string.workout_removed_from_user_schedule_toast);
						}
					}
				});
	}

	public void toggleUserSchedule(long id) {
		final ScheduleItem item = ScheduleService.getInstance().getItemFromDbSync(id);
		// Read before the request so the view gets the new state: a subscribed item is removed and
		// the view is told false, otherwise it is added and told true.
		final boolean isSubscribed = item.isSubscribed();
		Observable<ScheduleItem> observable;
		// Removing needs the subscription id as well as the item id, while adding needs only the
		// item id.
		if (isSubscribed) {
			observable = ScheduleService.getInstance().removeFromUserSchedule(item.getId(), item.getSubscriptionId());
		} else {
			observable = ScheduleService.getInstance().addToUserSchedule(item.getId());
		}
		observable.subscribe(new SimpleRxSubscriber<ScheduleItem>() {
			@Override
			public void onNext(ScheduleItem item) {
				if (isViewAttached()) {
					getView().onToggleUserScheduleSuccess(!isSubscribed);
				}
			}
		});
	}

	public void showRateDialog() {
		runViewAction(() -> RateDialog.showDialog(getView().getActivity()));
	}

	public void showPreEntryCallDialog(String phone) {
		runViewAction(() -> CallForPreEntryDialog.showDialog(getView().getActivity(), phone, true));
	}

	/**
	 * One row of the merged schedule; the merge sets exactly one of the two fields and leaves the
	 * other null.
	 */
	public static class UserScheduleItem {
		public final ScheduleItem item;
		public final PersonalScheduleItem personalItem;

		public UserScheduleItem(ScheduleItem item, PersonalScheduleItem personalItem) {
			this.item = item;
			this.personalItem = personalItem;
		}


		/**
		 * Uses the club item's date when present, otherwise the personal item's.
		 */
		public DateTime getDate() {
			return item != null ? item.getDateInCurrentTimeZone() : personalItem.getDateInCurrentTimeZone();
		}
	}
}
