/*
 * Shows a group's details and lets the user join, leave, dismiss or share it. Launch extras decide
 * the starting role: creator, member or visitor. That role picks the buttons and whether the
 * password row and share icon show. Join, exit and dismiss go through the NearbyUtilsFactory
 * instance, whose GetListener callbacks drive the loading indicator and result codes. A single
 * onClick handles both activity views and whichever CustomDialog is open, sharing the dialog and
 * operateType fields. Share text encodes the group id and password, the same id-dash-password
 * shape that autoJoin later checks.
 */
package fm.taolue.letu.talk;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fm.taolue.letu.R;
import fm.taolue.letu.activity.BaseActivity;
import fm.taolue.letu.drivingmode.BackgroundUtil;
import fm.taolue.letu.factory.ShareUtilsFactory;
import fm.taolue.letu.factory.UserUtilsFactory;
import fm.taolue.letu.nearby.GetListener;
import fm.taolue.letu.nearby.GroupObject;
import fm.taolue.letu.nearby.NearbyUtilsFactory;
import fm.taolue.letu.object.ShareMsg;
import fm.taolue.letu.user.User;
import fm.taolue.letu.util.ImageBlurUtils;
import fm.taolue.letu.util.MyRadioApplication;
import fm.taolue.letu.util.PublicFunction;
import fm.taolue.letu.util.TimeHelper;
import fm.taolue.letu.widget.CustomDialog;
import fm.taolue.letu.widget.SharePopupWindow;

public class GroupDetailActivity extends BaseActivity implements View.OnClickListener,SharePopupWindow.ShareListener {
	
