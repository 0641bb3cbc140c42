/*
 * Concrete listener for social-circle callbacks. Each override forwards straight to the empty
 * defaults in SocialCricleListenerAdapter, so an instance reacts to nothing. The last three
 * methods override too, though without the annotation.
 */
package fm.taolue.letu.social;

import java.util.List;

public class GetSocialPostListener extends SocialCricleListenerAdapter {
	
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
	public void onGetPostSuccess(List<PostObject> posts) {
		super.onGetPostSuccess(posts);
	}
	
	public void onPublishCommentSuccess(PostObject post) {
		super.onPublishCommentSuccess(post);
	}
	
	public void onGetMsgSuccess(List<SocialMsgObject> msgs) {
		super.onGetMsgSuccess(msgs);
	}
	
	public void onNotifySuccess(String msg) {
		super.onNotifySuccess(msg);
	}
}
