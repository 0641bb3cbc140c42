/*
 * Model contract for the presenter: preLoadSpecialData returns nothing and delivers its result
 * later through ISpecialDataCallback.
 */
package fm.taolue.letu.voicematcher;

import fm.taolue.letu.object.ShakeLiveObject;

public interface IModel {
    void getLiveData();
    void preLoadSpecialData(ISpecialDataCallback callback);

    interface ISpecialDataCallback {
        void onSpecialDataResult(ShakeLiveObject object);
    }
}
