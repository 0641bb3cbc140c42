/*
 * Result of a voice query split into categories, tracks and radio stations, with a cover,
 * description and category total. The two getItem methods index categories and radios as one flat
 * list, or as two groups when both are present.
 */
package fm.taolue.letu.object;

import java.io.Serializable;
import java.util.List;

public class LetuVoiceData implements Serializable {
	private static final long serialVersionUID = 7944731680588091281L;
	
	/** 相关分类 */
	private List<Category> categoryList;
	/** 相关音频 */
	private List<Track> trackList;
	/** 相关广播 */
	private List<Radio> radioList;
	/** 分类封面 */
	private String categoryCover;
	/** 分类描述 */
	private String categoryDescription;
	/**
	 * Set from outside and not derived from categoryList, so it can differ from that list's size.
	 */
	private int categorySum;

	public List<Category> getCategoryList() {
		return categoryList;
	}

	public void setCategoryList(List<Category> categoryList) {
		this.categoryList = categoryList;
	}

	public List<Track> getTrackList() {
		return trackList;
	}

	public void setTrackList(List<Track> trackList) {
		this.trackList = trackList;
	}

	public List<Radio> getRadioList() {
		return radioList;
	}

	public void setRadioList(List<Radio> radioList) {
		this.radioList = radioList;
	}

	public String getCategoryCover() {
		return categoryCover;
	}

	public void setCategoryCover(String categoryCover) {
		this.categoryCover = categoryCover;
	}

	public String getCategoryDescription() {
		return categoryDescription;
	}

	public void setCategoryDescription(String categoryDescription) {
		this.categoryDescription = categoryDescription;
	}

	public int getCategorySum() {
		return categorySum;
	}

	public void setCategorySum(int categorySum) {
		this.categorySum = categorySum;
	}
	
	/**
	 * 不同的组（广播和分类算不同的组）
	 * @return 
	 */
	public int getCount() {
		// Counts the kinds of content present, from 0 to 3: one each for a non-empty category
		// list, radio list and track list. Example: 2 categories, no radios and 5 tracks gives 2.
		int result = 0;
			if(null != categoryList && categoryList.size() > 0) {
				result ++;
			}
			if(null != radioList && radioList.size() > 0) {
				result ++;
			}
			if(null != trackList && trackList.size() > 0) {
				result ++;
			}
		return result;
	}
	
	/**
	 * 总组数
	 * @return
	 */
	public int getGroupCount() {
		// Unlike getCount this ignores tracks, so the value is 0, 1 or 2; getItem(int, int) relies
		// on 2 meaning that categories and radios both exist.
		int result = 0;
		
		if(null != categoryList && categoryList.size() > 0) {
				result ++;
		}
		if(null != radioList && radioList.size() > 0) {
				result ++;
		}
		return result;
	}

	/**
	 * Categories come first and radios follow. Example: 3 categories and 2 radios; position 1
	 * gives category 1, and position 4 gives radio 4 - 3 = 1. A position beyond both lists throws
	 * IndexOutOfBoundsException.
	 */
	public CacheData getItem(int position) {
		//先取分类，之后的位置取广播；广播为空时返回空
		int i = 0;
		if(null != categoryList) {
			i = categoryList.size();
			if(position < i)
				return categoryList.get(position);
		}
		return null != radioList ? radioList.get(position - i) : null;
	}

	/**
	 * With two groups, group 0 maps to categoryList and any other group to radioList. Otherwise
	 * groupPosition is ignored and childPosition goes to the flat getItem, so a single group of
	 * either kind still resolves.
	 */
	public CacheData getItem(int groupPosition, int childPosition) {	
		//在没有音频分类的时候，直接返回
		return getGroupCount() == 2 ? (groupPosition == 0 ? categoryList.get(childPosition)
				: radioList.get(childPosition)): getItem(childPosition);
	}

}
