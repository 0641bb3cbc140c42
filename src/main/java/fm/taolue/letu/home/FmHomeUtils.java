/*
 * Declares one asynchronous fetch of the radio page data, reported through a listener.
 */
package fm.taolue.letu.home;

public interface FmHomeUtils {
    void getData(OnGetFmDataListener listener);
}
