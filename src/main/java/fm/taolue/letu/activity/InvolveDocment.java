/*
 * Screen with a back button over a list filled by InvolveDocmentsAdapter; it only shows the list,
 * and back closes the activity.
 */
package fm.taolue.letu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import fm.taolue.letu.R;
import fm.taolue.letu.adapter.InvolveDocmentsAdapter;

public class InvolveDocment extends BaseActivity implements View.OnClickListener {
	private ImageView backBt;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.involve_docments);
		initUI();

	}

	private void initUI() {
		backBt = (ImageView) findViewById(R.id.backBt);
		listView = (ListView) findViewById(R.id.listview);
		backBt.setOnClickListener(this);
		// The adapter is built with no arguments, so the list content comes entirely from
		// InvolveDocmentsAdapter itself.
		listView.setAdapter(new InvolveDocmentsAdapter());
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.backBt:
				finishActivity();
				break;
			default:
				break;
		}
	}

}
