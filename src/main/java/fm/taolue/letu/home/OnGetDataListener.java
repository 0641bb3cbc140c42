/*
 * Callbacks for loading HomeData: start, success with the data, error message, and finish.
 */
package fm.taolue.letu.home;

public interface OnGetDataListener {
    void onStart();

    void onSuccess(HomeData data);

    void onFailure(String error);

    void onFinish();
}
