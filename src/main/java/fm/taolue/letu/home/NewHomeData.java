/*
 * Holds every section of the new home page in one cacheable object: start ad, banner, weather,
 * audio, club icon, car care, newest car models, shopping and shortcuts. With no serialVersionUID
 * declared, Java serialization derives one from the class shape, so adding or removing a field
 * makes previously cached files fail to load.
 */
package fm.taolue.letu.home;

import fm.taolue.letu.object.AdData;
import fm.taolue.letu.object.AdDomain;
import fm.taolue.letu.object.CacheData;
import fm.taolue.letu.object.CarCircleIconData;
import fm.taolue.letu.object.HomeAudioData;
import fm.taolue.letu.object.HomeNewCarData;
import fm.taolue.letu.object.HomeShoppingData;
import fm.taolue.letu.object.HomeShortcutData;
import fm.taolue.letu.object.WeatherObject;
import fm.taolue.letu.util.Constant;

/**
 * 类描述：新首页data
 */
public class NewHomeData extends CacheData{
    /**
     * A separate hashed key gives this holder its own cache file, apart from HomeData and FmData.
     */
    public static final String CACHE_PATH = Constant.DATA_CACHE_PATH + "new_home_data_v2".hashCode();

    private AdData adData;
    /**
     * Banner slot data, separate from the start ad in adData.
     */
    private AdDomain banner;
    private WeatherObject weatherData;
    private HomeAudioData homeAudioData;
    /**
     * Same shape as the object CarCircleInfoUtilsImpl produces for a city.
     */
    private CarCircleIconData carCircleIconData;
    /**
     * Same type as homeNewCarData; only the field tells car care and newest car models apart, so
     * their setters must not be swapped.
     */
    private HomeNewCarData homeCarCareData;
    private HomeNewCarData homeNewCarData;  //最新车型
    private HomeShoppingData homeShoppingData;
    private HomeShortcutData homeShortcutData;

    public WeatherObject getWeatherData() {
        return weatherData;
    }

    public void setWeatherData(WeatherObject weatherData) {
        this.weatherData = weatherData;
    }

    public CarCircleIconData getCarCircleIconData() {
        return carCircleIconData;
    }

    public void setCarCircleIconData(CarCircleIconData carCircleIconData) {
        this.carCircleIconData = carCircleIconData;
    }

    public HomeAudioData getHomeAudioData() {
        return homeAudioData;
    }

    public void setHomeAudioData(HomeAudioData homeAudioData) {
        this.homeAudioData = homeAudioData;
    }

    public AdData getAdData() {
        return adData;
    }

    public void setAdData(AdData adData) {
        this.adData = adData;
    }

    public HomeShortcutData getHomeShortcutData() {
        return homeShortcutData;
    }

    public void setHomeShortcutData(HomeShortcutData homeShortcutData) {
        this.homeShortcutData = homeShortcutData;
    }

    public HomeNewCarData getHomeCarCareData() {
        return homeCarCareData;
    }

    public void setHomeCarCareData(HomeNewCarData homeCarCareData) {
        this.homeCarCareData = homeCarCareData;
    }

    public HomeNewCarData getHomeNewCarData() {
        return homeNewCarData;
    }

    public void setHomeNewCarData(HomeNewCarData homeNewCarData) {
        this.homeNewCarData = homeNewCarData;
    }

    public AdDomain getBanner() {
        return banner;
    }

    public void setBanner(AdDomain banner) {
        this.banner = banner;
    }

    public HomeShoppingData getHomeShoppingData() {
        return homeShoppingData;
    }

    public void setHomeShoppingData(HomeShoppingData homeShoppingData) {
        this.homeShoppingData = homeShoppingData;
    }
}
