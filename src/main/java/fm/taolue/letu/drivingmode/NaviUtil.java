/*
 * Runs one driving-navigation session on the AMap navigation SDK and speaks its prompts through an
 * online TTS player, shared through a lazily created instance. goNaviActivity stores the
 * requesting activity, builds the TTS player and, when online, calls startNavi, which rebuilds the
 * engine, fills one start and one end point and registers this object as listener. The SDK
 * callbacks then drive the flow: onInitNaviSuccess requests a drive route, and
 * onCalculateRouteSuccess starts GPS navigation and opens CarDriveNavi. Spoken prompts are gated
 * by isMute and isNavi, and TTS playback pauses and resumes the background player.
 */
package fm.taolue.letu.drivingmode;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import cn.yunzhisheng.common.USCError;
import cn.yunzhisheng.tts.online.basic.OnlineTTS;
import cn.yunzhisheng.tts.online.basic.TTSPlayerListener;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.autonavi.tbt.TrafficFacilityInfo;

import fm.taolue.letu.activity.BaseActivity;
import fm.taolue.letu.util.MyRadioApplication;
import fm.taolue.letu.util.PlayControlFixUtil;

import io.vov.vitamio.utils.Log;

import java.util.ArrayList;
import java.util.List;

import org.cylenor.sdk.network.WebUtil;

public class NaviUtil implements AMapNaviListener, TTSPlayerListener,AMapLocationListener {
    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;
    private OnlineTTS mTTSPlayer;
    private AMapNavi mAMapNavi;
    private boolean isMute = false;// 静音播报
    private boolean isNavi = false;// 是否导航中...
    private ToNaviEnum toNaviEnum;// 请求导航界面类型
    /**
     * Holder for getInstance; the constructor is also public, so callers can create separate
     * instances that do not share this state.
     */
    private static NaviUtil util;
    // 开始位置集合
    private List<NaviLatLng> startList;
    // 结束位置集合
    private List<NaviLatLng> endList;
    /**
     * Used for the loading prompt, toasts and launching CarDriveNavi; onDestory clears it, so
     * later route callbacks skip their UI work.
     */
    private Activity activity;
    /**
     * Broadcast action and extra key used by onNaviInfoUpdate; receivers must register for
     * ACTION_UPDATE_NAVI_INFO and read DATA_NAVI_INFO.
     */
    public static final String DATA_NAVI_INFO = "data_navi_info";
    public static final String ACTION_UPDATE_NAVI_INFO = "action_update_navi_info";
    /**
     * Latest snapshot, replaced on each onNaviInfoUpdate; null until the first update arrives.
     */
    private MyNaviInfo myNaviInfo;//导航信息

    public static NaviUtil getInstance() {
        if (util == null) {
            synchronized (NaviUtil.class) {
                if (util == null) {
                    util = new NaviUtil();
                }
            }
        }
        return util;
    }

    public NaviUtil() {
        init();
    }

    private void init() {
        startList = new ArrayList<NaviLatLng>();
        endList = new ArrayList<NaviLatLng>();
    }
    /**
     * Requests a single battery-saving fix; the result lands in onLocationChanged, which stores it
     * in the application, where startNavi reads its start point.
     */
    public void getLocation() {
        locationClient = new AMapLocationClient(MyRadioApplication.getInstance());
        locationOption = new AMapLocationClientOption();
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        locationOption.setOnceLocation(true);
        locationClient.setLocationListener(this);
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }
    public boolean getMute() {
        return isMute;
    }

    /**
     * Also cuts off any prompt being spoken; needs mTTSPlayer, which exists only after
     * goNaviActivity ran with a non-null activity.
     */
    public void setMute(boolean isMute) {
        this.isMute = isMute;
        mTTSPlayer.stop();
    }

    public boolean isNavi() {
        return isNavi;
    }

    public void setNavi(boolean isNavi) {
        this.isNavi = isNavi;
    }

