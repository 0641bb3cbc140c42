/*
 * Shows the signed-in user's own posts in a list that loads more pages as the user pulls up. On
 * create it builds the views, shows any cached posts read from a file named by the hash of
 * "MyPostHomeCatch" plus the member id, and then fetches page 1 from the server. Like, comment and
 * delete requests go through the post utilities. Their callbacks update postObjectList and the
 * adapter, rewrite the cache where posts are removed, and broadcast the change to other screens. A
 * registered receiver applies the same kinds of change when they come from elsewhere. The
 * myBroadcast flag keeps this activity from applying changes it has just sent itself.
 */
package fm.taolue.letu.carcircle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.mobstat.StatService;

import fm.taolue.letu.R;
import fm.taolue.letu.activity.BaseActivity;
import fm.taolue.letu.factory.FileUtilsFactory;
import fm.taolue.letu.factory.UserUtilsFactory;
import fm.taolue.letu.listener.DialogButtonClickListener;
import fm.taolue.letu.my.SignInActivity;
import fm.taolue.letu.user.User;
import fm.taolue.letu.util.Constant;
import fm.taolue.letu.util.TimeHelper;
import fm.taolue.letu.widget.PullToRefreshListView;
import fm.taolue.letu.widget.QuitEditDialog;

import java.io.Serializable;
import java.util.List;

import org.cylenor.sdk.device.Device;

/**
 * Acts as its own click, dialog, list-paging and list-item listener, so the adapter and dialog
 * callbacks all land on this activity's shared fields.
 */
