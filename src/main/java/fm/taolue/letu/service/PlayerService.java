/*
 * Runs radio and track playback as an Android service that drives the shared player engine from
 * start-command intents. It forwards each engine callback to the listeners held by the application
 * object, and it keeps the status-bar notification, audio focus, a Wi-Fi lock and listening
 * statistics in step with playback. A network handler turns a lost connection into a wait action
 * and a restored connection into a continue action, both sent back through onStartCommand. The
 * state shared across these paths is playerEngine (nulled on stop and recreated on the next
 * command), isWaiting (decides whether a stop tears the service down) and autoPause (set only by a
 * transient focus loss).
 */
package fm.taolue.letu.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.baidu.mobstat.StatService;

import fm.taolue.letu.appwidgets.NotificationHelper;
import fm.taolue.letu.broadcast.NetworkReceiver;
import fm.taolue.letu.dao.factory.CollectionDAOFactory;
import fm.taolue.letu.media.PlayerEngine;
import fm.taolue.letu.media.PlayerEngineImpl;
import fm.taolue.letu.media.PlayerEngineListener;
import fm.taolue.letu.object.CacheData;
import fm.taolue.letu.object.PlayObject;
import fm.taolue.letu.object.Radio;
import fm.taolue.letu.object.RadioProgram;
import fm.taolue.letu.object.Track;
import fm.taolue.letu.stat.StatUtilsFactory;
import fm.taolue.letu.stat.Type;
import fm.taolue.letu.util.MyRadioApplication;
import fm.taolue.letu.util.NetUtils;
import fm.taolue.letu.util.PublicFunction;

import java.util.List;
import java.util.Map;

/**
 * The action constants are the intent actions that onStartCommand and the bind/unbind receiver
 * dispatch on; callers start the service with one of them set as the intent action.
 */
@SuppressWarnings("deprecation")
public class PlayerService extends Service implements NetworkReceiver.NetworkChangeListener {

    /** 播放 */
    public final static String ACTION_PLAY = "play";
    /** 暂停 */
    public final static String ACTION_PAUSE = "pause";
    /** 恢复 */
    public final static String ACTION_RESUME = "resume";
    /** 暂停/继续 */
    public final static String ACTION_PAUSE_RESUME = "pause_resume";
    /** 停止 */
    public final static String ACTION_STOP = "stop";
    /** 等待 */
    public final static String ACTION_WAIT = "wait";
    /** 恢复等待 */
    public final static String ACTION_PLAY_CONTINUE = "play_continue";
    /** 收藏/取消 */
    public final static String ACTION_COLLECT = "collect";
    /** 上一首 */
    public final static String ACTION_PREV = "prev";
    /** 下一首 */
    public final static String ACTION_NEXT = "next";
    /** 更新notification的显示控制按钮 */
    public final static String ACTION_UPDATE_NOTIFICATION = "update_notification";
    /** 更新controller收藏栏目 */
    public final static String ACTION_UPDATE_COLLECT_STATUS = "update_collect_status";
    /** 绑定listener */
    public final static String ACTION_BIND_LISTENER = "bind_listener";
    /** 解绑listener */
    public final static String ACTION_UNBIND_LISTENER = "unbind_listener";

    /**
     * Comes from PlayerEngineImpl.getInstance; it is set to null after a stop or a radio wait, and
     * onStartCommand fetches it again before handling the next action.
     */
    private PlayerEngine playerEngine;
    private AudioManager audioManager;
    private TelephonyManager mTelephonyManager;
    private PhoneStateListener mPhoneStateListener;
    private NotificationHelper mNotificationHelper;
    /**
     * These two are re-read from the application object on every start command and on a bind
     * broadcast, so the service never keeps its own registry of listeners.
     */
    private PlayerEngineListener remoteEngineListener;
    private Map<String, PlayerEngineListener> remoteEngineListeners;
    private WifiManager mWifiManager;
    /**
     * Not reference-counted (see onCreate), so the repeated acquire calls in onCreate and
     * onTrackPlay are all undone by one release.
     */
    private WifiManager.WifiLock mWifiLock;
    /**
     * True between a wait action and the next stop or restored network; while it is true,
     * onPlayerStop leaves the notification, receiver and service alive so playback can continue.
     */
    private boolean isWaiting = false;

