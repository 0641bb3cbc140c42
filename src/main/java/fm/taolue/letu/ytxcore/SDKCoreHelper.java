/*
 * Wraps the messaging SDK's device lifecycle in one lazily created instance that holds the login
 * mode, context, connect state and notification options. init stores the mode and the application
 * context, then either starts SDK initialization or, if the SDK is already initialized, calls
 * onInitialized directly. onInitialized sets up notifications, a broadcast PendingIntent, chat and
 * connection listeners, VoIP ring tones and the meeting listener, then builds login parameters
 * from the static user and logs in. The connection, logout and init-error callbacks update the
 * shared connect state and report to the app through broadcasts. setUser must run before login,
 * because onInitialized reads the user's member id, app key and token.
 */
package fm.taolue.letu.ytxcore;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECDeskManager;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECGroupManager;
import com.yuntongxun.ecsdk.ECInitParams;
import com.yuntongxun.ecsdk.ECNotifyOptions;
import com.yuntongxun.ecsdk.ECUserState;
import com.yuntongxun.ecsdk.ECVoIPCallManager;
import com.yuntongxun.ecsdk.ECVoIPSetupManager;
import com.yuntongxun.ecsdk.PersonInfo;
import com.yuntongxun.ecsdk.meeting.video.ECVideoMeetingMsg;

import fm.taolue.letu.R;
import fm.taolue.letu.im.common.CCPAppManager;
import fm.taolue.letu.im.ui.chatting.IMChattingHelper;
import fm.taolue.letu.talk.GroupChatActivity;
import fm.taolue.letu.user.User;
import fm.taolue.letu.util.MyRadioApplication;

public class SDKCoreHelper implements ECDevice.InitListener, ECDevice.OnECDeviceConnectListener, ECDevice.OnLogoutListener {

	public static final int WHAT_SHOW_PROGRESS 		= 4122;
	/**
	 * Derived as 4122 + 1 = 4123, so the show and close codes stay adjacent and distinct.
	 */
	public static final int WHAT_CLOSE_PROGRESS 	= WHAT_SHOW_PROGRESS +1;
	// 踢下线广播
	public final static String ACTION_KICK_OFF = "com.yuntongxun.Intent_ACTION_KICK_OFF";
	public final static String ACTION_SDK_CONNECT = "com.yuntongxun.Intent_Action_SDK_CONNECT";
	public static final String ACTION_LOGOUT = "com.yuntongxun.ECDemo_logout";
	/**
	 * Sent as the "error" extra by onError when SDK initialization fails; onInitialized sends -1
	 * instead when the login parameters fail validation.
	 */
	public final static int ERROR_CODE_INIT = -3;
	public static final String TAG = "SDKCoreHelper";
	public static SoftUpdate mSoftUpdate;
	/**
	 * setUser copies APPKEY and TOKEN onto each user it receives, and onInitialized reads them
	 * back from that user into the login parameters.
	 */
	private static final String APPKEY = "YOUR_APP_KEY";
    private static final String TOKEN = "YOUR_APP_TOKEN";
	private Context mContext;
	private ECInitParams mInitParams;
	/**
	 * Auth type passed to every login built in onInitialized.
	 */
	ECInitParams.LoginAuthType mLoginAuthType = ECInitParams.LoginAuthType.NORMAL_AUTH;
	long sendStartTime = 0;
    /**
     * Starts as CONNECT_FAILED. init sets it to CONNECTING, a successful connect sets
     * CONNECT_SUCCESS, and onLogout resets it to CONNECT_FAILED; a failed connect leaves it
     * unchanged.
     */
    private ECDevice.ECConnectState mConnect = ECDevice.ECConnectState.CONNECT_FAILED;
    /**
     * Overwritten by each init(mode) call and read when the login parameters are filled.
     */
    private ECInitParams.LoginMode mMode = ECInitParams.LoginMode.FORCE_LOGIN;
	private Handler handler;
	private boolean mKickOff = false;
	private static SDKCoreHelper sInstance;
	private ECNotifyOptions mOptions;
	
	private static User user;
	public static User getUser() {
		return user;
	}

