/*
 * Shows a full-screen lucky-draw popup that starts on a draw panel and, when that panel is tapped,
 * swaps to a result panel filled from the LuckDrawObject held in drawResult. The constructor
 * inflates the layout, wires the clicks and stores the first result. Before showing it again,
 * setLuckDrawObject swaps in a new result and reset restores the draw panel. Button taps on the
 * result panel are passed to the LuckDrawListener, whose caller decides what follows.
 */
package fm.taolue.letu.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fm.taolue.letu.R;
import fm.taolue.letu.object.LuckDrawObject;

public class LuckyDrawPopupWindow extends PopupWindow implements View.OnClickListener {

	private LuckDrawListener luckDrawListener;

	private View contentView;
	public RelativeLayout parentLayout;
	private RelativeLayout drawLayout, resultLayout;
	private TextView openTV, tipTV, tipLoseTV, resutTV, noPrizeTV, noPrizeTV2, tipTV2, belowTV;
	private Button acceptPrizeBtn, onceMoreBtn, returnListBtn;

	private LuckDrawObject drawResult;
	
	private static final String WIN_TIP = "恭喜您中奖了!";
	private static final String NOT_WIN_TIP = "非常遗憾，您未中奖";

	public interface LuckDrawListener {
		public void onAcceptPrize();

		public void onOnceMoreShare();

		public void onReturnList();
	}
	
	/**
	 * Only stores the result; views change on the next openResult, so a call while the result
	 * panel is already open leaves it as it is.
	 */
	public void setLuckDrawObject(LuckDrawObject drawResult){
		this.drawResult = drawResult;
	}

	@SuppressWarnings("deprecation")
	public LuckyDrawPopupWindow(Context mContext, LuckDrawObject drawResult, LuckDrawListener luckDrawListener) {
		super(mContext);
		this.luckDrawListener = luckDrawListener;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.luckdraw_popupwindow, null);

		parentLayout = (RelativeLayout) contentView.findViewById(R.id.parentLayout);
		drawLayout = (RelativeLayout) contentView.findViewById(R.id.drawLayout);
		openTV = (TextView) contentView.findViewById(R.id.openTV);
		resultLayout = (RelativeLayout) contentView.findViewById(R.id.resultLayout);
		tipTV = (TextView) contentView.findViewById(R.id.tipTV);
		tipLoseTV = (TextView) contentView.findViewById(R.id.tipLoseTV);
		resutTV = (TextView) contentView.findViewById(R.id.resutTV);
		noPrizeTV = (TextView) contentView.findViewById(R.id.noPrizeTV);
		noPrizeTV2 = (TextView) contentView.findViewById(R.id.noPrizeTV2);
		tipTV2 = (TextView) contentView.findViewById(R.id.tipTV2);
		acceptPrizeBtn = (Button) contentView.findViewById(R.id.acceptPrizeBtn);
		belowTV = (TextView) contentView.findViewById(R.id.belowTV);
		onceMoreBtn = (Button) contentView.findViewById(R.id.onceMoreBtn);
		returnListBtn = (Button) contentView.findViewById(R.id.returnListBtn);

		drawLayout.setOnClickListener(this);
		acceptPrizeBtn.setOnClickListener(this);
		onceMoreBtn.setOnClickListener(this);
		returnListBtn.setOnClickListener(this);

		this.drawResult = drawResult;

		this.setContentView(contentView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// A root focusable in touch mode can take focus and so receive the key events handled
		// below.
		parentLayout.setFocusable(true);
		parentLayout.setFocusableInTouchMode(true);
		this.setAnimationStyle(R.style.AnimBottom);
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		this.setBackgroundDrawable(dw);
		// Returning true for BACK consumes the key here, so while the root holds focus a back
		// press goes no further; every other key returns false and passes on.
		parentLayout.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				} else {
					return false;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {

		// A tap on the draw panel reveals the result; the three buttons only report to the
		// listener and leave the popup open.
		switch (v.getId()) {
		case R.id.drawLayout:
			openResult();
			break;
		case R.id.acceptPrizeBtn:
			luckDrawListener.onAcceptPrize();
			break;
		case R.id.onceMoreBtn:
			luckDrawListener.onOnceMoreShare();
			break;
		case R.id.returnListBtn:
			luckDrawListener.onReturnList();
			break;
		}
	}

	/**
	 * Back to the unopened state: draw panel shown, result panel, all three buttons and belowTV
	 * hidden. Texts inside the result panel keep what openResult last set until the next open.
	 */
	public void reset() {
		drawLayout.setVisibility(View.VISIBLE);
		resultLayout.setVisibility(View.GONE);
		acceptPrizeBtn.setVisibility(View.GONE);
		onceMoreBtn.setVisibility(View.GONE);
		returnListBtn.setVisibility(View.GONE);
		belowTV.setVisibility(View.GONE);
	}

	private void openResult() {
		drawLayout.setVisibility(View.GONE);
		resultLayout.setVisibility(View.VISIBLE);

		// Result code 0 is a win: the accept button and the prize name in resutTV show, tipTV
		// carries WIN_TIP and the no-prize lines are hidden.
		if (drawResult.getResultCode() == 0) {// 中奖
			acceptPrizeBtn.setVisibility(View.VISIBLE);
			onceMoreBtn.setVisibility(View.GONE);
			returnListBtn.setVisibility(View.GONE);
			tipTV2.setVisibility(View.VISIBLE);
			belowTV.setVisibility(View.VISIBLE);
			resutTV.setVisibility(View.VISIBLE);
			noPrizeTV.setVisibility(View.GONE);
			noPrizeTV2.setVisibility(View.GONE);
			
			tipTV.setVisibility(View.VISIBLE);
			tipLoseTV.setVisibility(View.INVISIBLE);
			tipTV.setText(WIN_TIP);
			resutTV.setText(drawResult.getName());

		} else if (drawResult.getResultCode() == 3) {// 未中奖
			acceptPrizeBtn.setVisibility(View.GONE);
			tipTV2.setVisibility(View.GONE);
			belowTV.setVisibility(View.GONE);
			
			tipTV.setVisibility(View.INVISIBLE);
			tipLoseTV.setVisibility(View.VISIBLE);
			tipLoseTV.setText(NOT_WIN_TIP);
			resutTV.setVisibility(View.GONE);
			noPrizeTV.setVisibility(View.VISIBLE);
			noPrizeTV2.setVisibility(View.VISIBLE);

			// With tries left, e.g. getLeftTryNum() of 2, noPrizeTV reads "您还有2次机会" and the
			// once-more button appears; at 0 the count line is hidden and only the return-to-list
			// button is offered.
			if (drawResult.getLeftTryNum() != 0) {
				onceMoreBtn.setVisibility(View.VISIBLE);
				returnListBtn.setVisibility(View.GONE);
				noPrizeTV.setText("您还有" + drawResult.getLeftTryNum() + "次机会");
				noPrizeTV2.setText("继续摇一摇!");
			} else {
				noPrizeTV.setVisibility(View.INVISIBLE);
				noPrizeTV2.setText("你的抽奖次数已用完");
				returnListBtn.setVisibility(View.VISIBLE);
				onceMoreBtn.setVisibility(View.GONE);

			}
		}
	}

}