    /**
     * The listener installed on the engine: each callback first forwards to the single remote
     * listener if set, then to every entry of the listener map, then does the service's own work;
     * the loops require the map from the application to be non-null.
     */
    private PlayerEngineListener localEngineListener = new PlayerEngineListener() {

        @Override
        public void onTrackResumePlaying() {
            if (remoteEngineListener != null) {
                remoteEngineListener.onTrackResumePlaying();
            }
            if (remoteEngineListeners.size() > 0) {
                for (Map.Entry<String, PlayerEngineListener> entry : remoteEngineListeners.entrySet()) {
                    entry.getValue().onTrackResumePlaying();
                }
            }
            // On resume, the notification switches to its playing state and the listening-time
            // event is started again.
            updateNotification(true);
            statStart();
        }

        @Override
        public void onTrackPlay(PlayObject track) {
            // 启动Notification
            mWifiLock.acquire();
            // A new track rebuilds the whole notification, because title, cover and collected
            // state change with the track.
            buildNotification();
            if (remoteEngineListener != null) {
                remoteEngineListener.onTrackPlay(track);
            }
            if (remoteEngineListeners.size() > 0) {
                for (Map.Entry<String, PlayerEngineListener> entry : remoteEngineListeners.entrySet()) {
                    entry.getValue().onTrackPlay(track);
                }
            }
            // Starts the listening-time event and records a play count for the new item.
            statStart();
            playStat();
        }

        @Override
        public void onTrackProgress(int position, int duration) {
            if (remoteEngineListener != null) {
                remoteEngineListener.onTrackProgress(position, duration);
            }
            if (remoteEngineListeners.size() > 0) {
                for (Map.Entry<String, PlayerEngineListener> entry : remoteEngineListeners.entrySet()) {
                    entry.getValue().onTrackProgress(position, duration);
                }
            }
        }

        @Override
        public void onTrackBuffering(int percentage) {
            if (remoteEngineListener != null) {
                remoteEngineListener.onTrackBuffering(percentage);
            }
            if (remoteEngineListeners.size() > 0) {
                for (Map.Entry<String, PlayerEngineListener> entry : remoteEngineListeners.entrySet()) {
                    entry.getValue().onTrackBuffering(percentage);
                }
            }
        }

        @Override
        public void onPlayerStop() {
            // 关闭Notification
            mWifiLock.release();
            if (remoteEngineListener != null) {
                remoteEngineListener.onPlayerStop();
            }
            if (remoteEngineListeners.size() > 0) {
                for (Map.Entry<String, PlayerEngineListener> entry : remoteEngineListeners.entrySet()) {
                    entry.getValue().onPlayerStop();
                }
            }
            statEnd();
            // Focus is always given back on stop, even while waiting for the network.
            audioManager.abandonAudioFocus(audioFocusChangeListener);
            // When waiting, the teardown is skipped so that a later continue action still finds
            // the service and its notification in place.
            if (!isWaiting) {
                removeNotification();
                // The receiver may already be unregistered by an earlier stop, which makes
                // unregisterReceiver throw IllegalArgumentException; that case is ignored.
                try {
                    unregisterReceiver(broadcastReceiver);
                } catch (IllegalArgumentException e) {
                    // 接收器可能已被注销,忽略
                }
                stopSelf();
            }
        }

        @Override
        public void onTrackPause() {
            if (remoteEngineListener != null) {
                remoteEngineListener.onTrackPause();
            }
            if (remoteEngineListeners.size() > 0) {
                for (Map.Entry<String, PlayerEngineListener> entry : remoteEngineListeners.entrySet()) {
                    entry.getValue().onTrackPause();
                }
            }
            // Pausing keeps the notification but shows it in the paused state.
            updateNotification(false);
            statEnd();
        }

        @Override
        public void onTrackStreamError() {
            if (remoteEngineListener != null) {
                remoteEngineListener.onTrackStreamError();
            }
            if (remoteEngineListeners.size() > 0) {
                for (Map.Entry<String, PlayerEngineListener> entry : remoteEngineListeners.entrySet()) {
                    entry.getValue().onTrackStreamError();
                }
            }
            // A stream error removes the notification but does not stop the service.
            removeNotification();
            statEnd();
        }

    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Registers for network changes through the static handler list; onDestroy removes it
        // again.
        NetworkReceiver.handlerList.add(this);
        // Registered here and unregistered in onPlayerStop, so bind/unbind broadcasts are heard
        // only while the service runs.
        regReceiver();
        playerEngine = PlayerEngineImpl.getInstance(this);
        initPlayerEngineListener();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mTelephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        mPhoneStateListener = new PhoneStateListener() {

            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
            }

        };
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        mWifiLock = mWifiManager.createWifiLock(MyRadioApplication.TAG);
        // With reference counting off, a single release frees the lock no matter how many times it
        // was acquired.
        mWifiLock.setReferenceCounted(false);
        mWifiLock.acquire();
        mNotificationHelper = new NotificationHelper(this);
    }

    /**
     * Returns true only when focus is granted; play, resume and continue actions are skipped
     * entirely otherwise.
     */
    private boolean requestFocus() {
        int result = audioManager.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            return true;
        }
        return false;
    }

    private void regReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_BIND_LISTENER);
        filter.addAction(ACTION_UNBIND_LISTENER);
        registerReceiver(broadcastReceiver, filter);
    }

    /**
     * Expects a non-null action on any non-null intent; a null intent does nothing and falls
     * through to the default return value.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            // Stop and radio-wait actions null the engine, so it is fetched again here before any
            // action uses it.
            if (playerEngine == null) {
                playerEngine = PlayerEngineImpl.getInstance(this);
            }
            // Re-reading the listeners on each command lets listeners registered since the last
            // command receive the engine callbacks.
            initPlayerEngineListener();
            if (action.equals(ACTION_PLAY)) {
                if (requestFocus()) {
                    // When something is already playing, its listening event is ended before the
                    // new play starts.
                    if (MyRadioApplication.getInstance().isPlaying()) {
                        statEnd();
                    }
                    playerEngine.play();
                    notifyVisualizer();
                }
            } else if (action.equals(ACTION_PAUSE)) {
                playerEngine.pause();
            } else if (action.equals(ACTION_RESUME)) {
                if (requestFocus()) {
                    playerEngine.resume();
                }
            } else if (action.equals(ACTION_PAUSE_RESUME)) {
                // Toggles playback; focus is requested only for the resume branch.
                if (playerEngine.isPlaying()) {
                    playerEngine.pause();
                } else {
                    if (requestFocus()) {
                        playerEngine.resume();
                    }
                }
            } else if (action.equals(ACTION_STOP)) {
                // A stop by the user ends any wait, so onPlayerStop tears the service down.
                isWaiting = false;
                // Stop, drop the engine and release the Wi-Fi lock; the foreground state and the
                // service are ended even when the engine was already null.
                if (playerEngine != null) {
                    playerEngine.stop();
                    playerEngine = null;
                    mWifiLock.release();
                }
                stopForeground(true);
                stopSelf();
            } else if (action.equals(ACTION_COLLECT)) {
                collectionBtClick();
            } else if (action.equals(ACTION_UPDATE_COLLECT_STATUS)) {
                // A missing "collected" extra counts as not collected.
                boolean status = intent.getBooleanExtra("collected", false);
                updateNotificationCollect(status);
            } else if (action.equals(ACTION_WAIT)) {
                // On a lost network a Track is only paused so its position is kept, while any
                // other object, such as a live radio stream, is stopped and the engine dropped;
                // isWaiting is set first so that a resulting onPlayerStop keeps the service alive.
                if (playerEngine != null) {
                    isWaiting = true;
                    PlayObject playObject = MyRadioApplication.getInstance().getCurrentViewTrack();
                    if (playObject instanceof Track) {
                        playerEngine.pause();
                    } else {
                        playerEngine.stop();
                        playerEngine = null;
                        mWifiLock.release();
                    }
                }
            } else if (action.equals(ACTION_PLAY_CONTINUE)) {
                // The counterpart of the wait action: a Track resumes from its paused position,
                // and any other object is played from the start and the visualizer is notified.
                if (requestFocus()) {
                    PlayObject playObject = MyRadioApplication.getInstance().getCurrentViewTrack();
                    if (playObject instanceof Track) {
                        playerEngine.resume();
                    } else {
                        playerEngine.play();
                        notifyVisualizer();
                    }
                }
            } else if (action.equals(ACTION_UPDATE_NOTIFICATION)) {
                buildNotification();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Same teardown as the stop action, then the call-state and network registrations are
        // removed.
        if (playerEngine != null) {
            playerEngine.stop();
            playerEngine = null;
            mWifiLock.release();
        }
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        NetworkReceiver.handlerList.remove(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Sends a play count through StatUtils only when the play type is not "radio", always with
     * Type.TRACK; radio plays send nothing.
     */
    private void playStat() {
        PlayObject playObject = MyRadioApplication.getInstance().getPlayingTrack();
        if (playObject != null) {
            int id = playObject.getId();
            String playType = playObject.getPlayType();
            Type type = Type.TRACK;
            if (playType.equals("radio")) {
                type = Type.RADIO;
            } else {
                StatUtilsFactory.getStatUtilsInstance(this).playStat(id, type);
            }
        }
    }

    /**
     * Starts the Baidu "listeningTime" event with the label category plus "-" plus name, where
     * name is the item name for a Track and the category name otherwise, e.g. a non-track in
     * category "News" gives "News-News".
     */
    private void statStart() {
        PlayObject playObject = MyRadioApplication.getInstance().getPlayingTrack();
        if (playObject != null) {
            String playName;
            if (playObject instanceof Track) {
                playName = playObject.getPlayObjectName();
            } else {
                playName = playObject.getCategoryName();
            }
            StatService.onEventStart(this, "listeningTime", playObject.getCategoryName() + "-" + playName);
        }
    }

    private void statEnd() {
    }

    /**
     * Must run after playerEngine is set, because the engine gets the local listener only when it
     * is non-null.
     */
    private void initPlayerEngineListener() {
        remoteEngineListener = MyRadioApplication.getInstance().getPlayerEngineListener();
        remoteEngineListeners = MyRadioApplication.getInstance().getPlayerEngineListeners();
        if (playerEngine != null) {
            playerEngine.setListener(localEngineListener);
        }
    }

    private void updateNotification(boolean isPlayed) {
        mNotificationHelper.updateNotification(isPlayed);
    }

    private void removeNotification() {
        mNotificationHelper.removeNotification();
    }

    /**
     * 构建状态栏
     */
    public void buildNotification() {
        PlayObject playObject = MyRadioApplication.getInstance().getPlayingTrack();
        if (playObject != null) {
            String title = "";
            String playObjectName = playObject.getCategoryName();
            String artistName = null;
            boolean isRadio = false;
            boolean isCollected = false;
            if (playObject instanceof RadioProgram) {
                List<CacheData> list = MyRadioApplication.getInstance().getMyPlayList();
                Radio r = (Radio) list.get(0);
                List<RadioProgram> rpList = r.getRadioProgramList();
                if (rpList != null) {
                    RadioProgram rp = PublicFunction.getRadioProgram(rpList);
                    title = rp.getPlayObjectName();
                } else {
                    title = "未知";
                }
                artistName = ((Radio) list.get(0)).getChannel();
                isRadio = true;
            } else {
                title = playObject.getPlayObjectName();
                // Collection entries are keyed by category id, item id and 0, the same key that
                // the add and delete in collectionBtClick use.
                isCollected = CollectionDAOFactory.getCollectionDAOInstance(this).isCollected(
                        ((Track) playObject).getCategoryId(), playObject.getId(), 0);
            }
            int duration = playObject.getDuration();
            String image = playObject.getCoverUrl();
            mNotificationHelper.buildNotification(playObjectName, title, duration, null, image, isCollected, isRadio, artistName );
        }
    }

    /**
     * Toggles the collected state of the playing track, updates the notification button and
     * broadcasts "update_collect" with "add" or "cancel" and the track id; radio programs are
     * ignored.
     */
    private void collectionBtClick() {
        PlayObject playObject = MyRadioApplication.getInstance().getPlayingTrack();
        if (!(playObject instanceof RadioProgram)) {
            boolean isCollected = CollectionDAOFactory.getCollectionDAOInstance(this).isCollected(
                    ((Track) playObject).getCategoryId(), playObject.getId(), 0);
            Intent intent = new Intent("update_collect");
            if (isCollected) {
                CollectionDAOFactory.getCollectionDAOInstance(this).delete(((Track) playObject).getCategoryId(),
                        playObject.getId(), 0);
                mNotificationHelper.updateNotificationCollect(false);
                intent.putExtra("update_collect_action", "cancel");
            } else {
                CollectionDAOFactory.getCollectionDAOInstance(this).add((Track) playObject, 0);
                mNotificationHelper.updateNotificationCollect(true);
                intent.putExtra("update_collect_action", "add");
            }
            intent.putExtra("update_collect_track_id", playObject.getId());
            sendBroadcast(intent);
        }
    }

    private void updateNotificationCollect(boolean status) {
        mNotificationHelper.updateNotificationCollect(status);

    }

    private void notifyVisualizer() {
        Intent intent = new Intent();
        intent.setAction("update_visualizer");
        sendBroadcast(intent);
    }

    /**
     * A bind broadcast refreshes both listener references; an unbind broadcast removes the entry
     * named by the "name" extra from the application's listener map.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (ACTION_BIND_LISTENER.equals(action)) {
                remoteEngineListener = MyRadioApplication.getInstance().getPlayerEngineListener();
                remoteEngineListeners = MyRadioApplication.getInstance().getPlayerEngineListeners();
            } else if (ACTION_UNBIND_LISTENER.equals(action)) {
                Bundle bundle = intent.getExtras();
                String key = bundle.getString("name");
                MyRadioApplication.getInstance().getPlayerEngineListeners().remove(key);
            }

        }
    };

    /**
     * A transient loss pauses only if playing and sets autoPause, so a later gain resumes only
     * playback that this listener paused; a permanent loss gives up focus and stops the engine
     * with no automatic resume.
     */
    AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                if (playerEngine != null && playerEngine.isPlaying()) {
                    playerEngine.pause();
                    autoPause = true;
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                if (playerEngine != null && autoPause) {
                    playerEngine.resume();
                    autoPause = false;
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                audioManager.abandonAudioFocus(this);
                if (playerEngine != null) {
                    playerEngine.stop();
                }
            }

        }
    };

    /**
     * Set only by a transient focus loss and cleared once focus returns and playback resumes.
     */
    private boolean autoPause;

    /**
     * Both cases go through startService so the handling runs in onStartCommand; wait is sent only
     * while playing, and continue only while waiting, with the flag cleared first so repeated
     * network events do not send it again.
     */
    @Override
    public void onNetStateChange() {
        Intent intent = new Intent(PlayerService.this, PlayerService.class);
        String action;
        // 网络状态 -1 表示无网络
        if (NetUtils.getNetState(PlayerService.this) == -1) {
            if (playerEngine != null && playerEngine.isPlaying()) {
                action = ACTION_WAIT;
                intent.setAction(action);
                startService(intent);
            }
        } else {
            if (isWaiting) {
                isWaiting = false;
                action = ACTION_PLAY_CONTINUE;
                intent.setAction(action);
                startService(intent);
            }
        }
    }
}
