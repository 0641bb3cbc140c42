/*
 * Runs a group voice-chat screen: it joins or attaches to a multi-party voice meeting for the
 * group passed in the intent, shows member tiles plus an invite tile in a grid, and uses the mike
 * as push-to-talk. Meeting events arrive two ways. MeetingHelper callbacks deliver full member
 * lists and the meeting start. MeetingMsgReceiver pushes join, exit, remove and delete messages.
 * Both paths update sMembers (meeting numbers) and talkingUsers (profiles fetched through
 * NearbyUtilsFactory) and refresh the same adapter. Members leave through exitTalk, while a
 * creator dismisses the whole meeting through disMeeting; one dialog field is reused by every
 * dialog, so onClick acts on whichever dialog was created last.
 */
package fm.taolue.letu.talk;

import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMeetingManager;
import com.yuntongxun.ecsdk.ECVoIPSetupManager;
import com.yuntongxun.ecsdk.meeting.ECMeeting;
import com.yuntongxun.ecsdk.meeting.ECMeetingMember;
import com.yuntongxun.ecsdk.meeting.ECVoiceMeetingMember;
import com.yuntongxun.ecsdk.meeting.intercom.ECInterPhoneMeetingMsg;
import com.yuntongxun.ecsdk.meeting.voice.ECVoiceMeetingExitMsg;
import com.yuntongxun.ecsdk.meeting.voice.ECVoiceMeetingJoinMsg;
import com.yuntongxun.ecsdk.meeting.voice.ECVoiceMeetingMsg;
import com.yuntongxun.ecsdk.meeting.voice.ECVoiceMeetingRemoveMemberMsg;

import fm.taolue.letu.R;
import fm.taolue.letu.activity.BaseActivity;
import fm.taolue.letu.drivingmode.BackgroundUtil;
import fm.taolue.letu.factory.ShareUtilsFactory;
import fm.taolue.letu.factory.UserUtilsFactory;
import fm.taolue.letu.nearby.GetListener;
import fm.taolue.letu.nearby.GroupObject;
import fm.taolue.letu.nearby.NearbyUtilsFactory;
import fm.taolue.letu.nearby.TalkingMemberAdapter;
import fm.taolue.letu.object.ShareMsg;
import fm.taolue.letu.user.User;
import fm.taolue.letu.util.MyRadioApplication;
import fm.taolue.letu.util.PublicFunction;
import fm.taolue.letu.widget.CustomDialog;
import fm.taolue.letu.widget.SharePopupWindow;
import fm.taolue.letu.ytxcore.MeetingHelper;
import fm.taolue.letu.ytxcore.MeetingMsgReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.cylenor.sdk.device.Device;

