/*
 * Describes one shake-the-radio event and passes between screens as a Serializable extra. Every
 * field except needLogin is kept as the text it was given.
 */
package fm.taolue.letu.object;

import java.io.Serializable;

/**
 * 摇电台活动，通过 Bundle 和 Intent 以 Serializable 传递，所以必须可序列化
 * 
 */
public class ShakeLiveObject implements Serializable {
	/**
	 * Changing this breaks activity objects saved in an instance state.
	 */
	private static final long serialVersionUID = -8573412096635271840L;
	/** 活动ID */
	private String id;
	/** 活动名称 */
	private String name;
	/** 开始时间，yyyy-MM-dd HH:mm:ss */
	private String startTime;
	/** 结束时间，yyyy-MM-dd HH:mm:ss */
	private String endTime;
	/** 合作方ID */
	private String partnerId;
	/** 次数 */
	private String times;
	/** 图标地址 */
	private String logo;
	/** 活动链接 */
	private String url;
	/** 是否需要登录 */
	private boolean needLogin;
	/** 活动地区 */
	private String fdArea;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Times are strings in yyyy-MM-dd HH:mm:ss, so parse them, for example with SimpleDateFormat,
	 * before comparing them with the clock. Comparing them as text gives the right order only
	 * because every part is zero-padded, largest unit first.
	 */
	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	/**
	 * partnerId is stored as text and is not checked.
	 */
	public String getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	/**
	 * times is text, so parse it before counting with it; a non-numeric value is stored without
	 * error.
	 */
	public String getTimes() {
		return times;
	}

	public void setTimes(String times) {
		this.times = times;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isNeedLogin() {
		return needLogin;
	}

	public void setNeedLogin(boolean needLogin) {
		this.needLogin = needLogin;
	}

	/**
	 * fdArea is the event's area as text; nothing here checks it against the user's city.
	 */
	public String getFdArea() {
		return fdArea;
	}

	public void setFdArea(String fdArea) {
		this.fdArea = fdArea;
	}
}
