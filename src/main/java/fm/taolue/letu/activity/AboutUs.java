/*
 * Shows the About screen: the layout, a back button that calls finishActivity, and a version line
 * built from PublicFunction.getVersionName.
 */
package fm.taolue.letu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import fm.taolue.letu.R;
import fm.taolue.letu.util.PublicFunction;

/**
 * 关于我们: the app's name, its version and a few words on it.
 */
public class AboutUs extends BaseActivity implements View.OnClickListener {

	private ImageView backBt;
	private TextView versionView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);
		backBt = (ImageView) findViewById(R.id.backBt);
		backBt.setOnClickListener(this);
		versionView = (TextView) findViewById(R.id.versionView);
		// The version name gets the prefix "版本 ", so a version name of 2.1 reads "版本 2.1".
		versionView.setText("版本 " + PublicFunction.getVersionName(this));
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
