/*
 * Holds schedule items and returns one day's items with entries rejected by the filter stored in
 * preferences removed. getScheduleForDay first builds a fresh list for the day, so the removals in
 * filterItems never touch the held list. updateItem swaps in a new version of an item already
 * held.
 */
package com.elsanor.mobifitnessdemo.api.models;

import com.elsanor.mobifitnessdemo.database.ScheduleItem;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettings;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.joda.time.DateTime;

public class Schedule {

    private List<ScheduleItem> items;

    public Schedule(List<ScheduleItem> items) {
        this.items = items;
    }

    public List<ScheduleItem> getScheduleForDay(DateTime date, FranchiseSettings settings) {
        List<ScheduleItem> itemsForDay = getItemsForDay(date);
        return filterItems(itemsForDay, settings);
    }

    private List<ScheduleItem> getItemsForDay(DateTime date) {
        List<ScheduleItem> result = new ArrayList<>();
        DateTime startDate = TimeUtils.getDayStart(date);
        long min = startDate.getMillis();
        // Half-open range from this day's start up to the next day's start, so an item at exactly
        // the next midnight belongs to the next day.
        long max = startDate.dayOfMonth().addToCopy(1).getMillis();
        for (ScheduleItem item : items) {
            long itemTime = item.getDateInCurrentTimeZone().getMillis();
            if (min <= itemTime && itemTime < max) {
                result.add(item);
            }
        }
        return result;
    }

    private List<ScheduleItem> filterItems(List<ScheduleItem> itemsForDay, FranchiseSettings settings) {
        ScheduleFilter filter = Prefs.getScheduleFilter();
        // Removing through the iterator avoids a ConcurrentModificationException while dropping
        // entries in place.
        Iterator<ScheduleItem> iterator = itemsForDay.iterator();
        while (iterator.hasNext()) {
            ScheduleItem item = iterator.next();
            if (!filter.itemSatisfiesFilter(item, settings)) {
                iterator.remove();
            }
        }
        return itemsForDay;
    }

    public void updateItem(ScheduleItem item) {
        // Relies on ScheduleItem equality to find the old entry; an item not already held is
        // ignored rather than added.
        int indexToReplace = items.indexOf(item);
        if (indexToReplace >= 0) {
            items.set(indexToReplace, item);
        }
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }
}
