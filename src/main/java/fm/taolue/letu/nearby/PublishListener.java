/*
 * PublishListener is the callback type for NearbyUtils.createGroup. Its overrides only call the
 * adapter's empty bodies, so callers subclass it to act on onEnd, onFailure or onCreateSuccess.
 */
package fm.taolue.letu.nearby;

public class PublishListener extends NearbyListenerAdapter {
    @Override
    public void onEnd() {
        super.onEnd();
    }

    @Override
    public void onFailure(String msg) {
        super.onFailure(msg);
    }

    @Override
    public void onCreateSuccess(GroupObject groupObject) {
        super.onCreateSuccess(groupObject);
    }
}
