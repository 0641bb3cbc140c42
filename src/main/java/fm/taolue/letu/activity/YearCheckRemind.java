/*
 * Shows a stored registration date, the next annual-inspection window worked out from it, and an
 * animated three-digit count of days left until that window ends. On create, the date cached in
 * preferences is parsed and shown at once. A server request then runs, and if it returns a
 * different date, that date is cached and shown instead. Picking a new date updates the screen and
 * shows the save button only when the date differs from the last loaded or saved one. Saving
 * writes the date to preferences, sends it to the server and closes the screen when the server
 * replies.
 */
package fm.taolue.letu.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import fm.taolue.letu.R;
import fm.taolue.letu.factory.PreferenceUtilsFactory;
import fm.taolue.letu.factory.UserUtilsFactory;
import fm.taolue.letu.object.DateEntity;
import fm.taolue.letu.user.User;
import fm.taolue.letu.util.DateComputeUtils;
import fm.taolue.letu.util.DateSelectUtils;
import fm.taolue.letu.util.MyRadioHttpClient;
import fm.taolue.letu.util.PublicFunction;
import fm.taolue.letu.widget.RiseNumberTextView;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;
import org.cylenor.sdk.device.Device;
import org.cylenor.sdk.network.WebUtil;

public class YearCheckRemind extends BaseActivity implements View.OnClickListener {


    /**
     * Preference key for the date string in "y-m-d" form. It is written both by the server sync in
     * initData and by the save button.
     */
    public static final String CATCH_YEAR_CHECK_DATE = "catch_year_check_date";
    public static final String DATEPICKER_TAG = "datepicker";

    public static final String YEAR = "year";
    public static final String MONTH = "month";
    public static final String DAY = "day";
    public static final int REQUEST_CODE = 110;

