/*
 * Reuses ClaimVadeView1 for the casualty question. It swaps in its own two option labels and
 * stores the chosen index in the static AccidentType.casualtyType.
 */
package fm.taolue.letu.drivingmode;

import android.content.Context;
import android.util.AttributeSet;

import fm.taolue.letu.activity.AccidentType;

/**
 * 个人-理赔-事故处理-图二控件：是否有人伤亡
 * 
 */
public class ClaimVadeView2 extends ClaimVadeView1 {

	public ClaimVadeView2(Context context) {
		super(context);
		init();
	}

	public ClaimVadeView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * The array order defines AccidentType.casualtyType values: 0 有伤亡, 1 无伤亡, as ClaimVadeProgress reads them.
	 */
	private void init() {
		// Runs after the superclass constructor, so it replaces whatever strs the parent set.
		strs = new String[] { "有人员伤亡", "无人员伤亡" };
	}

	@Override
	protected void choose(int position) {
		AccidentType.casualtyType = position;
	}
}
