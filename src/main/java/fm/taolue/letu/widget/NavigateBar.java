/*
 * Bottom navigation bar that inflates its own layout and switches between five top-level screens.
 * A tap on a tab's container or its label goes to onClick, which starts that tab's activity with
 * no transition, unless curIndex already equals that tab's index. The hosting screen calls
 * setHighLight to record its own index and to draw the hover icon and main-colour label for it.
 * The car-circle club icon is held in static fields filled by setCarCircleIconData, so every
 * NavigateBar instance shows the same club icon until resetCarCircleInfo clears the data. Touches
 * on most tabs also play a short alpha fade before the click is handled.
 */
package fm.taolue.letu.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import fm.taolue.letu.R;
import fm.taolue.letu.activity.CarKeeper;
import fm.taolue.letu.activity.FmHome;
import fm.taolue.letu.activity.Home;
import fm.taolue.letu.activity.Shopping;
import fm.taolue.letu.activity.SocialCircle;
import fm.taolue.letu.factory.FileUtilsFactory;
import fm.taolue.letu.object.CarCircleIconData;
import fm.taolue.letu.object.CategorysAllData;
import fm.taolue.letu.util.Constant;

/**
 * 导航栏
 * 
 */
public class NavigateBar extends LinearLayout implements View.OnClickListener,
		View.OnTouchListener {

	/**
	 * Tab indices passed to setHighLight and kept in curIndex; onClick compares against them to
	 * decide whether a tap needs to start a new screen.
	 */
	public final static int HOME_INDEX = 1;
	public final static int FM_INDEX = 4;
	public final static int CAR_INDEX = 2;
	public final static int CAR_CIRCLE_INDEX = 3;
	public final static int SHOPPING_INDEX = 5;
	/**
	 * Starts at 0, which matches no tab, so until setHighLight is called every tab tap starts its
	 * activity, including the screen already shown.
	 */
	private int curIndex;
	private Context context;
	private LinearLayout homeLayout;
	private LinearLayout fmLayout;
	private LinearLayout carLayout;
	private LinearLayout carcircleLayout;
	private LinearLayout shoppingLayout;
	private View high1, high2, high3, high4;
	private ImageView iv1, iv2, iv3, iv5, carCircleIcon;
	private TextView tv1, tv2, tv3, tv5, carCircleName;
	/**
	 * Static, so the data, paths and loader set through one bar are read by every NavigateBar,
	 * including bars inflated later in other activities; resetCarCircleInfo nulls only this data
	 * field.
	 */
	private static CarCircleIconData carCircleIconData;
	/**
	 * Local file URIs of the cached normal and hover club icons, built in setCarCircleIconData and
	 * read by setHighLight.
	 */
	private static String CAR_PATH, CAR_COVER_PATH;//车友圈图标url
	private String carCircleIconPath;//车友圈logo的url
	private String carCircleIconCoverPath;//高亮车友圈logo的url
	private static ImageLoader imageLoader;

	/**
	 * Inflates navigate_bar with this view as the attached root, so initUI can find the children
	 * with findViewById right after.
	 */
	public NavigateBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.navigate_bar, this, true);
		initUI();
	}

	//车友圈头像资源路径
	public void setCarCircleIconData(CarCircleIconData carCircleData, ImageLoader loader){
		// The data and both of its icon URLs must be non-null, because their methods are called
		// directly here.
		carCircleIconData = carCircleData;
		imageLoader = loader;
		carCircleName.setText(carCircleIconData.getClubName());
		// The cache file name is the hash code of the URL. For example, a URL of "ab" has hashCode
		// 97*31+98 = 3105, giving "file:/" + IMAGE_CACHE_PATH + "3105". Hash codes can be
		// negative, so a name may start with a minus sign.
		CAR_PATH = "file:/" + Constant.IMAGE_CACHE_PATH + String.valueOf(carCircleIconData.getIconUrl().hashCode());
		CAR_COVER_PATH = "file:/" + Constant.IMAGE_CACHE_PATH + String.valueOf(carCircleIconData.getIconHoverUrl().hashCode());
		// Shows the normal icon straight away; setHighLight later chooses between the normal and
		// hover path for the selected tab.
		imageLoader.displayImage(CAR_PATH, carCircleIcon);
	}
	
	/**
	 * Restores the default label and icon. Nulling the data is what makes setHighLight fall back
	 * to the built-in drawables, even though CAR_PATH still holds the old path.
	 */
	public void resetCarCircleInfo(){
		carCircleName.setText("车友圈");
		carCircleIcon.setImageResource(R.drawable.icon_cheyouquan);
		carCircleIconData = null;
	}

	/**
	 * Every tab's container and its label share this bar's click handler, so a tap on either one
	 * opens the same screen. Touch listeners add the fade feedback.
	 */
	private void initUI() {
		homeLayout = (LinearLayout) findViewById(R.id.homeLayout);
		fmLayout = (LinearLayout) findViewById(R.id.fmLayout);
		carLayout = (LinearLayout) findViewById(R.id.carLayout);
		carcircleLayout = (LinearLayout) findViewById(R.id.carcircleLayout);//车友圈
		shoppingLayout = (LinearLayout) findViewById(R.id.shoppingLayout);
		homeLayout.setOnClickListener(this);
		fmLayout.setOnClickListener(this);
		carLayout.setOnClickListener(this);
		carcircleLayout.setOnClickListener(this);
		shoppingLayout.setOnClickListener(this);
		homeLayout.setOnTouchListener(this);
		fmLayout.setOnTouchListener(this);
		carLayout.setOnTouchListener(this);
		carcircleLayout.setOnTouchListener(this);
		// Marker views whose backgrounds setHighLight clears to transparent for the tabs that are
		// not selected.
		high1 = (View) findViewById(R.id.high1);
		high2 = (View) findViewById(R.id.high2);
		high3 = (View) findViewById(R.id.high3);
		high4 = (View) findViewById(R.id.high4);
		iv1 = (ImageView) findViewById(R.id.iv1);
		iv2 = (ImageView) findViewById(R.id.iv2);
		iv3 = (ImageView) findViewById(R.id.iv3);
		carCircleIcon = (ImageView) findViewById(R.id.carCircleIcon);//车友圈
		iv5 = (ImageView) findViewById(R.id.iv5);
		tv1 = (TextView) findViewById(R.id.tv1);
		tv2 = (TextView) findViewById(R.id.tv2);
		tv3 = (TextView) findViewById(R.id.tv3);
		carCircleName = (TextView) findViewById(R.id.carCircleName);//车友圈
		tv5 = (TextView) findViewById(R.id.tv5);
		tv1.setOnClickListener(this);
		tv3.setOnClickListener(this);
		carCircleName.setOnClickListener(this);//车友圈
		tv5.setOnClickListener(this);
		tv2.setOnClickListener(this);
		tv1.setOnTouchListener(this);
		tv3.setOnTouchListener(this);
		carCircleName.setOnTouchListener(this);//车友圈
		tv5.setOnTouchListener(this);
		tv2.setOnTouchListener(this);
	}

	/**
	 * 跳转情况：当前点击的模块为首页
	 * 
	 * 到：车辆模块、车友圈模块、我的FM模块</br> 不动：首页
	 * 
	 * 
	 * 当前点击的模块为车辆模块
	 * 
	 * 到：首页模块、车友圈模块、我的FM模块</br> 不动：车辆模块
	 * 
	 * 
	 * 当前点击的模块为车友圈模块
	 * 
	 * 到：首页模块、车辆模块、我的FM模块</br> 不动：车友圈模块
	 * 
	 * 
	 * 当前点击的模块为我的FM模块
	 * 
	 * 到：首页模块、车辆模块、车友圈模块</br> 不动：我的FM模块
	 */
	@Override
	public void onClick(View v) {
		// Each case pairs a container id with its label id, so both routes reach the same branch.
		switch (v.getId()) {
		case R.id.homeLayout:
		case R.id.tv1:
			// Tapping the tab that is already current does nothing. The cast below needs the bar's
			// context to be an Activity, otherwise a ClassCastException is thrown.
			// overridePendingTransition(0, 0) makes the switch with no animation.
			if (curIndex != HOME_INDEX) {
				Intent homeIntent = new Intent(context, Home.class);
				context.startActivity(homeIntent);
				((Activity) context).overridePendingTransition(0, 0);
			}
			break;
		case R.id.carcircleLayout:
		case R.id.carCircleName://车友圈
			if (curIndex != CAR_CIRCLE_INDEX) {
				Intent carcircleIntent = new Intent(context, SocialCircle.class);
				context.startActivity(carcircleIntent);
				((Activity) context).overridePendingTransition(0, 0);
			}
			break;
		case R.id.carLayout:
		case R.id.tv3:
			if (curIndex != CAR_INDEX) {
				Intent carIntent = new Intent();
				carIntent.setClass(context, CarKeeper.class);
				context.startActivity(carIntent);
				((Activity) context).overridePendingTransition(0, 0);
			}
			break;
		case R.id.fmLayout:
		case R.id.tv2:
			// 跳转到轻松听fm主页
			if (curIndex != FM_INDEX) {
				// Reads the category data cached on disk and hands it to FmHome as the
				// "allCategory" extra. The cast assumes the stored object is a CategorysAllData.
				CategorysAllData categorysAllData = (CategorysAllData) FileUtilsFactory
						.getFileUtilsInstance().readObjectFromFile(CategorysAllData.CACHE_PATH);
				Intent recommendedIntent = new Intent(context, FmHome.class);
				recommendedIntent.putExtra("allCategory", categorysAllData);
				context.startActivity(recommendedIntent);
				((Activity) context).overridePendingTransition(0, 0);
			}
			break;
		case R.id.shoppingLayout:
		case R.id.tv5:
			// 跳转到淘乐福页面
			if (curIndex != SHOPPING_INDEX) {
				Intent spoppingIntent = new Intent(context, Shopping.class);
				context.startActivity(spoppingIntent);
				((Activity) context).overridePendingTransition(0, 0);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Picks a fade animation by action: press, drag and release each load their own animation
		// resource and start it on the touched view.
		Animation alphaAnimation;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			alphaAnimation = AnimationUtils.loadAnimation(context, R.anim.image_alpha_down);
			view.startAnimation(alphaAnimation);
			break;
		// Every move event reloads the move animation and restarts it, so it begins again for each
		// move the finger makes.
		case MotionEvent.ACTION_MOVE:
			alphaAnimation = AnimationUtils.loadAnimation(context, R.anim.image_alpha_move);
			view.startAnimation(alphaAnimation);
			break;
		case MotionEvent.ACTION_UP:
			alphaAnimation = AnimationUtils.loadAnimation(context, R.anim.image_alpha_up);
			view.startAnimation(alphaAnimation);
			break;
		}
		// Returning false leaves the event unconsumed, so the view's own click handling still runs
		// and onClick fires on release.
		return false;
	}

	private void highlightLayout(View v) {
		switch (v.getId()) {
		case R.id.homeLayout:
			setHighLight(1);
			break;
		case R.id.fmLayout:
			setHighLight(2);
			break;
		case R.id.carLayout:
			setHighLight(3);
			break;
		case R.id.carcircleLayout:
			setHighLight(4);
			break;
		default:
			break;

		}
	}

	/**
	 * Records the index for onClick, then redraws: the chosen tab gets its hover icon and a
	 * main_color label, other tabs get their normal icons, and the other tabs' markers are
	 * cleared. An index outside the five constants is still stored, but changes nothing on screen.
	 */
	public void setHighLight(int index) {
		curIndex = index;
		switch (index) {
		case HOME_INDEX:
			// 0x00000000 is fully transparent in ARGB, which hides these markers.
			high2.setBackgroundColor(0x00000000);
			high3.setBackgroundColor(0x00000000);
			high4.setBackgroundColor(0x00000000);
			tv1.setTextColor(getResources().getColor(R.color.main_color));
			iv1.setImageResource(R.drawable.icon_home_hover);
			iv3.setImageResource(R.drawable.icon_housekeeper);
			// The club icon is used only while its data is still set and CAR_PATH is non-empty;
			// otherwise the built-in drawable is shown.
			if(carCircleIconData != null && !TextUtils.isEmpty(CAR_PATH)){
				imageLoader.displayImage(CAR_PATH, carCircleIcon);
				carCircleName.setText(carCircleIconData.getClubName());
			}else{
				carCircleIcon.setImageResource(R.drawable.icon_cheyouquan);
			}
			iv2.setImageResource(R.drawable.icon_fm);
			break;
		case CAR_INDEX:
			high1.setBackgroundColor(0x00000000);
			high2.setBackgroundColor(0x00000000);
			high4.setBackgroundColor(0x00000000);
			tv3.setTextColor(getResources().getColor(R.color.main_color));
			iv1.setImageResource(R.drawable.icon_home);
			iv3.setImageResource(R.drawable.icon_housekeeper_hover);
			if(carCircleIconData != null && !TextUtils.isEmpty(CAR_PATH)){
				imageLoader.displayImage(CAR_PATH, carCircleIcon);
				carCircleName.setText(carCircleIconData.getClubName());
			}else{
				carCircleIcon.setImageResource(R.drawable.icon_cheyouquan);
			}
			iv2.setImageResource(R.drawable.icon_fm);
			iv5.setImageResource(R.drawable.icon_shoppingr);
			break;
		case CAR_CIRCLE_INDEX: // 车友圈
			high1.setBackgroundColor(0x00000000);
			high2.setBackgroundColor(0x00000000);
			high3.setBackgroundColor(0x00000000);
			carCircleName.setTextColor(getResources().getColor(R.color.main_color));
			iv1.setImageResource(R.drawable.icon_home);
			iv3.setImageResource(R.drawable.icon_housekeeper);
			// Only this tab uses the hover path CAR_COVER_PATH, with icon_cheyouquan_hover as its
			// fallback.
			if(carCircleIconData != null && !TextUtils.isEmpty(CAR_COVER_PATH)){
				imageLoader.displayImage(CAR_COVER_PATH, carCircleIcon);
				carCircleName.setText(carCircleIconData.getClubName());
			}else{
				carCircleIcon.setImageResource(R.drawable.icon_cheyouquan_hover);
			}
			iv2.setImageResource(R.drawable.icon_fm);
			iv5.setImageResource(R.drawable.icon_shoppingr);
			break;
		case FM_INDEX:
			high1.setBackgroundColor(0x00000000);
			high3.setBackgroundColor(0x00000000);
			high4.setBackgroundColor(0x00000000);
			tv2.setTextColor(getResources().getColor(R.color.main_color));
			iv1.setImageResource(R.drawable.icon_home);
			iv3.setImageResource(R.drawable.icon_housekeeper);
			if(carCircleIconData != null && !TextUtils.isEmpty(CAR_PATH)){
				imageLoader.displayImage(CAR_PATH, carCircleIcon);
				carCircleName.setText(carCircleIconData.getClubName());
			}else{
				carCircleIcon.setImageResource(R.drawable.icon_cheyouquan);
			}
			iv2.setImageResource(R.drawable.icon_fm_hover);
			iv5.setImageResource(R.drawable.icon_shoppingr);
			break;
		case SHOPPING_INDEX:
			high1.setBackgroundColor(0x00000000);
			high2.setBackgroundColor(0x00000000);
			high3.setBackgroundColor(0x00000000);
			tv5.setTextColor(getResources().getColor(R.color.main_color));
			iv1.setImageResource(R.drawable.icon_home);
			iv3.setImageResource(R.drawable.icon_housekeeper);
			iv5.setImageResource(R.drawable.icon_shoppingr_hover);
			if(carCircleIconData != null && !TextUtils.isEmpty(CAR_PATH)){
				imageLoader.displayImage(CAR_PATH, carCircleIcon);
				carCircleName.setText(carCircleIconData.getClubName());
			}else{
				carCircleIcon.setImageResource(R.drawable.icon_cheyouquan);
			}
			iv2.setImageResource(R.drawable.icon_fm);
			break;
		default:
			break;
		}
	}
}
