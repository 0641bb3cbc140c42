/*
 * The view drives this lifecycle: onCreate runs before any onShakePerform, and onDestroy runs
 * last.
 */
package fm.taolue.letu.voicematcher;

public interface IPresenter {
    void onCreate();
    void onDestroy();
    void onShakePerform();
}
