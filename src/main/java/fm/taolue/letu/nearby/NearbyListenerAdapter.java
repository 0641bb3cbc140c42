/*
 * Gives empty bodies for every NearbyListener method, so a subclass overrides only the callbacks
 * it cares about. The class is abstract even though it has no abstract methods, so it must be
 * subclassed, as GetListener and PublishListener do, and their super calls do nothing.
 */
package fm.taolue.letu.nearby;

import fm.taolue.letu.user.User;

import java.util.List;

public abstract class NearbyListenerAdapter implements NearbyListener {

    @Override
    public void onStart() {
    }

    @Override
    public void onEnd() {
    }

    @Override
    public void onFailure(String msg) {
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onGetMyGroupSuccess(List<GroupObject> groupObjects) {
    }

    @Override
    public void onGetOneGroup(GroupObject group) {
    }

    @Override
    public void onGetUsersInfoSuccess(List<User> users) {
    }

    @Override
    public void onGetGroupSuccess(GroupObject groupObject) {
    }

    @Override
    public void onCreateSuccess(GroupObject groupObject) {
    }

    @Override
    public void onAskMikeResult(boolean success) {
    }

    @Override
    public void onGetGroupLabels(List<String> labels) {
    }
}
