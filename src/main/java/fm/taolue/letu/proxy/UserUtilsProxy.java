/*
 * Implements UserUtils by forwarding login-state checks, user retrieval and saving, logout and
 * expiry updates to one UserUtilsImpl created from the given Context; the proxy stores nothing
 * itself, so all login state lives in the implementation.
 */
package fm.taolue.letu.proxy;

import android.content.Context;

import fm.taolue.letu.user.User;
import fm.taolue.letu.user.UserUtils;
import fm.taolue.letu.user.UserUtilsImpl;

public class UserUtilsProxy implements UserUtils {
	private UserUtils userUtils;

	public UserUtilsProxy(Context ctx) {
		userUtils = new UserUtilsImpl(ctx);
	}

	@Override
	public boolean isLogin() {
		return userUtils.isLogin();
	}

	@Override
	public User getUser() {
		return userUtils.getUser();
	}
	@Override
	public void setLoginStatus(boolean login, long expires){
		userUtils.setLoginStatus(login, expires);
	}
	@Override
	public void saveUser(User u){
		userUtils.saveUser(u);
	}
	@Override
	public void logout() {
		userUtils.logout();
	}
	@Override
	public void updateExpires() {
		userUtils.updateExpires();
	}
	/**
	 * The overload with a time difference goes to the matching delegate overload, kept apart from
	 * the no-argument one above.
	 */
	@Override
	public void updateExpires(long timeDiff) {
		userUtils.updateExpires(timeDiff);
	}

}
