/*
 * Steps through a three-page claim guide held in a ViewFlipper, where page tracks the shown child
 * and indicatorTv shows "page/3". Tapping an item advances one page; on page 3 it instead opens
 * ClaimVadeProgress for a result and rewinds to page 1 when that returns. Back, from either the
 * button or the key, steps one page back or closes the screen on page 1. On destroy it clears the
 * AccidentType choices that CarDriveProveAdapter reads.
 */
package fm.taolue.letu.drivingmode;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import fm.taolue.letu.R;
import fm.taolue.letu.activity.AccidentType;
import fm.taolue.letu.activity.BaseActivity;

/**
 * 理赔引导
 *
 */
public class ClaimVade extends BaseActivity implements View.OnClickListener {
	public static final int REQUEST_CODE_PROGRESS = 0x110;
	private LinearLayout contentLayout;
	private ImageView backBt;//返回
	private ViewFlipper viewFlipper;
	private ClaimVadeView1 claimVadeView1;
	private ClaimVadeView2 claimVadeView2;
	private ClaimVadeView3 claimVadeView3;
	//标识
	private TextView indicatorTv;
	//当前页
	private int page = 1;
	
	//监听器
	private MyOnItemClickListener myOnItemClickListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.claim_vade);
		init();
	}

	private void init() {
		contentLayout = (LinearLayout)findViewById(R.id.contentLayout);
		backBt = (ImageView)findViewById(R.id.backBt);
		viewFlipper = (ViewFlipper)findViewById(R.id.viewFlipper);
		claimVadeView1 = (ClaimVadeView1)findViewById(R.id.claimVadeView1);
		claimVadeView2 = (ClaimVadeView2)findViewById(R.id.claimVadeView2);
		claimVadeView3 = (ClaimVadeView3)findViewById(R.id.claimVadeView3);
		indicatorTv = (TextView)findViewById(R.id.indicatorTv);
		
		myOnItemClickListener = new MyOnItemClickListener();
		backBt.setOnClickListener(this);
		claimVadeView1.setOnItemClickListener(myOnItemClickListener);
		claimVadeView2.setOnItemClickListener(myOnItemClickListener);
		claimVadeView3.setOnItemClickListener(myOnItemClickListener);
		viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.claim_vade_in));
		viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.claim_vade_out));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBt:
			back();
			break;

		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed so that it moves between pages instead of closing the
		// screen directly; other keys get the default handling.
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
				back();
				result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	private void back(){
		if(page == 1){
			finishActivity();
		}else{
			page--;
			viewFlipper.showPrevious();
		}
		// This also runs after finishActivity on page 1, where page stays 1.
		indicatorTv.setText(page + "/3");
	}
	
	/**
	 * One instance is shared by all three page views, so the behavior depends only on page and not
	 * on which view was tapped.
	 */
	private class MyOnItemClickListener implements OnItemClickListener {
		@Override
		public void onClick() {
			if (page == 3) {
				startActivityForResult(new Intent(ClaimVade.this, ClaimVadeProgress.class), REQUEST_CODE_PROGRESS);
			}else {
				viewFlipper.showNext();
				page++;
				indicatorTv.setText(page + "/3");
			}
		}
	}
	
	public interface OnItemClickListener {
		public void onClick();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		//清空选项
		AccidentType.accoutType = -1;
		// After this reset, an adapter built before new choices are made finds dutyType is not 0
		// and shows an empty list.
		AccidentType.casualtyType = -1;
		AccidentType.dutyType = -1;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_PROGRESS:
			//记录最后一页，返回2次，到第一页
			page = 1;
			indicatorTv.setText(page + "/3");
			viewFlipper.showPrevious();
			viewFlipper.showPrevious();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		BackgroundUtil.getInstance().changeBg(contentLayout);
	}
}
