/*
 * Converts one ScheduleItem into the ScheduleItemViewModel for a schedule row, taking colors from
 * Prefs.getColorSettings and strings from the app context. A cancelled class is stripped down to
 * no trainer, no room line and no change icon, with only the cancellation text. The isUserSchedule
 * flag affects only a subscribed item's favourite color and icon.
 */
package com.elsanor.mobifitnessdemo.logic;

import android.graphics.Color;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.application.MobiFitnessApplication;
import com.elsanor.mobifitnessdemo.database.ScheduleItem;
import com.elsanor.mobifitnessdemo.database.fieldtype.ScheduleChangeType;
import com.elsanor.mobifitnessdemo.mvp.view.model.ScheduleItemViewModel;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.TimeUtils;

public class ScheduleUILogic extends BaseLogic {

    private ScheduleUILogic() {
    }

    public static ScheduleItemViewModel getViewModelForData(ScheduleItem data, boolean isUserSchedule) {
        if (data == null) {
            // A null item still yields a view model, with the id -1.
            return new ScheduleItemViewModel(-1L);
        }
        boolean isChanged = data.getChange() != null;
        ScheduleItemViewModel viewModel = new ScheduleItemViewModel(data.getId());
        viewModel.setTime(TimeUtils.formatScheduleTime(data.getDateInCurrentTimeZone()));
        viewModel.setCommercial(data.isCommercial());
        viewModel.setPreEntry(data.isPreEntry());
        viewModel.setTrial(data.isFirstFree());
        viewModel.setPopular(data.isPopular());
        // The new badge is hidden whenever any change is attached.
        viewModel.setNew(data.isNew() && !isChanged);
        viewModel.setTitle(data.getWorkout() != null ? data.getWorkout().getTitle() : "");
        if (!(isChanged && data.getChange().getType().equals(ScheduleChangeType.CANCELED)) && data.getTrainers() != null && !data.getTrainers().isEmpty()) {
            viewModel.setTrainer(data.getTrainersNames());
        }
        // Subscribed items get the warning color in the user's own schedule and the accent color
        // elsewhere; unsubscribed items use the window background color.
        if (data.isSubscribed()) {
            viewModel.setFavoriteColor(isUserSchedule ? Prefs.getColorSettings().getWarningColor() : Prefs.getColorSettings().getAccentColor());
        } else {
            viewModel.setFavoriteColor(Prefs.getColorSettings().getWindowBackgroundColor());
        }
        viewModel.setShowAddFavourites(Config.isAddFavouritesEnabled());
        if (viewModel.isShowAddFavourites()) {
            viewModel.setAddFavoriteIconColor(data.isSubscribed() ? Color.WHITE : Prefs.getColorSettings().getIconColor());
            // In the user's own schedule a subscribed item shows a delete icon instead of the
            // star.
            viewModel.setAddFavoriteIcon(data.isSubscribed() && isUserSchedule ? R.drawable.ic_delete_white_24dp : R.drawable.ic_star_24dp);
        }
        // The icon marks non-cancel changes that are not silent; a cancellation is shown as text
        // through setChange instead.
        viewModel.setChangeIconShown(isChanged && !data.getChange().getType().equals(ScheduleChangeType.CANCELED) && !data.getChange().isSilent());
        viewModel.setChange(isChanged && data.getChange().getType().equals(ScheduleChangeType.CANCELED) ? getAppContext().getString(R.string.schedule_change_canceled) : null);
        viewModel.setLineColor(data.getWorkout() != null ? data.getWorkout().getColor() : Prefs.getColorSettings().getWindowBackgroundColor());
        // Joins room title, age and level: room "Hall A", empty age and level "Beginner" give
        // "Hall A", the divider, then " Beginner". When all three are missing, setRoom is not
        // called.
        StringBuilder room = new StringBuilder();
        if (!isChanged || !data.getChange().getType().equals(ScheduleChangeType.CANCELED)) {
            if (data.getRoom() != null) {
                appendStringWithDivider(room, data.getRoom().getTitle());
            }
            appendStringWithDivider(room, data.getAge());
            appendStringWithDivider(room, data.getLevel());
        }
        if (room.length() > 0) {
            viewModel.setRoom(room.toString());
        }
        return viewModel;
    }

    /**
     * Skips null or empty pieces; each piece after the first is preceded by the
     * schedule_item_room_divider string and a space.
     */
    private static void appendStringWithDivider(StringBuilder stringBuilder, String appendingString) {
        if (stringBuilder == null || appendingString == null || appendingString.isEmpty()) return;
        if (stringBuilder.length() != 0) {
            stringBuilder
                    .append(MobiFitnessApplication.getInstance().getString(R.string.schedule_item_room_divider))
                    .append(" ");
        }
        stringBuilder.append(appendingString);
    }
}
