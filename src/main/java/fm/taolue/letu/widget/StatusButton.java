/*
 * An image button that switches between a selected and an unselected image on each press, and
 * undoes the switch when the finger lifts outside its visible area. The enabled flag is applied on
 * every draw, both as image alpha and as the base button's disable mark. Touches are ignored while
 * that mark is set.
 */
package fm.taolue.letu.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import fm.taolue.letu.R;

/**
 * 可选中按钮
 *
 */
public class StatusButton extends MyImageButton {
	private int selectedResId;// 选中图片Id
	private int unSelectedResId;// 未选中按钮
	private boolean selected;// 是否选中
	private boolean isEnabled = true;

	public StatusButton(Context context, AttributeSet attributeSet) {

		super(context, attributeSet);
		TypedArray mTypedArray = context.obtainStyledAttributes(attributeSet,
				R.styleable.StatusButton);
		// Attributes are read by index 0, 1 and 2, so the StatusButton styleable must list the
		// selected image, the unselected image and the enabled flag in that order. A missing image
		// resolves to 0.
		this.selectedResId = mTypedArray.getResourceId(0, 0);
		this.unSelectedResId = mTypedArray.getResourceId(1, 0);
		this.isEnabled = mTypedArray.getBoolean(2, true);
		mTypedArray.recycle();
	}

	protected void onDraw(Canvas canvas) {

		// A disabled button draws at alpha 50 of 255 and marks the base button disabled; an enabled
		// one draws opaque and clears the mark.
		if (!isEnabled) {
            final Drawable completeDrawable = getDrawable();
			completeDrawable.setAlpha(50);
			setImageDrawable(completeDrawable);
			super.setDisable(true);
		} else {
			final Drawable completeDrawable = getDrawable();
			completeDrawable.setAlpha(255);
			setImageDrawable(completeDrawable);
			super.setDisable(false);
		}
		super.onDraw(canvas);
	}
	
	@SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false means a disabled button gets no further events from the gesture.
        if(isDisable()) return false;
        
        switch (event.getAction()) {
            // The switch happens on press, not release, so the image changes as soon as the finger
            // lands.
            case MotionEvent.ACTION_DOWN:
                if (isDisable()) { // 按钮已是灰色，不用操作
                } else {
                    if (!selected) {
                        this.setImageResource(selectedResId);
                        selected = true;
                    } else {
                        this.setImageResource(unSelectedResId);
                        selected = false;
                    }
                }
                break;
                
            case MotionEvent.ACTION_UP:
                Rect rect = new Rect();

                // 当手指移动到按钮的外面时，恢复按钮状态。
                getLocalVisibleRect(rect);
                // Releasing outside the visible rect, in the button's own coordinates like the
                // event's, undoes the toggle made on press.
                if (!rect.contains((int) (event.getX()), (int) (event.getY()))) {
                    this.rollback();
                }
                break;
        }
        return super.onTouchEvent(event);
    }
	
	/**
	 * Replaces View.setEnabled without calling it. The flag takes effect at the next draw, which
	 * invalidate requests.
	 */
	public void setEnabled(boolean isEnabled) {
	
		this.isEnabled = isEnabled;
		invalidate();
	}

	/**
	 * Sets the state and the matching image together, so callers can show a known state without a
	 * touch.
	 */
	public void setStatus(boolean isselected) {

		this.selected = isselected;

		if (selected) {
			this.setImageResource(selectedResId);
		} else {
			this.setImageResource(unSelectedResId);
		}
	}

	/**
	 * Inverts the current state, which reverses the switch made on press.
	 */
	public void rollback() {

		setStatus(!selected);
	}
}
