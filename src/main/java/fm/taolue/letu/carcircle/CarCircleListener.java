/*
 * Callback contract for car-circle requests. onStart and onEnd bracket a request, and the other
 * methods report its specific result, a missing login, or a failure message.
 */
package fm.taolue.letu.carcircle;

import java.util.List;

public interface CarCircleListener {
	
	public void onStart();
	
	public void onEnd();
	
	public void onGetPostSuccess(CarCircleData posts);
	
	public void onGetPostSuccess(List<PostObject> posts);
	
	public void onGetMsgSuccess(List<MsgObject> msgObjects);
	
	public void onPostSuccess(PostObject postObject);
	
	public void onPostNotLogin();
	
	public void onPublishCommentSuccess(PostObject postObject);
	
	public void onNotifySuccess(String str);
	
	public void onFailure(String str);
	
}
