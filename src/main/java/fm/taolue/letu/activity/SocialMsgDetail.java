/*
 * Shows one social post with its comments and lets the user reply to it or to a comment. onCreate
 * builds the views, reads the post and its id from the launching intent, then fetches the post by
 * id; the first returned item becomes mainPostObject and fills the list through
 * SocialCircleAdapter. A comment button in a row calls back into onCommentBtnClick, which opens
 * the input and records the reply target, and the send button then publishes the reply to that
 * target under the main post. On success the new comment is added to the main post's comments and
 * the nested comment list in the first row is rebuilt.
 */
package fm.taolue.letu.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import fm.taolue.letu.R;
import fm.taolue.letu.factory.UserUtilsFactory;
import fm.taolue.letu.social.GetSocialPostListener;
import fm.taolue.letu.social.PostObject;
import fm.taolue.letu.social.SocialCircleAdapter;
import fm.taolue.letu.social.SocialCommentAdapter;
import fm.taolue.letu.social.SocialPostUtilsFactory;
import fm.taolue.letu.user.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 版友圈单条信息详情页
 */
public class SocialMsgDetail extends BaseActivity implements View.OnClickListener,
		SocialCircleAdapter.CommentBtnClickListener {
	private ImageView backBt;
	private ListView listView;
	private LinearLayout inputLayout;
	private EditText input;
	private Button commentBtn;

	private SocialCircleAdapter adapter;

	private PostObject curPostObject;// 当前选中的PostObject实例，该实例可能是帖子，也可能是评论
	private PostObject mainPostObject;// 记录主帖，用于更新对应评论

    /**
     * Received with each comment-button callback and forwarded unchanged to publishComment along
     * with curPostObject.
     */
    private boolean tarStatus = false;

	private User user;

	private List<PostObject> singlePostObject = new ArrayList<PostObject>();

	private String dynId;// 传递过来的关联ID，用来获取对应的详情

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.social_msg_detail);
		initUI();
		getBundleData();
		getData();
	}

	@SuppressLint("ClickableViewAccessibility")
	private void initUI() {
		backBt = (ImageView) findViewById(R.id.backBt);
		backBt.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.listView);
		// 监听列表触摸事件，触摸列表时隐藏软键盘
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				hideSoftInput(false);
				// Returning false lets the list still scroll and handle taps after the keyboard is
				// hidden; the typed text is kept.
				return false;
			}
		});

		inputLayout = (LinearLayout) findViewById(R.id.inputLayout);
		input = (EditText) findViewById(R.id.contentView);
		input.clearFocus();
		commentBtn = (Button) findViewById(R.id.commentBtn);
		commentBtn.setOnClickListener(this);
	}

	/**
	 * Expects the launching intent to carry extras; postObject seeds curPostObject so a reply can
	 * target the post before any comment button is tapped, and dynId is the id getData fetches.
	 */
	private void getBundleData() {
		Bundle bundle = getIntent().getExtras();
		curPostObject = (PostObject) bundle.getSerializable("postObject");
		dynId = bundle.getString("dynId");
		
	}

	private void getData() {
		SocialPostUtilsFactory.getSocialPostUtilsInstance(this).getSingleCircle(dynId, new GetSocialPostListener() {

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
			public void onGetPostSuccess(List<PostObject> postObjects) {
				displayData(postObjects);
			}

		});
	}

	private void displayData(List<PostObject> postObjects) {
		if (postObjects != null && postObjects.size() != 0) {
			// Only the first item is treated as the main post; replies are published under its id
			// and new comments are appended to its list.
			mainPostObject = postObjects.get(0);
			// 显示数据
			if (user == null) {
				user = UserUtilsFactory.getUserUtilsInstance(this).getUser();
			}
			String curUserId = null;
			if (user != null) {
				curUserId = user.getMemberId();
			}
			adapter = new SocialCircleAdapter(this, postObjects, imageLoader, curUserId);
			adapter.setCommentBtnClickListener(this);
			listView.setAdapter(adapter);
		} else {
			showMsg("网络请求失败，请检查网络状况~");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// 隐藏SoftInput
    private void hideSoftInput(boolean clearInputContent) {
        if (clearInputContent) {
            input.setText("");
            input.setHint("评论");
        }
        // 隐藏键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.backBt:
			finishActivity();
			break;
		case R.id.commentBtn:
			postComment();
			break;
		}
	}

	/**
	 * 评论按钮回调，目前单条帖子页面，通过输入框进行回复，所以弹出输入框
	 */
	@Override
    public void onCommentBtnClick(PostObject postObject, int position, boolean tarStatus, String parentCmtId) {
        // 显示输入框，弹出软键盘
        inputLayout.setVisibility(View.VISIBLE);
        input.setText("");
        input.requestFocus();
		input.setHint("回复 " + postObject.getUserName());
		// 开启输入法
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Called right after requestFocus, so the keyboard opens for the focused input.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        // Later replies go to this post or comment until another comment button is tapped.
        curPostObject = postObject;
        this.tarStatus = tarStatus;
    }

	/**
	 * 将某条评论发送出去
	 */
	private void postComment() {
		String content = input.getText().toString();
		// Whitespace-only input such as three spaces trims to empty and is dropped silently;
		// otherwise the untrimmed text is sent.
		if(TextUtils.isEmpty(content.trim())){
			// 帖子内容不能为空
			return;
		}
		
		// 调用Api发送评论
		if (user == null) {
			user = UserUtilsFactory.getUserUtilsInstance(this).getUser();
		}
		if (curPostObject != null) {
			SocialPostUtilsFactory.getSocialPostUtilsInstance(this).publishComment(curPostObject, user, content, tarStatus, mainPostObject.getId(), new GetSocialPostListener() {
				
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
				public void onPublishCommentSuccess(PostObject postObject) {
					// 重新显示评论列表
					publishCommentSuccess(postObject);
				}
			});
		}
	}

    /**
     * 发布评论回调
     *
     * @param postObject 此处返回的postObject对象为最新的评论对象
     */
	private void publishCommentSuccess(PostObject postObject) {
		// 更新对应评论，获得对应的评论ListView
		List<PostObject> list = mainPostObject.getComments();
		// With no comments yet, a new one-element list holding the new comment backs the adapter;
		// otherwise the comment is appended to the post's own list.
		if (list == null) {
			list = new ArrayList<PostObject>();
			list.add(postObject);
		}else {
			list.add(postObject);
		}
		SocialCommentAdapter commentAdapter = new SocialCommentAdapter(SocialMsgDetail.this, mainPostObject.getId(), list);
		// A child index is the adapter position minus the first visible position, so position 0
		// maps to child 0 while the list is scrolled to the top.
		View row = listView.getChildAt(0 - listView.getFirstVisiblePosition());
		// Passing the existing row as the convert view gets a row back whose ViewHolder tag holds
		// the nested list, which then receives the new comment adapter.
		SocialCircleAdapter.ViewHolder holder = (SocialCircleAdapter.ViewHolder) adapter.getView(0,
				row, listView).getTag();
		holder.getListView().setAdapter(commentAdapter);

		// True clears the sent text and restores the plain hint, undoing the reply hint set in
		// onCommentBtnClick.
		hideSoftInput(true);
	}


}
