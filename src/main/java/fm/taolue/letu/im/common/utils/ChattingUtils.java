/*
 * Singleton without state. startChattingAction first records the contact in ContactSqlManager,
 * then opens ChattingActivity with the extras "recipients" and "contact_user". checkBlackByNet
 * downloads taruserid's black list and looks for userid in it, and the listener gets exactly one
 * of the three codes: from a parsed answer, an unreadable one, or a failed request.
 */
package fm.taolue.letu.im.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import fm.taolue.letu.im.storage.ContactSqlManager;
import fm.taolue.letu.im.ui.chatting.ChattingActivity;
import fm.taolue.letu.util.MyRadioHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单聊的入口：打开与某人的聊天页面，以及向服务器查询拉黑情况。
 */
public class ChattingUtils {

	/** The black list of a user: {"list":[{"userid":...}, ...]}. */
	private static final String URL_BLACK_LIST = "http://api.radio-app.example/socialv2/blackList";

	/** onCheckBlack's answers. */
	public static final int NOT_BLACK = 0;
	public static final int BLACK = 1;
	public static final int UNKNOWN = 2;

	public interface OnCheckBlackListener {
		/**
		 * @param isBlack 1 为已拉黑，0 为没有，2 为网络无效（或回答无法读懂），情况不明
		 */
		void onCheckBlack(int isBlack);
	}

	private static ChattingUtils sInstance;

	private ChattingUtils() {
	}

	/**
	 * Lazily created under the class lock; the private constructor leaves this as the only way to
	 * get an instance.
	 */
	public static synchronized ChattingUtils getInstance() {
		if (sInstance == null) {
			sInstance = new ChattingUtils();
		}
		return sInstance;
	}

	/**
	 * 打开与 recipients 的聊天页面，标题为 username；对方的昵称若还不知道就记下。
	 */
	public void startChattingAction(Context context, String recipients, String username) {
		// addContact writes the name only when none is stored, so calling this before every chat
		// never overwrites a known nickname.
		ContactSqlManager.addContact(recipients, username);
		Intent intent = new Intent(context, ChattingActivity.class);
		intent.putExtra("recipients", recipients);
		intent.putExtra("contact_user", username);
		// A non-Activity context such as the application context has no task to put the activity
		// in, so a new task is requested for it.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * 查询 taruserid 是否把 userid 拉黑了（是否在 taruserid 的黑名单中）。The answer comes on the main
	 * thread.
	 */
	public void checkBlackByNet(final String userid, String taruserid, final OnCheckBlackListener listener) {
		RequestParams params = new RequestParams();
		// Only taruserid is sent: the server returns taruserid's list, and userid is searched for
		// locally in the answer.
		params.put("userid", taruserid);
		MyRadioHttpClient.get(URL_BLACK_LIST, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				int isBlack;
				try {
					// isBlack becomes NOT_BLACK only after "list" has been read, so invalid JSON
					// or a missing "list" ends in the catch as UNKNOWN. An empty list gives
					// NOT_BLACK.
					JSONArray list = new JSONObject(new String(responseBody)).getJSONArray("list");
					isBlack = NOT_BLACK;
					for (int i = 0; i < list.length(); i++) {
						// A null or empty userid never matches, so the answer is then NOT_BLACK;
						// entries without "userid" give "" through optString and never match
						// either.
						if (!TextUtils.isEmpty(userid) && userid.equals(list.getJSONObject(i).optString("userid"))) {
							isBlack = BLACK;
							break;
						}
					}
				} catch (JSONException e) {
					isBlack = UNKNOWN;
				}
				listener.onCheckBlack(isBlack);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Any HTTP or network failure reports UNKNOWN, so the listener is called once per
				// request whichever way it ends.
				listener.onCheckBlack(UNKNOWN);
			}
		});
	}
}
