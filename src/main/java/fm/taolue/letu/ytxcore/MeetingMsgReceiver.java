package fm.taolue.letu.ytxcore;

import android.os.Handler;
import android.os.Looper;

import com.yuntongxun.ecsdk.ECMeetingManager;
import com.yuntongxun.ecsdk.meeting.intercom.ECInterPhoneMeetingMsg;
import com.yuntongxun.ecsdk.meeting.video.ECVideoMeetingMsg;
import com.yuntongxun.ecsdk.meeting.voice.ECVoiceMeetingMsg;

import java.util.ArrayList;
import java.util.List;

/**
 * 会议消息的接收者，由 SDKCoreHelper 设为 ECMeetingManager 的监听。Voice and intercom meeting messages
 * are handed, on the main thread, to every OnVoiceMeetingMsgReceive added through
 * addVoiceMeetingListener at the time the message arrives; video meeting messages go to
 * SDKCoreHelper.
 */
public class MeetingMsgReceiver implements ECMeetingManager.OnMeetingListener {

	/**
	 * 语音会议（对讲）消息的监听
	 */
	public interface OnVoiceMeetingMsgReceive {
		void onReceiveVoiceMeetingMsg(ECVoiceMeetingMsg msg);

		void onReceiveInterPhoneMeetingMsg(ECInterPhoneMeetingMsg msg);
	}

	private static MeetingMsgReceiver sInstance;

	private static final List<OnVoiceMeetingMsgReceive> listeners = new ArrayList<OnVoiceMeetingMsgReceive>();

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private MeetingMsgReceiver() {
	}

	public static synchronized MeetingMsgReceiver getInstance() {
		if (sInstance == null) {
			sInstance = new MeetingMsgReceiver();
		}
		return sInstance;
	}

	/**
	 * Adds a listener; one already added is not added twice.
	 */
	public static void addVoiceMeetingListener(OnVoiceMeetingMsgReceive listener) {
		synchronized (listeners) {
			if (listener != null && !listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	public static void removeVoiceMeetingListener(OnVoiceMeetingMsgReceive listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	/**
	 * A copy, so a listener may add or remove listeners while being told.
	 */
	private static List<OnVoiceMeetingMsgReceive> getListeners() {
		synchronized (listeners) {
			return new ArrayList<OnVoiceMeetingMsgReceive>(listeners);
		}
	}

	private void runOnMain(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			mainHandler.post(runnable);
		}
	}

	@Override
	public void onReceiveVoiceMeetingMsg(final ECVoiceMeetingMsg msg) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				for (OnVoiceMeetingMsgReceive listener : getListeners()) {
					listener.onReceiveVoiceMeetingMsg(msg);
				}
			}
		});
	}

	@Override
	public void onReceiveVideoMeetingMsg(final ECVideoMeetingMsg msg) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				SDKCoreHelper.getInstance().onReceiveVideoMeetingMsg(msg);
			}
		});
	}

	@Override
	public void onReceiveInterPhoneMeetingMsg(final ECInterPhoneMeetingMsg msg) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				for (OnVoiceMeetingMsgReceive listener : getListeners()) {
					listener.onReceiveInterPhoneMeetingMsg(msg);
				}
			}
		});
	}
}
