package fm.taolue.letu.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import fm.taolue.letu.R;
import fm.taolue.letu.object.WeatherObject;

/**
 * 天气: the weather icon, temperature, description, humidity and car-wash advice of a city.
 */
public class WeatherView extends LinearLayout {
	private ImageView weatherImgView;
	private TextView temperatureView, weatherDescView, humidityView, carWashTipView;

	public WeatherView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.weather_view, this, true);
		weatherImgView = (ImageView) findViewById(R.id.weatherImgView);
		temperatureView = (TextView) findViewById(R.id.temperatureView);
		weatherDescView = (TextView) findViewById(R.id.weatherDescView);
		humidityView = (TextView) findViewById(R.id.humidityView);
		carWashTipView = (TextView) findViewById(R.id.carWashTipView);
	}

	/**
	 * Shows the weather; the icon is loaded from its address, and a missing field leaves its line
	 * empty.
	 */
	public void displayContent(WeatherObject weather, ImageLoader imageLoader) {
		if (!TextUtils.isEmpty(weather.getImg())) {
			weatherImgView.setVisibility(View.VISIBLE);
			imageLoader.displayImage(weather.getImg(), weatherImgView);
		} else {
			weatherImgView.setVisibility(View.GONE);
		}
		temperatureView.setText(textOf(weather.getTemperature()));
		weatherDescView.setText(textOf(weather.getWeather()));
		humidityView.setText(TextUtils.isEmpty(weather.getHumidity()) ? "" : "湿度 " + weather.getHumidity());
		carWashTipView.setText(TextUtils.isEmpty(weather.getCarWashTip()) ? "" : "洗车 " + weather.getCarWashTip());
	}

	private static String textOf(String s) {
		return s == null ? "" : s;
	}
}
