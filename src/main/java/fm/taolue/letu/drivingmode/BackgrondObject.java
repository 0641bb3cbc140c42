/*
 * Single-field CacheData subclass that holds the background image url. Its serialVersionUID must
 * stay fixed for cached copies to read back.
 */
package fm.taolue.letu.drivingmode;

import fm.taolue.letu.object.CacheData;

/**
 * The driving-mode background image, cached to a file by BackgroundUtil.
 */
public class BackgrondObject extends CacheData {

	private static final long serialVersionUID = 1L;
	/** 背景图片地址 */
	private String thumb;

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}
}