	/**
	 * Changes the passed user in place by adding the app key and token, and registers it with
	 * CCPAppManager; a null user throws at the next line.
	 */
	public static void setUser(User user) {
		SDKCoreHelper.user = user;
		SDKCoreHelper.user.setAppKey(APPKEY);
		SDKCoreHelper.user.setAppToken(TOKEN);
		CCPAppManager.setClientUser(user);
	}
	
	public static boolean isKickOff() {
		return SDKCoreHelper.getInstance().mKickOff;
	}

	
	private SDKCoreHelper() {
		initNotifyOptions();
	}

	public static SDKCoreHelper getInstance() {
		if(sInstance == null) {
			sInstance = new SDKCoreHelper();
		}
		return sInstance;
	}
	
	/**
	 * The ctx argument is not used: init(mode) takes the application context from
	 * MyRadioApplication and logs in in AUTO mode as the stored static user.
	 */
	public static void init(Context ctx) {
		init(ECInitParams.LoginMode.AUTO);
	}
	
	/**
	 * The user is stored first so that onInitialized can read its credentials.
	 */
	public static void init(User user, ECInitParams.LoginMode mode) {
		SDKCoreHelper.setUser(user);
		init(mode);
	}

	public static void init(ECInitParams.LoginMode mode) {
		/* 重置被踢下线标志 */
		getInstance().mKickOff = false;
		Log.d(TAG, "[init] start regist..");
		Context ctx = MyRadioApplication.getInstance().getApplicationContext();
		getInstance().mMode  = mode;
		getInstance().mContext = ctx;
		// On first use, initialization runs asynchronously and the SDK later calls back
		// onInitialized or onError. If the SDK is already initialized, onInitialized runs at once
		// on this thread to log in again.
		if (!ECDevice.isInitialized()) {
			getInstance().mConnect = ECDevice.ECConnectState.CONNECTING;
			ECDevice.initial(ctx, getInstance());
			postConnectNotify();
		} else {
			Log.d(TAG, " SDK has inited , then regist..");
			getInstance().onInitialized();
		}
	}

	public static ECDevice.ECConnectState getConnectState() {
		return getInstance().mConnect;
	}

	private static void postConnectNotify() {
	}
	
	/**
	 * IN_NOTIFY or NOT_NOTIFY follows isNotice. Passing this instance as the listener leads to
	 * onLogout. The kick-off flag is reset at once, without waiting for that callback.
	 */
	public static void logout(boolean isNotice) {
		ECDevice.logout(isNotice ? ECDevice.NotifyMode.IN_NOTIFY : ECDevice.NotifyMode.NOT_NOTIFY , getInstance());
		release();
	}
	
	public static void release() {
		getInstance().mKickOff = false;
	}
	
	public static ECChatManager getECChatManager() {
		ECChatManager ecChatManager = ECDevice.getECChatManager();
		Log.d(TAG,"ecChatManager :"+ecChatManager);
		return ecChatManager;
	}
	
	public static ECGroupManager getECGroupManager() {
		return ECDevice.getECGroupManager();
	}
	
	public static ECDeskManager getECDeskManager() {
		return ECDevice.getECDeskManager();
	}
	
	public static ECVoIPCallManager getVoIPCallManager() {
		return ECDevice.getECVoIPCallManager();
	}
	
	public static ECVoIPSetupManager getVoIPSetManager() {
		return ECDevice.getECVoIPSetupManager();
	}
	
	/**
	 * Compares the default-charset byte count with the char count. For example, "ab" gives 2 and
	 * 2, so false; any character encoded in more than one byte makes the counts differ.
	 */
	public static boolean hasFullSize(String inStr) {
		return inStr.getBytes().length != inStr.length();
	}
	
	/**
	 * Returns the SDK initialization state only.
	 */
	public static boolean isUIShowing() {
		return ECDevice.isInitialized();
	}
	
	/**
	 * The result is only printed or logged, never returned to the caller. An error code of 200
	 * with a non-null state is treated as success.
	 */
	public static void getUserState( String userId) {
		ECDevice.getUserState(userId, new ECDevice.OnGetUserStateListener() {
			@Override
			public void onGetUserState(ECError ecError, ECUserState userState) {
				if (ecError.errorCode== 200 && userState !=null) {
					String subTile = "不在线";
					if(userState.isOnline()) {
						System.out.println("在线");
					} else {
						System.out.println(subTile);
					}
				}else {
					Log.e(TAG, "getUserState fail");
				}
			}
		}) ;
	}
	
