/*
 * Lists shake activities passed in through the argument bundle and opens the tapped one in the
 * WebLink web screen, using a URL that carries partner, user, lottery and device ids. For entries
 * that need login, the fragment first checks the stored user. If there is none, a LoginPopupWindow
 * offers WeiboLogin or WeixinLogin, and the shared loginListener saves the user and performs the
 * jump. need2JumpIndex carries the tapped position from onItemClick through the login flow to
 * jump2WebCallback. The inner ActivityAdapter tags each row as upcoming, ended or in progress by
 * comparing its start and end times with the current time.
 */
package fm.taolue.letu.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import fm.taolue.letu.R;
import fm.taolue.letu.activity.WebLink;
import fm.taolue.letu.adapter.ListAdapter;
import fm.taolue.letu.factory.UserUtilsFactory;
import fm.taolue.letu.object.ShakeLiveObject;
import fm.taolue.letu.user.LoginListener;
import fm.taolue.letu.user.LoginUtils;
import fm.taolue.letu.user.User;
import fm.taolue.letu.user.WeiboLogin;
import fm.taolue.letu.user.WeixinLogin;
import fm.taolue.letu.util.MyRadioApplication;
import fm.taolue.letu.util.PublicFunction;
import fm.taolue.letu.widget.LoginPopupWindow;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.cylenor.sdk.device.Device;

public class ShakeLiveFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        LoginPopupWindow.LoginPopupWindowListener {
    private ListView activitiesList;
    private ActivityAdapter adapter;
    private List<ShakeLiveObject> data;
    /**
     * Position tapped for an entry that needs login. jump2WebCallback reads it after checkLogin or
     * after a successful login.
     */
    private int need2JumpIndex;
    private RelativeLayout parentLayout;
    private boolean isLogined = false;
    /**
     * Set by checkLogin or by loginListener.onSuccess before jump2WebCallback reads its member id.
     */
    private User user;
    private LoginPopupWindow loginPopupWindow;
    private ProgressBar progressBar;

