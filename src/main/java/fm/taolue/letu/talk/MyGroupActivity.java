/*
 * Lists the user's groups around a given location and sends the user into a group chat, group
 * creation or group search, while keeping track of whether a voice group talk is running. onCreate
 * reads latitude and longitude from the intent extras and registers a broadcast receiver for talk
 * start and exit plus a meeting callback, then loads the group list. Once the list arrives, a
 * multi-voice meeting query is sent, and onMeetings fills in online counts and builds the adapter.
 * isTalking and talkingGroupObject, set by the receiver, decide whether back, create and item taps
 * go straight through or first show an exit dialog. exitTalkType records which action the dialog's
 * accept button must finish.
 */
package fm.taolue.letu.talk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMeetingManager;
import com.yuntongxun.ecsdk.meeting.ECMeeting;
import com.yuntongxun.ecsdk.meeting.ECMeetingMember;

import fm.taolue.letu.R;
import fm.taolue.letu.activity.BaseActivity;
import fm.taolue.letu.drivingmode.BackgroundUtil;
import fm.taolue.letu.nearby.GetListener;
import fm.taolue.letu.nearby.GroupObject;
import fm.taolue.letu.nearby.MyGroupAdapter;
import fm.taolue.letu.nearby.NearbyUtilsFactory;
import fm.taolue.letu.user.User;
import fm.taolue.letu.widget.CustomDialog;
import fm.taolue.letu.widget.DragBackLayout;
import fm.taolue.letu.ytxcore.MeetingHelper;

import java.util.List;

