/*
 * Screen showing a numbered list of required claim documents. The list is chosen once, when initUI
 * builds the adapter, from the static AccidentType fields. The back button closes the screen.
 */
package fm.taolue.letu.drivingmode;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import fm.taolue.letu.R;
import fm.taolue.letu.activity.BaseActivity;

public class CarDriveProve extends BaseActivity implements View.OnClickListener {
	private LinearLayout contentLayout;
	private ImageView backBt;
	private ListView listView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_drive_prove);
		initUI();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, not only on creation, so the background picks up any change
		// made while another screen was on top.
		BackgroundUtil.getInstance().changeBg(contentLayout);
	}
	
	private void initUI() {
		contentLayout = (LinearLayout)findViewById(R.id.contentLayout);
		backBt = (ImageView)findViewById(R.id.backBt);
		listView = (ListView)findViewById(R.id.listview);
		
		backBt.setOnClickListener(this);
		listView.setAdapter(new CarDriveProveAdapter());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBt:
			finishActivity();
			break;
		}
	}
}
