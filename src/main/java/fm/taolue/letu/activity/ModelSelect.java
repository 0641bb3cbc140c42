/*
 * Lets the user choose between car driving mode and normal mode, saving the choice as an int under
 * APP_MODEL in preferences before opening the matching screen. Pressing back saves NONE and calls
 * finishAllTop on the application.
 */
package fm.taolue.letu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import fm.taolue.letu.R;
import fm.taolue.letu.drivingmode.BackgroundUtil;
import fm.taolue.letu.drivingmode.CarDriveMode;
import fm.taolue.letu.drivingmode.ModelEnum;
import fm.taolue.letu.factory.PreferenceUtilsFactory;
import fm.taolue.letu.util.MyRadioApplication;

/**
 * APP模式选择页
 */
public class ModelSelect extends TopActivity implements View.OnClickListener {

	/**
	 * app模式
	 */
	public static final String APP_MODEL = "app_model";

	/** 内容界面根视图 */
	private LinearLayout contentLayout;
	
	/** 车载模式 */
	private LinearLayout carModel;
	
	/** 普通模式 */
	private LinearLayout normalModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.model_select);
		this.init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registers this screen with the application and reapplies the background every time it
		// comes back to the front.
		MyRadioApplication.getInstance().addActivity(this);
		BackgroundUtil.getInstance().changeBg(contentLayout);
	}
	
	/**
	 * 初始化
	 */
	private void init() {
		this.contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		this.carModel = (LinearLayout) findViewById(R.id.carModel);
		this.normalModel = (LinearLayout) findViewById(R.id.normalModel);
		
		this.carModel.setOnClickListener(this);
		this.normalModel.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.carModel:
			// The enum's ordinal is what gets stored, so reordering the constants of ModelEnum
			// would change the meaning of values already saved.
			PreferenceUtilsFactory.getPreferenceUtilsInstance(this)
					.saveInt(APP_MODEL, ModelEnum.CAR_DRIVE_MODEL.ordinal());
			this.startActivity(new Intent(ModelSelect.this, CarDriveMode.class));
			break;
			
		case R.id.normalModel:
			PreferenceUtilsFactory.getPreferenceUtilsInstance(this)
					.saveInt(APP_MODEL, ModelEnum.NORMAL_MODEL.ordinal());
			this.startActivity(new Intent(ModelSelect.this, Home.class));
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		
		// For back, the method resets the mode, calls finishAllTop and returns false; all other
		// keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			PreferenceUtilsFactory.getPreferenceUtilsInstance(this)
					.saveInt(APP_MODEL, ModelEnum.NONE.ordinal());
			MyRadioApplication.getInstance().finishAllTop();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		
		return flag;
	}
}
