// Stand-in for the Yuntongxun SDK class ECDevice: the SDK's entry point. Nothing leaves the process:
// initial() and login() always succeed, the managers are in-memory, and every callback is posted
// to the main looper. unInitial() drops all state (managers, meetings, login).
package com.yuntongxun.ecsdk;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ECDevice {

    public enum ECConnectState { CONNECT_FAILED, CONNECTING, CONNECT_SUCCESS }

    public enum NotifyMode { IN_NOTIFY, NOT_NOTIFY }

    public interface InitListener {
        void onInitialized();

        void onError(Exception exception);
    }

    public interface OnECDeviceConnectListener {
        void onConnect();

        void onDisconnect(ECError error);

        void onConnectState(ECConnectState state, ECError error);
    }

    public interface OnLogoutListener {
        void onLogout();
    }

    public interface OnGetUserStateListener {
        void onGetUserState(ECError error, ECUserState state);
    }

    public interface OnSetPersonInfoListener {
        void onSetPersonInfoComplete(ECError error, int version);
    }

    /** Receives every message sent through ECChatManager on this device. */
    public interface OnChatReceiveListener {
        void onReceivedMessage(ECMessage message);
    }

    static final int SUCCESS = 200;
    /** Reported when an operation needs a logged-in user and there is none. */
    static final int ERROR_NOT_LOGGED_IN = 401;

    private static boolean initialized;
    private static String userId;
    private static OnECDeviceConnectListener connectListener;
    private static OnChatReceiveListener chatReceiveListener;
    private static ECNotifyOptions notifyOptions;
    private static PendingIntent pendingIntent;
    private static PersonInfo personInfo;
    private static int personInfoVersion;
    private static ECChatManager chatManager;
    private static ECMeetingManager meetingManager;
    private static ECGroupManager groupManager;
    private static ECDeskManager deskManager;
    private static ECVoIPCallManager callManager;
    private static ECVoIPSetupManager setupManager;

    /**
     * The context is ignored and nothing is started, so InitListener.onError is never called here,
     * though the SDK reports a failed initialisation through it.
     */
    public static synchronized void initial(Context context, final InitListener listener) {
        initialized = true;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onInitialized();
            }
        });
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static synchronized void unInitial() {
        initialized = false;
        userId = null;
        connectListener = null;
        chatReceiveListener = null;
        notifyOptions = null;
        pendingIntent = null;
        personInfo = null;
        personInfoVersion = 0;
        chatManager = null;
        meetingManager = null;
        groupManager = null;
        deskManager = null;
        callManager = null;
        setupManager = null;
    }

    /**
     * Logs the params' user in and reports CONNECT_SUCCESS with code 200 to the connect listener
     * set at delivery time. Without initial() or with invalid params it reports CONNECT_FAILED.
     */
    public static synchronized void login(ECInitParams params) {
        final ECConnectState state;
        final ECError error;
        if (!initialized || params == null || !params.validate()) {
            state = ECConnectState.CONNECT_FAILED;
            error = new ECError(ERROR_NOT_LOGGED_IN, "not initialized or invalid login params");
        } else {
            userId = params.getUserid();
            state = ECConnectState.CONNECT_SUCCESS;
            error = new ECError(SUCCESS, "");
        }
        post(new Runnable() {
            @Override
            public void run() {
                OnECDeviceConnectListener l = getConnectListener();
                if (l != null) {
                    l.onConnectState(state, error);
                }
            }
        });
    }

    /** Leaves the meeting the user is in, logs out and reports onLogout (only when initial() has run). */
    public static void logout(NotifyMode mode, final OnLogoutListener listener) {
        ECMeetingManager meetings;
        synchronized (ECDevice.class) {
            meetings = meetingManager;
        }
        if (meetings != null) {
            meetings.exitMeeting(ECMeetingManager.ECMeetingType.MEETING_MULTI_VOICE);
        }
        synchronized (ECDevice.class) {
            userId = null;
            if (!initialized) {
                return;
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLogout();
                }
            }
        });
    }

    public static synchronized void setOnDeviceConnectListener(OnECDeviceConnectListener listener) {
        connectListener = listener;
    }

    public static synchronized void setOnChatReceiveListener(OnChatReceiveListener listener) {
        chatReceiveListener = listener;
    }

    public static synchronized void setNotifyOptions(ECNotifyOptions options) {
        notifyOptions = options;
    }

    public static synchronized void setPendingIntent(PendingIntent intent) {
        pendingIntent = intent;
    }

    /** Keeps the profile and answers a version that grows by one on each call. */
    public static void setPersonInfo(PersonInfo info, final OnSetPersonInfoListener listener) {
        final int version;
        synchronized (ECDevice.class) {
            personInfo = info;
            version = ++personInfoVersion;
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onSetPersonInfoComplete(new ECError(SUCCESS, ""), version);
            }
        });
    }

    /** Only the user logged in on this device is online. */
    public static void getUserState(String user, final OnGetUserStateListener listener) {
        final ECUserState state = new ECUserState(user != null && user.equals(getUserId()));
        post(new Runnable() {
            @Override
            public void run() {
                listener.onGetUserState(new ECError(SUCCESS, ""), state);
            }
        });
    }

    public static boolean isSupportMedia() {
        return true;
    }

    public static synchronized ECChatManager getECChatManager() {
        if (chatManager == null) {
            chatManager = new ECChatManager();
        }
        return chatManager;
    }

    public static synchronized ECMeetingManager getECMeetingManager() {
        if (meetingManager == null) {
            meetingManager = new ECMeetingManager();
        }
        return meetingManager;
    }

    public static synchronized ECGroupManager getECGroupManager() {
        if (groupManager == null) {
            groupManager = new ECGroupManager();
        }
        return groupManager;
    }

    public static synchronized ECDeskManager getECDeskManager() {
        if (deskManager == null) {
            deskManager = new ECDeskManager();
        }
        return deskManager;
    }

    public static synchronized ECVoIPCallManager getECVoIPCallManager() {
        if (callManager == null) {
            callManager = new ECVoIPCallManager();
        }
        return callManager;
    }

    public static synchronized ECVoIPSetupManager getECVoIPSetupManager() {
        if (setupManager == null) {
            setupManager = new ECVoIPSetupManager();
        }
        return setupManager;
    }

    static synchronized String getUserId() {
        return userId;
    }

    static synchronized OnECDeviceConnectListener getConnectListener() {
        return connectListener;
    }

    static synchronized OnChatReceiveListener getChatReceiveListener() {
        return chatReceiveListener;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
