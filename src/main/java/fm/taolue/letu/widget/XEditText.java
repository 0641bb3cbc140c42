package fm.taolue.letu.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText whose right-hand drawable (android:drawableRight) is a button: a tap on it goes to
 * the DrawableRightListener instead of moving the cursor.
 */
public class XEditText extends EditText {
	private DrawableRightListener drawableRightListener;

	public interface DrawableRightListener {
		void onDrawableRightClick(android.view.View view);
	}

	public XEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDrawableRightListener(DrawableRightListener listener) {
		this.drawableRightListener = listener;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (drawableRightListener != null) {
			Drawable right = getCompoundDrawables()[2];
			if (right != null && event.getX() >= getWidth() - getTotalPaddingRight()) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					drawableRightListener.onDrawableRightClick(this);
				}
				return true;
			}
		}
		return super.onTouchEvent(event);
	}
}