    public static ShakeLiveFragment newInstance(List<ShakeLiveObject> data) {
        ShakeLiveFragment shakeLiveFragment = new ShakeLiveFragment();
        Bundle args = new Bundle();
        // The list must be Serializable at runtime for this cast to succeed.
        args.putSerializable("data", (Serializable) data);
        shakeLiveFragment.setArguments(args);
        return shakeLiveFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShareSDK.initSDK(getContext());
        if (getArguments() != null) {
            data = (List<ShakeLiveObject>) getArguments().getSerializable("data");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.shake_live_fragment, container, false);
        parentLayout = (RelativeLayout) view.findViewById(R.id.parentLayout);
        activitiesList = (ListView) view.findViewById(R.id.activitiesList);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With null or empty data, no adapter or click listener is set, so the list stays empty
        // and cannot be tapped.
        if (data != null && data.size() > 0) {
            adapter = new ActivityAdapter(getContext(), data);
            activitiesList.setAdapter(adapter);
            activitiesList.setOnItemClickListener(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // data is non-null here because the listener is only attached when data has entries.
        if (data.get(position).isNeedLogin()) {
            need2JumpIndex = position;
            checkLogin();
        } else {
            // Stays empty when no one is logged in, so the URL carries userid= with no value.
            String userId = "";
            if (UserUtilsFactory.getUserUtilsInstance(getContext()).isLogin())
                userId = UserUtilsFactory.getUserUtilsInstance(getContext()).getUser().getMemberId();
            Intent intent = new Intent(getContext(), WebLink.class);
            // Unlike jump2WebCallback, this uses a fixed base URL rather than the item's own URL,
            // and starts its query with ?.
            String url = "http://ad.fmapp.example/H5shake/shake?partnerid=" + data.get(position).getPartnerId() + "&userid=" + userId + "&lotteryid=" + data.get(position).getId() + "&mac=" + Device.getIMEI(getContext()) + "&from=Android&version=" + PublicFunction.getVersionName(getContext());
            intent.putExtra("link", url);
            intent.putExtra("title", data.get(position).getName());
            intent.putExtra("show_bottom", 2);
            intent.putExtra("allow_shake", true);
            intent.putExtra("extra_param", data.get(position));
            startActivity(intent);
        }
    }

    /**
     * Finds the row's views once and stores itself as the view's tag, so recycled rows skip
     * findViewById.
     */
    static class ViewHolder {
        TextView tag1;
        TextView tag2;
        TextView tag3;
        ImageView coverView;

        public ViewHolder(View view) {
            this.tag1 = (TextView) view.findViewById(R.id.tag1);
            this.tag2 = (TextView) view.findViewById(R.id.tag2);
            this.tag3 = (TextView) view.findViewById(R.id.tag3);
            this.coverView = (ImageView) view.findViewById(R.id.coverView);
            view.setTag(this);
        }
    }

    class ActivityAdapter extends ListAdapter<ShakeLiveObject> {

        public ActivityAdapter(Context context, List<ShakeLiveObject> data) {
            super(context);
            setList(data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.activities_item, null);
                new ViewHolder(convertView);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            // When the logo is empty, no image request is made for this row.
            if (!TextUtils.isEmpty(((ShakeLiveObject) getItem(position)).getLogo())) {
                ShakeLiveFragment.this.imageLoader.displayImage(((ShakeLiveObject) getItem(position)).getLogo(), holder.coverView, MyRadioApplication.getInstance().getDisplayImageOptions());
            }
            // All tags and the dim filter are reset first because convertView may be a recycled
            // row still showing another item's state.
            holder.tag1.setVisibility(View.GONE);
            holder.tag2.setVisibility(View.GONE);
            holder.tag3.setVisibility(View.GONE);
            holder.coverView.setColorFilter(null);
            // Times must match yyyy-MM-dd HH:mm:ss. If parsing fails, the error is logged and the
            // row shows no tag.
            SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date d1 = dateformat.parse(((ShakeLiveObject) getItem(position)).getStartTime());
                Date d2 = dateformat.parse(((ShakeLiveObject) getItem(position)).getEndTime());
                Date d3 = new Date();
                // Tag the item as upcoming, ended (dimmed) or in progress
                if (d3.before(d1)) {
                    holder.tag2.setVisibility(View.VISIBLE);
                } else if (d2.before(d3)) {
                    holder.tag3.setVisibility(View.VISIBLE);
                    // #77000000 is black with alpha 0x77, about 47% opaque, so an ended item's
                    // cover is darkened. An item that starts tomorrow instead gets tag2 and no
                    // overlay.
                    holder.coverView.setColorFilter(Color.parseColor("#77000000"));
                } else {
                    holder.tag1.setVisibility(View.VISIBLE);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    /**
     * Builds the URL from the item's own URL plus a query string starting with ?. It needs user to
     * have been set by checkLogin or loginListener beforehand.
     */
    private void jump2WebCallback() {
        Intent intent = new Intent(getContext(), WebLink.class);
        String url = data.get(need2JumpIndex).getUrl() + "?partnerid=" + data.get(need2JumpIndex).getPartnerId() + "&userid=" + user.getMemberId() + "&lotteryid=" + data.get(need2JumpIndex).getId() + "&mac=" + Device.getIMEI(getContext()) + "&from=Android&version=" + PublicFunction.getVersionName(getContext());
        intent.putExtra("link", url);
        intent.putExtra("title", data.get(need2JumpIndex).getName());
        intent.putExtra("show_bottom", 2);
        intent.putExtra("allow_shake", true);
        intent.putExtra("extra_param", data.get(need2JumpIndex));
        startActivity(intent);
    }

    private void checkLogin() {
        // The login state is read fresh on every tap rather than cached from an earlier one.
        isLogined = UserUtilsFactory.getUserUtilsInstance(getContext()).isLogin();
        if (isLogined) {
            user = UserUtilsFactory.getUserUtilsInstance(getContext()).getUser();
            jump2WebCallback();
        } else {
            // Created on first need and reused for later taps.
            if (loginPopupWindow == null) {
                loginPopupWindow = new LoginPopupWindow(getContext(), this);
            }
            loginPopupWindow.showAtLocation(parentLayout, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Shared by both login types. onStart dismisses the popup and shows the progress bar, and
     * onFinish hides the bar.
     */
    private LoginListener loginListener = new LoginListener() {
        @Override
        public void onStart() {
            loginPopupWindow.dismiss();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onFinish() {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onSuccess(User user) {
            // Saves the user and marks the login valid until the returned expiry, so later taps
            // pass checkLogin without the popup.
            UserUtilsFactory.getUserUtilsInstance(getContext()).saveUser(user);
            UserUtilsFactory.getUserUtilsInstance(getContext()).setLoginStatus(true, user.getExpires());
            showMsg("登录成功");
            isLogined = true;
            ShakeLiveFragment.this.user = user;
            // Continues with the entry tapped before login, which is stored in need2JumpIndex.
            jump2WebCallback();
        }

        @Override
        public void onFailure(String msg) {
            showMsg(msg);
        }
    };

    @Override
    public void onWeiboLogin() {
        login(1);
    }

    @Override
    public void onWeixinLogin() {
        login(2);
    }

    // 1 selects Weibo, anything else Weixin
    private void login(int loginType) {
        LoginUtils loginUtils = null;
        if (loginType == 1)
            loginUtils = new WeiboLogin(getContext(), loginListener);
        else
            loginUtils = new WeixinLogin(getContext(), loginListener);
        loginUtils.login();
    }

    private void showMsg(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
