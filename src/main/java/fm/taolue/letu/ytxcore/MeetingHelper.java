package fm.taolue.letu.ytxcore;

import android.util.Log;

import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMeetingManager;
import com.yuntongxun.ecsdk.meeting.ECMeeting;
import com.yuntongxun.ecsdk.meeting.ECMeetingMember;
import com.yuntongxun.ecsdk.meeting.ECVoiceMeetingMember;

import java.util.ArrayList;
import java.util.List;

/**
 * 多人语音会议（对讲群）的操作入口。Every request goes to ECDevice's ECMeetingManager as a
 * MEETING_MULTI_VOICE meeting, and its answer is handed to every OnMeetingCallback registered
 * through addInterPhoneCallback at the time the answer arrives (on the main thread).
 */
public class MeetingHelper {

	private static final String TAG = "MeetingHelper";

	private static final int SUCCESS = 200;

	/** onError types: the request that failed. */
	private static final int TYPE_CREATE = 1;
	private static final int TYPE_JOIN = 2;
	private static final int TYPE_QUERY_MEMBERS = 3;
	private static final int TYPE_QUERY_MEETINGS = 4;

	/**
	 * 会议回调
	 */
	public interface OnMeetingCallback {
		/**
		 * queryMeetings 的结果
		 */
		void onMeetings(List<ECMeeting> list);

		/**
		 * queryMeetingMembers 的结果
		 */
		void onMeetingMembers(List<? extends ECMeetingMember> members);

		/**
		 * startVoiceMeeting 创建成功或 joinMeeting 加入成功，参数为会议号
		 */
		void onMeetingStart(String meetingNo);

		/**
		 * 会议被解散
		 */
		void onMeetingDismiss(String meetingNo);

		/**
		 * 请求失败
		 * @param type 失败的请求：1 创建，2 加入，3 查询成员，4 查询会议列表
		 * @param error SDK 的错误
		 */
		void onError(int type, ECError error);
	}

	private static final List<OnMeetingCallback> callbacks = new ArrayList<OnMeetingCallback>();

	private MeetingHelper() {
	}

	/**
	 * Registers a callback; one already registered is not added twice.
	 */
	public static void addInterPhoneCallback(OnMeetingCallback callback) {
		synchronized (callbacks) {
			if (callback != null && !callbacks.contains(callback)) {
				callbacks.add(callback);
			}
		}
	}

	public static void removeInterPhoneCallback(OnMeetingCallback callback) {
		synchronized (callbacks) {
			callbacks.remove(callback);
		}
	}

	/**
	 * A copy, so a callback may add or remove callbacks while being notified.
	 */
	private static List<OnMeetingCallback> getCallbacks() {
		synchronized (callbacks) {
			return new ArrayList<OnMeetingCallback>(callbacks);
		}
	}

	private static void notifyError(int type, ECError error) {
		Log.d(TAG, "meeting request " + type + " failed: " + error);
		for (OnMeetingCallback callback : getCallbacks()) {
			callback.onError(type, error);
		}
	}

	private static void notifyMeetingStart(String meetingNo) {
		for (OnMeetingCallback callback : getCallbacks()) {
			callback.onMeetingStart(meetingNo);
		}
	}

	/**
	 * 创建语音会议，成功后以新会议号回调 onMeetingStart
	 */
	public static void startVoiceMeeting(ECMeetingManager.ECCreateMeetingParams params) {
		ECMeetingManager meetingManager = ECDevice.getECMeetingManager();
		if (meetingManager == null) {
			return;
		}
		meetingManager.createMultiMeetingByType(params,
				ECMeetingManager.ECMeetingType.MEETING_MULTI_VOICE,
				new ECMeetingManager.OnCreateOrJoinMeetingListener() {
					@Override
					public void onCreateOrJoinMeeting(ECError error, String meetingNo) {
						if (error.errorCode == SUCCESS) {
							notifyMeetingStart(meetingNo);
						} else {
							notifyError(TYPE_CREATE, error);
						}
					}
				});
	}

	/**
	 * 加入语音会议，成功后回调 onMeetingStart
	 */
	public static void joinMeeting(String meetingNo, String password) {
		ECMeetingManager meetingManager = ECDevice.getECMeetingManager();
		if (meetingManager == null) {
			return;
		}
		meetingManager.joinMeetingByType(ECMeetingManager.ECMeetingType.MEETING_MULTI_VOICE,
				meetingNo, password, new ECMeetingManager.OnCreateOrJoinMeetingListener() {
					@Override
					public void onCreateOrJoinMeeting(ECError error, String meetingNo) {
						if (error.errorCode == SUCCESS) {
							notifyMeetingStart(meetingNo);
						} else {
							notifyError(TYPE_JOIN, error);
						}
					}
				});
	}

	/**
	 * 退出当前所在的语音会议
	 */
	public static void exitMeeting() {
		ECMeetingManager meetingManager = ECDevice.getECMeetingManager();
		if (meetingManager == null) {
			return;
		}
		meetingManager.exitMeeting(ECMeetingManager.ECMeetingType.MEETING_MULTI_VOICE);
	}

	/**
	 * 查询会议成员，结果回调 onMeetingMembers
	 */
	public static void queryMeetingMembers(String meetingNo) {
		ECMeetingManager meetingManager = ECDevice.getECMeetingManager();
		if (meetingManager == null) {
			return;
		}
		meetingManager.queryMeetingMembersByType(ECMeetingManager.ECMeetingType.MEETING_MULTI_VOICE,
				meetingNo, new ECMeetingManager.OnQueryMeetingMembersListener() {
					@Override
					public void onQueryMeetingMembers(ECError error,
							List<ECVoiceMeetingMember> members) {
						if (error.errorCode == SUCCESS) {
							for (OnMeetingCallback callback : getCallbacks()) {
								callback.onMeetingMembers(members);
							}
						} else {
							notifyError(TYPE_QUERY_MEMBERS, error);
						}
					}
				});
	}

	/**
	 * 查询全部会议，结果回调 onMeetings
	 * @return 请求是否发出；为 false 时不会有回调
	 */
	public static boolean queryMeetings(ECMeetingManager.ECMeetingType type) {
		ECMeetingManager meetingManager = ECDevice.getECMeetingManager();
		if (meetingManager == null) {
			return false;
		}
		meetingManager.listAllMultiMeetingsByType(type,
				new ECMeetingManager.OnListAllMeetingsListener() {
					@Override
					public void onListAllMeetings(ECError error, List<ECMeeting> meetings) {
						if (error.errorCode == SUCCESS) {
							for (OnMeetingCallback callback : getCallbacks()) {
								callback.onMeetings(meetings);
							}
						} else {
							notifyError(TYPE_QUERY_MEETINGS, error);
						}
					}
				});
		return true;
	}
}
