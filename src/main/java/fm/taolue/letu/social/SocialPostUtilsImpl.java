/*
 * Sends the app's social-circle requests over HTTP and reports each outcome through listener
 * callbacks. Every public method first checks connectivity with WebUtil. It then builds either a
 * query string or RequestParams and hands it to MyRadioHttpClient with an anonymous
 * AsyncHttpResponseHandler. That handler relays start and end to the listener and decodes the
 * response bytes into a String. It then either parses the text with one of the json factories or
 * passes it on raw, and a failure body, when present, replaces each method's fixed fallback
 * message. The only shared state is the Context used for the connectivity check.
 */
package fm.taolue.letu.social;

import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import fm.taolue.letu.json.SocialCircleListFactory;
import fm.taolue.letu.json.SocialMsgListFactory;
import fm.taolue.letu.json.SocialOperateResultFactory;
import fm.taolue.letu.user.User;
import fm.taolue.letu.util.MyRadioHttpClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.cylenor.sdk.network.WebUtil;

public class SocialPostUtilsImpl implements SocialPostUtils {
	/**
	 * Read only by WebUtil.isConnected, which every request method calls before building anything.
	 */
	private Context context;

	public SocialPostUtilsImpl(Context context) {
		this.context = context;
	}

	/**
	 * Uploads a new post. The user id, platform and coordinates are always sent. Content is sent
	 * only when set, a voice file with its duration only when an audio path is set, and all images
	 * go under one array key. When offline, the listener gets the fixed no-network message and no
	 * request is made.
	 */
	@Override
	public void post(final PostObject postObject, final User user,
			final PostListener postListener) {
		if (!WebUtil.isConnected(context)) {
			if (postListener != null)
				postListener.onFailure("没有可用的网络连接");
			return;
		}
		String url = "http://api.radio.example/socialv2/addDynstate";
		RequestParams params = new RequestParams();
		// Integer.parseInt throws NumberFormatException when the member id is not a decimal int,
		// before any listener callback runs.
		params.put("userid", Integer.parseInt(user.getMemberId()));
		params.put("sitefrom", user.getPlatform());
		params.put("latitude", postObject.getLatitude());
		params.put("longitude", postObject.getLongitude());
		if (postObject.getContent() != null) {
			// escapeJava turns control and non-ASCII characters into backslash escapes, e.g. a
			// newline becomes a backslash followed by n, so the server receives the content in
			// that escaped form.
			params.put("content", StringEscapeUtils.escapeJava(postObject.getContent()));
		}
		try {
			if (postObject.getAudioUrl() != null) {
				// RequestParams.put with a File throws FileNotFoundException when the path names
				// no existing file, which jumps to the catch below and sends nothing.
				params.put("voice", new File(postObject.getAudioUrl()));
				params.put("voicetime", postObject.getDuration());
			}
			if (postObject.getImages() != null) {
				// The list is copied into a File array so every image goes under the single
				// image[] key; an empty but non-null list still enters this branch.
				params.put("image[]",
						(File[]) postObject.getImages().toArray(
								new File[postObject.getImages().size()]));
			}

		} catch (FileNotFoundException e) {
			// Returns before MyRadioHttpClient is called, so onStart and onEnd never reach the
			// listener for a missing file.
			postListener.onFailure("文件不存在");
			return;
		}
		// The handler runs after post has returned, which is why postObject and postListener are
		// captured as final.
		MyRadioHttpClient.post(url, params, new AsyncHttpResponseHandler() {

			// The library calls onStart before sending and onFinish after onSuccess or onFailure,
			// so the listener's onStart and onEnd bracket the result callback.
			@Override
			public void onStart() {
				super.onStart();
				if (postListener != null)
					postListener.onStart();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Image files are deleted once the request finishes, on success or failure alike,
				// so the caller cannot reuse them afterwards; the voice file is left in place.
				if (postObject.getImages() != null && !postObject.getImages().isEmpty()) {
					for (File file : postObject.getImages()) {
						if (file.exists())
							file.delete();
					}
				}
				if (postListener != null)
					postListener.onEnd();
			}

			@Override
			public void onFailure(int arg0, Header[] arg1,
					byte[] responseBody, Throwable arg3) {
				// The listener receives the body text when there is one, and then the fixed
				// failure message in every case.
				if (responseBody != null) {
					String response = new String(responseBody);
					if (postListener != null)
						postListener
								.onFailure(response);

				}
				postListener.onFailure("发表失败");
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] responseBody) {
				// The body is decoded with the platform default charset before
				// SocialOperateResultFactory builds a SocialResult from it; a null result is
				// reported with the fixed failure text.
				String response = new String(responseBody);
				SocialResult result = SocialOperateResultFactory
						.createResult(response);
				if (result != null) {
					// Success hands back the same postObject that was sent, while other codes
					// become text through SocialResult.errorInfo.
					if (result.isSuccess()) {
						postListener.onPostSuccess(postObject);
					} else {
						postListener.onFailure(result.errorInfo());
					}
				} else {
					postListener.onFailure("发表失败");
				}
			}
		});
	}

	/**
	 * Loads one page of posts. A null or empty city is sent as an empty value, e.g. city null, id
	 * "7", page 2 gives city=&userid=7&page=2. The values are concatenated into the query as they
	 * are, with no encoding step here.
	 */
	@Override
	public void get(String city, String id, int page,
			final GetSocialPostListener getListener) {
		if (!WebUtil.isConnected(context) && getListener != null) {
			getListener.onFailure("没有可用的网络连接");
			return;
		}
		String url = "http://api.radio.example/socialv2/getDynList?city="
				+ (TextUtils.isEmpty(city) ? "" : city) + "&userid=" + id
				+ "&page=" + page;
		MyRadioHttpClient.get(url, null, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				if (getListener != null)
					getListener.onStart();

			}

			@Override
			public void onFinish() {
				super.onFinish();
				if (getListener != null)
					getListener.onEnd();
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] responseBody) {
				String response = new String(responseBody);
				// SocialCircleListFactory turns the body into the post list, which reaches the
				// listener exactly as returned, with no further check.
				List<PostObject> postObjects = SocialCircleListFactory
						.getCircleList(response);
				if (getListener != null)
					getListener.onGetPostSuccess(postObjects);

			}

			@Override
			public void onFailure(int arg0, Header[] arg1,
					byte[] responseBody, Throwable arg3) {
				String msg = "加载失败";
				if (responseBody != null) {
					msg = new String(responseBody);
				}
				if (getListener != null) {
					getListener.onFailure(msg);
				}

			}
		});
	}

	/**
	 * Adds a comment addressed to the post's author, sending the params through
	 * MyRadioHttpClient.get. tarStatus chooses what commid holds: with tarStatus true it is
	 * parentCmtId and tarstatus is 1; otherwise it is the post's id and tarstatus is 0.
	 */
	@Override
	// 发表评论
	public void publishComment(final PostObject postObject, final User user,
			final String content, final boolean tarStatus,
			final String parentCmtId, final GetSocialPostListener getListener) {
		if (!WebUtil.isConnected(context)) {
			if (getListener != null) {
				getListener.onFailure("没有可用的网络连接");
			}
			return;
		}
		String url = "http://api.radio.example/social/addComment";
		RequestParams params = new RequestParams();
		params.put("userid", Integer.parseInt(user.getMemberId()));
		params.put("sitefrom", user.getPlatform());
		params.put("taruserid", postObject.getUserId());
		params.put("tarsitefrom", postObject.getPlatform());
		params.put("content", StringEscapeUtils.escapeJava(content));
		// E.g. tarStatus true with parentCmtId "42" sends commid=42 and tarstatus=1, whatever the
		// post's own id is.
		if (tarStatus) {
			// 回复别人的评论
			// 此时评论id（commid） 是 别人的评论的父评论(parentCmtId)
			params.put("commid", parentCmtId);
			params.put("tarstatus", 1);
		} else {
			// 直接评论(即评论主帖)
			params.put("commid", postObject.getId());
			params.put("tarstatus", 0);
		}
		MyRadioHttpClient.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				if (getListener != null) {
					getListener.onStart();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				if (getListener != null) {
					getListener.onEnd();
				}
			}

			// The response body is ignored, so any success status counts as a published comment.
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				if (getListener != null) {
					// The local comment carries only the user's nick name and member id, the post
					// author's name, tarStatus and the unescaped content.
					PostObject comment = new PostObject();
					comment.setUserName(user.getNickName());
					comment.setUserId(user.getMemberId());
					comment.setTarUserName(postObject.getUserName());
					comment.setTarStatus(tarStatus);
					comment.setContent(content);
					getListener.onPublishCommentSuccess(comment);
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1,
					byte[] responseBody, Throwable arg3) {
				String msg = "发表失败";
				if (responseBody != null) {
					msg = new String(responseBody);
				}
				if (getListener != null) {
					getListener.onFailure(msg);
				}
			}
		});
	}

	/**
	 * Fetches one page of messages for a user and platform; the body is parsed with
	 * SocialMsgListFactory and the list goes to onGetMsgSuccess.
	 */
	@Override
	public void getMessage(String userId, String platform, int page,
			final GetSocialPostListener getListener) {
		if (!WebUtil.isConnected(context)) {
			if (getListener != null) {
				getListener.onFailure("没有可用的网络连接");
				return;
			}
		}
		String url = "http://api.radio.example/social/getMessage?userid=" + userId + "&sitefrom="
				+ platform + "&page=" + page;
		MyRadioHttpClient.get(url, null, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				if (getListener != null) {
					getListener.onStart();
				}

			}

			@Override
			public void onFinish() {
				super.onFinish();
				if (getListener != null) {
					getListener.onEnd();
				}
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] responseBody) {
				String response = new String(responseBody);
				List<SocialMsgObject> msgObjects = SocialMsgListFactory
						.getMsgList(response);
				if (getListener != null) {
					getListener.onGetMsgSuccess(msgObjects);
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1,
					byte[] responseBody, Throwable arg3) {
				String msg = "获取数据失败";
				if (responseBody != null) {
					msg = new String(responseBody);
				}
				if (getListener != null) {
					getListener.onFailure(msg);
				}
			}
		});
	}

	/**
	 * Marks the user's messages on that platform as seen on the server. The raw response text goes
	 * unparsed to onNotifySuccess, and a failure falls back to the same text as getMessage.
	 */
	@Override
	public void notifyMsgReviewed(String userId, String platform,
			final GetSocialPostListener listener) {
		if (!WebUtil.isConnected(context)) {
			if (listener != null) {
				listener.onFailure("没有可用的网络连接");
			}
			return;
		}
		String url = "http://api.radio.example/social/updateCommStatus?userid=" + userId + "&sitefrom="
				+ platform;
		MyRadioHttpClient.get(url, null, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				if (listener != null) {
					listener.onStart();
				}

			}

			@Override
			public void onFinish() {
				super.onFinish();
				if (listener != null) {
					listener.onEnd();
				}
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] responseBody) {
				// Unlike the other callbacks, this one calls listener without a null check.
				String response = new String(responseBody);
				listener.onNotifySuccess(response);
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] responseBody,
					Throwable arg3) {
				String msg = "获取数据失败";
				if (responseBody != null) {
					msg = new String(responseBody);
				}
				if (listener != null) {
					listener.onFailure(msg);
				}
			}
		});
	}

	/**
	 * Fetches one post by id but parses it with the same list factory as get, so the listener
	 * receives a List through onGetPostSuccess.
	 */
	@Override
	public void getSingleCircle(String dynId,
			final GetSocialPostListener getListener) {
		if (!WebUtil.isConnected(context)) {
			if (getListener != null) {
				getListener.onFailure("没有可用的网络连接");
			}
			return;
		}
		String url = "http://api.radio.example/social/getCommOne?id=" + dynId;
		MyRadioHttpClient.get(url, null, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				if (getListener != null)
					getListener.onStart();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				if (getListener != null)
					getListener.onEnd();
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] responseBody) {
				String response = new String(responseBody);
				List<PostObject> postObjects = SocialCircleListFactory
						.getCircleList(response);
				if (getListener != null)
					getListener.onGetPostSuccess(postObjects);

			}

			@Override
			public void onFailure(int arg0, Header[] arg1,
					byte[] responseBody, Throwable arg3) {
				String msg = "加载失败";
				if (responseBody != null) {
					msg = new String(responseBody);
				}
				if (getListener != null) {
					getListener.onFailure(msg);
				}
			}
		});

	}

	/**
	 * Deletes a post by id for userId. Success passes the raw response to onNotifySuccess without
	 * reading it, and a failure falls back to the same text as the load calls.
	 */
	@Override
	public void deleteCircle(String dynId, String userId,
			final GetSocialPostListener listener) {
		if (!WebUtil.isConnected(context)) {
			if (listener != null) {
				listener.onFailure("没有可用的网络连接");
			}
			return;
		}
		String url = "http://api.radio.example/social/delDynstate?id=" + dynId + "&userid=" + userId;
		MyRadioHttpClient.get(url, null, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				if (listener != null)
					listener.onStart();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				if (listener != null)
					listener.onEnd();
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] responseBody,
					Throwable arg3) {
				String msg = "加载失败";
				if (responseBody != null) {
					msg = new String(responseBody);
				}
				if (listener != null) {
					listener.onFailure(msg);
				}
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] responseBody) {
				String response = new String(responseBody);
				listener.onNotifySuccess(response);
			}
		});
	}

	/**
	 * Works like getMessage but also sends start as the num query value alongside page, parsing
	 * the result with the same SocialMsgListFactory.
	 */
	@Override
	public void getCertainMessage(String userId, String platform, int start,
			int page, final GetSocialPostListener getListener) {
		if (!WebUtil.isConnected(context)) {
			if (getListener != null) {
				getListener.onFailure("没有可用的网络连接");
				return;
			}
		}
		String url = "http://api.radio.example/social/getHisMessage?userid=" + userId + "&sitefrom="
				+ platform + "&num=" + start + "&page=" + page;
		MyRadioHttpClient.get(url, null, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				if (getListener != null) {
					getListener.onStart();
				}

			}

			@Override
			public void onFinish() {
				super.onFinish();
				if (getListener != null) {
					getListener.onEnd();
				}
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] responseBody) {
				String response = new String(responseBody);
				List<SocialMsgObject> msgObjects = SocialMsgListFactory
						.getMsgList(response);
				if (getListener != null) {
					getListener.onGetMsgSuccess(msgObjects);
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1,
					byte[] responseBody, Throwable arg3) {
				String msg = "获取数据失败";
				if (responseBody != null) {
					msg = new String(responseBody);
				}
				if (getListener != null) {
					getListener.onFailure(msg);
				}
			}
		});

	}

	/**
	 * Clears a user's messages for a platform. As in notifyMsgReviewed, the raw body goes to
	 * onNotifySuccess, and only the failure fallback text is specific to this method.
	 */
	@Override
	public void clearMsg(String userId, String platform,
			final GetSocialPostListener getListener) {
		if (!WebUtil.isConnected(context) && getListener != null) {
			getListener.onFailure("没有可用的网络连接");
			return;
		}
		String url = "http://api.radio.example/social/clearMessage?userid=" + userId + "&sitefrom="
				+ platform;
		MyRadioHttpClient.get(url, null, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				if (getListener != null) {
					getListener.onStart();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				if (getListener != null) {
					getListener.onEnd();
				}
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] responseBody) {
				String response = new String(responseBody);
				getListener.onNotifySuccess(response);
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] responseBody,
					Throwable arg3) {
				String msg = "清空消息失败";
				if (responseBody != null) {
					msg = new String(responseBody);
				}
				if (getListener != null) {
					getListener.onFailure(msg);
				}
			}
		});
	}

}
