/*
 * Screen that lists past navigation destinations read from a serialized cache file. Tapping an
 * entry saves it back to the cache and starts car-drive navigation to its coordinates. A
 * destination can also be searched by typing, which opens NaviSearch, or by holding the voice
 * button: the Yunzhisheng understander processes the speech and its request text goes to
 * NaviSearch as key_word. onResume reloads the cache and picks the navigation or normal header
 * each time, so changes made on other screens appear on return.
 */
package fm.taolue.letu.drivingmode;

import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.yunzhisheng.common.USCError;
import cn.yunzhisheng.nlu.basic.USCSpeechUnderstander;
import cn.yunzhisheng.tts.online.basic.OnlineTTS;
import cn.yunzhisheng.tts.online.basic.TTSPlayerListener;
import cn.yunzhisheng.understander.USCSpeechUnderstanderListener;
import cn.yunzhisheng.understander.USCUnderstanderResult;

import com.amap.api.navi.model.NaviLatLng;

import fm.taolue.letu.R;
import fm.taolue.letu.factory.FileUtilsFactory;
import fm.taolue.letu.object.VoiceRecognition;
import fm.taolue.letu.service.PlayerService;
import fm.taolue.letu.util.MyRadioApplication;

import java.util.List;

import org.cylenor.sdk.network.WebUtil;

public class NaviHistory extends CarDriveBaseActivity implements View.OnClickListener, TTSPlayerListener, AdapterView.OnItemClickListener {