    /**
     * 开始导航
     */
    public void startNavi(NaviLatLng point) {
        // Any previous engine is stopped and destroyed first; exceptions are printed and ignored
        // so a failed teardown does not block the new session.
        if (mAMapNavi != null) {
            try {
                mAMapNavi.stopNavi();
                mAMapNavi.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mAMapNavi = AMapNavi.getInstance(MyRadioApplication.getInstance());
        mAMapNavi.setEmulatorNaviSpeed(60);
        // The start point is whatever coordinates the application currently holds, as written by
        // onLocationChanged.
        NaviLatLng start = new NaviLatLng(MyRadioApplication.getInstance()
                .getLatitude(), MyRadioApplication.getInstance().getLongitude());
        // Clearing first keeps exactly one start and one end point, which onInitNaviSuccess later
        // passes to calculateDriveRoute.
        startList.clear();
        endList.clear();
        startList.add(start);
        endList.add(point);
        // Removing before adding keeps this listener registered once if the same engine instance
        // is returned again, so callbacks are not doubled.
        mAMapNavi.removeAMapNaviListener(this);
        mAMapNavi.addAMapNaviListener(this);
    }

    /**
     * 初始化请求
     *
     * @param activity   请求导航的Activity
     * @param endLatLng  请求导航目的地
     * @param naviEnum   请求导航界面类型
     */
    public void goNaviActivity(Activity activity, NaviLatLng endLatLng,
                               ToNaviEnum naviEnum) {
        // A null activity still records the type and clears the stored activity but starts
        // nothing.
        toNaviEnum = naviEnum;
        this.activity = activity;
        if (activity != null) {
            // ..初始化播报组件
            mTTSPlayer = new OnlineTTS(activity, "YOUR_TTS_APP_KEY");
            mTTSPlayer.setTTSListener(this);
            if (WebUtil.isConnected(activity)) {
                if (activity instanceof BaseActivity) {
                    ((BaseActivity)activity).showLoading("路径规划中，请稍候..");
                } else {
                    Toast.makeText(activity,"路径规划中，请稍候..", Toast.LENGTH_SHORT).show();
                }
                startNavi(endLatLng);
            } else {
                Toast.makeText(activity,"没有可用的网络连接", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public MyNaviInfo getMyNaviInfo() {
        return myNaviInfo;
    }

    public ToNaviEnum getToNaviEnum() {
        return toNaviEnum;
    }

    /**
     * 播报文本
     */
    public void playTxt(String str) {
        // With no player yet, nothing is spoken; playback exceptions are printed and swallowed.
        if (mTTSPlayer != null) {
            try {
                mTTSPlayer.play(str);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resumes the background player, clears isNavi so guidance prompts stop, tears down the
     * engine, stops speech and drops the activity.
     */
    public void onDestory() {
        PlayControlFixUtil.getInstance().resumeBackgroundPlayer(MyRadioApplication.getInstance());
        isNavi = false;
        if (mAMapNavi != null) {
            try {
                mAMapNavi.stopNavi();
                mAMapNavi.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mTTSPlayer != null) {
            mTTSPlayer.stop();
        }
        activity=null;
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            // Only fixes with error code 0 are stored; failed fixes leave the previous coordinates
            // in place.
            if (amapLocation.getErrorCode() == 0) {
                double lat = amapLocation.getLatitude();
                double lon = amapLocation.getLongitude();
                MyRadioApplication.getInstance().setLatitude(lat);
                MyRadioApplication.getInstance().setLongitude(lon);

            }
        }
    }
    @Override
    public void onArriveDestination() {
        // Spoken only when not muted and a session is active.
        if (!isMute) {//是否静音播报
            if (isNavi) {//不是在导航中，不播报
                playTxt("到达目的地");
            }
        }

    }

    @Override
    public void onArrivedWayPoint(int wayID) {

    }

    @Override
    public void onCalculateRouteFailure(int error) {
        // The spoken message depends on isMute, but the toast and closing of the loading prompt
        // happen whenever an activity is held.
        if (!isMute) {
            playTxt("路径计算失败，请检查网络");
        }
        if (activity != null) {
            if (activity instanceof BaseActivity) {
                ((BaseActivity)activity).closeLoading();
            }
            Toast.makeText(activity,"路径计算失败，请检查网络", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCalculateRouteSuccess() {
        // After onDestory the activity is null, so navigation is not started and no screen opens.
        if (activity != null) {
            if (activity instanceof BaseActivity) {
                ((BaseActivity)activity).closeLoading();
            }
            mAMapNavi.startNavi(AMapNavi.GPSNaviMode);
            // isNavi is set before the check below, so the ready prompt plays whenever not muted.
            setNavi(true);
            if (!isMute) {// 是否静音播报
                if (isNavi) {//不是在导航中，不播报
                    playTxt("路径计算就绪");
                }
            }
            activity.startActivity(new Intent(activity,CarDriveNavi.class));
        }
    }

    @Override
    public void onEndEmulatorNavi() {
        if (!isMute) {// 是否静音播报
            if (isNavi) {
                playTxt("导航结束");
            }
        }
        isNavi = true;
    }

    @Override
    public void onGetNavigationText(int type, String text) {
        // Guidance text from the SDK is passed straight to the TTS player under the same mute and
        // session gate.
        if (!isMute) {// 是否静音播报
            if (isNavi) {//不是在导航中，不播报
                playTxt(text);
            }
        }
    }

    @Override
    public void onInitNaviFailure() {
        // instanceof is false for null, so no separate null check is needed before closing the
        // loading prompt.
        if (activity instanceof BaseActivity) {
            ((BaseActivity)activity).closeLoading();
        }
        // The failure is reported by voice when unmuted, otherwise by toast.
        if (!isMute) {// 是否静音播报
            playTxt("导航初始化失败");
        } else {
            if (activity!=null) {
                Toast.makeText(activity,"导航初始化失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onInitNaviSuccess() {
        if (!isMute) {// 是否静音播报
            playTxt("路线规划中");
        }
        // Uses the lists startNavi filled, no waypoints and the default driving strategy, so
        // startNavi must run before the engine initialises.
        mAMapNavi.calculateDriveRoute(startList, endList, null,
                AMapNavi.DrivingDefault);
    }

    @Override
    public void onLocationChange(AMapNaviLocation location) {

    }

    @Override
    public void onNaviInfoUpdate(NaviInfo naviinfo) {
        // Each update is wrapped, kept for getMyNaviInfo and broadcast application-wide for the
        // navigation screens.
        myNaviInfo = new MyNaviInfo(naviinfo);
        Intent intent = new Intent();
        intent.setAction(ACTION_UPDATE_NAVI_INFO);
        intent.putExtra(DATA_NAVI_INFO, myNaviInfo);
        MyRadioApplication.getInstance().sendBroadcast(intent);
    }

    @Override
    public void onNaviInfoUpdated(AMapNaviInfo arg0) {

    }

    @Override
    public void onReCalculateRouteForTrafficJam() {
        // Traffic-jam reroute notice, gated like the other prompts.
        if (!isMute) {
            if (isNavi) {
                playTxt("前方路线拥堵，路线重新规划");
            }
        }
    }

    @Override
    public void onReCalculateRouteForYaw() {
        // Off-route notice, gated like the other prompts.
        if (!isMute) {//偏航
            if (isNavi) {
                playTxt("您已偏航");
            }
        }
    }

    @Override
    public void onStartNavi(int arg0) {

    }

    @Override
    public void onTrafficStatusUpdate() {

    }

    @Override
    public void OnUpdateTrafficFacility(TrafficFacilityInfo arg0) {

    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo arg0) {

    }

    @Override
    public void showCross(AMapNaviCross arg0) {

    }

    @Override
    public void hideCross() {

    }

    @Override
    public void showLaneInfo(AMapLaneInfo[] laneInfos, byte[] laneBackgroundInfo, byte[] laneRecommendedInfo) {
    }

    @Override
    public void hideLaneInfo() {
    }

    @Override
    public void onCalculateMultipleRoutesSuccess(int[] ints) {

    }

    @Override
    public void notifyParallelRoad(int i) {

    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] aMapNaviTrafficFacilityInfos) {

    }

    @Override
    public void updateAimlessModeStatistics(AimLessModeStat aimLessModeStat) {

    }

    @Override
    public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo aimLessModeCongestionInfo) {

    }

    @Override
    public void onPlayBegin() {
        // While a prompt is spoken the background player is paused; onPlayEnd resumes it.
        PlayControlFixUtil.getInstance().pauseBackgroundPlayer(MyRadioApplication.getInstance());
    }

    @Override
    public void onBuffer() {
        Log.e("", "");
    }

    @Override
    public void onEnd(USCError error) {
        Log.e("", "");
    }

    @Override
    public void onPlayEnd() {
        PlayControlFixUtil.getInstance().resumeBackgroundPlayer(MyRadioApplication.getInstance());
    }
}
