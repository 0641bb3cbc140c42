/*
 * Shows one user's posts in a pull-to-load-more list, with a profile header on top: avatar,
 * blurred avatar background, and follow and message buttons. Viewers can like, comment, follow,
 * chat and report. The screen opens either with a serialized PostObject under "data" or with only
 * a "userId" extra. initData first shows a cached first page read from a file, then calls
 * getData(1), whose result rewrites that cache and redraws the list. Like, comment and follow
 * results are broadcast to other screens and also arrive back through broadcastReceiver, which the
 * myBroadcast flag mutes. Actions that need a login open SignInActivity for LOGIN_REQUEST.
 */
package fm.taolue.letu.carcircle;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import fm.taolue.letu.R;
import fm.taolue.letu.activity.BaseActivity;
import fm.taolue.letu.activity.Main;
import fm.taolue.letu.factory.FileUtilsFactory;
import fm.taolue.letu.factory.UserUtilsFactory;
import fm.taolue.letu.im.common.utils.ChattingUtils;
import fm.taolue.letu.im.storage.ContactSqlManager;
import fm.taolue.letu.listener.DialogButtonClickListener;
import fm.taolue.letu.my.BlurImageView;
import fm.taolue.letu.my.SignInActivity;
import fm.taolue.letu.user.User;
import fm.taolue.letu.util.MyRadioApplication;
import fm.taolue.letu.util.PublicFunction;
import fm.taolue.letu.util.TimeHelper;
import fm.taolue.letu.widget.PullToRefreshListView;

import java.io.File;
import java.util.List;

import org.cylenor.sdk.device.Device;

