/*
 * Starts a login whose outcome arrives through a LoginListener, not a return value.
 */
package fm.taolue.letu.user;

/**
 * 登录接口
 */
public interface LoginUtils {

	void login();
}