public class GroupChatActivity extends BaseActivity implements
		View.OnClickListener, MeetingHelper.OnMeetingCallback, MeetingMsgReceiver.OnVoiceMeetingMsgReceive,
		View.OnLongClickListener, View.OnTouchListener, TalkingMemberAdapter.TalkingMemberListener,
		SharePopupWindow.ShareListener {
	private static final String TAG = GroupChatActivity.class.getSimpleName();
	/**
	 * Result code set before finishing in the exit paths of onActivityResult and
	 * doExitChatroomAction.
	 */
	public static int RESULT_CODE = 10;
	/**
	 * Broadcast action this screen listens for; receiving it opens the one-to-one call invitation
	 * dialog.
	 */
	public static String INVITE_SINGLE_CHAT = "single_chat";
	/**
	 * Broadcast actions sent when this device's meeting starts (carrying groupData) and when it
	 * leaves the meeting.
	 */
	public static String START_LE_TALK = "start_talk"; // 乐听会开始
	public static String EXIT_LE_TALK = "exit_talk";
	private static int GROUP_DETAIL_REQUEST = 1;
	/**
	 * Upper bound used by processUsersData for real member tiles; the invite placeholder tile is
	 * added on top of it.
	 */
	private static final int MAX_COUNT = 9;
	private ImageView img_back, img_group_detail, talkingAvatar;
	private ImageView mikeView;
	private ImageButton exitTalkView;
	private TextView tv_group_name, tv_chatting_name, tv_name;
	private GridView groupGridView;
	private GroupObject groupData;
	/**
	 * isStarted comes from the intent and decides between joining and only querying members;
	 * isMeeting gates the member query in onResume and is cleared when the meeting is dismissed.
	 */
	private boolean isCreator = false, isStarted = false, isMeeting = false;
	/**
	 * Meeting members keyed by number, filled by onMeetingMembers and updated by join, exit and
	 * remove messages.
	 */
	private List<ECVoiceMeetingMember> sMembers;
	/**
	 * Profiles shown in the grid, ending with an invite placeholder after processUsersData runs;
	 * the adapter holds this same list, so it is changed in place and only notified.
	 */
	private List<User> talkingUsers = new ArrayList<User>();
	private TalkingMemberAdapter talkingMemberAdapter;
	/**
	 * hasSelf records that this user's number is already in sMembers so a later JOIN for it is
	 * skipped; isMeetingOver is set when this creator dismisses the meeting so the following
	 * DELETE is ignored; isMyself marks that the current JOIN entry is this user.
	 */
	private boolean hasSelf = false, isMeetingOver = false, isMyself = false;
	private Button btn_dialog_confirm, btn_dialog_accept, btn_dialog_refuse,
			exitDialogAccept, exitDialogCancel, noShareBtn, shareBtn;
	private CustomDialog.Builder builder;
	private CustomDialog dialog;
	private User myUser;
	private String meetingId;
	protected String mCallId, mCallNumber;
	private SoundPool soundPool;
	private boolean isLongClick;
	/**
	 * Sound ids returned by SoundPool.load, keyed 1 to 3: button pressed, mike connected, button
	 * released.
	 */
	private HashMap<Integer, Integer> spMap = new HashMap<Integer, Integer>();
	private Vibrator vibrator;
	/**
	 * Current music volume divided by its maximum, used as left and right volume for every effect.
	 */
	private float volumnRatio;
	private SharePopupWindow shareWin;
	private String wechatShareStr;
	private LinearLayout mainLayout;
	/**
	 * The intent must carry groupData, since its conference id is read without a check. When
	 * isStarted is true the meeting is already running, so only the member list is queried;
	 * otherwise this device joins through MeetingHelper. The voice-message listener is added
	 * before joining, and the loudspeaker is switched on before the receiver is registered.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_chat);
		MeetingMsgReceiver.addVoiceMeetingListener(this);
		initSoundEffect();
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		myUser = UserUtilsFactory.getUserUtilsInstance(this).getUser();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			isCreator = bundle.getBoolean("creator");
			groupData = (GroupObject) bundle
					.getSerializable("groupData");
			isStarted = bundle.getBoolean("isStarted");
		}
		meetingId = groupData.getConfId();
		if (isStarted) {
			isMeeting = true;
			// Reset so the next member list adds this user if missing.
			hasSelf = false;
			MeetingHelper.queryMeetingMembers(meetingId);
		} else {
			joinMeetting();
		}
		initView();
		initDataDisplay();
		openSpeakerOnMode();
		regReceiver();
	}

	private void regReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(INVITE_SINGLE_CHAT);
		registerReceiver(broadcastReceiver, filter);
	}

	private void initSoundEffect() {
		// Up to four effects can play at once on the music stream.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);

		spMap.put(1, soundPool.load(this, R.raw.inter_phone_pressed, 1));
		spMap.put(2, soundPool.load(this, R.raw.inter_phone_connect, 1));
		spMap.put(3, soundPool.load(this, R.raw.inter_phone_up, 1));

		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		float audioMaxVolumn = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		float audioCurrentVolumn = am
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		// For example current volume 6 of maximum 15 gives 0.4; at volume 0 the effects are
		// silent.
		volumnRatio = audioCurrentVolumn / audioMaxVolumn;
	}

	/**
	 * MeetingHelper callbacks are only received between onResume and onPause, so the member list
	 * is queried again on each return while a meeting is active. The mike is muted so push-to-talk
	 * always starts released.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MeetingHelper.addInterPhoneCallback(this);
		if (isMeeting) {
			MeetingHelper.queryMeetingMembers(groupData.getConfId());
		}
		enableMike(false);
		
		BackgroundUtil.getInstance().changeBg(mainLayout);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MeetingHelper.removeInterPhoneCallback(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MeetingHelper.removeInterPhoneCallback(this);
		MeetingMsgReceiver.removeVoiceMeetingListener(this);
		// Pairs with regReceiver in onCreate.
		unregisterReceiver(broadcastReceiver);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// isStarted is not saved; only the creator flag and the group survive recreation.
		savedInstanceState.putBoolean("creator", isCreator);
		savedInstanceState.putSerializable("groupData", groupData);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// Runs after onCreate, so onCreate itself still reads groupData from the intent extras.
		isCreator = savedInstanceState.getBoolean("creator");
		groupData = (GroupObject) savedInstanceState
				.getSerializable("groupData");
		super.onRestoreInstanceState(savedInstanceState);
	}

	private void joinMeetting() {
		MeetingHelper.joinMeeting(meetingId, groupData.getPassword());
	}

	private void initView() {
		mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
		tv_group_name = (TextView) findViewById(R.id.tv_group_chat_name);
		talkingAvatar = (ImageView) findViewById(R.id.talkingAvatar);
		tv_chatting_name = (TextView) findViewById(R.id.titleView);
		groupGridView = (GridView) findViewById(R.id.groupGridView);
		final int screenWidth = Device.getDisplayWidth(this);

		// Two rows of tiles, each a fifth of the grid width, plus 25 dp of spacing; on a 1080 px
		// screen where dip2px gives 180 for 60 and 75 for 25, gridWidth is 900, itemWidth 180 and
		// the height 435.
		final int gridWidth = screenWidth - PublicFunction.dip2px(this, 60.0f);
		final int itemWidth = gridWidth / 5;
		final int gridViewHeight = itemWidth * 2
				+ PublicFunction.dip2px(this, 25.0f);

		// The height is applied on the first pre-draw and the listener then removes itself, so
		// later layouts keep that height.
		groupGridView.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {
						ViewGroup.LayoutParams params = groupGridView
								.getLayoutParams();
						params.height = gridViewHeight;
						groupGridView.setLayoutParams(params);
						groupGridView.getViewTreeObserver()
								.removeOnPreDrawListener(this);
						return true;
					}

				});
		mikeView = (ImageView) findViewById(R.id.mikeView);
		// Long press unmutes for push-to-talk; the touch listener mutes again on release.
		mikeView.setOnLongClickListener(this);
		mikeView.setOnTouchListener(this);
		exitTalkView = (ImageButton) findViewById(R.id.exitTalkView);
		exitTalkView.setOnClickListener(this);
		img_back = (ImageView) findViewById(R.id.img_group_chat_back);
		img_group_detail = (ImageView) findViewById(R.id.img_group_chat_detail);
		img_back.setOnClickListener(this);
		img_group_detail.setOnClickListener(this);
		// The adapter wraps talkingUsers itself, so later changes to that list only need
		// notifyDataSetChanged.
		talkingMemberAdapter = new TalkingMemberAdapter(this, talkingUsers,
				imageLoader);
		groupGridView.setAdapter(talkingMemberAdapter);
		talkingMemberAdapter.setTalkingMemberListener(this);
		shareWin = new SharePopupWindow(this, this, true);
	}

	private void initDataDisplay() {
		tv_group_name.setText(groupData.getName());
		imageLoader.displayImage(groupData.getLogo(), talkingAvatar,
				MyRadioApplication.getInstance().getDisplayImageOptions());
	}

	@Override
	public void onClick(View v) {
		// Handles both the screen's buttons and the buttons inside whichever dialog is currently
		// held in dialog.
		switch (v.getId()) {
		case R.id.img_group_chat_back:
			finishActivity();
			break;
		case R.id.img_group_chat_detail:
			Intent intent = new Intent(this, GroupDetailActivity.class);
			intent.putExtra("creator", isCreator);
			intent.putExtra("groupData", groupData);
			intent.putExtra("fromCode", 1);
			startActivityForResult(intent, GROUP_DETAIL_REQUEST);
			break;
		case R.id.exitTalkView:
			showExitDialog();
			break;
		case R.id.btn_dialog_refuse:
			dialog.dismiss();
			break;
		// Accepting the one-to-one call invitation only closes this screen; mCallId and
		// mCallNumber are not passed on here.
		case R.id.btn_dialog_accept:
			finish();
			break;
		case R.id.btn_dialog_confirm:
			finishActivity();
			break;
		case R.id.exitDialogCancel:
			dialog.dismiss();
			break;
		// Leaves the meeting, closes the prompt, then closes the screen.
		case R.id.exitDialogAccept:
			exitTalk();
			dialog.dismiss();
			finishActivity();
			break;
		case R.id.noShareBtn:
			dialog.dismiss();
			break;
		case R.id.shareBtn:
			// The group code text is copied to the clipboard and WeChat's launcher activity is
			// opened so the text can be pasted there; without WeChat installed only a prompt is
			// shown.
			boolean hasWechat = PublicFunction.checkAppAvailable(this,
					"com.tencent.mm");
			if (!hasWechat) {
				showMsg("需要先安装微信");
			} else {
				ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				clipboardManager.setText(wechatShareStr);

				Intent wechatIntent = new Intent();
				ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
				wechatIntent.setAction(Intent.ACTION_MAIN);
				wechatIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				wechatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				wechatIntent.setComponent(cmp);
				startActivity(wechatIntent);
			}
			// Runs on both branches, so the share dialog closes either way.
			dialog.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * Each of these builders replaces the dialog field, so only the latest dialog is reachable
	 * from onClick.
	 */
	private void showDialog() {
		builder = new CustomDialog.Builder(this);
		dialog = builder.create(R.layout.layout_dialog_chat);
		initDialog(dialog);
		dialog.show();
	}

	private void showExitDialog() {
		builder = new CustomDialog.Builder(this);
		dialog = builder.create(R.layout.layout_exit_chat);
		initExitDialog(dialog);
		dialog.show();
	}

	private void initDialog(CustomDialog dialog) {
		tv_name = (TextView) dialog.findViewById(R.id.contentView);
		btn_dialog_accept = (Button) dialog.findViewById(R.id.btn_dialog_accept);
		btn_dialog_refuse = (Button) dialog.findViewById(R.id.btn_dialog_refuse);
		btn_dialog_accept.setOnClickListener(this);
		btn_dialog_refuse.setOnClickListener(this);
	}

	private void initExitDialog(CustomDialog dialog) {
		exitDialogAccept = (Button) dialog.findViewById(R.id.exitDialogAccept);
		exitDialogCancel = (Button) dialog.findViewById(R.id.exitDialogCancel);
		exitDialogAccept.setOnClickListener(this);
		exitDialogCancel.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 11 from the group detail screen takes the same exit path as a dissolved group:
		// members exit and finish, creators dismiss the meeting.
		if (requestCode == GROUP_DETAIL_REQUEST && resultCode == 11) {
			setResult(RESULT_CODE);
			doExitChatroomAction();
		}
	}

	@Override
	public void onMeetings(List<ECMeeting> list) {

	}

	/**
	 * Rebuilds the grid from a full member list. It sets hasSelf when this user's number is
	 * present, appends a local member for this user when absent, joins all numbers with commas
	 * (e.g. 101,102,103) and fetches their profiles in one query. On success talkingUsers is
	 * cleared and refilled through processUsersData, so the grid is replaced rather than merged;
	 * an empty or failed response leaves the old grid.
	 */
	@Override
	public void onMeetingMembers(List<? extends ECMeetingMember> sMembers) {
		this.sMembers = (List<ECVoiceMeetingMember>) sMembers;
		
		if (this.sMembers != null) {
			for (ECVoiceMeetingMember mbr : this.sMembers) {
				if (mbr != null && mbr.getNumber().equals(myUser.getMemberId())) {
					hasSelf = true;
				}
			}
			// 成员列表中没有自己时，把自己补进去
			if (!hasSelf) {
				ECVoiceMeetingMember member = new ECVoiceMeetingMember();
				member.setNumber(myUser.getMemberId());
				member.setIsMobile(false);
				if (this.sMembers == null) {
					this.sMembers = new ArrayList<ECVoiceMeetingMember>();
				}
				this.sMembers.add(member);
				hasSelf = true;
			}

			final StringBuilder sb = new StringBuilder();

			for (ECVoiceMeetingMember mbr : this.sMembers) {
				sb.append(mbr.getNumber());
				sb.append(",");
			}
			// Drops the trailing comma; the list holds at least this user by now, so it is never
			// empty here.
			if (sb.length() != 0) {
				sb.deleteCharAt(sb.length() - 1);
			}
			NearbyUtilsFactory
					.getNearbyUtilsInstance(GroupChatActivity.this)
					.queryUserInfo(sb.toString(), new GetListener() {
						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onEnd() {
							super.onEnd();
						}

						@Override
						public void onFailure(String errorMsg) {
							super.onFailure(errorMsg);

						}

						@Override
						public void onGetUsersInfoSuccess(List<User> users) {
							super.onGetUsersInfoSuccess(users);
							if (users != null && users.size() > 0) {
								talkingUsers.clear();
								processUsersData(users);
								if (talkingMemberAdapter == null) {
									talkingMemberAdapter = new TalkingMemberAdapter(
											GroupChatActivity.this,
											talkingUsers, imageLoader);
									groupGridView
											.setAdapter(talkingMemberAdapter);
									talkingMemberAdapter
											.setTalkingMemberListener(GroupChatActivity.this);
								} else {
									talkingMemberAdapter
											.notifyDataSetChanged();
								}

							} 
						}
					});
		}
	}

	/**
	 * Called once this device is in the meeting: marks it active, resets hasSelf so the coming
	 * member list adds this user if needed, and broadcasts START_LE_TALK with the group.
	 */
	@Override
	public void onMeetingStart(String confId) {
		isMeeting = true;
		hasSelf = false;
		MeetingHelper.queryMeetingMembers(confId);
		Intent intent = new Intent();
		intent.setAction(START_LE_TALK);
		intent.putExtra("groupData", groupData);
		sendBroadcast(intent);
	}

	@Override
	public void onMeetingDismiss(String confId) {

	}

	@Override
	public void onError(int type, ECError e) {
		Log.d("error", e.toString());
		System.out.println("会议错误 === " + e.toString());
	}

	/**
	 * Only messages for this meeting are handled: their number must equal meetingId or be a
	 * substring of it. The member list is created lazily because a message can arrive before
	 * onMeetingMembers, and the grid is refreshed only when the handler returns true.
	 */
	@Override
	public void onReceiveVoiceMeetingMsg(ECVoiceMeetingMsg msg) {
		if (msg != null
				&& meetingId != null
				&& (msg.getMeetingNo().equals(meetingId) || meetingId
						.contains(msg.getMeetingNo()))) {
			if (sMembers == null) {
				sMembers = new ArrayList<ECVoiceMeetingMember>();
			}
			boolean handle = convertToVoiceMeetingMember(msg);
			if (handle) {
				if (talkingMemberAdapter != null && sMembers != null) {
					talkingMemberAdapter.notifyDataSetChanged();
				}
			}
		} else {
			Log.d("error", "onReceiveVoiceMeetingMsg error msg " + msg
					+ " , no " + msg.getMeetingNo());
		}
	}

	@Override
	public void onReceiveInterPhoneMeetingMsg(ECInterPhoneMeetingMsg msg) {

	}

	/**
	 * Applies one meeting message to sMembers and talkingUsers. It returns true for JOIN, EXIT and
	 * REMOVE_MEMBER of someone else. Removal of this user, DELETE and the remaining types return
	 * false, so the caller skips its refresh.
	 */
	private boolean convertToVoiceMeetingMember(ECVoiceMeetingMsg msg) {
		boolean handled = false;
		if (msg.getMsgType() == ECVoiceMeetingMsg.ECVoiceMeetingMsgType.JOIN) {
			isMyself = false;
			ECVoiceMeetingJoinMsg joinMsg = (ECVoiceMeetingJoinMsg) msg;
			// For each joining number, this user's own number is skipped once hasSelf is set; any
			// other number not yet present is appended and its profile fetched on its own.
			for (String who : joinMsg.getWhos()) {
				Log.e(TAG, " hasSelf :" + hasSelf);
				if (who.equals(myUser.getMemberId())) {
					if (hasSelf) {
						Log.e(TAG, " hasSelf true");
						continue;
					}
					// Read later by the profile callback, which sees the field's value at the time
					// the response arrives, not at the time of the query.
					isMyself = true;
				}
				ECVoiceMeetingMember member = new ECVoiceMeetingMember();
				member.setNumber(who);
				member.setIsMobile(joinMsg.isMobile());
				
				// Numbers already in sMembers are neither added nor fetched again.
				if (!isMemberExist(member)) {
					sMembers.add(member);
					showMsg("有人加入!");
					
						NearbyUtilsFactory
								.getNearbyUtilsInstance(GroupChatActivity.this)
								.queryUserInfo(who, new GetListener() {
									@Override
									public void onFailure(String errorMsg) {
										super.onFailure(errorMsg);

									}

									@Override
									public void onGetUsersInfoSuccess(
											List<User> users) {
										super.onGetUsersInfoSuccess(users);
										if (users != null && users.size() > 0) {
											// The profile is appended unless this entry was this
											// user and hasSelf is set by then; processUsersData
											// keeps the invite tile last.
											if (!isMyself || !hasSelf) {
												processUsersData(users);
											}
											if (talkingMemberAdapter == null) {
												talkingMemberAdapter = new TalkingMemberAdapter(
														GroupChatActivity.this,
														talkingUsers,
														imageLoader);
												groupGridView
														.setAdapter(talkingMemberAdapter);
												talkingMemberAdapter
														.setTalkingMemberListener(GroupChatActivity.this);
											} else {
												talkingMemberAdapter
														.notifyDataSetChanged();
											}
										} 
									}
								});
				}
				Log.e(TAG, " hasSelf " + who);
			}
			handled = true;
		} else if (msg.getMsgType() == ECVoiceMeetingMsg.ECVoiceMeetingMsgType.EXIT) {
			ECVoiceMeetingExitMsg exitMsg = (ECVoiceMeetingExitMsg) msg;

			List<ECVoiceMeetingMember> exitMembers = new ArrayList<ECVoiceMeetingMember>();

			// Leaving members are matched by number against every id in the message, gathered
			// first and removed after the loop rather than during iteration.
			for (ECVoiceMeetingMember member : sMembers) {
				if (member != null && member.getNumber() != null) {
					for (String who : exitMsg.getWhos()) {
						if (member.getNumber().equals(who)) {
							exitMembers.add(member);
						}
					}
				}
			}
			if (exitMembers.size() > 0) {
				isMeetingOver = false;
				sMembers.removeAll(exitMembers);
			}
			// The same ids are removed from the grid profiles; users with a null member id are
			// skipped.
			List<User> exitUsers = new ArrayList<User>();
			for (User user : talkingUsers) {
				for (String who : exitMsg.getWhos()) {
					if (user.getMemberId() != null
							&& user.getMemberId().equals(who)) {
						exitUsers.add(user);
					}
				}
			}

			if (exitUsers.size() > 0) {
				talkingUsers.removeAll(exitUsers);
			}
			talkingMemberAdapter.notifyDataSetChanged();
			handled = true;

		} else if (msg.getMsgType() == ECVoiceMeetingMsg.ECVoiceMeetingMsgType.REMOVE_MEMBER) {
			ECVoiceMeetingRemoveMemberMsg removeMemberMsg = (ECVoiceMeetingRemoveMemberMsg) msg;

			// Another member's removal updates both lists. When the removed number is this user, a
			// kicked-out alert is shown instead, and its confirm button closes the screen through
			// finishActivity.
			if (removeMemberMsg.isMobile()
					|| removeMemberMsg == null
					|| !myUser.getMemberId().equals(removeMemberMsg.getWho())) { 
				ECVoiceMeetingMember rMember = null;
				for (ECVoiceMeetingMember member : sMembers) {
					String number = member.getNumber();
					if (member != null && number != null
							&& number.equals(removeMemberMsg.getWho())) {
						rMember = member;
						break;
					}
				}
				if (rMember != null) {
					sMembers.remove(rMember);
				}
				User rUser = null;

				for (User user : talkingUsers) {
					if (user.getMemberId().equals(removeMemberMsg.getWho())) {
						rUser = user;
						break;
					}
				}
				if (rUser != null) {
					talkingUsers.remove(rUser);
				}
				handled = true;
			} else { 
				// 被移除的是自己
				isMeetingOver = false;
				showRemovedFromChatroomAlert();
			}
		} else if (msg.getMsgType() == ECVoiceMeetingMsg.ECVoiceMeetingMsgType.DELETE) {
			// A creator who dismissed the meeting here has isMeetingOver set, so the resulting
			// DELETE is ignored and disMeeting's callback closes the screen; anyone else sees the
			// dissolved-group dialog.
			if (isCreator && isMeetingOver) {
				
			} else {
				onMeetingRoomDel(msg);
			}
		} else if (msg.getMsgType() == ECVoiceMeetingMsg.ECVoiceMeetingMsgType.SPEAK_OPT) {

		} else if (msg.getMsgType() == ECVoiceMeetingMsg.ECVoiceMeetingMsgType.REJECT) {

		}
		return handled;
	}

	/**
	 * Appends profiles while keeping the invite placeholder as the last tile. curSize counts the
	 * placeholder too: 4 users plus the placeholder gives curSize 5; the placeholder is removed; 7
	 * new users exceed 9, so remainSize is 4, leaving 8 users and a new placeholder. Starting from
	 * an empty list, up to 9 users are taken and the placeholder makes 10 items.
	 */
	private void processUsersData(List<User> newUsers) {
		int curSize = talkingUsers.size();
		// 列表最后一项是邀请占位，先移除，添加完成后再补回
		if (curSize != 0) {
			talkingUsers.remove(curSize - 1);
		}
		int addSize = newUsers.size();
		if (curSize + addSize <= MAX_COUNT) {
			talkingUsers.addAll(newUsers);
		} else {
			// Math.max keeps the subList end from going negative when the list already holds more
			// than MAX_COUNT items.
			int remainSize = Math.max(0, MAX_COUNT - curSize);
			talkingUsers.addAll(newUsers.subList(0, remainSize));

		}
		User fakeUser = new User();
		fakeUser.setNickName("invite");
		talkingUsers.add(fakeUser);
	}

	private boolean isMemberExist(ECVoiceMeetingMember member) {
		// Compares by number and skips null entries.
		synchronized (this) {
			for (ECVoiceMeetingMember item : sMembers) {
				if (item != null && item.getNumber().equals(member.getNumber())) {
					return true;
				}
			}
		}
		return false;
	}

	private void showRemovedFromChatroomAlert() {
		builder = new CustomDialog.Builder(this);
		dialog = builder.create(R.layout.layout_dialog_off_line);
		btn_dialog_confirm = (Button) dialog.findViewById(R.id.btn_dialog_confirm);
		btn_dialog_confirm.setOnClickListener(this);
		TextView tv_message = (TextView) dialog.findViewById(R.id.contentView);
		tv_message.setText("你已被群主踢出");
		dialog.show();
	}

	/**
	 * Skipped once the activity is finishing, so no dialog is shown over a closing window;
	 * confirming runs doExitChatroomAction.
	 */
	private void onMeetingRoomDel(ECVoiceMeetingMsg msg) { 
		if (!this.isFinishing()) {
			builder = new CustomDialog.Builder(this);
			dialog = builder.create(R.layout.layout_dialog_off_line);
			btn_dialog_confirm = (Button) dialog
					.findViewById(R.id.btn_dialog_confirm);
			btn_dialog_confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					doExitChatroomAction();
				}
			});
			TextView tv_message = (TextView) dialog
					.findViewById(R.id.contentView);
			tv_message.setText("群已被群主解散");
			dialog.show();
		}
	}

	/**
	 * Creators dismiss the meeting for everyone and finish from disMeeting's callback; members
	 * exit at once and return RESULT_CODE.
	 */
	private void doExitChatroomAction() {
		if (isCreator) {
			exitOrDismissChatroom(true);
		} else {
			exitTalk();
			setResult(RESULT_CODE);
			finish();
		}
	}
	
	/**
	 * With true it shows loading, asks the SDK to delete the meeting and sets isMeetingOver, so
	 * the DELETE message this causes is ignored.
	 */
	private void exitOrDismissChatroom(boolean isDisMeeting) {
		if (!isDisMeeting) {
			exitTalk();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					setResult(RESULT_CODE);
					finish();
				}
			}, 2000);
		} else {
			showLoading();
			disMeeting(meetingId);
			isMeeting = false;
			isMeetingOver = true;
		}
	}



	/**
	 * Returns without action if the SDK meeting manager is unavailable. On error code 200 it exits
	 * and finishes only when the reported number equals meetingId; any other code is shown as a
	 * message and the screen stays open.
	 */
	public void disMeeting(String conferenceNumber) {
		final ECMeetingManager meetingManager = ECDevice
				.getECMeetingManager();
		if (meetingManager == null) {
			return;
		}
		meetingManager.deleteMultiMeetingByType(
				ECMeetingManager.ECMeetingType.MEETING_MULTI_VOICE, conferenceNumber,
				new ECMeetingManager.OnDeleteMeetingListener() {
					@Override
					public void onMeetingDismiss(ECError error,
							String mMeetingNumber) {
						if (error.errorCode == 200) {
							isMeeting = false;
							if (mMeetingNumber != null
									&& mMeetingNumber
											.equals(GroupChatActivity.this.meetingId)) {
								exitTalk();
								closeLoading();
								finish();
							}

						} else {
							showMsg("解散会议失败,错误码"
									+ error.errorCode);
						}
					}
				});
	}
	
	
	/**
	 * Shared by the exit paths: leaves the SDK meeting through MeetingHelper and broadcasts
	 * EXIT_LE_TALK for other screens.
	 */
	private void exitTalk(){
		MeetingHelper.exitMeeting();
		Intent intent = new Intent();
		intent.setAction(EXIT_LE_TALK);
		sendBroadcast(intent);
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// 单聊的邀请提示
			if (action.equals(INVITE_SINGLE_CHAT)) {
				mCallId = intent.getStringExtra("com.ccp.phone.callId");
				mCallNumber = intent.getStringExtra("com.ccp.phone.caller");
				Log.d("callId", mCallId);
				Log.d("mCallNumber", mCallNumber);
				showDialog();
			}
		};
	};

	/**
	 * Starts push-to-talk: plays the press sound, vibrates for 200 ms, unmutes, then plays the
	 * connect sound. isLongClick tells onTouch that this press became a talk. Returning false
	 * leaves the event unconsumed.
	 */
	@Override
	public boolean onLongClick(View v) {
		soundPool
				.play(spMap.get(1), volumnRatio, volumnRatio, 1, 0, 1);
		vibrator.vibrate(200);
		isLongClick = true;
		enableMike(true);
		soundPool
				.play(spMap.get(2), volumnRatio, volumnRatio, 1, 0, 1);
		return false;
	}

	/**
	 * On release, a press that became a long click plays the release sound, while a short tap only
	 * shows the hold-to-talk hint; either way the mike is muted. Returning false lets the view's
	 * own long-click detection keep running.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			if (isLongClick) {
				isLongClick = false;
				soundPool
						.play(spMap.get(3), volumnRatio, volumnRatio, 1, 0, 1);
			} else {
				showMsg("请按住说话");
			}
			enableMike(false);
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Monitor that enableMike notifies whenever the mute status reads false.
	 */
	private Object mLock = new Object();

	/**
	 * Sets mute to the opposite of enableMike, so true unmutes; exceptions from the SDK are
	 * printed and otherwise ignored.
	 */
	private void enableMike(boolean enableMike) {
		try {
			ECVoIPSetupManager setupManager = ECDevice.getECVoIPSetupManager();
			if (null != setupManager) {
				setupManager.setMute(!enableMike);
			}
			boolean isMikeEnable = setupManager.getMuteStatus();
			if (!isMikeEnable) {
				synchronized (mLock) {
					mLock.notify();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns the loudspeaker on only when it reports off.
	 */
	private void openSpeakerOnMode() {
		ECVoIPSetupManager setupManager = ECDevice.getECVoIPSetupManager();
		if (null != setupManager) {
			boolean speakerOn = setupManager.getLoudSpeakerStatus();
			if (!speakerOn) {
				setupManager.enableLoudSpeaker(!speakerOn);
			}
		}
	}

	@Override
	public void inviteClickListener() {
		shareWin.showAtLocation((View) findViewById(R.id.mainLayout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	@Override
	public void memberListClickListener() {
		Intent intent = new Intent(this, GroupMemberActivity.class);
		intent.putExtra("groupId", groupData.getId());
		intent.putExtra("confId", groupData.getConfId());
		intent.putExtra("isCreator", groupData.isCreate());
		startActivity(intent);
	}

	/**
	 * Shows the share text with share and cancel buttons; the share button is handled in onClick,
	 * which reads wechatShareStr.
	 */
	private void showShareWechatDialog(String shareMsg) {
		builder = new CustomDialog.Builder(this);
		dialog = builder.create(R.layout.share_group_dialog_layout);
		TextView contentView = (TextView) dialog
				.findViewById(R.id.contentView);
		contentView.setText(shareMsg);
		noShareBtn = (Button) dialog.findViewById(R.id.noShareBtn);
		shareBtn = (Button) dialog.findViewById(R.id.shareBtn);
		noShareBtn.setOnClickListener(this);
		shareBtn.setOnClickListener(this);
		dialog.show();
	}

	/**
	 * The popup is dismissed first; Weibo and Moments then share after a 500 ms delay, while
	 * WeChat goes through the confirmation dialog.
	 */
	@Override
	public void onShareToWeibo() {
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
	
	private void shareToWeibo() {
		if (groupData == null) {
			showMsg("群数据有误");
		}else {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					ShareUtilsFactory.getShareUtilsInstance(
							GroupChatActivity.this).shareToWeibo(
							buildWeiboShareMsg());
				}
			}, 500);
		}
	}
	private void shareToWechat() {
		if (groupData == null) {
			showMsg("群数据有误");
		} else {
			// Stored so onClick can copy the same text to the clipboard.
			wechatShareStr = buildWechatString();
			showShareWechatDialog(wechatShareStr);
		}
	}
	private void shareToWechatMoments() {
		if (groupData == null) {
			showMsg("群数据有误");
		}else {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					ShareUtilsFactory.getShareUtilsInstance(
							GroupChatActivity.this).shareToWechatMoments(
							buildWeixinShareMsg());
				}
			}, 500);
		}
	}
	/**
	 * The code source is the group id, a dash and the password, with an empty password giving e.g.
	 * "42-"; PublicFunction.encodeGroupCode turns that into the code embedded in the share text.
	 */
	private ShareMsg buildWeiboShareMsg() {
		ShareMsg shareMsg = new ShareMsg();
		String s = TextUtils.isEmpty(groupData.getPassword())?"":groupData.getPassword();
		
			String groupCode = PublicFunction.encodeGroupCode(groupData.getId() + "-" + s);
			Log.d("groupCode", groupCode);
			String shareText = "#乐途会群口令#"+ groupCode +" 长按复制这条信息，打开乐途会即可加入“"+groupData.getName()+"”群聊。请更新到最新版的乐途会→http://app.example/";
			shareMsg.setContent(shareText);
		return shareMsg;
	}
	
	/**
	 * Builds the same text as the Weibo message, returned as a plain string for the dialog and
	 * clipboard.
	 */
	private String buildWechatString() {
		String s = TextUtils.isEmpty(groupData.getPassword())?"":groupData.getPassword();
		
			String groupCode = PublicFunction.encodeGroupCode(groupData.getId() + "-" + s);
			Log.d("groupCode", groupCode);
			String shareText = "#乐途会群口令#"+ groupCode +" 长按复制这条信息，打开乐途会即可加入“"+groupData.getName()+"”群聊。请更新到最新版的乐途会→http://app.example/";
		return shareText;
	}
	
	
	/**
	 * Builds the same text again, wrapped in a ShareMsg for Moments.
	 */
	private ShareMsg buildWeixinShareMsg() {
		ShareMsg shareMsg = new ShareMsg();
		String s = TextUtils.isEmpty(groupData.getPassword())?"":groupData.getPassword();
		
			String groupCode = PublicFunction.encodeGroupCode(groupData.getId() + "-" + s);
			Log.d("groupCode", groupCode);
			String content = "#乐途会群口令#"+ groupCode +" 长按复制这条信息，打开乐途会即可加入“"+groupData.getName()+"”群聊。请更新到最新版的乐途会→http://app.example/";
			shareMsg.setContent(content);
		return shareMsg;
	}
}
