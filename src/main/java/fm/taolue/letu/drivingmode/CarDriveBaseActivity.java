/*
 * Base for driving-mode screens that keeps a NaviBar, which a subclass assigns, filled with
 * navigation info. Data arrives two ways: onResume pulls the current info from NaviUtil while
 * navigating, and a receiver registered in onCreate and unregistered in onDestroy takes updates
 * pushed by the action_update_navi_info broadcast.
 */
package fm.taolue.letu.drivingmode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import fm.taolue.letu.activity.BaseActivity;

public class CarDriveBaseActivity extends BaseActivity {
    /**
     * Set by the subclass; until then, updates are dropped by the null checks.
     */
    NaviBar naviBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        regReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (naviBar != null
                && NaviUtil.getInstance().isNavi()) {
            naviBar.setData(NaviUtil.getInstance().getMyNaviInfo());
        }
        // Requests a location on every resume, whether or not navigation is running.
        NaviUtil.getInstance().getLocation();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "action_update_navi_info":
                    MyNaviInfo naviInfo = (MyNaviInfo) intent
                            .getSerializableExtra("data_navi_info");
                    if (naviBar != null) {
                        naviBar.setData(naviInfo);
                    }
                    break;
            }
        }
    };

    private void regReceiver(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_update_navi_info");
        registerReceiver(broadcastReceiver, intentFilter);
    }
}
