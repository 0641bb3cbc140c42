/*
 * Parses date strings into UTC day numbers to count the days between them, and walks forward from
 * a registration date in inspection intervals to find the next due date and its window.
 */
package fm.taolue.letu.util;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * 日期计算: days between dates and the next annual inspection (年检) of a car. Dates are written
 * "year-month-day" with months from 1, padded or not ("2016-3-5" or "2016-03-05").
 */
public class DateComputeUtils {
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	/**
	 * 两个日期相差的天数: the days from startDate to endDate, positive when endDate is later,
	 * 0 on the same day.
	 */
	public int getDateDis(String startDate, String endDate) {
		// Example: from "2016-3-5" to "2016-03-10" the day numbers differ by 5; with the dates
		// swapped the result is -5.
		return (int) (toDays(endDate) - toDays(startDate));
	}

	/**
	 * 计算年检日期 from the registration date (month from 1): "start|end", each "year-month-day".
	 * end is the next inspection due date on or after today: every 2 years while the car is under 6
	 * years old, every year until it is 15, then every 6 months. start is 3 months before end, when
	 * the inspection can first be done, as a whole date (its month 1-12, its year moved back when it
	 * falls in the year before), since callers split each date on "-".
	 */
	public String yearCheckDate(int year, int month, int day) {
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);

		Calendar due = Calendar.getInstance();
		int months = 0;
		// Each pass adds to the month count and rebuilds due from the registration date, so a 31st
		// clamped to a 30th once is not carried into later dates. Example: registered 2010-5-20
		// with today 2016-6-1, the dates 2012-5-20, 2014-5-20 and 2016-5-20 are all past, so due
		// is 2017-5-20 and the result is "2017-2-20|2017-5-20".
		do {
			// The years the car has reached at the last due date decide the next interval.
			if (months < 6 * 12) {
				months += 24;
			} else if (months < 15 * 12) {
				months += 12;
			} else {
				months += 6;
			}
			due.clear();
			due.set(year, month - 1, day);
			due.add(Calendar.MONTH, months);
		} while (due.before(today));

		Calendar start = (Calendar) due.clone();
		start.add(Calendar.MONTH, -3);
		return format(start) + "|" + format(due);
	}

	private String format(Calendar calendar) {
		return calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-"
				+ calendar.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * The date's day number counted from 1970-01-01, so that differences are whole days.
	 */
	private long toDays(String date) {
		String[] parts = date.trim().split("-");
		// UTC has no daylight saving, so every day is exactly DAY_MILLIS long and the division is
		// exact. A part that is not a number throws NumberFormatException, and fewer than three
		// parts throws ArrayIndexOutOfBoundsException.
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		calendar.clear();
		calendar.set(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()) - 1,
				Integer.parseInt(parts[2].trim()));
		return calendar.getTimeInMillis() / DAY_MILLIS;
	}
}
