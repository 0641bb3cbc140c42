/*
 * Shows a full-screen, focusable popup inflated from a caller-given layout over a translucent dark
 * background. It closes when the close image is tapped or when a touch is released outside the
 * mainLayout view. The layout must contain views with the ids closeView and mainLayout, since both
 * are looked up without checks.
 */
package fm.taolue.letu.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import fm.taolue.letu.R;

public class ShakeTipsPopupWindow extends PopupWindow implements View.OnClickListener {
	private View contentView;
	private ImageView closeView;

	public ShakeTipsPopupWindow(Context context, int resouceId) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(resouceId, null);

		closeView = (ImageView) contentView.findViewById(R.id.closeView);
		closeView.setOnClickListener(this);

		setContentView(contentView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

		// 添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		contentView.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {

				// The edges are mainLayout's position in its parent, compared with event
				// coordinates relative to contentView, so a release beyond any edge dismisses the
				// popup.
				int height = contentView.findViewById(R.id.mainLayout).getTop();
				int y = (int) event.getY();
				int bottom = contentView.findViewById(R.id.mainLayout).getBottom();
				int left = contentView.findViewById(R.id.mainLayout).getLeft();
				int x = (int) event.getX();
				int right = contentView.findViewById(R.id.mainLayout).getRight();
				// Only the release is tested, so a press that starts inside and ends outside still
				// dismisses.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height || y > bottom || x < left || x > right) {
						dismiss();
					}
				}
				// Returning true consumes every touch, so nothing beneath the popup receives it.
				return true;
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.closeView:
				dismiss();
				break;
		}
	}


}
