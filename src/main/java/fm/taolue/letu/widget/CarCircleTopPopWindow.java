/*
 * Shows a wrap-content popup with two text buttons and passes taps on them to the
 * CarCircleTopListener given at construction. onClick maps each button id to onPost or
 * onWalkieTalkie. The root view's touch listener dismisses the window when a touch is released
 * outside mainLayout.
 */
package fm.taolue.letu.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import fm.taolue.letu.R;

/**
 * 车友圈顶部弹出的PopupWindow
 */
public class CarCircleTopPopWindow extends PopupWindow implements
		View.OnClickListener {

	private View mMainView;
	private LinearLayout mainLayout;
	private TextView postBtn, talkieBtn; // 发状态、对讲
	
	/**
	 * onClick calls this without a null check, so the constructor must receive a non-null listener
	 * before either button can be tapped.
	 */
	private CarCircleTopListener clickListener;
	
	@SuppressLint("InflateParams") 
	public CarCircleTopPopWindow(Context context, CarCircleTopListener listener) {
		super();
		
		clickListener = listener;

		LayoutInflater minflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMainView = minflater.inflate(R.layout.car_circle_top_window, null);
		mainLayout = (LinearLayout) mMainView
				.findViewById(R.id.mainLayout);
		postBtn = (TextView) mMainView
				.findViewById(R.id.postBtn);

		talkieBtn = (TextView) mMainView.findViewById(R.id.talkieBtn);

		postBtn.setOnClickListener(this);
		talkieBtn.setOnClickListener(this);

		setContentView(mMainView);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		
		// The colour has zero alpha, so the window gets a background drawable with no visible
		// tint.
		ColorDrawable dw = new ColorDrawable(0x00000000);

		setBackgroundDrawable(dw);

		mMainView.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility") @Override
			public boolean onTouch(View v, MotionEvent event) {

				// The touch point is read in the root view's coordinates and compared with
				// mainLayout's left, top, right and bottom. Only a release (ACTION_UP) outside
				// that box dismisses, so a drag that ends inside keeps the window open.
				int height = mainLayout.getTop();

				int bottom = mainLayout.getBottom();

				int left = mainLayout.getLeft();

				int right = mainLayout.getRight();

				int y = (int) event.getY();

				int x = (int) event.getX();

				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height || y > bottom || (x < left || x > right)) {
						dismiss();
					}

				}
				// Returning true consumes every touch on the root view, including the down and
				// move events before the release.
				return true;
			}
		});

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.postBtn:

			clickListener.onPost();

			break;

		case R.id.talkieBtn:

			clickListener.onWalkieTalkie();

			break;
		}
	}
	public interface CarCircleTopListener{
		void onPost();
		void onWalkieTalkie();
	}
}
