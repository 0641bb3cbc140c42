/*
 * Declares the social circle operations: paging posts from a start offset, fetching a single
 * circle, publishing posts and comments, deleting a circle, and paging, clearing or marking
 * messages as reviewed. Each operation reports its result through the listener passed to it, and
 * most calls take a user id and a sign string.
 */
package fm.taolue.letu.social;

import fm.taolue.letu.user.User;

public interface SocialPostUtils {

	void get(String userid, String sign, int start,
			GetSocialPostListener listener);

	void getSingleCircle(String id, GetSocialPostListener listener);

	void post(PostObject pob, User user, PostListener listener);

	void publishComment(PostObject pob, User user, String id,
			boolean isComment, String commentId, GetSocialPostListener listener);

	void deleteCircle(String id, String sign, GetSocialPostListener listener);

	void getMessage(String userid, String sign, int start,
			GetSocialPostListener listener);

	void getCertainMessage(String userId, String sign, int start, int count,
			GetSocialPostListener listener);

	void clearMsg(String userid, String sign, GetSocialPostListener listener);
	
	void notifyMsgReviewed(String userid, String sign, GetSocialPostListener listener);

}
