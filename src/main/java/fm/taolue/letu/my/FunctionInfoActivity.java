/*
 * Shows a fixed function-introduction layout whose only wired control is the back image, which
 * closes the screen.
 */
package fm.taolue.letu.my;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import fm.taolue.letu.R;
import fm.taolue.letu.activity.BaseActivity;

/**
 * @describe 功能介绍: what the app offers, as text.
 */
public class FunctionInfoActivity extends BaseActivity implements View.OnClickListener {

	private ImageView img_Back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_function_info);
		img_Back = (ImageView) findViewById(R.id.img_Back_Fi);
		img_Back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the back image registers this listener, so one case is enough.
		switch (v.getId()) {
		case R.id.img_Back_Fi:
			finishActivity();
			break;
		}
	}
}
