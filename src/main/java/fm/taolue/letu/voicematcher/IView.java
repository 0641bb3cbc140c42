/*
 * Callbacks the presenter calls: a null shake result means no station was recognized, and a null
 * special object means none is available.
 */
package fm.taolue.letu.voicematcher;

import android.content.Context;

import fm.taolue.letu.object.ShakeLiveObject;

public interface IView {
    void onShakeFinish();
    void setShakeResult(RecognizeRadio result);
    void setSpecialShakeData(ShakeLiveObject object);
    Context getContext();
}
