/*
 * Sends comment requests through MyRadioHttpClient and reports their outcomes to the caller's
 * listener. publish first checks for a logged-in user and for connectivity, then sends text as a
 * GET with the content URL-encoded, or voice as a multipart POST carrying the audio file. getList
 * and getLatestTextList fetch comment lists with GET and parse them through CommentFactory.
 * Publish responses go through CommentResultFactory. On success, updateCommentInfo stamps the
 * caller's own Comment with the local time and user details and passes it back. Every HTTP handler
 * forwards onStart and onFinish, so the listener sees start, then one outcome, then finish.
 */
package fm.taolue.letu.comment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import fm.taolue.letu.factory.UserUtilsFactory;
import fm.taolue.letu.json.CommentFactory;
import fm.taolue.letu.json.CommentResultFactory;
import fm.taolue.letu.object.Result;
import fm.taolue.letu.user.User;
import fm.taolue.letu.util.MyRadioHttpClient;

import io.vov.vitamio.utils.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.List;

import org.cylenor.sdk.network.WebUtil;

public class CommentUtilsImpl implements CommentUtils{

	/**
	 * Sent as the source value for Source.TRACK_COMMENT, while RADIO_TYPE is sent for
	 * RADIO_COMMENT. A null Source adds no source parameter at all.
	 */
	private static final String TRACK_TYPE = "radio";

	private static final String RADIO_TYPE = "broadcast";


	/**
	 * Used to look up the stored user and to check network connectivity before each request.
	 */
	private Context context;

	public CommentUtilsImpl(Context context) {
		this.context = context;
	}
	/**
	 * The checks run in order: no stored user gives onPublishNotLogin, then no connection gives
	 * onFailure. Neither early exit calls onStart or onFinish.
	 */
	@Override
	public void publish(final int trackId, final Comment comment, final Source source, final PublishListener listener) {
		User user = UserUtilsFactory.getUserUtilsInstance(context).getUser();
		if(user == null){
			if(listener != null){
				listener.onPublishNotLogin();
			}
			return;
		}
		if(!WebUtil.isConnected(context)){
			if(listener != null){
				listener.onFailure("没有可用的网络连接");
			}
			return;
		}
		// A comment type other than TEXT or VOICE sends no request and triggers no listener
		// callback.
		if(comment.getCommentType() == Comment.CommentType.TEXT){
			publishText(trackId, comment, source, listener, user);
		}else if(comment.getCommentType() == Comment.CommentType.VOICE){
			publishVoice(trackId, comment, source, listener, user);
		}
	}

