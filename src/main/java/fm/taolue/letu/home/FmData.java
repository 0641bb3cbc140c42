/*
 * Holds the radio page's parsed payload (start ad, banner slot, recommended track categories and
 * the category list) as one cacheable object. FmUtilsImpl builds it through FmDataFactory, marks
 * it updated and writes it to CACHE_PATH.
 */
package fm.taolue.letu.home;

import fm.taolue.letu.object.AdData;
import fm.taolue.letu.object.AdDomain;
import fm.taolue.letu.object.CacheData;
import fm.taolue.letu.object.CategorysListData;
import fm.taolue.letu.object.Track2Category;
import fm.taolue.letu.util.Constant;

import java.util.List;

public class FmData extends CacheData {
    /**
     * Changing this value would make cache files written under the old value unreadable by Java
     * deserialization.
     */
    private static final long serialVersionUID = 3047924924676577570L;
    /**
     * The file name is the hash code of a fixed string, which String.hashCode computes the same
     * way on every run, so the path stays stable between launches.
     */
    public static final String CACHE_PATH = Constant.DATA_CACHE_PATH + "fmData".hashCode();

    private AdData adData;
    private AdDomain bannerData; // 电台页广告位数据
    private List<Track2Category> recommendCategory;
    private CategorysListData categorysListData;

    public AdData getAdData() {
        return adData;
    }

    public void setAdData(AdData adData) {
        this.adData = adData;
    }

    public AdDomain getBannerData() {
        return bannerData;
    }

    public void setBannerData(AdDomain bannerData) {
        this.bannerData = bannerData;
    }

    public List<Track2Category> getRecommendCategory() {
        return recommendCategory;
    }

    public void setRecommendCategory(List<Track2Category> recommendCategory) {
        this.recommendCategory = recommendCategory;
    }

    public CategorysListData getCategorysListData() {
        return categorysListData;
    }

    public void setCategorysListData(CategorysListData categorysListData) {
        this.categorysListData = categorysListData;
    }
}
