/*
 * A plain Serializable holder for one live activity of a radio station: its id, its name, and the
 * station's name and logo, filled through setters and read through getters. The fixed
 * serialVersionUID keeps instances readable across an Intent while the set of fields stays
 * compatible.
 */
package fm.taolue.letu.voicematcher;

import java.io.Serializable;

/**
 * 电台直播活动，作为 RecognizeRadio 的一部分通过 Intent 以 Serializable 传递
 */
public class RadioActivity implements Serializable {
	private static final long serialVersionUID = 1L;
	/** 活动ID */
	private int id;
	/** 活动名称 */
	private String activityName;
	/** 电台名称 */
	private String radioName;
	/** 电台台标 */
	private String logo;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getActivityName() {
		return activityName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public String getRadioName() {
		return radioName;
	}

	public void setRadioName(String radioName) {
		this.radioName = radioName;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}
}