	/**
	 * Values of the fromCode extra: COMFROM_CHAT marks the user as already joined, and
	 * COMFROM_SEARCH_JOIN starts a join attempt as soon as onCreate finishes.
	 */
	public static final int COMFROM_CHAT = 1;
	public static final int COMFROM_SEARCH_JOIN = 2;
	/**
	 * Passed to setResult: RESULT_CODE after a successful join, EXIT_DISMISS_CODE after a
	 * successful exit or dismissal.
	 */
	public static final int RESULT_CODE = 10;
	public static final int EXIT_DISMISS_CODE = 11;
	/**
	 * Values for operateType, which chooses the exit dialog's text and the action its accept
	 * button runs.
	 */
	private static int EXIT_GROUP = 1;
	private static int DISMISS_GROUP = 2;
	private static final String EXIT_TALKING_STR = "确定退出该群组?";
	private static final String DISMISS_GROUP_STR = "确定解散该群组?";
	private static final String GROUP_DESCRIPTION_PREFIX = "本群创建于";
	private ImageView img_back, img_group_head,shareView;
	private EditText ed_pwd, ed_group_name;
	private TextView tv_group_location, tv_group_name,groupDescriptionView,passwordView;
	private Button btn_join, btn_dismiss, btn_dialog_cancel, btn_dialog_confirm, exitDialogCancel, exitDialogAccept,noShareBtn,shareBtn;
	private CustomDialog dialog;
	private CustomDialog.Builder builder;
	private GroupObject groupData;
	private User user;
	private int fromCode;
	/**
	 * Stays -1 until an exit or dismiss button sets it; the accept handler treats any value other
	 * than EXIT_GROUP as a dismissal.
	 */
	private int operateType = -1;
	private boolean isCreator = false;
	private boolean isJoined = false;
	private boolean isAutoJoined = false;//Whether this activity is launched from a join command someone shared
	private RelativeLayout groupMembersLayout;
	private LinearLayout mainLayout,labelLayout,groupAvatarBgLayout;
	private RelativeLayout rl_pwd;
	private TextView label1,label2,label3,label4;
	/**
	 * Written by the loader thread started in initView and read by the handler only after that
	 * thread sends its message.
	 */
	private Bitmap initAvatarBp;
	private SharePopupWindow shareWin;
	private String groupCode;//The group code that accompanies a join command
	/**
	 * Filled by shareToWechat just before the share dialog opens; the shareBtn click copies it to
	 * the clipboard.
	 */
	private String wechatShareStr;
	//Blurs the group avatar into the header background
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			closeLoading();
			// The Handler is built with the activity on the main thread, so this runs there. The
			// loader sends message 0 only when the bitmap loaded, so initAvatarBp is non-null
			// here. It is blurred with argument 2.
			Bitmap blurBp = ImageBlurUtils.fastblur(initAvatarBp, 2);
			groupAvatarBgLayout.setBackground(new BitmapDrawable(getResources(), blurBp));
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_detail);
		// Order matters: extras must be read before initView, because initView uses fromCode,
		// isCreator, isJoined and groupData. Both join paths below need the views and groupData
		// already in place.
		getBundleData();
		initView();
		initData();
		// A shared join command is checked and joined at once, and a search launch asks for the
		// password or joins directly.
		if (isAutoJoined)	autoJoin();
		if (fromCode == COMFROM_SEARCH_JOIN) try2Join();
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Saves the role flags and group so a recreated activity can restore them; isAutoJoined
		// and groupCode are not saved.
		savedInstanceState.putBoolean("creator", isCreator);
		savedInstanceState.putBoolean("joined", isJoined);
		savedInstanceState.putInt("fromCode", fromCode);
		savedInstanceState.putSerializable("groupData", groupData);
		super.onSaveInstanceState(savedInstanceState);
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// This runs after onCreate and onStart, so the views were already built from intent
		// extras; the restored values only affect later clicks and sharing.
		isCreator = savedInstanceState.getBoolean("creator");
		isJoined = savedInstanceState.getBoolean("joined");
		fromCode = savedInstanceState.getInt("fromCode");
		groupData = (GroupObject) savedInstanceState.getSerializable("groupData");
		super.onRestoreInstanceState(savedInstanceState);
	}

	private void getBundleData(){
		// With no extras every flag stays false, fromCode stays 0 and groupData stays null, and
		// initView dereferences groupData unconditionally.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			isCreator = bundle.getBoolean("creator");
			isJoined = bundle.getBoolean("joined");
			fromCode = bundle.getInt("fromCode"); 
			groupData = (GroupObject) bundle.getSerializable("groupData");
			isAutoJoined = bundle.getBoolean("isAutoJoined");
			groupCode = bundle.getString("groupCode");
		}
	}

	private void initView() {
		mainLayout = (LinearLayout)findViewById(R.id.mainLayout);
		rl_pwd = (RelativeLayout) findViewById(R.id.rl_pwd);
		passwordView = (TextView) findViewById(R.id.passwordView);
		tv_group_name = (TextView) findViewById(R.id.tv_group_detail_name);
		img_back = (ImageView) findViewById(R.id.img_group_detail_back);
		shareView = (ImageView) findViewById(R.id.shareView);
		img_group_head = (ImageView) findViewById(R.id.img_group_detail_head);
		labelLayout = (LinearLayout)findViewById(R.id.labelLayout);
		label1 = (TextView)findViewById(R.id.label1);
		label2 = (TextView)findViewById(R.id.label2);
		label3 = (TextView)findViewById(R.id.label3);
		label4 = (TextView)findViewById(R.id.label4);
		groupAvatarBgLayout = (LinearLayout)findViewById(R.id.groupAvatarBgLayout);
		tv_group_location = (TextView) findViewById(R.id.tv_group_detail_location);
		ed_group_name = (EditText) findViewById(R.id.ed_group_detail_name);
		groupMembersLayout = (RelativeLayout) findViewById(R.id.groupMembersLayout);
		groupDescriptionView = (TextView)findViewById(R.id.groupDescriptionView);
		btn_join = (Button) findViewById(R.id.btn_group_detail_sign_out);
		btn_join.setOnClickListener(this);
		btn_dismiss = (Button) findViewById(R.id.btn_group_detail_dismiss);
		btn_dismiss.setOnClickListener(this);
		groupMembersLayout.setOnClickListener(this);
		img_back.setOnClickListener(this);
		shareView.setOnClickListener(this);
		shareWin = new SharePopupWindow(this, this, true);
		
		// Must run before the button logic below, so a chat launch shows "leave" even when the
		// joined extra was false.
		if (fromCode == COMFROM_CHAT) {
			isJoined = true;
		}
		if (isCreator) {
			btn_dismiss.setVisibility(View.VISIBLE);
			btn_join.setVisibility(View.GONE);
		} else {
			btn_dismiss.setVisibility(View.GONE);
			btn_join.setVisibility(View.VISIBLE);
			if (!isJoined) {
				btn_join.setText("加入群组");
			} else {
				btn_join.setText("退出群组");
			}
		}
		
		// Only members and the creator see the password row, and only when the group has a
		// password. Visitors get the share icon hidden instead; INVISIBLE keeps its layout space.
		if(isJoined || isCreator){
			if(TextUtils.isEmpty(groupData.getPassword())){
				rl_pwd.setVisibility(View.GONE);
			}else{
				rl_pwd.setVisibility(View.VISIBLE);
				passwordView.setText(groupData.getPassword());
			}
		}else{
			shareView.setVisibility(View.INVISIBLE);//非加入群组，禁用分享
		}
		
		final String avatarUrl = groupData.getLogo();
		if (!TextUtils.isEmpty(avatarUrl)) {
			// loadImageSync blocks, so it runs off the main thread, and the result comes back
			// through the handler. With no logo URL the header keeps its default background.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// loads the avatar for the handler to blur into the header background
					initAvatarBp = imageLoader.loadImageSync(avatarUrl);
					if (initAvatarBp != null) handler.sendEmptyMessage(0);
				}
			}).start();	
		}
	}

	private void initData() {
		// Loaded here but not read anywhere else in this class.
		user = UserUtilsFactory.getUserUtilsInstance(this).getUser();
		if (groupData != null) {
			tv_group_name.setText(groupData.getName());
			tv_group_location.setText(groupData.getPlace());
			ed_group_name.setText(groupData.getName());
			// With no description, the text becomes the prefix followed by the creation time from
			// timeStamp2Date.
			if(TextUtils.isEmpty(groupData.getDescription())){
				String timeStr = TimeHelper.timeStamp2Date(groupData.getCreateTime(),null);
				groupDescriptionView.setText(GROUP_DESCRIPTION_PREFIX+timeStr);
			}else{
			    groupDescriptionView.setText(groupData.getDescription());//群组描述
			}
			if(!TextUtils.isEmpty(groupData.getLogo())){
			  imageLoader.displayImage(groupData.getLogo(), 
					  img_group_head,MyRadioApplication.getInstance().getDisplayImageOptions());
			}
			imageLoader.displayImage(groupData.getLogo(), img_group_head,
					MyRadioApplication.getInstance().getDisplayImageOptions());
			// Labels are comma-separated and fill label1 to label4 in order. For example, "a,b"
			// shows label1=a and label2=b. A count outside 1 to 4 matches no case, so no label
			// becomes visible.
			String label = groupData.getLabel();
			if(!TextUtils.isEmpty(label)){
				String[] labels = label.split(",");
				int count = labels.length;
				switch(count){
				case 1:
					label1.setText(labels[0]);
					label1.setVisibility(View.VISIBLE);
					break;
				case 2:
					label1.setText(labels[0]);
					label1.setVisibility(View.VISIBLE);
					label2.setText(labels[1]);
					label2.setVisibility(View.VISIBLE);
					break;
				case 3:
					label1.setText(labels[0]);
					label1.setVisibility(View.VISIBLE);
					label2.setText(labels[1]);
					label2.setVisibility(View.VISIBLE);
					label3.setText(labels[2]);
					label3.setVisibility(View.VISIBLE);
					break;
				case 4:
					label1.setText(labels[0]);
					label1.setVisibility(View.VISIBLE);
					label2.setText(labels[1]);
					label2.setVisibility(View.VISIBLE);
					label3.setText(labels[2]);
					label3.setVisibility(View.VISIBLE);
					label4.setText(labels[3]);
					label4.setVisibility(View.VISIBLE);
					break;
				}
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reapplied on every resume, so the background follows any change made while another
		// screen was in front.
		BackgroundUtil.getInstance().changeBg(mainLayout);
	}
	
	/**
	 * Joins the group automatically when launched from a shared join command,
	 * checking the password carried in the group code.
	 */
	private void autoJoin(){
		if(TextUtils.isEmpty(groupCode)){
			showMsg("数据验证错误");
			finishActivity();
		}else{
			// Only the part after the dash is compared with the password. For a group with
			// password "abc", code "42-abc" splits to ["42","abc"] and joins. "42" alone fails
			// with a password set. Split drops trailing empty strings, so "42-" becomes ["42"] and
			// joins only if the group has no password. A password containing a dash gives more
			// than two parts and always fails.
			String[] groupCodes = groupCode.split("-");
			if (!TextUtils.isEmpty(groupData.getPassword()) && groupCodes.length ==2) {
				if(groupData.getPassword().equals(groupCodes[1])){
					joinGroup();
				}else{
					showMsg("数据验证错误");
					finishActivity();
				}
			}else if ((TextUtils.isEmpty(groupData.getPassword()))) {
				joinGroup();
			}else{
				showMsg("数据验证错误");
				finishActivity();
			}
		}
	}
	
	private void try2Join() {
		// A password-protected group opens the password dialog, and the confirm click then calls
		// joinGroup; other groups are joined directly.
		if (!TextUtils.isEmpty(groupData.getPassword())) {
			showDialog();
		} else {
			joinGroup();
		}
	}

	@Override
	public void onClick(View v) {
		// Also receives clicks from the password, exit and share dialogs, each of which registers
		// this activity in its init code. The dialog field always points to the dialog opened most
		// recently.
		switch (v.getId()) {
		case R.id.img_group_detail_back:
			finishActivity();
			break;
		case R.id.shareView:
			shareWin.showAtLocation((View) findViewById(R.id.mainLayout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.groupMembersLayout:
			// The member list needs the group id, conference id and creator flag. A member leaves
			// this screen for it, while a visitor returns here on back.
			Intent intent = new Intent(this, GroupMemberActivity.class);
			intent.putExtra("groupId", groupData.getId());
			intent.putExtra("confId", groupData.getConfId());
			intent.putExtra("isCreator", groupData.isCreate());
			startActivity(intent);
			if (isJoined) {
				finish();
			}
			break;
		case R.id.btn_group_detail_sign_out:
			// The same button means join for a visitor and leave for a member, following isJoined
			// as set in initView.
			if (!isJoined) {
				if (!TextUtils.isEmpty(groupData.getPassword())) {
					showDialog();
				} else {
					joinGroup();
				}
			} else {
				operateType = EXIT_GROUP;
				showExitDialog();
			}
			break;
		case R.id.btn_group_detail_dismiss:
			// operateType must be set before showExitDialog, since initExitDialog reads it to pick
			// the question text.
			operateType = DISMISS_GROUP;
			showExitDialog();
			break;
		case R.id.btn_dialog_pwd_cancel:
			dialog.dismiss();
			break;
		case R.id.btn_dialog_pwd_confirm:
			// Input is trimmed and compared exactly with the stored password. A mismatch shows an
			// error and leaves the dialog open for a retry.
			if (ed_pwd.getText().toString().trim().equals(groupData.getPassword())) {
				joinGroup();
			} else {
				showMsg("密码错误,请重试");
			}
			break;
		case R.id.exitDialogCancel:
			dialog.dismiss();
			break;
		case R.id.exitDialogAccept:
			// The dialog closes before the request starts, so the loading indicator from the
			// listener is not hidden behind it.
			dialog.dismiss();
			if (operateType == EXIT_GROUP) {
				exitGroup();
			} else {
				dismissGroup();
			}
			break;
		case R.id.noShareBtn:
			dialog.dismiss();
			break;
		case R.id.shareBtn:
			// Checks by package name that WeChat is installed; if it is not, only a message is
			// shown, and the dialog still closes below.
			boolean hasWechat = PublicFunction.checkAppAvailable(this, "com.tencent.mm");
			if(!hasWechat){
				showMsg("需要先安装微信");
			}else{
				//Copy the share text, then open WeChat so the user can paste it
				ClipboardManager clipboardManager = (ClipboardManager) getSystemService(
						Context.CLIPBOARD_SERVICE);
				// Copies the share text to the clipboard, then opens WeChat's launcher activity in
				// a new task so the user can paste it there.
				clipboardManager.setText(wechatShareStr);
				
				Intent wechatIntent = new Intent();
				ComponentName cmp = new ComponentName("com.tencent.mm",
						"com.tencent.mm.ui.LauncherUI");
				wechatIntent.setAction(Intent.ACTION_MAIN);
				wechatIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				wechatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				wechatIntent.setComponent(cmp);
				startActivity(wechatIntent);
			}
			dialog.dismiss();
			break;	
		}
	}

	private void showExitDialog() {
		// Builds a new dialog on every call and replaces the dialog field, so cancel and accept
		// dismiss this one.
		builder = new CustomDialog.Builder(this);
		dialog = builder.create(R.layout.layout_exit_chat);
		initExitDialog(dialog);
		dialog.show();
	}

	private void initExitDialog(CustomDialog dialog) {
		TextView contentView = (TextView)dialog.findViewById(R.id.contentView);
		if(operateType == EXIT_GROUP){
			contentView.setText(EXIT_TALKING_STR);
		}else if(operateType == DISMISS_GROUP){
			contentView.setText(DISMISS_GROUP_STR);
		}
		exitDialogAccept = (Button) dialog.findViewById(R.id.exitDialogAccept);
		exitDialogCancel = (Button) dialog.findViewById(R.id.exitDialogCancel);
		exitDialogAccept.setOnClickListener(this);
		exitDialogCancel.setOnClickListener(this);
	}

	private void joinGroup() {
		// onStart and onEnd show and hide the loading indicator around the request. On success the
		// chat screen opens as a non-creator, RESULT_CODE goes to the caller and this activity
		// finishes.
		NearbyUtilsFactory.getNearbyUtilsInstance(this)
				.joinGroup(groupData.getId(), new GetListener() {
					@Override
					public void onStart() {
						super.onStart();
						showLoading();
					}

					@Override
					public void onEnd() {
						super.onEnd();
						closeLoading();
					}

					@Override
					public void onFailure(String msg) {
						super.onFailure(msg);
						showMsg("加入失败");
					}

					@Override
					public void onSuccess() {
						super.onSuccess();
						Intent intent = new Intent(GroupDetailActivity.this, GroupChatActivity.class);
						intent.putExtra("groupData", groupData);
						intent.putExtra("creator", false);
						startActivity(intent);
						setResult(RESULT_CODE);
						finish();
					}
				});
	}

	private void exitGroup() {
		NearbyUtilsFactory.getNearbyUtilsInstance(this)
				.exitGroup(groupData.getId(), new GetListener() {
					@Override
					public void onStart() {
						super.onStart();
						showLoading();
					}

					@Override
					public void onEnd() {
						super.onEnd();
						closeLoading();
					}

					@Override
					public void onFailure(String msg) {
						super.onFailure(msg);
						showMsg("退出失败");
					}

					@Override
					public void onSuccess() {
						super.onSuccess();
						// Waits one second after success before reporting EXIT_DISMISS_CODE and
						// closing; a failure leaves the screen open with a message.
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								setResult(EXIT_DISMISS_CODE);
								finishActivity();
							}
						}, 1000);

					}
				});
	}

	private void dismissGroup() {
		NearbyUtilsFactory.getNearbyUtilsInstance(this)
				.dismissGroup(groupData.getId(), new GetListener() {
					@Override
					public void onStart() {
						super.onStart();
						showLoading();
					}

					@Override
					public void onEnd() {
						super.onEnd();
						closeLoading();
					}

					@Override
					public void onFailure(String msg) {
						super.onFailure(msg);
						Log.d("msg", msg);
						showMsg("解散失败!");
					}

					@Override
					public void onSuccess() {
						super.onSuccess();
						// The success message shows at once, and the result code and close follow
						// one second later, as in exitGroup.
						showMsg("解散成功!");
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								setResult(EXIT_DISMISS_CODE);
								finishActivity(); 
							}
						}, 1000);
					}
				});
	}

	private void showDialog() {
		builder = new CustomDialog.Builder(this);
		dialog = builder.create(R.layout.layout_dialog_pwd);
		initDialog(dialog);
		// Asks for the soft keyboard to show when the dialog opens, so the password field can be
		// typed into at once.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dialog.show();
	}
	
	private void initDialog(CustomDialog dialog) {
		ed_pwd = (EditText) dialog.findViewById(R.id.ed_dialog_pwd);
		btn_dialog_cancel = (Button) dialog.findViewById(R.id.btn_dialog_pwd_cancel);
		btn_dialog_confirm = (Button) dialog.findViewById(R.id.btn_dialog_pwd_confirm);
		btn_dialog_cancel.setOnClickListener(this);
		btn_dialog_confirm.setOnClickListener(this);
	}

	@Override
	public void onShareToWeibo() {
		// Each share callback closes the popup before building and sending its message.
		shareWin.dismiss();
		shareToWeibo();
	}

	@Override
	public void onShareToWechat() {
		shareWin.dismiss();
		shareToWechat();
	}

	@Override
	public void onShareToWechatMoments() {
		shareWin.dismiss();
		shareToWechatMoments();
	}
	
	private void showShareWechatDialog(String shareMsg){
		builder = new CustomDialog.Builder(this);
		dialog = builder.create(R.layout.share_group_dialog_layout);
		TextView contentView = (TextView)dialog.findViewById(R.id.contentView);
		contentView.setText(shareMsg);
		noShareBtn = (Button) dialog.findViewById(R.id.noShareBtn);
		shareBtn = (Button) dialog.findViewById(R.id.shareBtn);
		noShareBtn.setOnClickListener(this);
		shareBtn.setOnClickListener(this);
		dialog.show();
	}
	
	private void shareToWeibo(){
		if(groupData == null){
			showMsg("群数据有误");
		}else{
			Handler handler = new Handler();
			// The message is built and handed to the Weibo share utility 500 ms after the popup
			// was dismissed. The groupData null check above runs before that delay.
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					ShareUtilsFactory
					.getShareUtilsInstance(GroupDetailActivity.this)
					.shareToWeibo(buildWeiboShareMsg());
				}
			}, 500);
			
		}		
	}
	
	private void shareToWechat(){
		if(groupData == null){
			showMsg("群数据有误");
		}else{
			// Kept in a field because the share dialog's shareBtn click, not this method, copies
			// the text to the clipboard.
			wechatShareStr = buildWechatString();
			showShareWechatDialog(wechatShareStr);
		}		
	}
	
	private void shareToWechatMoments(){
		if(groupData == null){
			showMsg("群数据有误");
		}else{
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					ShareUtilsFactory
					.getShareUtilsInstance(GroupDetailActivity.this)
					.shareToWechatMoments(buildWeixinShareMsg());
				}
			}, 500);
			
		}		
	}
	
	/**
	 * Smart-share weibo message
	 * @return 群组分享消息
	 */
	private ShareMsg buildWeiboShareMsg(){
		ShareMsg shareMsg = new ShareMsg();
		// A missing password becomes an empty string, so a group with id 42 encodes "42-". The
		// encoded code, group name and download link make up the message text.
		String s = TextUtils.isEmpty(groupData.getPassword())?"":groupData.getPassword();
		String groupCode = PublicFunction.encodeGroupCode(groupData.getId()
				+ "-" + s);
		String shareText = "#乐途会群口令#"+groupCode+" 长按复制这条信息，打开乐途会即可加入“"+groupData.getName()
				+"”群聊。请更新到最新版的乐途会→http://app.example/";
		shareMsg.setContent(shareText);
		return shareMsg;
	}
	
	/**
	 * Smart-share wechat message
	 * @return 群组分享消息
	 */
	private String buildWechatString(){
		// Same text as the Weibo message, but returned as a plain String for the dialog and
		// clipboard instead of wrapped in a ShareMsg.
		String s = TextUtils.isEmpty(groupData.getPassword())?"":groupData.getPassword();
		String groupCode = PublicFunction.encodeGroupCode(groupData.getId()
				+ "-" + s);
		String shareText = "#乐途会群口令#"+groupCode+" 长按复制这条信息，打开乐途会即可加入“"+groupData.getName()
				+"”群聊。请更新到最新版的乐途会→http://app.example/";
		return shareText;
	}
	
	/**
	 * Smart-share wechat message
	 * @return 群组分享消息
	 */
	private ShareMsg buildWeixinShareMsg(){
		// Same id-dash-password encoding and text as the other two builders, wrapped in a ShareMsg
		// for the WeChat Moments share.
		ShareMsg shareMsg = new ShareMsg();
		String s = TextUtils.isEmpty(groupData.getPassword())?"":groupData.getPassword();
		String groupCode = PublicFunction.encodeGroupCode(groupData.getId()
				+ "-" + s);
		String content = "#乐途会群口令#"+groupCode+" 长按复制这条信息，打开乐途会即可加入“"+groupData.getName()
				+"”群聊。请更新到最新版的乐途会→http://app.example/";
		shareMsg.setContent(content);
		return shareMsg;
	}
}
