/*
 * A TextView that always centres its text. setGravity runs after the attributes are applied, so it
 * overrides any gravity set in the layout XML.
 */
package fm.taolue.letu.carcircle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 空内容提示: the line shown where a list has nothing to show; the screen sets what it says.
 */
public class EmptyView extends TextView {

	public EmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
	}
}
