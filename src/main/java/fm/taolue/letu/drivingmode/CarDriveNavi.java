/*
 * Full-screen AMap navigation screen for driving mode, with its own buttons over the map in place
 * of the SDK's default layout. onCreate hooks up the map view and camera listener, then init wires
 * the buttons and checkGps prompts when GPS is off; the lifecycle methods forward to AMapNaviView.
 * Button state follows the map: onClick changes zoom, traffic, overview and mute, and
 * onCameraChangeFinish resyncs the zoom icons and overview flag after any camera move. Navigation
 * state and voice live in the NaviUtil singleton, which this screen toggles and ends.
 */
package fm.taolue.letu.drivingmode;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.AMapNaviViewOptions;

import fm.taolue.letu.R;
import fm.taolue.letu.util.MyRadioApplication;
import fm.taolue.letu.util.NetUtils;
import fm.taolue.letu.widget.MyCustomDialog;

public class CarDriveNavi extends CarDriveBaseActivity implements
        AMapNaviViewListener, View.OnClickListener, AMap.OnCameraChangeListener {
    private AMap aMap;
    private AMapNaviView mAMapNaviView;
    private LinearLayout contentLayout;
    /**
     * zoomInIV and zoomOutIV swap to a hover image at the matching zoom limit and back to their
     * selectors when the zoom leaves it.
     */
    private ImageView backBt,trafficIV,overViewIV,zoomInIV,zoomOutIV,locationIV,muteIV,quitIV;
    private LinearLayout muteLayout;
    private TextView muteTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_drive_navi);
        mAMapNaviView = (AMapNaviView) findViewById(R.id.navi_view);
        // The map view needs the saved state and every lifecycle call forwarded to it, as done in
        // onResume, onPause and onDestroy.
        mAMapNaviView.onCreate(savedInstanceState);
        mAMapNaviView.setAMapNaviViewListener(this);
        aMap = mAMapNaviView.getMap();
        // Camera callbacks keep the zoom and overview icons in step with gestures as well as
        // button presses.
        aMap.setOnCameraChangeListener(this);
        init();
        checkGps();
    }

    private void init() {
        contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
        // Assigns the base class's naviBar so broadcast and resume updates reach it.
        naviBar = (NaviBar) findViewById(R.id.naviBar);
        backBt = (ImageView) findViewById(R.id.backBt);
        trafficIV = (ImageView) findViewById(R.id.trafficIV);
        overViewIV = (ImageView) findViewById(R.id.overViewIV);
        zoomInIV = (ImageView) findViewById(R.id.zoomInIV);
        zoomOutIV = (ImageView) findViewById(R.id.zoomOutIV);
        locationIV = (ImageView) findViewById(R.id.locationIV);
        trafficIV = (ImageView) findViewById(R.id.trafficIV);
        muteLayout = (LinearLayout) findViewById(R.id.muteLayout);
        muteIV = (ImageView) findViewById(R.id.muteIV);
        muteTv = (TextView) findViewById(R.id.muteTv);
        quitIV = (ImageView) findViewById(R.id.quitIV);
        backBt.setOnClickListener(this);
        trafficIV.setOnClickListener(this);
        overViewIV.setOnClickListener(this);
        zoomInIV.setOnClickListener(this);
        zoomOutIV.setOnClickListener(this);
        locationIV.setOnClickListener(this);
        muteLayout.setOnClickListener(this);
        quitIV.setOnClickListener(this);

        // set view options
        AMapNaviViewOptions viewOptions = new AMapNaviViewOptions();
        viewOptions.setSettingMenuEnabled(true);
        viewOptions.setLaneInfoShow(false);
        // Hides the SDK's built-in navigation layout; the buttons found above stand in for its
        // controls.
        viewOptions.setLayoutVisible(false);
        viewOptions.setTrafficBarEnabled(false);
        mAMapNaviView.setViewOptions(viewOptions);
        // Locks the map tilt at 0, so the locked view is flat rather than angled.
        mAMapNaviView.setLockTilt(0);
        // Shows the mute state NaviUtil already holds, since that singleton keeps it beyond this
        // activity.
        setMuteIcon();
    }

    private void checkGps() {
        if (!NetUtils.isGpsOpened(this)) {
            final MyCustomDialog dialog = new MyCustomDialog(this,
                    R.style.fullScreenDialog);
            // The left button is "no" here, while the quit dialog in onClick puts "yes" on the
            // left.
            dialog.setText("提示", "GPS未开启，是否马上设置？", "否", "是");
            dialog.setClickListener(new MyCustomDialog.ClickListener() {
                @Override
                public void onClickLeft() {
                    dialog.cancel();
                    showMsg("只有在开启GPS后才可以正常导航，请开启GPS!");
                }

                @Override
                public void onClickRight() {
                    dialog.cancel();
                    Intent GPSIntent = new Intent();
                    GPSIntent.setAction("android.settings.LOCATION_SOURCE_SETTINGS");
                    // The catch covers devices without a location settings screen.
                    GPSIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(GPSIntent);
                    } catch (ActivityNotFoundException ex) {
                        ex.printStackTrace();
                    }
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onNaviSetting() {

    }

    @Override
    public void onNaviCancel() {
        // Cancelling from the SDK's own controls goes through finishActivity, as the quit dialog
        // does.
        finishActivity();
    }

    @Override
    public boolean onNaviBackClick() {
        return false;
    }

    @Override
    public void onNaviMapMode(int i) {

    }

    @Override
    public void onNaviTurnClick() {
    }

    @Override
    public void onNextRoadClick() {
    }

    @Override
    public void onScanViewButtonClick() {
    }

    @Override
    public void onLockMap(boolean isLock) {
    }

    @Override
    public void onNaviViewLoaded() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAMapNaviView.onResume();
        // The background is fetched on every resume; the cached image is shown first and the
        // server copy replaces it when it arrives.
        BackgroundUtil.getInstance().changeBg(contentLayout);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mAMapNaviView.onPause();
    }

    @Override
    protected void onDestroy() {
        // super.onDestroy unregisters the navigation broadcast receiver before the map view is
        // torn down.
        super.onDestroy();
        mAMapNaviView.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backBt:
                back();
                break;
            case R.id.zoomInIV:
                // Exact float compare with the map's max level. At the limit no zoom is sent and
                // the icon shows the hover image; otherwise zooming in moves the view off the
                // minimum, so the zoom-out icon is reset.
                if (aMap.getCameraPosition().zoom == aMap.getMaxZoomLevel()) {
                    showMsg("已放大至最高级别");
                    zoomInIV.setImageResource(R.drawable.button_enlarge_hover);
                } else {
                    zoomOutIV.setImageResource(R.drawable.zoom_out_selector);
                    aMap.animateCamera(CameraUpdateFactory.zoomIn());
                }
                break;
            case R.id.zoomOutIV:
                // Mirror of the zoom-in case for the minimum level.
                if (aMap.getCameraPosition().zoom == aMap.getMinZoomLevel()) {
                    showMsg("已缩小至最低级别");
                    zoomOutIV.setImageResource(R.drawable.button_narrow_hover);
                } else {
                    zoomInIV.setImageResource(R.drawable.zoom_in_selector);
                    aMap.animateCamera(CameraUpdateFactory.zoomOut());
                }
                break;
            case R.id.locationIV:
                // Recenters on the latitude and longitude held by MyRadioApplication, keeping the
                // current zoom.
                aMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(MyRadioApplication.getInstance().
                        getLatitude(), MyRadioApplication.getInstance().getLongitude())));
                break;
            case R.id.trafficIV:
                // Flips traffic lines, then reads the flag back so the icon matches the map's
                // actual state.
                mAMapNaviView.setTrafficLine((mAMapNaviView.isTrafficLine() ? false : true));
                trafficIV.setSelected(mAMapNaviView.isTrafficLine());
                break;
            case R.id.overViewIV:
                // Toggles between the route overview and the locked follow mode;
                // onCameraChangeFinish also syncs this icon.
                if (mAMapNaviView.isRouteOverviewNow()) {
                    mAMapNaviView.recoverLockMode();
                    overViewIV.setSelected(false);
                } else {
                    mAMapNaviView.displayOverview();
                    overViewIV.setSelected(true);
                }
                break;
            case R.id.muteLayout:
                // The confirmation is spoken only when the toggle leaves voice on.
                NaviUtil.getInstance().setMute(!NaviUtil.getInstance().getMute());
                if (!NaviUtil.getInstance().getMute()){
                    NaviUtil.getInstance().playTxt("语音播放已恢复");
                }
                setMuteIcon();
                break;
            case R.id.quitIV:
                final MyCustomDialog myCustomDialog = new MyCustomDialog(this,R.style.fullScreenDialog);
                // Here the left button means yes: it ends navigation in NaviUtil and calls
                // finishActivity, while the right one only dismisses.
                myCustomDialog.setText("提示", "是否退出当前导航？","是","否");
                myCustomDialog.setClickListener(new MyCustomDialog.ClickListener() {
                    @Override
                    public void onClickLeft() {
                        myCustomDialog.cancel();
                        NaviUtil.getInstance().onDestory();
                        finishActivity();
                    }

                    @Override
                    public void onClickRight() {
                        myCustomDialog.cancel();
                    }
                });
                myCustomDialog.show();
                break;
        }
    }

    private void setMuteIcon(){
        if (NaviUtil.getInstance().getMute()){
            muteIV.setImageResource(R.drawable.icon_mute);
            muteTv.setText("开启语音");
        }else {
            muteIV.setImageResource(R.drawable.icon_sound);
            muteTv.setText("静音导航");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bool;
        // Back is consumed and routed to back(), so the default finish does not happen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            bool = true;
        } else {
            bool = super.onKeyDown(keyCode, event);
        }
        return bool;
    }

    private void back(){
        // Starts CarDriveMode with a slide-out animation without calling finish on this activity.
        startActivity(new Intent(this, CarDriveMode.class));
        overridePendingTransition(R.anim.base_slide_remain, R.anim.out_to_right);
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // Restores each zoom icon to its selector once the camera is off that limit, covering
        // pinch zooms that never pass through onClick; the overview icon is matched to the view's
        // current mode.
        if (aMap.getCameraPosition().zoom != aMap.getMaxZoomLevel()) {
            zoomInIV.setImageResource(R.drawable.zoom_in_selector);
        }
        if (aMap.getCameraPosition().zoom != aMap.getMinZoomLevel()) {
            zoomOutIV.setImageResource(R.drawable.zoom_out_selector);
        }
        if (mAMapNaviView.isRouteOverviewNow()){
            overViewIV.setSelected(true);
        }else {
            overViewIV.setSelected(false);
        }
    }
}