public class PersonalHome extends BaseActivity implements View.OnClickListener,
		DialogButtonClickListener, PullToRefreshListView.ListViewListener,
		CarCircleAdapter.CircleItemClickListner {
	/**
	 * Request code for the sign-in screen; onActivityResult acts only on this code together with
	 * RESULT_OK.
	 */
	public static final int LOGIN_REQUEST = 1;
	private RelativeLayout topBar;
	private ImageView backBt;
	private TextView titleTv;
	private View headerView;
	private RelativeLayout loginLayout;
	private ImageView userPhotoView;
	private TextView userNameView;
	private Button sendMsgBt, followBt;
	private ImageView orangeView, blueView;
	private LinearLayout emptyLayout;
	private EmptyView emptyView;
	private PullToRefreshListView postListView;
	private CarCircleAdapter adapter;
	/**
	 * Cached first page for the target user, written and read under the same derived file path; it
	 * also carries lastUpdateTime.
	 */
	private PostObjectCatch postObjectCatch;
	/**
	 * Backing list shared with the adapter: page 1 replaces it and later pages append to it. It
	 * stays null until a non-empty page is displayed, and several callbacks test for null to tell
	 * whether anything is on screen yet.
	 */
	private List<PostObject> postObjectList;
	/**
	 * Last page that returned data; onLoadMore asks for curPage + 1.
	 */
	private int curPage = 1;
	/**
	 * 220dp converted to pixels; the scroll distance at which the top bar becomes fully opaque.
	 */
	private float headerHeight;
	private LinearLayout inputLayout;
	private EditText input;
	private Button commentBtn;
	private String userId;
	/**
	 * Index in postObjectList of the row last tapped for a like or a comment; it is -1 until a row
	 * is tapped.
	 */
	private int curCommentPosition = -1;
	private User user;
	private boolean isLogined;
	private String targetUserId;
	/**
	 * Post that the comment box replies to, set in onCommentClick.
	 */
	private PostObject targetPostObject;
	/**
	 * Post that supplies the header's name, avatar and follow state, and the target of follow,
	 * chat and report.
	 */
	private PostObject valuePostObject;
	/**
	 * True when the screen was opened with only a userId; the header is then filled from the first
	 * post fetched.
	 */
	private boolean isFromWeb;
	private Bitmap initAvatarBp;
	/**
	 * Set by getData's onStart and cleared in stopLoad, so only one page request runs at a time.
	 */
	private boolean isLoading;
	private long lastUpdateTime;
	/**
	 * Codes stored in actionType before a redirect to sign-in, naming the action that needed the
	 * login.
	 */
	private static final int FOLLOW_HANDLE = 1;
	private static final int PRIVATE_CHAT = 2;
	private static final int LIKE_ACTION = 3;
	private static final int COMMENT_ACTION = 4;
	private int actionType;
	private Dialog reportDialog;
	private Button report1Bt, report2Bt, report3Bt, report4Bt, report5Bt;
	/**
	 * Set just before this screen sends a broadcast and cleared only in onPause, so every
	 * broadcast received while it stays true is ignored, including the echo of its own.
	 */
	private boolean myBroadcast = false;

	// 通过广播接收回复信息，再更新adapter
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!myBroadcast) {
				String action = intent.getAction();
				Bundle bundle = intent.getExtras();
				// likeAction and commentAction carry a serialized PostObject. updateLike and
				// updateComment locate it with indexOf, so a deserialized copy is found only if
				// PostObject's equals matches it.
				if ("likeAction".equals(action)) {
					PostObject postObject = (PostObject) bundle
							.getSerializable("data");
					updateLike(postObject);
				} else if ("commentAction".equals(action)) {
					PostObject postObject = (PostObject) bundle
							.getSerializable("data");
					updateComment(postObject);
				} else if ("followAction".equals(action)) {
					PostObject postObject = (PostObject) bundle
							.getSerializable("data");
					// Matches on the post id of the header post and syncs both the button and
					// valuePostObject's focus flag.
					if (postObject.getId().equals(valuePostObject.getId())) {
						if (postObject.isFocus()) {
							followBt.setText("已关注√");
						} else {
							followBt.setText("关注+");
						}
						followBt.setSelected(postObject.isFocus());
						valuePostObject.setFocus(postObject.isFocus());
					}
				} else if ("js_follow".equals(action)) {
					// The js_ variants carry plain extras instead of a PostObject. Follow matches
					// on the author's user id, not on a post id.
					String followId = bundle.getString("followId");
					boolean followAction = bundle.getBoolean("followAction");
					if (followId.equals(valuePostObject.getUserId())) {
						if (followAction) {
							followBt.setText("已关注√");
						} else {
							followBt.setText("关注+");
						}
						followBt.setSelected(followAction);
						valuePostObject.setFocus(followAction);
					}
				} else if ("js_like".equals(action)) {
					// Only a post id arrives, so the loop finds the list's own element by id;
					// updateLike then receives an instance that indexOf is sure to find.
					String postId = bundle.getString("postId");
					boolean likeAction = bundle.getBoolean("likeAction");
					PostObject updatePost = null;
					for (PostObject postObject : postObjectList) {
						if (postObject.getId().equals(postId)) {
							updatePost = postObject;
							break;
						}
					}
					if (updatePost != null) {
						updateLike(updatePost);
					}
				} else if ("js_comment".equals(action)) {
					String postId = bundle.getString("postId");
					PostObject updatePost = null;
					for (PostObject postObject : postObjectList) {
						if (postObject.getId().equals(postId)) {
							updatePost = postObject;
							break;
						}
					}
					if (updatePost != null) {
						updateComment(updatePost);
					}
				}
			}
		}
	};

	/**
	 * Refreshes the row through the adapter using the state before the toggle, then flips the
	 * stored count. A liked post with likeNum "5" becomes "4" and unliked; an unliked "5" becomes
	 * "6". Counts are strings, so a non-numeric value makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	private void updateLike(PostObject postObject) {
		int position = postObjectList.indexOf(postObject);
		if (position != -1) {
			adapter.updataLikeView(position, postListView, postObject);
			if (postObject.isLiked()) {
				postObjectList.get(position).setLikeNum(
						(Integer.parseInt(postObject.getLikeNum()) - 1) + "");
			} else {
				postObjectList.get(position).setLikeNum(
						(Integer.parseInt(postObject.getLikeNum()) + 1) + "");
			}
			postObjectList.get(position).setLiked(!postObject.isLiked());
		}
	}

	/**
	 * Redraws the row and adds one to the string count, so "3" becomes "4". There is no path that
	 * lowers the count.
	 */
	private void updateComment(PostObject postObject) {
		int position = postObjectList.indexOf(postObject);
		if (position != -1) {
			adapter.updataCommmentView(position, postListView, postObject);
			postObjectList.get(position).setCommNum(
					(Integer.parseInt(postObject.getCommNum()) + 1) + "");
		}
	}

	/**
	 * On each message, blurs initAvatarBp, saves the result as a JPEG under HEAD_CACHE_PATH using
	 * the message's "fileName", and sets it as the header background.
	 */
	private Handler backgroundHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bitmap bp = BlurImageView.BlurImages(initAvatarBp,
					PersonalHome.this);
			String fileName = msg.getData().getString("fileName");
			FileUtilsFactory.getFileUtilsInstance().saveBitmap2jpg(bp,
					fm.taolue.letu.util.Constant.HEAD_CACHE_PATH, fileName);
			loginLayout.setBackground(new BitmapDrawable(bp));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initUI must run before initData, because initData writes into the header views and the
		// list that initUI looks up.
		setContentView(R.layout.personal_home);
		initUI();
		initData();
		regReceiver();
	}

	/**
	 * Listens for both the native actions and the js_ actions; the receiver is unregistered in
	 * onDestroy.
	 */
	private void regReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("likeAction");
		intentFilter.addAction("commentAction");
		intentFilter.addAction("followAction");
		intentFilter.addAction("js_follow");
		intentFilter.addAction("js_like");
		intentFilter.addAction("js_comment");
		registerReceiver(broadcastReceiver, intentFilter);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the header post is saved; onCreate still rebuilds everything else from the launch
		// intent.
		outState.putSerializable("data", valuePostObject);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// Restored before super so valuePostObject is set again before any restored view state is
		// applied.
		valuePostObject = (PostObject) savedInstanceState
				.getSerializable("data");
		super.onRestoreInstanceState(savedInstanceState);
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
		// Clearing the flag here means broadcasts sent by other screens while this one was paused
		// are handled once it receives them again.
		myBroadcast = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Stores the returned user, persists the login state with its expiry, hands the member id
		// to an existing adapter, and reloads page 1 as the logged-in user.
		if (requestCode == LOGIN_REQUEST && resultCode == RESULT_OK) {
			user = (User) data.getExtras().get("user");
			isLogined = true;
			UserUtilsFactory.getUserUtilsInstance(this).saveUser(user);
			UserUtilsFactory.getUserUtilsInstance(this).setLoginStatus(true,
					user.getExpires());
			showMsg("登录成功");
			// 没有动态时不会创建adapter
			if (adapter != null) {
				adapter.setUserId(user.getMemberId());
				adapter.notifyDataSetChanged();
			}
			getData(1);
		}
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void initUI() {
		// Inflated with no parent; it is attached to the list as a header and may later be moved
		// into emptyLayout.
		headerView = LayoutInflater.from(this).inflate(
				R.layout.personal_home_header, null);
		headerHeight = PublicFunction.dip2px(this, 220);
		topBar = (RelativeLayout) findViewById(R.id.topBar);
		backBt = (ImageView) findViewById(R.id.backBt);
		titleTv = (TextView) findViewById(R.id.titleTv);
		backBt.setOnClickListener(this);
		// On API 21 and up, the top bar is padded down by the status bar height, and the title by
		// that height minus 6dp.
		if (Build.VERSION.SDK_INT >= 21) {
			topBar.setPadding(0, PublicFunction.getStatusBarHeight(this), 0, 0);
			titleTv.setPadding(0,
					PublicFunction.getStatusBarHeight(this)
							- PublicFunction.dip2px(this, 6), 0, 0);
		}
		// 以下是动态设置loginLayout的布局
		loginLayout = (RelativeLayout) headerView
				.findViewById(R.id.loginLayout);
		// Header height is two thirds of the display width plus the status bar height. For
		// example, a width of 1080 and a status bar of 72 give 720 + 72 = 792.
		int top = (Device.getDisplayWidth(this) * 2 / 3)
				+ PublicFunction.getStatusBarHeight(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, top);
		Log.d("top", top + "");
		loginLayout.setLayoutParams(lp);
		Log.d("top", loginLayout.getLayoutParams().height + "");
		userPhotoView = (ImageView) headerView
				.findViewById(R.id.userPhotoView);
		userNameView = (TextView) headerView.findViewById(R.id.userNameView);
		sendMsgBt = (Button) headerView.findViewById(R.id.sendMsgBt);
		followBt = (Button) headerView.findViewById(R.id.followBt);
		sendMsgBt.setOnClickListener(this);
		followBt.setOnClickListener(this);
		orangeView = (ImageView) headerView.findViewById(R.id.orangeView);
		blueView = (ImageView) headerView.findViewById(R.id.blueView);
		emptyLayout = (LinearLayout) findViewById(R.id.emptyLayout);
		emptyView = (EmptyView) findViewById(R.id.emptyView);
		postListView = (PullToRefreshListView) findViewById(R.id.postListView);
		// The header is added before any adapter is set, as ListView requires on older platform
		// versions.
		postListView.addHeaderView(headerView);
		// 取消下拉刷新
		postListView.setPullRefreshEnable(false);
		postListView.setPullLoadMoreEnable(true);
		postListView.setListViewListener(this);
		// Any touch on the list closes the comment box and keyboard. Returning false leaves the
		// touch to the list so scrolling still works.
		postListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideSoftInput();
				return false;
			}
		});
		postListView.setOnScrollListener(new MyScrollListener());
		inputLayout = (LinearLayout) findViewById(R.id.inputLayout);
		input = (EditText) findViewById(R.id.input);
		commentBtn = (Button) findViewById(R.id.commentBtn);
		commentBtn.setOnClickListener(this);
	}

	/**
	 * Reads the login state, then picks the entry mode: with a PostObject the header is filled at
	 * once; with only a userId it is filled after the first fetch. If the bundle holds neither,
	 * nothing is loaded.
	 */
	private void initData() {
		if (UserUtilsFactory.getUserUtilsInstance(this).isLogin()) {
			isLogined = true;
			user = UserUtilsFactory.getUserUtilsInstance(this).getUser();
		}
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			valuePostObject = (PostObject) bundle.getSerializable("data");
			if (valuePostObject != null) {
				targetUserId = valuePostObject.getUserId();
				setUserInfoByLocal();
				// Cache key is DATA_CACHE_PATH followed by the hashCode of the class name joined
				// with targetUserId. getData writes under the same expression, so the two must
				// stay identical.
				postObjectCatch = (PostObjectCatch) FileUtilsFactory
						.getFileUtilsInstance().readObjectFromFile(
								fm.taolue.letu.util.Constant.DATA_CACHE_PATH
										+ (this.getClass().getName() + targetUserId)
												.hashCode());
				if (postObjectCatch != null) {
					lastUpdateTime = postObjectCatch.getLastUpdateTime();
					displayData(postObjectCatch.getPostObjects(), 1);
				}
				// Always fetches fresh data, even after a cache hit; the cached page is shown only
				// until that fetch answers.
				getData(1);
			} else {
				targetUserId = bundle.getString("userId");
				Log.d("id", targetUserId + "");
				// An empty or missing userId leaves the page blank and sends no request.
				if (!TextUtils.isEmpty(targetUserId)) {
					isFromWeb = true;
					postObjectCatch = (PostObjectCatch) FileUtilsFactory
							.getFileUtilsInstance().readObjectFromFile(
									fm.taolue.letu.util.Constant.DATA_CACHE_PATH
											+ (this.getClass().getName() + targetUserId)
													.hashCode());
					if (postObjectCatch != null) {
						lastUpdateTime = postObjectCatch.getLastUpdateTime();
						displayData(postObjectCatch.getPostObjects(), 1);
					}
					getData(1);
				}
			}
		}
	}

	/**
	 * Refuses to start while a request is running and shows a wait message instead. The listener
	 * keeps isLoading true from onStart until onEnd calls stopLoad.
	 */
	private void getData(final int page) {
		if (isLoading) {
			showMsg("数据加载中，请稍候");
		} else {
			CarCirclePostUtilsFactory
					.getCarCirclePostUtilsInstance(this)
					.getPersonalPost(targetUserId, page,
							new GetCirclePostListener() {

								@Override
								public void onStart() {
									isLoading = true;
									// The loading dialog appears only for a first load with
									// nothing on screen, so cached content and load-more requests
									// are never covered.
									if (page == 1 && postObjectList == null) {
										showLoading();
									}
								}

								@Override
								public void onFailure(String msg) {
									// Errors are shown only when nothing is displayed yet; with
									// cached or earlier pages visible, a failure stays silent.
									if (postObjectList == null) {
										showMsg(msg);
									}
								}

								@Override
								public void onEnd() {
									stopLoad();
								}

								@Override
								public void onGetPostSuccess(
										List<PostObject> postObjects) {
									// 第一页需要缓存数据
									if (page == 1) {
										lastUpdateTime = System
												.currentTimeMillis();
										if (isFromWeb) {
											if (postObjects != null
													&& postObjects.size() != 0) {
												valuePostObject = postObjects
														.get(0);
											}
											setUserInfoByLocal();
										}
										if (postObjectCatch == null) {
											postObjectCatch = new PostObjectCatch();
										}
										postObjectCatch.dataNeed2Update();
										postObjectCatch
												.setPostObjects(postObjects);
										FileUtilsFactory
												.getFileUtilsInstance()
												.saveObject2File(
														postObjectCatch,
														fm.taolue.letu.util.Constant.DATA_CACHE_PATH
																+ (PersonalHome.this
																		.getClass()
																		.getName() + PersonalHome.this.targetUserId)
																		.hashCode());
									}
									displayData(postObjects, page);
								}
							});
		}
	}

	/**
	 * With data, stores the page and either replaces or extends the list. A null or empty result
	 * turns off load-more, and only pages after the first report that there is no more data.
	 * curPage advances only when data arrives.
	 */
	private void displayData(List<PostObject> data, int page) {
		if (data != null && data.size() != 0) {
			curPage = page;
			if (curPage == 1) {
				postObjectList = data;
				// userId falls back to an empty string when no user is stored; the adapter and the
				// comment-detail address both use it.
				if (user == null) {
					user = UserUtilsFactory.getUserUtilsInstance(this)
							.getUser();
				}
				userId = "";
				if (user != null) {
					userId = user.getMemberId();
				}
				// A single post with an empty id stands for "no posts". The header is detached
				// from the list, because a view can have only one parent, and is moved into
				// emptyLayout. The list is hidden and the top bar is made fully transparent.
				if (data.size() == 1 && TextUtils.isEmpty(data.get(0).getId())) {
					if (headerView.getParent() != null) {
						((ViewGroup) headerView.getParent())
								.removeView(headerView);
					}
					emptyView.setText("这家伙很懒，还没发布过动态");
					emptyLayout.setVisibility(View.VISIBLE);
					emptyLayout.addView(headerView, 0);
					postListView.setVisibility(View.GONE);
					topBar.getBackground().mutate().setAlpha(0);
					titleTv.setVisibility(View.GONE);
				} else {
					// A new adapter is built on every page 1, backed by the same list object, so
					// later appends show up through notifyDataSetChanged.
					adapter = new CarCircleAdapter(PersonalHome.this,
							postObjectList, imageLoader, userId);
					postListView.setAdapter(adapter);
					postListView.setPullLoadMoreEnable(true);
					adapter.setCircleItemClickListner(PersonalHome.this);
				}
				// Follow state and badges come from the first post. Certified takes precedence
				// over radio organisation, and badges are only ever made visible here, never
				// hidden.
				PostObject postObjectExample = postObjectList.get(0);
				if (postObjectExample.isFocus()) {
					followBt.setText("已关注√");
					followBt.setSelected(true);
				} else {
					followBt.setText("关注+");
					followBt.setSelected(true);
				}
				if (postObjectExample.isCertified()) {
					orangeView.setVisibility(View.VISIBLE);
				} else if (postObjectExample.isRadioOrg()) {
					blueView.setVisibility(View.VISIBLE);
				}
			} else {
				postObjectList.addAll(data);
				adapter.notifyDataSetChanged();
			}
			// 如果刷新的数据不足15条就不允许加载更多了
			if (data.size() < 15) {
				postListView.setPullLoadMoreEnable(false);
			}
		} else {
			postListView.setPullLoadMoreEnable(false);
			if (page != 1) {
				showMsg("无更多数据");
			}
		}
	}

	/**
	 * Shared end step for page loads and comment posting: clears the busy flag, stops both list
	 * animations and closes the loading dialog.
	 */
	private void stopLoad() {
		isLoading = false;
		postListView.stopRefresh();
		postListView.stopLoadMore();
		closeLoading();
	}

	@Override
	public void onClick(View v) {
		// One handler serves the screen's buttons and the report dialog's buttons. Each report
		// button passes its own label text as the reason.
		switch (v.getId()) {
		case R.id.backBt:
			finishActivity();
			break;
		case R.id.commentBtn:
			postComment();
			break;
		case R.id.myFmLayout:
			gotoActivity(Main.class, false);
			break;
		case R.id.sendMsgBt:
			// Without a login, sign-in is opened without asking for a result, so no reload
			// follows. Otherwise the author's name and avatar are stored as contact info before
			// the chat opens.
			if (!UserUtilsFactory.getUserUtilsInstance(this).isLogin()) {
				Intent intent_login = new Intent(this, SignInActivity.class);
				startActivity(intent_login);
			} else if (valuePostObject != null) {
				ContactSqlManager.setUserBaseInfo(valuePostObject.getUserId(),
						valuePostObject.getUserName(),
						valuePostObject.getUserAvatar());
				ChattingUtils.getInstance().startChattingAction(this,
						valuePostObject.getUserId(),
						valuePostObject.getUserName());
			}
			break;
		case R.id.followBt:
			followHandle();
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
		}
	}

	/**
	 * Fills the header from valuePostObject. The avatar loads through imageLoader, and the blurred
	 * background is taken from a file in HEAD_CACHE_PATH named by photoUrl.hashCode() when that
	 * file exists. Otherwise the loaded avatar is blurred, saved under that name and used.
	 */
	public void setUserInfoByLocal() {
		if (valuePostObject != null) {
			userNameView.setText(valuePostObject.getUserName());
			titleTv.setText(valuePostObject.getUserName());
			if (valuePostObject.isFocus()) {
				followBt.setText("已关注√");
				followBt.setSelected(true);
			} else {
				followBt.setText("关注+");
				followBt.setSelected(true);
			}
			final String photoUrl = valuePostObject.getUserAvatar();
			imageLoader.displayImage(photoUrl, userPhotoView, MyRadioApplication
					.getInstance().getDisplayImageOptions2(),
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							// An empty avatar URL skips the background step entirely, leaving the
							// layout's default background.
							if (!TextUtils.isEmpty(photoUrl)) {
								if (FileUtilsFactory.getFileUtilsInstance()
										.fileIsExists(
												fm.taolue.letu.util.Constant.HEAD_CACHE_PATH
														+ photoUrl.hashCode())) {
									File file = new File(fm.taolue.letu.util.Constant.HEAD_CACHE_PATH
											+ photoUrl.hashCode());
									loginLayout
											.setBackground(new BitmapDrawable(
													BitmapFactory.decodeFile(file
															.getAbsolutePath())));
								} else if (loadedImage != null) {
									Bitmap bp = BlurImageView.BlurImages(
											loadedImage, PersonalHome.this);
									FileUtilsFactory.getFileUtilsInstance()
											.saveBitmap2jpg(bp,
													fm.taolue.letu.util.Constant.HEAD_CACHE_PATH,
													"" + photoUrl.hashCode());
									loginLayout.setBackground(new BitmapDrawable(
											bp));
								}
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});
		}
	}

	/**
	 * Opens sign-in expecting a result, so onActivityResult can store the user and reload.
	 */
	private void login() {
		Intent intentLogin = new Intent(this, SignInActivity.class);
		startActivityForResult(intentLogin, LOGIN_REQUEST);
	}

	/**
	 * Sends the inverse of the current follow state. A not-logged-in reply from the server
	 * redirects to sign-in just as a local logout does.
	 */
	private void followHandle() {
		if (!isLogined) {
			actionType = FOLLOW_HANDLE;
			login();
		} else if (valuePostObject != null) {
			CarCirclePostUtilsFactory.getCarCirclePostUtilsInstance(this)
					.follow(valuePostObject.getUserId(),
							!valuePostObject.isFocus(),
							new CarCirclePostListener() {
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
									actionType = FOLLOW_HANDLE;
									login();
								}

								@Override
								public void onNotifySuccess(String response) {
									super.onNotifySuccess(response);
									// isFocus is read before it is flipped, so the text, toast and
									// selection all follow the state before the request; the flip
									// comes last.
									if (!valuePostObject.isFocus()) {
										followBt.setText("已关注√");
										showMsg("关注成功");
									} else {
										followBt.setText("关注+");
										showMsg("已取消关注");
									}
									followBt.setSelected(!valuePostObject
											.isFocus());
									valuePostObject
											.setFocus(!valuePostObject.isFocus());
									Intent intent = new Intent();
									intent.setAction("followAction");
									intent.putExtra("data", valuePostObject);
									// Set before sending, so this screen's receiver skips the echo
									// of its own follow broadcast.
									myBroadcast = true;
									PersonalHome.this.sendBroadcast(intent);
								}
							});
		}
	}

	/**
	 * Hides the comment bar and the keyboard together; every touch on the list calls this.
	 */
	private void hideSoftInput() {
		inputLayout.setVisibility(View.GONE);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
	}

	/**
	 * Whitespace-only input is ignored. Without a stored user, sign-in opens and the typed text is
	 * left in the box. The comment goes to targetPostObject, which onCommentClick must have set.
	 */
	private void postComment() {
		String content = input.getText().toString();
		if (!TextUtils.isEmpty(content.trim())) {
			if (user == null) {
				user = UserUtilsFactory.getUserUtilsInstance(this).getUser();
			}
			if (user == null) {
				actionType = COMMENT_ACTION;
				login();
			} else {
				CarCirclePostUtilsFactory
						.getCarCirclePostUtilsInstance(this)
						.comment(targetPostObject, content,
								new GetCirclePostListener() {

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
									}

									@Override
									public void onNotifySuccess(String response) {
										showMsg(response);
										Intent intent = new Intent();
										intent.setAction("commentAction");
										intent.putExtra("data",
												targetPostObject);
										myBroadcast = true;
										PersonalHome.this.sendBroadcast(intent);
										// Updates the row at curCommentPosition and raises its
										// count by one, e.g. "3" to "4", then closes the input.
										adapter.updataCommmentView(
												curCommentPosition, postListView,
												targetPostObject);
										postObjectList
												.get(curCommentPosition)
												.setCommNum(
														(Integer.parseInt(targetPostObject
																.getCommNum()) + 1)
																+ "");
										hideSoftInput();
									}
								});
			}
		}
	}

	@Override
	public void onConfirmBtClick() {

	}

	@Override
	public void onCancelBtClick() {

	}

	/**
	 * Pull-to-refresh is turned off in initUI, but if it fires it reloads page 1.
	 */
	@Override
	public void onRefresh() {
		getData(1);
	}

	@Override
	public void onLoadMore() {
		getData(curPage + 1);
	}

	@Override
	public void setUpdateTime() {
		// Shows the time since lastUpdateTime, which comes from the cache file or the last page-1
		// fetch.
		postListView.setRefreshTime(TimeHelper.fromNow(lastUpdateTime));
	}

	/**
	 * A new dialog is built on each call. Setting y to the display height pins it to the bottom,
	 * and the report button fields are rebound, so onClick reads the labels of the dialog now
	 * showing.
	 */
	private void showReportDialog() {
		View dialogView = getLayoutInflater().inflate(R.layout.report_dialog,
				null);
		reportDialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		reportDialog.setContentView(dialogView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = reportDialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		reportDialog.onWindowAttributesChanged(wl);
		reportDialog.setCanceledOnTouchOutside(true);
		reportDialog.show();
		report1Bt = (Button) dialogView.findViewById(R.id.report1Bt);
		report2Bt = (Button) dialogView.findViewById(R.id.report2Bt);
		report3Bt = (Button) dialogView.findViewById(R.id.report3Bt);
		report4Bt = (Button) dialogView.findViewById(R.id.report4Bt);
		report5Bt = (Button) dialogView.findViewById(R.id.report5Bt);
		Button btn_Cancel = (Button) dialogView.findViewById(R.id.btn_Cancel);
		report1Bt.setOnClickListener(this);
		report2Bt.setOnClickListener(this);
		report3Bt.setOnClickListener(this);
		report4Bt.setOnClickListener(this);
		report5Bt.setOnClickListener(this);
		btn_Cancel.setOnClickListener(this);
	}

	/**
	 * Closes the dialog and reports valuePostObject's id with the chosen reason; only the outcome
	 * is shown as a toast.
	 */
	private void reportHandle(String reason) {
		reportDialog.dismiss();
		CarCirclePostUtilsFactory.getCarCirclePostUtilsInstance(this).report(
				valuePostObject.getId(), reason,
				new GetCirclePostListener() {

					@Override
					public void onStart() {
					}

					@Override
					public void onEnd() {
					}

					@Override
					public void onFailure(String msg) {
						showMsg("网络连接错误");
					}

					@Override
					public void onNotifySuccess(String response) {
						showMsg("举报成功");
					}
				});
	}

	/**
	 * Estimates how far the list has scrolled by remembering the height and top of each item when
	 * it was first visible. That distance drives the top bar's alpha and whether the title shows.
	 */
	private class MyScrollListener implements AbsListView.OnScrollListener {
		/**
		 * Maps adapter positions to their last measured height and top; entries are overwritten
		 * each time the item leads the list.
		 */
		private SparseArray recordSp = new SparseArray(0);
		private int mCurrentfirstVisibleItem = 0;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		class ItemRecod {
			int height = 0;
			int top = 0;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			mCurrentfirstVisibleItem = firstVisibleItem;
			View firstView = view.getChildAt(0);
			if (null != firstView) {
				ItemRecod itemRecord = (ItemRecod) recordSp
						.get(firstVisibleItem);
				if (null == itemRecord) {
					itemRecord = new ItemRecod();
				}
				itemRecord.height = firstView.getHeight();
				itemRecord.top = firstView.getTop();
				recordSp.append(firstVisibleItem, itemRecord);
				int s = getScrollY();
				if (s >= 0) {
					float rate = 0;
					// Alpha grows with scroll distance. With headerHeight at 660px, a scroll of
					// 330 gives a rate of 0.5 and an alpha of 127. The title appears once the rate
					// passes 0.8, past 528px here.
					if (getScrollY() > headerHeight) {
						rate = 1f;
					} else {
						rate = getScrollY() / headerHeight;
					}
					int alpha = (int) (255 * rate);
					Drawable drawable = topBar.getBackground();
					if (drawable != null) {
						drawable.mutate().setAlpha(alpha);
						topBar.setBackground(drawable);
					}
					if (rate > 0.8) {
						titleTv.setVisibility(View.VISIBLE);
					} else {
						titleTv.setVisibility(View.GONE);
					}
				}
			}
		}

		/**
		 * Sums the recorded heights of the items above the first visible one and subtracts its
		 * top. Heights 800 and 300 with a top of -50 give 1100 + 50 = 1150. Items that were never
		 * recorded add 0.
		 */
		private int getScrollY() {
			int height = 0;
			for (int i = 0; i < mCurrentfirstVisibleItem; i++) {
				ItemRecod itemRecod = (ItemRecod) recordSp.get(i);
				if (null != itemRecod) {
					height += itemRecod.height;
				}
			}
			ItemRecod itemRecod = (ItemRecod) recordSp
					.get(mCurrentfirstVisibleItem);
			if (null == itemRecod) {
				itemRecod = new ItemRecod();
			}
			return height - itemRecod.top;
		}

	}

	@Override
	public void onSettingClick(PostObject postObject, View view) {
		showReportDialog();
	}

	@Override
	public void onLikeClick(final PostObject postObject, final int position) {
		curCommentPosition = position;
		CarCirclePostUtilsFactory.getCarCirclePostUtilsInstance(this).like(
				postObject.getId(), postObject.getUserId(),
				!postObject.isLiked(), new CarCirclePostListener() {
					@Override
					public void onPostNotLogin() {
						super.onPostNotLogin();
						actionType = LIKE_ACTION;
						targetPostObject = postObject;
						login();
					}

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
					public void onNotifySuccess(String response) {
						super.onNotifySuccess(response);
						Intent intent = new Intent();
						intent.setAction("likeAction");
						intent.putExtra("data", postObject);
						myBroadcast = true;
						PersonalHome.this.sendBroadcast(intent);
						adapter.updataLikeView(position, postListView,
								postObject);
						if (postObject.isLiked()) {
							postObjectList.get(position).setLikeNum(
									(Integer.parseInt(postObject.getLikeNum()) - 1) + "");
						} else {
							postObjectList.get(position).setLikeNum(
									(Integer.parseInt(postObject.getLikeNum()) + 1) + "");
						}
						postObjectList.get(position).setLiked(
								!postObject.isLiked());
					}
				});
	}

	@Override
	public void onCommentClick(PostObject postObject, int position) {
		curCommentPosition = position;
		targetPostObject = postObject;
		inputLayout.setVisibility(View.VISIBLE);
		input.setText("");
		input.requestFocus();
		input.setHint("回复 " + postObject.getUserName());
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void onPersonInfoClick(PostObject postObject) {
	}

	@Override
	public void onCommentDetailClick(PostObject postObject) {
		String postId = postObject.getId();
		String url = "http://ad.example/apisocial/comment?id=" + postId
				+ "&from=Android&userid=" + userId;
		Intent intent = new Intent(this, CarCirclePostDetail.class);
		intent.putExtra("link", url);
		startActivity(intent);
	}
}
