/*
 * Value pair of ISO week-year and week number, used to request a schedule window and to compare
 * weeks.
 */
package com.elsanor.mobifitnessdemo.fragment;

import com.elsanor.mobifitnessdemo.utils.TimeUtils;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;

public class WeekYear {
	public final int year;
	public final int week;

	public WeekYear(int year, int week) {
		this.year = year;
		this.week = week;
	}

	public long getStartOfWeek() {
		// Starts from now and replaces week-year, week and weekday, then takes the day start of
		// that Monday through TimeUtils.getDayStart and returns its millis.
		DateTime date = new DateTime().withWeekyear(year).withWeekOfWeekyear(week).withDayOfWeek(DateTimeConstants.MONDAY);
		return TimeUtils.getDayStart(date).getMillis();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		WeekYear weekYear = (WeekYear) o;

		if (year != weekYear.year) return false;
		if (week != weekYear.week) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = year;
		// For example, year 1 and week 2 give 31 * 1 + 2 = 33.
		result = 31 * result + week;
		return result;
	}

	public static WeekYear getInstance(DateTime day) {
		// Uses the week-year, not the calendar year, so the two can differ for days at the edges
		// of a year.
		return new WeekYear(day.getWeekyear(), day.getWeekOfWeekyear());
	}
}
