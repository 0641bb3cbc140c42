/*
 * Subclasses the listener adapter and overrides each of its callbacks just to call the superclass
 * version, which is empty, so every event here does nothing.
 */
package fm.taolue.letu.carcircle;

import java.util.List;

/**
 * 圈子事件监听
 * @see {@link CarCircleListener}
 * */
public class GetCirclePostListener extends CarCricleListenerAdapter {

	public void onStart() {
		super.onStart();
	}

	public void onEnd() {
		super.onEnd();

	}

	public void onFailure(String error) {
		super.onFailure(error);
	}

	public void onGetPostSuccess(CarCircleData data) {
		super.onGetPostSuccess(data);
	}

	@Override
	public void onGetPostSuccess(List<PostObject> postObjects) {
		super.onGetPostSuccess(postObjects);
	}

	public void onPublishCommentSuccess(PostObject post) {
		super.onPublishCommentSuccess(post);
	}

	public void onGetMsgSuccess(List<MsgObject> msgs) {
		super.onGetMsgSuccess(msgs);
	}

	public void onNotifySuccess(String tips) {
		super.onNotifySuccess(tips);
	}

}
