/*
 * Completes account registration: the user enters a nickname, a password twice and an invite code
 * that is never checked, and these are posted together with the phone number and code taken from
 * the launching intent. onClick validates the input and calls register, which locks the form and
 * sends the request asynchronously. On success the returned member id, token and expiry fill a new
 * User, which is saved through UserUtilsFactory, marked as logged in and handed back to the caller
 * as the activity result.
 */
package fm.taolue.letu.my;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import fm.taolue.letu.R;
import fm.taolue.letu.activity.BaseActivity;
import fm.taolue.letu.factory.UserUtilsFactory;
import fm.taolue.letu.user.User;
import fm.taolue.letu.util.MyRadioHttpClient;

import org.json.JSONException;
import org.json.JSONObject;
import org.cylenor.sdk.network.WebUtil;

/**
 * @describe 注册账号
 */
public class RegisterAccountActivity extends BaseActivity implements View.OnClickListener {

    private EditText            ed_NickName, ed_Pwd1, ed_Pwd2, ed_Invite_Code;
    private Button              btn_register;
    private ImageView           img_Back;
    /**
     * Created in register holding only the nickname and completed in onSuccess from the response;
     * it is the object saved and returned.
     */
    private User                user;
    private String phone;
    private String code;
    private String country;
    /**
     * Scratch values overwritten on every register call.
     */
    String name;
    String invite_Code;
    String pwd1;
    String pwd2;
    String url;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_account);
        initView();
        // phone and code are read after initView and sent unchanged as the mobile and validate
        // parameters.
        Intent intent=getIntent();
        phone=intent.getStringExtra("phone");
        code=intent.getStringExtra("code");
    }

    private void initView() {
        ed_NickName = (EditText) findViewById(R.id.ed_NickName_Ra);
        ed_Pwd1 = (EditText) findViewById(R.id.ed_Pwd1_Ra);
        ed_Pwd2 = (EditText) findViewById(R.id.ed_Pwd2_Ra);
        ed_Invite_Code = (EditText) findViewById(R.id.ed_Invite_Code);
        
        img_Back = (ImageView) findViewById(R.id.img_Back_Ra);
        img_Back.setOnClickListener(this);
        
        btn_register = (Button) findViewById(R.id.btn_Regist_Ra);
        btn_register.setOnClickListener(this);
    }

    public void register() {
        // Inputs stay disabled until one of the callbacks runs, so a second registration cannot be
        // submitted meanwhile.
        btn_register.setEnabled(false);
        ed_NickName.setEnabled(false);
        ed_Pwd1.setEnabled(false);
        ed_Pwd2.setEnabled(false);
        ed_Invite_Code.setEnabled(false);
        showLoading("正在提交数据...");
        // The nickname and invite code are sent as typed, while both passwords are trimmed before
        // going through MD5.stringToMD5.
        name = ed_NickName.getText().toString();
        invite_Code = ed_Invite_Code.getText().toString();
        pwd1 = MD5.stringToMD5(ed_Pwd1.getText().toString().trim());
        pwd2 = MD5.stringToMD5(ed_Pwd2.getText().toString().trim());
        user = new User();
        user.setNickName(name);
        RequestParams params=new RequestParams();
        params.put("nickname", name);
        params.put("mobile", phone);
        params.put("password", pwd1);
        params.put("password2", pwd2);
        params.put("validate", code);
        params.put("invitecode", invite_Code);
        url="http://api.radio.example/memberapi/mbregister";

        MyRadioHttpClient.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                closeLoading();
                btn_register.setEnabled(true);
                ed_NickName.setEnabled(true);
                ed_Pwd1.setEnabled(true);
                ed_Pwd2.setEnabled(true);
                ed_Invite_Code.setEnabled(true);
                // A null body skips parsing entirely; the form has already been enabled again so
                // the user can retry.
                if (responseBody != null) {
                    String response = new String(responseBody);
                    try {
                        JSONObject obj = new JSONObject(response);
                        int errcode = obj.getInt("errcode");
                        String errmsg = obj.getString("errmsg");
                        if (errcode==0) {
                            // The expired value is multiplied by 1000 as a long, e.g. 7200 becomes
                            // 7200000, and that figure is both stored on the user and passed to
                            // setLoginStatus.
                            long expired = obj.getLong("expired") * 1000L;
                            String memberid = obj.getString("memberid");
                            String token = obj.getString("token");
                            user.setExpires(expired);
                            user.setMemberId(memberid);
                            user.setToken(token);
                            // The user is saved before the login flag is set, and both happen
                            // before the result is set and the screen closes.
                            UserUtilsFactory.getUserUtilsInstance(RegisterAccountActivity.this).saveUser(user);
                            UserUtilsFactory.getUserUtilsInstance(RegisterAccountActivity.this).setLoginStatus(true, user.getExpires());
                            Intent intent = new Intent();
                            // This putExtra overload relies on User being Serializable or
                            // Parcelable; the caller reads it under the key "user".
                            intent.putExtra("user", user);
                            setResult(RESULT_OK, intent);
                            finishActivity();
                        } else {
                            showMsg(errmsg);
                        }
                        
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                showMsg("注册失败");
                closeLoading();
                btn_register.setEnabled(true);
                ed_NickName.setEnabled(true);
                ed_Pwd1.setEnabled(true);
                ed_Pwd2.setEnabled(true);
                ed_Invite_Code.setEnabled(true);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_Back_Ra:
                // Leaves without setting a result.
                finish();
                break;
            case R.id.btn_Regist_Ra:
                String pw1 = ed_Pwd1.getText().toString();
                String pw2 = ed_Pwd2.getText().toString();

                // When any of the three fields is empty, the first problem in this order is
                // reported: missing nickname, missing password, password shorter than 6, then
                // missing confirmation; e.g. nickname "Ann", password "123" and an empty
                // confirmation yields the length message.
                if (TextUtils.isEmpty(ed_NickName.getText()) || TextUtils.isEmpty(pw1) || TextUtils.isEmpty(pw2)) {
                	if(TextUtils.isEmpty(ed_NickName.getText())){
                		showMsg("请输入昵称");
                	}else if(TextUtils.isEmpty(pw1)){
                		showMsg("请输入密码");
                	}else if(pw1.length()<6){
                		showMsg("密码长度至少6位");
                	}else{
                		showMsg("请再次输入密码");
                	}
                	
                }else{
                	// With all fields filled, length is checked before connectivity, and the
                	// equality check runs only when online, so an offline mismatch reports the
                	// network message instead.
                	if(pw1.length()<6){
            			showMsg("密码长度至少6位");
            		}else if (WebUtil.isConnected(this)) {
                        if (pw1.equals(pw2)) {
                            register();
                        }else{
                            showMsg("密码不一致");
                        }
                    }else{
                        showMsg("没有可用的网络，请稍后重试");
                    }
                }

                break;
        }
    }
}
