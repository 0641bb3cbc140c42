/*
 * Shows a map around the user's position with two marker modes: nearby chat groups and car-service
 * POI search results. A location client started in activate delivers results to onLocationChanged,
 * which stops the client after each one, moves the camera and own-position marker, and on the
 * first success fetches nearby groups; refreshLocation restarts it on demand. overlaytModel
 * selects the mode: showGroup redraws group markers built on worker threads, while a category
 * click runs a POI search whose results replace every marker. Marker clicks, info windows and map
 * taps share clickMarker, and overlayOf tells the two kinds apart by the object attached to a
 * marker. The last position is stored in preferences on destroy and read back at the next start.
 */
package fm.taolue.letu.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.InfoWindowAdapter;
import com.amap.api.maps.AMap.OnInfoWindowClickListener;
import com.amap.api.maps.AMap.OnMapClickListener;
import com.amap.api.maps.AMap.OnMarkerClickListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.LocationSource.OnLocationChangedListener;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.poisearch.PoiSearch.OnPoiSearchListener;
import com.amap.api.services.poisearch.PoiSearch.SearchBound;
import com.baidu.mobstat.StatService;

import fm.taolue.letu.R;
import fm.taolue.letu.adapter.PoiGridAdapter;
import fm.taolue.letu.adapter.PoiGridAdapter.OnItemClick;
import fm.taolue.letu.amap.MyPoiOverlay;
import fm.taolue.letu.drivingmode.NaviUtil;
import fm.taolue.letu.drivingmode.ToNaviEnum;
import fm.taolue.letu.factory.PreferenceUtilsFactory;
import fm.taolue.letu.factory.UserUtilsFactory;
import fm.taolue.letu.listener.DialogButtonClickListener;
import fm.taolue.letu.media.PlayerStatus;
import fm.taolue.letu.my.SignInActivity;
import fm.taolue.letu.nearby.GetListener;
import fm.taolue.letu.nearby.GroupMember;
import fm.taolue.letu.nearby.GroupObject;
import fm.taolue.letu.nearby.NearbyUtilsFactory;
import fm.taolue.letu.object.CacheData;
import fm.taolue.letu.object.Category;
import fm.taolue.letu.object.PlayObject;
import fm.taolue.letu.object.Radio;
import fm.taolue.letu.object.RadioProgram;
import fm.taolue.letu.service.PlayerService;
import fm.taolue.letu.talk.GroupChatActivity;
import fm.taolue.letu.talk.GroupDetailActivity;
import fm.taolue.letu.talk.MyGroupActivity;
import fm.taolue.letu.user.User;
import fm.taolue.letu.util.MyRadioApplication;
import fm.taolue.letu.util.NetUtils;
import fm.taolue.letu.util.PublicFunction;
import fm.taolue.letu.widget.CustomDialog;
import fm.taolue.letu.widget.LoginPopupWindow;
import fm.taolue.letu.widget.QuitEditDialog;

import java.util.List;

import org.cylenor.sdk.device.Device;
import org.cylenor.sdk.network.WebUtil;

/**
 * Implements every map, location, search, grid and dialog callback itself, so each listener
 * registered in initUI, initMap, activate and checkGps points back at this activity.
 */
