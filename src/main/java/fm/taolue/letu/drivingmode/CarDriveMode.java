/*
 * Runs the car-mode home screen, whose tiles open navigation history, the social map, driving
 * music, shake, accident handling and group chat, while a left swipe or the mode button returns to
 * Home. Each onResume chooses between the navigation tile and the live navigation bar, records car
 * mode in preferences, registers the player listener and scans the clipboard for a group invite. A
 * found invite fetches the group, asks the user to sign in if needed, then opens the group or
 * shows an invite dialog. Player callbacks and broadcasts spin and blink the music icon, and init
 * also loads category data and refreshes start-ad data.
 */
package fm.taolue.letu.drivingmode;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AlphaAnimation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import fm.taolue.letu.R;
import fm.taolue.letu.activity.AccidentRemoval;
import fm.taolue.letu.activity.Home;
import fm.taolue.letu.activity.SocialMap;
import fm.taolue.letu.activity.TopActivity;
import fm.taolue.letu.factory.FileUtilsFactory;
import fm.taolue.letu.factory.PreferenceUtilsFactory;
import fm.taolue.letu.factory.UserUtilsFactory;
import fm.taolue.letu.json.StartAdFactory;
import fm.taolue.letu.media.PlayerEngineListener;
import fm.taolue.letu.media.PlayerStatus;
import fm.taolue.letu.my.SignInActivity;
import fm.taolue.letu.nearby.GetListener;
import fm.taolue.letu.nearby.GroupMember;
import fm.taolue.letu.nearby.GroupObject;
import fm.taolue.letu.nearby.NearbyUtilsFactory;
import fm.taolue.letu.object.AdData;
import fm.taolue.letu.object.AdDomain;
import fm.taolue.letu.object.CategorysAllData;
import fm.taolue.letu.object.PlayObject;
import fm.taolue.letu.service.PlayerService;
import fm.taolue.letu.talk.MyGroupActivity;
import fm.taolue.letu.thread.DownloadFileThread;
import fm.taolue.letu.user.User;
import fm.taolue.letu.util.MyRadioApplication;
import fm.taolue.letu.util.MyRadioHttpClient;
import fm.taolue.letu.util.PublicFunction;
import fm.taolue.letu.widget.CustomDialog;
import fm.taolue.letu.widget.GuideView;
import fm.taolue.letu.widget.MyCustomDialog;

import java.lang.reflect.Method;
import java.util.List;

import org.cylenor.sdk.device.Device;
import org.cylenor.sdk.network.WebUtil;

/**
 * 车载模式主页
 */
public class CarDriveMode extends TopActivity implements View.OnClickListener {

    /**
     * Request code for the sign-in screen; onActivityResult acts only on this code combined with
     * RESULT_OK.
     */
    private static final int LOGIN_REQUEST = 20;
    private LinearLayout contentLayout;
    private LinearLayout naviLayout;
    private LinearLayout arroundLayout;
    private LinearLayout musicLayout;
    private TextView musicTv;
    private TextView dialogContent;
    private ImageView groupAvatar;
    private Button dialogAccept;
    private Button dialogRefuse;
    private ImageView iconMusic;
    private CustomDialog.Builder builder;
    private CustomDialog dialog;
    private ObjectAnimator musicAnimator;
    private NaviBar1 naviBar;
    private LinearLayout shakeLayout;
    private LinearLayout accidentLayout;
    private LinearLayout talkLayout;
    private ImageView normalModelBt;
    /**
     * Touch-down coordinates recorded in dispatchTouchEvent and compared against the ACTION_UP
     * position to detect a left swipe.
     */
    private float downX;
    private float downY;
    /**
     * Scaled touch slop from ViewConfiguration; the horizontal travel must exceed it before a move
     * counts as a swipe.
     */
    private int mTouchSlop;
    /**
     * Set at ACTION_UP before super.dispatchTouchEvent delivers that event, so the click for the
     * same touch sees it and skips tile navigation after a swipe.
     */
    private boolean isGesture;
    private CategorysAllData allData;
    /**
     * Group fetched from the clipboard code; autoJoinAction and the accept button pass it on to
     * MyGroupActivity.
     */
    private GroupObject groupObject;
    private String groupCode;
    private boolean isLogined;
    private User user;
    /**
     * Step to resume after sign-in returns: -1 means none, 1 means auto-join; onActivityResult
     * switches on it.
     */
    private int action = -1;

