/*
 * GetListener is the callback type passed to the query-style methods of NearbyUtils, such as
 * getNearbyGroup, joinGroup and getGroupLabels. Every override here only calls the
 * NearbyListenerAdapter version, which is empty, so a plain instance ignores every callback.
 */
package fm.taolue.letu.nearby;

import fm.taolue.letu.user.User;

import java.util.List;

/**
 * The class is concrete, so a caller can instantiate it directly or override only the callbacks it
 * needs. onCreateSuccess is not overridden here and stays the adapter's empty body.
 */
public class GetListener extends NearbyListenerAdapter {

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onEnd() {
        super.onEnd();
    }

    @Override
    public void onFailure(String msg) {
        super.onFailure(msg);
    }

    @Override
    public void onGetMyGroupSuccess(List<GroupObject> groups) {
        super.onGetMyGroupSuccess(groups);
    }

    @Override
    public void onGetOneGroup(GroupObject group) {
        super.onGetOneGroup(group);
    }

    @Override
    public void onGetUsersInfoSuccess(List<User> users) {
        super.onGetUsersInfoSuccess(users);
    }

    @Override
    public void onGetGroupSuccess(GroupObject groupObject) {
        super.onGetGroupSuccess(groupObject);
    }

    @Override
    public void onAskMikeResult(boolean done) {
        super.onAskMikeResult(done);
    }

    @Override
    public void onGetGroupLabels(List<String> labels) {
        super.onGetGroupLabels(labels);
    }

    @Override
    public void onSuccess() {
        super.onSuccess();
    }

}
