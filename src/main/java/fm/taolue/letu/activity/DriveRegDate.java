/*
 * Lets the user pick a registration date and saves it as a preference. initData reads year, month
 * and day extras, with month 1-based, and falls back to today when year is 0. displayData sets up
 * the DatePicker and the label, and the calendar listener keeps the label in step. Confirming
 * rejects a date after today, stores "y-m-d" under a per-user or shared key, resets the cancel
 * flag and closes.
 */
package fm.taolue.letu.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CalendarView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import fm.taolue.letu.R;
import fm.taolue.letu.factory.PreferenceUtilsFactory;
import fm.taolue.letu.factory.UserUtilsFactory;
import fm.taolue.letu.user.User;
import fm.taolue.letu.util.DateComputeUtils;

import java.util.Calendar;

public class DriveRegDate extends BaseActivity implements View.OnClickListener {
    /**
     * month is 1-based; DatePicker months are 0-based, so it is reduced by 1 going in and picker
     * values are increased by 1 coming out.
     */
    private int year, month, day;
    private Calendar calendar;
    private DateComputeUtils dateComputeUtils;

    private ImageView backBt;
    private DatePicker picker;
    private TextView leftBt, regDate;
    private TextView sureBt;
    private ImageView question;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.drive_reg_date);
	initUI();
	initData();
	displayData();
    }

    private void initUI() {
	backBt = (ImageView) findViewById(R.id.backBt);
	picker = (DatePicker) findViewById(R.id.date_picker);
	sureBt = (TextView) findViewById(R.id.sure);
	leftBt = (TextView) findViewById(R.id.leftBt);
	question = (ImageView) findViewById(R.id.question);
	regDate = (TextView) findViewById(R.id.reg_date);
	backBt.setOnClickListener(this);
	sureBt.setOnClickListener(this);
	leftBt.setOnClickListener(this);
	question.setOnClickListener(this);
	picker.getCalendarView().setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
	    @Override
	    public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
		// This label is not zero-padded, unlike displayData: month 3, day 5 shows as "3月5日" here
		// but "03月05日" initially.
		regDate.setText("登记日期    " + year + "年" + (month + 1) + "月" + dayOfMonth + "日");
	    }
	});
    }

    private void initData() {
	calendar = Calendar.getInstance();
	dateComputeUtils = new DateComputeUtils();
	Bundle bundle = this.getIntent().getExtras();
	year = bundle.getInt("year");
	month = bundle.getInt("month");
	day = bundle.getInt("day");
	// getInt returns 0 for a missing key, so a year of 0 means no date was passed and today is
	// used instead.
	if (year == 0) {
	    year = calendar.get(Calendar.YEAR);
	    month = calendar.get(Calendar.MONTH) + 1;
	    day = calendar.get(Calendar.DAY_OF_MONTH);
	}
    }

    private void displayData() {
	picker.init(year, month - 1, day, null);
	String c_month = month + "";
	String c_day = day + "";
	if (month < 10) {
	    c_month = "0" + month;
	}

	if (day < 10) {
	    c_day = "0" + day;
	}
	regDate.setText("登记日期    " + year + "年" + c_month + "月" + c_day + "日");
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.leftBt:
	case R.id.backBt:
	    finishActivity();
	    break;
	case R.id.sure:
	    String todayStr = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-"
		    + calendar.get(Calendar.DAY_OF_MONTH);
	    String pickedStr = picker.getYear() + "-" + (picker.getMonth() + 1) + "-" + picker.getDayOfMonth();
	    // Both strings use "y-m-d" without padding. A positive result means the picked date is
	    // after today, which is rejected.
	    int dayDiff = dateComputeUtils.getDateDis(todayStr, pickedStr);
	    if (dayDiff > 0) {
		showMsg("日期不能大于今天日期");
		return;
	    }
	    // When logged in, the key is prefixed with the user id so each user keeps a separate date;
	    // otherwise a shared key is used.
	    if (UserUtilsFactory.getUserUtilsInstance(DriveRegDate.this).isLogin()) {
		User user = UserUtilsFactory.getUserUtilsInstance(DriveRegDate.this).getUser();
		PreferenceUtilsFactory.getPreferenceUtilsInstance(DriveRegDate.this).saveStr(
			user.getUserId() + "catch_year_check_date",
			picker.getYear() + "-" + (picker.getMonth() + 1) + "-" + picker.getDayOfMonth());
	    } else {
		PreferenceUtilsFactory.getPreferenceUtilsInstance(DriveRegDate.this).saveStr(
			"catch_year_check_date",
			picker.getYear() + "-" + (picker.getMonth() + 1) + "-" + picker.getDayOfMonth());
	    }
	    // Every successful save resets cancel_year_check to false.
	    PreferenceUtilsFactory.getPreferenceUtilsInstance(DriveRegDate.this).saveBoolean("cancel_year_check",
		    false);
	    finishActivity();
	    break;
	case R.id.question:
	    // Shows the help image in a full-screen dialog; no dismiss handling is set here.
	    final Dialog dialog = new Dialog(this, R.style.fullScreenDialog);
	    ImageView imageView = new ImageView(this);
	    imageView.setImageResource(R.drawable.layer_paperwork);
	    dialog.setContentView(imageView);
	    dialog.show();
	    break;
	}
    }
}
