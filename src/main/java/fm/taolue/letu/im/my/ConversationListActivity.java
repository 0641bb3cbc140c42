/*
 * Screen that hosts the conversation list fragment and refreshes the unread counts of all
 * sessions. On create it installs the fragment, makes the back button finish the screen, and, only
 * if the SDK is connected, schedules an offline-message check one second later on a worker thread.
 * On resume it starts sign-in when nobody is logged in, passes the stored user to CCPAppManager
 * and refreshes counts. A new intent naming a sender opens a chat with the matching contact.
 */
package fm.taolue.letu.im.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.platformtools.ECHandlerHelper;

import fm.taolue.letu.R;
import fm.taolue.letu.activity.BaseFragmentActivity;
import fm.taolue.letu.factory.UserUtilsFactory;
import fm.taolue.letu.im.common.CCPAppManager;
import fm.taolue.letu.im.common.utils.ChattingUtils;
import fm.taolue.letu.im.storage.ContactSqlManager;
import fm.taolue.letu.im.storage.IMessageSqlManager;
import fm.taolue.letu.im.ui.ConversationListFragment;
import fm.taolue.letu.im.ui.chatting.IMChattingHelper;
import fm.taolue.letu.im.ui.contact.ECContacts;
import fm.taolue.letu.my.SignInActivity;
import fm.taolue.letu.user.User;
import fm.taolue.letu.ytxcore.SDKCoreHelper;

public class ConversationListActivity extends BaseFragmentActivity implements
		ConversationListFragment.OnUpdateMsgUnreadCountsListener,View.OnClickListener{
	
	private ImageView backBt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conversation_list);
		
		init();
		
		// Runs after init, so the fragment is already placed; it does nothing unless the SDK
		// connection is up at this moment.
		checkOffineMessage();
	}
	
	private void init(){
		backBt = (ImageView)findViewById(R.id.backBt);
		backBt.setOnClickListener(this);
		
		// replace keeps a single conversation list fragment in the framelayout; it gets no
		// arguments bundle.
		getSupportFragmentManager()
		.beginTransaction()
		.replace(R.id.framelayout,
				Fragment.instantiate(this,
						ConversationListFragment.class.getName(),
						null)).commit();
	}

	@Override
	public void OnUpdateMsgUnreadCounts() {
		// Reached both through the fragment's listener callback and from every onResume.
		IMessageSqlManager.qureyAllSessionUnreadCount();
	}
	
	private void checkOffineMessage() {
		
		// 仅在连接成功时检查离线消息
		if (SDKCoreHelper.getConnectState() != ECDevice.ECConnectState.CONNECT_SUCCESS) {
			return;
		}
		// 这个方法是同步方法，为了页面不卡，我们开启工作线程去加载
		ECHandlerHelper handlerHelper = new ECHandlerHelper();
		// The worker runs after a 1000 ms delay.
		handlerHelper.postDelayedRunnOnThead(new Runnable() {
			@Override
			public void run() {
				boolean result = IMChattingHelper.isSyncOffline();
				// When isSyncOffline returns true the run ends here, and failed downloads are not
				// rechecked on this pass.
				if(result) {
					return ;
				}
				ECHandlerHelper.postRunnOnUI(new Runnable() {
					@Override
					public void run() {
					}
				});
				//检查下载失败消息自动重下
				IMChattingHelper.checkDownFailMsg();
			}
		}, 1000);
		
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The sender name is matched against stored contacts; with no match, no chat is opened.
		String from = intent.getStringExtra("Main_FromUserName");
		intent.getStringExtra("Main_Session");

		ECContacts contact = ContactSqlManager.getContactLikeUsername(from);
		if (contact != null) {
			String recipinets = contact.getContactid();
			String username = contact.getNickname();
			// The contact id is the chat recipient and the nickname is its display name.
			ChattingUtils.getInstance().startChattingAction(this, recipinets,
					username);
		}
	}

	@Override
    protected void onResume() {
        super.onResume();
        
        // Sign-in is started without finishing this screen, so the rest of onResume still runs and
        // whatever getUser returns is handed to CCPAppManager.
        if(!UserUtilsFactory.getUserUtilsInstance(this).isLogin()){
	        startActivity(new Intent(this, SignInActivity.class));
	    }
        
        User user = UserUtilsFactory.getUserUtilsInstance(this).getUser();
        
        CCPAppManager.setClientUser(user);
        
        // 没有连接通讯并且没有被踢下线
    	if (SDKCoreHelper.getConnectState() != ECDevice.ECConnectState.CONNECT_SUCCESS
    				&& !SDKCoreHelper.isKickOff()) {
    	}
    	
    	OnUpdateMsgUnreadCounts();
    }
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.backBt:
				finish();
				break;
		}
	}
}
