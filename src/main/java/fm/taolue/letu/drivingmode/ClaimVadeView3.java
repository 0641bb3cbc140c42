/*
 * Follows the pattern of ClaimVadeView2 for the duty question: its two labels replace strs, and
 * the chosen index goes to the static AccidentType.dutyType.
 */
package fm.taolue.letu.drivingmode;

import android.content.Context;
import android.util.AttributeSet;

import fm.taolue.letu.activity.AccidentType;

/**
 * 个人-理赔-事故处理-图三控件：己方责任认定
 * 
 */
public class ClaimVadeView3 extends ClaimVadeView1 {

	public ClaimVadeView3(Context context) {
		super(context);
		init();
	}

	public ClaimVadeView3(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * The array order defines AccidentType.dutyType values: 0 己方全责, 1 己方无责, as ClaimVadeProgress reads them.
	 */
	private void init() {
		strs = new String[] { "己方全责", "己方无责" };
	}

	@Override
	protected void choose(int position) {
		// A static field, so the choice outlives this view and is shared with every reader of
		// AccidentType.
		AccidentType.dutyType = position;
	}
}