    private ImageView backBt;
    private TextView alter;
    private LinearLayout regDateLayout;
    private ImageView question1;
    private TextView regDateTv;
    private LinearLayout addDateLayout;
    private ImageView question2;
    private TextView addDate;
    private ImageView calendarBt;
    private TextView checkDate;
    private Toast toast;
    private DateComputeUtils dateComputeUtils;
    private RiseNumberTextView day0,day1,day2;
    private  User user;
    /**
     * year/month/day hold the date currently on screen. lastYear/lastMonth/lastDay hold the last
     * loaded or saved date, which decides whether the save button is visible.
     */
    private int year,month,day,lastYear,lastMonth,lastDay;
    /**
     * Captured once here, so every "today" comparison uses the moment the screen was created.
     */
    private Calendar calendar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.year_check_remind);



        initUI();

        initData();


    }


    @Override
    protected void onResume() {
        super.onResume();

    }



    private void initUI(){
        backBt = (ImageView) findViewById(R.id.backBt);
        alter = (TextView) findViewById(R.id.save);
        regDateLayout = (LinearLayout) findViewById(R.id.reg_date_layout);
        question1 = (ImageView) findViewById(R.id.question1);
        regDateTv = (TextView) findViewById(R.id.reg_date);
        addDateLayout = (LinearLayout) findViewById(R.id.addDate_layout);
        question2 = (ImageView) findViewById(R.id.question2);
        addDate = (TextView) findViewById(R.id.addDate);
        calendarBt = (ImageView) findViewById(R.id.calendar_bt);
        checkDate = (TextView) findViewById(R.id.check_date);
        day0 = (RiseNumberTextView) findViewById(R.id.day0);
        day1 = (RiseNumberTextView) findViewById(R.id.day1);
        day2 = (RiseNumberTextView) findViewById(R.id.day2);
        backBt.setOnClickListener(this);
        addDate.setOnClickListener(this);
        alter.setOnClickListener(this);
        question1.setOnClickListener(this);
        question2.setOnClickListener(this);
        calendarBt.setOnClickListener(this);
        regDateTv.setOnClickListener(this);
        calendar = Calendar.getInstance();

        dateComputeUtils = new DateComputeUtils();

        // One Toast is reused, so "saving" and "saved" replace each other instead of queueing.
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

    }

    private void initData() {



        // user stays null when not logged in, and both requests then leave out the token
        // parameter.
        if (UserUtilsFactory.getUserUtilsInstance(this).isLogin()) {
            user = UserUtilsFactory.getUserUtilsInstance(this).getUser();
        }
        // Kept final so the success callback can compare the server date against the cached one.
        final String dateStr = PreferenceUtilsFactory.getPreferenceUtilsInstance(this).getStr(CATCH_YEAR_CHECK_DATE);
        // The cached date is shown first, so the screen fills in even when the network check below
        // fails.
        parseDate(dateStr);

        if(!WebUtil.isConnected(this)){////没有连接可用网络
            showMsg("没有可用网路");
        }else{
            String url = "http://api.app.example/memberapi/mbgetdrivelicense?mac=" + Device.getIMEI(this);//获取设备号
            if (user != null) {
                url += "&token=" + user.getToken();
            }
            MyRadioHttpClient.get(url, null, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString,Throwable throwable) {

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    try {

                       String newDateStr = new JSONObject(responseString).getString("date");
                        // The date is re-cached and re-parsed only when the server value differs,
                        // which avoids a second digit animation for an unchanged date.
                        if(!dateStr.equals(newDateStr)){
                            PreferenceUtilsFactory.getPreferenceUtilsInstance(YearCheckRemind.this).saveStr(CATCH_YEAR_CHECK_DATE,newDateStr);
                            parseDate(newDateStr);
                        }


                    } catch (JSONException e) {
                        // A response without a readable "date" falls back to the cached string,
                        // which schedules another display.
                        parseDate(dateStr);
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    /**
     * Splits a "y-m-d" string. For example, "2015-3-8" gives year 2015, month 3 and day 8, and
     * also sets the last* baseline to that date. Parts that are zero, a month above 12 or a day
     * above 31 are kept in the fields but not displayed, and the layouts stay unchanged. A null,
     * empty or dash-less string switches to the "add date" layout.
     */
    private void parseDate(String dateStr) {

        if (!TextUtils.isEmpty(dateStr)&&dateStr.contains("-")) {
            String[] strs = dateStr.split("-");
            lastYear = year = Integer.parseInt(strs[0]);
            lastMonth = month = Integer.parseInt(strs[1]);
            lastDay = day = Integer.parseInt(strs[2]);
            if (year==0||month==0||day==0||month>12||day>31){
                return;
            }
            // The display is posted with a 500 ms delay on a Handler bound to the calling thread's
            // looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    displayData();
                }
            },500);

        }else{
            addDateLayout.setVisibility(View.VISIBLE);
            regDateLayout.setVisibility(View.GONE);
            checkDate.setVisibility(View.GONE);
        }
    }




    /**
     * Swaps to the date layout, then formats the registration date with a zero-padded month and
     * day, for example 2015年03月08日. yearCheckDate must return "start|end", each part in y-m-d
     * form.
     */
    private void displayData() {

        addDateLayout.setVisibility(View.GONE);
        regDateLayout.setVisibility(View.VISIBLE);
        checkDate.setVisibility(View.VISIBLE);
        String monthStr = month+"";
        if(month<10){
            monthStr = '0'+monthStr;
        }

        String dayStr =day+"";
        if(day<10){
            dayStr='0'+dayStr;
        }
        regDateTv.setText(year + "年"+monthStr+ "月" + dayStr+ "日");//显示注册日期

        DateComputeUtils dateComputeUtils = new DateComputeUtils();
        String nextCheckDate = dateComputeUtils.yearCheckDate(year, month, day);
        String[] dateStrs = nextCheckDate.split("\\|");

        String[] startStrs = dateStrs[0].split("\\-");
        String[] endStrs = dateStrs[1].split("\\-");

        int startYear = Integer.parseInt(startStrs[0]);
        int startMonth = Integer.parseInt(startStrs[1]);
        int startDay = Integer.parseInt(startStrs[2]);

        int endYear = Integer.parseInt(endStrs[0]);
        int endMonth = Integer.parseInt(endStrs[1]);
        int endDay = Integer.parseInt(endStrs[2]);
        // A start month of zero or below wraps into the previous year. For example, 0 becomes 12
        // with startYear minus 1, and -2 becomes 10.
        if (startMonth <= 0) {
            startMonth = 12 + startMonth;
            --startYear;
        }

        // Only the start month is zero-padded. The end month and both days are shown as plain
        // numbers.
        String startMonthStr = startMonth + "";
        String endMonthStr  = endMonth + "";
        if(startMonth<10){
            startMonthStr = "0"+startMonthStr;
        }
        checkDate.setText("下次年检时间：" + startYear + "年" + startMonthStr + "月" + startDay + "日" +
                "--" + endYear + "年" + endMonthStr + "月" + endDay + "日");

        // Calendar months are 0-based, so 1 is added to match the 1-based months used everywhere
        // else.
        String dateStart = calendar.get(Calendar.YEAR)+ "-" + (calendar.get(Calendar.MONTH)+1)+"-"+calendar.get(Calendar.DATE);
        String dateEnd = endYear + "-" +endMonth+"-"+endDay;
        // A positive dis means the window end lies after today. The date picker check relies on
        // the same sign convention.
        int dis = dateComputeUtils.getDateDis(dateStart,dateEnd);
        String disStr = dis+"";
        // All digits are reset first, so a shorter number shows leading zeros, and zero or a
        // negative dis shows 000.
        day0.setEndNumber(0f);
        day1.setEndNumber(0f);
        day2.setEndNumber(0f);
        // Takes the last three decimal digits of dis. For example, 254 gives day0=2, day1=5,
        // day2=4, and 37 gives 0, 3, 7. For dis of 1000 or more, only the last three digits
        // appear.
        if(dis>0){
            day2.setEndNumber(Float.parseFloat(""+disStr.charAt(disStr.length()-1)));

            if(dis>9) {
                day1.setEndNumber(Float.parseFloat(""+disStr.charAt(disStr.length() - 2)));

                if(dis>99) {
                    day0.setEndNumber(Float.parseFloat(""+disStr.charAt(disStr.length() - 3)));

                }
            }
        }
        // Each higher digit is passed the summed durations of the digits to its right, so the
        // units digit starts first.
        day2.start();
        day1.start(day2.getDuration());
        day0.start(day1.getDuration()+day2.getDuration());

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBt:
                finishActivity();
                break;
            // The current date becomes the new baseline and is stored locally before the network
            // check, so it survives even when the upload cannot be sent. The cancel_year_check
            // flag is cleared at the same time.
            case R.id.save:
                lastYear = year;
                lastMonth = month;
                lastDay = day;
                // The date is not zero-padded, for example 2015-3-8, which matches what parseDate
                // splits.
                String dateStr  =  year + "-" + month + "-" + day;
                PreferenceUtilsFactory.getPreferenceUtilsInstance(this).saveBoolean("cancel_year_check", false);
                PreferenceUtilsFactory.getPreferenceUtilsInstance(this).saveStr(CATCH_YEAR_CHECK_DATE, dateStr);
                if(!WebUtil.isConnected(this)){////没有连接可用网络
                    showMsg("没有可用的网络连接");
                    return;
                }
                // The device IMEI is sent here as deviceId, while the fetch request sends it as
                // mac. The platform and app version are appended below.
                String url = "http://api.app.example/memberapi/mbsetdrivelicense?deviceId=" + Device.getIMEI(this) + "&date=" + dateStr ;
                if(user!=null){
                    url+="&token="+user.getToken();
                }
                url+="&platform=Android&version="+ PublicFunction.getVersionName(this);
                MyRadioHttpClient.get(url, null, new TextHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        toast.setText("正在保存");
                        toast.show();
                    }

                    // A failed upload leaves the screen open and shows nothing, although the date
                    // is already cached locally.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        toast.setText("保存成功");
                        toast.show();
                        finishActivity();
                    }
                });
                break;
            // The date text, the calendar icon and the "add date" prompt all open the same picker.
            case R.id.reg_date:
            case R.id.calendar_bt:
            case R.id.addDate:
                DateEntity dateEntity = new DateEntity();
                // A year of 0 means no valid date has been loaded, so the picker opens at today.
                if(year!=0) {
                    dateEntity.setYear(year);
                    dateEntity.setMonth(month);
                    dateEntity.setDay(day);
                }else{
                    dateEntity.setYear(calendar.get(Calendar.YEAR));
                    dateEntity.setMonth(calendar.get(Calendar.MONTH) + 1);
                    dateEntity.setDay(calendar.get(Calendar.DATE));
                }

                DateSelectUtils.getInstance().show(this, dateEntity, new DateSelectUtils.DateChangeListener() {
                    @Override
                    public void onAfter(int year1, int month1, int day1) {

                        // A picked date after today gives a positive distance and is rejected with
                        // a message.
                        String dateStart = calendar.get(Calendar.YEAR)+ "-" + (calendar.get(Calendar.MONTH)+1)+"-"+calendar.get(Calendar.DATE);
                        String dateEnd = year1 + "-" +month1+"-"+day1;
                        int dis = dateComputeUtils.getDateDis(dateStart, dateEnd);
                        if(dis>0){
                            showMsg("日期不能大于今天日期");
                            return;
                        }

                        // Picking the date already on screen changes nothing, including the save
                        // button's visibility.
                        if (year == year1 && month == month1 && day==day1) {
                            return;
                        }

                        // The save button appears only for a date that differs from the baseline.
                        // Picking the saved date again hides it.
                        if (lastYear == year1 && lastMonth == month1 && lastDay == day1) {
                            alter.setVisibility(View.GONE);
                        } else {
                            alter.setVisibility(View.VISIBLE);
                        }

                        year = year1;
                        month = month1;
                        day = day1;
                        displayData();
                    }
                });
                break;
            // Both help icons open the same full-screen dialog showing a single image.
            case R.id.question1:
            case R.id.question2:
                Dialog dialog = new Dialog(this, R.style.fullScreenDialog);
                ImageView imageView = new ImageView(this);
                imageView.setImageResource(R.drawable.layer_paperwork);
                dialog.setContentView(imageView);
                dialog.show();
                break;
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