	public static void setSoftUpdate(String version,String desc,boolean mode) {
		mSoftUpdate = new SoftUpdate(version,desc,mode);
	}
	
	/**
	 * Gender "m" maps to MALE, any other non-empty value to FEMALE, and null or empty to MALE. The
	 * returned profile version is stored in IMChattingHelper whatever the error code is.
	 */
	public static void updateUserInfo(User user) {
		SDKCoreHelper.setUser(user);
		PersonInfo personInfo = new PersonInfo();
		personInfo.setNickName(user.getNickName());
	if(!TextUtils.isEmpty(user.getGender())){
		if(user.getGender().equals("m")) {
			personInfo.setSex(PersonInfo.Sex.MALE);
		} else {
			personInfo.setSex(PersonInfo.Sex.FEMALE);
		}
	}else {
		personInfo.setSex(PersonInfo.Sex.MALE);
	}
		ECDevice.setPersonInfo(personInfo, new ECDevice.OnSetPersonInfoListener() {
			@Override
			public void onSetPersonInfoComplete(ECError e, int version) {
				IMChattingHelper.getInstance().mServicePersonVersion = version;
				if (200 == e.errorCode) {
				}
			}
		});
	}
	
	/**
	 * Synchronized setter; sendTarget polls this field until it becomes non-null.
	 */
	public synchronized void setHandler(Handler handler) {
		this.handler = handler;
	}
	
	/**
	 * Called from the constructor, so the options already exist when onInitialized hands them to
	 * the SDK. The 23:00–08:00 silence window is set while silence is disabled.
	 */
	private void initNotifyOptions() {
		if(mOptions == null ) {
			mOptions = new ECNotifyOptions();
		}
		mOptions.setNewMsgNotify(true);
		// 设置状态栏通知图标，要求APP必须要有此图片资源
		mOptions.setIcon(R.drawable.ic_launcher);
		mOptions.setSilenceEnable(false);
		// 设置静音时间段，静音时间段不会收到通知
		mOptions.setSilenceTime(23, 0, 8, 0);
		// 设置新消息是否振动
		mOptions.enableShake(true);
		// 设置新消息来是否响铃
		mOptions.enableSound(true);
	}
	
	/** ECDevice.InitListener 初始化 **/
	@Override
	public void onInitialized() {
		
		Log.d(TAG, "ECSDK is ready");
		/** 设置通知选项**/
		ECDevice.setNotifyOptions(mOptions); 
		// 设置全局接收消息的PendingIntent
	    Intent intent = new Intent(GroupChatActivity.INVITE_SINGLE_CHAT);
	    // Request code 0 with FLAG_UPDATE_CURRENT means repeated logins reuse and update one
	    // PendingIntent instead of adding new ones.
	    PendingIntent pendingIntent = PendingIntent.getBroadcast(SDKCoreHelper.getInstance().mContext,  
	            0, intent,  
	            PendingIntent.FLAG_UPDATE_CURRENT);
	    ECDevice.setPendingIntent(pendingIntent);
	    
		/*设置接收消息的监听器*/
        ECDevice.setOnChatReceiveListener(IMChattingHelper.getInstance());
        /**设置连接状态监听**/
        ECDevice.setOnDeviceConnectListener(this);
        // Each manager is null-checked before use, and its setup is skipped when the SDK returns
        // none.
        ECVoIPSetupManager setupMgr = ECDevice.getECVoIPSetupManager();
        if(setupMgr != null) {
        	 setupMgr.setInComingRingUrl(true, "assets://phonering.mp3");
	           //建立去电铃声，和来电铃声一致
	           setupMgr.setOutGoingRingUrl(true, "assets://phonering.mp3");
	           //本地自定义系统繁忙回铃
	           setupMgr.setBusyRingTone(true, "assets://played.mp3");
        }
       
        if(ECDevice.getECMeetingManager() != null) {
        	/*设置视频会议监听类**/
        	ECDevice.getECMeetingManager().setOnMeetingListener(MeetingMsgReceiver.getInstance());
        }
        // One parameter object is reused across logins; reset clears earlier values before
        // refilling. The static user must already be set, or the next lines throw.
        if(mInitParams == null) {
			mInitParams = ECInitParams.createParams();
		}
		mInitParams.reset();
		mInitParams.setUserid(user.getMemberId());
		mInitParams.setAppKey(user.getAppKey());
		mInitParams.setToken(user.getAppToken());
		mInitParams.setMode(getInstance().mMode);
		mInitParams.setAuthType(mLoginAuthType);
		// Invalid parameters are broadcast with error -1 and no login is attempted.
		if (!mInitParams.validate()) {
			Log.d(TAG, "注册参数错误");
			Intent intent1 = new Intent(ACTION_SDK_CONNECT);
			intent1.putExtra("error", -1);
			mContext.sendBroadcast(intent1);
			return;
		}

		// The login outcome arrives asynchronously through onConnectState.
		ECDevice.login(mInitParams);
	}
	
