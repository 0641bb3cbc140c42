package fm.taolue.letu.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import fm.taolue.letu.R;
import fm.taolue.letu.carcircle.CarCircleAdapter;
import fm.taolue.letu.carcircle.CarCircleData;
import fm.taolue.letu.carcircle.CarCirclePostDetail;
import fm.taolue.letu.carcircle.CarCirclePostListener;
import fm.taolue.letu.carcircle.CarCirclePostUtilsFactory;
import fm.taolue.letu.carcircle.CarCircleTopAdapter;
import fm.taolue.letu.carcircle.GetCirclePostListener;
import fm.taolue.letu.carcircle.MsgObject;
import fm.taolue.letu.carcircle.MyFollowActivity;
import fm.taolue.letu.carcircle.MyMsgActivity;
import fm.taolue.letu.carcircle.MyPostHome;
import fm.taolue.letu.carcircle.PersonalHome;
import fm.taolue.letu.carcircle.PostObject;
import fm.taolue.letu.factory.FileUtilsFactory;
import fm.taolue.letu.factory.UserUtilsFactory;
import fm.taolue.letu.im.storage.IMessageSqlManager;
import fm.taolue.letu.im.storage.OnMessageChange;
import fm.taolue.letu.listener.DialogButtonClickListener;
import fm.taolue.letu.my.SignInActivity;
import fm.taolue.letu.object.AdDomain;
import fm.taolue.letu.talk.MyGroupActivity;
import fm.taolue.letu.user.User;
import fm.taolue.letu.util.Constant;
import fm.taolue.letu.util.MyRadioApplication;
import fm.taolue.letu.util.PublicFunction;
import fm.taolue.letu.widget.CarCircleLeftPopWindow;
import fm.taolue.letu.widget.CarCircleTopPopWindow;
import fm.taolue.letu.widget.ExpandListView;
import fm.taolue.letu.widget.NavigateBar;
import fm.taolue.letu.widget.QuitEditDialog;

import java.util.ArrayList;
import java.util.List;

import org.cylenor.sdk.device.Device;
import org.cylenor.sdk.network.WebUtil;

/**
 * 社会圈
 */
