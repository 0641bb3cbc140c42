/*
 * Shows the posts of the users the signed-in member follows, in a pull-to-refresh list with
 * paging, and handles liking, commenting, unfollowing and reporting those posts. onCreate
 * registers a broadcast receiver, then builds the views, then loads data. initData shows the
 * on-disk cache and then fetches page 1 through getData, and displayData either builds a new
 * adapter or appends to the shared postObjectList. Adapter callbacks start network actions whose
 * listeners change postObjectList by position and refresh single rows. Broadcasts from other
 * screens keep like and comment counts in step, and the myBroadcast flag makes the receiver ignore
 * traffic after this screen sends its own follow broadcast.
 */
package fm.taolue.letu.carcircle;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mobstat.StatService;

import fm.taolue.letu.R;
import fm.taolue.letu.activity.BaseActivity;
import fm.taolue.letu.factory.FileUtilsFactory;
import fm.taolue.letu.factory.UserUtilsFactory;
import fm.taolue.letu.listener.DialogButtonClickListener;
import fm.taolue.letu.my.SignInActivity;
import fm.taolue.letu.user.User;
import fm.taolue.letu.util.Constant;
import fm.taolue.letu.util.PublicFunction;
import fm.taolue.letu.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.cylenor.sdk.network.WebUtil;

