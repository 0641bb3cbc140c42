/*
 * Shows a full-screen check-in result popup over a dimmed background, listing the day count,
 * points earned and remaining free draws. Tapping the draw button hands the draw link to a
 * DrawListener, and the close icon dismisses the window. setData fills the texts and stores the
 * link and listener, so it must run before the draw button is used.
 */
package fm.taolue.letu.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fm.taolue.letu.R;

public class CheckInPopupWindow extends PopupWindow implements View.OnClickListener {
	private static final String CHECK_SCORE_TIP = "已获得积分";
	private static final String CHECK_DAYS_TIP = "已签到天数";
	private static final String CHECK_COUNT_ITP = "今天还可以免积分抽奖";
	private View contentView;
	public RelativeLayout parentLayout;
	private TextView checkInDaysView, checkInPointsView, drawTimeView;
	private Button drawBtn;
	private ImageView closeBt;
	private LinearLayout drawLayout;
	int days, score, count;
	String url;
	DrawListener drawListener;

	public void setData(int points, int days, int checkTime, String url,
			DrawListener drawListener) {
		this.score = points;
		this.days = days;
		this.count = checkTime;
		this.url = url;
		// Each label is a fixed prefix plus the value. For example, 5 days gives 已签到天数5 and 20
		// points gives 已获得积分20分.
		checkInDaysView.setText(CHECK_DAYS_TIP + days);
		checkInPointsView.setText(CHECK_SCORE_TIP + points + "分");
		drawTimeView.setText(CHECK_COUNT_ITP + checkTime + "次");
		this.drawListener = drawListener;
	}

	@SuppressWarnings("deprecation")
	public CheckInPopupWindow(Context context) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.checkin_popupwindow, null);
		parentLayout = (RelativeLayout) contentView
				.findViewById(R.id.parentLayout);
		checkInDaysView = (TextView) contentView
				.findViewById(R.id.checkInDaysView);
		checkInPointsView = (TextView) contentView
				.findViewById(R.id.checkInPointsView);
		drawTimeView = (TextView) contentView.findViewById(R.id.drawTimeView);
		drawBtn = (Button) contentView.findViewById(R.id.drawBtn);
		closeBt = (ImageView) contentView.findViewById(R.id.closeBt);
		drawLayout = (LinearLayout) contentView.findViewById(R.id.drawLayout);
		drawBtn.setOnClickListener(this);
		closeBt.setOnClickListener(this);
		setContentView(contentView);
		setWidth(android.view.ViewGroup.LayoutParams.FILL_PARENT);
		setHeight(android.view.ViewGroup.LayoutParams.FILL_PARENT);
		parentLayout.setFocusable(true);
		parentLayout.setFocusableInTouchMode(true);
		setAnimationStyle(R.style.AnimBottom);
		// Black with alpha 0xb0 is about 69 percent opaque, dimming whatever lies beneath the
		// full-screen window.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		setBackgroundDrawable(dw);
		// Back presses reaching parentLayout are consumed, so back does nothing while it holds
		// focus. Other keys pass through.
		parentLayout.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.drawBtn:
			// drawListener is set only by setData, and it is called here without a null check.
			drawListener.onDrawClickListener(url);
			break;
		case R.id.closeBt:
			dismiss();
			break;
		default:
			break;
		}
	}

	public interface DrawListener {
		void onDrawClickListener(String url);
	}
}
