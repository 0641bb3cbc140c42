/*
 * Drives the chat input bar, where text mode sends typed text and voice mode records while the
 * record button is held. onTouch starts a recording on press, tracks whether the finger has left
 * the button, and on release stops with send or discard. MediaRecorderUtil reports back through
 * the listener methods, and each of them resets the button label and isRecodering through
 * recordEnded. Only onStopRecord passes a file on, and only when the recording reached
 * MIN_RECORD_TIME. The recorder is built on the first press and then reused.
 */
package fm.taolue.letu.im.ui.chatting.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import fm.taolue.letu.R;
import fm.taolue.letu.im.common.CCPAppManager;
import fm.taolue.letu.util.Constant;
import fm.taolue.letu.util.MediaRecorderUtil;

import java.io.File;

/**
 * 聊天页面底部的输入栏：输入文字发送，或切换到语音后按住说话、松开发送（手指移出按钮后松开则取消），
 * 以及选图片发送。What is to be sent goes to the OnChattingFooterListener.
 */
public class CCPChattingFooter2 extends LinearLayout implements View.OnClickListener, View.OnTouchListener,
		MediaRecorderUtil.OnRecordListener {

	/** A recording shorter than this is thrown away. */
	private static final int MIN_RECORD_TIME = 1000;

	/** 是否正在录音（录音时返回键不退出聊天页面） */
	public static boolean isRecodering = false;

	public interface OnChattingFooterListener {
		void onSendTextMessage(String text);

		/**
		 * @param seconds 录音的秒数
		 */
		void onSendVoiceMessage(String path, int seconds);

		/** 选择要发送的图片 */
		void onSelectImage();
	}

	private Button voiceModeBt;
	private EditText contentEt;
	private Button recordBt;
	private Button imageBt;
	private Button sendBt;

	private boolean voiceMode = false;
	/** The finger left the record button: releasing cancels the recording. */
	private boolean cancelRecord = false;
	/**
	 * Created on the first press rather than in the constructor, so the signed-in user is read
	 * when recording starts.
	 */
	private MediaRecorderUtil recorder;
	private OnChattingFooterListener listener;

	public CCPChattingFooter2(Context context) {
		this(context, null);
	}

	public CCPChattingFooter2(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		// Attached to this layout, so the ids below are found among this view's own children.
		LayoutInflater.from(context).inflate(R.layout.chatting_footer, this, true);
		voiceModeBt = (Button) findViewById(R.id.voiceModeBt);
		contentEt = (EditText) findViewById(R.id.chattingContentEt);
		recordBt = (Button) findViewById(R.id.recordBt);
		imageBt = (Button) findViewById(R.id.imageBt);
		sendBt = (Button) findViewById(R.id.sendBt);
		voiceModeBt.setOnClickListener(this);
		imageBt.setOnClickListener(this);
		sendBt.setOnClickListener(this);
		recordBt.setOnTouchListener(this);
		contentEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Enabled only when there is text other than whitespace; for example, "  " keeps
				// the button disabled.
				sendBt.setEnabled(s.toString().trim().length() > 0);
			}
		});
		// Starts disabled because the field starts empty and afterTextChanged has not run yet.
		sendBt.setEnabled(false);
	}

	public void setOnChattingFooterListener(OnChattingFooterListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.voiceModeBt:
			setVoiceMode(!voiceMode);
			break;
		case R.id.imageBt:
			if (listener != null) {
				listener.onSelectImage();
			}
			break;
		case R.id.sendBt:
			String text = contentEt.getText().toString();
			// The text is sent untrimmed. The field is cleared only when a listener took the text,
			// so without a listener the text stays.
			if (!TextUtils.isEmpty(text.trim()) && listener != null) {
				listener.onSendTextMessage(text);
				contentEt.setText("");
			}
			break;
		}
	}

	private void setVoiceMode(boolean voiceMode) {
		this.voiceMode = voiceMode;
		// In voice mode the button shows the text-mode label, which is the mode a press switches
		// to.
		voiceModeBt.setText(voiceMode ? R.string.chatting_mode_text : R.string.chatting_mode_voice);
		contentEt.setVisibility(voiceMode ? GONE : VISIBLE);
		sendBt.setVisibility(voiceMode ? GONE : VISIBLE);
		recordBt.setVisibility(voiceMode ? VISIBLE : GONE);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			cancelRecord = false;
			startRecord();
			break;
		case MotionEvent.ACTION_MOVE:
			// Built in the button's own coordinates, because the event's x and y are relative to
			// the view. For a 200x80 button, a finger at (100, -10) is outside, so the label turns
			// to cancel.
			Rect rect = new Rect(0, 0, v.getWidth(), v.getHeight());
			boolean outside = !rect.contains((int) event.getX(), (int) event.getY());
			// The label changes only when the finger crosses the edge, not on every move.
			if (outside != cancelRecord) {
				cancelRecord = outside;
				recordBt.setText(outside ? R.string.chatting_record_cancel : R.string.chatting_record_release);
			}
			break;
		case MotionEvent.ACTION_UP:
			stopRecord(!cancelRecord);
			break;
		// A cancelled gesture always discards the recording, wherever the finger is.
		case MotionEvent.ACTION_CANCEL:
			stopRecord(false);
			break;
		}
		// Returning true claims the gesture, so the MOVE and UP events keep coming here.
		return true;
	}

	private void startRecord() {
		if (recorder == null) {
			// Passed to MediaRecorderUtil with the folder. With no signed-in user, the fixed
			// "voice" is passed instead.
			String userId = CCPAppManager.getClientUser() == null ? "voice"
					: CCPAppManager.getClientUser().getMemberId();
			recorder = new MediaRecorderUtil(Constant.MSG_FILE_PATH, userId);
			recorder.setOnRecordListener(this);
		}
		recorder.startRecord();
	}

	private void stopRecord(boolean send) {
		if (recorder != null) {
			recorder.stopRecord(send);
		}
		// Runs even when there is no recorder, so the label and the flag are always reset.
		recordEnded();
	}

	private void recordEnded() {
		isRecodering = false;
		recordBt.setText(R.string.chatting_record_hold);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// A recording still running when the footer leaves the window is stopped and not sent.
		stopRecord(false);
	}

	@Override
	public void onStartRecord() {
		// The flag is set only when the recorder reports a start, not when the button is pressed.
		isRecodering = true;
		recordBt.setText(R.string.chatting_record_release);
	}

	@Override
	public void onUpdateVolume(int volume) {
	}

	@Override
	public void onRecordTimeout() {
		// Timeout, size, error and folder failures only reset the bar and show a message; nothing
		// is handed to the listener.
		recordEnded();
		showMsg("录音时间过长");
	}

	@Override
	public void onMaxFileSizeReached() {
		recordEnded();
		showMsg("录音文件过大");
	}

	@Override
	public void onError() {
		recordEnded();
		showMsg("录音失败");
	}

	@Override
	public void onFailCreateDirectory() {
		recordEnded();
		showMsg("无法保存录音");
	}

	@Override
	public void onStopRecord(long recordingTime, String savePath) {
		recordEnded();
		// A recording of 800 ms is deleted and not sent. For 1400 ms the listener gets round(1.4)
		// = 1 second, and for 2500 ms it gets round(2.5) = 3.
		if (recordingTime < MIN_RECORD_TIME) {
			new File(savePath).delete();
			showMsg("说话时间太短");
		} else if (listener != null) {
			listener.onSendVoiceMessage(savePath, (int) Math.round(recordingTime / 1000.0));
		}
	}

	private void showMsg(String msg) {
		Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
	}
}
