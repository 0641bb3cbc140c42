/*
 * Shows a map centred on a one-shot location fix and draws either nearby chat groups or the
 * results of a POI category search, never both at once. onCreate reads the login state, registers
 * the receiver for the SDKCoreHelper connect broadcast, starts that SDK when logged in, sets up
 * the map (which makes AMap call activate and start locating), then handles an invite code from
 * the launching intent. latitude/longitude hold the last fix, with 0,0 meaning none yet, and gate
 * posting, group lists and searches. overlaytModel, clickMarker and the two icon fields tie marker
 * clicks, info windows and map taps together. Steps that need login are parked in action and run
 * once by the receiver after the SDK connects.
 */
package fm.taolue.letu.activity;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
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
import com.baidu.mobstat.StatService;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECInitParams;

import fm.taolue.letu.R;
import fm.taolue.letu.amap.MyPoiOverlay;
import fm.taolue.letu.drivingmode.BackgroundUtil;
import fm.taolue.letu.drivingmode.NaviUtil;
import fm.taolue.letu.drivingmode.ToNaviEnum;
import fm.taolue.letu.factory.FileUtilsFactory;
import fm.taolue.letu.factory.PreferenceUtilsFactory;
import fm.taolue.letu.factory.UserUtilsFactory;
import fm.taolue.letu.listener.DialogButtonClickListener;
import fm.taolue.letu.my.SignInActivity;
import fm.taolue.letu.nearby.GetListener;
import fm.taolue.letu.nearby.GroupMember;
import fm.taolue.letu.nearby.GroupObject;
import fm.taolue.letu.nearby.NearbyUtilsFactory;
import fm.taolue.letu.social.GetSocialPostListener;
import fm.taolue.letu.social.SocialMsgObject;
import fm.taolue.letu.social.SocialPostUtilsFactory;
import fm.taolue.letu.talk.GroupChatActivity;
import fm.taolue.letu.talk.GroupDetailActivity;
import fm.taolue.letu.talk.MyGroupActivity;
import fm.taolue.letu.user.LoginListener;
import fm.taolue.letu.user.LoginUtils;
import fm.taolue.letu.user.User;
import fm.taolue.letu.user.WeiboLogin;
import fm.taolue.letu.user.WeixinLogin;
import fm.taolue.letu.util.Constant;
import fm.taolue.letu.util.MyRadioApplication;
import fm.taolue.letu.util.NetUtils;
import fm.taolue.letu.util.PublicFunction;
import fm.taolue.letu.widget.CustomDialog;
import fm.taolue.letu.widget.LoginPopupWindow;
import fm.taolue.letu.widget.MyCustomDialog;
import fm.taolue.letu.widget.QuitEditDialog;
import fm.taolue.letu.ytxcore.SDKCoreHelper;

import java.util.ArrayList;
import java.util.List;

import org.cylenor.sdk.device.Device;
import org.cylenor.sdk.network.WebUtil;

/**
 * Registers itself for every map callback it implements; because setUpMap passes this to
 * setLocationSource, AMap drives activate and deactivate.
 */
