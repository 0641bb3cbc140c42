/*
 * Screen with an account field and a button that opens a one-to-one chat with the typed account,
 * while it also prepares the ECDevice SDK and reacts to its connect broadcasts. init starts the
 * SDK only if it is not yet initialized and sets a connect listener that logs failures. A receiver
 * registered in onCreate and removed in onDestroy watches the SDK connect action. On
 * CONNECT_SUCCESS with error 200 it opens ConversationListActivity and finishes; other codes show
 * failure toasts. login stores the typed account as the user and starts the SDK in force-login
 * mode, while the button path goes to singleMsg.
 */
package fm.taolue.letu.im.my;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECInitParams;

import fm.taolue.letu.R;
import fm.taolue.letu.activity.BaseActivity;
import fm.taolue.letu.factory.UserUtilsFactory;
import fm.taolue.letu.im.common.utils.ChattingUtils;
import fm.taolue.letu.user.User;
import fm.taolue.letu.ytxcore.SDKCoreHelper;

public class IMActivity extends BaseActivity implements View.OnClickListener{

	private EditText etAccount;
	private Button btLogin;
	
	public static final String INVITE_SINGLE_CHAT = "single_chat";
	
	/**
	 * Set by the receiver when an INVITE_SINGLE_CHAT action arrives.
	 */
	protected String mCallId;
	protected String mCallNumber;
	
	ECInitParams.LoginAuthType mLoginAuthType = ECInitParams.LoginAuthType.NORMAL_AUTH;
	/**
     * 接收即时通讯通知
     */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	
            String action = intent.getAction();
            // -1 marks a missing error extra; the failure branch checks hasExtra so a missing
            // extra shows nothing.
            int error = intent.getIntExtra("error", -1);
            if (action.equals(INVITE_SINGLE_CHAT)) {
                mCallId = intent.getStringExtra("com.ccp.phone.callId");
                mCallNumber = intent.getStringExtra("com.ccp.phone.caller");
                Log.d("callId", mCallId);
                Log.d("mCallNumber", mCallNumber);
            }
            
            if ("com.yuntongxun.Intent_Action_SDK_CONNECT".equals(intent.getAction())) {
                // Success needs both the SDK state CONNECT_SUCCESS and error 200 in the broadcast;
                // success state with any other code falls to the failure branch.
                if (SDKCoreHelper.getConnectState() == ECDevice.ECConnectState.CONNECT_SUCCESS && error==200) {
                    Toast.makeText(IMActivity.this, "登陆成功!", Toast.LENGTH_SHORT).show();
                    try {
                        // If starting the activity throws, finish is skipped and the exception is
                        // only logged, so this screen stays open.
                        context.startActivity(new Intent(context, ConversationListActivity.class));
                        finish();
                	} catch (Exception e) {
                		e.printStackTrace();
                	}
                } else if (intent.hasExtra("error") && (100 != error)) {
                    if (error == -1) {
                        Toast.makeText(IMActivity.this, "请检查登陆参数是否正确["+error+"]", Toast.LENGTH_SHORT).show();
                    }
                    Toast.makeText(IMActivity.this, "登录失败，请稍后重试["+error+"]", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		init();
		regReceiver();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void init(){
		etAccount = (EditText)findViewById(R.id.et_account);
		btLogin = (Button)findViewById(R.id.bt_login);
		btLogin.setOnClickListener(this);
		
		// The init listener, and its success toast, are used only when ECDevice reports it is not
		// yet initialized.
		if(!ECDevice.isInitialized()){
			ECDevice.initial(this, new ECDevice.InitListener() {
				
				@Override
				public void onInitialized() {
					Toast.makeText(IMActivity.this, "初始化成功!", Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void onError(Exception exception) {
					exception.printStackTrace();
				}
			});
		}
		
		// Set on every init whether or not initialization happened here; connect failures are only
		// logged, and toasts come from the broadcast receiver.
		ECDevice.setOnDeviceConnectListener(new ECDevice.OnECDeviceConnectListener() {
	        
	        @Override
	        public void onDisconnect(ECError error) {
	        }
	        
	        @Override
	        public void onConnectState(ECDevice.ECConnectState state, ECError error) {
	            if (state == ECDevice.ECConnectState.CONNECT_FAILED) {
	                if (error.errorCode == 175004) {
	                }
	                Log.e("登陆失败", error.toString());
	            } else if (state == ECDevice.ECConnectState.CONNECT_SUCCESS) {
	                // 登陆成功
	            }
	        }

			@Override
			public void onConnect() {
			}
	    });
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.bt_login:
				singleMsg();
				break;
		}
	}
	
	/**
	 * Reuses the stored user or a new one, sets both user id and member id to the trimmed account
	 * text, and saves it first because SDKCoreHelper.init reads the user back from storage.
	 */
	private void login(){
		User user = UserUtilsFactory.getUserUtilsInstance(this).getUser();
		if(user == null){
			user = new User();
		}
		user.setUserId(etAccount.getText().toString().trim());
		user.setMemberId(etAccount.getText().toString().trim());
		
		UserUtilsFactory.getUserUtilsInstance(this).saveUser(user);
		
		try {
			// Any exception from the SDK start is logged and answered with a wait toast only.
			SDKCoreHelper.init(UserUtilsFactory.getUserUtilsInstance(this).getUser(), ECInitParams.LoginMode.FORCE_LOGIN);
		} catch (Exception e) {
			e.printStackTrace();
			
			Toast.makeText(this, "请稍等...", Toast.LENGTH_SHORT).show();
		}
	}
	
	//点对点聊天
	private void singleMsg(){
		// The trimmed account text serves as both the recipient id and the display name.
		ChattingUtils.getInstance().startChattingAction(this, etAccount.getText().toString().trim(),etAccount.getText().toString().trim());
	}
	
	/**
     * 注册接收通知，
     */
	private void regReceiver() {
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("com.yuntongxun.Intent_Action_SDK_CONNECT");
		// The filter holds only the SDK connect action.
		registerReceiver(broadcastReceiver, intentfilter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws for a receiver that is not registered, so the catch keeps
		// teardown going.
		try {
			// 取消注册的通知接收器
			unregisterReceiver(broadcastReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
