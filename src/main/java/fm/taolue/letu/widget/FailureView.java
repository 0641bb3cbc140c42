package fm.taolue.letu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 加载失败提示: shown in place of content whose load failed. The whole view is the retry button:
 * the screen gives it a click listener and reloads from there.
 */
public class FailureView extends TextView {

	public FailureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A text given in the layout is kept.
		if (getText().length() == 0) {
			setText("加载失败，点击屏幕重试");
		}
		setGravity(Gravity.CENTER);
		setClickable(true);
	}
}
