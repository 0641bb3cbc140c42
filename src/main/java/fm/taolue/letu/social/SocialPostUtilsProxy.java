/*
 * Passes every SocialPostUtils call unchanged to a SocialPostUtilsImpl it builds from the given
 * Context, adding no checks or state of its own. Callers hold the interface type while the single
 * wrapped instance does the network work.
 */
package fm.taolue.letu.social;

import android.content.Context;

import fm.taolue.letu.user.User;

public class SocialPostUtilsProxy implements SocialPostUtils {
	/**
	 * Created once in the constructor and used by every call, so all requests check connectivity
	 * against the same Context.
	 */
	private SocialPostUtilsImpl socialPostUtilsImpl;
	public SocialPostUtilsProxy(Context context){
		socialPostUtilsImpl = new SocialPostUtilsImpl(context);
	}
	@Override
	public void post(PostObject postObject, User user, PostListener postListener) {
		socialPostUtilsImpl.post(postObject, user, postListener);

	}

	@Override
	public void get(String city, String id, int page,
			GetSocialPostListener getListener) {
		socialPostUtilsImpl.get(city, id, page, getListener);

	}

	/**
	 * Arguments keep their order, so tarStatus and parentCmtId decide the comment target exactly
	 * as in the implementation.
	 */
	@Override
	public void publishComment(PostObject postObject, User user,
			String content, boolean tarStatus, String parentCmtId,
			GetSocialPostListener getListener) {
		socialPostUtilsImpl.publishComment(postObject, user, content, tarStatus,
				parentCmtId, getListener);
		
	}

	@Override
	public void getMessage(String userId, String platform, int page,
			GetSocialPostListener getListener) {
		socialPostUtilsImpl.getMessage(userId, platform, page, getListener);
		
	}

	@Override
	public void notifyMsgReviewed(String userId, String platform,
			GetSocialPostListener listener) {
		socialPostUtilsImpl.notifyMsgReviewed(userId, platform, listener);
		
	}

	@Override
	public void getSingleCircle(String dynId, GetSocialPostListener getListener) {
		socialPostUtilsImpl.getSingleCircle(dynId, getListener);
		
	}

	@Override
	public void deleteCircle(String dynId, String userId,
			GetSocialPostListener getListener) {
		socialPostUtilsImpl.deleteCircle(dynId, userId, getListener);
		
	}

	/**
	 * start and page are passed in this order, and the implementation sends them as num and page.
	 */
	@Override
	public void getCertainMessage(String userId, String platform, int start,
			int page, GetSocialPostListener getListener) {
		socialPostUtilsImpl.getCertainMessage(userId, platform, start, page, getListener);
		
	}

	@Override
	public void clearMsg(String userId, String platform,
			GetSocialPostListener getListener) {
		socialPostUtilsImpl.clearMsg(userId, platform, getListener);
		
	}

}
