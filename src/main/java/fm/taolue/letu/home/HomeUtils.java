/*
 * Declares one asynchronous fetch of home page data, reported through a listener.
 */
package fm.taolue.letu.home;

public interface HomeUtils {
    void getData(OnGetDataListener onGetDataListener);
}