	@Override
	public void getList(int trackId, Source type, int page, final GetListListener listener) {
		// When offline and a listener is given, this reports failure and then calls onFinish
		// itself, because no HTTP handler will run to do it.
		if(!WebUtil.isConnected(context) && listener != null){
			listener.onFailure("没有可用的网络连接");
			listener.onFinish();
			return ;
		}
		// Builds a query such as id=42&page=3&source=radio for TRACK_COMMENT.
		StringBuilder url = new StringBuilder("http://api.radio-app.example/comment/getListV2?").append("id");
		url.append("=").append(trackId).append("&page=").append(page);
		if(type == Source.TRACK_COMMENT){
			url.append("&source=").append(TRACK_TYPE);
		} else if( type == Source.RADIO_COMMENT){
			url.append("&source=").append(RADIO_TYPE);
		}
		MyRadioHttpClient.get(url.toString(),null, new AsyncHttpResponseHandler(){
			
			@Override
			public void onStart() {
				super.onStart();
				if(listener != null){
					listener.onStart();
				}
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				if(listener != null){
					listener.onFinish();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// If the server sent a body, its text replaces the default message.
				String msg = "加载失败";
				if(responseBody != null){
					msg = new String(responseBody);
				}
				if(listener != null){
					listener.onFailure(msg);
				}
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
					String response = new String(responseBody);
					// The parsed list is handed to the listener exactly as CommentFactory returns
					// it.
					List<Comment> list = CommentFactory.getCommentList(response);
					if(listener != null){
						listener.onGetListSuccess(list);
					}
			}
		});
	}
	/**
	 * The content is URL-encoded as UTF-8 only when it is non-empty. The user's token travels in
	 * the query string next to the id, the content and the source.
	 */
	private void publishText(int trackId,
			final Comment comment, Source source,
			final PublishListener listener, final User user) {
		String content = comment.getContent();
		if(!TextUtils.isEmpty(content)){
			try {
				content = URLEncoder.encode(content,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		StringBuilder url = new StringBuilder("http://api.radio-app.example/comment/addV2?");
		url.append("id").append("=").append(trackId).append("&token=")
		.append(user.getToken()).append("&content=").append(content);
		if(source == Source.TRACK_COMMENT){
			url.append("&source=").append(TRACK_TYPE);
		} else if( source == Source.RADIO_COMMENT){
			url.append("&source=").append(RADIO_TYPE);
		}
		
		MyRadioHttpClient.get(url.toString(),null,new AsyncHttpResponseHandler(){
			@Override
			public void onStart() {
				super.onStart();
				if(listener != null){
					listener.onStart();
				}
			}


			@Override
			public void onFinish() {
				super.onFinish();
				if(listener != null){
					listener.onFinish();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				String response = "发表失败";
				if(responseBody != null){
					response = new String(responseBody);
				}
				if(listener != null){
					listener.onFailure(response);
				}
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String response = new String(responseBody);
				// There are three outcomes: a success code gives onPublishSuccess; another code
				// gives onFailure with the server's message; an unparseable response gives
				// onFailure with the default text.
				Result result = CommentResultFactory.createResult(response);
				if(result != null){
					if(result.isSuccess()){
						if(listener != null){
							// The returned comment is the caller's own object, with its fields
							// filled in locally rather than taken from the response.
							Comment comment1 = updateCommentInfo(comment, user);
							listener.onPublishSuccess(comment1);
						}
					}else{
						if(listener != null){
							listener.onFailure(result.getMsg());
						}
					}
				} else {
					if(listener != null){
						listener.onFailure("发表失败");
					
					}
				}
			}
		});
	}

	/**
	 * Posts the recording as multipart form data with id, token, playtime (the comment's duration)
	 * and source. When a listener is given, a missing or empty audio file is reported through
	 * onFailure and no request is sent.
	 */
	private void publishVoice(int trackId,
			final Comment comment, Source source,
			final PublishListener listener, final User user) {
		String url;
        url = "http://api.radio-app.example/comment/addVoiceV2";
        RequestParams params = new RequestParams();
        params.put("id", "" + trackId);
        params.put("token", "" + user.getToken());
        params.put("playtime", "" + comment.getDuration());
        if(source == Source.TRACK_COMMENT){
            params.put("source", TRACK_TYPE);
        } else if( source == Source.RADIO_COMMENT){
            params.put("source", RADIO_TYPE);
        }
        File file = new File(comment.getAudioPath());
        // A file of length 0 is treated the same as a missing one.
        if(file.exists() && file.length() >0){
            try {
                params.put("file", file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                if(listener !=null){
                    listener.onFailure("录音文件不存在");
                    return;
                }
            }
        }else{
            if(listener !=null){
                listener.onFailure("录音文件不存在");
                return ;
            }
        }

		MyRadioHttpClient.post(url, params, new AsyncHttpResponseHandler(){
			@Override
			public void onStart() {
				super.onStart();
				if(listener != null){
					listener.onStart();
				}
			}


			@Override
			public void onFinish() {
				super.onFinish();
				if(listener != null){
					listener.onFinish();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// The response body becomes the message when there is one. Otherwise the error is
				// logged and the default text is used.
				if(responseBody != null){
					String response = new String(responseBody);
					if(listener != null){
						listener.onFailure(response);
					}
				} else {
					Log.d("CommentUtilsImpl", error.toString());
					if(listener != null){
						listener.onFailure("发表失败");
					}
				}
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String response = new String(responseBody);
				Result result = CommentResultFactory.createResult(response);
				if(result != null){
					if(result.isSuccess()){
						if(listener != null){
							Comment comment1 = updateCommentInfo(comment, user);
							listener.onPublishSuccess(comment1);
						}
					}else{
						if(listener != null){
							listener.onFailure(result.getMsg());
						}
					}
				} else {
					if(listener != null){
						listener.onFailure("发表失败");
					}
				}
			}
		});
	}

	/**
	 * Changes the passed comment in place and returns that same object. The time comes from the
	 * device clock at minute precision, and the name, photo and member id come from the stored
	 * user.
	 */
	@SuppressLint("SimpleDateFormat") 
	private Comment updateCommentInfo(final Comment comment,final User user) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String publishTime = dateFormat.format(System.currentTimeMillis());
		comment.setTime(publishTime);
		comment.setUserName(user.getNickName());
		comment.setUserPhotoUrl(user.getPhotoUrl());
		comment.setUserId(user.getMemberId());
		return comment;
	}
	/**
	 * Works like getList but without a page parameter, against the textList endpoint, and with the
	 * same offline handling.
	 */
	@Override
	public void getLatestTextList(int trackId, Source type, final GetListListener listener) {
		if(!WebUtil.isConnected(context) && listener != null){
			listener.onFailure("没有可用的网络连接");
			listener.onFinish();
			return ;
		}
		StringBuilder url = new StringBuilder("http://api.radio-app.example/comment/textList?").append("id");
		url.append("=").append(trackId);
		if(type == Source.TRACK_COMMENT){
			url.append("&source=").append(TRACK_TYPE);
		} else if(type == Source.RADIO_COMMENT){
			url.append("&source=").append(RADIO_TYPE);
		}
		MyRadioHttpClient.get(url.toString(),null, new AsyncHttpResponseHandler(){
			
			@Override
			public void onStart() {
				super.onStart();
				if(listener != null){
					listener.onStart();
				}
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				if(listener != null){
					listener.onFinish();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				String msg = "加载失败";
				if(responseBody != null){
					msg = new String(responseBody);
				}
				if(listener != null){
					listener.onFailure(msg);
				}
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String response = new String(responseBody);
				List<Comment> list = CommentFactory.getCommentList(response);
				if(listener != null){
					listener.onGetListSuccess(list);
				}
			}
		});
	}
}
