/*
 * Declares one asynchronous lookup keyed by a city name, whose result goes to a listener.
 */
package fm.taolue.letu.home;

public interface CarCircleInfoUtils {
    void getData(String city, OnGetCarCircleInfoListener onGetCarCircleInfoListener);
}
