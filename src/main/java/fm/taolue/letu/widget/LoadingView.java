package fm.taolue.letu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import fm.taolue.letu.R;

/**
 * 正在加载: a spinner with a line of text, shown over or in place of content while it loads.
 * startLoading shows it and stopLoading hides it; while shown it takes the touches meant for what
 * lies under it.
 */
public class LoadingView extends LinearLayout {
	private TextView tipsView;

	public LoadingView(Context context) {
		this(context, null);
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		setClickable(true);
		LayoutInflater.from(context).inflate(R.layout.loading_view, this, true);
		tipsView = (TextView) findViewById(R.id.loadingTipsView);
	}

	public void setTips(String tips) {
		tipsView.setText(tips);
	}

	public void startLoading() {
		setVisibility(VISIBLE);
	}

	public void stopLoading() {
		setVisibility(GONE);
	}
}
