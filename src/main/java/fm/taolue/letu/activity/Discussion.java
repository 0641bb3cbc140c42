/*
 * Shows a paged list of comments for one discussion and lets a logged-in user post text or
 * hold-to-record voice comments. Intent extras choose the discussion id and source, and onCreate
 * loads page 1. Pull-to-refresh reloads page 1, load-more asks for currentPage + 1, and isLoading
 * blocks overlapping requests. A long press on the record area pauses background playback through
 * PlayerService and starts MediaRecorderUtil; its callbacks close the volume dialog, resume
 * playback, and after a normal stop publish the clip. A successful publish puts the new comment at
 * the head of the list.
 */
package fm.taolue.letu.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.mobstat.StatService;

import fm.taolue.letu.R;
import fm.taolue.letu.adapter.CommentListAdapter;
import fm.taolue.letu.comment.Comment;
import fm.taolue.letu.comment.GetListListener;
import fm.taolue.letu.comment.PublishListener;
import fm.taolue.letu.comment.Source;
import fm.taolue.letu.factory.CommentUtilsFactory;
import fm.taolue.letu.factory.UserUtilsFactory;
import fm.taolue.letu.media.PlayerStatus;
import fm.taolue.letu.my.SignInActivity;
import fm.taolue.letu.service.PlayerService;
import fm.taolue.letu.user.LoginListener;
import fm.taolue.letu.user.LoginUtils;
import fm.taolue.letu.user.User;
import fm.taolue.letu.user.WeiboLogin;
import fm.taolue.letu.user.WeixinLogin;
import fm.taolue.letu.util.Constant;
import fm.taolue.letu.util.MediaRecorderUtil;
import fm.taolue.letu.util.MyRadioApplication;
import fm.taolue.letu.util.TimeHelper;
import fm.taolue.letu.widget.LoginPopupWindow;
import fm.taolue.letu.widget.PullToRefreshListView;
import fm.taolue.letu.widget.VolumeDialog;

import java.util.ArrayList;
import java.util.List;

