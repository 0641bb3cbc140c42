/*
 * Holds a year, month and day with no range checks. Because month counts from 1, a caller passing
 * it to the zero-based Calendar.MONTH must subtract 1.
 */
package fm.taolue.letu.object;

/**
 * 日期选择框的初始日期，月份从 1 开始
 * 
 */
public class DateEntity {
	/** 年 */
	private int year;
	/** 月，1-12 */
	private int month;
	/** 日 */
	private int day;

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}
}