public class SocialCircle extends TopActivity implements View.OnClickListener,
        CarCircleAdapter.CommentBtnClickListener, CarCircleAdapter.DeleteCircleClickListener, DialogButtonClickListener,
        CarCircleTopPopWindow.CarCircleTopListener, CarCircleAdapter.CircleItemClickListner, AdapterView.OnItemClickListener,
        CarCircleAdapter.CarCircleItemTouchListener, CarCircleLeftPopWindow.CarCircleLeftListener, OnMessageChange {
    public static final int DELETE_MARKER = 1;
    public static final int LOGIN_REQUEST = 10;
    public static final int POST_REQUSET = 11;

    /**
     * Action codes stored in actionType when a step has to wait for login.
     */
    private static final int POST_ACTION = 1;
    private static final int COMMENT_ACTION = 2;
    private static final int LIKE_ACTION = 3;
    private static final int FOLLOW_ACTION = 4;
    private static final int WALKIE_TALIKE_ACTION = 5;

    private FrameLayout mainLayout;
    private ImageView backBtn;
    private ImageView moreBt;
    private ImageView postBtn;
    private ImageView messageDot;
    private PopupWindow postPopWindow;//帖子操作
    private TextView cancelFollowBtn;//取消关注
    private TextView reportBtn;//举报
    private NavigateBar navigateBar;
    private PullToRefreshScrollView scrollView;
    private ExpandListView topListView;
    private View topline;//顶楼上方线
    private ExpandListView listView;
    private int curPage = 1;
    private boolean isLoading;
    private String city;
    private CarCircleData carCircleData;
    private LinearLayout inputLayout;
    private List<PostObject> postObjectList;//全部贴子数据
    private List<AdDomain> topObjectList;//置顶 数据
    private Button commentBtn;
    private EditText input;
    private PostObject curPostObject;//当前操作的贴子对象
    private CarCircleAdapter adapter;
    private CarCircleTopAdapter topAdapter;
    private CarCircleTopPopWindow topPopWindow;
    private CarCircleLeftPopWindow leftPopWindow;

    private User user;//用户
    private String userId;//用户Id
    private long lastUpdateTime;//上次更新时间
    private int actionType = -1;//登录前要进行的动作
    private boolean isLogined;//是否登陆了

    /**
     * -1 means no post has been opened for commenting yet.
     */
    private int curCommentPosition = -1;//当前评论的贴子position， 以便更新评论信息
    private PostObject targetPostObject;
    private String dynId;
    private String parentCmtId;
    private int delePosition;
    private boolean tarStatus = false;
    private Button report1Bt, report2Bt, report3Bt, report4Bt, report5Bt;

    private boolean myBroadcast = false;//是否是我自己发的广播

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            //自己发的广播，不接收
            if (myBroadcast) {
                return;
            }
            String action = intent.getAction();
            Bundle bundle = intent.getExtras();

            // Actions without the js_ prefix carry the whole post in the serializable "data"
            // extra. js_ actions carry only ids and flags, and the matching post is looked up here
            // by id.
            if ("likeAction".equals(action)) {
                PostObject postObject = (PostObject) bundle.getSerializable("data");
                updateLike(postObject);

            } else if ("commentAction".equals(action)) {
                PostObject postObject = (PostObject) bundle.getSerializable("data");
                updateComment(postObject);

            } else if ("followAction".equals(action)) {
                PostObject postObject = (PostObject) bundle.getSerializable("data");
                boolean needUpdate = false;
                // Follow state belongs to the author, so every post by that user is updated, not
                // just the first match.
                for (PostObject curPost : postObjectList) {
                    if (curPost.getUserId().equals(postObject.getUserId())) {
                        curPost.setFocus(postObject.isFocus());
                        needUpdate = true;
                    }
                }
                if (needUpdate) {
                    carCircleData.setList(postObjectList);
                    carCircleData.setNeedForceUpdate(true);
                }
            } else if ("js_follow".equals(action)) {
                String followId = bundle.getString("followId");
                boolean followAction = bundle.getBoolean("followAction");
                boolean needUpdate = false;
                for (PostObject curPost : postObjectList) {
                    if (curPost.getUserId().equals(followId)) {
                        curPost.setFocus(followAction);
                        needUpdate = true;
                    }
                }
                if (needUpdate) {
                    carCircleData.setList(postObjectList);
                    carCircleData.setNeedForceUpdate(true);
                }

            } else if ("deleteAction".equals(action)) {
                PostObject postObject = (PostObject) bundle.getSerializable("data");
                int pos = postObjectList.indexOf(postObject);
                if (pos != -1) {
                    postObjectList.remove(pos);
                    carCircleData.setList(postObjectList);
                    carCircleData.setNeedForceUpdate(true);
                    adapter.notifyDataSetChanged();
                }

            } else if ("js_like".equals(action)) {
                String postId = bundle.getString("postId");
                boolean likeAction = bundle.getBoolean("likeAction");
                PostObject updatePost = null;
                for (PostObject curPost : postObjectList) {
                    if (curPost.getId().equals(postId)) {
                        updatePost = curPost;
                        break;
                    }
                }
                if (updatePost != null) {
                    updateLike(updatePost);
                }

            } else if ("js_comment".equals(action)) {
                String postId = bundle.getString("postId");
                PostObject updatePost = null;
                for (PostObject curPost : postObjectList) {
                    if (curPost.getId().equals(postId)) {
                        updatePost = curPost;
                        break;
                    }
                }
                if (updatePost != null) {
                    updateComment(updatePost);
                }

            } else if ("js_delete".equals(action)) {
                String postId = bundle.getString("postId");
                PostObject updatePost = null;
                for (PostObject curPost : postObjectList) {
                    if (curPost.getId().equals(postId)) {
                        updatePost = curPost;
                        break;
                    }
                }
                // After removing the post, the adapter is rebuilt and reattached with all of its
                // listeners.
                postObjectList.remove(updatePost);
                adapter = new CarCircleAdapter(SocialCircle.this, postObjectList, imageLoader, userId);
                adapter.setDeleteCircleClickListener(SocialCircle.this);
                adapter.setCommentBtnClickListener(SocialCircle.this);
                adapter.setCircleItemClickListner(SocialCircle.this);
                adapter.setCarCircleItemTouchListener(SocialCircle.this);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(SocialCircle.this);

            }
        }
    };

    /**
     * 更新点赞信息
     *
     * @param postObject
     */
    private void updateLike(PostObject postObject) {
        // The position comes from indexOf, so a match depends on how PostObject defines equality.
        // A post not found in the list is ignored.
        int position = postObjectList.indexOf(postObject);
        if (position != -1) {
            // The row view is updated from the object as passed in, before the list entry is
            // toggled below.
            adapter.updataLikeView(position, listView, postObject);

            if (postObject.isLiked()) {
                // The count is changed from the state before the toggle. A liked post showing "12"
                // becomes "11" and unliked, and an unliked post showing "12" becomes "13" and
                // liked. The count string must parse as an int, or parseInt throws.
                postObjectList.get(position).setLikeNum("" + (Integer.parseInt(postObject.getLikeNum()) - 1));
            } else {
                postObjectList.get(position).setLikeNum("" + (Integer.parseInt(postObject.getLikeNum()) + 1));
            }
            postObjectList.get(position).setLiked(!postObject.isLiked());

            // Writing the list back and setting the force-update flag marks the cache dirty, so
            // onStop will save it to the cache file.
            carCircleData.setList(postObjectList);
            carCircleData.setNeedForceUpdate(true);

        }
    }

    /**
     * 更新评论信息
     *
     * @param postObject
     */
    private void updateComment(PostObject postObject) {
        int position = postObjectList.indexOf(postObject);
        if (position != -1) {
            adapter.updataCommmentView(position, listView, postObject);
            postObjectList.get(position).setCommNum("" + (Integer.parseInt(postObject.getCommNum()) + 1));

            carCircleData.setList(postObjectList);
            carCircleData.setNeedForceUpdate(true);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.social_circle);
        initUI();
        // initUI must run first, because initData may display cached posts into the views it looks
        // up.
        initData();
        openPlayMarker();

        regReceiver();
    }

    /**
     * 注册广播接收器
     */
    private void regReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("likeAction");
        filter.addAction("commentAction");
        filter.addAction("followAction");
        filter.addAction("deleteAction");
        filter.addAction("js_follow");
        filter.addAction("js_like");
        filter.addAction("js_comment");
        filter.addAction("js_delete");
        // From API 33 a runtime receiver must say whether it is exported. RECEIVER_NOT_EXPORTED
        // keeps broadcasts from other apps out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, filter);
        }

        // Registers for IM message changes, which arrive in onChanged.
        IMessageSqlManager.registerMsgObserver(this);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initUI() {
        mainLayout = (FrameLayout) findViewById(R.id.mainLayout);
        // The foreground works as a dimming overlay and stays clear at first. Opening a popup sets
        // alpha 120, about half of 255, and each dismiss listener sets it back to 0.
        mainLayout.getForeground().setAlpha(0);//透明度0~255

        backBtn = (ImageView) findViewById(R.id.backBt);
        backBtn.setOnClickListener(this);
        moreBt = (ImageView) findViewById(R.id.moreBt);
        moreBt.setOnClickListener(this);

        messageDot = (ImageView) findViewById(R.id.messageDot);
        messageDot.setVisibility(View.GONE);
        postBtn = (ImageView) findViewById(R.id.postBtn);
        postBtn.setOnClickListener(this);
        scrollView = (PullToRefreshScrollView) findViewById(R.id.scrollView);


        scrollView.setScrollingWhileRefreshingEnabled(true);
        scrollView.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.BOTH);
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pulling the header reloads from page 1. Pulling the footer asks for the page
                // after curPage.
                if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    getData(1);
                } else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                    //上啦加载没有文案，这里设置一下
                    refreshView.getLoadingLayoutProxy().setRefreshingLabel("正在加载");
                    refreshView.getLoadingLayoutProxy().setReleaseLabel("释放开始加载");

                    getData(curPage + 1);
                }

            }
        });
        scrollView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ScrollView>() {

            @Override
            public void onPullEvent(PullToRefreshBase<ScrollView> refreshView, PullToRefreshBase.State state,
                                    PullToRefreshBase.Mode direction) {
                // The last-update text is refreshed from the cached data's time each time a pull
                // starts.
                if (state == PullToRefreshBase.State.PULL_TO_REFRESH) {
                    String lastUpdateTime = "";
                    if (carCircleData != null) {
                        lastUpdateTime = "更新于：" + carCircleData.getLastUpdateTimeStr();
                    }
                    scrollView.getLoadingLayoutProxy().setLastUpdatedLabel(lastUpdateTime);
                }

            }
        });
        topListView = (ExpandListView) findViewById(R.id.topListView);
        topline = findViewById(R.id.topline);

        listView = (ExpandListView) findViewById(R.id.listView);

        inputLayout = (LinearLayout) findViewById(R.id.inputLayout);
        input = (EditText) findViewById(R.id.input);
        commentBtn = (Button) findViewById(R.id.commentBtn);
        commentBtn.setOnClickListener(this);

        navigateBar = (NavigateBar) findViewById(R.id.navigateBar);
        //滚动隐藏输入栏
        scrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftInput();
                // Returning false lets the scroll view still handle the touch after the input bar
                // is hidden.
                return false;
            }
        });
    }

    private void initData() {
        city = MyRadioApplication.getInstance().getCity();
        if (user == null) {
            user = UserUtilsFactory.getUserUtilsInstance(SocialCircle.this).getUser();
        }
        userId = "";
        if (user != null) {
            userId = user.getMemberId();
        }

        if (carCircleData == null) {
            carCircleData = (CarCircleData) FileUtilsFactory.getFileUtilsInstance().readObjectFromFile(CarCircleData.CAR_CIRCLE_CACHE_PATH);
        }
        //内存中没数据，或者，缓存数据超过阙值，需要重新请求服务器
        if (carCircleData == null || carCircleData.getList() == null || carCircleData.getList().size() == 0
                || carCircleData.dataNeed2Update()) {
            // Page 1 is requested when the cache is missing, empty or stale. Cached data, if any,
            // is still displayed below, so the list has content while the request runs.
            getData(1);
        }

        if (carCircleData != null) {
            topObjectList = carCircleData.getTopList();
            postObjectList = carCircleData.getList();

            displayData(carCircleData, 1);
        }
    }

    private void getData(final int page) {
        // Only one list request runs at a time. A pull during loading shows a message instead, and
        // stopLoad clears the flag on failure or end.
        if (isLoading) {
            showMsg("数据加载中，请稍候");
        } else {
            CarCirclePostUtilsFactory.getCarCirclePostUtilsInstance(this).get(city, userId, page, new GetCirclePostListener() {

                @Override
                public void onStart() {
                    isLoading = true;
                    // The full loading indicator is shown only for a first page with nothing yet
                    // to display; otherwise the pull header shows progress.
                    if (page == 1 && postObjectList == null) {
                        showLoading();
                    }
                }

                @Override
                public void onFailure(String msg) {
                    showMsg(msg);
                    stopLoad();
                }

                @Override
                public void onEnd() {
                    stopLoad();
                }

                @Override
                public void onGetPostSuccess(CarCircleData carCircleData) {
                    // Page 1 replaces all data and stamps the update time. Later pages are
                    // appended.
                    if (page == 1) {
                        lastUpdateTime = System.currentTimeMillis();
                        refreshCircleData(carCircleData);
                    } else {
                        displayData(carCircleData, page);
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        MyRadioApplication.getInstance().addActivity(this);
        navigateBar.setHighLight(3);

        // Login state is read again on every resume.
        if (UserUtilsFactory.getUserUtilsInstance(this).isLogin()) {
            isLogined = true;
        } else {
            isLogined = false;
        }

        getSocialMessage();

        if (topObjectList != null) {
            topline.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
        myBroadcast = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The cache file is rewritten only when a change since loading has set the force-update
        // flag.
        if (carCircleData != null && carCircleData.isNeedForceUpdate()) {
            FileUtilsFactory.getFileUtilsInstance().saveObject2File(carCircleData, CarCircleData.CAR_CIRCLE_CACHE_PATH);
        }
        Log.d("circle", "stop ssssssss");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
        IMessageSqlManager.unregisterMsgObserver(this);
        Log.d("circle", "destory xxxxxxxx");
    }

    /**
     * Called from both onFailure and onEnd. It ends the pull animation and the loading indicator
     * and allows the next request.
     */
    private void stopLoad() {
        isLoading = false;
        scrollView.onRefreshComplete();
        closeLoading();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is not passed to super. finishAllTop handles leaving, and false is returned.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MyRadioApplication.getInstance().finishAllTop();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    private void refreshCircleData(CarCircleData data) {
        if (data != null) {
            this.carCircleData = data;
            topObjectList = carCircleData.getTopList();
            if (topObjectList != null) {
                topline.setVisibility(View.VISIBLE);
            }
            // If the response has no post list, the old list is kept, and displayData then reports
            // no data.
            if (carCircleData.getList() != null) {
                postObjectList = carCircleData.getList();
            }

            displayData(data, 1);
        }
    }

    private void displayData(CarCircleData data, int page) {
        // An empty or missing response disables loading more. The message differs for the first
        // page and for later pages.
        if (data == null || data.getList() == null || data.getList().size() == 0) {
            scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            if (page == 1) {
                showMsg("暂无数据");
            } else {
                showMsg("无更多数据");
            }
            return;
        }
        // curPage is recorded only after a non-empty response, so a footer pull always asks for
        // the page after the last one that had posts.
        curPage = page;
        if (curPage == 1) {
            topAdapter = new CarCircleTopAdapter(SocialCircle.this, topObjectList);
            topListView.setAdapter(topAdapter);
            topListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    AdDomain adDomain = topObjectList.get(position);

                    // A top item with a target URL opens that page. Otherwise the post detail
                    // opens for the item's id with the current user id.
                    if (!TextUtils.isEmpty(adDomain.getTargetUrl())) {
                        Intent intent = new Intent(SocialCircle.this, WebLink.class);
                        intent.putExtra("link", adDomain.getTargetUrl());
                        intent.putExtra("title", adDomain.getTitle());
                        SocialCircle.this.startActivity(intent);
                    } else {
                        String postId = adDomain.getId();
                        String url = "http://ad.circle.example/apisocial/comment?id=" + postId + "&from=Android&userid=" + userId;

                        Intent intent = new Intent(SocialCircle.this, CarCirclePostDetail.class);
                        intent.putExtra("link", url);
                        SocialCircle.this.startActivity(intent);

                    }

                }
            });

            adapter = new CarCircleAdapter(SocialCircle.this, postObjectList, imageLoader, userId);
            adapter.setDeleteCircleClickListener(this);
            adapter.setCommentBtnClickListener(this);
            adapter.setCircleItemClickListner(this);
            adapter.setCarCircleItemTouchListener(this);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
            scrollView.setMode(PullToRefreshBase.Mode.BOTH);
        } else {
            // Later pages are appended to the list kept here and the adapter is only notified, so
            // the scroll position stays. Page 1 builds new adapters instead.
            postObjectList.addAll(data.getList());
            adapter.notifyDataSetChanged();

        }
        // A page shorter than 15 posts is taken as the last one, and the footer pull is turned
        // off. For example, page 3 returning 9 posts sets curPage to 3 and leaves only the header
        // pull. A page 1 reload turns both directions back on above.
        if (data.getList().size() < 15) {
            scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBt:
                finishActivity();
                break;
            case R.id.postBtn:
                if (topPopWindow == null) {
                    topPopWindow = new CarCircleTopPopWindow(SocialCircle.this, SocialCircle.this);
                    topPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                        @Override
                        public void onDismiss() {
                            mainLayout.getForeground().setAlpha(0);

                        }
                    });
                }
                // The popup is built once and reused, and the background is dimmed while it is
                // open.
                topPopWindow.showAsDropDown(postBtn, 5, -8);
                mainLayout.getForeground().setAlpha(120);
                break;
            case R.id.cancelFollowBtn:
                postPopWindow.dismiss();
                followHandle();
                break;
            case R.id.reportBtn:
                postPopWindow.dismiss();
                showReportDialog();
                break;
            case R.id.moreBt:
                if (leftPopWindow == null) {
                    leftPopWindow = new CarCircleLeftPopWindow(SocialCircle.this, SocialCircle.this);
                    leftPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                        @Override
                        public void onDismiss() {
                            mainLayout.getForeground().setAlpha(0);

                        }
                    });
                }
                leftPopWindow.showAsDropDown(moreBt, 0, -8);
                mainLayout.getForeground().setAlpha(120);
                break;
            case R.id.commentBtn:
                postComment();
                break;
            case R.id.btn_Cancel:
                reportDialog.dismiss();
                break;
            case R.id.report1Bt:
                reportHandle(report1Bt.getText().toString());
                break;
            case R.id.report2Bt:
                reportHandle(report2Bt.getText().toString());
                break;
            case R.id.report3Bt:
                reportHandle(report3Bt.getText().toString());
                break;
            case R.id.report4Bt:
                reportHandle(report4Bt.getText().toString());
                break;
            case R.id.report5Bt:
                reportHandle(report5Bt.getText().toString());
                break;
            default:
                break;
        }
    }

    private void followHandle() {
        // Without a network connection the follow request is not sent at all.
        if (!WebUtil.isConnected(this)) {
            showMsg("操作失败：没有可用的网络连接");
            return;
        } else {
            // The request asks for the opposite of the post's current follow state.
            CarCirclePostUtilsFactory.getCarCirclePostUtilsInstance(SocialCircle.this).follow(curPostObject.getUserId(), !curPostObject.isFocus(), new CarCirclePostListener() {

                public void onStart() {
                    super.onStart();
                }

                ;

                public void onEnd() {
                    super.onEnd();
                }

                ;

                public void onFailure(String msg) {
                    super.onFailure(msg);
                }

                public void onPostNotLogin() {
                    super.onPostNotLogin();
                    actionType = FOLLOW_ACTION;
                    login();
                }

                ;

                public void onNotifySuccess(String response) {
                    super.onNotifySuccess(response);
                    // The message is chosen before the flag is flipped, so an author who was not
                    // followed gets "关注成功".
                    if (!curPostObject.isFocus()) {
                        showMsg("关注成功");
                    } else {
                        showMsg("已取消关注");
                    }
                    curPostObject.setFocus(!curPostObject.isFocus());
                    // Every post by the same author takes the new follow state.
                    for (PostObject curPost : postObjectList) {
                        if (curPost.getUserId().equals(curPostObject.getUserId())) {
                            curPost.setFocus(curPostObject.isFocus());
                        }
                    }
                }

                ;
            });
        }
    }

    private Dialog reportDialog;

    private void showReportDialog() {
        View view = getLayoutInflater().inflate(R.layout.report_dialog, null);

        reportDialog = new Dialog(this, R.style.transparentFrameWindowStyle);
        reportDialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = reportDialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();

        wl.x = 0;
        // Setting y to the full display height pushes the dialog down to the bottom edge.
        wl.y = getWindowManager().getDefaultDisplay().getHeight();

        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        reportDialog.onWindowAttributesChanged(wl);
        reportDialog.setCanceledOnTouchOutside(true);
        reportDialog.show();
        // The buttons are kept in fields because onClick sends the pressed button's text as the
        // report reason.
        report1Bt = (Button) view.findViewById(R.id.report1Bt);
        report2Bt = (Button) view.findViewById(R.id.report2Bt);
        report3Bt = (Button) view.findViewById(R.id.report3Bt);
        report4Bt = (Button) view.findViewById(R.id.report4Bt);
        report5Bt = (Button) view.findViewById(R.id.report5Bt);
        Button btn_Cancel = (Button) view.findViewById(R.id.btn_Cancel);


        report1Bt.setOnClickListener(this);
        report2Bt.setOnClickListener(this);
        report3Bt.setOnClickListener(this);
        report4Bt.setOnClickListener(this);
        report5Bt.setOnClickListener(this);
        btn_Cancel.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After a successful login, the user is saved with its expiry and page 1 is requested
        // again under the new userId. The result must carry the "user" extra.
        if (requestCode == LOGIN_REQUEST && resultCode == RESULT_OK) {
            user = (User) data.getExtras().get("user");
            isLogined = true;
            UserUtilsFactory.getUserUtilsInstance(SocialCircle.this).saveUser(user);
            UserUtilsFactory.getUserUtilsInstance(SocialCircle.this).setLoginStatus(true, user.getExpires());
            showMsg("登录成功");
            userId = user.getMemberId();
            getData(1);
        }

        // The post screen signals a published post with result code 1, not RESULT_OK.
        if (requestCode == POST_REQUSET && resultCode == 1) {
            PostObject newPost = (PostObject) data.getExtras().get("post");
            // The new post goes to the top of the list, and the cache is marked dirty.
            postObjectList.add(0, newPost);

            carCircleData.setList(postObjectList);
            carCircleData.setNeedForceUpdate(true);

            adapter = new CarCircleAdapter(this, postObjectList, imageLoader, userId);
            adapter.setDeleteCircleClickListener(this);
            adapter.setCommentBtnClickListener(this);
            adapter.setCircleItemClickListner(this);
            adapter.setCarCircleItemTouchListener(this);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);

            // The selection is posted so that it runs after the list has laid out the new adapter.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(0);
                }
            });

        }
    }

    private void hideSoftInput() {
        inputLayout.setVisibility(View.GONE);
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }

    private void reportHandle(String reason) {
        reportDialog.dismiss();
        CarCirclePostUtilsFactory.getCarCirclePostUtilsInstance(SocialCircle.this).report(curPostObject.getId(), reason, new GetCirclePostListener() {

            @Override
            public void onStart() {

            }
            @Override
            public void onEnd() {

            }

            @Override
            public void onFailure(String msg) {
                showMsg("操作失败：没有可用的网络连接");
            }

            @Override
            public void onNotifySuccess(String response) {
                showMsg("举报成功");
            }
        });
    }

    @Override
    public void onCommentBtnClick(PostObject postObject, int position, boolean tarStatus, String parentCmtId) {
        curCommentPosition = position;
        inputLayout.setVisibility(View.VISIBLE);
        input.setText("");
        input.requestFocus();
        input.setHint("回复 " + postObject.getUserName());
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

        curPostObject = postObject;

        // Kept as the reply context of the opened input.
        this.tarStatus = tarStatus;
        this.parentCmtId = parentCmtId;
    }

    private void postCircle(String dynType) {
        boolean isLogined = UserUtilsFactory.getUserUtilsInstance(SocialCircle.this).isLogin();
        if (isLogined) {
            Intent intent = new Intent(this, SocialPost.class);
            intent.putExtra("dynType", dynType);
            // Posting goes through startActivityForResult, so a published post comes back in
            // onActivityResult.
            startActivityForResult(intent, POST_REQUSET);
        } else {
            showMsg("请先登录");
            actionType = POST_ACTION;
            login();
        }
    }

    private void postComment() {
        String comment = input.getText().toString();
        // Blank or whitespace-only input is ignored without a message.
        if (!TextUtils.isEmpty(comment.trim())) {
            // The user is loaded on demand. If there is still none, login starts instead of
            // sending.
            if (user == null) {
                user = UserUtilsFactory.getUserUtilsInstance(SocialCircle.this).getUser();
            }
            if (user == null) {
                actionType = COMMENT_ACTION;
                login();
            } else {
                CarCirclePostUtilsFactory.getCarCirclePostUtilsInstance(SocialCircle.this).comment(curPostObject, comment, new GetCirclePostListener() {

                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    @Override
                    public void onEnd() {
                        stopLoad();
                    }

                    @Override
                    public void onFailure(String msg) {
                        showMsg(msg);
                        stopLoad();
                    }

                    @Override
                    public void onNotifySuccess(String response) {
                        showMsg(response);
                        // The count update uses curCommentPosition, set when the input was opened,
                        // and stores the current count plus 1.
                        adapter.updataCommmentView(curCommentPosition, listView, curPostObject);

                        postObjectList.get(curCommentPosition).setCommNum("" + (Integer.parseInt(curPostObject.getCommNum()) + 1));
                        carCircleData.setList(postObjectList);
                        carCircleData.setNeedForceUpdate(true);

                        hideSoftInput();
                    }

                });
            }
        }

    }

    /**
     * 评论成功
     *
     * @param comment
     */
    private void publishCommentSuccess(PostObject comment) {
        // The comment is appended to the post's comment list, or a new list is created when the
        // post has none.
        List<PostObject> comments = ((PostObject) adapter.getItem(curCommentPosition)).getComments();
        if (comments != null) {
            comments.add(comment);
        } else {
            List<PostObject> comments1 = new ArrayList<PostObject>();
            comments1.add(comment);
            ((PostObject) adapter.getItem(curCommentPosition)).setComments(comments1);
        }

        hideSoftInput();

    }

    private void login() {
        Intent intent = new Intent(this, SignInActivity.class);
        startActivityForResult(intent, LOGIN_REQUEST);
        // Hides the input bar so it is not left open behind the sign-in screen.
        hideSoftInput();
    }

    @Override
    public void onDeleteCircleClick(String dynId, String userId, int position) {
        // These fields carry the post over to onConfirmBtClick, which runs only after the dialog's
        // confirm button.
        this.dynId = dynId;
        this.userId = userId;
        this.delePosition = position;
        QuitEditDialog dialog = new QuitEditDialog(this, false);
        dialog.setMsg("是否删除？");
        dialog.setButtonClickListener(this);
        dialog.showDialog(0, 0);
        int width = Device.getDisplayWidth(this);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // The dialog width is 70% of the display, for example 756 px on a 1080 px wide screen.
        lp.width = (int) (width * 0.7);
        dialog.getWindow().setAttributes(lp);
    }

    @Override
    public void onConfirmBtClick() {
        CarCirclePostUtilsFactory.getCarCirclePostUtilsInstance(SocialCircle.this).deleteCircle(dynId, userId, new GetCirclePostListener() {

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFailure(String msg) {
                showMsg(msg);
            }

            @Override
            public void onEnd() {
                closeLoading();
            }

            @Override
            public void onNotifySuccess(String response) {
                // Removes by the position stored when the dialog was opened, then rebuilds the
                // adapter.
                postObjectList.remove(delePosition);

                carCircleData.setList(postObjectList);
                carCircleData.setNeedForceUpdate(true);

                adapter = new CarCircleAdapter(SocialCircle.this, postObjectList, imageLoader, userId);
                adapter.setDeleteCircleClickListener(SocialCircle.this);
                adapter.setCommentBtnClickListener(SocialCircle.this);
                adapter.setCircleItemClickListner(SocialCircle.this);
                adapter.setCarCircleItemTouchListener(SocialCircle.this);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(SocialCircle.this);

            }
        });
    }

    @Override
    public void onCancelBtClick() {

    }

    private void initPostPopwindow() {
        View contentView = LayoutInflater.from(SocialCircle.this).inflate(R.layout.car_circle_window, null);

        cancelFollowBtn = (TextView) contentView.findViewById(R.id.cancelFollowBtn);
        reportBtn = (TextView) contentView.findViewById(R.id.reportBtn);
        cancelFollowBtn.setOnClickListener(this);
        reportBtn.setOnClickListener(this);

        // A focusable popup, so it takes touches and can close on an outside tap.
        postPopWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        postPopWindow.setTouchable(true);

        // 设置点击窗口外边窗口消失
        postPopWindow.setBackgroundDrawable(new ColorDrawable(0));
        postPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                mainLayout.getForeground().setAlpha(0);

            }
        });

    }

    @Override
    public void onPost() {
        topPopWindow.dismiss();
        // The dynType string "1" here and "2" from onWalkieTalkie are passed to SocialPost as they
        // are.
        postCircle("1");
    }

    private void jump2MyGroup() {

        double latitude = MyRadioApplication.getInstance().getLatitude();
        double longitude = MyRadioApplication.getInstance().getLongitude();
        // A latitude or longitude of 0 is taken as having no location.
        if (latitude == 0 || longitude == 0) {
            showMsg("无法获取定位，请检查网络设置");
            return;
        }
        Intent intent2GroupList = new Intent(SocialCircle.this, MyGroupActivity.class);
        intent2GroupList.putExtra("latitude", latitude);
        intent2GroupList.putExtra("longitude", longitude);

        startActivity(intent2GroupList);

    }

    @Override
    public void onWalkieTalkie() {
        topPopWindow.dismiss();
        postCircle("2");
    }

    @Override
    public void onSettingClick(PostObject postObject, View view) {
        curPostObject = postObject;
        // The popup is built on first use and reused afterwards.
        if (postPopWindow == null) {
            initPostPopwindow();
        }
        if (postObject.isFocus()) {
            cancelFollowBtn.setText("取消关注");
            // The popup is shifted left by the label width: 82 dp for the longer "取消关注" and 51 dp
            // for "关注".
            postPopWindow.showAsDropDown(view, -PublicFunction.dip2px(this, 82), 5);
        } else {
            cancelFollowBtn.setText("关注");
            postPopWindow.showAsDropDown(view, -PublicFunction.dip2px(this, 51), 5);
        }

        mainLayout.getForeground().setAlpha(120);
    }

    @Override
    public void onLikeClick(final PostObject postObject, final int position) {
        curCommentPosition = position;
        CarCirclePostUtilsFactory.getCarCirclePostUtilsInstance(SocialCircle.this).like(postObject.getId(), postObject.getUserId(), !postObject.isLiked(), new CarCirclePostListener() {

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
            }

            @Override
            public void onPostNotLogin() {
                super.onPostNotLogin();
                // Keeps the post that needed login together with the action type.
                actionType = LIKE_ACTION;
                targetPostObject = postObject;
                login();

            }

            ;

            @Override
            public void onNotifySuccess(String response) {
                super.onNotifySuccess(response);
                adapter.updataLikeView(position, listView, postObject);

                if (postObject.isLiked()) {
                    postObjectList.get(position).setLikeNum("" + (Integer.parseInt(postObject.getLikeNum()) - 1));
                } else {
                    postObjectList.get(position).setLikeNum("" + (Integer.parseInt(postObject.getLikeNum()) + 1));
                }
                postObjectList.get(position).setLiked(!postObject.isLiked());

                carCircleData.setList(postObjectList);
                carCircleData.setNeedForceUpdate(true);
            }

            ;
        });

    }

    @Override
    public void onCommentClick(PostObject postObject, int position) {
        curCommentPosition = position;
        curPostObject = postObject;
        inputLayout.setVisibility(View.VISIBLE);
        input.setText("");
        input.requestFocus();
        input.setHint("回复 " + postObject.getUserName());
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onPersonInfoClick(PostObject postObject) {
        // The reader's own posts open MyPostHome instead of a personal page.
        if (postObject.getUserId().equals(userId)) {
            gotoActivity(MyPostHome.class, false);
        } else {
            Intent intent = new Intent(SocialCircle.this, PersonalHome.class);
            intent.putExtra("data", postObject);
            startActivity(intent);
        }

    }

    @Override
    public void onCommentDetailClick(PostObject postObject) {
        Log.d("aaa", "aaaaaa");
        String postId = postObject.getId();
        String url = "http://ad.circle.example/apisocial/comment?id=" + postId + "&from=Android&userid=" + userId;

        Intent intent = new Intent(SocialCircle.this, CarCirclePostDetail.class);
        intent.putExtra("link", url);
        startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d("xxxx", "xxxxx");
        // Opens the post in a web page by its id. Unlike the comment detail link, no user id is
        // sent.
        String postId = postObjectList.get(position).getId();
        String url = "http://ad.circle.example/apisocial/comment?id=" + postId;

        Intent intent = new Intent(SocialCircle.this, WebLink.class);
        intent.putExtra("link", url);
        intent.putExtra("title", "详情");
        startActivity(intent);

    }

    @Override
    public void onItemTouchListener() {
        hideSoftInput();
    }

    @Override
    public void onMessage() {
        // When not logged in, sign-in starts with LOGIN_REQUEST, so a successful login reloads the
        // list in onActivityResult.
        if (!UserUtilsFactory.getUserUtilsInstance(this).isLogin()) {
            Intent intent = new Intent(this, SignInActivity.class);
            startActivityForResult(intent, LOGIN_REQUEST);
            showMsg("请先登录");
        } else {
            gotoActivity(MyMsgActivity.class, false);
        }

    }

    @Override
    public void onMyPost() {
        if (!UserUtilsFactory.getUserUtilsInstance(this).isLogin()) {
            Intent intent = new Intent(this, SignInActivity.class);
            startActivityForResult(intent, LOGIN_REQUEST);
            showMsg("请先登录");
        } else {
            gotoActivity(MyPostHome.class, false);
        }

    }

    @Override
    public void onMyFollow() {
        if (!UserUtilsFactory.getUserUtilsInstance(this).isLogin()) {
            Intent intent = new Intent(this, SignInActivity.class);
            startActivityForResult(intent, LOGIN_REQUEST);
            showMsg("请先登录");
        } else {
            gotoActivity(MyFollowActivity.class, false);
        }
    }

    @Override
    public void onMyBlack() {
        if (UserUtilsFactory.getUserUtilsInstance(this).isLogin()) {
            startActivity(new Intent(this, BlackListActivity.class));
        } else {
            Intent intent = new Intent(this, SignInActivity.class);
            startActivityForResult(intent, LOGIN_REQUEST);
            showMsg("请先登录");
        }
    }

    private boolean hasNewMsg = false;
    private int newMsgNum;

    /**
     * 获取社会圈消息
     */
    private void getSocialMessage() {
        boolean login = UserUtilsFactory.getUserUtilsInstance(this).isLogin();
        // Messages are fetched only when logged in with a loaded user. Otherwise the dot and the
        // app-wide flag are cleared.
        if (login && user != null) {
            CarCirclePostUtilsFactory.getCarCirclePostUtilsInstance(SocialCircle.this).getMessage(user.getMemberId(), 1, new GetCirclePostListener() {

                @Override
                public void onStart() {

                }
                @Override
                public void onEnd() {

                }

                @Override
                public void onFailure(String msg) {
                }

                @Override
                public void onGetMsgSuccess(List<MsgObject> msgObjects) {
                    handleSocialMsg(msgObjects);
                }
            });
        } else {
            hasNewMsg = false;
            MyRadioApplication.getInstance().setHasNewMsg(hasNewMsg);
            messageDot.setVisibility(View.GONE);
        }
    }

    /**
     * 处理社会圈消息
     *
     * @param msgObjects
     */
    private void handleSocialMsg(List<MsgObject> msgObjects) {
        // 需要存储起来
        newMsgNum = 0;
        if (msgObjects != null && msgObjects.size() > 0) {
            // The message list is saved to disk when there are messages, and the cache file is
            // removed when there are none.
            newMsgNum = msgObjects.size();
            FileUtilsFactory.getFileUtilsInstance().saveObject2File(msgObjects, Constant.SOCIAL_MSG_CACHE_PATH);
        } else {
            FileUtilsFactory.getFileUtilsInstance().deleteFiles(Constant.SOCIAL_MSG_CACHE_PATH);
        }
        int unreadCount = IMessageSqlManager.qureyAllSessionUnreadCount();
        // Unread IM messages are added to the social messages, so 2 messages and 3 unread give 5
        // and the dot is shown.
        newMsgNum += unreadCount;

        if (newMsgNum > 0) {
            hasNewMsg = true;
            messageDot.setVisibility(View.VISIBLE);
            // The left popup exists only after it has been opened once, so its dot is updated only
            // from then on.
            if(leftPopWindow != null){
                leftPopWindow.showMessageDot(true);
            }
        } else {
            hasNewMsg = false;
            messageDot.setVisibility(View.GONE);
            if(leftPopWindow != null){
                leftPopWindow.showMessageDot(false);
            }
        }
        // The app-wide flag is kept in step with the dot.
        MyRadioApplication.getInstance().setHasNewMsg(hasNewMsg);
    }

    /**
     * Any IM session change recounts messages and updates the dot.
     */
    @Override
    public void onChanged(String sessionId) {
        // 消息中心数量变化
        getSocialMessage();
    }
}
