/*
 * Image button that shrinks to 85% of its size around its centre in 100 ms when pressed and grows
 * back on release or cancel, while keeping ImageButton's normal click handling. Setting disable
 * makes it ignore touches altogether.
 */
package fm.taolue.letu.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;

public class MyImageButton extends ImageButton {

	// 为true时不响应触摸事件
	protected boolean disable;

	public MyImageButton(Context context) {
		super(context);
	}

	public MyImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false without calling super means no animation, press state or click while
		// disabled.
		if(disable){
			return false;
		}
		float x = this.getWidth() / 2;
		float y = this.getHeight() / 2;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			clearAnimation();
			Animation scaleAnimation = new ScaleAnimation(1.0f, 0.85f, 1.0f, 0.85f, x, y);
			// fillAfter keeps the shrunken scale on screen until the release animation replaces
			// it.
			scaleAnimation.setFillAfter(true);
			scaleAnimation.setDuration(100);
			startAnimation(scaleAnimation);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			scaleAnimation = new ScaleAnimation(0.85f, 1.0f, 0.85f, 1.0f, x, y);
			scaleAnimation.setFillAfter(true);
			scaleAnimation.setDuration(100);
			startAnimation(scaleAnimation);
			break;
		}
		return super.onTouchEvent(event);
	}

	public boolean isDisable() {
		return disable;
	}

	public void setDisable(boolean disable) {
		this.disable = disable;
	}

}
