/*
 * Loads the latest text comments for a discussion id and shows them one at a time, rotating every
 * 5 seconds when there is more than one. getCommentData starts the request through
 * CommentUtilsFactory, and its callbacks share isLoading, loadingDiscussionId and commentList with
 * the rotation Runnable posted on the Handler. Tapping the widget opens the Discussion activity
 * for the current id. destroy removes pending posts so the rotation stops.
 */
package fm.taolue.letu.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import fm.taolue.letu.R;
import fm.taolue.letu.activity.Discussion;
import fm.taolue.letu.comment.Comment;
import fm.taolue.letu.comment.GetListListener;
import fm.taolue.letu.comment.Source;
import fm.taolue.letu.factory.CommentUtilsFactory;
import fm.taolue.letu.util.MyRadioApplication;
import fm.taolue.letu.util.PublicFunction;

import java.util.List;

public class CommentView extends RelativeLayout implements View.OnClickListener{
	private Context context;
	// view
	private RelativeLayout parentLayout;//整个布局
	private RelativeLayout commentContentLayout;// 评论内容容器 方便设置透明度显示加载完成数据内容
	private ImageView userPhotoView;
	private TextView contentView;
	private TextView userNameView;
	private LinearLayout loadingLayout;// 加载动画
	// loading state
	private boolean isLoading;
	private int loadingDiscussionId;// 当前加载的评论id
	// data
	private List<Comment> commentList;
	// tool
	private ImageLoader imageLoader = ImageLoader.getInstance();

	private int currentCommentPosition = 0;// 当前显示的评论的position
	private Handler handler = new Handler();

	/**
	 * Advances with wrap-around (3 comments: 0, 1, 2, 0) and reposts itself. It runs until onStart
	 * of a new load or destroy removes it, and it reads commentList afresh on each run.
	 */
	private Runnable setCommentRunnable = new Runnable() {

		@Override
		public void run() {
			currentCommentPosition ++;
			if (currentCommentPosition >= commentList.size()) {
				currentCommentPosition = 0;
			}
			String userName = commentList.get(currentCommentPosition).getUserName();
			String userPhotoUrl = commentList.get(currentCommentPosition).getUserPhotoUrl();
			String content = commentList.get(currentCommentPosition).getContent();
			setCommentInfo(userName, userPhotoUrl, content);

			handler.postDelayed(setCommentRunnable, 5000);
		}
	};

	private Source source;


	public CommentView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		LayoutInflater.from(context).inflate(R.layout.comment_widget, this, true);
		parentLayout = (RelativeLayout) findViewById(R.id.parentLayout);
		parentLayout.setOnClickListener(this);
		commentContentLayout = (RelativeLayout) findViewById(R.id.commentContentLayout);
		userPhotoView = (ImageView) findViewById(R.id.userPhotoView);
		userNameView = (TextView) findViewById(R.id.userNameView);
		contentView = (TextView) findViewById(R.id.commentContentView);
		loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
	}

	public void setSource(Source source) {
		this.source = source;
	}

	/**
	 * Example: a load for id 5 is running and id 7 is requested, so this call only records 7. The
	 * success for 5 skips display because the ids differ, and onFinish then loads 7.
	 */
	public void getCommentData(final int discussionId) {
		// The new id is recorded first, so a request in flight reloads it in onFinish.
		loadingDiscussionId = discussionId;
		if (isLoading) {// 如果正在加载中则返回
			return;
		}
		CommentUtilsFactory.getCommentUtilsInstance(context).getLatestTextList(discussionId, source, new GetListListener() {

			@Override
			public void onStart() {
				// 去除上次轮用线程
				handler.removeCallbacks(setCommentRunnable);

				// The old list is dropped and the content hidden while the loading animation
				// shows.
				commentList = null;
				isLoading = true;
				commentContentLayout.setVisibility(INVISIBLE);
				loadingLayout.setVisibility(VISIBLE);
			}

			@Override
			public void onFinish() {
				// The flag is cleared before any reload, or the isLoading guard would reject the
				// recursive call.
				isLoading = false;
				loadingLayout.setVisibility(GONE);
				// If the recorded id differs from this request's id, loading is repeated for the
				// recorded id.
				if (loadingDiscussionId != discussionId) {
					getCommentData(loadingDiscussionId);// 内容发生变化，重新加载
				}
			}

			@Override
			public void onFailure(String msg) {
				// Failure only shows the message; it does not make the comment area visible again.
				PublicFunction.showMsg(context, msg);
			}

			@Override
			public void onGetListSuccess(List<Comment> list) {
				// The list is stored even for a stale request, but it is shown only when the ids
				// still match.
				commentList = list;
				// 再次判断id是否相同 相同则显示内容
				if (discussionId == loadingDiscussionId) {
					displayComment(list, discussionId);
				}
			}
		});
	}

	/**
	 * 显示评论
	 */
	private void displayComment(List<Comment> list, int discussionId) {
		commentContentLayout.setVisibility(VISIBLE);
		// A null or empty list shows the default head image, a blank name and a placeholder
		// message.
		if (list == null || list.size() == 0) {
			userPhotoView.setImageResource(R.drawable.icon_head);
			userNameView.setText("");
			contentView.setText("暂无评论，快来抢沙发吧！");
		} else {
			// 加载第一条评论 如果有多条5秒后轮询播放
			if (discussionId == loadingDiscussionId) {
				// The first comment shows at once, and rotation is scheduled only for lists with
				// two or more entries.
				currentCommentPosition = 0;
				String userName = list.get(0).getUserName();
				String userPhotoUrl = list.get(0).getUserPhotoUrl();
				String content = list.get(0).getContent();
				setCommentInfo(userName, userPhotoUrl, content);

				if (list.size() > 1) {
					handler.postDelayed(setCommentRunnable, 5000);
				}
			}
		}
	}

	/**
	 * 设置评论content内容
	 * @param userName
	 * @param userPhotoUrl
	 * @param content
	 */
	private void setCommentInfo(String userName, String userPhotoUrl, String content) {
		// 加载用户头像
		if (!TextUtils.isEmpty(userPhotoUrl)) {
			// A non-empty URL is loaded through ImageLoader with the application's display
			// options; otherwise the default head image is used.
			imageLoader.displayImage(userPhotoUrl, userPhotoView,MyRadioApplication.getInstance().getDisplayImageOptions());
		} else {
			userPhotoView.setImageResource(R.drawable.icon_head);
		}

		userNameView.setText(userName);
		contentView.setText(content);
	}

	private void gotoDiscussion() {
		int discussionSource;
		// TRACK_COMMENT maps to 1; every other source, including an unset one, maps to 2.
		if (source == Source.TRACK_COMMENT) {
			discussionSource = 1;
		} else {
			discussionSource = 2;
		}
		Intent intent = new Intent(context,Discussion.class);
		// This is the most recently requested id, which may differ from the one on screen while a
		// reload is pending.
		intent.putExtra("discussionId", loadingDiscussionId);
		intent.putExtra("discussion_source", discussionSource);
		context.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.parentLayout:
				gotoDiscussion();
				break;
		}
	}

	public void destroy() {
		// A null token removes every pending callback and message on this handler, including the
		// rotation.
		handler.removeCallbacksAndMessages(null);
	}
}
