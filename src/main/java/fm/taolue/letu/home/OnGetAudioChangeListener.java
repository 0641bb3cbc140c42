/*
 * Callbacks for one page of home audio: start, success with the page number and items, failure,
 * and finish.
 */
package fm.taolue.letu.home;

import fm.taolue.letu.object.HomeAudioObject;

import java.util.List;

/**
 * 首页数据获取 监听者
 * <p/>刷新页面数据
 */
public interface OnGetAudioChangeListener {
    void onStart();

    void onSuccess(int page, List<HomeAudioObject> object);

    void onFailure(String error);

    void onFinish();
}
