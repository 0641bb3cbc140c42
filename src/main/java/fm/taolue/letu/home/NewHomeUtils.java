/*
 * Declares the new home page load and an audio section swap, each reported through listeners.
 */
package fm.taolue.letu.home;

/**
 * 类描述： 新首页Utils 提供数据加载接口声明
 */
public interface NewHomeUtils {

    void getData(OnGetNewHomeDataListener onGetDataListener);

    /**
     * 换一换首页音频
     */
    void getHomeAudioChange(int adDomain, OnGetAudioChangeListener listener);
}