public class Discussion extends BaseActivity implements View.OnClickListener,
        View.OnLongClickListener, View.OnTouchListener, MediaRecorderUtil.OnRecordListener,
        PullToRefreshListView.ListViewListener, LoginPopupWindow.LoginPopupWindowListener {

    /**
     * Intent extra keys read in getBundleData; the source extra holds SOURCE_TRACK or
     * SOURCE_RADIO.
     */
    public static final String DISCUSSIONID_KEY = "discussionId";
    public static final String DISCUSSION_SOURCE_KEY = "discussion_source";

    /**
     * Any source value other than these two leaves source null.
     */
    public static final int SOURCE_TRACK = 1;
    public static final int SOURCE_RADIO = 2;

    /**
     * Request code for SignInActivity, matched in onActivityResult.
     */
    public static final int LOGIN_REQUEST = 10;

    private ImageView backBt, inputTypeBt;
    private LinearLayout inputLayout, recordLayout;
    private EditText contentView;
    private Button publishBt;
    private PullToRefreshListView listView;
    private LoginPopupWindow loginPopupWindow;
    private VolumeDialog volumeDialog;
    private MediaRecorderUtil mediaRecorder;

    /**
     * currentPage moves only when a page with items arrives, so a failed or empty load-more asks
     * for the same next page again.
     */
    private int discussionId, currentPage = 1; // 当前页面，从1开始
    /**
     * Stamped only on a successful page-1 load and shown as relative time by setUpdateTime; before
     * that it stays 0.
     */
    private long lastUpdateTime;
    private Source source;
    private List<Comment> commentList;
    /**
     * isLongClick lets ACTION_UP stop only a recording that onLongClick actually started.
     * isLoading is true from a list request's onStart until its onFinish.
     */
    private boolean isLongClick, isLoading;
    private CommentListAdapter adapter;// 评论列表适配器
    /**
     * True only when this screen paused the player, so a player the user had already paused is not
     * resumed.
     */
    private boolean resumeBackgroundPlayer;

    /**
     * Used by the Weibo and Weixin logins; on success it stores the user and marks the login with
     * the user's expiry.
     */
    private LoginListener loginListener = new LoginListener() {

        @Override
        public void onStart() {
            showLoading();
        }

        @Override
        public void onFinish() {
            closeLoading();
        }

        @Override
        public void onSuccess(User user) {
            UserUtilsFactory.getUserUtilsInstance(Discussion.this).saveUser(
                    user);
            UserUtilsFactory.getUserUtilsInstance(Discussion.this)
                    .setLoginStatus(true, user.getExpires());
            showMsg("登录成功");
        }

        @Override
        public void onFailure(String msg) {
            showMsg(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discussion);
        // Order matters: getData needs discussionId and source from the extras, and its callbacks
        // use listView, which initUI assigns.
        getBundleData();
        initUI();
        getData(1);
    }

    @Override
    protected void onDestroy() {
        // Dismisses a volume dialog still showing from a recording so it does not outlive the
        // activity window.
        closeDialog();
        super.onDestroy();
    }

    private void getBundleData() {
        // With no extras, discussionId stays 0 and source stays null.
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            discussionId = bundle.getInt(DISCUSSIONID_KEY);
            int discussionSource = bundle.getInt(DISCUSSION_SOURCE_KEY);
            if (discussionSource == SOURCE_TRACK) {
                source = Source.TRACK_COMMENT;
            } else if (discussionSource == SOURCE_RADIO) {
                source = Source.RADIO_COMMENT;
            }
        }
    }

    private void getData(final int page) {
        // Refused while a request is in flight, so refresh and load-more cannot interleave pages.
        if (isLoading) {
            showMsg("数据加载中，请稍候");
            return;
        }
        CommentUtilsFactory.getCommentUtilsInstance(this).getList(discussionId,
                source, page, new GetListListener() {

                    @Override
                    public void onStart() {
                        isLoading = true;
                        // Full-screen loading appears only on the very first load; later refreshes
                        // rely on the list's own pull header.
                        if (page == 1 && commentList == null) {
                            showLoading();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Runs after success or failure and clears both pull states, since either
                        // gesture could have started the request.
                        stopLoad();
                    }

                    @Override
                    public void onFailure(String msg) {
                        showMsg(msg);
                    }

                    @Override
                    public void onGetListSuccess(List<Comment> list) {
                        // Only page 1 updates the refresh time; loading more pages does not.
                        if (page == 1) {
                            lastUpdateTime = System.currentTimeMillis();
                        }
                        displayData(list, page);
                    }
                });
    }

    private void stopLoad() {
        isLoading = false;
        listView.stopRefresh();
        listView.stopLoadMore();
        closeLoading();
    }

    private void displayData(List<Comment> list, int page) {
        // A page of items replaces (page 1) or extends (later pages) commentList. A page with
        // fewer than 20 items counts as the last one: 20 items keep load-more on, 7 turn it off.
        // An empty page-1 refresh leaves the list already shown in place.
        if (null != list && list.size() > 0) {
            currentPage = page;
            if (page == 1) {
                commentList = list;
                adapter = new CommentListAdapter(this, commentList, imageLoader);
                listView.setAdapter(adapter);
                // A fresh page 1 turns load-more back on after an earlier short page turned it
                // off.
                listView.setPullLoadMoreEnable(true);
            } else {
                commentList.addAll(list);
                adapter.notifyDataSetChanged();
            }
            if (list.size() < 20) {
                listView.setPullLoadMoreEnable(false);
            }
        } else {
            listView.setPullLoadMoreEnable(false);
            if (page == 1) {
                showMsg("暂无评论");
            } else {
                showMsg("无更多数据");
            }
        }
    }

    private void initUI() {
        backBt = (ImageView) findViewById(R.id.backBt);
        inputTypeBt = (ImageView) findViewById(R.id.inputTypeBt);
        backBt.setOnClickListener(this);
        inputTypeBt.setOnClickListener(this);

        recordLayout = (LinearLayout) findViewById(R.id.recordLayout);
        // The record area gets both listeners: the long click starts recording, and the touch
        // listener's ACTION_UP stops it.
        recordLayout.setOnLongClickListener(this);
        recordLayout.setOnTouchListener(this);
        inputLayout = (LinearLayout) findViewById(R.id.inputLayout);
        publishBt = (Button) findViewById(R.id.publishBt);
        publishBt.setOnClickListener(this);
        contentView = (EditText) findViewById(R.id.contentView);

        listView = (PullToRefreshListView) findViewById(R.id.listView);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadMoreEnable(true);
        listView.setListViewListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
        // Stops any voice comment the adapter is playing when the screen loses the foreground.
        if (adapter != null) {
            adapter.stopPlayVoiceComment();
        }
    }

    private void inputTypeBtClick() {
        // Toggles between voice and text input. Switching to text focuses the field and forces the
        // keyboard open; switching to voice hides it. The icon shows the mode a tap switches to.
        if (recordLayout.getVisibility() == View.VISIBLE) {
            recordLayout.setVisibility(View.GONE);
            inputLayout.setVisibility(View.VISIBLE);
            inputTypeBt.setImageResource(R.drawable.voiceinput_bt_selector);
            contentView.requestFocus();
            InputMethodManager m = (InputMethodManager) this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            m.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
        } else {
            recordLayout.setVisibility(View.VISIBLE);
            inputLayout.setVisibility(View.GONE);
            inputTypeBt.setImageResource(R.drawable.keyboard_bt_selector);
            hideSoftInput();
        }
    }

    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(contentView.getWindowToken(), 0);
    }

    private void publishText() {
        // Login is checked before the text is read, so a logged-out user is sent to sign-in even
        // with text entered.
        boolean isLogin = UserUtilsFactory.getUserUtilsInstance(this)
                .isLogin();
        if (!isLogin) {
            showMsg("请您登录后再发表评论");
            displayLoginPopupWindow();
        } else {
            String content = contentView.getText().toString().trim();
            // The text is trimmed first, so input made only of whitespace counts as empty.
            if (TextUtils.isEmpty(content)) {
                showMsg("请输入评论的内容");
            } else {
                Comment comment = new Comment();
                comment.setContent(content);
                comment.setCommentType(Comment.CommentType.TEXT);
                publish(comment);
            }
        }
    }

    private void publishVoice(String audioPath, int duration) {
        // No login check here; onLongClick already refused to record for a logged-out user. The
        // duration is in whole seconds.
        Comment comment = new Comment();
        comment.setAudioPath(audioPath);
        comment.setDuration(duration);
        comment.setCommentType(Comment.CommentType.VOICE);
        publish(comment);
    }

    private void publish(Comment comment) {
        CommentUtilsFactory.getCommentUtilsInstance(this).publish(discussionId,
                comment, source, new PublishListener() {

                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    @Override
                    public void onFinish() {
                        closeLoading();
                    }

                    // The server can still reject a publish as not logged in, for example after
                    // the stored login expires; this also opens sign-in.
                    @Override
                    public void onPublishNotLogin() {
                        showMsg("请您登录后再发表评论");
                        displayLoginPopupWindow();
                    }

                    @Override
                    public void onFailure(String msg) {
                        showMsg(msg);
                    }

                    @Override
                    public void onPublishSuccess(Comment comment) {
                        // The text field is cleared after any successful publish, voice included.
                        contentView.setText("");
                        showMsg("发表成功");
                        publishSuccess(comment);
                    }
                });
    }

    private void publishSuccess(Comment comment) {
        // The new comment goes to index 0, or starts a new list when nothing has loaded yet. The
        // adapter is rebuilt rather than notified, and load-more keeps its current state.
        if (null != commentList) {
            commentList.add(0, comment);
        } else {
            commentList = new ArrayList<Comment>();
            commentList.add(comment);
        }
        adapter = new CommentListAdapter(this, commentList, imageLoader);
        listView.setAdapter(adapter);
    }

    /**
     * Despite its name, this opens SignInActivity for a result rather than showing
     * loginPopupWindow.
     */
    private void displayLoginPopupWindow() {
        Intent intent = new Intent(this, SignInActivity.class);
        startActivityForResult(intent, LOGIN_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LOGIN_REQUEST) {
            // Only a message is shown; the comment the user tried to send is not retried.
            if (resultCode == RESULT_OK) {
                showMsg("登录成功");
            }
        }
    }

    /**
     * Called from the popup callbacks with 1 for Weibo and 2 for Weixin. Any value other than 1
     * takes the Weixin path.
     */
    private void login(int loginType) {
        LoginUtils loginUtils = null;
        // 1: Weibo, otherwise Weixin
        if (loginType == 1) {
            loginUtils = new WeiboLogin(this, loginListener);
        } else {
            loginUtils = new WeixinLogin(this, loginListener);
        }
        loginUtils.login();
        loginPopupWindow.dismiss();
    }

    private void pauseBackgroundPlayer() {
        // Pauses only when something is playing and the player is not already pausing, and records
        // that this screen paused it.
        if (MyRadioApplication.getInstance().isPlaying()) {
            PlayerStatus playerStatus = MyRadioApplication.getInstance()
                    .getPlayerStatus();
            if (playerStatus != PlayerStatus.PAUSING) {
                resumeBackgroundPlayer = true;
                Intent intent = new Intent(this, PlayerService.class);
                intent.setAction("pause");
                startService(intent);
            }
        }
    }

    private void resumeBackgroundPlayer() {
        if (resumeBackgroundPlayer) {
            // The flag is cleared before the resume intent is sent, so a second recorder callback
            // cannot resume the player twice.
            resumeBackgroundPlayer = false;
            Intent intent = new Intent(this, PlayerService.class);
            intent.setAction("resume");
            startService(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.backBt:
            finishActivity();
            break;
        case R.id.inputTypeBt:
            inputTypeBtClick();
            break;
        case R.id.publishBt:
            publishText();
            break;
        default:
            break;
        }
    }

    /**
     * 长按语音开始录制
     */
    @Override
    public boolean onLongClick(View v) {
        boolean isLogin = UserUtilsFactory.getUserUtilsInstance(this).isLogin();
        if (isLogin) {
            // Background audio is paused and any voice comment stopped so neither plays during the
            // recording.
            pauseBackgroundPlayer();
            if (adapter != null) {
                adapter.stopPlayVoiceComment();
            }
            recordLayout.setBackgroundResource(R.drawable.record_bt_press_bg);
            isLongClick = true;
            if (volumeDialog == null) {
                volumeDialog = new VolumeDialog(this, R.style.MyDialog);
            }
            if (null == mediaRecorder) {
                User user = UserUtilsFactory.getUserUtilsInstance(this)
                        .getUser();
                // "0" is the user id when no stored user object exists. The recorder is built once
                // and reused, so it keeps the user id it got first.
                String userId = "0";
                if (user != null) {
                    userId = user.getUserId();
                }
                mediaRecorder = new MediaRecorderUtil(Constant.VOICE_PATH,
                        userId);
                mediaRecorder.setOnRecordListener(this);
            }
            mediaRecorder.startRecord();
        } else {
            showMsg("请您登录后再发表评论");
            displayLoginPopupWindow();
        }
        // Returning false leaves the long press unconsumed.
        return false;
    }

    /**
     * 松开停止录制,停止录制音频
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_UP:
            if (isLongClick) {
                isLongClick = false;
                mediaRecorder.stopRecord(true);
                recordLayout.setBackgroundResource(R.drawable.record_bt_selector);
            }
            break;
        default:
            break;
        }
        // Returning false lets the view keep handling the touch itself, which its long-click
        // detection relies on.
        return false;
    }

    @Override
    public void onStartRecord() {
        // volumeDialog is always created in onLongClick before startRecord, so it is not null
        // here.
        volumeDialog.showDialog(0, 0);
    }

    @Override
    public void onUpdateVolume(int volume) {
        volumeDialog.setVolume(volume);
    }

    @Override
    public void onRecordTimeout() {
        // Timeout, oversize, recorder error and directory failure all close the dialog and resume
        // playback, and none of them publishes anything.
        showMsg("录音超时");
        closeDialog();
        resumeBackgroundPlayer();
    }

    private void closeDialog() {
        if (volumeDialog != null && volumeDialog.isShowing()) {
            volumeDialog.dismiss();
        }
    }

    @Override
    public void onMaxFileSizeReached() {
        showMsg("录音文件超出允许的大小");
        closeDialog();
        resumeBackgroundPlayer();
    }

    @Override
    public void onError() {
        showMsg("录音错误，请检查录音功能及权限");
        closeDialog();
        resumeBackgroundPlayer();
    }

    @Override
    public void onFailCreateDirectory() {
        showMsg("创建存储目录失败");
        closeDialog();
        resumeBackgroundPlayer();
    }

    @Override
    public void onStopRecord(long recordingTime, String savePath) {
        closeDialog();
        // Integer division truncates: 2999 ms gives 2 s, and a clip shorter than one second gives
        // 0.
        int duration = (int) (recordingTime / 1000);
        publishVoice(savePath, duration);
        resumeBackgroundPlayer();
    }

    @Override
    public void onRefresh() {
        getData(1);
    }

    @Override
    public void onLoadMore() {
        // Asks for the page after the last one that returned items.
        getData(currentPage + 1);
    }

    @Override
    public void setUpdateTime() {
        // lastUpdateTime is shown relative to now, as TimeHelper.fromNow renders it.
        listView.setRefreshTime(TimeHelper.fromNow(lastUpdateTime));
    }

    @Override
    public void onWeiboLogin() {
        login(1);
    }

    @Override
    public void onWeixinLogin() {
        login(2);
    }

}
