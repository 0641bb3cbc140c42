/*
 * Implements CarCirclePostUtils by sending each call, with the same arguments in the same order,
 * to a CarCirclePostUtilsImpl that it creates itself. The proxy adds no checks, threading or
 * caching. Listener callbacks, and the thread they arrive on, are whatever the impl provides. The
 * factory builds a new proxy per call, so each request also gets a new impl built from the given
 * Context.
 */
package fm.taolue.letu.carcircle;

import android.content.Context;

import fm.taolue.letu.user.User;

public class CarCirclePostUtilsProxy implements CarCirclePostUtils
{
	/**
	 * Set once in the constructor and never replaced; every method below calls it.
	 */
	private CarCirclePostUtilsImpl socialPostUtilsImpl;

	/**
	 * The context goes only to the impl's constructor; the proxy keeps no reference to it.
	 */
	public CarCirclePostUtilsProxy(Context context)
	{
		socialPostUtilsImpl=new CarCirclePostUtilsImpl(context);
	}

	@Override
	public void post(PostObject postObject, String city, String dynType,
			CarCirclePostListener postListener)
	{
		socialPostUtilsImpl.post(postObject, city, dynType, postListener);
	}

	@Override
	public void get(String city, String id, int page,
			GetCirclePostListener getListener)
	{
		socialPostUtilsImpl.get(city, id, page, getListener);
	}

	@Override
	public void like(String dnyId, String userId, boolean isLike,
			CarCirclePostListener postListener)
	{
		socialPostUtilsImpl.like(dnyId, userId, isLike, postListener);
	}

	/**
	 * tarStatus is a boolean here while webComment takes the status as a String; both are passed
	 * on as given.
	 */
	@Override
	public void publishComment(PostObject postObject, User user,
			String content, boolean tarStatus, String parentCmtId,
			GetCirclePostListener getListener)
	{
		socialPostUtilsImpl.publishComment(postObject, user, content, tarStatus, parentCmtId, getListener);
	}

	@Override
	public void comment(PostObject postObject, String content,GetCirclePostListener getListener)
	{
		socialPostUtilsImpl.comment(postObject, content,getListener);
	}

	/**
	 * The detail screen's reply path ends here, with the target user, post id, text and status it
	 * collected from the page.
	 */
	@Override
	public void webComment(String taruserId, String postId, String content,
			String tarstatus, GetCirclePostListener getListener)
	{
		socialPostUtilsImpl.webComment(taruserId, postId, content, tarstatus, getListener);
	}

	@Override
	public void getPersonalPost(String userId, int page,
			GetCirclePostListener getListener)
	{
		socialPostUtilsImpl.getPersonalPost(userId, page, getListener);
	}

	/**
	 * followAction true follows and false unfollows; the value is passed on unchanged.
	 */
	@Override
	public void follow(String userId, boolean followAction,
			CarCirclePostListener postListener)
	{
		socialPostUtilsImpl.follow(userId, followAction, postListener);
	}

	@Override
	public void getMessage(String userId, int page,
			GetCirclePostListener getListener)
	{
		socialPostUtilsImpl.getMessage(userId, page, getListener);
	}

	@Override
	public void notifyMsgReviewed(String userId, GetCirclePostListener listener)
	{
		socialPostUtilsImpl.notifyMsgReviewed(userId, listener);
	}

	@Override
	public void getFollowPost(String userId, int page,
			GetCirclePostListener getListener)
	{
		socialPostUtilsImpl.getFollowPost(userId, page, getListener);
	}

	@Override
	public void hasFollowedNewPost(String userId,GetCirclePostListener getListener)
	{
		socialPostUtilsImpl.hasFollowedNewPost(userId,getListener);
	}

	/**
	 * Reached from the detail screen's report dialog, with the button label as reasonContent.
	 */
	@Override
	public void report(String postId, String reasonContent,
			GetCirclePostListener getListener)
	{
		socialPostUtilsImpl.report(postId, reasonContent, getListener);
	}
	@Override
	public void getSingleCircle(String dynId, GetCirclePostListener getListener)
	{
		socialPostUtilsImpl.getSingleCircle(dynId, getListener);
	}

	@Override
	public void deleteCircle(String dynId, String userId, GetCirclePostListener getListener)
	{
		socialPostUtilsImpl.deleteCircle(dynId, userId, getListener);
	}

	/**
	 * start and page reach the impl in that order; both are int.
	 */
	@Override
	public void getCertainMessage(String userId, int start, int page,GetCirclePostListener getListener)
	{
		socialPostUtilsImpl.getCertainMessage(userId, start, page, getListener);
	}

	@Override
	public void clearMsg(String userId, String platform, GetCirclePostListener getListener)
	{
		socialPostUtilsImpl.clearMsg(userId, platform, getListener);
	}
}
