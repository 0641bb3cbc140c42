/*
 * Screen where the user sends feedback text plus a contact email. Tapping submit runs doSubmit,
 * which checks both fields, appends a block of device details to the text and sends everything as
 * URL-encoded query parameters in a GET request. The response handler shows a loading state and
 * locks the submit button from start to finish of the request, then shows the server's message or
 * a generic failure. StatService is told of each resume and pause for usage statistics.
 */
package fm.taolue.letu.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import fm.taolue.letu.R;
import fm.taolue.letu.json.FeedbackResultFactory;
import fm.taolue.letu.object.Result;
import fm.taolue.letu.util.MyRadioHttpClient;
import fm.taolue.letu.util.PublicFunction;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.cylenor.sdk.device.Device;
import org.cylenor.sdk.network.WebUtil;

/**
 * Only the back and submit buttons register this activity as their click listener, so onClick sees
 * only those two ids.
 */
public class Feedback extends BaseActivity implements View.OnClickListener {
    private EditText contentView;
    private EditText contactView;
    private Button submitBt;
    private ImageView backBt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);
        initUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    private void initUI() {
        backBt = (ImageView) findViewById(R.id.backBt);
        backBt.setOnClickListener(this);
        contentView = (EditText) findViewById(R.id.contentView);
        contactView = (EditText) findViewById(R.id.contactView);
        // Both inputs get the same background alpha of 50 out of 255, so the backgrounds are
        // mostly see-through.
        contentView.getBackground().setAlpha(50); // 设置EditText文本输入框的透明度
        contactView.getBackground().setAlpha(50); // 设置EditText文本输入框的透明度

        submitBt = (Button) findViewById(R.id.submitBt);
        submitBt.setOnClickListener(this);

    }

    /**
     * Both fields are trimmed before the checks, so input made only of spaces counts as empty.
     * Content is tested first, so when both are blank only the content prompt shows.
     */
    private void doSubmit() {
        String content = contentView.getText().toString().trim();
        String email = contactView.getText().toString().trim();

        if (TextUtils.isEmpty(content)) {
            showMsg("请输入您的反馈");
            return;
        }
        if (TextUtils.isEmpty(email)) {
            showMsg("请输入您的邮箱");
            return;
        }

        String MODEL = Device.getMODEL();
        String platform = Device.getPlatform();
        String displayWidth = Device.getDisplayWidth(this) + "x" + Device.getDisplayHeight(this);
        String networkType = Device.getNetworkType(this);
        // A Wi-Fi connection overrides whatever type name the Device helper reported.
        if (WebUtil.isWifi(this)) {
            networkType = "WIFI";
        }

        String version = PublicFunction.getVersionName(this);
        String ANDROID_VERSION = "Android " + version;

        // The user's text comes first and the device block follows after a blank line. Model,
        // resolution, platform and network type are sent inside the content parameter, not as
        // separate parameters.
        StringBuilder sb = new StringBuilder(content);
        sb.append("\n\n------------ 设备信息如下 ------------");
        sb.append("\n设备型号:" + MODEL);
        sb.append("\n分辨率:" + displayWidth);
        sb.append("\n系统版本:" + platform);
        sb.append("\n使用网络:" + networkType);

        String url = null;
        try {
            // Content and email are each encoded as UTF-8 so that line breaks, Chinese text and
            // symbols survive in the query string. The username parameter is always sent empty.
            url = "http://api.feedback.example/feedback/add" + "?content=" + URLEncoder.encode(sb.toString(), "UTF-8")
                    + "&email=" + URLEncoder.encode(email, "UTF-8")
                    + "&source=Android&username=";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // url stays null only when the encoding step threw. The user then gets an error message
        // and no request is made.
        if (url == null) {
            showMsg("很抱歉，发生异常。请稍后再试");
            return;
        }

        // Connectivity is checked before the request so an offline user gets a message at once
        // instead of a failure callback.
        if (WebUtil.isConnected(Feedback.this)) {
            MyRadioHttpClient.get(url, null, new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                    super.onStart();
                    showLoading();
                    // Submit stays unclickable while the request runs, so repeated taps cannot
                    // send duplicate feedback; onFinish turns it back on.
                    submitBt.setClickable(false);
                }

                @Override
                public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                    // The body is decoded with the platform default charset. The factory returns
                    // null when it cannot turn the text into a Result.
                    String feedbackInfo = new String(arg2);
                    Result result = FeedbackResultFactory.createResult(feedbackInfo);
                    if (result != null) {
                        showMsg(result.getMsg());
                        if (result.isSuccess()) {
                            // Only the feedback text is cleared after a confirmed success; the
                            // email stays filled in for the next message.
                            contentView.setText("");
                        }
                    } else {
                        showMsg("反馈失败，请稍后重试");
                    }
                }

                @Override
                public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                    showMsg("反馈失败，请稍后重试");
                }

                @Override
                public void onFinish() {
                    // onFinish follows both success and failure, so the loading view is always
                    // closed and the button always re-enabled.
                    super.onFinish();
                    closeLoading();
                    submitBt.setClickable(true);
                }
            });
        } else {
            showMsg("没有可用的网络，请稍后重试");
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBt:
                finishActivity();
                break;
            case R.id.submitBt:
                doSubmit();
                break;
            default:
                break;
        }

    }
}
