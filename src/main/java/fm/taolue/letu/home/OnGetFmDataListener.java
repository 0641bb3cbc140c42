/*
 * Callbacks for loading FmData: start, success with the data, error message, and finish.
 */
package fm.taolue.letu.home;

public interface OnGetFmDataListener {
    void onStart();

    void onSuccess(FmData data);

    void onFailure(String error);

    void onFinish();
}