public class MyGroupActivity extends BaseActivity implements View.OnClickListener,
		View.OnTouchListener,MeetingHelper.OnMeetingCallback,DragBackLayout.BeforeFinishListener{

	private ImageView img_back, img_create_group;
	private TextView tv_search;
	private TextView createGroupView;
	private LinearLayout mainLayout;
	private ListView lv_mygroup;
	private MyGroupAdapter myGroupAdapter;
	/**
	 * Group passed in through the intent when this screen opens for an auto-join.
	 */
	private GroupObject groupObject;
	/**
	 * Group the user tapped while another talk was running; the delayed runnable reads it after
	 * the exit is accepted.
	 */
	private GroupObject curGroupObject;
	/**
	 * Group list from the server, null until the first successful load; the receiver, the dialog
	 * and onMeetings change the meeting flags on its items.
	 */
	private List<GroupObject> myGroups;
	private double latitude, longitude;
	private TextView tipView;
	private boolean isAutoJoined;
	private String groupCode;
	/**
	 * Last group announced by START_LE_TALK; it is not cleared on exit, so onActivityResult can
	 * still requery meetings for it later.
	 */
	private GroupObject talkingGroupObject;
	private boolean isTalking = false;
	/**
	 * Created when the activity is constructed, so the delayed runnables below run on the main
	 * thread.
	 */
	Handler handler =new Handler();
	public static final int RESULT_CODE = 1;
	public static final int REQUEST_FROM_MYGROUP = 10;
	private CustomDialog dialog;
	private Button exitDialogAccept;
	private Button exitDialogCancel;
	private static final String EXIT_TALKING_STR="离开乐Talk，正在进行的群聊也会结束，确定离开吗?";
	private static  final String EXIT_CUR_TALKING_STR="是否结束进行中的群聊，进入该群?";
	private static final String EXIT_TALKING_NEW_GROUP_STR="是否结束进行中的群聊，创建新群组?";
	private static int  EXIT_TALKING=1;
	private static int EXIT_CUR_TALKING=2;
	private static int  EXIT_TALKING_NEW_GROUP=3;
	/**
	 * -1 means no exit action has been chosen yet; it is set just before each showExitDialog call
	 * because the dialog text depends on it.
	 */
	private int exitTalkType=-1;
	private CustomDialog.Builder builder;
	private User user;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mygroup);
		// The receiver and the meeting callback are registered before initData, so that talk
		// broadcasts and meeting results arriving during the load are handled.
		regReceiver();
		MeetingHelper.addInterPhoneCallback(this);
		Bundle bundle = getIntent().getExtras();
		latitude = bundle.getDouble("latitude");
		longitude = bundle.getDouble("longitude");
		initView();
		initData();
		// Runs after initData, so the group list load has already started even when this call
		// jumps straight to another screen.
		checkAutoJoin();
	}


	/**
	 * Keeps isTalking and the meeting flag of the matching list item in step with
	 * GroupChatActivity's start and exit broadcasts; matching uses indexOf and therefore
	 * GroupObject's equals.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(GroupChatActivity.START_LE_TALK)) {
				talkingGroupObject = (GroupObject) intent
						.getSerializableExtra("groupData");
				isTalking = true;
				if (myGroups != null) {
					int pos = myGroups.indexOf(talkingGroupObject);
					// indexOf gives -1 when the list is loaded but the talking group is not in it,
					// and then no flag is changed.
					if (pos != -1) {
						myGroups.get(pos).setMeeting(true);
					}
				}
			} else if (action.equals(GroupChatActivity.EXIT_LE_TALK)) {
				isTalking = false;
				if (myGroups != null) {
					int pos = myGroups.indexOf(talkingGroupObject);
					if (pos != -1) {
						myGroups.get(pos).setMeeting(false);
					}
				}
			}
		}
	};

	private void regReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(GroupChatActivity.START_LE_TALK);// 开始乐Talk
		filter.addAction(GroupChatActivity.EXIT_LE_TALK);// 退出乐Talk
		registerReceiver(broadcastReceiver, filter);
	}

	/**
	 * isAutoJoined stays false when the intent has no extras. When jumpDirect is true, the group
	 * chat opens at once with the creator flag; otherwise the detail screen opens in auto-join
	 * mode.
	 */
	private void checkAutoJoin() {
		Bundle bundle=getIntent().getExtras();
		if(bundle!=null){
			isAutoJoined=bundle.getBoolean("isAutoJoined");
		}
		if (isAutoJoined) {// 非创建者自动加入
			groupObject = (GroupObject) bundle.get("groupData");
			groupCode = bundle.getString("groupCode");
			if (bundle.getBoolean("jumpDirect")) {
				Intent intent = new Intent(this, GroupChatActivity.class);
				intent.putExtra("groupData", groupObject);
				intent.putExtra("groupCode", groupCode);
				intent.putExtra("creator", bundle.getBoolean("creator"));
				startActivityForResult(intent, REQUEST_FROM_MYGROUP);
			} else {
				Intent joinIntent = new Intent(this,
						GroupDetailActivity.class);
				joinIntent.putExtra("groupData", groupObject);
				joinIntent.putExtra("isAutoJoined", true);
				joinIntent.putExtra("groupCode", groupCode);
				startActivityForResult(joinIntent,REQUEST_FROM_MYGROUP);
			}
		} 
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reapplied on every resume, so a background change made on another screen shows up when
		// the user comes back.
		BackgroundUtil.getInstance().changeBg(mainLayout);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The callback is removed while a child screen is in front; onActivityResult adds it back
		// before it queries meetings.
		MeetingHelper.removeInterPhoneCallback(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MeetingHelper.removeInterPhoneCallback(this);
		// Pairs with regReceiver in onCreate.
		unregisterReceiver(broadcastReceiver);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putDouble("latitude", latitude);
		outState.putDouble("longitude", longitude);
	}

	@Override
	public void onRestoreInstanceState(Bundle bundle) {
		// Restores the coordinates written in onSaveInstanceState.
		latitude = bundle.getDouble("latitude");
		longitude = bundle.getDouble("longitude");
		super.onRestoreInstanceState(bundle);
	}

	private void initView() {
		img_back = (ImageView) findViewById(R.id.img_mg_back);
		img_back.setOnClickListener(this);
		mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
		img_create_group = (ImageView) findViewById(R.id.img_create_group);
		img_create_group.setOnClickListener(this);
		tv_search = (TextView) findViewById(R.id.tv_search);
		tv_search.setOnClickListener(this);
		lv_mygroup = (ListView) findViewById(R.id.lv_mygroup);
		tipView = (TextView) findViewById(R.id.tipView);
		createGroupView = (TextView) findViewById(R.id.createGroupView);
		createGroupView.setOnClickListener(this);
		dragBacklayout.setBeforeFinishListener(this);
	}

	/**
	 * Loads the groups asynchronously. The loading indicator shown in onStart closes only on
	 * failure, on a null list, on a failed meeting query or in onMeetings, and not in onEnd.
	 */
	private void initData() {
		NearbyUtilsFactory.getNearbyUtilsInstance(this).getMyGroup(latitude,
				longitude, new GetListener() {
					@Override
					public void onStart() {
						super.onStart();
						showLoading();
					};

					@Override
					public void onEnd() {
						super.onEnd();

					}

					@Override
					public void onFailure(String msg) {
						super.onFailure(msg);
						showMsg(msg);
						closeLoading();
					}

					public void onGetMyGroupSuccess(List<GroupObject> groups) {
						super.onGetMyGroupSuccess(groups);
						if (groups != null) {
							myGroups = groups;
							// A freshly loaded list has new objects, so the meeting flag set
							// earlier by the receiver is applied again here.
							if (isTalking && talkingGroupObject != null) {
								int pos = myGroups.indexOf(talkingGroupObject);
								if (pos != -1) {
									myGroups.get(pos).setMeeting(true);
								}
							}
				// A false return means the query was not sent, so onMeetings will not come to
				// close the loading indicator; it is closed here.
				boolean	 handle=MeetingHelper.queryMeetings(ECMeetingManager.ECMeetingType.MEETING_MULTI_VOICE);
					if(!handle){
						closeLoading();
						showMsg("请求数据失败");
					 }
						} else {
							closeLoading();
							lv_mygroup.setVisibility(View.GONE);
							tipView.setVisibility(View.VISIBLE);
						}
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back asks for confirmation while a talk runs; either way false is returned, so the key
		// event is not marked as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isTalking) {
				exitTalkType=EXIT_TALKING;
				showExitDialog();
			} else{
				finishActivity();
			}
		}
		return false;
	}

	/**
	 * One handler serves both the toolbar views and the exit dialog buttons, which initExitDialog
	 * wires to this listener.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_mg_back:
			if (isTalking) {
				exitTalkType=EXIT_TALKING;
				showExitDialog();
			} else {
				finishActivity();
			}
			break;
		case R.id.img_create_group:
		case R.id.createGroupView:
			// Starting a new group during a talk first asks whether to end the current one.
			if(isTalking){
				exitTalkType=EXIT_TALKING_NEW_GROUP;
				showExitDialog();
			}else{
				Intent intent = new Intent(MyGroupActivity.this,
						CreateGroupActivity.class);
				intent.putExtra("latitude", latitude);
				intent.putExtra("longitude", longitude);
				startActivityForResult(intent, REQUEST_FROM_MYGROUP);
			}
			break;
		case R.id.tv_search:
			Intent intent = new Intent(MyGroupActivity.this,
					GroupSearchActivity.class);
			intent.putExtra("latitude", latitude);
			intent.putExtra("longitude", longitude);
			// The running talk's group is passed along only while a talk is active.
			if (isTalking && talkingGroupObject != null) {
				intent.putExtra("talkingObject", talkingGroupObject);
			}
			nativestartActivityForResult(intent, REQUEST_FROM_MYGROUP);
			break;
		case R.id.exitDialogCancel:
			dialog.dismiss();
			// Scrolls the drag layout back, undoing a swipe that led to onBeforeFinishListener
			// showing this dialog.
			dragBacklayout.scrollOrigin();
			break;
		case R.id.exitDialogAccept:
			dialog.dismiss();
			// Cleared before the branch, so every accept ends the talk state, whichever exit type
			// was chosen.
			isTalking=false;
			if(exitTalkType==EXIT_TALKING){
				//结束会议
				MeetingHelper.exitMeeting();
				finishActivity();
			}else if(exitTalkType==EXIT_CUR_TALKING){
				MeetingHelper.exitMeeting();
				int pos=myGroups.indexOf(talkingGroupObject);
				if(pos!=-1){
					myGroups.get(pos).setMeeting(false);
				}
				//进入所选的群
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						Intent intent = new Intent(MyGroupActivity.this,
								GroupChatActivity.class);
						intent.putExtra("groupData",
								curGroupObject);
						intent.putExtra("creator",
								curGroupObject.isCreate());
						startActivityForResult(intent,
								REQUEST_FROM_MYGROUP);
					}
				}, 1000);
			}else if(exitTalkType==EXIT_TALKING_NEW_GROUP){
				MeetingHelper.exitMeeting();
				int pos=myGroups==null?-1:myGroups.indexOf(talkingGroupObject);
				if(pos!=-1){
					myGroups.get(pos).setMeeting(false);
				}
				//进入创建群组界面
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(MyGroupActivity.this,
								CreateGroupActivity.class);
						intent.putExtra("latitude", latitude);
						intent.putExtra("longitude", longitude);
						startActivityForResult(intent, REQUEST_FROM_MYGROUP);
					}
				}, 1000);
			}
		// The accept case has no break and falls into default, which only breaks.
		default:
			break;
		}
	}

	private void showExitDialog() {
		// A new dialog is built on each call, and the button fields are rebound to it.
		builder = new CustomDialog.Builder(this);
		dialog = builder.create(R.layout.layout_exit_chat);
		initExitDialog(dialog);
		dialog.show();
	}
	
private void initExitDialog(CustomDialog dialog) {
	TextView contentView = (TextView) dialog.findViewById(R.id.contentView);
	// If exitTalkType matches no constant, as with -1, the layout's own text is left unchanged.
	if(exitTalkType==EXIT_TALKING){
		contentView.setText(EXIT_TALKING_STR);
	}else if(exitTalkType==EXIT_CUR_TALKING){
		contentView.setText(EXIT_CUR_TALKING_STR);
	}else if(exitTalkType==EXIT_TALKING_NEW_GROUP){
		contentView.setText(EXIT_TALKING_NEW_GROUP_STR);
	}
	exitDialogAccept = (Button) dialog.findViewById(R.id.exitDialogAccept);
	exitDialogCancel = (Button) dialog.findViewById(R.id.exitDialogCancel);
	exitDialogAccept.setOnClickListener(this);
	exitDialogCancel.setOnClickListener(this);
}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 10, the same value as REQUEST_FROM_MYGROUP, or GroupChatActivity.RESULT_CODE
		// reloads the whole list. Any other result only requeries meeting counts, and only while a
		// talk runs or after one has run.
		if (requestCode == REQUEST_FROM_MYGROUP) {//create group or join group
			if (resultCode == 10
					|| resultCode == GroupChatActivity.RESULT_CODE) {
				MeetingHelper.addInterPhoneCallback(this);
				initData();
			} else {
				if (isTalking) {
					MeetingHelper.addInterPhoneCallback(this);
					// 如果还在会议中
				boolean	 handle=MeetingHelper.queryMeetings(ECMeetingManager.ECMeetingType.MEETING_MULTI_VOICE);
				if(!handle){
					showMsg("请求数据失败");
				}
				} else if (!isTalking && talkingGroupObject != null) {
					MeetingHelper.addInterPhoneCallback(this);
				boolean	 handle=MeetingHelper.queryMeetings(ECMeetingManager.ECMeetingType.MEETING_MULTI_VOICE);
				if(!handle){
					showMsg("请求数据失败");
				}
				}
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}


	@Override
	public void onMeetings(List<ECMeeting> list) {
		closeLoading();
		// A null or empty result returns without building the adapter, so the list on screen is
		// not refreshed.
		if (null == list || list.size() == 0) {
			return;
		}
		// Every group is checked against every meeting. A group with a confId takes the meeting's
		// joined count when the meeting number equals its confId, and a group without one gets
		// "0". For example, group A with confId "x" and meeting "x" with 3 joined gets "3", while
		// a group whose confId matches no meeting keeps its previous count.
		for (GroupObject groupObject : myGroups) {
			for (ECMeeting ecMeeting : list) {
				String conId	=groupObject.getConfId();
				if(!TextUtils.isEmpty(conId)){
				if (ecMeeting.getMeetingNo().equals(groupObject.getConfId())) {
					groupObject.setOnlineCount(String.valueOf(ecMeeting.getJoined()));
				}
				}else{
					groupObject.setOnlineCount("0");
				}
			}
		}
		lv_mygroup.setVisibility(View.VISIBLE);
		tipView.setVisibility(View.GONE);
		myGroupAdapter = new MyGroupAdapter(MyGroupActivity.this,
				myGroups, imageLoader, true);
		lv_mygroup.setAdapter(myGroupAdapter);
		lv_mygroup
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(
							AdapterView<?> parent,
							View view, int position,
							long id) {
						// A tap on a different group during a talk is stored and needs
						// confirmation first; any other tap opens the chat directly.
						if (isTalking
								&& !myGroups
										.get(position)
										.getId()
										.equals(talkingGroupObject
												.getId())) {
							curGroupObject=myGroups.get(position);
							exitTalkType=EXIT_CUR_TALKING;
							showExitDialog();
						} else {
							Intent intent = new Intent(
									MyGroupActivity.this,
									GroupChatActivity.class);
							intent.putExtra("groupData",
									myGroups.get(position));
							intent.putExtra("creator",
									myGroups.get(position).isCreate());
							// isStarted is set only when the tapped group's meeting flag is on,
							// for example the group whose talk is running.
							if (myGroups.get(position).isMeeting()) {
								intent.putExtra("isStarted", true);
							}
							startActivityForResult(intent,
									REQUEST_FROM_MYGROUP);
						}
					}
				});
	}

	@Override
	public void onMeetingStart(String meetingNo) {
		
	}


	@Override
	public void onMeetingDismiss(String meetingNo) {

	}

	@Override
	public void onMeetingMembers(List<? extends ECMeetingMember> members) {

	}
	
	@Override
	public void onError(int type, ECError error) {
		// Meeting errors are only logged; the loading indicator is not closed here.
		Log.d("error", error.toString());
	}
	@Override
	public void onBeforeFinishListener() {
		// Called by the drag layout before a swipe-close. While talking, the dialog is shown
		// instead, and cancelling it scrolls the layout back; otherwise the layout is allowed to
		// finish and scrolls away to the right.
		if (isTalking) {
			exitTalkType=EXIT_TALKING;
			showExitDialog();
		} else{
			dragBacklayout.setFinish(true);
			dragBacklayout.scrollRight();
		}
	}
}
