package fm.taolue.letu.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import fm.taolue.letu.R;

/**
 * 新手引导: a full-screen picture laid over a screen the first time it opens, with a button to
 * close it. The screen gives the picture and what the button does.
 */
public class GuideView extends FrameLayout {
	private Button guideBt;

	public GuideView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.guide_view, this, true);
		guideBt = (Button) findViewById(R.id.guideBt);
	}

	/** Shows the guide picture, a drawable id, as the whole view's background. */
	public void setBackground(int resId) {
		setBackgroundResource(resId);
	}

	public void setBtClickListener(View.OnClickListener listener) {
		guideBt.setOnClickListener(listener);
	}
}
