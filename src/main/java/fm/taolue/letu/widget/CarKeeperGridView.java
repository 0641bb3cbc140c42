/*
 * Lays out a grid of car-service entries from a list of flist items, each with an icon, a name and
 * an optional reminder badge. Icon taps go to a login prompt, a fixed activity or a web page. The
 * last cell also shows the days left until the annual check. refreshYear computes that from a
 * stored date and keeps it in dayCount and checkDateStr, which both the adapter and the click
 * handler read. setData must run before refreshYear, because refreshYear does nothing while no
 * adapter exists.
 */
package fm.taolue.letu.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import fm.taolue.letu.R;
import fm.taolue.letu.activity.AccidentType;
import fm.taolue.letu.activity.CarKeeper;
import fm.taolue.letu.activity.WebLink;
import fm.taolue.letu.activity.YearCheckRemind;
import fm.taolue.letu.carkeeper.flist;
import fm.taolue.letu.factory.PreferenceUtilsFactory;
import fm.taolue.letu.factory.UserUtilsFactory;
import fm.taolue.letu.my.SignInActivity;
import fm.taolue.letu.user.User;
import fm.taolue.letu.util.DateComputeUtils;
import fm.taolue.letu.util.MyRadioApplication;
import fm.taolue.letu.util.PublicFunction;

import java.util.Calendar;
import java.util.List;

import org.cylenor.sdk.device.Device;

