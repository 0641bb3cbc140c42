/*
 * Shows the program list of one radio and marks the program airing now. The radio arrives as the
 * "radio" extra of the intent and is carried through activity recreation in the saved state.
 * getData reads the programs, shows a placeholder when there are none, decides whether the playing
 * animation applies to this radio, finds the live program's index and hands all of it to the list
 * adapter.
 */
package fm.taolue.letu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;

import fm.taolue.letu.R;
import fm.taolue.letu.adapter.RadioListAdapter;
import fm.taolue.letu.object.PlayObject;
import fm.taolue.letu.object.Radio;
import fm.taolue.letu.object.RadioProgram;
import fm.taolue.letu.util.MyRadioApplication;
import fm.taolue.letu.util.PublicFunction;

import java.util.List;

/**
 * 节目列表页面
 */
public class RadioList extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private Radio radio;
	private ImageView backBt;
	private ListView listView;
	private int curLivePostion;
	private List<RadioProgram> radioProgramList;
	private RadioListAdapter adapter;
	private boolean isPlayAnimFlag = false;
	private TextView noInfoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.radio_list);
		initUI();

		// The intent extra is read first so that a radio restored from saved state below overrides
		// it.
		getBundleData();

		if (savedInstanceState != null) {
			radio = (Radio) savedInstanceState.getSerializable("radio");
		}
		// Runs after both sources are read; if neither gave a radio, nothing is shown.
		getData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Stored before calling super so the radio is in the bundle that gets saved.
		savedInstanceState.putSerializable("radio", radio);

		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		radio = (Radio) savedInstanceState.getSerializable("radio");

		super.onRestoreInstanceState(savedInstanceState);
	}

	private void initUI() {

		backBt = (ImageView) this.findViewById(R.id.backBt);
		backBt.setOnClickListener(this);
		listView = (ListView) this.findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		noInfoView = (TextView) this.findViewById(R.id.noInfoView);

	}

	private void getBundleData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			radio = (Radio) bundle.getSerializable("radio");
		}
	}

	private void getData() {
		if (radio != null) {
			radioProgramList = radio.getRadioProgramList();
			// Only a null list shows the no-info view; an empty list still goes through the
			// adapter branch.
			if (radioProgramList == null) {
				noInfoView.setVisibility(View.VISIBLE);
			} else {
				noInfoView.setVisibility(View.GONE);

				// Starts from the application's wave-animation flag and is narrowed below to this
				// radio only.
				isPlayAnimFlag = MyRadioApplication.getInstance().isStartAnimaWave();

				// 只有当前播放的是本电台的节目时才显示播放动画
				if (isPlayAnimFlag) {
					List<? extends PlayObject> playList = MyRadioApplication.getInstance().getPlayList();
					// The animation stays on only if the first play-list item is a radio program
					// whose id equals this radio's id; a null list or other item type turns it
					// off.
					if (playList != null && playList.get(0) instanceof RadioProgram) {
						isPlayAnimFlag = (radio.getId() == playList.get(0).getId());
					} else {
						isPlayAnimFlag = false;
					}

				}

				// Index of the program airing now, passed to the adapter so it can mark that row.
				curLivePostion = PublicFunction.getRadioProgramByTime(radioProgramList);
				displayData();
			}

		}

	}

	private void displayData() {

		if (radioProgramList != null) {
			adapter = new RadioListAdapter(RadioList.this, radioProgramList, curLivePostion, isPlayAnimFlag);
			listView.setAdapter(adapter);
			// Scrolls so the live program sits two rows below the top, for example index 5 selects
			// row 3; for indices 0 to 2 the list stays at the top.
			if (curLivePostion > 2) {
				listView.setSelection(curLivePostion - 2);
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBt:
			finishActivity();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
}
