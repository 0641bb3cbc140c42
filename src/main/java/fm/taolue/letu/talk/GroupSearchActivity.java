/*
 * Lets the user browse nearby groups, narrow them by a label and a typed keyword, and open a
 * chosen group. onCreate reads the location and any held talk group from the launching intent,
 * then displayData loads the labels and calls searchNearbyGroup; later label taps and search-key
 * presses go through searchGroup with both the stored label and the stored keyword. Row taps and
 * join taps follow one rule: when a talk is running in a different group, the exit dialog comes
 * first, and onClick resumes the pending action one second after accept. The broadcast receiver
 * and the exit dialog keep isTalking, talkingGroupObject and each row's meeting flag in step.
 */
package fm.taolue.letu.talk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import fm.taolue.letu.R;
import fm.taolue.letu.activity.BaseActivity;
import fm.taolue.letu.drivingmode.BackgroundUtil;
import fm.taolue.letu.factory.UserUtilsFactory;
import fm.taolue.letu.nearby.GetListener;
import fm.taolue.letu.nearby.GroupMember;
import fm.taolue.letu.nearby.GroupObject;
import fm.taolue.letu.nearby.MyGroupAdapter;
import fm.taolue.letu.nearby.NearbyUtilsFactory;
import fm.taolue.letu.nearby.SlideLabelAdapter;
import fm.taolue.letu.user.User;
import fm.taolue.letu.util.MyRadioApplication;
import fm.taolue.letu.widget.CustomDialog;
import fm.taolue.letu.widget.GroupSearchLabelView;
import fm.taolue.letu.ytxcore.MeetingHelper;

import java.util.List;

