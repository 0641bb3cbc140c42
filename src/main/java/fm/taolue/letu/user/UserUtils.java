/*
 * Keeps login state as a flag and expiry time plus a stored User, with a server refresh of the
 * expiry.
 */
package fm.taolue.letu.user;

/**
 * 该接口用户管理用户的登陆状态，包括登陆
 * 注销、更新用户信息等功能
 */
public interface UserUtils {

	/**
	 * 判断用户是否已登录
	 * @return
	 */
	boolean isLogin();

	/**
	 * 获取用户信息
	 * @return
	 */
	User getUser();

	/**
	 * 设置登录状态
	 * @param isLogin 是否登录
	 * @param expires 用户登录的过期时间
	 */
	void setLoginStatus(boolean isLogin, long expires);

	/**
	 * 存储用户信息
	 * @param user
	 */
	void saveUser(User user);

	/**
	 * 注销用户
	 */
	void logout();

	/**
	 * 更新用户登录的过期时间
	 */
	void updateExpires();

	/**
	 * Writes the given expiry into the stored User.
	 */
	void updateExpires(long expires);

}