	@Override
	public void onConnect() {
	}

	@Override
	public void onDisconnect(ECError error) {
	}

	@Override
	public void onConnectState(ECDevice.ECConnectState state, ECError error) {
		// A failed connect sends no broadcast and leaves mConnect as it was.
		if (state == ECDevice.ECConnectState.CONNECT_FAILED) {
			if (error.errorCode == 175004) {
			}
		} else if (state == ECDevice.ECConnectState.CONNECT_SUCCESS) {
			// On success the state is recorded, the SDK error code is broadcast as the "error"
			// extra, and the user's profile is pushed to the server.
			getInstance().mConnect = state;
			Intent intent = new Intent(ACTION_SDK_CONNECT);
			intent.putExtra("error", error.errorCode);
			mContext.sendBroadcast(intent);
			// 登陆成功
			postConnectNotify();
			updateUserInfo(user);
		}
	}

	@Override
	public void onLogout() {
		// Clearing and dropping the parameters makes the next onInitialized create a fresh object.
		getInstance().mConnect = ECDevice.ECConnectState.CONNECT_FAILED;
		if (mInitParams!=null&&mInitParams.getInitParams()!=null) {
			mInitParams.getInitParams().clear();
		}
		mInitParams = null;
		mContext.sendBroadcast(new Intent(ACTION_LOGOUT));
	}

	@Override
	public void onError(Exception exception) {
		// INIT SDK ERROR
		Log.e(TAG, "ECSDK couldn't start: " + exception.getLocalizedMessage());
		// Broadcasts -3 and uninitializes the SDK, so the next init goes through ECDevice.initial
		// again.
		Intent intentInit = new Intent(ACTION_SDK_CONNECT);
		intentInit.putExtra("error", ERROR_CODE_INIT);
		mContext.sendBroadcast(intentInit);
		ECDevice.unInitial();
	}

	public boolean isSupportMedia() {
		return ECDevice.isSupportMedia();
	}
	
	/**
	 * Waits up to 3500 ms, in 80 ms sleeps (about 44 checks), for a handler to be set, blocking
	 * the calling thread. An interrupt is ignored and the wait goes on. If no handler appears in
	 * time, the message is logged and dropped.
	 */
	public void sendTarget(int what, Object obj) {
		sendStartTime = System.currentTimeMillis();
		while(handler == null) {
			if(System.currentTimeMillis() - sendStartTime < 3500) {
				try {
					Thread.sleep(80);
				} catch (InterruptedException e) {

				}
			} else {
				break;
			}
		}
		if(handler == null) {
			Log.w(TAG, "[RLVoiceHelper] handler is null, activity maybe destory, wait...");
		} else {
			Message msg = Message.obtain(handler);
			msg.what = what;
			msg.obj = obj;
			msg.sendToTarget();
		}
	}
	
	public void onReceiveVideoMeetingMsg(ECVideoMeetingMsg msg) {
		Bundle bundle = new Bundle();
		bundle.putParcelable("VideoConferenceMsg", msg);
	}
	
	/**
	 * Holds update info stored statically in mSoftUpdate by setSoftUpdate; note that the
	 * constructor order is version, desc, force.
	 */
	public static class SoftUpdate {
		public String version;
		public boolean force;
		public String desc;
		
		public SoftUpdate (String version, String desc, boolean force) {
			this.version = version;
			this.force = force;
			this.desc = desc;
		}
	}

}
