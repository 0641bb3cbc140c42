/*
 * Records a spoken query and turns it into a search. The voice button's touch listener starts and
 * stops the speech understander. The understander's listener drives the VoiceDialog (status,
 * volume), collects the recognised text and, at onEnd, either shows an error or calls searchLetu.
 * searchLetu shows the loading view while the HTTP request runs and opens the results screen on a
 * non-empty reply. finish is overridden so that every way out restores the caller's paused
 * playback.
 */
package fm.taolue.letu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.yunzhisheng.common.USCError;
import cn.yunzhisheng.nlu.basic.USCSpeechUnderstander;
import cn.yunzhisheng.understander.USCSpeechUnderstanderListener;
import cn.yunzhisheng.understander.USCUnderstanderResult;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import fm.taolue.letu.R;
import fm.taolue.letu.json.LetuVoiceFactory;
import fm.taolue.letu.media.PlayerStatus;
import fm.taolue.letu.object.LetuVoiceData;
import fm.taolue.letu.service.PlayerService;
import fm.taolue.letu.util.MyRadioApplication;
import fm.taolue.letu.util.MyRadioHttpClient;
import fm.taolue.letu.widget.VoiceDialog;

import org.cylenor.sdk.network.WebUtil;

/**
 * Voice search. Holding the voice button records a query; the recognised words are searched like
 * Search does and the results open in LetuVoiceResults.
 *
 * Callers pause playback first and pass "playing" = whether it was playing. On leaving, if the
 * player is still paused, a caller waiting for the result gets result code 3 (resume), and
 * otherwise this screen asks PlayerService to resume itself.
 */
public class Voice extends BaseActivity implements View.OnClickListener {

	public static final int RESULT_RESUME = 3;

	private ImageView backBt;
	private ImageView voiceBt;
	private TextView tipsView;
	private VoiceDialog voiceDialog;
	private USCSpeechUnderstander mUnderstander;
	private StringBuilder mRecognizerText = new StringBuilder();
	/**
	 * Set only from the "playing" extra. It is false when the extra is absent, and then finish
	 * never resumes anything.
	 */
	private boolean playing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voice);
		playing = getIntent().getBooleanExtra("playing", false);
		initUI();
		initRecognizer();
	}

	private void initUI() {
		backBt = (ImageView) findViewById(R.id.backBt);
		voiceBt = (ImageView) findViewById(R.id.voiceBt);
		tipsView = (TextView) findViewById(R.id.tipsView);
		backBt.setOnClickListener(this);
		voiceDialog = new VoiceDialog(this, R.style.MyDialog);
		// Press starts recording and release stops it.
		voiceBt.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startRecording();
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					stopRecord();
					break;
				default:
					break;
				}
				// Consuming every event keeps ACTION_UP and ACTION_CANCEL coming to this listener,
				// so each press that started recording also stops it.
				return true;
			}
		});
	}

	private void initRecognizer() {
		mUnderstander = new USCSpeechUnderstander(this, "YOUR_USC_APP_KEY", "YOUR_USC_SECRET");
		mUnderstander.setVADTimeout(30000, 3000);
		mUnderstander.setListener(new USCSpeechUnderstanderListener() {

			@Override
			public void onRecordingStart() {
				voiceDialog.setStatus("请说话...");
				voiceDialog.showDialog(0, 0);
			}

			@Override
			public void onSpeechStart() {
			}

			@Override
			public void onVADTimeout() {
				// A timeout ends recording the same way as releasing the button.
				stopRecord();
			}

			@Override
			public void onUpdateVolume(int volume) {
				if (voiceDialog.isShowing()) {
					voiceDialog.setVolume(volume);
				}
			}

			@Override
			public void onRecordingStop() {
				voiceDialog.setStatus("正在识别...");
			}

			@Override
			public void onRecognizerResult(String text, boolean isLast) {
				// Partial results accumulate, so onEnd sees the whole utterance.
				mRecognizerText.append(text);
			}

			@Override
			public void onUnderstanderResult(USCUnderstanderResult result) {
			}

			@Override
			public void onEnd(USCError error) {
				voiceDialog.dismiss();
				String text = mRecognizerText.toString().trim();
				// An error wins even if some text arrived. Text that is empty after trimming
				// counts as silence, and no search is made.
				if (error != null) {
					tipsView.setText("识别失败：" + error.toString());
				} else if (TextUtils.isEmpty(text)) {
					tipsView.setText("您似乎没有说话？");
				} else {
					tipsView.setText("“" + text + "”");
					searchLetu(text);
				}
			}
		});
	}

	private void startRecording() {
		// Without a network nothing is started; the later release still calls stop on the idle
		// understander.
		if (!WebUtil.isConnected(this)) {
			showMsg("没有可用的网络连接");
			return;
		}
		// Any earlier session is cancelled and the text buffer replaced, so text from a previous
		// query never joins the new one.
		mUnderstander.cancel();
		mRecognizerText = new StringBuilder();
		tipsView.setText("");
		mUnderstander.start();
		// A 50 ms vibration marks the start; the null check covers a service lookup that returns
		// nothing.
		Vibrator mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		if (mVibrator != null) {
			mVibrator.vibrate(50);
		}
	}

	private void stopRecord() {
		mUnderstander.stop();
	}

	private void searchLetu(String keyword) {
		// Spaces are removed from the recognised words before they go into the query, so "北京 路况"
		// is sent as "北京路况".
		String url = "http://api.radio.example/voice/getByTag?text=" + keyword.replaceAll(" ", "");
		MyRadioHttpClient.get(url, null, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				showLoading();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				LetuVoiceData data = LetuVoiceFactory.getLetuResult(new String(responseBody));
				// A reply that does not parse, or that has a count of 0, shows the no-result
				// message instead of opening LetuVoiceResults.
				if (data != null && data.getCount() > 0) {
					Intent intent = new Intent(Voice.this, LetuVoiceResults.class);
					intent.putExtra("data", data);
					startActivity(intent);
				} else {
					tipsView.setText("非常抱歉，未能找到相关的信息");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				tipsView.setText("搜索失败，请检查您的网络");
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// onFinish runs after both success and failure, so the loading view started in
				// onStart is always closed.
				closeLoading();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBt:
			finishActivity();
			break;
		default:
			break;
		}
	}

	/**
	 * However the screen is left (back key, back button, drag back), playback paused by the caller
	 * is resumed if it is still paused, that is unless something else has started playing.
	 */
	@Override
	public void finish() {
		if (playing && MyRadioApplication.getInstance().getPlayerStatus() == PlayerStatus.PAUSING) {
			// A calling activity exists only when this screen was started with
			// startActivityForResult. That caller gets RESULT_RESUME and resumes playback itself;
			// in every other case "resume" is sent to PlayerService.
			if (getCallingActivity() != null) {
				setResult(RESULT_RESUME);
			} else {
				Intent intent = new Intent(this, PlayerService.class);
				intent.setAction("resume");
				startService(intent);
			}
		}
		// setResult has to come before super.finish for the result to reach the caller.
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any recognition still running and dismisses the dialog, which would otherwise leak
		// its window along with the destroyed activity.
		mUnderstander.cancel();
		if (voiceDialog.isShowing()) {
			voiceDialog.dismiss();
		}
	}
}
