/*
 * Callbacks for loading home-screen car-circle data: start, success with the data, failure, and
 * finish.
 */
package fm.taolue.letu.home;

import fm.taolue.letu.object.CarCircleIconData;

/**
 * 车友圈首页数据 监听事件
 */
public interface OnGetCarCircleInfoListener {
    void onStart();

    void onSuccess(CarCircleIconData data);

    void onFailure(String error);

    void onFinish();
}
