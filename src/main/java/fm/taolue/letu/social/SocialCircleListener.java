/*
 * Callback contract for social-circle operations: start and end, a failure message, a
 * not-logged-in case, and a result for each operation.
 */
package fm.taolue.letu.social;

import java.util.List;

public interface SocialCircleListener {
	
	void onStart();
	
	void onEnd();
	
	void onFailure(String errorMsg);
	
	void onPostNotLogin();
	
	void onPostSuccess(PostObject post);
	
	void onGetPostSuccess(List<PostObject> posts);
	
	void onPublishCommentSuccess(PostObject post);
	
	void onGetMsgSuccess(List<SocialMsgObject> msgObjects);
	
	void onNotifySuccess(String msg);
}
