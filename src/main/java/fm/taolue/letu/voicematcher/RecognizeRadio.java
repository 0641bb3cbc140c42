/*
 * A Serializable holder for a recognized station's name, logo and live RadioActivity list.
 * activities has no setter, so callers fill the returned list in place. Serializing writes the
 * ArrayList and each element, so RadioActivity must stay Serializable.
 */
package fm.taolue.letu.voicematcher;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 识别出的电台：名称、台标和当前直播活动列表，通过 Intent 以 Serializable 传递
 */
public class RecognizeRadio implements Serializable {
	private static final long serialVersionUID = 1L;
	/** 电台名称 */
	private String name;
	/** 电台台标 */
	private String logo;
	/** 当前直播活动，从不为 null */
	private List<RadioActivity> activities = new ArrayList<RadioActivity>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public List<RadioActivity> getActivities() {
		return activities;
	}
}
