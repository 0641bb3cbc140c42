/*
 * Stores the login flag and expiry time in preferences and the User object in a cache file, and
 * treats a user as logged in only when all three agree. getUser returns the cached User only while
 * isLogin holds, so every method that reads the user depends on that check. updateExpires asks the
 * server whether the login is still valid, then either writes the new expiry into the cached User
 * or logs out.
 */
package fm.taolue.letu.user;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import fm.taolue.letu.factory.FileUtilsFactory;
import fm.taolue.letu.factory.PreferenceUtilsFactory;
import fm.taolue.letu.json.CheckLoginResultFactory;
import fm.taolue.letu.util.MyRadioHttpClient;
import fm.taolue.letu.ytxcore.SDKCoreHelper;

public class UserUtilsImpl implements UserUtils {

	private static final String EXPIRES_KEY = "expires";
	private static final String LOGIN_KEY = "logged";

	private Context context;

	public UserUtilsImpl(Context context) {
		this.context = context;
	}

	@Override
	public boolean isLogin() {
		long expires = PreferenceUtilsFactory.getPreferenceUtilsInstance(context).getLong(EXPIRES_KEY);
		boolean loginFlag = PreferenceUtilsFactory.getPreferenceUtilsInstance(context).getBoolean(LOGIN_KEY);
		
		// All three conditions must hold: the flag is set, the current time in milliseconds is
		// before expires, and the cache file exists; after logout expires is 0, so the time test
		// alone already fails.
		return (loginFlag && System.currentTimeMillis() < expires) ? FileUtilsFactory.getFileUtilsInstance().fileIsExists(User.CACHE_FILE_PATH) : false;
	}

	@Override
	public User getUser() {
		// Returns null rather than a stale object once the login has lapsed, even if the file is
		// still on disk.
		return isLogin() ? (User) FileUtilsFactory.getFileUtilsInstance().readObjectFromFile(User.CACHE_FILE_PATH) : null;
	}

	@Override
	public void setLoginStatus(boolean isLogin, long expires) {
		PreferenceUtilsFactory.getPreferenceUtilsInstance(context).saveBoolean(LOGIN_KEY, isLogin);
		// When the flag is cleared here, the old expiry is left as it was; the flag alone then
		// makes isLogin false.
		if (isLogin) {
			// 保存过期时间
			PreferenceUtilsFactory.getPreferenceUtilsInstance(context).saveLong(EXPIRES_KEY, expires);
		}
	}

	@Override
	public void saveUser(User user) {
		FileUtilsFactory.getFileUtilsInstance().saveObject2File(user, User.CACHE_FILE_PATH);
	}

	@Override
	public void logout() {
		// 清除登录状态
		PreferenceUtilsFactory.getPreferenceUtilsInstance(context).saveBoolean(LOGIN_KEY, false);
		PreferenceUtilsFactory.getPreferenceUtilsInstance(context).saveLong(EXPIRES_KEY, 0);
		// 删除用户信息
		FileUtilsFactory.getFileUtilsInstance().deleteFiles(User.CACHE_FILE_PATH);

		SDKCoreHelper.logout(false);
	}

	@Override
	public void updateExpires() {
		if (isLogin()) {
			// 已经登陆，则向服务器发起登陆状态查询请求
			User user = getUser();
			// user is non-null because isLogin just held; the request is asynchronous, so this
			// method returns before any result.
			String url = "http://api.radio.example/user/checklogin?sitefrom=" + user.getPlatform() + "&userid=" + user.getUserId();
			MyRadioHttpClient.get(url, null, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onFinish() {
					super.onFinish();
				}

				// A failed request changes nothing, and the stored state stays as it was.
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					String response = new String(responseBody);
					UpdateExpiresResult result = CheckLoginResultFactory.createResult(response);

					// Any code other than 1 is taken as an ended login and clears everything
					// through logout.
					if (result.isSuccess()) {
						// 刷新成功
						long responseTime = result.getExpires();
						updateExpires(responseTime);
					} else {
						// 登录状态已失效，注销用户
						logout();
					}
				}
			});
		}
	}

	@Override
	public void updateExpires(long time) {
		// 根据服务器返回的时间更新过期时间
		User user = getUser();
		// Only the cached User's expiry changes; the expires preference read by isLogin is left as
		// it is. This must run while logged in, because getUser returns null otherwise.
		user.setExpires(time);
		saveUser(user);
	}

}