public class GroupSearchActivity extends BaseActivity implements
		View.OnClickListener, SlideLabelAdapter.LabelClickListener,
		TextView.OnEditorActionListener, MyGroupAdapter.JoinListener {

	private LinearLayout mainLayout;

	private Button btn_search_cancel;

	private ListView lv_searched_group;

	private GroupSearchLabelView groupSearchLabelView;
	private EditText searchKeyworkView;
	private TextView resultView;

	/**
	 * Location sent with every nearby and search request; kept across recreation through the saved
	 * instance state.
	 */
	private double latitude;

	private double longitude;

	/**
	 * Current result list, replaced whole by each search callback; positions from row taps and
	 * join taps index into it.
	 */
	private List<GroupObject> groupObjects;
	private MyGroupAdapter myGroupAdapter;

	private CustomDialog.Builder builder;
	private CustomDialog dialog;
	private Button exitDialogAccept, exitDialogCancel;

	/**
	 * Prompt placed on the exit dialog's content view by initExitDialog.
	 */
	private static final String EXIT_CUR_TALKING_STR = "是否结束进行中的群聊，进入该群？";

	/**
	 * Built during field initialisation on the thread that creates the activity, so the delayed
	 * runnables in onClick run on that thread.
	 */
	Handler handler = new Handler();

	private List<String> labelData;

	/**
	 * Result this screen hands back to its caller; a GROUP_DETAIL_REQUEST returning this same
	 * value also closes this screen.
	 */
	public static final int RESULT_CODE = 10;

	private final static int GROUP_DETAIL_REQUEST = 1;

	private final static int GROUP_CHAT_REQUEST = 2;

	/**
	 * Chooses what accept in the exit dialog resumes: EXIT_CUR_TALKING reopens the tapped row
	 * through jumpAction, EXIT_CUR_TALKING_TRY_JOIN opens the detail screen for curGroupObject,
	 * and with -1 accept only leaves the talk.
	 */
	private int exitTalkType = -1;
	private static int EXIT_CUR_TALKING_TRY_JOIN = 1;
	private static int EXIT_CUR_TALKING = 2;

	private GroupObject curGroupObject;

	/**
	 * Row index kept for the delayed jumpAction; only row taps set it, join taps leave it
	 * unchanged.
	 */
	private int curPosition = -1;

	/**
	 * Label and keyword are kept together; when both are empty, onActivityResult reloads the plain
	 * nearby list instead of a filtered search.
	 */
	private String label = "";

	private String keyword = "";

	/**
	 * True from the talkingObject extra or a START_LE_TALK broadcast, false after accept in the
	 * exit dialog or an EXIT_LE_TALK broadcast.
	 */
	private boolean isTalking = false;

	private GroupObject talkingGroupObject;

	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_search);
		// Registered before any data loads so start and exit broadcasts are seen while requests
		// are pending; onDestroy unregisters it.
		regReceiver();
		// The launching intent is expected to carry extras with the location; talkingObject is
		// optional.
		Bundle bundle = getIntent().getExtras();
		latitude = bundle.getDouble("latitude");
		longitude = bundle.getDouble("longitude");
		talkingGroupObject = (GroupObject) bundle.getSerializable("talkingObject");
		if (talkingGroupObject != null) {
			isTalking = true;
		}
		// The user is needed before any tap, because jumpAction and queryIsExistGroup compare
		// groups against its member id.
		getLoginedUser();
		initView();
		displayData();
	}

	private void regReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(GroupChatActivity.START_LE_TALK);
		filter.addAction(GroupChatActivity.EXIT_LE_TALK);
		registerReceiver(broadcastReceiver, filter);
	}

	private void getLoginedUser() {
		user = UserUtilsFactory.getUserUtilsInstance(this).getUser();
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Only the location is saved; talk state is read again from the intent when the activity
		// is recreated.
		savedInstanceState.putDouble("latitude", latitude);
		savedInstanceState.putDouble("longitude", longitude);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		latitude = savedInstanceState.getDouble("latitude");
		longitude = savedInstanceState.getDouble("longitude");
		super.onRestoreInstanceState(savedInstanceState);
	}

	private void initView() {

		mainLayout = (LinearLayout) findViewById(R.id.mainLayout);

		btn_search_cancel = (Button) findViewById(R.id.btn_search_cancel);
		btn_search_cancel.setOnClickListener(this);

		lv_searched_group = (ListView) findViewById(R.id.lv_searched_group);

		groupSearchLabelView = (GroupSearchLabelView) findViewById(R.id.groupSearchLabelView);
		groupSearchLabelView.setLabelClickListener(this);

		searchKeyworkView = (EditText) findViewById(R.id.searchKeyworkView);
		searchKeyworkView.setOnEditorActionListener(this);

		resultView = (TextView) findViewById(R.id.resultView);

	}

	@Override
	protected void onResume() {
		super.onResume();
		BackgroundUtil.getInstance().changeBg(mainLayout);
	}

	/**
	 * Shows the group labels (cached in the application, else fetched) and the groups nearby.
	 */
	private void displayData() {
		labelData = MyRadioApplication.getInstance().getGroupLabels();
		if (labelData != null) {
			groupSearchLabelView.setData(labelData);
		} else {
			NearbyUtilsFactory.getNearbyUtilsInstance(this).getGroupLabels(new GetListener() {
				@Override
				public void onGetGroupLabels(List<String> labels) {
					super.onGetGroupLabels(labels);
					// An empty reply is not cached, so a later screen fetches again, but the view
					// still receives the empty list.
					if (labels.size() > 0) {
						labelData = labels;
						MyRadioApplication.getInstance().setGroupLabels(labelData);
					}
					groupSearchLabelView.setData(labels);
				}
			});
		}
		// Nearby groups are requested at once, without waiting for the label request to finish.
		searchNearbyGroup();
	}

	private void searchNearbyGroup() {
		// Unlike searchGroup, this load shows no loading indicator, leaves the keyboard alone,
		// does not mark the talking group's row, and on an empty reply only clears the adapter
		// without showing resultView.
		NearbyUtilsFactory.getNearbyUtilsInstance(this).getNearbyGroup(
				latitude, longitude, new GetListener() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onEnd() {
						super.onEnd();
					}

					@Override
					public void onFailure(String msg) {
						super.onFailure(msg);
						showMsg("获取数据失败");
					}

					public void onGetMyGroupSuccess(
							List<GroupObject> groups) {
						super.onGetMyGroupSuccess(groups);
						GroupSearchActivity.this.groupObjects = groups;
						if (GroupSearchActivity.this.groupObjects != null
								&& GroupSearchActivity.this.groupObjects.size() > 0) {
							myGroupAdapter = new MyGroupAdapter(
									GroupSearchActivity.this,
									GroupSearchActivity.this.groupObjects,
									imageLoader,false);
							myGroupAdapter.setJoinListener(GroupSearchActivity.this);
							lv_searched_group.setAdapter(myGroupAdapter);

							lv_searched_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									// Tapping a group other than the talking one while a talk runs
									// asks first; tapping the talking group itself, or any tap
									// with no talk, opens the group at once.
									if (isTalking
											&& !groupObjects.get(position)
													.getId().equals(
															talkingGroupObject
																	.getId())) {
										curGroupObject = groupObjects
												.get(position);
										curPosition = position;
										exitTalkType = EXIT_CUR_TALKING;
										showExitDialog();
									} else {
										jumpAction(position);
									}
								}
							});

						} else {
							lv_searched_group.setAdapter(null);
						}
					}
				});
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search_cancel:
			finish();
			break;
		case R.id.exitDialogCancel:
			dialog.dismiss();
			break;
		// Accept ends the meeting, tells other screens through EXIT_LE_TALK, and clears the
		// meeting flag on the talking group's row before resuming the pending action.
		case R.id.exitDialogAccept:
			dialog.dismiss();
			MeetingHelper.exitMeeting();
			isTalking = false;
			Intent exitIntent = new Intent();
			exitIntent.setAction(GroupChatActivity.EXIT_LE_TALK);
			// This activity's own receiver also gets this broadcast and repeats the isTalking
			// reset and the row update.
			sendBroadcast(exitIntent);
			// indexOf depends on GroupObject equality, so the talking group is found only if an
			// equal object is in the current results; -1 skips the update.
			int pos = groupObjects.indexOf(talkingGroupObject);
			if (pos != -1) {
				groupObjects.get(pos).setMeeting(false);
			}
			// The pending action is posted to run one second after the dialog closes.
			if (exitTalkType == EXIT_CUR_TALKING) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						jumpAction(curPosition);
					}
				}, 1000);
			} else if (exitTalkType == EXIT_CUR_TALKING_TRY_JOIN) {

				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent();
						intent.putExtra("groupData", curGroupObject);
						intent.putExtra("fromCode", 2);
						intent.setClass(GroupSearchActivity.this,
								GroupDetailActivity.class);
						startActivityForResult(intent, GROUP_DETAIL_REQUEST);
					}
				}, 1000);
			}

			break;
		default:
			break;
		}
	}

	@Override
	public void onLabelClickListener(String label) {
		// The new label replaces the old one but the current keyword is kept, so both filters
		// apply together.
		this.label = label;
		this.searchGroup(label, this.keyword);
	}

	private void searchGroup(String label, String keyword) {
		NearbyUtilsFactory.getNearbyUtilsInstance(this).searchGroup(latitude,
				longitude, label, keyword, new GetListener() {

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
						showMsg("获取数据失败");
					}

					public void onGetMyGroupSuccess(
							List<GroupObject> groups) {
						super.onGetMyGroupSuccess(groups);
						hideSoftInput();
						GroupSearchActivity.this.groupObjects = groups;
						if (GroupSearchActivity.this.groupObjects != null
								&& GroupSearchActivity.this.groupObjects.size() > 0) {
							resultView.setVisibility(View.GONE);
							lv_searched_group.setVisibility(View.VISIBLE);
							// Marks the held talk's row as in a meeting so the new adapter shows
							// it, since the fresh result objects do not carry that flag from this
							// screen.
							if (isTalking) {
								if (talkingGroupObject != null) {
									int pos = groupObjects
											.indexOf(talkingGroupObject);
									if (pos != -1) {
										groupObjects.get(pos).setMeeting(true);
									}
								}
							}
							myGroupAdapter = new MyGroupAdapter(
									GroupSearchActivity.this,
									GroupSearchActivity.this.groupObjects,
									imageLoader,false);
							myGroupAdapter.setJoinListener(GroupSearchActivity.this);
							lv_searched_group.setAdapter(myGroupAdapter);
							lv_searched_group.setAdapter(myGroupAdapter);

							lv_searched_group
									.setOnItemClickListener(new AdapterView.OnItemClickListener() {
										@Override
										public void onItemClick(
												AdapterView<?> parent,
												View view, int position,
												long id) {
											// Same ask-first rule as the listener in
											// searchNearbyGroup.
											if (isTalking
													&& !groupObjects
															.get(position)
															.getId()
															.equals(talkingGroupObject
																	.getId())) {
												curGroupObject = groupObjects
														.get(position);
												curPosition = position;
												exitTalkType = EXIT_CUR_TALKING;
												showExitDialog();
											} else {
												jumpAction(position);
											}
										}
									});

						} else {
							// A null or empty result shows resultView in place of the list.
							resultView.setVisibility(View.VISIBLE);
							lv_searched_group.setVisibility(View.GONE);
						}
					}
				});
	}

	/**
	 * Picks the target screen: a creator (isCreate, or creatorId equal to the user's member id)
	 * opens GroupChatActivity with creator set, a member (isJoin, or listed in members) opens
	 * GroupChatActivity, and anyone else opens GroupDetailActivity; isStarted is added only when
	 * the group is in a meeting.
	 */
	private void jumpAction(int position) {
		GroupObject groupObject = groupObjects.get(position);
		Intent intent = new Intent();
		intent.putExtra("groupData", groupObject);
		if (groupObject.isCreate()
				|| (groupObject.getCreatorId() != null && groupObject
						.getCreatorId().equals(user.getMemberId()))) {
			intent.putExtra("creator", true);
			if (groupObject.isMeeting()) {
				intent.putExtra("isStarted", true);
			}
			intent.setClass(GroupSearchActivity.this, GroupChatActivity.class);
			startActivityForResult(intent, GROUP_CHAT_REQUEST);
		} else if (groupObject.isJoin()
				|| queryIsExistGroup(groupObject)) {
			if (groupObject.isMeeting()) {
				intent.putExtra("isStarted", true);
			}
			intent.setClass(GroupSearchActivity.this, GroupChatActivity.class);
			startActivityForResult(intent, GROUP_CHAT_REQUEST);
		} else {
			intent.setClass(GroupSearchActivity.this, GroupDetailActivity.class);
			startActivityForResult(intent, GROUP_DETAIL_REQUEST);
		}
	}

	/**
	 * Scans the member list for the logged-in user's member id; a null group or a null or empty
	 * member list gives false.
	 */
	private boolean queryIsExistGroup(GroupObject groupObject) {

		if (groupObject != null && groupObject.getMembers() != null
				&& groupObject.getMembers().size() > 0) {
			for (GroupMember groupMember : groupObject.getMembers()) {
				if (user.getMemberId().equals(groupMember.getUserId())) {
					return true;
				}
			}
		}
		return false;
	}

	private void showExitDialog() {

		// A new dialog is built on each call and its buttons are bound to onClick again, so accept
		// and cancel always act on the latest dialog field.
		builder = new CustomDialog.Builder(this);
		dialog = builder.create(R.layout.layout_exit_chat);
		initExitDialog(dialog);
		dialog.show();

	}

	private void initExitDialog(CustomDialog dialog) {
		TextView contentView = (TextView) dialog.findViewById(R.id.contentView);
		contentView.setText(EXIT_CUR_TALKING_STR);

		exitDialogAccept = (Button) dialog.findViewById(R.id.exitDialogAccept);
		exitDialogCancel = (Button) dialog.findViewById(R.id.exitDialogCancel);

		exitDialogAccept.setOnClickListener(this);
		exitDialogCancel.setOnClickListener(this);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A chat returning GroupChatActivity.RESULT_CODE reloads with the same filters and sets
		// this screen's result; a detail screen returning RESULT_CODE closes this screen with that
		// code; anything else sets RESULT_OK and only redraws the rows.
		if (requestCode == GROUP_CHAT_REQUEST
				&& resultCode == GroupChatActivity.RESULT_CODE) {
			if (TextUtils.isEmpty(label) && TextUtils.isEmpty(keyword)) {
				this.searchNearbyGroup();

			} else {
				this.searchGroup(label, keyword);
			}
			setResult(RESULT_CODE);
		} else if (requestCode == GROUP_DETAIL_REQUEST
				&& resultCode == RESULT_CODE) {
			setResult(RESULT_CODE);
			finish();
		} else {
			setResult(RESULT_OK);
			// Rows are redrawn when a talk is active or a talk group was known before, so meeting
			// flags that the receiver changed become visible.
			if (isTalking) {
				myGroupAdapter.notifyDataSetChanged();
			} else if (!isTalking && talkingGroupObject != null) {
				myGroupAdapter.notifyDataSetChanged();
			}
		}
	}

	private void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchKeyworkView.getWindowToken(), 0);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the search key is handled; an empty trimmed text keeps the old keyword and starts
		// no search, yet the key still counts as consumed.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			String keyworkd = searchKeyworkView.getText().toString().trim();
			if (!TextUtils.isEmpty(keyworkd)) {
				this.keyword = keyworkd;
				this.searchGroup(label, keyword);
			}
			return true;
		}
		return false;
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// START_LE_TALK stores the group from the groupData extra and marks its row;
			// EXIT_LE_TALK clears the flag on the row of the last stored group but keeps
			// talkingGroupObject.
			if (action.equals(GroupChatActivity.START_LE_TALK)) {
				talkingGroupObject = (GroupObject) intent
						.getSerializableExtra("groupData");
				isTalking = true;
				// groupObjects is null until the first result arrives, so a broadcast before then
				// only updates the talk state.
				int pos = groupObjects == null ? -1 : groupObjects.indexOf(talkingGroupObject);
				if (pos != -1) {
					groupObjects.get(pos).setMeeting(true);
				}
			} else if (action.equals(GroupChatActivity.EXIT_LE_TALK)) {
				isTalking = false;
				int pos = groupObjects == null ? -1 : groupObjects.indexOf(talkingGroupObject);
				if (pos != -1) {
					groupObjects.get(pos).setMeeting(false);
				}
			}

		}
	};

	@Override
	public void onJoinListener(int position) {
		// Join taps use the same different-group check as row taps but go to the detail screen
		// with fromCode 2, the same extras the delayed join path in onClick sends.
		GroupObject groupObject = groupObjects.get(position);
		if (isTalking && !groupObjects.get(position).getId().equals(talkingGroupObject
						.getId())) {
			curGroupObject = groupObjects.get(position);
			exitTalkType = EXIT_CUR_TALKING_TRY_JOIN;
			showExitDialog();
		} else {
			Intent intent = new Intent();
			intent.putExtra("groupData", groupObject);
			intent.putExtra("fromCode", 2);
			intent.setClass(GroupSearchActivity.this, GroupDetailActivity.class);
			startActivityForResult(intent, GROUP_DETAIL_REQUEST);
		}
	}

}
