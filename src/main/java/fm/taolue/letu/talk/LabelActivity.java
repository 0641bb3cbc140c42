/*
 * Lets the user pick group labels in a grid and returns the picks to the caller. onCreate takes
 * the current selection from the label extra, then shows the labels cached in the application or
 * fetches and caches them, giving LabelAdapter the same selection list. The finish button returns
 * that list under labels with SELECTED_RESULT, and the back icon closes without setting a result
 * here.
 */
package fm.taolue.letu.talk;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import fm.taolue.letu.R;
import fm.taolue.letu.activity.BaseActivity;
import fm.taolue.letu.nearby.GetListener;
import fm.taolue.letu.nearby.LabelAdapter;
import fm.taolue.letu.nearby.NearbyUtilsFactory;
import fm.taolue.letu.util.MyRadioApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LabelActivity extends BaseActivity implements View.OnClickListener {

	public static final String LABELS = "交友 生活 玩乐 运动 游戏 汽车 旅行 美食 购物 读书 教育 文化 星座 房产 家电 家居 亲子 时尚 财经 股票 基金 理财 新闻 历史 军事 情感 健康 育儿 科技 数码 宠物 减肥 美容 公益 环保 植物 70后 80后 90后 动漫 音乐 综艺 娱乐 电影 电视 八卦 唱歌 摄影 科技 IT 足球 篮球 跑步 骑行 健身";

	/**
	 * Result code sent with the chosen labels when the finish button is pressed.
	 */
	public static final int SELECTED_RESULT = 1;

	private ImageView img_label_back;
	
	private Button btn_finish;
	
	private GridView gv_label;

	private LabelAdapter labelAdapter;

	private List<String> labelData;
	
	private List<String> selectedLables = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_label);
		
		// This replaces the empty list from the field; the same list object goes to LabelAdapter
		// and is later returned by the finish button, so the result reflects whatever the adapter
		// does to it.
		selectedLables = (List<String>) getIntent().getExtras().getSerializable("label");
		
		this.initView();
		this.initData();
	}

	private void initView() {
		img_label_back = (ImageView) findViewById(R.id.img_label_back);
		img_label_back.setOnClickListener(this);
		btn_finish = (Button) findViewById(R.id.btn_finish);
		btn_finish.setOnClickListener(this);
		gv_label = (GridView) findViewById(R.id.gv_label);
	}

	private void initData() {
		labelData = MyRadioApplication.getInstance().getGroupLabels();
		if (labelData == null){
			NearbyUtilsFactory.getNearbyUtilsInstance(this).getGroupLabels(new GetListener(){
				@Override
				public void onStart() {
					super.onStart();
					showLoading();
				}
				
				@Override
				public void onEnd() {
					super.onEnd();
					closeLoading();
				}
				
				@Override
				public void onFailure(String msg) {
					super.onFailure(msg);
					showMsg("获取数据失败");
				}
				
				public void onGetGroupLabels(List<String> labels) {
					super.onGetGroupLabels(labels);
					// An empty reply counts as a failure: no adapter is set and nothing is cached.
					if (labels.size() > 0){
						labelData = labels;
						labelAdapter = new LabelAdapter(LabelActivity.this, labelData,selectedLables);
						gv_label.setAdapter(labelAdapter);
						MyRadioApplication.getInstance().setGroupLabels(labelData);
					} else {
						showMsg("获取数据失败");
					}
				}
			});
		} else {
			labelAdapter = new LabelAdapter(this, labelData,selectedLables);
			gv_label.setAdapter(labelAdapter);
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_label_back:
			this.finishActivity();
			break;
		case R.id.btn_finish:
			Intent intent = new Intent();
			// The cast lets the list travel as an extra; it works only if the list passed in is
			// itself serializable.
			intent.putExtra("labels",(Serializable) selectedLables);
			setResult(SELECTED_RESULT, intent);
			this.finishActivity();
			break;
		default:
			break;
		}

	}

}