public class Arround extends BaseActivity implements OnClickListener,
        DialogButtonClickListener, AMapLocationListener, LocationSource,
        OnMarkerClickListener, OnPoiSearchListener, OnMapClickListener,
        OnItemClick, InfoWindowAdapter, OnInfoWindowClickListener {
    private ImageView backBt, zoomInIV, zoomOutIV, locationIV, poiIV,
            trafficIV, chatIV, refreshIV, poiClose;
    private User user;
    private boolean isLogined;
    private MapView mapView;
    private AMap aMap;
    private UiSettings mUiSettings;
    private boolean isShowPoi;
    private LinearLayout menuLayout, poiGridLayout;
    private PlayObject curPlayObject;
    private List<PoiItem> poiItems; // 存储查询到的poi列表
    private PoiResult poiResult;
    private PoiSearch poiSearch;
    private PoiSearch.Query query;// Poi查询条件类
    private MyPoiOverlay poiOverlay;// poi图层
    private GridView poiGrid;
    /**
     * Parallel arrays indexed by category position 0 to 5: poiImgs and poiKeys feed the grid, and
     * the same index picks clickIcons and normalIcons in onPoiItemClick and OnClick, so all four
     * must keep the same order and length.
     */
    private int[] poiImgs = {R.drawable.button_parking,
            R.drawable.button_gas, R.drawable.button_4s,
            R.drawable.button_clean, R.drawable.button_maintenance,
            R.drawable.button_service}; // 存储记录图标资源
    private String[] poiKeys = {"停车场", "加油站", "4S店", "洗车", "保养",
            "维修"}; // 存储记录的图标名称
    private String poiKey, cityStr;
    /**
     * Zero in either coordinate means no position is known; initMap, showGroup, jump2MyGroup and
     * poiSearch all check for it before using the position.
     */
    private double latitude, longitude;
    private ObjectAnimator refreshAnimator;
    private int[] clickIcons = {R.drawable.icon_parking_hover,
            R.drawable.icon_gas_hover, R.drawable.icon_4s_hover,
            R.drawable.icon_clean_hover, R.drawable.icon_maintenance_hover,
            R.drawable.icon_service_hover};
    private int[] normalIcons = {R.drawable.icon_parking,
            R.drawable.icon_gas1, R.drawable.icon_4s, R.drawable.icon_clean,
            R.drawable.icon_maintenance, R.drawable.icon_service};
    /**
     * Icons of the category searched last; normalIcon draws the result markers and restores the
     * previous selection, clickIcon marks the selected result.
     */
    private int clickIcon, normalIcon;
    private LinearLayout markerDetailsLayout, mapButtonLayout,
            markerNumLayout;
    private TextView markerNumTv;
    /**
     * clickMarker is the marker clicked last, read by goNavi and onMapClick; marker is the
     * own-position marker created in initMap.
     */
    private Marker clickMarker, marker;
    /**
     * Preference keys under which onDestroy stores the last position as floats and initMap reads
     * it back.
     */
    private final static String MY_LATITUDE = "my_latitude";
    private final static String MY_LONGITUDE = "my_longitude";
    private OnLocationChangedListener onLocationChangedListener;
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;
    private AMapLocation amapLocation;
    private List<CacheData> playList; // 定义一个用于存储播放列表的集合变量
    /**
     * Preference key read by checkGps; once it is true the GPS prompt is no longer shown.
     */
    private static final String OPEN_GPS_SETTING = "open_gps_setting";
    private LinearLayout poiItem0, poiItem1, poiItem2, poiItem3, poiItem4,
            poiItem5;
    private CustomDialog.Builder builder;
    private CustomDialog dialog;
    private TextView dialogContent;
    private Button dialogAccept, dialogRefuse;
    private static final int MYGROUP_REQUEST = 11;
    private GroupObject groupObject;
    private static final int REQUEST_FROM_MAP = 10;
    private final int OVERLAY_POI = 0;
    private final int OVERLAY_GROUP= 1;
    private int action = -1;
    private static final int POST_REQUEST = 1;
    private static final int CIRCLE_REQUEST = 2;
    private boolean ytxLogined = false;
    private String groupCode;
    private List<GroupObject> groupObjects;
    private int groupShowing;// 第几次显示群组，早先一次的群组标志不再上图
    private boolean inviteInitialized = false;
    private LoginPopupWindow loginPopupWindow;
    /**
     * Starts in group mode, switches to POI mode on a category search and back on the chat button;
     * getGroup and the marker threads in showGroup draw only while it is OVERLAY_GROUP.
     */
    private int overlaytModel = OVERLAY_GROUP;
    /**
     * Starts true because the map calls activate, which starts a location request, as soon as its
     * location layer is enabled; refreshLocation does nothing while a request is running.
     */
    private boolean isLocing = true;
    /**
     * Cleared on the first successful location, the only time zoom is reset and nearby groups are
     * fetched.
     */
    private boolean firstLoc=true;

    /**
     * The order matters: mapView.onCreate must receive the saved state before initMap calls
     * getMap, and initUI must run before initMap because initMap uses refreshIV, locationIV and
     * refreshAnimator.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.arround);
        mapView = (MapView) findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);// 此方法必须重写

        ShareSDK.initSDK(this);

        initUI();
        initMap();
        initData();
        displayData();
        checkLogined();
        checkGps();
    }

    private void initUI() {
        backBt = (ImageView) findViewById(R.id.backBt);
        poiIV = (ImageView) findViewById(R.id.poiIV);
        trafficIV = (ImageView) findViewById(R.id.trafficIV);
        chatIV = (ImageView) findViewById(R.id.chatIV);
        zoomInIV = (ImageView) findViewById(R.id.zoomInIV);
        zoomOutIV = (ImageView) findViewById(R.id.zoomOutIV);
        refreshIV = (ImageView) findViewById(R.id.refreshIV);
        locationIV = (ImageView) findViewById(R.id.locationIV);
        menuLayout = (LinearLayout) findViewById(R.id.menuLayout);
        poiLayout = (RelativeLayout) findViewById(R.id.poiLayout);
        poiGrid = (GridView) findViewById(R.id.poiGrid);
        poiClose = (ImageView) findViewById(R.id.poiClose);
        markerNumLayout = (LinearLayout) findViewById(R.id.markerNumLayout);
        markerNumTv = (TextView) findViewById(R.id.markerNumTv);
        markerDetailsLayout = (LinearLayout) findViewById(R.id.markerDetailLayout);
        mapButtonLayout = (LinearLayout) findViewById(R.id.mapButtonLayout);
        poiGridLayout = (LinearLayout) findViewById(R.id.poiGrid_layout);
        poiItem0 = (LinearLayout) findViewById(R.id.poiItem0);
        poiItem1 = (LinearLayout) findViewById(R.id.poiItem1);
        poiItem2 = (LinearLayout) findViewById(R.id.poiItem2);
        poiItem3 = (LinearLayout) findViewById(R.id.poiItem3);
        poiItem4 = (LinearLayout) findViewById(R.id.poiItem4);
        poiItem5 = (LinearLayout) findViewById(R.id.poiItem5);

        backBt.setOnClickListener(this);
        zoomInIV.setOnClickListener(this);
        zoomOutIV.setOnClickListener(this);
        poiLayout.setOnClickListener(this);
        poiClose.setOnClickListener(this);
        poiIV.setOnClickListener(this);
        locationIV.setOnClickListener(this);
        trafficIV.setOnClickListener(this);
        chatIV.setOnClickListener(this);
        poiItem0.setOnClickListener(this);
        poiItem1.setOnClickListener(this);
        poiItem2.setOnClickListener(this);
        poiItem3.setOnClickListener(this);
        poiItem4.setOnClickListener(this);
        poiItem5.setOnClickListener(this);

        PoiGridAdapter poiGaAdapter = new PoiGridAdapter(poiImgs, poiKeys,
                this);
        poiGrid.setAdapter(poiGaAdapter);

        // Spinner shown while locating: one full turn per 1000 ms, repeating until
        // onLocationChanged cancels it.
        refreshAnimator = ObjectAnimator.ofFloat(refreshIV, "rotation",
                new float[]{0.0F, 360.0F});
        refreshAnimator.setDuration(1000);
        refreshAnimator.setRepeatCount(ValueAnimator.INFINITE);
        refreshAnimator.setInterpolator(new LinearInterpolator());
    }

    private RelativeLayout poiLayout;

    /**
     * Runs only while aMap is still null, so the listeners and location style are set up once per
     * map instance.
     */
    private void initMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
            // The position was saved as floats, so the restored values carry only float precision.
            latitude = PreferenceUtilsFactory.getPreferenceUtilsInstance(this)
                    .getFloat(MY_LATITUDE);
            longitude = PreferenceUtilsFactory
                    .getPreferenceUtilsInstance(this).getFloat(MY_LONGITUDE);
            // The own-position marker is drawn in addition to the map's location layer, anchored
            // at the centre of its icon.
            marker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
                    .icon(resToBit(R.drawable.icon_b_location)).period(50));
            // With a stored position the own marker and the camera start there; without one the
            // locate button is swapped for the spinner until the first location result arrives.
            if (latitude != 0 && longitude != 0) {
                marker.setPosition(new LatLng(latitude, longitude));
                aMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(
                        latitude, longitude)));
            } else {
                locationIV.setVisibility(View.GONE);
                refreshIV.setVisibility(View.VISIBLE);
                refreshAnimator.start();
            }
            // Zoom 16 is applied whichever branch ran above.
            aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
            mUiSettings = aMap.getUiSettings();
            mUiSettings.setZoomGesturesEnabled(true);
            mUiSettings.setScrollGesturesEnabled(true);
            aMap.setOnMapClickListener(this);// 为地图设置点击事件监听器
            aMap.setOnMarkerClickListener(this);
            MyLocationStyle myLocationStyle = new MyLocationStyle();
            // The location icon and circle colour follow user's gender: a gender string ending in
            // "f" gets the other icon and a red stroke, anything else, or no user, the blue one.
            if (user != null && user.getGender() != null
                    && user.getGender().endsWith("f")) {
                myLocationStyle
                        .myLocationIcon(BitmapDescriptorFactory
                                .fromResource(R.drawable.icon_g_location));
                myLocationStyle.strokeColor(Color.RED);// 设置圆形的边框颜色
            } else {
                myLocationStyle
                        .myLocationIcon(BitmapDescriptorFactory
                                .fromResource(R.drawable.icon_b_location));
                myLocationStyle.strokeColor(Color.BLUE);// 设置圆形的边框颜色
            }
            myLocationStyle.radiusFillColor(Color.argb(50, 0, 0, 180));// 设置圆形的填充颜色
            myLocationStyle.strokeWidth(0.1f);
            aMap.setMyLocationStyle(myLocationStyle);
            aMap.setMyLocationRotateAngle(180);
            // setLocationSource together with setMyLocationEnabled(true) below makes the map call
            // activate, which creates and starts the location client.
            aMap.setLocationSource(this);// 设置定位监听
            aMap.getUiSettings().setZoomControlsEnabled(false);
            aMap.getUiSettings().setMyLocationButtonEnabled(false);
            aMap.setMyLocationEnabled(true);
            aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
            aMap.setInfoWindowAdapter(this);
            aMap.setOnInfoWindowClickListener(this);
        }
    }

    private void initData() {
    }

    private void displayData() {
    }

    /**
     * Reads the login state and, only when logged in, the user; when logged out, user keeps
     * whatever value it held before.
     */
    private void checkLogined() {
        isLogined = UserUtilsFactory.getUserUtilsInstance(this).isLogin();
        if (isLogined) {
            user = UserUtilsFactory.getUserUtilsInstance(this).getUser();
        }
    }

    /**
     * Prompts only when GPS is off and the OPEN_GPS_SETTING preference is not yet true; the dialog
     * gets the same key and this activity as button listener, so its confirm button reaches
     * onConfirmBtClick.
     */
    private void checkGps() {
        if (!NetUtils.isGpsOpened(this)) {
            if (PreferenceUtilsFactory.getPreferenceUtilsInstance(this)
                    .getBoolean(OPEN_GPS_SETTING)) {
                // 已经设置过不在提示GPS设置
            } else {
                // 还没有设置过，弹出对话框提示有何功能
                QuitEditDialog dialog = new QuitEditDialog(this, true,
                        OPEN_GPS_SETTING);
                dialog.setMsg("为了准确定位你的位置，乐途建议你开启GPS定位");
                dialog.setButtonClickListener(this);
                dialog.showDialog(0, 0);
                // The dialog is widened after it is shown to 70% of the display width, e.g. a 1080
                // px wide display gives 756 px.
                int x = Device.getDisplayWidth(this);
                WindowManager.LayoutParams lp = dialog.getWindow()
                        .getAttributes();
                lp.width = (int) (x * 0.7);
                dialog.getWindow().setAttributes(lp);
            }
        }
    }

    /**
     * Opens the group list only with a known position, passed as extras; its result comes back
     * under MYGROUP_REQUEST.
     */
    private void jump2MyGroup() {
        if (latitude != 0 && longitude != 0) {
            Intent intent2GroupList = new Intent(this, MyGroupActivity.class);
            intent2GroupList.putExtra("latitude", latitude);
            intent2GroupList.putExtra("longitude", longitude);
            startActivityForResult(intent2GroupList, MYGROUP_REQUEST);
        } else {
            showMsg("无法获取定位，请检查网络设置");
        }
    }

    /**
     * Acts only once both flags are true. A user already in groupObject's member list goes
     * straight to the chat, flagged as creator when the creator id matches the user's member id;
     * anyone else gets the chat dialog. groupObject and user must be set before this runs.
     */
    private void autoJoinAction() {
        if (ytxLogined && inviteInitialized) {
            if (queryIsExistGroup()) {
                Intent intent = new Intent();
                intent.setClass(this, GroupChatActivity.class);
                intent.putExtra("groupData", groupObject);
                if (groupObject.getCreatorId().equals(user.getMemberId()))
                    intent.putExtra("creator", true);
                else
                    intent.putExtra("creator", false);
                startActivityForResult(intent, REQUEST_FROM_MAP);
            } else {
                showDialog();
            }
        }
    }

    /**
     * Builds a new dialog on each call and binds its two buttons to onClick through initDialog.
     */
    private void showDialog() {
        builder = new CustomDialog.Builder(this);
        dialog = builder.create(R.layout.layout_dialog_chat);
        initDialog(dialog);
        dialog.show();
    }

    private void initDialog(CustomDialog dialog) {
        dialogContent = (TextView) dialog.findViewById(R.id.contentView);
        dialogAccept = (Button) dialog.findViewById(R.id.btn_dialog_accept);
        dialogRefuse = (Button) dialog.findViewById(R.id.btn_dialog_refuse);

        dialogAccept.setOnClickListener(this);
        dialogRefuse.setOnClickListener(this);
    }

    /**
     * Single click handler for the toolbar, the POI panel and its six category items; item
     * poiItemN passes category index N.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBt:
                finishActivity();
                break;
            case R.id.zoomInIV:
                aMap.animateCamera(CameraUpdateFactory.zoomIn());
                break;
            case R.id.zoomOutIV:
                aMap.animateCamera(CameraUpdateFactory.zoomOut());
                break;
            case R.id.locationIV:
                refreshLocation();
                break;
            case R.id.poiIV:
                // The flag is flipped here, and hidePoiLayout also clears it, so after the panel
                // is closed by the close button or its backdrop the next poiIV tap opens it again.
                isShowPoi = !isShowPoi;
                if (isShowPoi)
                    showPoiLayout();
                else
                    hidePoiLayout();
                break;
            case R.id.trafficIV:
                // Toggles the traffic layer and mirrors the new state into the button's selected
                // state.
                aMap.setTrafficEnabled(!aMap.isTrafficEnabled());
                trafficIV.setSelected(aMap.isTrafficEnabled());
                break;
            case R.id.chatIV:
                // Returns to group mode and redraws the stored groups, which replaces any POI
                // markers.
                overlaytModel = OVERLAY_GROUP;
                showGroup();
                break;
            // Tapping the panel's background closes it, the same as the close button.
            case R.id.poiLayout:
            case R.id.poiClose:
                hidePoiLayout();
                break;
            case R.id.poiItem0:
                onPoiItemClick(0);
                break;
            case R.id.poiItem1:
                onPoiItemClick(1);
                break;
            case R.id.poiItem2:
                onPoiItemClick(2);
                break;
            case R.id.poiItem3:
                onPoiItemClick(3);
                break;
            case R.id.poiItem4:
                onPoiItemClick(4);
                break;
            case R.id.poiItem5:
                onPoiItemClick(5);
                break;
            default:
                break;
        }
    }

    /**
     * Restarts the stopped location client only when no request is running; the spinner replaces
     * the locate button until onLocationChanged answers with a position or an error.
     * mlocationClient must already exist, which activate ensures while the location layer is on.
     */
    private void refreshLocation() {
        if (!isLocing) {
            isLocing = true;
            locationIV.setVisibility(View.GONE);
            refreshIV.setVisibility(View.VISIBLE);
            refreshAnimator.start();
            mlocationClient.startLocation();
        }
    }

    /**
     * Swaps the toolbar menu for the POI category panel.
     */
    private void showPoiLayout() {
        menuLayout.setVisibility(View.GONE);
        poiLayout.setVisibility(View.VISIBLE);
        ScaleAnimation animation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF,
                0.0f);
        animation.setDuration(400);
    }

    /**
     * Clears isShowPoi and swaps the category panel back to the toolbar menu.
     */
    private void hidePoiLayout() {
        isShowPoi = false;
        menuLayout.setVisibility(View.VISIBLE);
        poiLayout.setVisibility(View.GONE);
        ScaleAnimation animation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        animation.setDuration(400);
    }

    /**
     * Returning true consumes the click, so the map's default marker handling is skipped and the
     * info window is opened explicitly below. For a POI marker the previous selection gets
     * normalIcon back before the new one gets clickIcon and its detail panel; group markers keep
     * their avatar.
     */
    @Override
    public boolean onMarkerClick(final Marker marker) {
        // The own-position marker carries no object and opens nothing.
        if (marker.getObject() == null) {
            return true;
        }
        switch (overlayOf(marker)) {
            case OVERLAY_POI:
                if (clickMarker != null)
                    clickMarker.setIcon(resToBit(normalIcon));
                marker.setIcon(resToBit(clickIcon));
                // 点击marker 切换为选中图标
                showMarkerDetails(marker);
                break;
        }
        // Any marker with an object, POI or group, becomes clickMarker, which goNavi and
        // onMapClick read later.
        clickMarker = marker;

        //显示infowindow
        clickMarker.showInfoWindow();
        return true;
    }

    /**
     * Called by the map when its location layer turns on. The client is created only once; its
     * options ask for continuous high-accuracy results every 5000 ms, but onLocationChanged stops
     * the client after each result, so each start yields one answer.
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        onLocationChangedListener = listener;
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            mlocationClient.setLocationListener(this);
            mLocationOption.setLocationMode(AMapLocationMode.Hight_Accuracy);
            mLocationOption.setInterval(5 * 1000);
            mLocationOption.setOnceLocation(false);
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();
        }
    }

    /**
     * Stops and destroys the client and drops the map's listener; a later activate builds a new
     * client.
     */
    @Override
    public void deactivate() {
        onLocationChangedListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    /**
     * Confirm in the GPS dialog opens the system location settings; when no activity handles that
     * action the exception is only printed.
     */
    @Override
    public void onConfirmBtClick() {
        Intent GPSIntent = new Intent();
        GPSIntent.setAction("android.settings.LOCATION_SOURCE_SETTINGS");
        GPSIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(GPSIntent);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onCancelBtClick() {
    }

    /**
     * Each callback first clears isLocing and stops the client. Error code 0 is success: the
     * spinner stops and the position fields, camera, map location layer and own marker all move to
     * the new location, and the first success also zooms to 16 and loads nearby groups. Any other
     * code restores the locate button and shows the error text.
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        isLocing = false;
        mlocationClient.stopLocation();
        if (amapLocation != null) {
            this.amapLocation = amapLocation;
            switch (amapLocation.getErrorCode()) {
                case 0:
                    // The map update needs the map's listener, which deactivate sets to null; the
                    // success toast below shows either way.
                    if (onLocationChangedListener != null
                            && amapLocation != null) {
                        if (amapLocation != null
                                && amapLocation.getErrorCode() == 0) {
                            if (refreshAnimator != null)
                                refreshAnimator.cancel();
                            refreshIV.setVisibility(View.GONE);
                            locationIV.setVisibility(View.VISIBLE);
                            latitude = amapLocation.getLatitude();
                            longitude = amapLocation.getLongitude();
                            aMap.animateCamera(CameraUpdateFactory
                                    .changeLatLng(new LatLng(latitude,
                                            longitude)));
                            onLocationChangedListener
                                    .onLocationChanged(amapLocation);
                            marker.setPosition(new LatLng(amapLocation
                                    .getLatitude(), amapLocation.getLongitude()));
                            // Turns the own-location icon to the camera's current bearing.
                            float bearing = aMap.getCameraPosition().bearing;
                            aMap.setMyLocationRotateAngle(bearing);
                            if (firstLoc) {
                                firstLoc=false;
                                aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
                                getGroup();
                            }
                        }
                    }
                    showMsg("定位成功！");
                    break;
                default:
                    // The spinner gives the locate button back, to try again.
                    if (refreshAnimator != null)
                        refreshAnimator.cancel();
                    refreshIV.setVisibility(View.GONE);
                    locationIV.setVisibility(View.VISIBLE);
                    showMsg(amapLocation.getErrorInfo());
                    Log.e("error:", amapLocation.getErrorInfo());
                    break;
            }
        }
    }

    /**
     * Loads groups near the current position. The result is stored in groupObjects in either mode
     * but drawn at once only in group mode; in POI mode it waits until the chat button calls
     * showGroup.
     */
    private void getGroup() {
        NearbyUtilsFactory.getNearbyUtilsInstance(this).getNearbyGroup(latitude, longitude, new GetListener(){
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onEnd() {
                super.onEnd();
            }

            @Override
            public void onGetMyGroupSuccess(List<GroupObject> groups) {
                super.onGetMyGroupSuccess(groups);
                groupObjects=groups;
                if(overlaytModel==OVERLAY_GROUP){
                    showGroup();
                }
            }

            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
            }
        });
    }

    /**
     * Clears every marker, closes both panels and re-adds the own marker. Without a known position
     * it requests a new location instead; otherwise each group's marker is built on its own thread
     * and added on the UI thread.
     */
    private void showGroup() {
        aMap.clear();
        markerDetailsLayout.setVisibility(View.GONE);
        hideMarkerNumLayout();
        showMyLoc();
        if(latitude!=0&&longitude!=0){
        aMap.animateCamera(CameraUpdateFactory
                .changeLatLng(new LatLng(latitude,
                        longitude)));
        if(groupObjects!=null&&groupObjects.size()>0){
            // Each call raises groupShowing and its threads keep their own number: a second call
            // makes groupShowing 2, so markers still pending from the first call, holding 1, are
            // dropped.
            final int showing = ++groupShowing;
            for(final GroupObject groupObject:groupObjects){
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final MarkerOptions option = new MarkerOptions();
                        option.position(new LatLng(
                                groupObject.getLatitude(), groupObject
                                .getLongitude()));
                        // Inflating the marker view and loading the avatar run on the worker
                        // thread, so the synchronous image load in getGroupMarker does not hold up
                        // the UI thread.
                        option.icon(BitmapDescriptorFactory.fromBitmap(PublicFunction.getViewBitmap
                                (getGroupMarker(groupObject.getLogo()))));

                        // Title holds the group name and snippet the member count; getInfoWindow
                        // reads both back for group markers.
                        option.title(groupObject.getName()).snippet(groupObject.getMemberCount());
                        // The marker goes on the map on the UI thread, and only while the groups
                        // of this showing are still shown.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (overlaytModel == OVERLAY_GROUP && showing == groupShowing) {
                                    Marker marker = aMap.addMarker(option);
                                    // Attaching the group object makes overlayOf treat this as a
                                    // group marker and lets onInfoWindowClick open that group.
                                    marker.setObject(groupObject);
                                }
                            }
                        });
                    }
                }).start();
            }
        }
        }else{
            // With no position yet a new location is requested; if one is already running,
            // refreshLocation does nothing.
            refreshLocation();
        }
    }

    /**
     * Builds the avatar pin view: the logo is loaded synchronously through imageLoader with the
     * application's display options, and the default photo is used when the URL is null or empty.
     */
    @SuppressLint("InflateParams")
    private View getGroupMarker(String avatarUrl) {
        View markerView = getLayoutInflater().inflate(R.layout.social_marker,
                null);
        LinearLayout markerLayout = (LinearLayout) markerView
                .findViewById(R.id.markerLayout);
        ImageView imageView = (ImageView) markerView
                .findViewById(R.id.socialAvatar);
        markerLayout.setBackgroundResource(R.drawable.coordinate_new);
        if (!TextUtils.isEmpty(avatarUrl)) {
            imageView.setImageBitmap(imageLoader.loadImageSync(
                    avatarUrl,
                    MyRadioApplication.getInstance().getDisplayImageOptions()));
        } else {
            imageView.setImageResource(R.drawable.default_photo);
        }

        return markerView;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // A sign-in made from this screen counts when it comes back.
        checkLogined();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * Saves the last position, narrowed to float, before the map is destroyed; a position of 0 is
     * saved too, and initMap then treats it as unknown at the next start.
     */
    @Override
    protected void onDestroy() {
        PreferenceUtilsFactory.getPreferenceUtilsInstance(this).saveFloat(
                MY_LATITUDE, (float) latitude);
        PreferenceUtilsFactory.getPreferenceUtilsInstance(this).saveFloat(
                MY_LONGITUDE, (float) longitude);
        super.onDestroy();
        mapView.onDestroy();
    }

    /**
     * Asks for at most 20 items on page 0 within 10000 m of the current position; the query is
     * kept in a field so onPoiSearched can drop answers to an older query. Without a known
     * position no search is sent, but the panel is still closed.
     */
    protected void poiSearch(String keyWord) {
        int currentPage = 0;
        query = new PoiSearch.Query(keyWord, "", cityStr);// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
        query.setPageSize(20);// 设置每页最多返回多少条poiitem
        query.setPageNum(currentPage);// 设置查第一页
        if (latitude != 0 && longitude != 0) {
            poiSearch = new PoiSearch(this, query);
            poiSearch.setOnPoiSearchListener(this);
            poiSearch.setBound(new SearchBound(new LatLonPoint(latitude,
                    longitude), 10000, true));
            poiSearch.searchPOIAsyn();

        }
        hidePoiLayout();
    }

    /**
     * Handles only result code 1000 with a result for the current query. A non-empty list removes
     * the old overlay, clears every marker including groups, draws the results with normalIcon,
     * fits the camera to them and re-adds the own marker; an empty list leaves the map unchanged.
     */
    @Override
    public void onPoiSearched(PoiResult result, int rcode) {
        if (rcode == 1000) {
            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                if (result.getQuery().equals(query)) {// 是否是同一条
                    poiResult = result;
                    poiItems = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始
                    List<SuggestionCity> suggestionCities = poiResult
                            .getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会返回建议城市
                    if (poiItems != null && poiItems.size() > 0) {
                        if (poiOverlay != null) {
                            poiOverlay.removeFromMap();
                        }
                        aMap.clear();
                        poiOverlay = new MyPoiOverlay(this, aMap, poiItems);
                        poiOverlay.setIconRes(normalIcon);
                        poiOverlay.addToMap();
                        poiOverlay.zoomToSpan();

                        showMyLoc();// 显示当前位置的标志
                    } else if (suggestionCities != null
                            && suggestionCities.size() > 0) {
                    }
                }
            }
        }
    }

    /**
     * Adds a new own-position marker at the stored position; needed after each aMap.clear, which
     * removes all markers. It carries no object, so onMarkerClick ignores it.
     */
    private void showMyLoc() {
        aMap.addMarker(new MarkerOptions()
                .anchor(0.5f, 0.5f)
                .icon(resToBit(R.drawable.icon_b_location))
                .period(50).position(new LatLng(latitude, longitude)));
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int resultCode) {
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Tapping empty map un-highlights the selected POI, closes its info window and hides the
        // detail panel. A group marker keeps its avatar.
        if (clickMarker != null) {
            if (overlayOf(clickMarker) == OVERLAY_POI) {
                clickMarker.setIcon(resToBit(normalIcon));
            }
            clickMarker.hideInfoWindow();
        }
        hideMarkerDetails();
    }

    /**
     * 根据POI关键词搜索附近信息
     *
     * @param position POI类别的位置
     */
    public void onPoiItemClick(int position) {
        // position must be 0 to 5; it picks the keyword and both icons, and the keyword is
        // searched with the prefix "汽车", e.g. position 1 searches "汽车加油站".
        showMsg("正在搜索");
        hideMarkerDetails();
        // Switching to POI mode before searching also stops group markers still being built from
        // being added.
        overlaytModel = OVERLAY_POI;
        poiKey = poiKeys[position];
        clickIcon = clickIcons[position];
        normalIcon = normalIcons[position];
        poiSearch("汽车" + poiKey);
    }

    /**
     * 根据POI关键词搜索附近信息
     */
    @Override
    public void OnClick(int position) {
        // Same selection as onPoiItemClick for the grid adapter's callback, without the toast or
        // closing the detail panel.
        overlaytModel = OVERLAY_POI;
        poiKey = poiKeys[position];
        clickIcon = clickIcons[position];
        normalIcon = normalIcons[position];
        poiSearch("汽车" + poiKey);
    }

    /**
     * Picks the object from the first playlist entry only: a Category gives its track at position,
     * a Radio gives its first program or, without a program list, a program built from the radio's
     * live URL. The action then follows the player state: idle or a different track plays, the
     * same paused track resumes, the same track otherwise pauses.
     */
    private void play(int position) {
        MyRadioApplication.getInstance().setViewPosition(position);
        if (playList.get(0) instanceof Category) {
            curPlayObject = ((Category) playList.get(0)).getTrackList().get(
                    position);
        } else {
            List<RadioProgram> programList = ((Radio) playList.get(0))
                    .getRadioProgramList();
            if (programList != null) {
                curPlayObject = programList.get(0);// 电台节目列表
            } else {
                Radio radio = (Radio) playList.get(0);
                curPlayObject = new RadioProgram(radio.getId(),
                        radio.getName(), radio.getLiveUrl(),
                        radio.getCoverUrl());
            }
        }

        String action;
        PlayerStatus status = MyRadioApplication.getInstance()
                .getPlayerStatus();
        if (status == PlayerStatus.IDLE) {
            action = "play";
        } else {
            int playingTrackId = MyRadioApplication.getInstance()
                    .getPlayingTrackId();
            if (curPlayObject.getId() != playingTrackId) {
                action = "play";
            } else if (status == PlayerStatus.PAUSING) {
                action = "resume";
            } else {
                action = "pause";
            }
        }

        // Online, a new play also records the object id and sends a stat event labelled
        // category-track. Offline, pause and resume still reach the service, but play is refused
        // with a toast.
        if (WebUtil.isConnected(this)) {
            if (action.equals("play"))// 直接播放
            {
                MyRadioApplication.getInstance().setPlayingCategoryId(
                        curPlayObject.getId()); // 记录当前播放的专辑id
                String categoryName = curPlayObject.getCategoryName();
                String trackName = curPlayObject.getPlayObjectName();
                StatService.onEvent(this, "playingNormally", categoryName
                        + "-" + trackName);
            }
            startPlayerService(action);
        } else {
            if (!action.equals("play")) {
                startPlayerService(action);
            } else// 无可用网络连接
            {
                Toast.makeText(this, "没有可用的网络连接，请稍后再试", Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    /**
     * Every player command reaches PlayerService as the intent's action string.
     */
    private void startPlayerService(String action) {
        Intent intent = new Intent(this, PlayerService.class);
        intent.setAction(action);
        startService(intent);
    }

    /**
     * Shows the result count banner in place of the detail panel.
     */
    private void showMarkerNumLayout(String key, int markerNum) {
        markerDetailsLayout.setVisibility(View.GONE);
        markerNumLayout.setVisibility(View.VISIBLE);
        markerNumTv.setText("共找到\"" + key + "\"相关结果" + markerNum + "个");
    }

    private void hideMarkerNumLayout() {
        markerNumLayout.setVisibility(View.GONE);
    }

    private void showMarkerDetails(Marker marker) {
        // Called only for a POI marker, whose object is a PoiItem.
        PoiItem poiItem = (PoiItem) marker.getObject();
        View view = null;
        view = LayoutInflater.from(this).inflate(
                R.layout.arround_markder_detail, null);
        TextView name = (TextView) view.findViewById(R.id.name);
        TextView distance = (TextView) view.findViewById(R.id.distance);
        TextView address = (TextView) view.findViewById(R.id.address);
        final TextView phone = (TextView) view.findViewById(R.id.phone);

        name.setText(poiItem.getTitle());
        address.setText(poiItem.getSnippet());
        LatLng startLatlng = new LatLng(latitude, longitude);
        LatLng endLatlng = new LatLng(poiItem.getLatLonPoint().getLatitude(), poiItem.getLatLonPoint()
                .getLongitude());
        // Straight-line distance in metres from the stored position. Above 999 m it is shown in km
        // after PublicFunction.decimal(f / 1000, 100), e.g. 1534 m passes 1.534; otherwise the
        // metres are truncated, e.g. 250.7 becomes 250m.
        float f = AMapUtils.calculateLineDistance(startLatlng,
                endLatlng);
        String dis;
        if (f > 999) {
            f = PublicFunction.decimal(f / 1000, 100);
            dis = "距离：" + f + "km";
        } else {
            dis = "距离：" + (int) f + "m";
        }
        distance.setText(dis);
        // Tapping the address starts navigation to clickMarker, which onMarkerClick sets right
        // after calling this method.
        address.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goNavi();
            }
        });
        String telNum = poiItem.getTel();
        if (!TextUtils.isEmpty(telNum)) {
            phone.setVisibility(View.VISIBLE);
            // When several numbers are joined by ';' only the first is shown and dialled.
            if (telNum.contains(";"))
                telNum = telNum.split(";")[0];
            phone.setText(telNum);
            phone.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone.getText()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });
        } else {
            phone.setText("");
            phone.setVisibility(View.GONE);
        }

        // The panel holds one detail view at a time; the slide-up animation runs only when it was
        // hidden, so moving between POIs swaps the content without animating.
        markerDetailsLayout.removeAllViews();
        markerDetailsLayout.addView(view);
        if (markerDetailsLayout.getVisibility() == View.GONE) {
            markerDetailsLayout.setVisibility(View.VISIBLE);
            TranslateAnimation animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                    0f, Animation.RELATIVE_TO_SELF, 1,
                    Animation.RELATIVE_TO_SELF, 0f);
            animation.setDuration(250);
            markerDetailsLayout.setAnimation(animation);
        }
    }

    /**
     * Slides the panel down out of view only when it is visible, so repeated calls do nothing.
     */
    private void hideMarkerDetails() {
        if (markerDetailsLayout.getVisibility() == View.VISIBLE) {
            markerDetailsLayout.setVisibility(View.GONE);
            TranslateAnimation animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                    0f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 1);
            animation.setDuration(250);
            markerDetailsLayout.setAnimation(animation);
        }
    }

    @Override
    public View getInfoWindow(Marker marker) {
        View view = null;
        // The layout depends on the marker's kind. Returning a view here replaces the whole info
        // window.
        switch (overlayOf(marker)) {
            case OVERLAY_POI:
                view = LayoutInflater.from(this).inflate(
                        R.layout.arround_info_window, null);
                TextView name = (TextView) view.findViewById(R.id.name);

                PoiItem poiItem = (PoiItem) marker.getObject();
                name.setText(poiItem.getTitle());
                break;
            // Group markers read name and member count from the title and snippet set in
            // showGroup.
            case OVERLAY_GROUP:
                view = getLayoutInflater().inflate(
                        R.layout.social_group_infowindow, null);
                String groupName = marker.getTitle();
                TextView nameView = (TextView) view
                        .findViewById(R.id.groupNameView);
                nameView.setText(groupName);

                String groupNum = marker.getSnippet();
                TextView numView = (TextView) view
                        .findViewById(R.id.groupNumView);
                numView.setText("群成员" + groupNum + "人");
                break;
        }
        return view;
    }

    /**
     * A marker's kind follows its object: a PoiItem is a POI marker, anything else a group marker,
     * also while a POI search has not yet replaced the group markers.
     */
    private int overlayOf(Marker marker) {
        return marker.getObject() instanceof PoiItem ? OVERLAY_POI : OVERLAY_GROUP;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    /**
     * Decodes the drawable into a new bitmap on each call; used for the own-position and POI
     * selection icons.
     */
    public BitmapDescriptor resToBit(int res) {
        return BitmapDescriptorFactory.fromBitmap(BitmapFactory
                .decodeResource(getResources(), res));
    }

    /**
     * A POI window starts navigation. A group window opens that group when logged in; otherwise
     * action is set to 1 and sign-in opens, and onResume re-reads the login state on return so the
     * next click goes through.
     */
    @Override
    public void onInfoWindowClick(final Marker marker) {
        switch (overlayOf(marker)) {
            case OVERLAY_POI:
                goNavi();
                break;
            case OVERLAY_GROUP:
                if (isLogined) {
                    groupObject = (GroupObject) marker.getObject();
                    jumpAction();
                } else {
                    action = 1;
                    startActivity(new Intent(this, SignInActivity.class));
                }
                break;
        }
    }

    /**
     * The creator always gets the chat with creator true; another user gets the chat when already
     * in the member list, otherwise the group detail screen. user and groupObject must be set, and
     * the result returns under REQUEST_FROM_MAP.
     */
    private void jumpAction() {
        Intent intent = new Intent();
        intent.putExtra("groupData", groupObject);
        if (groupObject.getCreatorId().equals(user.getMemberId())) {
            intent.putExtra("creator", true);
            intent.setClass(this, GroupChatActivity.class);
        } else {
            if (queryIsExistGroup()) {
                intent.setClass(this, GroupChatActivity.class);
            } else {
                intent.setClass(this, GroupDetailActivity.class);
            }
        }
        startActivityForResult(intent, REQUEST_FROM_MAP);
    }

    /**
     * True only when the current user's member id equals some member's user id; a null group or an
     * empty member list gives false.
     */
    private boolean queryIsExistGroup() {
        if (groupObject != null && groupObject.getMembers().size() > 0)
            for (GroupMember groupMember : groupObject.getMembers()) {
                if (user.getMemberId().equals(groupMember.getUserId())) {
                    return true;
                }
            }
        return false;
    }

    private void goNavi() {
        // Navigation runs from the current position to the last clicked marker, so clickMarker
        // must be set. NaviUtil starts the route from the application's last known position,
        // plans it and opens CarDriveNavi, as SocialMap does.
        LatLng latLng = clickMarker.getPosition();
        NaviUtil.getInstance().goNaviActivity(this, new NaviLatLng(latLng.latitude,
                latLng.longitude), ToNaviEnum.SOCIAL_MAP);
    }
}
