/*
 * Caches the car brand list together with its side-bar letters, and inherits the fetch time and
 * staleness check from CacheData. Both setters keep the caller's list and array as they are, so
 * later changes by the caller show in the cached object.
 */
package fm.taolue.letu.object;

import java.io.Serializable;
import java.util.List;

/**
 * 汽车品牌缓存，写入 CarBrand.CATCH_CARBRAND
 * 
 */
public class CarBrandCatch extends CacheData implements Serializable {
	/**
	 * Changing this makes the cached brand list unreadable.
	 */
	private static final long serialVersionUID = 7408215936271150263L;
	/** 品牌列表 */
	private List<CarBrandObject> brandDatas;
	/** 侧边栏字母，按品牌列表中首次出现的顺序 */
	private String[] words;

	public List<CarBrandObject> getBrandDatas() {
		return brandDatas;
	}

	public void setBrandDatas(List<CarBrandObject> brandDatas) {
		this.brandDatas = brandDatas;
	}

	public String[] getWords() {
		return words;
	}

	public void setWords(String[] words) {
		this.words = words;
	}
}