public class SocialMap extends BaseActivity implements LocationSource,
		AMapLocationListener, AMap.OnMarkerClickListener, View.OnClickListener,
		LoginPopupWindow.LoginPopupWindowListener, DialogButtonClickListener,
		AMap.InfoWindowAdapter, AMap.OnInfoWindowClickListener,
        PoiSearch.OnPoiSearchListener, AMap.OnMapClickListener,
		AMap.OnCameraChangeListener {

	/**
	 * Its background is reapplied on each onResume through BackgroundUtil.
	 */
	private RelativeLayout contentLayout;
	private MapView mapView;
	private AMap aMap;
	/**
	 * flashIV and locationIV both start a new fix through refreshLocation; flashIV is also the
	 * view the spinner animation rotates.
	 */
	private ImageView backBtn, socialPost, flashIV, trafficIV, chatIV,
			zoomOutIV, zoomInIV, locationIV, groupListView, poiIV;
	/**
	 * marker is the location marker added in setUpMap and moved on each fix. clickMarker is the
	 * last marker tapped: goNavi takes its position as the destination, and onMarkerClick and
	 * onMapClick restore its icon.
	 */
	private Marker marker, clickMarker;
	private LinearLayout markerNumLayout, mapButtonLayout, menuLayout;
	private LinearLayout poiItem0, poiItem1, poiItem2, poiItem3, poiItem4,
			poiItem5;
	private RelativeLayout poiLayout;
	private LinearLayout poiGridLayout;
	private GridView poiGrid;
	private ImageView poiClose;
	private LinearLayout markerDetailsLayout;
	private MyPoiOverlay poiOverlay;// poi图层
	private List<PoiItem> poiItems;// poi数据
	private PoiResult poiResult; // poi返回的结果
	private PoiSearch poiSearch;
	private LoginPopupWindow loginPopupWindow;

	private CustomDialog.Builder builder;
	private CustomDialog dialog;
	private TextView dialogContent;
	private Button dialogAccept;
	private Button dialogRefuse;
	private String groupCode;
	private User user;
	private GroupObject groupObject;
	private ImageView groupAvatar;
	private static final int CIRCLE_REQUEST = 2;
	/**
	 * These request codes are distinct so onActivityResult can tell the returning screens apart.
	 */
	private static final int LOGIN_REQUEST = 3;
	private static final int POST_REQUEST = 1;
	/**
	 * Used as both the preference key and the dialog tag; while the stored boolean is true,
	 * checkGps shows no prompt.
	 */
	private static final String OPEN_GPS_SETTING = "open_gps_setting";

    private RelativeLayout newMsgLayout;
    /**
     * Mirrors the application-wide new-message flag that handleSocialMsg writes back.
     */
    private boolean hasNewMsg;

    /**
     * Used as the request code for the group chat and group detail screens, and also accepted as a
     * result code from them.
     */
    private static final int REQUEST_FROM_MAP = 10;

	private static final int MYGROUP_REQUEST = 11;

	private boolean isLogined;

	/**
	 * Filled from each successful fix and saved across recreation. A value of 0 for either means
	 * no fix, so postCircle, jump2MyGroup, poiSearch and showGroup check that both are nonzero.
	 */
	private double latitude, longitude;// 纬度,经度

	/**
	 * Passed as the city of each POI query; the query is also bounded by a 10 km circle around the
	 * fix.
	 */
	private String cityStr;// 所在城市的名字

	private ArrayList<MarkerOptions> makerList;// marker列表

	/**
	 * Spins flashIV while a fix is pending; onLocationChanged cancels it whatever the outcome.
	 */
	private ObjectAnimator locationAnimator;

	/**
	 * overlaytModel decides which markers are drawn. Marker clicks, info windows and info-window
	 * clicks follow the kind of the marker's object.
	 */
	private final int OVERLAY_POI = 0, OVERLAY_GROUP = 1;
	private boolean isShowPoi;
	/**
	 * clickIcon and normalIcon are set together in onPoiItemClick from the same index, so a tapped
	 * POI marker can switch between the highlighted and plain icon of its category.
	 */
	private int overlaytModel = OVERLAY_GROUP, clickIcon, normalIcon;// 地图覆盖物的类型
	/**
	 * poiImgs, poiKeys, clickIcons and normalIcons are parallel, indexed 0 to 5 by the poiItem
	 * views, and must keep the same length and order.
	 */
	private final int[] poiImgs = new int[] { R.drawable.button_parking,
			R.drawable.button_gas, R.drawable.button_4s,
			R.drawable.button_clean, R.drawable.button_maintenance,
			R.drawable.button_service, };
	/**
	 * Search keywords; onPoiItemClick appends " 汽车" to the chosen one, so index 2 searches "4S店
	 * 汽车".
	 */
	private final String[] poiKeys = new String[] { "停车场", "加油站", "4S店",
			"洗车", "保养", "维修", };
	private PoiSearch.Query query;
	private String poiKey;
	private final int[] clickIcons = { R.drawable.icon_parking_hover,
			R.drawable.icon_gas_hover, R.drawable.icon_4s_hover,
			R.drawable.icon_clean_hover, R.drawable.icon_maintenance_hover,
			R.drawable.icon_service_hover };
	private final int[] normalIcons = { R.drawable.icon_parking,
			R.drawable.icon_gas1, R.drawable.icon_4s, R.drawable.icon_clean,
			R.drawable.icon_maintenance, R.drawable.icon_service };
	MyLocationStyle myLocationStyle;
	/**
	 * Set in activate and cleared in deactivate; whether it is null decides which branch of
	 * onLocationChanged runs.
	 */
	private LocationSource.OnLocationChangedListener mListener;
	/**
	 * Created by activate, or lazily by refreshLocation when none exists; deactivate destroys and
	 * nulls it on every pause and destroy, so the next refresh builds a new client.
	 */
	private AMapLocationClient locationClient = null;
	private AMapLocationClientOption locationOption = null;
	private UiSettings mUiSettings;// 定义一个UiSettings对象
	private boolean isEnabledTraffic = false;

	/**
	 * Replaced by each successful nearby-group fetch and read by showGroup.
	 */
	private List<GroupObject> groupObjects;
	/**
	 * Generation counter for showGroup. Each call takes ++groupShowing; worker threads drop their
	 * marker if a newer call has started. Two quick fetches capture 1 and 2, and a late thread
	 * from the first sees 2 and adds nothing.
	 */
	private int groupShowing;// 第几次显示群组，早先一次的群组标志不再上图

	/**
	 * Pending step: 1 opens the tapped group, 2 opens my groups, 3 runs the invite flow, -1 is
	 * none. Set before sending the user to sign in, run by receiver, cleared when sign-in is
	 * cancelled.
	 */
	private int action = -1;// 记录用户操作，用于登录页回调时区分

	/**
	 * Set only by receiver, when the connect state is success and the error extra is 200.
	 */
	private boolean ytxLogined = false;// 容联云通讯是否已经登陆

	/**
	 * Set once the invited group has been fetched; autoJoinAction needs it and ytxLogined both
	 * true.
	 */
	private boolean inviteInitialized = false;// 根据群ID获取群信息

	/**
	 * Listens only for the SDK connect action registered in registerReceiver; a successful connect
	 * is the point where a parked action can run.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The error extra defaults to -1 when the broadcast carries none.
			int errordCode = intent.getIntExtra("error", -1);
			if ("com.yuntongxun.Intent_Action_SDK_CONNECT"
					.equals(intent.getAction())) {
				// Both the SDK state and the broadcast code must report success; any other connect
				// result leaves the parked action in place.
				if ((SDKCoreHelper.getConnectState() == ECDevice.ECConnectState.CONNECT_SUCCESS)
						&& (errordCode == 200)) {
					ytxLogined = true;
					// A parked action runs once.
					int pending = action;
					// The action is cleared before dispatch so a second success broadcast cannot
					// repeat it; autoJoinAction can park 3 again itself when the invite group has
					// not arrived.
					action = -1;
					switch (pending) {
					case 1:
						jumpAction();
						break;
					case 2:
						jump2MyGroup();
						break;
					case 3:
						autoJoinAction();
						break;
					default:
						break;
					}
				}
			} else {
				if (errordCode == -1) {
					showMsg("注册参数错误");
				}
			}
		}
	};

	/**
	 * Order matters: checkLogined fills isLogined and user before initAndLoginYTX uses them and
	 * before setUpMap picks the location icon by gender; the receiver is registered before the SDK
	 * starts so its connect broadcast is caught; the invite code is handled last.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.social_map);
		ShareSDK.initSDK(this);
		initView(savedInstanceState);
		// 获取用户登陆信息
		checkLogined();
		// 注册容联云
		registerReceiver();
		initAndLoginYTX();
		checkGps();
		// 初始化地图
		initMap();
		checkGroupCode();
	}

	/**
	 * init view
	 */
	private void initView(Bundle savedInstanceState) {
		// 地图父布局
		contentLayout = (RelativeLayout) findViewById(R.id.contentLayout);
		mapView = (MapView) findViewById(R.id.map);
		// The MapView must get its onCreate with the saved state before initMap calls getMap.
		mapView.onCreate(savedInstanceState);// 此方法必须重写

        backBtn = (ImageView) findViewById(R.id.backBt);
        backBtn.setOnClickListener(this);
        socialPost = (ImageView) findViewById(R.id.socialPost);
        socialPost.setOnClickListener(this);
        newMsgLayout = (RelativeLayout) findViewById(R.id.newMsgLayout);
        newMsgLayout.setOnClickListener(this);
		flashIV = (ImageView) findViewById(R.id.flashIV);
		flashIV.setOnClickListener(this);
		trafficIV = (ImageView) findViewById(R.id.trafficIV);
		trafficIV.setOnClickListener(this);
		chatIV = (ImageView) findViewById(R.id.chatIV);
		chatIV.setOnClickListener(this);
		zoomOutIV = (ImageView) findViewById(R.id.zoomOutIV);
		zoomOutIV.setOnClickListener(this);
		zoomInIV = (ImageView) findViewById(R.id.zoomInIV);
		zoomInIV.setOnClickListener(this);
		locationIV = (ImageView) findViewById(R.id.locationIV);
		locationIV.setOnClickListener(this);

		groupListView = (ImageView) findViewById(R.id.groupListView);
		groupListView.setOnClickListener(this);
		poiIV = (ImageView) findViewById(R.id.poiIV);
		menuLayout = (LinearLayout) findViewById(R.id.menuLayout);
		poiLayout = (RelativeLayout) findViewById(R.id.poiLayout);
		poiGrid = (GridView) findViewById(R.id.poiGrid);
		poiClose = (ImageView) findViewById(R.id.poiClose);
		markerDetailsLayout = (LinearLayout) findViewById(R.id.markerDetailLayout);
		mapButtonLayout = (LinearLayout) findViewById(R.id.mapButtonLayout);
		poiGridLayout = (LinearLayout) findViewById(R.id.poiGrid_layout);
		markerNumLayout = (LinearLayout) findViewById(R.id.markerNumLayout);

		poiItem0 = (LinearLayout) findViewById(R.id.poiItem0);
		poiItem1 = (LinearLayout) findViewById(R.id.poiItem1);
		poiItem2 = (LinearLayout) findViewById(R.id.poiItem2);

		poiItem3 = (LinearLayout) findViewById(R.id.poiItem3);
		poiItem4 = (LinearLayout) findViewById(R.id.poiItem4);
		poiItem5 = (LinearLayout) findViewById(R.id.poiItem5);
		poiLayout.setOnClickListener(this);
		poiClose.setOnClickListener(this);
		poiIV.setOnClickListener(this);

		poiItem0.setOnClickListener(this);
		poiItem1.setOnClickListener(this);
		poiItem2.setOnClickListener(this);
		poiItem3.setOnClickListener(this);
		poiItem4.setOnClickListener(this);
		poiItem5.setOnClickListener(this);
	}

	/**
	 * 获取用户登陆信息
	 */
	private void checkLogined() {
		// user stays null when logged out; getSocialMessage and the login callbacks fill it later.
		isLogined = UserUtilsFactory.getUserUtilsInstance(this).isLogin();
		if (isLogined) {
			user = UserUtilsFactory.getUserUtilsInstance(this).getUser();
		}
	}

	/**
	 * 注册容联云通讯
	 */
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter
				.addAction("com.yuntongxun.Intent_Action_SDK_CONNECT");
		// Unregistered in onDestroy, so the receiver lives as long as the activity.
		registerReceiver(receiver, filter);
	}

    /**
     * 获取朋友圈消息状态
     */
    private void checkNewMsg() {
        // The application-wide flag lets the badge show without a request; only when it is false
        // is page 1 fetched.
        boolean hasNewMsg = MyRadioApplication.getInstance().isHasNewMsg();
        if (hasNewMsg) {
            newMsgLayout.setVisibility(View.VISIBLE);
        } else {
            getSocialMessage();
        }
    }

	/**
	 * 检查GPS
	 */
	private void checkGps() {
		// The prompt appears only while GPS is off and the stored don't-notify flag is false.
		if (!NetUtils.isGpsOpened(this)) {
			boolean dontNotify = PreferenceUtilsFactory
					.getPreferenceUtilsInstance(this)
					.getBoolean(OPEN_GPS_SETTING);
			if (!dontNotify) {
				QuitEditDialog dialog = new QuitEditDialog(this, true,
						OPEN_GPS_SETTING);
				dialog.setMsg("为了准确定位你的位置，乐途会建议你开启GPS定位");
				dialog.setButtonClickListener(this);
				dialog.showDialog(Gravity.NO_GRAVITY, Gravity.NO_GRAVITY);
				int width = Device.getDisplayWidth(this);
				WindowManager.LayoutParams lp = dialog.getWindow()
						.getAttributes();
				// Dialog width is 70% of the display, set after showDialog; a 1080 px wide screen
				// gives 756 px.
				lp.width = (int) (width * 0.7);
				dialog.getWindow().setAttributes(lp);
			}
		}
	}

	/**
	 * 判断是否有群邀请码
	 */
	private void checkGroupCode() {
		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			// The groupCode extra is decoded by PublicFunction.decodeGroupCode before use.
			groupCode = bundle.getString("groupCode");
			Log.d("groupCode", groupCode);
			groupCode = PublicFunction.decodeGroupCode(groupCode);
			Log.d("groupCode", groupCode);
			// The group id is the part before the first "-": a decoded code "123-xyz" gives "123",
			// and a code with no "-" is used whole.
			String groupId = groupCode.split("-")[0];
			// 根据群Id获取群信息
			getOneGroupInfo(groupId);
		}
	}

	/**
	 * 根据群ID，获取群信息
	 * 
	 * @param groupId
	 */
	private void getOneGroupInfo(String groupId) {
		// Fetches the invited group with a loading indicator. On success it stores the group and
		// marks the invite ready; when logged in it tries to join at once, otherwise it parks
		// action 3 and opens sign-in, and the receiver resumes after the SDK connects.
		NearbyUtilsFactory.getNearbyUtilsInstance(SocialMap.this).getOneGroup(
				groupId, new GetListener() {
					@Override
					public void onStart() {
						super.onStart();
						showLoading();
					}

					@Override
					public void onEnd() {
						super.onEnd();
						closeLoading();
					}

					@Override
					public void onFailure(String msg) {
						super.onFailure(msg);
						showMsg("获取群组数据失败");
					}

					@Override
					public void onGetOneGroup(GroupObject group) {
						super.onGetOneGroup(group);
						groupObject = group;
						inviteInitialized = true;
						if (isLogined) {
							autoJoinAction();
						} else {
							action = 3;
							login();
						}
					}
				});
	}

	/**
	 * 获取社交朋友圈消息
	 */
	private void getSocialMessage() {
		// 已经登陆，获取动态
		if (null == user) {
			// Loaded lazily because checkLogined leaves user null when the activity started logged
			// out.
			user = UserUtilsFactory.getUserUtilsInstance(this).getUser();
		}
		if (null != user) {
			// Always asks for page 1; a failure hides the badge and shows the error message.
			SocialPostUtilsFactory.getSocialPostUtilsInstance(this)
					.getMessage(user.getMemberId(), user.getPlatform(),
							1,//每次都获取第一页
							new GetSocialPostListener() {
								@Override
								public void onStart() {
								}

								@Override
								public void onEnd() {
								}

								@Override
								public void onFailure(String msg) {
									showMsg(msg);
									newMsgLayout.setVisibility(View.GONE);
								}

								@Override
								public void onGetMsgSuccess(
										List<SocialMsgObject> msgObjects) {
									handleSocialMsg(msgObjects);
								}
							});
		}
	}

    /**
     * 显示新消息提示
     *
     * @param msgObjects
     */
    private void handleSocialMsg(List<SocialMsgObject> msgObjects) {
        // A non-empty list shows the badge and caches the messages to
        // Constant.SOCIAL_MSG_CACHE_PATH; null or empty hides it. The flag is written back so the
        // next checkNewMsg can skip the request.
        if (null != msgObjects && msgObjects.size() > 0) {
            hasNewMsg = true;
            newMsgLayout.setVisibility(View.VISIBLE);
            // 缓存数据
            FileUtilsFactory.getFileUtilsInstance().saveObject2File(msgObjects,
                    Constant.SOCIAL_MSG_CACHE_PATH);
        } else {
            hasNewMsg = false;
            newMsgLayout.setVisibility(View.GONE);
        }
        MyRadioApplication.getInstance().setHasNewMsg(hasNewMsg);
    }

	/**
	 * 初始化地图
	 */
	private void initMap() {
		// Guarded so a repeat call neither re-fetches the map nor re-registers listeners.
		if (aMap == null) {
			aMap = mapView.getMap();
			mUiSettings = aMap.getUiSettings();// 实例化UiSettings类对象
			mUiSettings.setZoomGesturesEnabled(true);
			mUiSettings.setScrollGesturesEnabled(true);
			setUpMap();
		}
	}

	/**
	 * 设置定位地图显示，并开始定位
	 */
	private void setUpMap() {
		aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
		aMap.setOnMarkerClickListener(this);
		aMap.setOnInfoWindowClickListener(this);
		aMap.setInfoWindowAdapter(this);
		aMap.setOnMapClickListener(this);
		aMap.setOnCameraChangeListener(this);
		// This is the marker that onLocationChanged moves; an aMap.clear removes it, and showMyLoc
		// then adds separate markers instead.
		marker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
				.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.icon_b_location)).period(50));
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		// A gender string ending in "f" picks the other location icon and a red accuracy-circle
		// stroke; a missing user or gender falls to the blue style.
		if (null != user && null != user.getGender()
				&& user.getGender().endsWith("f")) {
			myLocationStyle.myLocationIcon(BitmapDescriptorFactory
					.fromResource(R.drawable.icon_g_location));
			myLocationStyle.strokeColor(Color.RED);
		} else {
			myLocationStyle.myLocationIcon(BitmapDescriptorFactory
					.fromResource(R.drawable.icon_b_location));
			myLocationStyle.strokeColor(Color.BLUE);
		}
		// Fill alpha 50 of 255 makes the accuracy circle about 20% opaque.
		myLocationStyle.radiusFillColor(Color.argb(50, 0, 0, 180));// 设置圆形的填充颜色
		myLocationStyle.strokeWidth(0.1f);// 设置圆形的边框粗细
		aMap.setMyLocationStyle(myLocationStyle);
		aMap.setMyLocationRotateAngle(180);
		// Registering this as the location source, then enabling the location layer, is what makes
		// AMap call activate and start the first fix.
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setZoomControlsEnabled(false);
		aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
		// The fix is saved so the 0,0 checks don't treat a recreated screen as having no location.
		outState.putDouble("latitude", latitude);
		outState.putDouble("longitude", longitude);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// Restored before super so the values are in place before the rest of the restore runs.
		latitude = savedInstanceState.getDouble("latitude");
		longitude = savedInstanceState.getDouble("longitude");
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		StatService.onResume(this);
		// Reapplies the current background to the map's parent layout each time the screen
		// returns.
		BackgroundUtil.getInstance().changeBg(contentLayout);
	}
	
	/**
	 * 初始化容联并登陆
	 */
	private void initAndLoginYTX(){
		// Starts the SDK with a forced login only when a user is logged in; the outcome arrives
		// later as the connect broadcast handled by receiver.
		if (isLogined) {
			SDKCoreHelper.setUser(user);
			SDKCoreHelper.init(ECInitParams.LoginMode.FORCE_LOGIN);
		}
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		mapView.onPause();
		// Stopping the location client on pause means a fix is not delivered while the screen is
		// hidden.
		deactivate();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		deactivate();
		mapView.onDestroy();
		unregisterReceiver(receiver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 显示自定义头像
	 * 
	 * @param avatarUrl
	 * @return
	 */
	@SuppressLint("InflateParams")
	private View getMarkerView(String avatarUrl, MarkerOptions mOptions) {
		// The avatar is loaded synchronously with loadImageSync, so this blocks and its callers
		// run it on worker threads; an empty URL falls back to the default photo.
		View markerView = getLayoutInflater().inflate(R.layout.social_marker,
				null);
		LinearLayout markerLayout = (LinearLayout) markerView
				.findViewById(R.id.markerLayout);
		ImageView imageView = (ImageView) markerView
				.findViewById(R.id.socialAvatar);
		markerLayout.setBackgroundResource(R.drawable.coordinate_new);
		if (!TextUtils.isEmpty(avatarUrl)) {
			Bitmap bitmap = imageLoader.loadImageSync(avatarUrl,
					MyRadioApplication.getInstance().getDisplayImageOptions());
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageResource(R.drawable.default_photo);
		}
		return markerView;
	}

	/**
	 * 激活定位
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		// Each activate builds a fresh client with a one-shot, high-accuracy fix whose result
		// comes to onLocationChanged.
		mListener = listener;
		locationClient = new AMapLocationClient(getApplicationContext());
		locationOption = new AMapLocationClientOption();
		// 设置定位模式为高精度模式
		locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		// With a once-only location the client reports a single fix; a later refresh must call
		// startLocation again, which refreshLocation does.
		locationOption.setOnceLocation(true);
		// 设置定位监听
		locationClient.setLocationListener(this);
		// 设置定位参数
		locationClient.setLocationOption(locationOption);
		locationClient.startLocation();
	}

	/**
	 * 地图隐藏后回调函数
	 */
	@Override
	public void deactivate() {
		mListener = null;
		if (locationClient != null) {
			locationClient.onDestroy();
			locationClient = null;
			locationOption = null;
		}
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (locationAnimator != null) {
			locationAnimator.cancel();
		}
		// Error code 0 is success. With mListener set, the fix also feeds AMap's location layer
		// and is stored in the application; with mListener null, as after deactivate, only the
		// camera and the location marker move.
		if (mListener != null && amapLocation != null) {
			if (amapLocation != null
					&& amapLocation.getErrorCode() == 0) {
				showMsg("定位成功！");
				latitude = amapLocation.getLatitude();
				longitude = amapLocation.getLongitude();
				// Stored in the application so other screens can read the last fix.
				MyRadioApplication.getInstance().setLatitude(latitude);
				MyRadioApplication.getInstance().setLongitude(longitude);
				// 设置定位的当前位置为地图中心点
				aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(latitude,
						longitude)));
				aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
				mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
				marker.setPosition(new LatLng(amapLocation.getLatitude(),
						amapLocation.getLongitude()));
				// Turns the location icon to the current camera bearing.
				float bearing = aMap.getCameraPosition().bearing;
				aMap.setMyLocationRotateAngle(bearing);// 设置小蓝点旋转角度
				// 首次定位时缩放地图
				if (firstLoc) {
					firstLoc = false;
					aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
				}
			} else {
				showMsg("定位失败，请检查后再试!");
			}
		} else {
			// 定位成功
			if (amapLocation != null && amapLocation.getErrorCode() == 0) {
				showMsg("定位成功！");
				latitude = amapLocation.getLatitude();
				longitude = amapLocation.getLongitude();
				// 设置定位的当前位置为地图中心点
				aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(latitude,
						longitude)));
				aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
				marker.setPosition(new LatLng(amapLocation.getLatitude(),
						amapLocation.getLongitude()));
				// 首次定位时缩放地图
				if (firstLoc) {
					firstLoc = false;
					aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
				}
			}
		}
	}

	/**
	 * 获取周边聊天群组
	 */
	private void searchNearby() {
		// Fetches groups around the current fix; a failure or an empty list clears the on-screen
		// markers, and each group's marker is built on its own thread because its avatar loads
		// synchronously.
		NearbyUtilsFactory
				.getNearbyUtilsInstance(SocialMap.this).getNearbyGroup(
						latitude, longitude, new GetListener() {
							@Override
							public void onStart() {
								super.onStart();
							}

							@Override
							public void onEnd() {
								super.onEnd();
							}

							@Override
							public void onFailure(String msg) {
								super.onFailure(msg);
								showMsg("获取数据失败");
								clearMarker();
							}

							@Override
							public void onGetMyGroupSuccess(
									List<GroupObject> groups) {
								super.onGetMyGroupSuccess(groups);
								groupObjects = groups;
								if (null != groupObjects
										&& groupObjects.size() > 0) {
									clearMarker();
									makerList = new ArrayList<MarkerOptions>();
									for (final GroupObject groupObject : groupObjects) {
										new Thread(new Runnable() {
											@Override
											public void run() {
												MarkerOptions option = new MarkerOptions();
												option.position(new LatLng(
														groupObject
																.getLatitude(),
														groupObject
																.getLongitude()));
												option.icon(BitmapDescriptorFactory
														.fromBitmap(PublicFunction
																.getViewBitmap(getMarkerView(
																		groupObject.getLogo(),
																		option))));
												option.title(
														groupObject.getName())
														.snippet(
																groupObject
																		.getMemberCount())
														.setInfoWindowOffset(
																125, 0);
												aMap.addMarker(option)
														.setObject(groupObject);
												makerList.add(option);
											}
										}).start();
									}
								} else {
									clearMarker();
								}
							}
						});
	}

	/**
	 * 点击Marker，显示详情
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		// A marker lying exactly on the fix is taken as the user's own and ignored. For a POI
		// marker the previous highlight goes back to the normal icon, this one is highlighted and
		// its details shown. Returning true stops the map's default handling, so the info window
		// is opened here.
		LatLng clickLatLng = marker.getPosition();
		// 不能是自己
		if (clickLatLng.latitude == latitude
				&& clickLatLng.longitude == longitude) {
			return true;
		}
		switch (overlayOf(marker)) {
		case OVERLAY_POI:
			// 覆盖物变色
			if (null != clickMarker) {
				clickMarker.setIcon(resToBit(normalIcon));
			}
			marker.setIcon(resToBit(clickIcon));
			showMarkerDetails(marker);
			break;
		case OVERLAY_GROUP:
			break;
		default:
			break;
		}
		clickMarker = marker;
		clickMarker.showInfoWindow();
		return true;
	}

	/**
	 * 清除地图中的聊天群组覆盖物
	 */
	private void clearMarker() {
		// Only markers currently on screen are removed; markers outside the visible area stay.
		List<Marker> markerList = aMap.getMapScreenMarkers();
		if (null != markerList && markerList.size() > 0) {
			for (Marker marker : markerList) {
				marker.remove();
			}
		}
	}

	private boolean firstLoc = true;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回按钮点击事件
		case R.id.backBt:
			finishActivity();
			break;
		// 地图放大
		case R.id.zoomInIV:
			float maxZoomLevel = aMap.getMaxZoomLevel();
			// Zoom is compared exactly with the limit; at the maximum a message replaces the zoom
			// step.
			if (aMap.getCameraPosition().zoom == maxZoomLevel) {
				showMsg("已放大至最高级别");
			} else {
				aMap.animateCamera(CameraUpdateFactory.zoomIn());
			}
			break;
		// 地图缩小
		case R.id.zoomOutIV:
			float minZoomLevel = aMap.getMinZoomLevel();
			if (aMap.getCameraPosition().zoom == minZoomLevel) {
				showMsg("已缩小至最低级别");
			} else {
				aMap.animateCamera(CameraUpdateFactory.zoomOut());
			}
			break;
		// 定位
		case R.id.locationIV:
			refreshLocation();
			break;

		case R.id.poiIV:
			// The button toggles the panel; hidePoiLayout also resets isShowPoi, so closing
			// through poiClose or the backdrop keeps the toggle in step.
			isShowPoi = !isShowPoi;
			if (isShowPoi) {
				showPoiLayout();
			} else {
				hidePoiLayout();
			}
			break;

		// 路况
		case R.id.trafficIV:
			aMap.setTrafficEnabled(!aMap.isTrafficEnabled());
			// The button's selected state follows the map's actual traffic state after the toggle.
			trafficIV.setSelected(aMap.isTrafficEnabled());
			break;
		// 群组
		case R.id.chatIV:
			// Group mode is set on both paths. Deselecting clears every overlay and re-adds only
			// the own-location marker; selecting fetches nearby groups and draws them.
			overlaytModel = OVERLAY_GROUP;
			if (chatIV.isSelected()) {
				chatIV.setSelected(false);
				aMap.clear();
				showMyLoc();
				// 清除选定的群组
			} else {
				chatIV.setSelected(true);
				getGroup();
			}
			break;
		// 关闭POI窗口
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
		// 以下为邀请判断弹出的Dialog
		case R.id.btn_dialog_refuse:
			dialog.dismiss();
			break;
		case R.id.btn_dialog_accept:
			// Accepting the invite opens the group detail screen with the invite code and the
			// auto-join flag; its result comes back under REQUEST_FROM_MAP.
			Intent joinIntent = new Intent(this, GroupDetailActivity.class);
			joinIntent.putExtra("groupData", groupObject);
			joinIntent.putExtra("isAutoJoined", true);
			joinIntent.putExtra("groupCode", groupCode);
			startActivityForResult(joinIntent, REQUEST_FROM_MAP);
			dialog.dismiss();
			break;

		case R.id.flashIV:
			refreshLocation();
			break;
		case R.id.groupListView:
			// 登陆
			isLogined = UserUtilsFactory.getUserUtilsInstance(this).isLogin();
			if (isLogined) {// 已经登陆，跳转到群组列表
				jump2MyGroup();
			} else {
				action = 2;
				login();
			}
			break;
		case R.id.socialPost:
			postCircle();
			break;
		}
	}
	
	/**
	 * 处理发表动态事件
	 */
	private void postCircle(){
		// 登陆
		isLogined = UserUtilsFactory.getUserUtilsInstance(this).isLogin();
		// Posting needs both a login and a fix; the fix is passed to the post screen. When logged
		// out, sign-in opens without parking any action.
		if (isLogined) {// 已经登陆，跳转到发表朋友圈页面
			if (latitude != 0 && longitude != 0) {
				Intent intent = new Intent(this, SocialPost.class);
				intent.putExtra("latitude", latitude);
				intent.putExtra("longitude", longitude);
				startActivityForResult(intent, POST_REQUEST);
			} else {
				showMsg("无法获取定位，请检查网络设置");
			}
		} else {
			login();
		}
	}

	/**
	 * Starts an endless spinner (repeat count -1, one turn per second, linear) that
	 * onLocationChanged cancels. An existing client from activate is reused; otherwise one is
	 * built with the same one-shot options.
	 */
	private void refreshLocation() {
		// 定位按钮旋转
		locationAnimator = ObjectAnimator.ofFloat(flashIV, "rotation",
				new float[] { 0.0F, 360.0F });
		locationAnimator.setDuration(1000);
		locationAnimator.setRepeatCount(-1);// 设置重复执行
		locationAnimator.setInterpolator(new LinearInterpolator());// 匀速旋转
		locationAnimator.start();
		if (locationClient == null) {
			locationClient = new AMapLocationClient(getApplicationContext());
			locationOption = new AMapLocationClientOption();
			// 设置定位模式为高精度模式
			locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			locationOption.setOnceLocation(true);
			locationClient.setLocationListener(this);
		}
		locationClient.setLocationOption(locationOption);
		locationClient.startLocation();
	}

	/**
	 * 帖子发表成功，刷新朋友圈
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful sign-in takes the user from the "user" extra and starts the SDK; the parked
		// action then waits for the connect broadcast. A cancelled sign-in drops it. Returning
		// from posting, a chat or detail screen, or my groups reloads the groups while in group
		// mode.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == LOGIN_REQUEST
				&& resultCode == RESULT_OK) {
			showMsg("登录成功");
			isLogined = true;
			user = (User) data.getExtras().get("user");

			initAndLoginYTX();
		}
		else if (requestCode == LOGIN_REQUEST) {// 取消登录，放弃等待的操作
			action = -1;
		}
		else if (requestCode == POST_REQUEST && resultCode == 1) {// 从发表页面返回
			if (overlaytModel == OVERLAY_GROUP) {
				getGroup();
			}
		}
		// Checked apart from the chain above; request codes differ, so at most one branch matches
		// a result.
		if (requestCode == REQUEST_FROM_MAP) {
			if (resultCode == GroupChatActivity.RESULT_CODE
					|| resultCode == REQUEST_FROM_MAP) {
				if (overlaytModel == OVERLAY_GROUP) {
					getGroup();
				}
			}
		}
		else if (requestCode == MYGROUP_REQUEST) {// 从我得群组页返回
			if (overlaytModel == OVERLAY_GROUP) {
				getGroup();
			}
		}
	}

	/***
	 * 登陆
	 */
	private void login() {
		// Results come back to onActivityResult under LOGIN_REQUEST.
		Intent intent = new Intent(this, SignInActivity.class);
		startActivityForResult(intent, LOGIN_REQUEST);
	}

	@Override
	public void onWeiboLogin() {
		// Type 1 selects WeiboLogin in login(int).
		login(1);
	}

	@Override
	public void onWeixinLogin() {
		// Type 2, or any other value than 1, selects WeixinLogin in login(int).
		login(2);
	}

	/**
	 * On success the user and login status with its expiry are saved, then the same state is set
	 * as on a sign-in result, and the SDK is started so parked actions can run.
	 */
	private LoginListener loginListener = new LoginListener() {
		@Override
		public void onStart() {
			showLoading();
		}

		@Override
		public void onFinish() {
			closeLoading();
		}

		@Override
		public void onSuccess(User loginedUser) {
			UserUtilsFactory.getUserUtilsInstance(SocialMap.this).saveUser(
					loginedUser);
			UserUtilsFactory.getUserUtilsInstance(SocialMap.this).setLoginStatus(true,
					loginedUser.getExpires());
			showMsg("登录成功");
			isLogined = true;
			user = loginedUser;

			initAndLoginYTX();
		}

		@Override
		public void onFailure(String msg) {
			showMsg(msg);
		}
	};

	/**
	 * Type 1 uses WeiboLogin and any other value uses WeixinLogin; both report to loginListener.
	 */
	private void login(int loginType) {
		LoginUtils loginUtils;
		if (loginType == 1) {
			loginUtils = new WeiboLogin(this, loginListener);
		} else {
			loginUtils = new WeixinLogin(this, loginListener);
		}
		loginUtils.login();
		loginPopupWindow.dismiss();
	}

	/**
	 * 打开GPS设置对话框回调
	 */
	@Override
	public void onConfirmBtClick() {
		// Opens the system location settings in a new task; when no activity handles the action,
		// the exception is only printed.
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

	private void jump2MyGroup() {
		// Needs a fix, since the group list is built around the coordinates passed here.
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
	 * 查询群成员
	 * 
	 * @return
	 */
	private boolean queryIsExistGroup() {
		// Linear scan comparing the user's member id with each member's user id; false when there
		// is no group or no members.
		if (null != groupObject && groupObject.getMembers().size() > 0) {
			for (GroupMember groupMember : groupObject.getMembers()) {
				if (user.getMemberId().equals(groupMember.getUserId())) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		View view;
		// The layout is chosen by the marker's object, so group and POI markers keep their own
		// windows even while a mode switch is in progress.
		switch (overlayOf(marker)) {
		case OVERLAY_GROUP:
			view = getLayoutInflater().inflate(
					R.layout.social_group_infowindow, null);
			render(marker, view);
			break;
		case OVERLAY_POI:
			view = LayoutInflater.from(this).inflate(
					R.layout.arround_info_window, null);
			TextView titleTv = (TextView) view.findViewById(R.id.name);
			PoiItem poiItem = (PoiItem) marker.getObject();
			titleTv.setText(poiItem.getTitle());
			break;
		default:
			view = null;
		}
		return view;
	}

	/**
	 * A marker's kind follows its object: a PoiItem is a POI marker, anything else a group marker,
	 * also while a POI search has not yet replaced the group markers.
	 */
	private int overlayOf(Marker marker) {
		// A marker with no object, such as the own-location marker, gives false for instanceof and
		// so counts as a group marker.
		return marker.getObject() instanceof PoiItem ? OVERLAY_POI : OVERLAY_GROUP;
	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	private void render(Marker marker, View view) {
		String groupName = marker.getTitle();
		TextView nameView = ((TextView) view.findViewById(R.id.groupNameView));
		nameView.setText(groupName);
		// The snippet carries the member count set in showGroup; a snippet "12" renders as
		// "群成员12人".
		String groupNum = marker.getSnippet();
		TextView numView = ((TextView) view.findViewById(R.id.groupNumView));
		numView.setText("群成员" + groupNum + "人");
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// A group window stores the tapped group; logged in it opens the group at once, otherwise
		// it parks action 1 and opens sign-in. A POI window navigates to clickMarker.
		switch (overlayOf(marker)) {
		case OVERLAY_GROUP:
			groupObject = (GroupObject) marker.getObject();
			if (isLogined) {
				jumpAction();
			} else {
				action = 1;
				login();
			}
			break;

		case OVERLAY_POI:
			goNavi();
			break;
		default:
			break;
		}
	}

	/**
	 * 判断群详情
	 */
	private void jumpAction() {
		Intent intent = new Intent();
		intent.putExtra("groupData", groupObject);
		// The creator opens the chat with the creator flag, a member opens the chat, and anyone
		// else gets the detail screen; user must be set here.
		if (groupObject.getCreatorId().equals(user.getMemberId())) {
			intent.putExtra("creator", true);
			intent.setClass(this, GroupChatActivity.class);
		} else {
			// 查询群用户
			if (queryIsExistGroup()) {// 是群成员，跳转到聊天页
				intent.setClass(this, GroupChatActivity.class);
			} else {
				intent.setClass(this, GroupDetailActivity.class);
			}
		}
		startActivityForResult(intent, REQUEST_FROM_MAP);
	}

	/**
	 * 处理从邀请链接进入流程
	 */
	private void autoJoinAction() {
		// Runs only when both the SDK is connected and the invite group is loaded, whichever
		// happens last. If the group arrives first, action 3 is parked and the receiver resumes;
		// if the SDK connects first, the group callback proceeds directly.
		if (ytxLogined && inviteInitialized) {
			// 查询群用户
			if (queryIsExistGroup()) {
				Intent intent = new Intent();
				intent.setClass(this, GroupChatActivity.class);
				intent.putExtra("groupData", groupObject);
				// Tells the chat screen whether the user created the group.
				if (groupObject.getCreatorId().equals(user.getMemberId())) {
					intent.putExtra("creator", true);
				} else {
					intent.putExtra("creator", false);
				}
				startActivityForResult(intent, REQUEST_FROM_MAP);
			} else {
				// A non-member is asked through the invitation dialog, whose buttons are handled
				// in onClick.
				showDialog();
			}
		} else {
			action = 3;
		}
	}

	/**
	 * 显示dialog
	 */
	private void showDialog() {
		// 显示是否加入群组对话框，用户点击确定后跳转到群基本信息页面，点击取消，关闭对话框
		builder = new CustomDialog.Builder(this);
		// A new dialog is built on each call and the fields point to the latest one, so onClick
		// dismisses that one.
		dialog = builder.create(R.layout.layout_dialog_chat);
		initDialog(dialog);
		dialog.show();
	}

	/**
	 * 初始化dialog的内容
	 * 
	 * @param dialog
	 */
	private void initDialog(CustomDialog dialog) {
		dialogContent = (TextView) dialog.findViewById(R.id.contentView);
		// The invitation text names the invited group.
		dialogContent.setText("“" + groupObject.getName() + "”邀请你加入");
		groupAvatar = (ImageView) dialog.findViewById(R.id.img_dialog_head);
		dialogAccept = (Button) dialog.findViewById(R.id.btn_dialog_accept);
		dialogRefuse = (Button) dialog.findViewById(R.id.btn_dialog_refuse);
		dialogAccept.setOnClickListener(this);
		dialogRefuse.setOnClickListener(this);
	}

	public void onPoiItemClick(int viewId) {
		if (!WebUtil.isConnected(this)) {
			showMsg("没有可用的网络连接");
		} else {
			// Group mode ends before the search: the chat button is deselected and overlaytModel
			// switches to POI, so a group fetch that finishes later draws nothing.
			chatIV.setSelected(false);
			showMsg("正在搜索");
			hideMarkerDetails();
			overlaytModel = OVERLAY_POI;
			// The index picks the keyword and both icons together; index 1 uses the second keyword
			// with icon_gas_hover and icon_gas1.
			poiKey = poiKeys[viewId];
			clickIcon = clickIcons[viewId];
			normalIcon = normalIcons[viewId];
			poiSearch(poiKey + " 汽车");
		}
	}

	/**
	 * 搜索服务
	 */
	protected void poiSearch(String keyWord) {
		int currentPage = 0;
		// The query is kept in a field so onPoiSearched can drop results that belong to an older
		// query.
		query = new PoiSearch.Query(keyWord, "", cityStr);
		query.setPageSize(20);
		query.setPageNum(currentPage);
		// Without a fix no search is sent; otherwise the first page of up to 20 POIs within 10000
		// m of the fix is requested asynchronously.
		if (latitude != 0 && longitude != 0) {
			poiSearch = new PoiSearch(this, query);
			poiSearch.setOnPoiSearchListener(this);
			poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(
					latitude, longitude), 10000, true));// 设置周边搜索的中心点以及区域
			poiSearch.searchPOIAsyn();
		}
	}

	private void hideMarkerDetails() {
		// Only a visible panel is hidden, with a 250 ms vertical collapse.
		if (markerDetailsLayout.getVisibility() == View.VISIBLE) {
			markerDetailsLayout.setVisibility(View.GONE);
			ScaleAnimation animation = new ScaleAnimation(1, 1, 1, 0);
			animation.setDuration(250);
			markerDetailsLayout.setAnimation(animation);
			animation.startNow();
		}
	}

	private void hidePoiLayout() {
		// Resets the toggle and swaps the category panel back for the menu.
		isShowPoi = false;
		menuLayout.setVisibility(View.VISIBLE);
		poiLayout.setVisibility(View.GONE);

		ScaleAnimation animation = new ScaleAnimation(1, 0, 1, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
		animation.setDuration(400);
	}

	/**
	 * POI信息查询回调方法
	 */
	@Override
	public void onPoiSearched(PoiResult result, int rcode) {
		// 1000 is the search success code. Results from any query other than the current one are
		// ignored.
		if (rcode == 1000) {
			if (result != null && result.getQuery() != null) {
				if (result.getQuery().equals(query)) {
					poiResult = result;
					poiItems = poiResult.getPois();// 取得第一页的POI数据
					List<SuggestionCity> suggestionCities = poiResult
							.getSearchSuggestionCitys();// 当搜索不到POI数据时，会返回含有搜索关键字的城市信息
					// A non-empty result replaces the map content: the old overlay and every
					// marker, groups and own marker included, are removed, the new POIs are drawn
					// with the category's normal icon and framed, and the own marker is added
					// back.
					if (poiItems != null && poiItems.size() > 0) {
						if (poiOverlay != null) {
							poiOverlay.removeFromMap();
						}
						aMap.clear();

						poiOverlay = new MyPoiOverlay(this, aMap, poiItems);
						poiOverlay.setIconRes(normalIcon);
						poiOverlay.addToMap();
						poiOverlay.zoomToSpan();
						showMyLoc();
					} else if (suggestionCities != null
							&& suggestionCities.size() > 0) {
					}
				}
			}
		}
	}

	@Override
	public void onPoiItemSearched(PoiItem poiItem, int code) {
	}

    /**
     * Adds a new own-location marker at the fix; needed after each aMap.clear, which removes the
     * marker from setUpMap too.
     */
    private void showMyLoc() {
        aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
                .icon(resToBit(R.drawable.icon_b_location)).period(50)
                .position(new LatLng(latitude, longitude)));
    }

    /**
     * Decodes the resource on every call; no icon is cached.
     */
    public BitmapDescriptor resToBit(int res) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), res);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    private void showMarkerDetails(Marker marker) {
        PoiItem poiItem = (PoiItem) marker.getObject();
        View view = LayoutInflater.from(this).inflate(
                R.layout.arround_markder_detail, null);
        TextView name = (TextView) view.findViewById(R.id.name);
        TextView distance = (TextView) view.findViewById(R.id.distance);
        TextView address = (TextView) view.findViewById(R.id.address);
        final TextView phone = (TextView) view.findViewById(R.id.phone);

        name.setText(poiItem.getTitle());
        address.setText(poiItem.getSnippet());

        // Straight-line distance in metres from the fix to the POI.
        LatLng startLatlng = new LatLng(latitude, longitude);
        LatLng endLatlng = new LatLng(poiItem.getLatLonPoint().getLatitude(),
                poiItem.getLatLonPoint().getLongitude());
        float distanceF = AMapUtils
                .calculateLineDistance(startLatlng, endLatlng);
        String distanceStr = "";
        // Above 999 m the value is shown in km: 1530 m becomes 1.53 before PublicFunction.decimal
        // rounds it. Below, the cast drops the fraction, so 850.7 m shows as 850.
        if (distanceF > 999) {
            distanceF = distanceF / 1000;
            distanceF = PublicFunction.decimal(distanceF, 100);
            distanceStr = ("距离您" + distanceF + "千米");
        } else {
            distanceStr = ("距离您" + (int) distanceF + "米");
        }
        distance.setText(distanceStr);

        address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goNavi();
            }
        });

        // call
        String telNum = poiItem.getTel();
        if (!TextUtils.isEmpty(telNum)) {
            phone.setVisibility(View.VISIBLE);
            // Several numbers separated by ";" are cut to the first, so "a;b" shows "a".
            if (telNum.contains(";")) {
                telNum = telNum.split(";")[0];
            }
            phone.setText(telNum);
            phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_DIAL opens the dialer with the number filled in; it does not place
                    // the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri
                            .parse("tel:" + phone.getText()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });
        } else {
            phone.setText("");
            phone.setVisibility(View.GONE);
        }
        // The panel holds only the latest marker's details.
        markerDetailsLayout.removeAllViews();
        markerDetailsLayout.addView(view);

        // The 250 ms expand runs only when the panel appears, not when it already shows another
        // POI.
        if (markerDetailsLayout.getVisibility() == View.GONE) {
            markerDetailsLayout.setVisibility(View.VISIBLE);
            ScaleAnimation animation = new ScaleAnimation(1, 1, 0, 1);
            animation.setDuration(250);
            markerDetailsLayout.setAnimation(animation);
            animation.startNow();
        }
    }

	/**
	 * 导航至选中的覆盖物
	 */
	private void goNavi() {
		// if we are Navi, ask the user whether to navi to a new destination
		final LatLng latLng = clickMarker.getPosition();
		// While a navigation is running the user confirms first: the left button starts navigation
		// to the new point and the right one only closes the dialog.
		if (NaviUtil.getInstance().isNavi()) {
			final MyCustomDialog myCustomDialog = new MyCustomDialog(this,
					R.style.fullScreenDialog);
			myCustomDialog.setText("提示", "你正在导航，是否导航至新的地点？", "是", "否");
			myCustomDialog.setClickListener(new MyCustomDialog.ClickListener() {
				@Override
				public void onClickRight() {
					myCustomDialog.cancel();
				}

				@Override
				public void onClickLeft() {
					myCustomDialog.cancel();
					NaviUtil.getInstance().goNaviActivity(SocialMap.this,
							new NaviLatLng(latLng.latitude, latLng.longitude),
							ToNaviEnum.SOCIAL_MAP);
				}
			});
			myCustomDialog.show();
		} else {
			NaviUtil.getInstance().goNaviActivity(this,
					new NaviLatLng(latLng.latitude, latLng.longitude),
					ToNaviEnum.SOCIAL_MAP);
		}
	}

	private void showPoiLayout() {
		// Swaps the menu for the category panel.
		menuLayout.setVisibility(View.GONE);
		poiLayout.setVisibility(View.VISIBLE);
		ScaleAnimation animation = new ScaleAnimation(0, 1, 0, 1,
				Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
		animation.setDuration(400);
	}

	/**
	 * 获取周边聊天群组
	 */
	private void getGroup() {
		// Failures are passed to the base listener only. Success stores the list and draws it only
		// while still in group mode, so a POI search started meanwhile keeps its markers.
		NearbyUtilsFactory
				.getNearbyUtilsInstance(SocialMap.this).getNearbyGroup(
						latitude, longitude, new GetListener() {
							@Override
							public void onStart() {
								super.onStart();
							}

							@Override
							public void onEnd() {
								super.onEnd();
							}

							@Override
							public void onFailure(String msg) {
								super.onFailure(msg);
							}

							@Override
							public void onGetMyGroupSuccess(
									List<GroupObject> groups) {
								super.onGetMyGroupSuccess(groups);
								groupObjects = groups;
								if (overlaytModel == OVERLAY_GROUP) {
									showGroup();
								}
							}
						});
	}

	private void showGroup() {
		// Clears all overlays and the details panel, then adds the own marker before any group
		// markers.
		aMap.clear();

		markerDetailsLayout.setVisibility(View.GONE);
		hideMarkerNumLayout();
		showMyLoc();

		// Without a fix, a new fix is requested and no groups are drawn until the next fetch.
		if (latitude != 0 && longitude != 0) {
			aMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(
					latitude, longitude)));
			if (null != groupObjects && groupObjects.size() > 0) {
				// Captured by each worker so the UI-thread check can drop markers from an older
				// showing.
				final int showing = ++groupShowing;
				for (final GroupObject groupObject : groupObjects) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							final MarkerOptions option = new MarkerOptions();
							option.position(new LatLng(groupObject
									.getLatitude(), groupObject.getLongitude()));
							// The avatar view is loaded synchronously and turned into a bitmap on
							// the worker thread, keeping the wait off the UI thread.
							option.icon(BitmapDescriptorFactory
									.fromBitmap(PublicFunction
											.getViewBitmap(getGroupMarker(groupObject
													.getLogo()))));
							option.title(groupObject.getName()).snippet(
									groupObject.getMemberCount());
							// The marker goes on the map on the UI thread, and only while the
							// groups of this showing are still shown.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (overlaytModel == OVERLAY_GROUP && showing == groupShowing) {
										aMap.addMarker(option).setObject(groupObject);
									}
								}
							});
						}
					}).start();
				}
			}
		} else {
			refreshLocation();
		}
	}

	/**
	 * 显示自定义头像
	 * 
	 * @param avatarUrl
	 * @return
	 */
	@SuppressLint("InflateParams")
	private View getGroupMarker(String avatarUrl) {
		// Builds the same view as getMarkerView: the framed avatar, or the default photo for an
		// empty URL, loaded synchronously.
		View markerView = getLayoutInflater().inflate(R.layout.social_marker,
				null);
		LinearLayout markerLayout = (LinearLayout) markerView
				.findViewById(R.id.markerLayout);
		ImageView imageView = (ImageView) markerView
				.findViewById(R.id.socialAvatar);
		markerLayout.setBackgroundResource(R.drawable.coordinate_new);
		if (!TextUtils.isEmpty(avatarUrl)) {
			Bitmap bitmap = imageLoader.loadImageSync(avatarUrl,
					MyRadioApplication.getInstance().getDisplayImageOptions());
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageResource(R.drawable.default_photo);
		}
		return markerView;
	}

	private void hideMarkerNumLayout() {
		markerNumLayout.setVisibility(View.GONE);
	}

	/**
	 * 点击地图，恢复图标原样
	 */
	@Override
	public void onMapClick(LatLng latLng) {
		// Tapping the map returns a highlighted POI marker to its normal category icon, closes its
		// info window and hides the details panel. A group marker keeps its avatar.
		if (null != clickMarker) {
			if (overlayOf(clickMarker) == OVERLAY_POI) {
				clickMarker.setIcon(resToBit(normalIcon));
			}
			clickMarker.hideInfoWindow();
		}
		hideMarkerDetails();
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
	}

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		// After each camera move the zoom buttons swap to their limit image at the maximum or
		// minimum zoom and back otherwise; reaching a limit also shows a message.
		float maxZoomLevel = aMap.getMaxZoomLevel();
		if (aMap.getCameraPosition().zoom != maxZoomLevel) {
			zoomInIV.setImageResource(R.drawable.zoom_in_selector);
		} else {
			showMsg("已放大至最高级别");
			zoomInIV.setImageResource(R.drawable.button_enlarge_hover);
		}
		float minZoomLevel = aMap.getMinZoomLevel();
		if (aMap.getCameraPosition().zoom != minZoomLevel) {
			zoomOutIV.setImageResource(R.drawable.zoom_out_selector);
		} else {
			showMsg("已缩小至最低级别");
			zoomOutIV.setImageResource(R.drawable.button_narrow_hover);
		}
	}
}
