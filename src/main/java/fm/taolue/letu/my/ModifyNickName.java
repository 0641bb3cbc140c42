/*
 * Lets the user edit a nickname, submits it to the member API and passes the new name back.
 * onCreate reads the token from the launching intent, and initView prefills the field with the
 * current nickname and reads the login type from the result preferences. onClick validates the
 * trimmed text and calls postData, which locks the inputs until the asynchronous response arrives.
 * On success the name goes back both as the activity result and in a broadcast with the Finish
 * action.
 */
package fm.taolue.letu.my;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import fm.taolue.letu.R;
import fm.taolue.letu.activity.BaseActivity;
import fm.taolue.letu.util.MyRadioHttpClient;

import org.json.JSONObject;
import org.cylenor.sdk.network.WebUtil;

/**
 * @describe 修改昵称名字
 */
public class ModifyNickName extends BaseActivity implements View.OnClickListener{

    private ImageView   img_Back,img_delete;
    private TextView    tv_Save;
    private EditText    ed_nickName;
    private SharedPreferences preferences;
    private String nickname,token;
    /**
     * Broadcast action sent after a successful save, carrying the login type and the new nickname.
     */
    public static final String Finish = "finish";
    private int loginType;
    private String newName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_nickname);
        // getExtras() is dereferenced directly, so the launching intent must carry extras; the
        // token is later placed in the request URL by postData.
        token=getIntent().getExtras().getString("token");
        initView();
    }
    private void initView() {
        preferences=getSharedPreferences("result", Context.MODE_PRIVATE);
        // Defaults to 0 when the result preferences hold no loginType; the value is only forwarded
        // in the broadcast.
        loginType=preferences.getInt("loginType", 0);
        nickname=getIntent().getStringExtra("nickname");
        img_Back = (ImageView) findViewById(R.id.img_Back);
        img_Back.setOnClickListener(this);
        tv_Save = (TextView) findViewById(R.id.tv_Save_nickName);
        tv_Save.setOnClickListener(this);
        
        ed_nickName = (EditText) findViewById(R.id.ed_NickName);
        ed_nickName.setText(nickname);
        
        img_delete = (ImageView) findViewById(R.id.img_delete);
        img_delete.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.img_Back:
            finishActivity();
            break;
        case R.id.tv_Save_nickName:
            // Checks run in order: empty after trimming, identical to the current nickname, then
            // connectivity; for example typing "  Tom " when the current name is "Tom" is rejected
            // as unchanged.
            newName=ed_nickName.getText().toString().trim();
            if(!TextUtils.isEmpty(newName)){
                if(newName.equals(nickname)){
                    showMsg("请修改昵称");
                }else{
                    if (WebUtil.isConnected(this)) {
                        postData(newName);
                    }else{
                        showMsg("没有可用的网络，请稍后重试");
                    }
                }
            }else{
                showMsg("昵称不能为空");
            }
            
            break;
        case R.id.img_delete:
            // Only clears the field; nothing is sent.
            ed_nickName.setText("");
            break;
        }
    }
    /**
     * The parameter shadows the nickname field, which keeps the original name; the token travels
     * in the query string and the new name as a POST form parameter.
     */
    public void postData(String nickname){
        // Inputs stay disabled while the request is in flight so the name cannot be edited or
        // resubmitted; both callbacks enable them again.
        tv_Save.setEnabled(false);
        img_delete.setEnabled(false);
        ed_nickName.setEnabled(false);
        showLoading("正在提交数据...");
        String url = String.format("http://api.radio.example/memberapi/mbedit?token=%s", token);
        RequestParams params=new RequestParams();
        params.put("nickname", nickname);
        MyRadioHttpClient.post(url, params, new AsyncHttpResponseHandler() {
            
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                closeLoading();
                tv_Save.setEnabled(true);
                img_delete.setEnabled(true);
                ed_nickName.setEnabled(true);
                String response = new String(responseBody);
                try {
                    JSONObject obj = new JSONObject(response);
                    int errcode = obj.getInt("errcode");
                    String errmsg = obj.getString("errmsg");
                    // errcode 0 means success; any other code shows the server's errmsg and leaves
                    // the screen open for another attempt.
                    if (errcode==0) {
                        showMsg("修改成功");
                        // The launching intent is reused as the result, so the caller gets back
                        // its own extras with nickname replaced by the field text.
                        Intent intent=getIntent();
                        intent.putExtra("nickname", ed_nickName.getText().toString());
                        setResult(RESULT_OK, intent);
                        // Any receiver registered for the Finish action gets loginType under
                        // "type" and the new name, independently of the activity that started this
                        // screen.
                        Intent intent2=new Intent(Finish);
                        intent2.putExtra("type", loginType);
                        intent2.putExtra("nickname", ed_nickName.getText().toString());
                        sendBroadcast(intent2);
                        finishActivity();
                    } else {
                        showMsg(errmsg);
                    }
                    
                } catch (Exception e) {
                }
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                showMsg("保存失败");
                closeLoading();
                tv_Save.setEnabled(true);
                img_delete.setEnabled(true);
                ed_nickName.setEnabled(true);
            }
        });
    }
}
