/*
 * Callbacks the home loader drives; onFinish follows either onSuccess or onFailure.
 */
package fm.taolue.letu.home;

/**
 * 首页数据获取 监听者
 * <p/>刷新页面数据
 */
public interface OnGetNewHomeDataListener {
    void onStart();

    void onSuccess(NewHomeData object);

    void onFailure(String error);

    void onFinish();
}
