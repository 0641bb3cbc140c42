/*
 * Shows the members of one chat group and lets the group's creator remove members by swiping a
 * row. The group id, meeting id and creator flag come from the launching intent. onCreate loads
 * the member list through the nearby utilities and fills a swipe list with it. Each resume
 * registers for meeting callbacks and asks for the voice meeting's members, and the answer is
 * cached in sMembers. A removal first takes the member out of that voice meeting if the cache
 * lists them, then removes them from the group, then drops the row from the list and animates it.
 */
package fm.taolue.letu.talk;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMeetingManager;
import com.yuntongxun.ecsdk.meeting.ECMeeting;
import com.yuntongxun.ecsdk.meeting.ECMeetingMember;
import com.yuntongxun.ecsdk.meeting.ECVoiceMeetingMember;

import fm.taolue.letu.R;
import fm.taolue.letu.activity.BaseActivity;
import fm.taolue.letu.drivingmode.BackgroundUtil;
import fm.taolue.letu.factory.UserUtilsFactory;
import fm.taolue.letu.nearby.GetListener;
import fm.taolue.letu.nearby.GroupMember;
import fm.taolue.letu.nearby.GroupMemberAdapter;
import fm.taolue.letu.nearby.GroupObject;
import fm.taolue.letu.nearby.NearbyUtilsFactory;
import fm.taolue.letu.user.User;
import fm.taolue.letu.util.PublicFunction;
import fm.taolue.letu.widget.CustomDialog;
import fm.taolue.letu.widget.swipemenulistview.SwipeMenu;
import fm.taolue.letu.widget.swipemenulistview.SwipeMenuCreator;
import fm.taolue.letu.widget.swipemenulistview.SwipeMenuItem;
import fm.taolue.letu.widget.swipemenulistview.SwipeMenuListView;
import fm.taolue.letu.ytxcore.MeetingHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is registered as the MeetingHelper callback only between onResume and onPause, so
 * meeting results that arrive while it is paused are not delivered here.
 */
