/*
 * Runs the claim progress screen: it fills a list from VadeProgressAdapter, sizes the list by its
 * entry count, and builds a subtitle from the static accident choices held in AccidentType. Those
 * fields are read only once, in onCreate, so they must be set before this activity starts; later
 * changes are not shown. Clicks either go back or open CarDriveProve.
 */
package fm.taolue.letu.drivingmode;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import fm.taolue.letu.R;
import fm.taolue.letu.activity.AccidentType;
import fm.taolue.letu.activity.BaseActivity;
import fm.taolue.letu.adapter.VadeProgressAdapter;
import fm.taolue.letu.util.PublicFunction;

/**
 * 个人-理赔-理赔进度催进
 * 
 */
public class ClaimVadeProgress extends BaseActivity implements View.OnClickListener {

	private ImageView backBt;
	private TextView subheadTv, claimsInvolveBt;
	private ListView listView;
	private LinearLayout contentLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.claim_vade_progress);

		init();
	}

	private void init() {
		contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		backBt = (ImageView) findViewById(R.id.backBt);
		subheadTv = (TextView) findViewById(R.id.subheadTv);
		claimsInvolveBt = (TextView) findViewById(R.id.claimsInvolveBt);
		listView = (ListView) findViewById(R.id.listView);

		backBt.setOnClickListener(this);
		claimsInvolveBt.setOnClickListener(this);

		listView.setAdapter(new VadeProgressAdapter());
		// 根据条目数量调整listview的高度
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) listView.getLayoutParams();
		if (listView.getCount() > 3) {
			layoutParams.height = PublicFunction.dip2px(this, 365);
		} else {
			layoutParams.height = PublicFunction.dip2px(this, 285);
		}
		listView.setLayoutParams(layoutParams);

		// The button is hidden only for dutyType 1, the no-fault case labelled below; any other
		// value shows it.
		if (AccidentType.dutyType == 1) {
			claimsInvolveBt.setVisibility(View.GONE);
		} else {
			claimsInvolveBt.setVisibility(View.VISIBLE);
		}

		// Each switch appends one piece, and an unmatched value adds nothing. For example,
		// accoutType 2, casualtyType 1 and dutyType 0 give "追尾无伤亡事故，己方全责".
		String str = "";
		switch (AccidentType.accoutType) {
		case 0:
			str = "单车";
			break;
		case 1:
			str = "并线";
			break;
		case 2:
			str = "追尾";
			break;
		case 3:
			str = "逆行";
			break;
		case 4:
			str = "有障碍物";
			break;
		case 5:
			str = "上下坡";
			break;
		case 6:
			str = "其他";
			break;
		default:
			break;
		}

		switch (AccidentType.casualtyType) {
		case 0:
			str = str + "有伤亡事故";
			break;
		case 1:
			str = str + "无伤亡事故";
			break;
		default:
			break;
		}

		switch (AccidentType.dutyType) {
		case 0:
			str = str + "，己方全责";
			break;
		case 1:
			str = str + "，己方无责";
			break;
		default:
			break;
		}

		subheadTv.setText(str);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBt:
			finishActivity();
			break;
		case R.id.claimsInvolveBt:
			startActivity(new Intent(this, CarDriveProve.class));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// This runs on every resume rather than only in onCreate, so the background is reapplied
		// whenever the screen returns to the front.
		BackgroundUtil.getInstance().changeBg(contentLayout);
	}
}