public class MyFollowActivity extends BaseActivity implements View.OnClickListener, DialogButtonClickListener,
		PullToRefreshListView.ListViewListener, CarCircleAdapter.CircleItemClickListner {

	/**
	 * Cache file key: the path is DATA_CACHE_PATH plus the hashCode of this prefix joined to
	 * userId, so each member gets a separate cache file, for example ("my_follow_catch" +
	 * "abc").hashCode() for member "abc".
	 */
	public static final String MYFOLLOW_CATCH = "my_follow_catch";
	private static final int FOLLOW_HANDLE = 1;
	private static final int PRIVATE_CHAT = 2;
	/**
	 * Request code passed to startActivityForResult by login(); onActivityResult acts only when it
	 * matches and the result is RESULT_OK.
	 */
	public static final int LOGIN_REQUEST = 1;

	/**
	 * Set to true just before this screen sends its followAction broadcast; while it is true the
	 * receiver drops every broadcast, and onPause sets it back to false.
	 */
	boolean myBroadcast = false;
	private ImageView backBt;
	private PullToRefreshListView postListView;
	private LinearLayout noPostLayout;
	private PostObjectCatch postObjectCatch;
	/**
	 * Set in the request's onStart and cleared by stopLoad; while it is true, getData refuses a
	 * new request and shows a wait message.
	 */
	private boolean isLoading;
	/**
	 * The list the adapter shows. It is replaced when page 1 arrives, extended for later pages,
	 * and changed in place by position in the like, comment, unfollow and broadcast handlers.
	 */
	private List<PostObject> postObjectList;
	private CarCircleAdapter adapter;
	private FrameLayout mainLayout;

	private PopupWindow postPopWindow;
	private TextView cancelFollowBtn;
	private PostObject curPostObject;
	private LinearLayout inputLayout;
	private EditText input;
	private Button commentBtn;
	private Dialog reportDialog;
	private Button report1Bt, report2Bt, report3Bt, report4Bt, report5Bt;
	private User user;
	private String userId;
	private boolean isLogined;
	private long lastUpdateTime;
	/**
	 * The last page that returned data; onLoadMore asks for the page after it.
	 */
	private int curPage = 1;

	/**
	 * Collects every post by an unfollowed author; removeAll then drops all collected posts from
	 * the list in one pass.
	 */
	private List<PostObject> cancelFollowPosts = new ArrayList<PostObject>();
	/**
	 * List position of the post last liked or commented on; it stays at -1 until the adapter
	 * reports a click, and postComment uses it to update the count after success.
	 */
	private int curCommentPosition = -1;
	private int actionType;

	// 定义广播接收事件
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!myBroadcast && postObjectList != null) {
				PostObject objFromIntent = null;
				String action = intent.getAction();
				Bundle bundle = intent.getExtras();
				if ("likeAction".equals(action)) {
					// updateLike finds the position with indexOf, so the deserialized copy only
					// takes effect if it equals a list entry under PostObject's equals.
					objFromIntent = (PostObject) bundle.getSerializable("data");
					updateLike(objFromIntent);
				} else if ("commentAction".equals(action)) {
					objFromIntent = (PostObject) bundle.getSerializable("data");
					updateComment(objFromIntent);
				} else if ("followAction".equals(action) || "js_follow".equals(action)) {
					// do nothing
				} else if ("js_like".equals(action)) {
					String postId = bundle.getString("postId");
					bundle.getBoolean("likeAction");
					// 查找对象位置
					for (PostObject postObject : postObjectList) {
						if (postObject.getId().equals(postId)) {
							objFromIntent = postObject;
							break;
						}
					}
					if (objFromIntent != null) {
						updateLike(objFromIntent);
					}
				} else if ("js_comment".equals(action)) {
					String postId = bundle.getString("postId");
					// 查找对象位置
					for (PostObject postObject : postObjectList) {
						if (postObject.getId().equals(postId)) {
							objFromIntent = postObject;
							break;
						}
					}
					if (objFromIntent != null) {
						updateComment(objFromIntent);
					}
				}
			}
		}
	};

	/**
	 * Flips the like state of the matching entry and moves its count by one, based on the incoming
	 * object's state before the flip. For example, liked=false with likeNum "5" becomes "6" and
	 * liked=true. The row is redrawn through the adapter before the data changes. parseInt throws
	 * if the count is not numeric.
	 */
	private void updateLike(PostObject objFromIntent) {
		int position = postObjectList.indexOf(objFromIntent);
		if (position != -1) {
			adapter.updataLikeView(position, postListView, objFromIntent);
			if (objFromIntent.isLiked()) {
				postObjectList.get(position).setLikeNum("" + (Integer.parseInt(objFromIntent.getLikeNum()) - 1));
			} else {
				postObjectList.get(position).setLikeNum("" + (Integer.parseInt(objFromIntent.getLikeNum()) + 1));
			}
			postObjectList.get(position).setLiked(!objFromIntent.isLiked());
		}
	}

	/**
	 * Sets the matching entry's comment count to the incoming object's count plus one, so "3"
	 * becomes "4". The row view is refreshed first.
	 */
	private void updateComment(PostObject objFromIntent) {
		int position = postObjectList.indexOf(objFromIntent);
		if (position != -1) {
			adapter.updataCommmentView(position, postListView, objFromIntent);
			postObjectList.get(position).setCommNum("" + (Integer.parseInt(objFromIntent.getCommNum()) + 1));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_follow_home);
		// The receiver is registered before any data exists, so broadcasts arriving early meet the
		// null-list check. initUI must run before initData, because initData uses postListView.
		regReceiver();
		initUI();
		initData();
	}

	private void regReceiver() {
		// 创建IntentFilter
		IntentFilter filter = new IntentFilter();
		// 注册广播事件
		filter.addAction("likeAction");
		filter.addAction("commentAction");
		filter.addAction("followAction");
		filter.addAction("js_follow");
		filter.addAction("js_like");
		filter.addAction("js_comment");
		// 注册BroadcastReceiver
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(broadcastReceiver, filter);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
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
		myBroadcast = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; the receiver lives for the whole life of the
		// activity, not just while it is resumed.
		unregisterReceiver(broadcastReceiver);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful sign-in stores the member, saves the login status with its expiry, and
		// hands the new id to the adapter so rows redraw for this member. This assumes the result
		// intent carries a "user" extra.
		if (requestCode == LOGIN_REQUEST && resultCode == RESULT_OK) {
			user = (User) data.getExtras().get("user");
			userId = user.getMemberId();
			isLogined = true;
			// 保存登录信息
			UserUtilsFactory.getUserUtilsInstance(this).saveUser(user);
			UserUtilsFactory.getUserUtilsInstance(this).setLoginStatus(true, user.getExpires());
			showMsg("登录成功");
			adapter.setUserId(user.getMemberId());
			adapter.notifyDataSetChanged();
		}
	}

	private void initUI() {
		mainLayout = (FrameLayout) findViewById(R.id.mainLayout);
		// The frame's foreground is a dimming layer kept fully clear here; onSettingClick raises
		// it to 120 while the popup is open, and the popup's dismiss listener clears it again.
		mainLayout.getForeground().setAlpha(0);
		backBt = (ImageView) findViewById(R.id.backBt);
		backBt.setOnClickListener(this);
		postListView = (PullToRefreshListView) findViewById(R.id.postListView);
		postListView.setPullRefreshEnable(true);
		postListView.setPullLoadMoreEnable(true);
		postListView.setListViewListener(this);
		// Touching the list hides the comment bar and keyboard; returning false lets scrolling and
		// clicks go on as normal.
		postListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideSoftInput();
				return false;
			}
		});
		noPostLayout = (LinearLayout) findViewById(R.id.noPostLayout);
		inputLayout = (LinearLayout) findViewById(R.id.inputLayout);
		input = (EditText) findViewById(R.id.input);
		commentBtn = (Button) findViewById(R.id.commentBtn);
		commentBtn.setOnClickListener(this);
	}

	/**
	 * A signed-out member gets only the empty layout and no request. A signed-in member with a
	 * missing or stale cache fetches page 1 directly. With a fresh cache the cached posts show at
	 * once, and page 1 is fetched again only when a network connection exists.
	 */
	private void initData() {
		userId = "";
		if (UserUtilsFactory.getUserUtilsInstance(this).isLogin()) {
			isLogined = true;
			user = UserUtilsFactory.getUserUtilsInstance(this).getUser();
			userId = user.getMemberId();
			postObjectCatch = (PostObjectCatch) FileUtilsFactory.getFileUtilsInstance().readObjectFromFile(
					Constant.DATA_CACHE_PATH + (MYFOLLOW_CATCH + userId).hashCode());
			if (postObjectCatch == null || postObjectCatch.dataNeed2Update()) {
				getData(1);
			} else {
				displayData(postObjectCatch.getPostObjects(), curPage);
				if (WebUtil.isConnected(this)) {
					getData(1);
				}
			}
		} else {
			postListView.setVisibility(View.GONE);
			noPostLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Only one request runs at a time. Only page 1 results are written to the cache, replacing its
	 * contents and its update stamp. The blocking spinner appears only for a first load when
	 * nothing is shown yet.
	 */
	private void getData(final int page) {
		if (isLoading) {
			showMsg("数据加载中，请稍候");
		} else {
			CarCirclePostUtilsFactory.getCarCirclePostUtilsInstance(this).getFollowPost(userId, page,
					new GetCirclePostListener() {
						@Override
						public void onStart() {
							isLoading = true;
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
						public void onGetPostSuccess(List<PostObject> postObjects) {
							if (page == 1) {
								lastUpdateTime = System.currentTimeMillis();
								if (postObjectCatch == null) {
									postObjectCatch = new PostObjectCatch();
								}
								postObjectCatch.setPostObjects(postObjects);
								postObjectCatch.setDataUpdated();
								FileUtilsFactory.getFileUtilsInstance().saveObject2File(
										postObjectCatch,
										Constant.DATA_CACHE_PATH + (MYFOLLOW_CATCH + userId).hashCode());
							}
							displayData(postObjects, page);
						}
					});
		}
	}

	/**
	 * An empty result turns off load-more; on page 1 it also swaps in the empty layout, while on a
	 * later page it only says there is no more. Page 1 data gets a fresh adapter built with the
	 * current member id. A page shorter than 20 items is taken as the last one: 20 items keep
	 * load-more on, 13 turn it off.
	 */
	private void displayData(List<PostObject> data, int page) {
		if (data == null || data.size() == 0) {
			postListView.setPullLoadMoreEnable(false);
			if (page == 1) {
				showMsg("暂无数据");
				postListView.setVisibility(View.GONE);
				noPostLayout.setVisibility(View.VISIBLE);
			} else {
				showMsg("没有更多了");
			}
		} else {
			// 有数据
			curPage = page;
			if (curPage == 1) {
				postObjectList = data;
				if (user == null) {
					user = UserUtilsFactory.getUserUtilsInstance(this).getUser();
				}
				if (user != null) {
					userId = user.getMemberId();
				}
				adapter = new CarCircleAdapter(this, postObjectList, imageLoader, userId);
				postListView.setAdapter(adapter);
				postListView.setPullLoadMoreEnable(true);
				adapter.setCircleItemClickListner(this);
			} else {
				postObjectList.addAll(data);
				adapter.notifyDataSetChanged();
			}
			if (data.size() < 20) {
				postListView.setPullLoadMoreEnable(false);
			}
		}
	}

	/**
	 * Clears the busy flag and ends both pull indicators, whichever was active. It is called from
	 * both onEnd and onFailure, so it may run twice for one request.
	 */
	private void stopLoad() {
		isLoading = false;
		postListView.stopRefresh();
		postListView.stopLoadMore();
		closeLoading();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBt:
			finishActivity();
			break;
		// The popup is closed before acting on its choice.
		case R.id.cancelFollowBtn:
			postPopWindow.dismiss();
			followHandle();
			break;
		case R.id.reportBtn:
			postPopWindow.dismiss();
			showReportDialog();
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

	/**
	 * Always sends false, which unfollows the author of curPostObject. On success, every post by
	 * that author is removed from the list and a followAction broadcast goes out carrying the
	 * post. A not-logged-in reply opens sign-in instead.
	 */
	private void followHandle() {
		CarCirclePostUtilsFactory.getCarCirclePostUtilsInstance(this).follow(curPostObject.getUserId(), false,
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
						login();
					}

					@Override
					public void onNotifySuccess(String response) {
						super.onNotifySuccess(response);
						showMsg("已取消关注");
						// The post's focus flag is flipped before it is put into the broadcast, so
						// receivers see the new state.
						curPostObject.setFocus(!curPostObject.isFocus());
						// 获取该人的所有帖子，在数据源中删除
						String cancelFollowId = curPostObject.getUserId();
						for (PostObject postObject : postObjectList) {
							if (postObject.getUserId().equals(cancelFollowId)) {
								cancelFollowPosts.add(postObject);
							}
						}
						postObjectList.removeAll(cancelFollowPosts);
						adapter.notifyDataSetChanged();

						// 广播其他页面
						Intent intent = new Intent();
						intent.setAction("followAction");
						intent.putExtra("data", curPostObject);
						myBroadcast = true;
						sendBroadcast(intent);
					}
				});
	}

	/**
	 * Builds a new bottom sheet on every call: its y is the display height and its width matches
	 * the parent. Because the report buttons are looked up again each time, onClick reads the
	 * labels of the dialog currently shown.
	 */
	private void showReportDialog() {
		View view = getLayoutInflater().inflate(R.layout.report_dialog, null);
		reportDialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		reportDialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = reportDialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = getWindowManager().getDefaultDisplay().getHeight();

		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		reportDialog.onWindowAttributesChanged(wl);
		reportDialog.setCanceledOnTouchOutside(true);
		reportDialog.show();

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

	/**
	 * The label of the tapped button is sent as the reason. Any failure shows the same network
	 * message, whatever text the server returned.
	 */
	private void reportHandle(String reason) {
		reportDialog.dismiss();
		CarCirclePostUtilsFactory.getCarCirclePostUtilsInstance(this).report(curPostObject.getId(), reason,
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

	@Override
	public void onConfirmBtClick() {

	}

	@Override
	public void onCancelBtClick() {

	}

	/**
	 * Refresh always starts from page 1, and load-more asks for curPage + 1 (page 2 loaded leads
	 * to a request for 3). If a request is still running, getData shows the wait message instead.
	 */
	@Override
	public void onRefresh() {
		getData(1);
	}

	@Override
	public void onLoadMore() {
		getData(curPage + 1);
	}

	/**
	 * Reads the stamp from postObjectCatch, which is set once a cache file is read or page 1
	 * succeeds.
	 */
	@Override
	public void setUpdateTime() {
		postListView.setRefreshTime(postObjectCatch.getLastUpdateTimeStr());
	}

	/**
	 * The popup is built on first use and reused afterwards. It opens below the tapped view,
	 * shifted left by 82 dp and down by 5 px, and the background is dimmed while it is shown.
	 */
	@Override
	public void onSettingClick(PostObject postObject, View view) {
		this.curPostObject = postObject;
		if (postPopWindow == null) {
			initPostPopwindow();
		}
		cancelFollowBtn.setText("取消关注");
		postPopWindow.showAsDropDown(view, -PublicFunction.dip2px(this, 82), 5);
		mainLayout.getForeground().setAlpha(120);
	}

	@Override
	public void onLikeClick(final PostObject postObject, final int position) {
		this.curCommentPosition = position;
		CarCirclePostUtilsFactory.getCarCirclePostUtilsInstance(this).like(postObject.getId(),
				postObject.getUserId(), !postObject.isLiked(), new CarCirclePostListener() {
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
						login();
					}

					@Override
					public void onNotifySuccess(String response) {
						super.onNotifySuccess(response);
						adapter.updataLikeView(position, postListView, postObject);
						if (postObject.isLiked()) {
							postObjectList.get(position).setLikeNum(
									("" + (Integer.parseInt(postObject.getLikeNum()) - 1)));
						} else {
							postObjectList.get(position).setLikeNum(
									("" + (Integer.parseInt(postObject.getLikeNum()) + 1)));
						}
						postObjectList.get(position).setLiked(!postObject.isLiked());
					}
				});
	}

	/**
	 * Remembers the post and its position for postComment, then opens an empty reply bar hinted
	 * with the author's name and toggles the keyboard up.
	 */
	@Override
	public void onCommentClick(PostObject postObject, int position) {
		this.curCommentPosition = position;
		this.curPostObject = postObject;
		// 弹出回复栏
		inputLayout.setVisibility(View.VISIBLE);
		input.setText("");
		input.requestFocus();
		input.setHint("回复 " + postObject.getUserName());
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void onPersonInfoClick(PostObject postObject) {
		Intent intent = new Intent(this, PersonalHome.class);
		intent.putExtra("data", postObject);
		startActivity(intent);
	}

	@Override
	public void onCommentDetailClick(PostObject postObject) {
		String postId = postObject.getId();
		String url = "http://ad.carcircle.example/apisocial/comment?id=" + postId + "&from=Android" + "&userid="
				+ userId;
		Intent intent = new Intent(this, CarCirclePostDetail.class);
		intent.putExtra("link", url);
		startActivity(intent);
	}

	/**
	 * Input that is only whitespace is ignored. Without a stored member, sign-in opens instead. On
	 * success the comment count of the post at curCommentPosition becomes curPostObject's count
	 * plus one, and the bar is hidden; the text field itself is cleared only when the next reply
	 * bar opens.
	 */
	private void postComment() {
		String comment = input.getText().toString();
		if (!TextUtils.isEmpty(comment.trim())) {
			if (user == null) {
				user = UserUtilsFactory.getUserUtilsInstance(this).getUser();
			}
			if (user == null) {
				login();
			} else {
				CarCirclePostUtilsFactory.getCarCirclePostUtilsInstance(this).comment(curPostObject, comment,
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
								adapter.updataCommmentView(curCommentPosition, postListView, curPostObject);
								postObjectList.get(curCommentPosition).setCommNum(
										("" + (Integer.parseInt(curPostObject.getCommNum()) + 1)));
								hideSoftInput();
							}
						});
			}
		}
	}

	private void login() {
		Intent intent = new Intent(this, SignInActivity.class);
		startActivityForResult(intent, LOGIN_REQUEST);
	}

	/**
	 * Hides the reply bar and closes the keyboard for the input field's window.
	 */
	private void hideSoftInput() {
		inputLayout.setVisibility(View.GONE);
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
	}

	/**
	 * 初始化弹框内容
	 */
	private void initPostPopwindow() {
		View contentView = LayoutInflater.from(this).inflate(R.layout.car_circle_window, null);
		cancelFollowBtn = (TextView) contentView.findViewById(R.id.cancelFollowBtn);
		TextView reportBtn = (TextView) contentView.findViewById(R.id.reportBtn);
		cancelFollowBtn.setOnClickListener(this);
		reportBtn.setOnClickListener(this);

		postPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		postPopWindow.setTouchable(true);
		postPopWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		postPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				mainLayout.getForeground().setAlpha(0);
			}
		});
	}
}
