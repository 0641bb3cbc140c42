/*
 * Holds the home page payload: start ad, recommended categories and the smart track category.
 * HomeUtilsImpl fills it piece by piece as each request succeeds, so any field may still be null
 * when it is cached.
 */
package fm.taolue.letu.home;

import fm.taolue.letu.object.AdData;
import fm.taolue.letu.object.CacheData;
import fm.taolue.letu.object.Category;
import fm.taolue.letu.object.CategorysData;
import fm.taolue.letu.util.Constant;

public class HomeData extends CacheData {
    private static final long serialVersionUID = 3047924924676577570L;
    /**
     * A distinct hashed key keeps this cache file apart from FmData's.
     */
    public static final String CACHE_PATH = Constant.DATA_CACHE_PATH + "homeData".hashCode();

    private AdData adData;
    private CategorysData recommendData;
    private Category smartCategory;

    public HomeData() {

    }

    /**
     * Leaves smartCategory null; only the setter fills it.
     */
    public HomeData(AdData adData, CategorysData recommendData) {
        setAdData(adData);
        setRecommendData(recommendData);
    }

    public AdData getAdData() {
        return adData;
    }

    public void setAdData(AdData adData) {
        this.adData = adData;
    }

    public CategorysData getRecommendData() {
        return recommendData;
    }

    public void setRecommendData(CategorysData recommendData) {
        this.recommendData = recommendData;
    }

    public Category getSmartCategory() {
        return smartCategory;
    }

    public void setSmartCategory(Category smartCategory) {
        this.smartCategory = smartCategory;
    }
}