public class CarKeeperGridView extends LinearLayout{
	/**
	 * Item order matters: positions 5 and 7 get special click handling, and the last position
	 * always carries the annual-check counter.
	 */
	private List<flist> flists;
	private MyGridView gridView;
	private MyAdapter adapter;
	private Context context;
	private DateComputeUtils dateComputeUtils;
	/**
	 * 日历实体
	 */
	private Calendar calendar;
	private int dayCount;
	private String checkDateStr;
	public static final String STATISTICS_ID = "statistics_id";
	public static final String CANCEL_YEAR_CHECK = "cancel_year_check";
	public CarKeeperGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		dateComputeUtils = new DateComputeUtils();
		// This calendar is created once here and never reset in the shown code, so refreshYear
		// measures from the moment this view was built.
		calendar = Calendar.getInstance();		
		LayoutInflater.from(context).inflate(R.layout.carkeeper_grid_layout, this);
		gridView = (MyGridView) findViewById(R.id.mygrid);
	}
	public void setData(List<flist> flists){
		this.flists = flists;
		adapter = new MyAdapter();
		gridView.setAdapter(adapter);
	}
	public List<flist> getData(){
		return flists;
	}
	
	/**
	 * 刷新年检时间
	 */
	public void refreshYear() {
		dayCount = 0;
		if (adapter != null) {
			// The stored date is looked up in order. A logged-in user's own key (user id followed
			// by catch_year_check_date) comes first, then the shared catch_year_check_date key. A
			// logged-out user reads only the shared key.
			if (UserUtilsFactory.getUserUtilsInstance(context).isLogin()) {
				User user = UserUtilsFactory.getUserUtilsInstance(context)
						.getUser();
				checkDateStr = PreferenceUtilsFactory
						.getPreferenceUtilsInstance(context).getStr(
								user.getUserId() + "catch_year_check_date");
				if (TextUtils.isEmpty(checkDateStr)) {
					checkDateStr = PreferenceUtilsFactory
							.getPreferenceUtilsInstance(context).getStr(
									"catch_year_check_date");
				}
			} else {
				checkDateStr = PreferenceUtilsFactory
						.getPreferenceUtilsInstance(context).getStr(
								"catch_year_check_date");
			}
			if (!TextUtils.isEmpty(checkDateStr)) {
				// The stored value must be three integers joined by dashes, or parsing throws.
				// Zero fields, a month above 12 or a day above 31 leave dayCount at 0 and skip the
				// redraw.
				String[] strs = checkDateStr.split("-");
				int year = Integer.parseInt(strs[0]);
				int moth = Integer.parseInt(strs[1]);
				int day = Integer.parseInt(strs[2]);
				if ((year != 0 && moth != 0 && day != 0) && moth <= 12
						&& day <= 31) {
					// 这里计算年检日期
					String[] str = dateComputeUtils.yearCheckDate(year, moth, day).split("\\|")[1]
							.split("\\-");
					// yearCheckDate returns a string whose part after the first '|' is read as the
					// due date, again split on dashes.
					int yYear = Integer.parseInt(str[0]);
					int yMoth = Integer.parseInt(str[1]);
					int yDay = Integer.parseInt(str[2]);
					// 得到当前日期和年检日期的天数差
					String now = calendar.get(Calendar.YEAR) + "-"
							+ (calendar.get(Calendar.MONTH) + 1) + "-"
							+ calendar.get(Calendar.DAY_OF_MONTH);
					// Both dates are built as unpadded year-month-day strings. The month is made
					// 1-based because Calendar.MONTH counts from 0. A due date already past gives
					// a negative difference, which is clamped to 0 below.
					String temp = yYear + "-" + yMoth + "-" + yDay;
					dayCount = dateComputeUtils.getDateDis(now, temp);
					if (dayCount < 0) {
						dayCount = 0;
					}
					adapter.notifyDataSetChanged();
				}
			}
		}

	}
	
	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return flists == null? 0 : flists.size();
		}

		@Override
		public flist getItem(int position) {
			return flists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.carkeeper_grid_item, null);
				// The ViewHolder constructor stores itself as the view's tag, so the getTag call
				// below finds it for both new and recycled views.
				new ViewHolder(convertView);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			final flist flist = getItem(position);
			if (!TextUtils.isEmpty(flist.getRemind())) {
				// The badge depends on text length. More than two characters uses the oval badge,
				// one character the circle at size 14, and two characters the circle at size 11.
				// An empty reminder hides both.
				if (flist.getRemind().length() > 2) {
					holder.remind_oval.setVisibility(View.VISIBLE);
					holder.remind_circle.setVisibility(View.GONE);
					holder.remind_oval.setText(flist.getRemind());
				} else {
					holder.remind_circle.setVisibility(View.VISIBLE);
					holder.remind_oval.setVisibility(View.GONE);
					holder.remind_circle.setText(flist.getRemind());
					if (flist.getRemind().length() == 1) {
						holder.remind_circle.setTextSize(14);
					} else {
						holder.remind_circle.setTextSize(11);
					}
				}
			} else {
				holder.remind_circle.setVisibility(View.GONE);
				holder.remind_oval.setVisibility(View.GONE);
			}
			ImageLoader.getInstance().displayImage(flist.getIcon(), holder.icon, MyRadioApplication.getInstance().getDisplayImageOptions());
			holder.name.setText(flist.getFName());
			/**年检模块部分需求*/
			if (position == getCount() - 1) {
				// Only the last cell shows the counter. With a date it shows dayCount, sized 28
				// for 0–9, 23 for 10–99 and 18 from 100 up. Without a date it shows '?' at size
				// 30.
				holder.dayTv.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(checkDateStr)) {
					holder.dayTv.setText(dayCount + "");
					/**根据天数位数调整字体大小*/
					if (dayCount < 10) {
						holder.dayTv.setTextSize(28);
					} else if (dayCount < 100) {
						holder.dayTv.setTextSize(23);
					} else {
						holder.dayTv.setTextSize(18);
					}
					// The counter is started when dayCount is 30 or less, unless the user has
					// cancelled the reminder. Otherwise it is stopped, so a recycled view never
					// keeps another cell's running state.
					if (PreferenceUtilsFactory
							.getPreferenceUtilsInstance(context)
							.getBoolean(
									CANCEL_YEAR_CHECK)) {
						holder.dayTv.stop();
					} else if ((dayCount == 30 || dayCount < 30)) {
						holder.dayTv.start();
					} else {
						holder.dayTv.stop();
					}
				} else {
					holder.dayTv.stop();
					holder.dayTv.setText("?");
					holder.dayTv.setTextSize(30);
				}
			} else {
				holder.dayTv.stop();
				holder.dayTv.setVisibility(View.GONE);
			}
			// Hides the divider on the last four cells. With 8 items, getCount() - 5 is 3, so
			// positions 4 to 7 lose it.
			if (position > getCount() - 5) {
				holder.line.setVisibility(View.GONE);
			} else {
				holder.line.setVisibility(View.VISIBLE);
			}
			holder.icon.setOnClickListener(new ItemClick(flist, position));
			return convertView;
		}
		
	}
	/**
	 * Handles an icon tap for one item. A login-required item tapped while logged out starts
	 * sign-in. Otherwise position 5 opens the accident screen, position 7 the annual-check screen,
	 * and any other position a web page.
	 */
	private class ItemClick implements OnClickListener{
		private flist flist;
		public ItemClick(flist flist, final int position){
			this.flist = flist;
			this.position = position;
		}
		private int position;
		@Override
		public void onClick(View v) {
			// The context must be a CarKeeper activity. After sign-in succeeds, the registered
			// callback calls goWeb with isAnim false. The sign-in screen is started with request
			// code 10.
			if(flist.getMustLogin() && !UserUtilsFactory.getUserUtilsInstance(context).isLogin()){
				Toast.makeText(context, "请登录", Toast.LENGTH_SHORT).show();
				((CarKeeper) context).setOnLoginListener(new CarKeeper.OnLoginListener() {
					@Override
					public void success() {
						goWeb(flist, false);
					}
				});
				((CarKeeper) context).startActivityForResult(new Intent(context, SignInActivity.class), 10);
			}else{
				if(position == 5){
					// 事故现场
					Intent intent = new Intent(context, AccidentType.class);
					Bundle bundle2 = new Bundle();
					bundle2.putString(STATISTICS_ID, flist.getfId());
					intent.putExtras(bundle2);
					context.startActivity(intent);
				}else if(position == 7){
					// 年检提醒
					final Intent intent = new Intent(context, YearCheckRemind.class);
					Bundle bundle2 = new Bundle();
					bundle2.putString(STATISTICS_ID, flist.getfId());
					intent.putExtras(bundle2);
					boolean cancelYearCheck = PreferenceUtilsFactory
							.getPreferenceUtilsInstance(context)
							.getBoolean(
									CANCEL_YEAR_CHECK);
					if (!TextUtils.isEmpty(checkDateStr)) {
						// The condition reduces to: reminder not cancelled and dayCount at most
						// 30. Only then is the dialog shown. Otherwise, as when no date is stored,
						// the screen opens directly.
						if (!cancelYearCheck
								&& (cancelYearCheck || dayCount <= 30)) {
							final MyCustomDialog dialog = new MyCustomDialog(
									context, R.style.fullScreenDialog);
							dialog.setText("年检提醒",
									"您的年检即将到期请尽快到相关部门进行年检", "取消提醒", "进入设置");
							dialog.setClickListener(new MyCustomDialog.ClickListener() {
								@Override
								public void onClickLeft() {
									/**取消年检提醒*/
									PreferenceUtilsFactory
											.getPreferenceUtilsInstance(context)
											.saveBoolean(
													CANCEL_YEAR_CHECK,
													true);
									refreshYear();
									dialog.cancel();
								}

								@Override
								public void onClickRight() {
									dialog.cancel();
									context.startActivity(intent);
								}
							});
							dialog.show();
						} else {
							context.startActivity(intent);
						}
					} else {
						context.startActivity(intent);
					}
				}else{
					goWeb(flist, true);
				}
			}
		}
	}
	
	static class ViewHolder {
		TextView remind_circle;
		TextView remind_oval;
		MyImageButton icon; 
		TextView name;
		ShakeTextView dayTv;
		View line;
		public ViewHolder(View convertView) {
			remind_circle = (TextView) convertView.findViewById(R.id.remind_circle);
			remind_oval = (TextView) convertView.findViewById(R.id.remind_oval);
			icon = (MyImageButton) convertView.findViewById(R.id.icon);
			name = (TextView) convertView.findViewById(R.id.name);
			dayTv = (ShakeTextView) convertView.findViewById(R.id.dayTv);
			line = convertView.findViewById(R.id.line);
			convertView.setTag(this);
		}
		
	}
	/**
	 * Extends the item's link in this order: the user token when login is required, then device
	 * id, platform and version when PFlag is set, then the city under the item's own parameter
	 * name when PositionFlag is set. Each step adds '?' if the URL has none yet, else '&'.
	 */
	private void goWeb(flist flist, boolean isAnim) {
		Intent intent = new Intent(context, WebLink.class);
		intent.putExtra("title", flist.getFName());
		intent.putExtra("cover", flist.getIcon());
		intent.putExtra("show_bottom", 2);
		String url = flist.getLink();
		User user = UserUtilsFactory.getUserUtilsInstance(context).getUser();
		// 1、登录参数处理。
		if (flist.getMustLogin()) {
			if (url.contains("?")) {
				url = url + "&token=" + user.getToken();

			} else {
				url = url + "?token=" + user.getToken();
			}
		}
		// 2、PFlag=true 附加设备参数
		if (flist.getPFlag()) {
			if (url.contains("?")) {
				url = url + "&deviceId=" + Device.getIMEI(context);
			} else {
				url = url + "?deviceId=" + Device.getIMEI(context);
			}
			// Uses '&' unconditionally, because the deviceId step above has already put a '?' in
			// the URL.
			url = url + "&platform=Android&version="
					+ PublicFunction.getVersionName(context);
		}
		/** 用户位置参数处理 PositionFlag=true */
		if (flist.isPositionFlag()) {
			String city = MyRadioApplication.getInstance().getCity();
			if (TextUtils.isEmpty(city)) {
				city = PreferenceUtilsFactory
						.getPreferenceUtilsInstance(context).getStr("city");
			}
			if (url.contains("?")) {
				url = url + "&" + flist.getPositionArgsDesc() + "=" + city;
			} else {
				url = url + "?" + flist.getPositionArgsDesc() + "=" + city;
			}
		}
		intent.putExtra("link", url);
		context.startActivity(intent);
	}
}
