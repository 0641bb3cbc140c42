/*
 * Declares the car-circle operations: posting, fetching, liking, commenting, following, reporting,
 * messages and deletion. Every method returns void and reports its result through the listener
 * passed last. post, like and follow take a CarCirclePostListener; all the others take a
 * GetCirclePostListener. CarCirclePostDetail reaches like, follow, report and webComment through
 * the proxy that the factory returns.
 */
package fm.taolue.letu.carcircle;

import fm.taolue.letu.user.User;

/**
 * CarCirclePostUtilsProxy implements this interface by passing each call on unchanged.
 */
public interface CarCirclePostUtils
{
	/**
	 * 新增动态
	 * @param postObject
	 * @param city		城市
	 * @param dynType	类型
	 * @param postListener	回调
	 */
	public void post(PostObject postObject,String city,String dynType,CarCirclePostListener postListener);
	/**
	 * 获取动态
	 * @param city		城市
	 * @param id
	 * @param page
	 * @param getListener	回调
	 */
	public void get(String city,String id,int page,GetCirclePostListener getListener);
	/**
	 * 点赞功能
	 * @param dnyId		动态ID
	 * @param userId	用户ID
	 * @param isLike	true为点赞;false为取消点赞
	 * @param postListener	回调
	 */
	public void like(String dnyId,String userId,boolean isLike,CarCirclePostListener postListener);

	/**
	 * 发表评论
	 * @param postObject	为评论post的动态
	 * @param user
	 * @param content		为评论文字内容
	 * @param tarStatus
	 * @param parentCmtId
	 * @param getListener	回调
	 */
	public void publishComment(PostObject postObject,
			User user,String content,boolean tarStatus,
			String parentCmtId, GetCirclePostListener getListener);
	/**
	 * Comments on postObject with text alone, without the user, target status or parent comment id
	 * that publishComment takes.
	 */
	public void comment(PostObject postObject,String content,GetCirclePostListener getListener);
	/**
	 * 网页版发表评论
	 * @param taruserId
	 * @param postId
	 * @param content
	 * @param tarstatus
	 * @param getListener
	 */
	public void webComment(String taruserId, String postId, String content, String tarstatus,GetCirclePostListener getListener);
	/**
	 * 获取个人动态
	 * @param userId
	 * @param page
	 * @param getListener
	 */
	public void getPersonalPost(String userId,int page,GetCirclePostListener getListener);
	/**
	 * 关注功能
	 * @param userId	关注用户ID
	 * @param followAction true为关注;false为取消
	 * @param postListener	回调
	 */
	public void follow(String userId,boolean followAction,CarCirclePostListener postListener);
	/**
	 * 获取消息中心
	 * @param userId
	 * @param page
	 * @param getListener
	 */
	public void getMessage(String userId,int page,GetCirclePostListener getListener);
	/**
	 * 已经看过了
	 * @param userId
	 * @param listener
	 */
	public void notifyMsgReviewed(String userId,GetCirclePostListener listener);
	/**
	 * 获取好友的动态
	 * @param userId
	 * @param page
	 * @param getListener
	 */
	public void getFollowPost(String userId,int page,GetCirclePostListener getListener);
	/**
	 * 是否关注了的好友有发过新动态
	 * @param userId
	 * @param getListener
	 */
	public void hasFollowedNewPost(String userId,GetCirclePostListener getListener);
	/**
	 * 举报功能
	 * @param postId
	 * @param reasonContent
	 * @param getListener
	 */
	public void report(String postId,String reasonContent,GetCirclePostListener getListener);
	/**
	 * 获取单条动态
	 * @param dynId
	 * @param getListener
	 */
	public void getSingleCircle(String dynId,GetCirclePostListener getListener);
	/**
	 * 删除动态
	 * @param dynId
	 * @param userId
	 * @param getListener
	 */
	public void deleteCircle(String dynId,String userId,GetCirclePostListener getListener);
	/**
	 * Message fetch that takes an int start alongside page, where getMessage takes page only; both
	 * are ints, so the compiler cannot catch them being swapped at a call site.
	 */
	public void getCertainMessage(String userId,int start,int page,GetCirclePostListener getListener);
	/**
	 * 清除消息
	 * @param userId
	 * @param platform
	 * @param getListener
	 */
	public void clearMsg(String userId,String platform,GetCirclePostListener getListener);
}