	/**
	 * The file name ends in the int hash of a fixed literal; String.hashCode is defined by the
	 * language, so every run reads and writes the same file.
	 */
	public static final String CATCH_PATH = fm.taolue.letu.util.Constant.DATA_CACHE_PATH + "navihistory_catch".hashCode();
	private ImageView backBt,backBt1;
	private ImageView keyboardBt;
	private ImageView voiceBt;
	private StringBuilder mRecognizerText;
	private VoiceRecognition voiceRecognition;
	private USCSpeechUnderstander mUnderstander;
	private OnlineTTS mTTSPlayer;
	private String answerText;
	private String mUnderstanderResult;
	private ListView listView;
	private NaviHistoryAdapter adapter;
	private List<NaviHistoryObject> historyObjects;
	private TextView clearBt;
	private TextView tipsTv;
	private NaviHistoryCatch naviHistoryCatch;
	private LinearLayout contentLayout;
	private RelativeLayout normalBarLayout;
	private LinearLayout naviBarLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navi_history);
		initUI();
		initRecognizer();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// While NaviUtil reports an active navigation, the navigation header replaces the normal
		// one.
		if(NaviUtil.getInstance().isNavi()){
			naviBarLayout.setVisibility(LinearLayout.VISIBLE);
			normalBarLayout.setVisibility(RelativeLayout.GONE);
		} else {
			naviBarLayout.setVisibility(LinearLayout.GONE);
			normalBarLayout.setVisibility(RelativeLayout.VISIBLE);
		}
		setHistory();
		BackgroundUtil.getInstance().changeBg(contentLayout);
	}

	private void initUI(){
		naviBarLayout = (LinearLayout) findViewById(R.id.naviBarLayout);
		normalBarLayout = (RelativeLayout) findViewById(R.id.normalBarLayout);
		naviBar = (NaviBar) findViewById(R.id.naviBar);
		contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		backBt = (ImageView) findViewById(R.id.backBt);
		backBt1 = (ImageView) findViewById(R.id.backBt1);
		voiceBt = (ImageView) findViewById(R.id.voiceBt);
		keyboardBt = (ImageView) findViewById(R.id.keyboardBt);
		clearBt = (TextView) findViewById(R.id.clearBt);
		listView = (ListView) findViewById(R.id.listView);
		tipsTv = (TextView) findViewById(R.id.tipsTv);
		adapter = new NaviHistoryAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		backBt.setOnClickListener(this);
		backBt1.setOnClickListener(this);
		keyboardBt.setOnClickListener(this);
		clearBt.setOnClickListener(this);
		// Press-and-hold: recording runs from finger down to finger up; returning false lets the
		// view's own touch handling run as well.
		voiceBt.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case android.view.MotionEvent.ACTION_DOWN:
					startRecording();
					break;
				case MotionEvent.ACTION_UP:
					stopRecord();
					break;
				}
				return false;
			}
		});
	}
	
	private void setHistory(){
		// The whole cache is read on each call; a missing file, a null list or an empty list all
		// show the tips text in place of the list and hide the clear button.
		naviHistoryCatch = (NaviHistoryCatch)FileUtilsFactory.getFileUtilsInstance().readObjectFromFile(CATCH_PATH);
		if(naviHistoryCatch==null||naviHistoryCatch.getNaviHistoryObjects()==null||naviHistoryCatch.getNaviHistoryObjects().size()==0){
			clearBt.setVisibility(TextView.GONE);
			listView.setVisibility(ListView.GONE);
			tipsTv.setVisibility(TextView.VISIBLE);
		} else {
			listView.setVisibility(ListView.VISIBLE);
			tipsTv.setVisibility(TextView.GONE);
			// historyObjects is assigned only in this branch, and both the clear handler and
			// onItemClick rely on it.
			historyObjects = naviHistoryCatch.getNaviHistoryObjects();
			adapter.setData(historyObjects);
			adapter.notifyDataSetChanged();
			if(historyObjects.size()>0){
				clearBt.setVisibility(TextView.VISIBLE);
			}

		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBt:
		case R.id.backBt1:
			finishActivity();
			break;
		case R.id.keyboardBt:
			startActivity(new Intent(this, NaviSearch.class));
			break;
		case R.id.clearBt:
			// Clearing writes an empty NaviHistoryCatch over the cache file, then empties the
			// in-memory list and the adapter so the screen matches without a reload.
			NaviHistoryCatch naviHistoryCatch = new NaviHistoryCatch();
			FileUtilsFactory.getFileUtilsInstance().saveObject2File(naviHistoryCatch, CATCH_PATH);
			historyObjects.clear();
			adapter.setData(null);
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Order matters: any earlier understanding session is cancelled and speech output stopped
	 * before a new session starts. The text buffer is reset because onRecognizerResult appends to
	 * it. Without a network connection nothing starts and a message is shown; a 50 ms vibration
	 * confirms the start.
	 */
	private void startRecording() {
		if (!WebUtil.isConnected(this)) {
			showMsg("没有可用的网络连接");
			return;
		}
		pausePlaying();// 暂停播放组件
		mUnderstander.cancel();
		if (mTTSPlayer != null)
			mTTSPlayer.stop();
		mUnderstander.start();
		mRecognizerText = new StringBuilder();
		voiceRecognition = null;
		Vibrator mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		if (mVibrator != null)
			mVibrator.vibrate(50);
	}
	
	/**
	 * 暂停播放
	 */
	private void pausePlaying() {
		// Sends a pause action to PlayerService only when the application reports playback;
		// otherwise nothing happens.
		if (MyRadioApplication.getInstance().isPlaying()) {

			Intent pauseIntent = new Intent(this, PlayerService.class);
			pauseIntent.setAction("pause");
			startService(pauseIntent);
		}
	}
	
	private void initRecognizer() {

		// 创建 SpeechUnderstander 对象
		mUnderstander = new USCSpeechUnderstander(this, "YOUR_USC_APP_KEY", "YOUR_USC_SECRET");

		// 设置静音判断阀值
		mUnderstander.setVADTimeout(30000, 3000);

		mTTSPlayer = new OnlineTTS(this, "YOUR_USC_APP_KEY");

		// 设置TTS 监听器
		mTTSPlayer.setTTSListener(this);

		// 设置 recognizer 监听器
		mUnderstander.setListener(new USCSpeechUnderstanderListener() {

			@Override
			public void onVADTimeout() {
				// Silence past the VAD limit ends recording the same way releasing the button
				// does.
				stopRecord();
			}

			@Override
			public void onUpdateVolume(int volume) {
			}

			@Override
			public void onUnderstanderResult(USCUnderstanderResult result) {
				closeLoading();
				// A missing or empty result only closes the loading indicator; otherwise the
				// request text, not the full result string, goes to NaviSearch as the key_word
				// extra.
				if (result == null || TextUtils.isEmpty(result.getStringResult())) {

					return;
				}

				mUnderstanderResult = result.getRequstText();
				Intent intent = new Intent(NaviHistory.this,NaviSearch.class);
				Bundle bundle = new Bundle();
				bundle.putString("key_word", mUnderstanderResult);
				intent.putExtras(bundle);
				startActivity(intent);
			}

			@Override
			public void onSpeechStart() {
			}

			@Override
			public void onRecordingStop() {
				// The indicator shown here is closed again by onUnderstanderResult or onEnd.
				showLoading("正在识别...");
			}

			@Override
			public void onRecordingStart() {
			}

			@Override
			public void onRecognizerResult(String strRecognizer, boolean isLast) {
				// Text arrives in pieces and is appended to the buffer that startRecording resets.
				mRecognizerText.append(strRecognizer);
				if (isLast) {
					if (mRecognizerText.toString().startsWith("今天")) {

					} else {

					}
				}
			}

			@Override
			public void onEnd(USCError error) {
				closeLoading();
				// An error is shown as a message; an empty transcript is answered aloud through
				// the online TTS player.
				if (error != null) {
					showMsg(error.toString());
				} else if ("".equals(mRecognizerText.toString())) {
					answerText = "您似乎没有说话？";
					mTTSPlayer.play(answerText);
				} else {
					answerText = "“" + mRecognizerText.toString() + "”";
				}
			}
		});


	}
	
	/**
	 * Called both when the voice button is released and on VAD timeout.
	 */
	public void stopRecord() {
		mUnderstander.stop();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the understander so it does not keep listening once the screen is destroyed.
		mUnderstander.stop();
	}


	@Override
	public void onPlayBegin() {
		
	}


	@Override
	public void onBuffer() {
	
		
	}


	@Override
	public void onEnd(USCError uscError) {
		
	}


	@Override
	public void onPlayEnd() {
		
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (!WebUtil.isConnected(this)) {
			showMsg("没有可用的网络连接");
		}
		// The position indexes historyObjects directly, which is the same list handed to the
		// adapter in setHistory.
		NaviHistoryObject naviHistoryObject = (NaviHistoryObject)historyObjects.get(position);
		if (naviHistoryCatch == null)
			naviHistoryCatch = new NaviHistoryCatch();
		// The chosen entry is re-added and the cache saved before the navigation screen opens.
		naviHistoryCatch.addItem(naviHistoryObject);
		FileUtilsFactory.getFileUtilsInstance().saveObject2File(naviHistoryCatch, CATCH_PATH);
		// The destination is built from the entry's latitude and longitude and handed to NaviUtil
		// in car-drive mode.
		NaviLatLng endLatLng = new NaviLatLng(naviHistoryObject.getLatitude(),naviHistoryObject.getLongitude());
		NaviUtil.getInstance().goNaviActivity(NaviHistory.this, endLatLng, ToNaviEnum.CAR_DRIVE_MODE);
	
	}
	
	
}
