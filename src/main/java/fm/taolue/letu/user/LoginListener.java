/*
 * Callbacks for a login request: start and finish around it, then a User or a failure message.
 */
package fm.taolue.letu.user;

/**
 * 登录监听器
 */
public interface LoginListener {

	void onStart();

	void onFinish();

	void onSuccess(User user);

	void onFailure(String msg);
}
