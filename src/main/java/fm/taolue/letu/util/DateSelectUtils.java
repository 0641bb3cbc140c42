/*
 * A stateless singleton: each call to show builds a new dialog and converts between the 1-12
 * months that callers use and the 0-11 months that Android's picker uses, in both directions.
 */
package fm.taolue.letu.util;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import fm.taolue.letu.object.DateEntity;

/**
 * 日期选择框: a date picker dialog opened on the given date; the chosen date comes back with its
 * month from 1.
 */
public class DateSelectUtils {
	private static DateSelectUtils instance;

	public interface DateChangeListener {
		/**
		 * Called when the user sets a date; month is 1-12.
		 */
		void onAfter(int year, int month, int day);
	}

	public static synchronized DateSelectUtils getInstance() {
		if (instance == null) {
			instance = new DateSelectUtils();
		}
		return instance;
	}

	/**
	 * Shows the picker on the entity's date (month 1-12); nothing is reported when it is cancelled.
	 */
	public void show(Context context, DateEntity entity, final DateChangeListener listener) {
		DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				if (listener != null) {
					// monthOfYear is 0-11, so March arrives as 2 and is reported as 3.
					listener.onAfter(year, monthOfYear + 1, dayOfMonth);
				}
			}
		}, entity.getYear(), entity.getMonth() - 1, entity.getDay());
		dialog.show();
	}
}
