/*
 * refitText measures the text with a scratch Paint copied from the view's own paint. Starting from
 * maxTextSize, it lowers the size one pixel at a time until the text fits the width inside the
 * padding or reaches minTextSize. It runs when the text changes, when the width changes, or when a
 * caller sets a size, which also becomes the new maxTextSize. Single-line mode is forced so that
 * width alone decides the fit.
 */
package fm.taolue.letu.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A one-line TextView that shrinks its text, down to a floor of 8sp, until it fits the view's
 * width. The size given in the layout (or by setTextSize) is the largest it uses.
 */
public class AutoScaleTextView extends TextView {
	private static final float MIN_TEXT_SIZE_SP = 8f;

	private Paint testPaint;
	private float maxTextSize;
	private float minTextSize;

	public AutoScaleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		testPaint = new Paint();
		testPaint.set(getPaint());
		maxTextSize = getTextSize();
		// 8sp is converted to pixels using the current scale; for example, a scaled density of 2
		// gives 16px. It is capped at the maximum so the fitting loop can always stop.
		minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
				context.getResources().getDisplayMetrics());
		if (minTextSize > maxTextSize) {
			minTextSize = maxTextSize;
		}
		setSingleLine(true);
	}

	@Override
	public void setTextSize(int unit, float size) {
		super.setTextSize(unit, size);
		// The fitting below sets the size through super, so only a caller's size gets here.
		if (testPaint != null) {
			maxTextSize = getTextSize();
			refitText(getText().toString(), getWidth());
		}
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// The super constructor sets the text before this class's fields exist.
		if (testPaint != null) {
			refitText(text.toString(), getWidth());
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Height changes do not affect a single-line fit, so only a width change triggers a refit.
		if (w != oldw) {
			refitText(getText().toString(), w);
		}
	}

	private void refitText(String text, int viewWidth) {
		// Before the first layout the width is 0; onSizeChanged fits the text once a width is
		// known.
		if (viewWidth <= 0) {
			return;
		}
		int available = viewWidth - getPaddingLeft() - getPaddingRight();
		float size = maxTextSize;
		testPaint.set(getPaint());
		testPaint.setTextSize(size);
		// For example, with a 40px maximum, a text 230px wide and 200px available, the loop steps
		// down to about 34px. Text that still overflows at the floor is left at minTextSize.
		while (size > minTextSize && testPaint.measureText(text) > available) {
			size -= 1;
			if (size < minTextSize) {
				size = minTextSize;
			}
			testPaint.setTextSize(size);
		}
		// The call is skipped when the size is unchanged, which avoids a needless relayout.
		if (size != getTextSize()) {
			super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}
}
