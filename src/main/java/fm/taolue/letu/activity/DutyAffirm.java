/*
 * Shows an expandable list filled by DutyAffirmAdapter, with its first group expanded on open, and
 * a back button that finishes the activity.
 */
package fm.taolue.letu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import fm.taolue.letu.R;
import fm.taolue.letu.adapter.DutyAffirmAdapter;
import fm.taolue.letu.widget.CustomExpandableListView;

public class DutyAffirm extends BaseActivity implements View.OnClickListener {
    private ImageView backBt;
    private CustomExpandableListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.duty_affirm);
	initUI();
    }

    private void initUI() {
	backBt = (ImageView) findViewById(R.id.backBt);
	listView = (CustomExpandableListView) findViewById(R.id.listView);
	listView.setAdapter(new DutyAffirmAdapter(DutyAffirm.this));
	// Expanding group 0 after setAdapter means the first section is already open when the screen
	// appears; the adapter must provide at least one group.
	listView.expandGroup(0);
	backBt.setOnClickListener(this);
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
}
