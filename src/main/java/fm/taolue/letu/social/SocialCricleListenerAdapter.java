/*
 * Gives every SocialCircleListener callback an empty body, so a subclass such as
 * GetSocialPostListener overrides only what it needs. Being abstract, it cannot be instantiated
 * directly.
 */
package fm.taolue.letu.social;

import java.util.List;

public abstract class SocialCricleListenerAdapter implements SocialCircleListener {
	
	@Override
	public void onStart() {}

	@Override
	public void onEnd() {}

	@Override
	public void onFailure(String errorMsg) {}

	@Override
	public void onPostNotLogin() {}

	@Override
	public void onPostSuccess(PostObject post) {}

	@Override
	public void onGetPostSuccess(List<PostObject> posts) {}

	@Override
	public void onPublishCommentSuccess(PostObject post) {}

	@Override
	public void onGetMsgSuccess(List<SocialMsgObject> msgObjects) {}

	@Override
	public void onNotifySuccess(String msg) {}
	

}
