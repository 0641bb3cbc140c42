/*
 * Carries one weather report as plain strings, exactly as received, with no parsing and no units
 * added, so every value is ready for display as it stands.
 */
package fm.taolue.letu.object;

import java.io.Serializable;

/**
 * 天气信息，随 NewHomeData 写入缓存，所以必须可序列化
 * 
 */
public class WeatherObject implements Serializable {
	/**
	 * Changing this makes home data cached earlier unreadable.
	 */
	private static final long serialVersionUID = 3350472816095472264L;
	/** 湿度 */
	private String humidity;
	/** 天气图标地址 */
	private String img;
	/** 温度 */
	private String temperature;
	/** 天气描述 */
	private String weather;
	/** 洗车指数 */
	private String carWashTip;

	public String getHumidity() {
		return humidity;
	}

	public void setHumidity(String humidity) {
		this.humidity = humidity;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	/**
	 * This is text, not a number, so comparing or computing with it needs parsing first.
	 */
	public String getTemperature() {
		return temperature;
	}

	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}

	public String getWeather() {
		return weather;
	}

	public void setWeather(String weather) {
		this.weather = weather;
	}

	public String getCarWashTip() {
		return carWashTip;
	}

	public void setCarWashTip(String carWashTip) {
		this.carWashTip = carWashTip;
	}
}
