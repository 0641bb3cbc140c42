package fm.taolue.letu.nearby;

/**
 * Group operations keyed by group id, plus listing and search by coordinates. Every method returns
 * void, so results arrive only through listener callbacks. createGroup takes a PublishListener,
 * whose overrides include onCreateSuccess. All other methods take GetListener, which does not
 * override it.
 */
public interface NearbyUtils {
    /**
     * 查询附近群 ；
     * 
     * @param latitude
     * @param longitude
     * @param listener
     */
    public void getNearbyGroup(double latitude, double longitude,
            GetListener listener);

    /**
     * 获取指定群信息
     * 
     * @param groupId
     * @param listener
     */
    public void getOneGroup(String groupId, GetListener listener);

    /**
     * 获取我的群
     * 
     * @param latitude
     *            纬度
     * @param longitude
     *            经度
     * @param listener
     */
    public void getMyGroup(double latitude, double longitude,
            GetListener listener);

    /**
     * 查询搜索群
     * 
     * @param latitude
     * @param longitude
     * @param label
     * @param keyword
     * @param listener
     */
    public void searchGroup(double latitude, double longitude, String label,
            String keyword, GetListener listener);

    /**
     * 退群
     * 
     * @param groupId
     * @param listener
     */
    public void exitGroup(String groupId, GetListener listener);

    /**
     * 入群申请
     * 
     * @param groupId
     * @param listener
     */
    public void joinGroup(String groupId, GetListener listener);

    /**
     * 查询用户信息
     * 
     * @param userId
     * @param listener
     */
    public void queryUserInfo(String userId, GetListener listener);

    /**
     * 创建群
     * */
    public void createGroup(GroupObject groupObject, PublishListener listener);

    /**
     * 删除群
     * */
    public void dismissGroup(String groupId, GetListener listener);


    /**
     * 踢人出群
     */
    public void kickoffGroup(String groupId, String userId,
            GetListener listener);

    /**
     * 获取群成员
     */
    public void getGoupMembers(String groupId, GetListener listener);

    /**
     * 请求发言权限
     */
    public void askMike(String groupId, GetListener listener);

    /**
     * 释放发言权限
     */
    public void releaseMike(String groupId, GetListener listener);

    /**
     * 获取群标签
     * 
     * @param listener
     */
    public void getGroupLabels(GetListener listener);


}
