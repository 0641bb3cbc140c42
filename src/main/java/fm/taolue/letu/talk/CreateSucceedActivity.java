/*
 * Shows the result screen for the group passed in as "groupData" and offers sharing it or entering
 * its chat. Every share route builds the same join text: the group id and password joined by "-"
 * are encoded with PublicFunction.encodeGroupCode and placed next to the group name. The
 * shareToWechat route first shows that text in a dialog, whose confirm button copies it to the
 * clipboard and opens the chat app's launcher so the user can paste it. The moments and microblog
 * routes pass a ShareMsg to the share utilities after a 500 ms delay. Entering the group opens
 * GroupChatActivity as creator and finishes this screen.
 */
package fm.taolue.letu.talk;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import fm.taolue.letu.R;
import fm.taolue.letu.activity.BaseActivity;
import fm.taolue.letu.drivingmode.BackgroundUtil;
import fm.taolue.letu.factory.ShareUtilsFactory;
import fm.taolue.letu.nearby.GroupObject;
import fm.taolue.letu.object.ShareMsg;
import fm.taolue.letu.util.PublicFunction;
import fm.taolue.letu.widget.CustomDialog;

/**
 * 创建成功页面
 * 
 */
public class CreateSucceedActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout mainLayout;
	private TextView groupNameView;
	private TextView tv_weixi, tv_pyq, tv_weib;
	private Button btn_enter_group;
	/** 新创建群对象 */
	private GroupObject groupData;
	private CustomDialog dialog;
	private CustomDialog.Builder builder;
	private Button noShareBtn;
	private Button shareBtn;
    private String wechatShareStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_create_succeed);

        // The intent must carry the GroupObject as a serializable extra. It is marked as created
        // before being forwarded to the chat screen.
        groupData = (GroupObject) getIntent().getExtras().getSerializable("groupData");
        groupData.setIsCreate(true);
        initView();
    }

    private void initView() {
        mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
        groupNameView = (TextView) findViewById(R.id.groupNameView);
        tv_weixi = (TextView) findViewById(R.id.tv_weixi);
        tv_weixi.setOnClickListener(this);
        tv_pyq = (TextView) findViewById(R.id.tv_pyq);
        tv_pyq.setOnClickListener(this);
        tv_weib = (TextView) findViewById(R.id.tv_weib);
        tv_weib.setOnClickListener(this);
        btn_enter_group = (Button) findViewById(R.id.btn_enter_group);
        btn_enter_group.setOnClickListener(this);

        // The group name sits on its own line above the success text.
        groupNameView.setText(groupData.getName() + "\n创建成功");
    }

    @Override
    protected void onResume() {
        super.onResume();
        BackgroundUtil.getInstance().changeBg(mainLayout);
    }

    @Override
    public void onClick(View v) {
        // Handles the main screen's buttons and also the share dialog's buttons, which
        // showShareWechatDialog registers to this listener.
        switch (v.getId()) {
        case R.id.tv_weixi:// 微信
            shareToWechat();
            break;
        case R.id.tv_pyq:// 朋友圈
            shareToWechatMoments();
            break;
        case R.id.tv_weib:// 微博
            shareToWeibo();
            break;
        case R.id.btn_enter_group:// 进入群
            Intent intent = new Intent(CreateSucceedActivity.this, GroupChatActivity.class);
            // The creator flag and the group object travel to the chat screen.
            intent.putExtra("creator", true);
            intent.putExtra("groupData", groupData);
            startActivity(intent);
            finish();
            break;
		case R.id.noShareBtn:
			// dialog is set by showShareWechatDialog, the only place these two buttons are wired.
			dialog.dismiss();
			break;
		case R.id.shareBtn:
			// The package check runs before anything is copied. If the package is missing, only a
			// message is shown, and the dialog is still dismissed below.
			boolean hasWechat = PublicFunction.checkAppAvailable(this, "com.tencent.mm");
			
		    if(!hasWechat){
		    	showMsg("需要先安装微信");
		    }else{
		    	//复制到剪贴板
		    	ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		    	// wechatShareStr was assigned in shareToWechat just before the dialog opened, so
		    	// the copied text matches what the dialog showed.
		    	clipboardManager.setText(wechatShareStr);
		    	
		    	 Intent intenWhat = new Intent();            
		         // Targets the app's launcher activity. NEW_TASK starts it in its own task.
		         ComponentName cmp = new ComponentName("com.tencent.mm","com.tencent.mm.ui.LauncherUI");
		         intenWhat.setAction(Intent.ACTION_MAIN);
		         intenWhat.addCategory(Intent.CATEGORY_LAUNCHER);                
		         intenWhat.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		         intenWhat.setComponent(cmp);
		         startActivity(intenWhat);     
		    }
		    dialog.dismiss();
			break;
        }
    }

    /**
     * 分享到新浪微博
     */
    private void shareToWeibo() {
        // The Handler binds to the calling thread's looper, here the main thread. The message is
        // built when the runnable fires, 500 ms later.
        if (groupData != null) {
            Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                public void run() {
                	ShareUtilsFactory.getShareUtilsInstance(CreateSucceedActivity.this).shareToWeibo(buildWeiboShareMsg());
                }
            }, 500);
        } else {
            showMsg("群数据有误");
        }
    }
    
    
    /**
     * 显示分享微信弹框
     */
    private void showShareWechatDialog(String shareMsg) {
    	// Each call creates a new builder and dialog and replaces the fields, so dialog always
    	// refers to the latest one.
    	builder = new CustomDialog.Builder(this);
        dialog = builder.create(R.layout.share_group_dialog_layout);
        
        TextView contentView = (TextView) dialog.findViewById(R.id.contentView);
        contentView.setText(shareMsg);
        
        noShareBtn = (Button) dialog.findViewById(R.id.noShareBtn);
        shareBtn = (Button) dialog.findViewById(R.id.shareBtn);
        
        noShareBtn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
        
        dialog.show();
    }

    /**
     * 分享到微信
     */
    private void shareToWechat() {
        if (groupData != null) {
        	// Stored in a field because the dialog's confirm button copies it later.
        	wechatShareStr = buildWechatString();
        	showShareWechatDialog(wechatShareStr);

        } else {
            showMsg("群数据有误");
        }
    }

    /**
     * 分享到微信朋友圈
     */
    private void shareToWechatMoments() {
        if (groupData != null) {
            Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                public void run() {
                	ShareUtilsFactory.getShareUtilsInstance(CreateSucceedActivity.this).shareToWechatMoments(buildWeixinShareMsg());
                }
            }, 500);
        } else {
            showMsg("群数据有误");
        }
    }
    
    
    /**
     * 生成微博分享内容
     * @return
     */
    private ShareMsg buildWeiboShareMsg(){
    	ShareMsg msg = new ShareMsg();
    	// A null or empty password becomes "", so a group with id 42 and no password encodes
    	// "42-".
    	String password = (TextUtils.isEmpty(groupData.getPassword()) ? "" : groupData.getPassword());
    	String groupCode = PublicFunction.encodeGroupCode(groupData.getId() + "-" + password);
    	String content = "#乐途会群口令#"+groupCode+" 长按复制这条信息，打开乐途会即可加入“"+groupData.getName()+"”群聊。请更新到最新版的乐途会→http://app.example/";
    	msg.setContent(content);
    	return msg;
    }
    
    /**
     * 生成微信分享内容
     * @return
     */
    private String buildWechatString(){
    	// Same text as buildWeiboShareMsg, returned as a plain String for the dialog and
    	// clipboard.
    	String password = (TextUtils.isEmpty(groupData.getPassword()) ? "" : groupData.getPassword());
    	String groupCode = PublicFunction.encodeGroupCode(groupData.getId() + "-" + password);
    	String content = "#乐途会群口令#"+groupCode+" 长按复制这条信息，打开乐途会即可加入“"+groupData.getName()+"”群聊。请更新到最新版的乐途会→http://app.example/";
    	return content;
    }
    
    /**
     * 生成微信朋友圈分享内容
     * @return
     */
    private ShareMsg buildWeixinShareMsg() {
		// Same text again, wrapped in a ShareMsg for the moments share.
		ShareMsg shareMsg = new ShareMsg();
		String password = TextUtils.isEmpty(groupData.getPassword()) ? ""
				: groupData.getPassword();
		String encodeString = PublicFunction.encodeGroupCode(groupData.getId()
				+ "-" + password);
		String content = "#乐途会群口令#"
				+ encodeString
				+ " 长按复制这条信息，打开乐途会即可加入“"+groupData.getName()+"”群聊。请更新到最新版的乐途会→http://app.example/";
		shareMsg.setContent(content);
		return shareMsg;
	}

}