public class MyPostHome extends BaseActivity implements View.OnClickListener, DialogButtonClickListener,
		PullToRefreshListView.ListViewListener, CarCircleAdapter.CircleItemClickListner,
		CarCircleAdapter.DeleteCircleClickListener {

	/**
	 * Request code that login() starts the sign-in screen with and that onActivityResult checks
	 * for.
	 */
	public static final int LOGIN_REQUEST = 1;
	private static final int PRIVATE_CHAT = 2;
	/**
	 * Set true just before this activity sends its own broadcast. The receiver then ignores every
	 * broadcast until onPause clears it, so a like is not toggled a second time when its own
	 * broadcast comes back.
	 */
	boolean myBroadcast = false;

	private PullToRefreshListView postListView;
	private LinearLayout noPostLayout, inputLayout;
	private ImageView backBt;
	private EditText input;
	private Button commentBtn;
	private CarCircleAdapter adapter;
	/**
	 * Null until the first non-empty page is displayed. Page 1 replaces the list and later pages
	 * append to it, and the adapter shares this same list.
	 */
	private List<PostObject> postObjectList;
	private long lastUpdateTime;
	private int curPage = 1;
	/**
	 * True from a request's onStart until stopLoad, so getData rejects overlapping requests.
	 */
	private boolean isLoading;
	private boolean isLogined;
	private User user;
	private String userId;
	private String dynId;

	private int actionType;
	private static final int FOLLOW_HANDLE = 1;
	/**
	 * Row index saved by onDeleteCircleClick for use after the confirm dialog answers.
	 */
	private int delePosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_post_home);
		initUI();
		initData();
		regReceiver();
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
		// Clearing the flag here lets changes made on other screens be applied once the user
		// returns.
		myBroadcast = false;
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!myBroadcast) {
				String action = intent.getAction();
				Bundle bundle = intent.getExtras();
				// These two actions carry the whole post. updateLike and updateComment find its
				// row with indexOf, which compares with PostObject.equals.
				if ("likeAction".equals(action)) {
					PostObject likeObject = (PostObject) bundle.getSerializable("data");
					updateLike(likeObject);
				} else if ("commentAction".equals(action)) {
					PostObject commentObject = (PostObject) bundle.getSerializable("data");
					updateComment(commentObject);
				} else if ("js_like".equals(action)) {
					String postId = bundle.getString("postId");
					boolean likeAction = bundle.getBoolean("likeAction");
					PostObject likePostObject = null;
					for (PostObject postObject : postObjectList) {
						if (postObject.getId().equals(postId)) {
							likePostObject = postObject;
							break;
						}
					}
					if (likePostObject != null) {
						updateLike(likePostObject);
					}
				} else if ("js_comment".equals(action)) {
					String postId = bundle.getString("postId");
					PostObject commentPostObject = null;
					for (PostObject postObject : postObjectList) {
						if (postObject.getId().equals(postId)) {
							commentPostObject = postObject;
							break;
						}
					}
					if (commentPostObject != null) {
						updateComment(commentPostObject);
					}
				} else if ("js_delete".equals(action)) {
					String postId = bundle.getString("postId");
					PostObject deletePostObject = null;
					for (PostObject postObject : postObjectList) {
						if (postObject.getId().equals(postId)) {
							deletePostObject = postObject;
							break;
						}
					}
					// The cache file is rewritten after removal so the next launch does not show
					// the deleted post.
					postObjectList.remove(deletePostObject);
					PostObjectCatch postObjectCatch = new PostObjectCatch();
					postObjectCatch.setPostObjects(postObjectList);
					FileUtilsFactory
							.getFileUtilsInstance()
							.saveObject2File(
									postObjectCatch,
									Constant.DATA_CACHE_PATH
											+ ("MyPostHomeCatch" + userId).hashCode());
					// When the last post is removed, the list is replaced by the empty-state
					// layout instead of showing an empty list.
					if (postObjectList.size() == 0) {
						postListView.setVisibility(View.GONE);
						noPostLayout.setVisibility(View.VISIBLE);
					} else {
						adapter.notifyDataSetChanged();
					}
				}
			}
		}

	};

	/**
	 * The incoming object holds the state from before the toggle. If it was liked, the count
	 * drops: likeNum "5" with isLiked true becomes "4" and unliked. Integer.parseInt throws if the
	 * count text is not a number.
	 */
	private void updateLike(PostObject likeObject) {
		int position = postObjectList.indexOf(likeObject);
		if (position != -1) {
			adapter.updataLikeView(position, postListView, likeObject);
			if (likeObject.isLiked()) {
				postObjectList.get(position).setLikeNum(
						"" + (Integer.parseInt(likeObject.getLikeNum()) - 1));
			} else {
				postObjectList.get(position).setLikeNum(
						"" + (Integer.parseInt(likeObject.getLikeNum()) + 1));
			}
			postObjectList.get(position).setLiked(!likeObject.isLiked());
		}
	}

	/**
	 * Adds one to the comment count, for example "3" becomes "4". The adapter redraws the row
	 * before the stored count changes.
	 */
	private void updateComment(PostObject commentObject) {
		int position = postObjectList.indexOf(commentObject);
		if (position != -1) {
			adapter.updataCommmentView(position, postListView, commentObject);
			postObjectList.get(position).setCommNum(
					"" + (Integer.parseInt(commentObject.getCommNum()) + 1));
		}
	}

	private void regReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("likeAction");
		filter.addAction("commentAction");
		filter.addAction("followAction");
		filter.addAction("js_like");
		filter.addAction("js_comment");
		filter.addAction("js_delete");
		// From API 33 the receiver is registered as not exported. On older versions only senders
		// holding the app's internal permission can reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(broadcastReceiver, filter, getPackageName() + ".permission.INTERNAL_BROADCAST", null);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver that onCreate registered, so it does not outlive the activity.
		unregisterReceiver(broadcastReceiver);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful sign-in is handled. The returned user is saved with its expiry, and
		// the adapter's rows are redrawn with the new member id.
		if (requestCode == LOGIN_REQUEST && RESULT_OK == resultCode) {
			user = (User) data.getExtras().get("user");
			UserUtilsFactory.getUserUtilsInstance(this).saveUser(user);
			UserUtilsFactory.getUserUtilsInstance(this).setLoginStatus(true, user.getExpires());
			showMsg("登录成功");
			adapter.setUserId(user.getMemberId());
			adapter.notifyDataSetChanged();
		}
	}

	private void initUI() {
		backBt = (ImageView) findViewById(R.id.backBt);
		backBt.setOnClickListener(this);
		postListView = (PullToRefreshListView) findViewById(R.id.postListView);
		postListView.setPullRefreshEnable(false);// 取消下拉刷新
		postListView.setPullLoadMoreEnable(true);
		postListView.setListViewListener(this);
		// Any touch on the list hides the comment box. Returning false leaves scrolling and item
		// clicks working.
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

	private void initData() {
		// Stays empty when nobody is signed in, and no server request is made in that case.
		userId = "";
		if (UserUtilsFactory.getUserUtilsInstance(this).isLogin()) {
			isLogined = true;
			user = UserUtilsFactory.getUserUtilsInstance(this).getUser();
			userId = user.getMemberId();
			// The cache is read before the network call so saved posts appear at once, then
			// getData(1) replaces them.
			PostObjectCatch postObjectCatch = (PostObjectCatch) FileUtilsFactory
					.getFileUtilsInstance().readObjectFromFile(
							Constant.DATA_CACHE_PATH
									+ ("MyPostHomeCatch" + userId).hashCode());
			if (postObjectCatch != null && postObjectCatch.getPostObjects() != null) {
				displayData(postObjectCatch.getPostObjects(), 1);
			} else {
				postListView.setVisibility(View.GONE);
				noPostLayout.setVisibility(View.VISIBLE);
			}
			getData(1);
		} else {
			postListView.setVisibility(View.GONE);
			noPostLayout.setVisibility(View.VISIBLE);
		}
	}

	private void getData(final int page) {
		// A request already in flight causes a message instead of a second request.
		if (isLoading) {
			showMsg("数据加载中，请稍候");
		} else {
			CarCirclePostUtilsFactory.getCarCirclePostUtilsInstance(this)
					.getPersonalPost(userId, page, new GetCirclePostListener() {
						@Override
						public void onStart() {
							isLoading = true;
							// The loading dialog appears only on a first load with nothing on
							// screen yet.
							if (page == 1 && postObjectList == null) {
								showLoading();
							}
						}

						@Override
						public void onFailure(String strMsg) {
							showMsg(strMsg);
						}

						@Override
						public void onEnd() {
							stopLoad();
						}

						@Override
						public void onGetPostSuccess(List<PostObject> postObjectList) {
							// Only a page-1 success updates the time that setUpdateTime shows.
							if (page == 1) {
								lastUpdateTime = System.currentTimeMillis();
							}
							displayData(postObjectList, page);
						}
					});
		}
	}

	private void displayData(List<PostObject> postObjectLiost, int page) {
		// An empty or null result turns off load-more. On page 1 it also switches to the
		// empty-state layout.
		if (postObjectLiost == null || postObjectLiost.size() == 0) {
			postListView.setPullLoadMoreEnable(false);
			if (page == 1) {
				showMsg("暂无数据");
				postListView.setVisibility(View.GONE);
				noPostLayout.setVisibility(View.VISIBLE);
			} else {
				showMsg("无更多数据");
			}
		} else {
			curPage = page;
			if (curPage == 1) {
				this.postObjectList = postObjectLiost;
				// A single post with an empty id is treated as having no posts.
				if (this.postObjectList.size() == 1
						&& TextUtils.isEmpty(this.postObjectList.get(0).getId())) {
					postListView.setVisibility(View.GONE);
					noPostLayout.setVisibility(View.VISIBLE);
				} else {
					postListView.setVisibility(View.VISIBLE);
					noPostLayout.setVisibility(View.GONE);
					if (user == null) {
						user = UserUtilsFactory.getUserUtilsInstance(this).getUser();
					}
					// This local value is taken from the user, not from the field. If no user is
					// found, string concatenation makes the cache key from "MyPostHomeCatchnull".
					String userId = null;
					if (user != null) {
						userId = user.getMemberId();
					}
					PostObjectCatch postObjectCatch = new PostObjectCatch();
					postObjectCatch.setPostObjects(this.postObjectList);
					postObjectCatch.setDataUpdated();
					FileUtilsFactory.getFileUtilsInstance().saveObject2File(
							postObjectCatch,
							Constant.DATA_CACHE_PATH + ("MyPostHomeCatch" + userId).hashCode());
					// Each page-1 result builds a new adapter over the new list, so its delete and
					// item listeners are attached again.
					adapter = new CarCircleAdapter(this, this.postObjectList, imageLoader, userId);
					postListView.setAdapter(adapter);
					postListView.setPullLoadMoreEnable(true);
					adapter.setDeleteCircleClickListener(this);
					adapter.setCircleItemClickListner(this);
				}
			} else {
				this.postObjectList.addAll(postObjectLiost);
				adapter.notifyDataSetChanged();
			}
			// Fewer than 15 posts marks the last page. For example, 12 posts turn load-more off.
			// Exactly 15 keep it on, and the next empty page turns it off in the branch above.
			if (postObjectLiost.size() < 15) {
				postListView.setPullLoadMoreEnable(false);
			}
		}
	}

	/**
	 * Called from each request's onEnd, whether it succeeded or failed, to reset the loading flag
	 * and close both list indicators and the dialog.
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
		case R.id.commentBtn:
			postComment();
			break;
		default:
			break;
		}
	}

	private void login() {
		Intent intent = new Intent(this, SignInActivity.class);
		startActivityForResult(intent, LOGIN_REQUEST);
	}

	/**
	 * The ids and row are stored because deletion only happens later, in onConfirmBtClick. The
	 * dialog is sized after showDialog to 70% of the screen width, for example 1080 pixels gives
	 * 756.
	 */
	@Override
	public void onDeleteCircleClick(String dynId, String circleUserId, int delePosition) {
		this.dynId = dynId;
		this.userId = circleUserId;
		this.delePosition = delePosition;
		QuitEditDialog dialog = new QuitEditDialog(this, false);
		dialog.setMsg("是否删除？");
		dialog.setButtonClickListener(this);
		dialog.showDialog(0, 0);
		int width = Device.getDisplayWidth(this);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = (int) (width * 0.7);
		dialog.getWindow().setAttributes(lp);
	}

	@Override
	public void onConfirmBtClick() {
		CarCirclePostUtilsFactory.getCarCirclePostUtilsInstance(this).deleteCircle(dynId, userId,
				new GetCirclePostListener() {

					@Override
					public void onStart() {
						showLoading();
					}

					@Override
					public void onEnd() {
						closeLoading();
					}

					@Override
					public void onFailure(String msg) {
						showMsg(msg);
					}

					@Override
					public void onNotifySuccess(String msg) {
						// The broadcast is built before the removal so it carries the deleted
						// post. Removing first would shift the indices and send the wrong post, or
						// fail on the last row.
						Intent intent = new Intent();
						intent.setAction("deleteAction");
						// 将用户操作的帖子当成数据对象传递出去
						intent.putExtra("data", (Serializable) postObjectList.get(delePosition));
						myBroadcast = true;
						sendBroadcast(intent);
						
						// The cache is saved again under the hash of "MyPostHomeCatch" plus the
						// current userId field, the same way the receiver saves it.
						postObjectList.remove(delePosition);
						PostObjectCatch postObjectCatch = new PostObjectCatch();
						postObjectCatch.setPostObjects(postObjectList);
						FileUtilsFactory
								.getFileUtilsInstance()
								.saveObject2File(
										postObjectCatch,
										Constant.DATA_CACHE_PATH
												+ ("MyPostHomeCatch" + userId).hashCode());
						if (postObjectList.size() == 0) {
							postListView.setVisibility(View.GONE);
							noPostLayout.setVisibility(View.VISIBLE);
						} else {
							adapter.notifyDataSetChanged();
						}
					}
				});
	}

	@Override
	public void onCancelBtClick() {

	}

	/**
	 * Blank or whitespace-only text is ignored. Without a signed-in user the sign-in screen opens
	 * instead of sending.
	 */
	private void postComment() {
		String comment = input.getText().toString();
		if (TextUtils.isEmpty(comment.trim())) {
			return;
		}
		if (user == null) {
			user = UserUtilsFactory.getUserUtilsInstance(this).getUser();
		}
		if (user == null) {
			login();
		} else {
			// Comments on the post and row that onCommentClick stored in curPostObject and
			// curCommentPosition.
			CarCirclePostUtilsFactory.getCarCirclePostUtilsInstance(this).comment(curPostObject,
					comment, new GetCirclePostListener() {
						@Override
						public void onStart() {
							showLoading();
						}

						@Override
						public void onEnd() {
							stopLoad();
						}

						@Override
						public void onFailure(String strMsg) {
							showMsg(strMsg);
						}

						@Override
						public void onNotifySuccess(String msg) {
							showMsg(msg);
							Intent intent = new Intent();
							intent.setAction("commentAction");
							// 将用户操作的帖子当成数据对象传递出去
							intent.putExtra("data", curPostObject);
							myBroadcast = true;
							sendBroadcast(intent);
							
							// 更新本地的数据
							adapter.updataCommmentView(curCommentPosition, postListView,
									curPostObject);
							// The stored count becomes the count from curPostObject plus one,
							// matching updateComment.
							postObjectList.get(curCommentPosition).setCommNum(
									"" + (Integer.parseInt(curPostObject.getCommNum()) + 1));
							hideSoftInput();
						}
					});
		}
	}

	/**
	 * Hides the comment bar and closes the keyboard, using the input field's window token.
	 */
	private void hideSoftInput() {
		inputLayout.setVisibility(View.GONE);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
	}

	@Override
	public void onRefresh() {
		getData(1);
	}

	@Override
	public void onLoadMore() {
		// Asks for the page after the last one shown. curPage only advances when a non-empty page
		// is displayed.
		getData(curPage + 1);
	}

	/**
	 * Shows how long ago the last page-1 load finished, as text produced by TimeHelper.
	 */
	@Override
	public void setUpdateTime() {
		postListView.setRefreshTime(TimeHelper.fromNow(lastUpdateTime));
	}

	@Override
	public void onSettingClick(PostObject postObject, View v) {

	}

	private int curCommentPosition = -1;
	private PostObject curPostObject;

	/**
	 * Asks the server to set the opposite of the post's current liked state. If the user is not
	 * signed in, the sign-in screen opens instead.
	 */
	@Override
	public void onLikeClick(final PostObject postObject, final int position) {
		curCommentPosition = position;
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
					public void onFailure(String strMsg) {
						super.onFailure(strMsg);
					}

					@Override
					public void onPostNotLogin() {
						super.onPostNotLogin();
						login();
					}

					@Override
					public void onNotifySuccess(String msg) {
						super.onNotifySuccess(msg);
						// On success the change is broadcast with the old state, then the row is
						// updated the same way updateLike does it: a liked post loses one like, an
						// unliked one gains one.
						Intent intent = new Intent();
						intent.setAction("likeAction");
						// 将用户操作的帖子当成数据对象传递出去
						intent.putExtra("data", postObject);
						myBroadcast = true;
						sendBroadcast(intent);
						adapter.updataLikeView(position, postListView, postObject);
						if (postObject.isLiked()) {
							postObjectList.get(position).setLikeNum(
									"" + (Integer.parseInt(postObject.getLikeNum()) - 1));
						} else {
							postObjectList.get(position).setLikeNum(
									"" + (Integer.parseInt(postObject.getLikeNum()) + 1));
						}
						postObjectList.get(position).setLiked(!postObject.isLiked());
					}
				});
	}

	@Override
	public void onCommentClick(PostObject postObject, int position) {
		// Saves the target for postComment, clears the input, addresses the hint to the post's
		// author and brings up the keyboard.
		curCommentPosition = position;
		curPostObject = postObject;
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
		// Opens CarCirclePostDetail with a comment-page link built from the post id, an Android
		// marker and the current userId, which is empty when nobody is signed in.
		String postId = postObject.getId();
		String link = "http://api.carapp.example/apisocial/comment?id=" + postId + "&from=Android"
				+ "&userid=" + userId;
		Intent intent = new Intent(this, CarCirclePostDetail.class);
		intent.putExtra("link", link);
		startActivity(intent);
	}
}