public class GroupMemberActivity extends BaseActivity implements
        View.OnClickListener, MeetingHelper.OnMeetingCallback {
    private SwipeMenuListView memberList;
    private GroupObject groupObject;
    private User myUser;
    private GroupMemberAdapter adapter;
    private String confId;
    private String groupId;
    /**
     * This flag decides in initView whether the swipe delete menu is attached, so it must be set
     * before initView runs.
     */
    private boolean isCreator;
    private CustomDialog dialog;
    private Button btn_dialog_confirm;
    /**
     * Voice meeting members from the last onMeetingMembers call, with the current user appended if
     * missing. It stays null until that callback arrives, and doRemoveMeetingMember then falls
     * back to removing from the group only.
     */
    private List<ECVoiceMeetingMember> sMembers;
    private ImageView img_back;
    private List<GroupMember> groupMembers;
    private CustomDialog.Builder builder;
    private LinearLayout mainLayout;
    private String inviteUserId;
    /**
     * The meeting number reported by onMeetingStart, used as the target meeting by
     * doInviteMobileMember.
     */
    private String singleConfId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_member);
        myUser = UserUtilsFactory.getUserUtilsInstance(this).getUser();
        // This must come before initView and initData, because they read isCreator and groupId. If
        // there are no extras, both stay null or false and no delete menu is shown.
        getBundleData();
        initView();
        initData();
    }

    private void getBundleData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            groupId = bundle.getString("groupId");
            confId = bundle.getString("confId");
            isCreator = bundle.getBoolean("isCreator");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering before the query lets the member list answer reach onMeetingMembers.
        // Repeating the query on every resume refreshes sMembers after the user returns to the
        // screen.
        MeetingHelper.addInterPhoneCallback(GroupMemberActivity.this);
        MeetingHelper.queryMeetingMembers(confId); // 获得群聊成员在线状态
        BackgroundUtil.getInstance().changeBg(mainLayout);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MeetingHelper.removeInterPhoneCallback(this);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // These are the same three values read from the intent. Android calls
        // onRestoreInstanceState after onCreate, so initView and initData have already used the
        // intent values by the time they are restored.
        savedInstanceState.putString("groupId", groupId);
        savedInstanceState.putString("confId", confId);
        savedInstanceState.putBoolean("isCreator", isCreator);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        groupId = savedInstanceState.getString("groupId");
        confId = savedInstanceState.getString("confId");
        isCreator = savedInstanceState.getBoolean("isCreator");
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void initView() {
        mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
        memberList = (SwipeMenuListView) findViewById(R.id.memberList);
        img_back = (ImageView) findViewById(R.id.img_group_member_back);
        img_back.setOnClickListener(this);
        // 创建器为群主，显示菜单
        if (isCreator) {
            SwipeMenuCreator creator = new SwipeMenuCreator() {
                @Override
                public void create(SwipeMenu menu) {
                    SwipeMenuItem deleteItem = new SwipeMenuItem(
                            getApplicationContext());
                    deleteItem.setBackground(new ColorDrawable(Color
                            .parseColor("#892a2a")));
                    deleteItem
                            .setWidth(PublicFunction.dip2px(
                                    GroupMemberActivity.this, 90.0F));
                    deleteItem.setIcon(R.drawable.ic_delete);
                    // This is the only item added to the menu, so index 0 in the click listener
                    // below always means delete.
                    menu.addMenuItem(deleteItem);
                }
            };
            memberList.setMenuCreator(creator);
            memberList
                    .setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(final int position,
                                SwipeMenu menu, int index) {
                            switch (index) {
                                case 0:
                                    // >>移除代码
                                    doRemoveMeetingMember(position);
                                    break;
                            }
                            return false;
                        }
                    });
        }
    }

    private void initData() {
        // 获取群成员信息
        NearbyUtilsFactory
                .getNearbyUtilsInstance(GroupMemberActivity.this)
                .getGoupMembers(groupId, new GetListener() {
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
                    public void onGetGroupSuccess(GroupObject groupObject) {
                        super.onGetGroupSuccess(GroupMemberActivity.this.groupObject);
                        // A null or empty member list counts as a failure. In that case adapter
                        // stays null, which makes doRemoveMeetingMember return without doing
                        // anything.
                        if (groupObject != null
                                && groupObject.getMembers() != null
                                && groupObject.getMembers().size() > 0) {
                            GroupMemberActivity.this.groupObject = groupObject;
                            // 筛选出群主
                            findCreator(GroupMemberActivity.this.groupObject
                                    .getMembers(), GroupMemberActivity.this.groupObject
                                    .getCreatorId());
                            adapter = new GroupMemberAdapter(
                                    GroupMemberActivity.this,
                                    GroupMemberActivity.this.groupObject.getMembers(),
                                    imageLoader);
                            // Later removals change groupObject.getMembers() and then call
                            // notifyDataSetChanged on this adapter.
                            memberList.setAdapter(adapter);
                            memberList
                                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                        @Override
                                        public void onItemClick(
                                                AdapterView<?> parent,
                                                View view, int position,
                                                long id) {
                                            String userId = GroupMemberActivity.this.groupObject
                                                    .getMembers().get(position)
                                                    .getUserId();
                                            if (userId.equals(myUser
                                                    .getMemberId())) {
                                            }
                                        }
                                    });
                        } else {
                            showMsg("获取数据失败");
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        super.onFailure(msg);
                        showMsg("获取数据失败");
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_group_member_back:
                // The back image closes the screen through the BaseActivity helper.
                finishActivity();
                break;
            case R.id.btn_dialog_confirm:
                // The dialog field is set by showDialog, which is the only place this confirm
                // button gets this listener.
                dialog.dismiss();
                break;

            default:
                break;
        }
    }

    /**
     * 查找群主
     *
     * @param list
     * @param creatorId
     */
    private void findCreator(List<GroupMember> list, String creatorId) {
        // Every member whose user id equals creatorId is flagged, so duplicate entries would all
        // be marked. No flag is ever cleared here.
        for (GroupMember member : list) {
            if (member.getUserId().equals(creatorId)) {
                member.setIsCreator(true);
            }
        }

    }

    // 显示邀请弹窗
    private void showDialog() {
        // A new builder and dialog are created on each call. The confirm button is wired to
        // onClick, which dismisses whichever dialog was created last.
        builder = new CustomDialog.Builder(this);
        dialog = builder.create(R.layout.layout_dialog_off_line);
        btn_dialog_confirm = (Button) dialog
                .findViewById(R.id.btn_dialog_confirm);
        btn_dialog_confirm.setOnClickListener(this);
        dialog.show();
    }

    // 获得群聊成员在线状态
    private void getMemberOnlineStatus() {
        MeetingHelper.queryMeetingMembers(confId);
    }

    // 踢出是组成员，首先判断是否是会议成员，如果是，阔出会议成员，否则，直接执行群组移出
    private void doRemoveMeetingMember(final int position) {
        // A non-null adapter means the group load succeeded, so groupObject and its member list
        // exist at this point.
        if (adapter != null) {
            final GroupMember groupMember = groupObject.getMembers().get(
                    position);
            // The current user can never be removed, whether or not they are in the meeting.
            if (groupMember.getUserId().equals(myUser.getMemberId())) {
                showMsg("不能踢自己");
                return;
            }
            ECMeetingManager meetingManager = ECDevice.getECMeetingManager();
            // If the meeting manager is unavailable, nothing happens at all, not even the removal
            // from the group.
            if (meetingManager != null) {
                boolean isExistMeeting = false; // 标记踢出对方是否存在于多方会议成员
                ECVoiceMeetingMember meetingMember = null;
                // With no meeting data cached yet, the member can only be removed from the group.
                if ((sMembers == null) || (sMembers.size() == 0)) {
                    removeFromGroup(groupMember.getUserId(), position);
                    return;
                }
                // 验证对方是否存在于会议成员中...
                for (ECVoiceMeetingMember member : sMembers) {
                    // Meeting member numbers are compared with group user ids, so both must use
                    // the same id. Example: with sMembers [A, B, self], removing B finds the match
                    // at B, and the meeting removal runs before the group removal.
                    if (member.getNumber().equals(groupMember.getUserId())) {
                        meetingMember = member;
                        isExistMeeting = true;
                        break;
                    }
                }
                // 不存在于会议成员中，直接踢出群
                if (!isExistMeeting) {
                    removeFromGroup(groupMember.getUserId(), position);
                    return;
                }
                // 存在于会议成员中，首先踢出会议，再执行一次踢出群
                final ECVoiceMeetingMember removedMember = meetingMember;

                showLoading();
                // Loading stays visible until the meeting callback arrives. The group removal runs
                // only inside that callback, so removal from the group waits for the meeting step
                // to finish.
                meetingManager.removeMemberFromMultiMeetingByType(ECMeetingManager.ECMeetingType.MEETING_MULTI_VOICE,
                        confId, meetingMember.getNumber(), false,
                        new ECMeetingManager.OnRemoveMemberFromMeetingListener() {
                            @Override
                            public void onRemoveMemberFromMeeting(
                                    ECError reason, String member) {
                                closeLoading();
                                // A code of 200 is the success check used here. On success, the
                                // cached entry is dropped and the group removal starts. Any other
                                // code leaves the member in both the meeting and the group and
                                // shows the code in the message.
                                if (200 == reason.errorCode) {
                                    if (sMembers != null) {
                                        sMembers.remove(removedMember);
                                        removeFromGroup(groupMember.getUserId(), position);
                                    }
                                } else {
                                    showMsg("移除会议成员失败[" + reason.errorCode
                                            + "]");
                                }
                            }
                        });
            }

        }
    }

    /**
     * The given position is not used to remove the row. The success handler searches for the user
     * id again instead, because the list may have changed while the request was in flight.
     */
    private void removeFromGroup(final String userId, final int position) {
        NearbyUtilsFactory
                .getNearbyUtilsInstance(GroupMemberActivity.this)
                .kickoffGroup(groupObject.getId(), userId, new GetListener() {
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
                        showMsg("移出群聊失败");
                    }

                    @Override
                    public void onSuccess() {
                        super.onSuccess();
                        showMsg("已成功移出群聊");
                        // Removes by the member's current position, looked up by user id.
                        // Every later member shifts down by one.
                        List<GroupMember> members = groupObject.getMembers();
                        int current = -1;
                        for (int i = 0; i < members.size(); i++) {
                            if (members.get(i).getUserId().equals(userId)) {
                                current = i;
                                break;
                            }
                        }
                        // A missing id means the row is already gone, so neither the list refresh
                        // nor the animation runs.
                        if (current < 0) {
                            return;
                        }
                        // Example: with [X, Y, Z] and userId Y, current is 1, the list becomes [X,
                        // Z], and deleteDone(1) animates the view now at index 1.
                        members.remove(current);
                        adapter.notifyDataSetChanged();
                        deleteDone(current);
                    }
                });
    }

    // 删除成功后，ListView动画处理
    private void deleteDone(final int position) {
        // The view is looked up after notifyDataSetChanged, so it is whatever the list shows at
        // that index after the removal.
        final View deletedView = getViewByPosition(position, memberList);

        // 加载动画
        Animation slideRemoveAnim = AnimationUtils.loadAnimation(this,
                R.anim.listview_item_remove);
        deletedView.startAnimation(slideRemoveAnim);

    }

    private View getViewByPosition(int position, ListView listView) {
        // Example: if the first visible position is 5 and there are 4 children, the last visible
        // position is 8. Position 7 maps to child 2, while position 10 falls outside that range.
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition
                + listView.getChildCount() - 1;

        if (position < firstListItemPosition
                || position > lastListItemPosition) {
            // An off-screen position gets a new view from the adapter rather than a row that is
            // shown in the list.
            return listView.getAdapter().getView(position, null, listView);
        } else {
            final int childIndex = position - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    /**
     * 邀请移动端用户进会议
     */
    private void doInviteMobileMember() {
        // With no meeting manager available, no loading indicator is shown and no invite is sent.
        ECMeetingManager meetingManager = ECDevice.getECMeetingManager();
        if (meetingManager != null) {
            showLoading();
            // The invite targets the meeting number stored by onMeetingStart and sends a
            // one-element array holding inviteUserId.
            meetingManager.inviteMembersJoinToVoiceMeeting(singleConfId,
                    new String[]{inviteUserId}, false,
                    new ECMeetingManager.OnInviteMembersJoinToMeetingListener() {
                        @Override
                        public void onInviteMembersJoinToMeeting(
                                ECError reason, String meetingNo) {
                            closeLoading();
                            if (200 == reason.errorCode) {
                                showMsg("邀请加入会议成功");
                            } else {
                                // On failure, the dialog is shown and the error code is displayed.
                                // The dialog's confirm button only dismisses it.
                                showDialog();
                                showMsg("邀请加入会议失败[" + reason.errorCode
                                        + "]");
                            }
                        }
                    });
        }
    }

    @Override
    public void onMeetings(List<ECMeeting> meetings) {
    }

    @Override
    public void onMeetingMembers(List<? extends ECMeetingMember> members) {
        //判断会议成员里是否包含你自己，如果不包含,加入进去
        boolean hasSelf = false;
        // The members are treated as voice meeting members and stored as the cache that
        // doRemoveMeetingMember checks.
        sMembers = (List<ECVoiceMeetingMember>) members;
        if (sMembers != null) {
            for (ECVoiceMeetingMember member : sMembers) {
                // Null entries are skipped. The loop sets hasSelf when any entry's number equals
                // the current user's member id.
                if (member != null && member.getNumber().equals(myUser.getMemberId())) {
                    hasSelf = true;
                }
            }
            if (!hasSelf) {
                // The current user is added locally, marked as not mobile, so the cache always
                // includes them once a list has arrived.
                ECVoiceMeetingMember newMember = new ECVoiceMeetingMember();
                newMember.setNumber(myUser.getMemberId());
                newMember.setIsMobile(false);
                if (sMembers == null) {
                    sMembers = new ArrayList<ECVoiceMeetingMember>();
                }
                sMembers.add(newMember); //将自己加入进去
            }
        }
    }

    @Override
    public void onMeetingStart(String meetingNo) {
        // The reported meeting number is stored before inviting, because doInviteMobileMember
        // reads it from singleConfId.
        singleConfId = meetingNo;
        doInviteMobileMember();
    }

    @Override
    public void onMeetingDismiss(String meetingNo) {
    }

    @Override
    public void onError(int type, ECError error) {
    }

    public void createYTXMeetting() {
        ECMeetingManager.ECCreateMeetingParams.Builder builder = new ECMeetingManager.ECCreateMeetingParams.Builder();
        // The meeting is set up with an empty password, with auto close, auto join and auto delete
        // all turned off, and with no tone mode.
        builder.setMeetingName("单聊").setMeetingPwd("")
                .setIsAutoClose(false)
                .setIsAutoJoin(false)
                .setVoiceMod(ECMeetingManager.ECCreateMeetingParams.ToneMode.NONE)
                .setIsAutoDelete(false);

        ECMeetingManager.ECCreateMeetingParams mMeetingParams = builder.create();
        // The built parameters are handed to MeetingHelper, which starts the voice meeting.
        MeetingHelper.startVoiceMeeting(mMeetingParams);
    }

}
