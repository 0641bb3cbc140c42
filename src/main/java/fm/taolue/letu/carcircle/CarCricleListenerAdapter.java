/*
 * Gives empty bodies for the car-circle listener callbacks, so a subclass overrides only the
 * events it handles. Both onGetPostSuccess overloads are here: one takes CarCircleData, the other
 * a PostObject list.
 */
package fm.taolue.letu.carcircle;

import java.util.List;

public abstract class CarCricleListenerAdapter implements CarCircleListener {

	public void onStart() {

	}

	public void onEnd() {

	}

	public void onFailure(String error) {

	}

	public void onPostSuccess(PostObject post) {

	}

	public void onPostNotLogin() {

	}

	public void onGetPostSuccess(CarCircleData postObjects) {

	}

	public void onGetPostSuccess(List<PostObject> postObjects) {

	}

	public void onPublishCommentSuccess(PostObject post) {

	}

	public void onGetMsgSuccess(List<MsgObject> msgs) {

	}

	public void onNotifySuccess(String text) {

	}

}
