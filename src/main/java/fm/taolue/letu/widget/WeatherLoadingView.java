package fm.taolue.letu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import fm.taolue.letu.R;

/**
 * 天气加载中: a small spinner with a line of text, shown in the weather area while the weather is
 * fetched. Its screen shows and hides the view; startLoading and stopLoading run the spinner.
 */
public class WeatherLoadingView extends LinearLayout {
	private ProgressBar progressBar;

	public WeatherLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.weather_loading_view, this, true);
		progressBar = (ProgressBar) findViewById(R.id.weatherProgressBar);
	}

	public void startLoading() {
		progressBar.setVisibility(View.VISIBLE);
	}

	public void stopLoading() {
		progressBar.setVisibility(View.GONE);
	}
}
