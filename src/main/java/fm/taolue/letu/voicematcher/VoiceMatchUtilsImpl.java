/*
 * Performs the network side of matching. voiceMatch posts the Base64 voice code to MATCH_URL and
 * parses the reply as a station id and a similarity. When the similarity exceeds Constant.MATCH,
 * it fetches that station's activity list through getRadio, and RadioFactory turns the list into a
 * RecognizeRadio. getRadioActivityAllList separately fetches all activities through
 * RadioActivityFactory. Outcomes go to the single VoiceMatchListener given at construction, and
 * every listener call checks that the listener is not null.
 */
package fm.taolue.letu.voicematcher;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import fm.taolue.letu.util.MyRadioHttpClient;

import java.util.List;

import org.cylenor.sdk.network.WebUtil;

/**
 * 此类匹配用户录制的声音，并获取相应电台的活动信息
 *
 */
public class VoiceMatchUtilsImpl implements VoiceMatchUtils {
    private Context context;
    private VoiceMatchListener listener;

	public VoiceMatchUtilsImpl(Context context, VoiceMatchListener listener) {
		this.context = context;
        this.listener = listener;
	}

	/**
	 * 在匹配到电台之后,此方法获取直播节目列表,从而从中抽取当前的直播活动
	 */
	private void getRadio(int freq) {
		// The station id taken from the match reply becomes the radioid query value.
		String action = Constant.GET_RADIO_ACTIVITY_LIST_URL + freq;

		MyRadioHttpClient.get(action, null, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() { // 请求开始时执行
				super.onStart();
			}

			@Override
			public void onFinish() { // 请求结束时执行
				super.onFinish();
                // On a successful match, the listener hears onFinish only here, because
                // voiceMatch's own onFinish reports nothing.
                if (listener != null) {
                    listener.onFinish();
                }
            }

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
				// Decodes the body with the platform default charset.
				String content = new String(bytes);
                RecognizeRadio recognizeRadio = null;
                // A body that is empty or that RadioFactory cannot parse is reported as not
                // recognized.
                if (!content.isEmpty()) {
                    recognizeRadio = RadioFactory.getRadio(content);
                }

                if (recognizeRadio != null) {
                    if (listener != null) {
                        listener.onMatchSuccess(recognizeRadio);
                    }
                } else {
                    if (listener != null) {
                        listener.onFailure("未能识别听到的节目");
                    }
                }

			}

			@Override
			public void onFailure(int errorno, Header[] headers, byte[] bytes, Throwable error) {
				// Without a body, only the following onFinish reaches the listener; with a body,
				// its text is passed on as the failure message.
				if (bytes != null) {
					String content = new String(bytes);
                    if (listener != null) {
                        listener.onFailure(content);
                    }
				}
			}
		});
	}

    public void voiceMatch(String code) {
        // The offline and empty-code cases fail without making a request, so they call onFailure
        // and onFinish themselves, since no response handler will run.
        if (!WebUtil.isConnected(context)) {
            if (listener != null) {
                listener.onFailure("没有可用的网络连接");
                listener.onFinish();
            }
            return;
        }

        if (code.isEmpty()) {
            if (listener != null) {
                listener.onFailure("识别错误");
                listener.onFinish();
            }
            return;
        }


        RequestParams params = new RequestParams();
        params.put("code", code);

        MyRadioHttpClient.post(Constant.MATCH_URL, params, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() { // 请求开始时执行
                    super.onStart();
                    if (listener != null) {
                        listener.onStart();
                    }
                }

                @Override
                public void onFinish() {
                    // Finish is not reported here, because each branch of onSuccess and onFailure
                    // reports it, either directly or through getRadio's handler.
                    super.onFinish();
                }

                @Override
                public void onFailure(int errorno, Header[] headers, byte[] bytes, Throwable error) {
                    if (listener != null) {
                        listener.onFailure("网络错误");
                        listener.onFinish();
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                    String strResponse = new String(bytes);
                    int freq, similarity;
                    if (!strResponse.isEmpty()) {
                        // 返回格式: 电台id:匹配度
                        if (strResponse.contains(":")) {
                            // Example: a reply of "1025:92" gives freq 1025 and similarity 92; the
                            // text before the first colon is the id and the text after it is the
                            // similarity.
                            similarity = Integer.parseInt(strResponse.substring(strResponse.indexOf(":") + 1));
                            freq = Integer.parseInt(strResponse.substring(0, strResponse.indexOf(":")));

                        } else {
                            if (listener != null) {
                                listener.onFailure("未能识别听到的节目");
                                listener.onFinish();
                            }
                            return;
                        }

                        // The comparison is strictly greater: a similarity of 81 proceeds to
                        // getRadio, while 80 fails.
                        if (similarity > Constant.MATCH) {
                            getRadio(freq);
                        } else {
                            if (listener != null) {
                                // The failure message is the similarity itself as text, for
                                // example "65".
                                listener.onFailure("" + similarity);
                                listener.onFinish();
                            }
                        }
                    } else {
                        if (listener != null) {
                            listener.onFailure("未能识别听到的节目");
                            listener.onFinish();
                        }
                    }

                }
            });
    }

    /**
     * Success requires a non-null, non-empty parsed list, so an errcode other than 0 or an empty
     * data array is reported as a failure.
     */
    public void getRadioActivityAllList() {
        String action = Constant.RADIO_ACTIVITY_ALL_LIST;

        MyRadioHttpClient.get(action, null, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() { // 请求开始时执行
                super.onStart();
            }

            @Override
            public void onFinish() { // 请求结束时执行
                super.onFinish();
                // Here, finish is reported after both success and failure.
                if (listener != null) {
                    listener.onFinish();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                String content = new String(bytes);
                List<RadioActivity> activityList = null;
                if (!content.isEmpty()) {
                    activityList = RadioActivityFactory.getRadioActivityList(content);
                }

                if (activityList != null && activityList.size() > 0) {
                    if (listener != null) {
                        listener.onMatchSuccess(activityList);
                    }
                } else {
                    if (listener != null) {
                        listener.onFailure("未能识别听到的节目");
                    }
                }

            }

            @Override
            public void onFailure(int errorno, Header[] headers, byte[] bytes, Throwable error) {
                // As in getRadio, a failure without a body produces no onFailure, only onFinish.
                if (bytes != null) {
                    String content = new String(bytes);
                    if (listener != null) {
                        listener.onFailure(content);
                    }
                }
            }
        });
    }
}
