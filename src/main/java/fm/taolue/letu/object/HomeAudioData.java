/*
 * Holds one home page block of recommended audio: a Chinese title, an English title and its list
 * of HomeAudioObject entries. It has no fetch time of its own and is cached as part of
 * NewHomeData.
 */
package fm.taolue.letu.object;

import java.io.Serializable;
import java.util.List;

/**
 * 首页乐途推荐: the home page's recommended audio block, a title in Chinese and English with its
 * recommended tracks. Cached inside NewHomeData.
 */
public class HomeAudioData implements Serializable {
	/**
	 * Changing this makes home data cached earlier unreadable, because this object is serialized
	 * inside NewHomeData.
	 */
	private static final long serialVersionUID = 5484186700860805269L;
	private String name;
	private String engname;
	private List<HomeAudioObject> recommendCategory;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEngname() {
		return engname;
	}

	public void setEngname(String engname) {
		this.engname = engname;
	}

	public List<HomeAudioObject> getRecommendCategory() {
		return recommendCategory;
	}

	public void setRecommendCategory(List<HomeAudioObject> recommendCategory) {
		this.recommendCategory = recommendCategory;
	}
}
