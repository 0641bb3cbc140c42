/*
 * Collects the old password and a new one typed twice, checks them locally and sends a change
 * request to the member API. onClick runs the checks in a fixed order and stops at the first
 * failure, then modifyPwd locks the form, passes each field through MD5.stringToMD5 and issues a
 * GET with every value in the query string. The response callbacks unlock the form; an errcode of
 * 0 closes the screen, and any other code shows the server's message.
 */
package fm.taolue.letu.my;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import fm.taolue.letu.R;
import fm.taolue.letu.activity.BaseActivity;
import fm.taolue.letu.util.MyRadioHttpClient;

import org.json.JSONException;
import org.json.JSONObject;
import org.cylenor.sdk.network.WebUtil;

/**
 * @describe 密码修改
 */
public class ModifyPwdActivity extends BaseActivity implements View.OnClickListener {

    private ImageView   img_Back;
    private EditText    ed_Old_Pwd, ed_New_Pwd1, ed_New_Pwd2;
    private Button      btn_confirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pwd);
        initView();
    }

    private void initView() {
        img_Back = (ImageView) findViewById(R.id.img_Back_Mp);
        img_Back.setOnClickListener(this);
        ed_Old_Pwd = (EditText) findViewById(R.id.ed_Old_Pwd_Mp);
        ed_New_Pwd1 = (EditText) findViewById(R.id.ed_New_Pwd1_Mp);
        ed_New_Pwd2 = (EditText) findViewById(R.id.ed_New_Pwd2_Mp);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.img_Back_Mp:
            finishActivity();
            break;
        case R.id.btn_confirm:
            // Each failed check shows a prompt, moves focus to the offending field and returns
            // from onClick, so later checks and the request never run; for example a
            // five-character old password stops at the second check even if the new fields are
            // empty.
            if(TextUtils.isEmpty(ed_Old_Pwd.getText().toString())){
                showMsg("请输入原密码");
                ed_Old_Pwd.requestFocus();
                return;
            }
            
            if(ed_Old_Pwd.getText().toString().length()<6){
                showMsg("原密码长度至少6位");
                ed_Old_Pwd.requestFocus();
                return;
            }
            
            if(TextUtils.isEmpty(ed_New_Pwd1.getText().toString())){
                showMsg("请输入新密码");
                ed_New_Pwd1.requestFocus();
                return;
            }
            
            if(ed_New_Pwd1.getText().toString().length()<6){
                showMsg("新密码长度至少6位");
                ed_New_Pwd1.requestFocus();
                return;
            }
            
            // The confirmation has no length check of its own; having to equal the new password,
            // which is already at least 6 characters, covers it.
            if(TextUtils.isEmpty(ed_New_Pwd2.getText().toString())){
                showMsg("请再次输入新密码");
                ed_New_Pwd2.requestFocus();
                return;
            }
            
            if(!ed_New_Pwd1.getText().toString().equals(ed_New_Pwd2.getText().toString())){
                showMsg("密码不一致");
                ed_New_Pwd2.requestFocus();
                return;
            }
            // Connectivity is checked last, so input errors are reported even when offline.
            if (WebUtil.isConnected(this)) {
                modifyPwd();
            }else{
                showMsg("没有可用的网络，请稍后重试");
            }
            break;
        }
    }

    public void modifyPwd() {
        // The button and fields stay disabled until one of the callbacks runs, which prevents a
        // second request for the same input.
        btn_confirm.setEnabled(false);
        ed_Old_Pwd.setEnabled(false);
        ed_New_Pwd1.setEnabled(false);
        ed_New_Pwd2.setEnabled(false);
        showLoading();
        // All three fields, including the confirmation, go through MD5.stringToMD5 as typed,
        // without trimming.
        String old_Pwd = MD5.stringToMD5(ed_Old_Pwd.getText().toString());
        String new_Pwd1 = MD5.stringToMD5(ed_New_Pwd1.getText().toString());
        String new_Pwd2 = MD5.stringToMD5(ed_New_Pwd2.getText().toString());
        // The token comes from the launching intent's "token" extra.
        String url = String.format("http://api.radio.example/memberapi/mbchangepass?passwordold=%s&password=%s&password2=%s&token=%s", old_Pwd,new_Pwd1,new_Pwd2, getIntent().getStringExtra("token"));
        MyRadioHttpClient.get(url, null, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                closeLoading();
                btn_confirm.setEnabled(true);
                ed_Old_Pwd.setEnabled(true);
                ed_New_Pwd1.setEnabled(true);
                ed_New_Pwd2.setEnabled(true);
                String response = new String(responseBody);
                try {
                    JSONObject obj = new JSONObject(response);
                    int errcode = obj.getInt("errcode");
                    String errmsg = obj.getString("errmsg");
                    // errcode 0 ends the screen with finish(); any other value keeps it open
                    // showing errmsg, with the form already enabled again above.
                    if (errcode==0) {
                        showMsg("修改密码成功");
                        finish();
                    } else {
                        showMsg(errmsg);
                    }
                } catch (JSONException e) {
                    // A body without a parseable errcode and errmsg only prints the stack trace,
                    // and no message is shown.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Transport or HTTP failures show a generic failure message and restore the form.
                showMsg("修改失败");
                closeLoading();
                btn_confirm.setEnabled(true);
                ed_Old_Pwd.setEnabled(true);
                ed_New_Pwd1.setEnabled(true);
                ed_New_Pwd2.setEnabled(true);
            }
        });
    }
}
