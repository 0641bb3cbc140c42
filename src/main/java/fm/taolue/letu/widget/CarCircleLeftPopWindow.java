/*
 * Builds a focusable popup menu with four entries, message, my posts, my follows and blacklist,
 * and forwards each tap to a CarCircleLeftListener. The window has a transparent background and
 * wraps its content. A touch released outside the inner mainLayout dismisses it. A dot on the
 * message entry shows the application's new-message flag when the popup is built, and
 * showMessageDot can change it later.
 */
package fm.taolue.letu.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import fm.taolue.letu.R;
import fm.taolue.letu.util.MyRadioApplication;

public class CarCircleLeftPopWindow extends PopupWindow implements OnClickListener {

	private View mMainView;
	private LinearLayout mainLayout;
	private TextView messageBtn,myPostBtn,myFollowBtn,blackListBtn;
	private ImageView messageDot;
	/**
	 * Must not be null; onClick calls it without a check.
	 */
	private CarCircleLeftListener clickListener;

	@SuppressLint("InflateParams")
	public CarCircleLeftPopWindow(Context context,
			CarCircleLeftListener listener) {
		super();
		this.clickListener = listener;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the window's own width and height settings decide its size.
		mMainView = inflater.inflate(R.layout.car_circle_left_window, null);
		mainLayout = (LinearLayout) mMainView.findViewById(R.id.mainLayout);
		
		messageBtn = (TextView) mMainView.findViewById(R.id.messageBtn);
		myPostBtn = (TextView) mMainView.findViewById(R.id.myPostBtn);
		myFollowBtn = (TextView) mMainView.findViewById(R.id.myFollowBtn);
		blackListBtn = (TextView) mMainView.findViewById(R.id.blackListBtn);
		messageDot = (ImageView) mMainView.findViewById(R.id.messageDot);
		
		
		messageBtn.setOnClickListener(this);
		myPostBtn.setOnClickListener(this);
		myFollowBtn.setOnClickListener(this);
		blackListBtn.setOnClickListener(this);
		
		// 设置弹出窗体的View
		this.setContentView(mMainView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMainView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMainView.setOnTouchListener(new OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {

				// The layout bounds and the event coordinates are both relative to mMainView, so
				// they can be compared directly.
				int height = mainLayout.getTop();
				int bottom = mainLayout.getBottom();
				int left = mainLayout.getLeft();
				int right = mainLayout.getRight();

				int y = (int) event.getY();
				int x = (int) event.getX();
				// Only the release is checked, e.g. with mainLayout spanning x 20 to 300, lifting
				// a finger at x 10 dismisses the window.
				if (event.getAction() == MotionEvent.ACTION_UP) {

					if (y < height || y > bottom || x < left || x > right) {
						dismiss();
					}
				}
				// Returning true makes the root view consume every touch that reaches it.
				return true;
			}
		});
		// Dot state at construction comes from the application's new-message flag.
		if (MyRadioApplication.getInstance().isHasNewMsg()) {
			messageDot.setVisibility(View.VISIBLE);
		} else {
			messageDot.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// The window is dismissed before the callback runs, so it closes whatever the handler
		// does.
		dismiss();
		switch (v.getId()) {
		case R.id.messageBtn:
			clickListener.onMessage();
			break;
		case R.id.myPostBtn:
			clickListener.onMyPost();
			break;
		case R.id.myFollowBtn:
			clickListener.onMyFollow();
			break;
		case R.id.blackListBtn:
			clickListener.onMyBlack();
			break;
		
		default:
			break;
		}

	}
	
	/**
	 * Lets the owner update the dot while the popup stays alive, e.g. after messages are read.
	 */
	public void showMessageDot(boolean isShow) {
		if (isShow) {
			messageDot.setVisibility(View.VISIBLE);
		} else {
			messageDot.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Implemented by the owner to act on each of the four menu entries.
	 */
	public interface CarCircleLeftListener {
		public void onMessage();
		public void onMyPost();
		public void onMyFollow();
		public void onMyBlack();
	}

}
