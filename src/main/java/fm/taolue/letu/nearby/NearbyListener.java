/*
 * The callback contract for asynchronous group operations. It has lifecycle hooks (onStart,
 * onEnd), generic success and failure hooks, and a typed result hook for each kind of request.
 * NearbyListenerAdapter gives every method an empty body.
 */
package fm.taolue.letu.nearby;

import fm.taolue.letu.user.User;

import java.util.List;

public interface NearbyListener {
    /**
     * 方法开始时调用
     */
    public void onStart();
    /**
     * 结束时调用
     */
    public void onEnd();
    /**
     * 成功时调用
     */
    public void onSuccess();
    /**
     * 失败时调用
     * @param msg 错误信息
     */
    public void onFailure(String msg);

    public void onGetMyGroupSuccess(List<GroupObject> groupObjects);

    public void onGetOneGroup(GroupObject group);

    public void onGetUsersInfoSuccess(List<User> users);

    public void onGetGroupSuccess(GroupObject groupObject);
    // 创建群成功
    public void onCreateSuccess(GroupObject groupObject);
    // 请求发言是否成功
    public void onAskMikeResult(boolean success);

    //获取标签
    public void onGetGroupLabels(List<String> labels);

}
