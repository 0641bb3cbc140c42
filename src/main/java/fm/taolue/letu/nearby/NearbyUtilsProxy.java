/*
 * Implements NearbyUtils by passing each call, with its arguments and listener unchanged, to one
 * NearbyUtilsImpl. The proxy adds no checks, caching or threading of its own, so when the listener
 * callbacks run, and which ones run, depends entirely on NearbyUtilsImpl. Every operation takes a
 * GetListener except createGroup, which takes a PublishListener.
 */
package fm.taolue.letu.nearby;

import android.content.Context;

public class NearbyUtilsProxy implements NearbyUtils {

  /**
   * Created once per proxy in the constructor and used for every call; proxies never share it.
   */
  private NearbyUtilsImpl nearbyUtilsImpl;

  /**
   * The context goes only to the implementation, and this proxy keeps no reference of its own.
   */
  public NearbyUtilsProxy(Context context) {
    nearbyUtilsImpl = new NearbyUtilsImpl(context);
  }

  @Override
  public void getNearbyGroup(double latitude, double longitude, GetListener listener) {

    nearbyUtilsImpl.getNearbyGroup(latitude, longitude, listener);

  }

  @Override
  public void getOneGroup(final String groupId, GetListener listener) {
    nearbyUtilsImpl.getOneGroup(groupId, listener);
  }

  @Override
  public void getMyGroup(double latitude, double longitude, GetListener listener) {

    nearbyUtilsImpl.getMyGroup(latitude, longitude, listener);
  }

  @Override
  public void searchGroup(double latitude, double longitude, String label, String keyword,
      GetListener listener) {

    nearbyUtilsImpl.searchGroup(latitude, longitude, label, keyword, listener);

  }

  @Override
  public void exitGroup(String groupId, GetListener listener) {
    nearbyUtilsImpl.exitGroup(groupId, listener);
  }



  @Override
  public void joinGroup(String groupId, GetListener listener) {
    nearbyUtilsImpl.joinGroup(groupId, listener);
  }

  @Override
  public void queryUserInfo(String userId, GetListener listener) {
    nearbyUtilsImpl.queryUserInfo(userId, listener);
  }

  @Override
  public void createGroup(GroupObject groupObject, PublishListener listener) {
    nearbyUtilsImpl.createGroup(groupObject, listener);
  }

  @Override
  public void dismissGroup(String groupId, GetListener listener) {
    nearbyUtilsImpl.dismissGroup(groupId, listener);

  }

  @Override
  public void kickoffGroup(String groupId, String userId, GetListener listener) {
    nearbyUtilsImpl.kickoffGroup(groupId, userId, listener);
  }

  @Override
  public void getGoupMembers(String groupId, GetListener listener) {
    nearbyUtilsImpl.getGoupMembers(groupId, listener);
  }

  @Override
  public void askMike(String groupId, GetListener listener) {
    nearbyUtilsImpl.askMike(groupId, listener);

  }

  @Override
  public void releaseMike(String groupId, GetListener listener) {
    nearbyUtilsImpl.releaseMike(groupId, listener);

  }

  @Override
  public void getGroupLabels(GetListener listener) {
    nearbyUtilsImpl.getGroupLabels(listener);
  }

}