    private String locationCity;
    /**
     * Start-ad data, first read from the disk cache and replaced when a fresh response parses.
     */
    private AdData startAdData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_drive_mode);
        // Binds views, listeners, data and the receiver once; per-visit work happens in onResume.
        init();
    }

    /**
     * 检测剪切板
     */
    private void detectClipboard() {
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Only plain-text clips are read, and the description is checked for null before its MIME
        // type is tested.
        if (cm != null && cm.getPrimaryClipDescription() != null && cm.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
            ClipData.Item item = cm.getPrimaryClip().getItemAt(0);
            String clipContent = item.getText().toString();
            Log.d("clipContent", clipContent);
            if (clipContent.contains("#乐途会群口令#")) {
                // Overwrites the clipboard with empty text so the same invite is not handled
                // again, since this check runs on every onResume.
                ClipData data = ClipData.newPlainText("", "");
                cm.setPrimaryClip(data);
                // Keeps the text from the marker up to the trailing copy hint (or to the end when the
                // hint is absent), then strips the marker and trims. Example:
                // "#乐途会群口令#abc12 长按复制这条信息" becomes "abc12".
                int codeStart = clipContent.indexOf("#乐途会群口令#");
                int codeEnd = clipContent.indexOf(" 长按复制这条信息", codeStart);
                String groupCode = clipContent.substring(codeStart, codeEnd < 0 ? clipContent.length() : codeEnd);
                groupCode = groupCode.replace("#乐途会群口令#", "").trim();
                Log.d("groupCode", groupCode);
                getOneGroupInfo(groupCode);
            }
        }
    }

    private void getOneGroupInfo(final String code) {
        // The code is decoded first, and the group id is the part before the first '-', so a
        // decoded "123-abc" yields id "123".
        groupCode = PublicFunction.decodeGroupCode(code);
        Log.d("groupCode", groupCode);
        String groupId = groupCode.split("-")[0];
        // Asynchronous fetch; the loading indicator is shown in onStart and closed in onEnd
        // whatever the outcome.
        NearbyUtilsFactory.getNearbyUtilsInstance(this).getOneGroup(groupId, new GetListener() {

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
            public void onGetOneGroup(GroupObject data) {
                super.onGetOneGroup(data);
                groupObject = data;
                // Login state is re-read here because it may have changed since the screen was
                // opened.
                checkLogined();
                if (isLogined) {
                    autoJoinAction();
                } else {
                    // Remembers the pending auto-join so onActivityResult can continue it once
                    // sign-in succeeds.
                    action = 1;
                    login();
                }
            }
        });

    }

    /**
     * 验证是否登录
     */
    private void checkLogined() {
        // The user object is loaded only when logged in, so user stays as it was otherwise.
        isLogined = UserUtilsFactory.getUserUtilsInstance(this).isLogin();
        if (isLogined) {
            user = UserUtilsFactory.getUserUtilsInstance(this).getUser();
        }
    }

    /**
     * 启动登录界面
     */
    private void login() {
        Intent intent = new Intent(this, SignInActivity.class);
        startActivityForResult(intent, LOGIN_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LOGIN_REQUEST && resultCode == RESULT_OK) {
            showMsg("登录成功");
            isLogined = true;
            // On success the signed-in user comes from the "user" extra of the result Intent,
            // replacing any earlier value.
            user = (User) data.getExtras().get("user");
            switch (action) {
                case 0://取消操作
                    break;
                case 1://自动加入群组操作
                    autoJoinAction();
                    break;
            }
        }
    }

    private void autoJoinAction() {
        // Existing members go straight to the group screen; anyone else gets the invite dialog to
        // accept or refuse.
        if (queryIsExistGroup()) {
            Intent intent = new Intent();
            intent.setClass(this, MyGroupActivity.class);
            intent.putExtra("groupData", groupObject);
            intent.putExtra("isAutoJoined", true);
            intent.putExtra("groupCode", groupCode);
            intent.putExtra("jumpDirect", true);
            // The creator flag is true only when the group's creator id equals the current user's
            // member id.
            if (groupObject.getCreatorId().equals(user.getMemberId())) {
                intent.putExtra("creator", true);
            } else {
                intent.putExtra("creator", false);
            }
            startActivity(intent);
        } else {
            showDialog();
        }
    }

    /**
     * 查询该用户是否已在群组中
     */
    private boolean queryIsExistGroup() {
        // A null group or an empty member list means not a member; otherwise each member's user id
        // is compared with the current member id.
        if (groupObject != null && groupObject.getMembers().size() > 0) {
            for (GroupMember member : groupObject.getMembers()) {
                if (user.getMemberId().equals(member.getUserId())) {
                    return true;
                }
            }
        }
        return false;
    }

    private void showDialog() {
        // A new builder and dialog are made on every call; the dialog field is what onClick
        // dismisses for the accept and refuse buttons.
        builder = new CustomDialog.Builder(this);
        dialog = builder.create(R.layout.layout_dialog_chat);
        initDialog(dialog);
        dialog.show();
    }

    private void initDialog(CustomDialog dialog) {
        dialogContent = (TextView) dialog.findViewById(R.id.contentView);
        dialogContent.setText("“" + groupObject.getName() + "”邀请你加入");
        groupAvatar = (ImageView) dialog.findViewById(R.id.img_dialog_head);
        dialogAccept = (Button) dialog.findViewById(R.id.btn_dialog_accept);
        dialogRefuse = (Button) dialog.findViewById(R.id.btn_dialog_refuse);
        // Both buttons route to this activity's onClick, which tells them apart by view id.
        dialogAccept.setOnClickListener(this);
        dialogRefuse.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyRadioApplication.getInstance().addActivity(this);
        NaviUtil.getInstance().getLocation();
        // While navigating, the live navigation bar replaces the navigation tile and is filled
        // with the current navigation info.
        if (NaviUtil.getInstance().isNavi()) {
            naviLayout.setVisibility(View.GONE);
            naviBar.setVisibility(View.VISIBLE);
            naviBar.setData(NaviUtil.getInstance().getMyNaviInfo());
        } else {
            naviLayout.setVisibility(View.VISIBLE);
            naviBar.setVisibility(View.GONE);
        }
        // Stores the ordinal of the car-drive model under "app_model" on every resume.
        PreferenceUtilsFactory.getPreferenceUtilsInstance(this).saveInt("app_model", ModelEnum.CAR_DRIVE_MODEL.ordinal());
        BackgroundUtil.getInstance().changeBg(contentLayout);
        // Paired with unBindListener in onPause, so the player listener is registered only while
        // this screen is in the foreground.
        bindListener();
        // Clipboard scanning runs on each resume, so an invite copied in another app is picked up
        // on return.
        detectClipboard();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unBindListener();
    }

    private void init() {
        contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
        naviLayout = (LinearLayout) findViewById(R.id.naviLayout);
        arroundLayout = (LinearLayout) findViewById(R.id.arroundLayout);
        musicLayout = (LinearLayout) findViewById(R.id.musicLayout);
        shakeLayout = (LinearLayout) findViewById(R.id.shakeLayout);
        accidentLayout = (LinearLayout) findViewById(R.id.accidentLayout);
        talkLayout = (LinearLayout) findViewById(R.id.talkLayout);
        musicTv = (TextView) findViewById(R.id.musicTv);
        naviBar = (NaviBar1) findViewById(R.id.naviBar);
        iconMusic = (ImageView) findViewById(R.id.iconMusic);
        normalModelBt = (ImageView) findViewById(R.id.normalModelBt);

        naviLayout.setOnClickListener(this);
        arroundLayout.setOnClickListener(this);
        musicLayout.setOnClickListener(this);
        shakeLayout.setOnClickListener(this);
        accidentLayout.setOnClickListener(this);
        talkLayout.setOnClickListener(this);
        naviBar.setPaddingLeft(PublicFunction.dip2px(this, 20));

        normalModelBt.setOnClickListener(this);

        // One full turn every 4.5 seconds, linear and endless; player callbacks start and cancel
        // it.
        musicAnimator = ObjectAnimator.ofFloat(iconMusic, "rotation", 0, 360);
        musicAnimator.setDuration(4500);
        musicAnimator.setRepeatCount(ValueAnimator.INFINITE);
        musicAnimator.setInterpolator(new LinearInterpolator());

        ViewConfiguration config = ViewConfiguration.get(this);
        mTouchSlop = config.getScaledTouchSlop();

        // Category data comes from the "allCategory" extra, and falls back to the disk cache when
        // that extra is missing.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            allData = (CategorysAllData) bundle.getSerializable("allCategory");
        }
        if (allData == null) {
            allData = (CategorysAllData) FileUtilsFactory.getFileUtilsInstance().readObjectFromFile(CategorysAllData.CACHE_PATH);
        }

        // Registered once here and unregistered in onDestroy, so it stays active across pause and
        // resume.
        regReceiver();

        // The first-run flag is cleared before the guide is shown, so the guide appears only once
        // even if the user leaves early.
        if (PreferenceUtilsFactory.getPreferenceUtilsInstance(this).getBoolean("car_drive_mode_first", true)) {
            PreferenceUtilsFactory.getPreferenceUtilsInstance(this).saveBoolean("car_drive_mode_first", false);
            final GuideView guideView = new GuideView(this);
            guideView.setBackground(R.drawable.app_drive_guide);
            guideView.setOnClickListener(null);
            // The guide's button hides the guide, then opens a full-screen tips dialog.
            guideView.setBtClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    guideView.setVisibility(View.GONE);
                    Dialog dialog = new Dialog(CarDriveMode.this, R.style.fullScreenDialog);
                    dialog.setContentView(R.layout.car_mode_tips);
                    dialog.show();
                }
            });
            // addContentView lays the guide over the existing layout at full width and height.
            addContentView(guideView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        //获取启动页广告内容
        locationCity = MyRadioApplication.getInstance().getCity();
        // Ad data is requested only when the application already knows a city.
        if (locationCity != null) {
            getAd();
        }
        // The music tile background variant depends on whether a virtual navigation bar is
        // present.
        if (checkDeviceHasNavigationBar(this)) {
            musicLayout.setBackgroundResource(R.drawable.block_bg2_fix_selector);
        } else {
            musicLayout.setBackgroundResource(R.drawable.block_bg2_selector);
        }
    }

    /**
     * 获取启动页广告内容
     */
    private void getAd() {
        //是否更新
        startAdData = (AdData) FileUtilsFactory.getFileUtilsInstance().readObjectFromFile(AdData.CACHE_PATH);
        // A refresh is needed unless cached data exists and reports that it does not need
        // updating.
        boolean update = true;
        if (startAdData != null && !startAdData.dataNeed2Update()) {
            update = false;
        }
        // The request also requires a network connection; otherwise the cached data is left as it
        // is.
        if (update && WebUtil.isConnected(this)) {
            String city = "";
            String province = "";
            // With no city, both city and province are sent as empty strings.
            if (!TextUtils.isEmpty(locationCity)) {
                city = locationCity;
                province = MyRadioApplication.getInstance().getProvince();
            }
            String url = "http://api.radio-app.example/advertise/getStart?city=" + city + "&province=" + province;
            Log.d("ad_url", url);
            MyRadioHttpClient.get(url, null, new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // The response is parsed with the device IMEI and the user's token, or with an
                    // empty token when no user is known.
                    String res = new String(responseBody);
                    String userToken = "";
                    if (user != null) {
                        userToken = user.getToken();
                    }
                    startAdData = StartAdFactory.getAdData(res, Device.getIMEI(CarDriveMode.this), userToken);
                    // A parsed result is stamped as updated and cached; a null result deletes the
                    // cache file instead.
                    if (startAdData != null) {
                        startAdData.setDataUpdated();//获取成功,当前时间为last update 时间
                        FileUtilsFactory.getFileUtilsInstance().saveObject2File(startAdData, AdData.CACHE_PATH);
                    } else {
                        FileUtilsFactory.getFileUtilsInstance().deleteFiles(AdData.CACHE_PATH);//删除本地缓存的广告数据
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                }

                // onFinish runs after success and after failure, so images are still downloaded
                // from the cached data when the request fails.
                @Override
                public void onFinish() {
                    super.onFinish();
                    downloadOpeningAd();
                }
            });
        }
    }

    /**
     * 下载开屏广告
     */
    private void downloadOpeningAd() {
        // Nothing happens without data or with an empty opening list; otherwise each opening ad
        // image is fetched on its own thread into the image cache path.
        if (startAdData != null) {
            //广告图片静默下载
            List<AdDomain> openingAdList = startAdData.getOpeningList();
            if (openingAdList == null || openingAdList.size() == 0) {
                return;
            }
            for (AdDomain ad : openingAdList) {
                DownloadFileThread downloadFileThread = new DownloadFileThread(this, ad.getImgUrl(), fm.taolue.letu.util.Constant.IMAGE_CACHE_PATH);
                downloadFileThread.start();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only down and up are handled, so moves in between are ignored and just the net
        // displacement counts.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                float offsetX = downX - ev.getX();
                float offsetY = downY - ev.getY();
                // A left swipe needs positive horizontal travel that exceeds both the vertical
                // travel and the slop. For example, down at x=500 and up at x=300 with 40 px
                // vertical drift gives offsetX=200, which passes, while any rightward swipe has a
                // negative offsetX and fails.
                if (offsetX > 0 && offsetX > Math.abs(offsetY) && offsetX > mTouchSlop) {
                    isGesture = true;
                    goHome();
                } else {
                    isGesture = false;
                }
                break;
        }
        // The event is always passed on, so child views still receive it and perform their clicks.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.normalModelBt:
                goHome();
                break;
            case R.id.naviLayout:
                // Each tile below ignores the click when the same touch was a swipe.
                if (!isGesture) {
                    Intent intent = new Intent(this, NaviHistory.class);
                    startActivity(intent);
                }
                break;
            case R.id.arroundLayout:
                if (!isGesture) {
                    Intent intent = new Intent(this, SocialMap.class);
                    startActivity(intent);
                }
                break;
            case R.id.musicLayout:
                if (!isGesture) {
                    Intent intent = new Intent(this, DrivingMusic.class);
                    // The category data is passed along so the music screen does not have to
                    // reload it.
                    intent.putExtra("allCategory", allData);
                    startActivity(intent);
                }
                break;
            case R.id.shakeLayout:
                if (!isGesture) {
                    Intent intent = new Intent(this, EasyShakeActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.accidentLayout:
                if (!isGesture) {
                    Intent intent = new Intent(this, AccidentRemoval.class);
                    startActivity(intent);
                }
                break;
            case R.id.talkLayout:
                if (!isGesture) {
                    // Users who are not signed in are sent to sign-in without a request code, so
                    // no group screen follows automatically.
                    if (!UserUtilsFactory.getUserUtilsInstance(this).isLogin()) {
                        Intent intent = new Intent(this, SignInActivity.class);
                        startActivity(intent);
                    } else {
                        // While navigating or playing, the user must confirm before the group list
                        // opens.
                        if (NaviUtil.getInstance().isNavi() || MyRadioApplication.getInstance().isDrivingPlaying()) {
                            final MyCustomDialog myCustomDialog = new MyCustomDialog(this, R.style.fullScreenDialog);
                            if (NaviUtil.getInstance().isNavi() && MyRadioApplication.getInstance().isDrivingPlaying()) {
                                myCustomDialog.setText("提示", "加入群聊，节目将会停止播放。是否加入？", "是", "否");
                            } else if (NaviUtil.getInstance().isNavi()) {
                                myCustomDialog.setText("提示", "加入群聊，节目将会停止播放。是否加入？", "是", "否");
                            } else {
                                myCustomDialog.setText("提示", "加入群聊，节目将会停止播放。是否加入？", "是", "否");
                            }
                            myCustomDialog.setClickListener(new MyCustomDialog.ClickListener() {

                                @Override
                                public void onClickLeft() {
                                    // Confirming ends navigation, stops playback through the
                                    // player service's "stop" action, cancels the spin and clears
                                    // the driving-playing flag before opening the group list.
                                    if (NaviUtil.getInstance().isNavi()) {
                                        NaviUtil.getInstance().onDestory();
                                    }
                                    if (MyRadioApplication.getInstance().isDrivingPlaying()) {
                                        musicAnimator.cancel();
                                        Intent intent = new Intent(CarDriveMode.this, PlayerService.class);
                                        intent.setAction("stop");
                                        startService(intent);
                                        MyRadioApplication.getInstance().setDrivingPlaying(false);
                                    }
                                    Intent intent2GroupList = new Intent(CarDriveMode.this, MyGroupActivity.class);
                                    Bundle bundle = new Bundle();
                                    intent2GroupList.putExtras(bundle);
                                    startActivity(intent2GroupList);
                                }

                                @Override
                                public void onClickRight() {
                                    myCustomDialog.cancel();
                                }
                            });
                            myCustomDialog.show();
                        } else {
                            Intent intent2GroupList = new Intent(CarDriveMode.this, MyGroupActivity.class);
                            Bundle bundle = new Bundle();
                            intent2GroupList.putExtras(bundle);
                            startActivity(intent2GroupList);
                        }
                    }
                }
                break;
            // Refusing just closes the invite dialog.
            case R.id.btn_dialog_refuse:
                dialog.dismiss();
                break;
            case R.id.btn_dialog_accept:
                // Accepting opens the group screen with the group and code but without the
                // jumpDirect and creator extras that autoJoinAction adds.
                Intent intent = new Intent(this, MyGroupActivity.class);
                intent.putExtra("groupData", groupObject);
                intent.putExtra("isAutoJoined", true);
                intent.putExtra("groupCode", groupCode);
                startActivity(intent);
                dialog.dismiss();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back closes every top-level activity through the application and returns without
            // calling super.onKeyDown.
            case KeyEvent.KEYCODE_BACK:
                MyRadioApplication.getInstance().finishAllTop();
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // On destroy, active navigation is ended and driving playback is stopped just as when
        // joining a chat, then the receiver is removed.
        if (NaviUtil.getInstance().isNavi()) {
            NaviUtil.getInstance().onDestory();
        }
        if (MyRadioApplication.getInstance().isDrivingPlaying()) {
            musicAnimator.cancel();
            Intent intent = new Intent(this, PlayerService.class);
            intent.setAction("stop");
            startService(intent);
            MyRadioApplication.getInstance().setDrivingPlaying(false);
        }
        unregisterReceiver(broadcastReceiver);
    }

    private void bindListener() {
        // The listener is stored in the application's map under the full class name, then a
        // "bind_listener" broadcast is sent.
        MyRadioApplication.getInstance().getPlayerEngineListeners().put(getClass().getName(), localEngineListener);
        Intent intent = new Intent();
        intent.setAction("bind_listener");
        sendBroadcast(intent);
    }

    protected void unBindListener() {
        Intent intent = new Intent();
        intent.setAction("unbind_listener");
        // The unbind broadcast carries the class's simple name in its "name" extra.
        intent.putExtra("name", getClass().getSimpleName());
        sendBroadcast(intent);
    }

    private void regReceiver() {
        IntentFilter filter = new IntentFilter();
        // The filter registers only the navigation-info action.
        filter.addAction("action_update_navi_info");
        registerReceiver(broadcastReceiver, filter);
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "play":
                case "resume":
                    // Play and resume start the spin only when it is not already running, so the
                    // icon does not restart from zero degrees.
                    if (MyRadioApplication.getInstance().isDrivingPlaying() && !musicAnimator.isRunning()) {
                        musicAnimator.start();
                    }
                    break;
                case "pause":
                    if (MyRadioApplication.getInstance().isDrivingPlaying()) {
                        musicAnimator.cancel();
                    }
                    break;
                case "action_update_navi_info":
                    // The navigation info arrives as a serializable extra and is forwarded to the
                    // bar when it exists.
                    MyNaviInfo myNaviInfo = (MyNaviInfo) intent.getSerializableExtra("data_navi_info");
                    if (naviBar != null) {
                        naviBar.setData(myNaviInfo);
                    }
                    break;

            }
        }
    };

    /**
     * The handler is created with the activity and drives the icon's blink loop.
     */
    private Handler shakeHandler = new Handler();
    private ShakeRunnale shakeRunnale = new ShakeRunnale();

    /**
     * Player callbacks for the car-mode music tile; they act only while driving playback is
     * flagged.
     */
    private PlayerEngineListener localEngineListener = new PlayerEngineListener() {

        @Override
        public void onTrackStreamError() {
            if (MyRadioApplication.getInstance().isDrivingPlaying()) {
                musicAnimator.cancel();
            }
        }

        @Override
        public void onTrackResumePlaying() {
            if (MyRadioApplication.getInstance().isDrivingPlaying()) {
                if (!musicAnimator.isRunning()) {
                    musicAnimator.start();
                }
                // Restarts the blink loop for the new playing state.
                shakeMusic();
            }
        }

        @Override
        public void onTrackProgress(int progress, int bufferingProgress) {

        }

        @Override
        public void onTrackPlay(PlayObject audio) {
            if (MyRadioApplication.getInstance().isDrivingPlaying()) {
                if (!musicAnimator.isRunning()) {
                    musicAnimator.start();
                }
                shakeMusic();
            }
        }

        @Override
        public void onTrackPause() {
            if (MyRadioApplication.getInstance().isDrivingPlaying()) {
                musicAnimator.cancel();
                // A pause stops the spin, and shakeMusic then stops the blink and shows the icon,
                // because the status is no longer playing.
                shakeMusic();
            }
        }

        @Override
        public void onTrackBuffering(int bufferProgress) {

        }

        @Override
        public void onPlayerStop() {
            // On stop, both the spin and the blink end and the icon is left visible; the
            // driving-playing flag is cleared in every case.
            if (MyRadioApplication.getInstance().isDrivingPlaying()) {
                musicAnimator.cancel();
                shakeHandler.removeCallbacks(shakeRunnale);
                iconMusic.setVisibility(View.VISIBLE);
            }
            MyRadioApplication.getInstance().setDrivingPlaying(false);
        }
    };

    /**
     * Flips the icon between visible and invisible with a one-second fade, then reposts itself
     * every second; only removeCallbacks ends the loop.
     */
    private class ShakeRunnale implements Runnable {

        @Override
        public void run() {
            AlphaAnimation animation;
            if (iconMusic.getVisibility() == View.VISIBLE) {
                iconMusic.setVisibility(View.INVISIBLE);
                animation = new AlphaAnimation(1f, 0.3f);
            } else {
                animation = new AlphaAnimation(0.3f, 1f);
                iconMusic.setVisibility(View.VISIBLE);
            }
            animation.setDuration(1000);
            iconMusic.setAnimation(animation);
            animation.startNow();
            shakeHandler.postDelayed(shakeRunnale, 1000);
        }
    }

    private void shakeMusic() {
        // Pending runs are removed first, so at most one blink loop is scheduled at a time.
        shakeHandler.removeCallbacks(shakeRunnale);
        PlayerStatus playerStatus = MyRadioApplication.getInstance().getPlayerStatus();
        // Blinking starts a second later only when driving playback is flagged and the player
        // status is PLAYING; otherwise the icon is simply shown.
        if (MyRadioApplication.getInstance().isDrivingPlaying() && playerStatus != null && playerStatus == PlayerStatus.PLAYING) {
            shakeHandler.postDelayed(shakeRunnale, 1000);
        } else {
            iconMusic.setVisibility(View.VISIBLE);
        }
    }

    private void goHome() {
        // The prompt wording depends on whether navigation, driving playback or both are active;
        // confirming goes Home and rejecting cancels.
        if (NaviUtil.getInstance().isNavi() || MyRadioApplication.getInstance().isDrivingPlaying()) {
            final MyCustomDialog myCustomDialog = new MyCustomDialog(this, R.style.fullScreenDialog);
            if (NaviUtil.getInstance().isNavi() && MyRadioApplication.getInstance().isDrivingPlaying()) {
                myCustomDialog.setText("提示", "切换至普通模式，导航和随车听将会关闭。是否切换？", "是", "否");
            } else if (NaviUtil.getInstance().isNavi()) {
                myCustomDialog.setText("提示", "切换至普通模式，导航将会结束。是否切换？", "是", "否");
            } else {
                myCustomDialog.setText("提示", "切换至普通模式，随身听将会关闭。是否切换？", "是", "否");
            }
            myCustomDialog.setClickListener(new MyCustomDialog.ClickListener() {

                @Override
                public void onClickLeft() {
                    startActivity(new Intent(CarDriveMode.this, Home.class));
                    finish();
                    // The slide transition is applied right after finish so Home enters from the
                    // right.
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }

                @Override
                public void onClickRight() {
                    myCustomDialog.cancel();
                }
            });
            myCustomDialog.show();
        } else {
            startActivity(new Intent(this, Home.class));
            finish();
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }

    /**
     * 检测设备是否有虚拟导航栏
     */
    private boolean checkDeviceHasNavigationBar(Context context) {
        boolean hasNavigationBar = false;
        Resources rs = context.getResources();
        // Reads the framework's "config_showNavigationBar" resource; a zero id means it is missing
        // and the default of false stays.
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            // The "qemu.hw.mainkeys" system property is read by reflection: "1" means hardware
            // keys and no bar, "0" forces a bar, and any other value or an exception keeps the
            // resource result.
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {
        }
        return hasNavigationBar;
    }

}
