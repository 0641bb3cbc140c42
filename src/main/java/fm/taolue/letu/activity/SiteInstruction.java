/*
 * Offers a choice between two guidance branches, with or without casualties, and swaps the choice
 * panel for the panel of the branch picked. isShowOptionLayout records which level is on screen,
 * and back() uses it so that both the back button and the hardware back key first return from a
 * branch to the choice, finishing the activity only from the choice level.
 */
package fm.taolue.letu.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fm.taolue.letu.R;

/**
 * 现场操作指引
 */
public class SiteInstruction extends BaseActivity implements View.OnClickListener {
	private ImageView backBt;

	private TextView noCasualties;
	private TextView hasCasualties;
	private LinearLayout optionLayout;
	private LinearLayout noCasualtiesLayout;
	private LinearLayout hasCasualtiesLayout;

	/**
	 * Starts true because the layout opens on the choice panel; set false whenever a branch panel
	 * is shown.
	 */
	private boolean isShowOptionLayout = true;
	private boolean isCasualties;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.site_instruction);
		
		initUI();
	}

	private void initUI() {
		backBt = (ImageView) findViewById(R.id.backBt);
		optionLayout = (LinearLayout) findViewById(R.id.option_layout);
		noCasualties = (TextView) findViewById(R.id.no_casualties);
		hasCasualties = (TextView) findViewById(R.id.has_casualties);
		noCasualtiesLayout = (LinearLayout) findViewById(R.id.no_casualties_layout);
		hasCasualtiesLayout = (LinearLayout) findViewById(R.id.has_casualties_layout);
		
		backBt.setOnClickListener(this);
		noCasualties.setOnClickListener(this);
		hasCasualties.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.backBt:
			back();
			break;
		case R.id.no_casualties:
			isShowOptionLayout = false;
			optionLayout.setVisibility(View.GONE);
			noCasualtiesLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.has_casualties:
			isShowOptionLayout = false;
			optionLayout.setVisibility(View.GONE);
			hasCasualtiesLayout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			// Returning true consumes the key, so the system never finishes the activity itself;
			// back() decides.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	private void back(){
		if(isShowOptionLayout){
			finishActivity();
		}else{
			isShowOptionLayout = true;
			// Both branch panels are hidden whichever one was opened, so the choice panel always
			// returns on its own.
			noCasualtiesLayout.setVisibility(View.GONE);
			hasCasualtiesLayout.setVisibility(View.GONE);
			optionLayout.setVisibility(View.VISIBLE);
		}
	}
}
