/*
 * Callback for car-circle post, like and follow requests. Every override here defers to the
 * adapter, so a subclass changes behaviour only in the methods it overrides itself.
 */
package fm.taolue.letu.carcircle;

/**
 * 车友圈操作（发表、点赞、关注）的回调
 * Every callback only calls the empty default, so callers subclass this and override only the
 * results they handle.
 * @see {@link CarCircleListener}
 */
public class CarCirclePostListener extends CarCricleListenerAdapter {

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onEnd() {
		super.onEnd();
	}

	@Override
	public void onFailure(String error) {
		super.onFailure(error);
	}

	/**
	 * 发表成功，参数为服务器补全了ID、时间和图片地址的动态
	 */
	@Override
	public void onPostSuccess(PostObject post) {
		super.onPostSuccess(post);
	}

	/**
	 * 未登录时点赞或关注
	 */
	@Override
	public void onPostNotLogin() {
		super.onPostNotLogin();
	}

	/**
	 * 点赞或关注成功
	 */
	@Override
	public void onNotifySuccess(String text) {
		super.onNotifySuccess(text);
	}

}
