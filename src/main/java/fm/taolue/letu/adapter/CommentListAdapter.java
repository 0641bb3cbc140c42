/*
 * Renders a list of comments, each either text or voice, and plays voice comments through a shared
 * player engine, downloading the audio first when no local file exists. Two row indices hold the
 * state: listeningPosition marks the row whose voice is playing and loadingPosition marks the row
 * whose audio is downloading, with -1 meaning none. The player callbacks and download callbacks
 * update these indices and call notifyDataSetChanged, so getView redraws the play animation or
 * spinner. Starting a voice comment while background playback runs pauses PlayerService and flags
 * it to resume when the voice stops.
 */
package fm.taolue.letu.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.Header;

import fm.taolue.letu.R;
import fm.taolue.letu.comment.Comment;
import fm.taolue.letu.factory.FileUtilsFactory;
import fm.taolue.letu.factory.UserUtilsFactory;
import fm.taolue.letu.media.PlayerStatus;
import fm.taolue.letu.service.PlayerService;
import fm.taolue.letu.user.User;
import fm.taolue.letu.util.Constant;
import fm.taolue.letu.util.MyRadioApplication;
import fm.taolue.letu.util.MyRadioHttpClient;
import fm.taolue.letu.util.PublicFunction;
import fm.taolue.letu.voicemedia.PlayerEngine;
import fm.taolue.letu.voicemedia.PlayerEngineImpl;
import fm.taolue.letu.voicemedia.PlayerEngineListener;

import java.io.File;
import java.util.List;

import org.cylenor.sdk.device.Device;
import org.cylenor.sdk.network.WebUtil;

/**
 * 频道评论用户名，评论时间，评论内容
 *
 */
public class CommentListAdapter extends ListAdapter<Comment> {

	/**
	 * Singleton engine shared with any other user of PlayerEngineImpl; play() fetches it again if
	 * it is null.
	 */
	private PlayerEngine playerEngine;
	/**
	 * Set only by the engine's onPlay and onStop callbacks, not by the click handler itself.
	 */
	private int listeningPosition = -1;
	/**
	 * Set in the download's onStart and cleared in onFinish, which runs after both success and
	 * failure.
	 */
	private int loadingPosition = -1;
	private ImageLoader imageLoader;
	private int voiceLayoutMaxWidth;// 语音内容框最大宽度
	private int widthPerSecond;// 每秒对应的宽度
	/**
	 * Set true only by pauseBackgroundPlayer and cleared by resumeBackgroundPlayer, so the service
	 * is resumed only if this adapter paused it.
	 */
	private boolean resumeBackgroundPlayer = false;// 播放语音后，恢复后台播放
	private User user;

	public CommentListAdapter(Context context, List<Comment> items,
			ImageLoader imageLoader) {
		super(context);

		setList(items);
		this.imageLoader = imageLoader;
		user = UserUtilsFactory.getUserUtilsInstance(context).getUser();
		playerEngine = PlayerEngineImpl.getInstance();

		int screenWidth = Device.getDisplayWidth(context);
		voiceLayoutMaxWidth = screenWidth - PublicFunction.dip2px(context, 155.0F);
		widthPerSecond = PublicFunction.dip2px(context, 10.0F);
	}

	/**
	 * Acts only while a row is playing; the engine's onStop callback then resets listeningPosition
	 * and may resume background playback.
	 */
	public void stopPlayVoiceComment() {
		if (listeningPosition != -1) {
			if (playerEngine != null) {
				playerEngine.stop();
			}
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// The ViewHolder constructor stores itself as the view's tag, so the getTag below works
		// for both fresh and recycled rows.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.comment_list_item, null);
			new ViewHolder(convertView);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();

		holder.nameView.setText(getItem(position).getUserName());
		holder.timeView.setText(getItem(position).getTime());

		// Both branches set every visibility because recycled rows may still carry a previous
		// row's text or voice state.
		if (getItem(position).getCommentType() == Comment.CommentType.TEXT) {
			holder.contentView.setVisibility(View.VISIBLE);
			holder.contentView.setText(getItem(position).getContent());

			// 语音相关控件隐藏
			holder.durationView.setVisibility(View.GONE);
			holder.voiceView.setVisibility(View.GONE);
			holder.spaceView.setVisibility(View.GONE);
			holder.playAnimationView.setVisibility(View.GONE);
			holder.loadingBar.setVisibility(View.GONE);

			// Clearing clickability stops a listener left on a recycled voice row from firing for
			// a text comment.
			holder.contentLayout.setClickable(false);
		} else {
			// 内容控件隐藏
			holder.contentView.setVisibility(View.GONE);

			// 语音相关控件显示
			holder.durationView.setVisibility(View.VISIBLE);
			holder.voiceView.setVisibility(View.VISIBLE);
			holder.spaceView.setVisibility(View.VISIBLE);

			// The downloading row shows the spinner in place of the voice icon.
			if (loadingPosition != -1 && loadingPosition == position) {
				holder.voiceView.setVisibility(View.INVISIBLE);
				holder.loadingBar.setVisibility(View.VISIBLE);
			} else {
				holder.voiceView.setVisibility(View.VISIBLE);
				holder.loadingBar.setVisibility(View.GONE);
			}

			// Only the playing row runs the animation; other rows stop any animation left over
			// from recycling.
			if (listeningPosition != -1) {
				if (listeningPosition != position) {
					holder.voiceView.setVisibility(View.VISIBLE);
					holder.animationDrawable.stop();
					holder.playAnimationView.setVisibility(View.GONE);
				} else {
					holder.voiceView.setVisibility(View.INVISIBLE);
					holder.playAnimationView.setVisibility(View.VISIBLE);
					holder.animationDrawable.start();
				}
			} else {
				holder.animationDrawable.stop();
				holder.playAnimationView.setVisibility(View.GONE);
				holder.voiceView.setVisibility(View.VISIBLE);
			}
			// Duration is shown in seconds with a trailing double quote, so 12 becomes 12".
			holder.durationView.setText(getItem(position).getDuration() + "\"");
			setVoiceLayoutWidth(holder.spaceView, getItem(position)
					.getDuration());

			holder.contentLayout.setClickable(true);
			holder.contentLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					voiceCommentClick(position);
				}
			});
		}

		// Comments whose user id equals the logged-in member id get the dialog_me bubble; with no
		// user, every comment uses dialog_others.
		if (user != null
				&& user.getMemberId().equals(getItem(position).getUserId())) {
			holder.contentLayout.setBackgroundResource(R.drawable.dialog_me);
		} else {
			holder.contentLayout.setBackgroundResource(R.drawable.dialog_others);
		}

		String photoUrl = getItem(position).getUserPhotoUrl();
		if (!TextUtils.isEmpty(photoUrl)) {
			imageLoader.displayImage(photoUrl, holder.userPhotoView,
					MyRadioApplication.getInstance().getDisplayImageOptions());
		}

		return convertView;
	}

	/**
	 * Caches child views per row; animationDrawable is the play view's background cast, so the
	 * layout must give that view an animation-list background.
	 */
	static class ViewHolder {
		ImageView userPhotoView;
		TextView nameView;
		TextView timeView;
		TextView contentView;
		ImageView voiceView;
		TextView durationView;
		RelativeLayout contentLayout;
		View spaceView;
		ProgressBar loadingBar;
		ImageView playAnimationView;
		AnimationDrawable animationDrawable;

		public ViewHolder(View convertView) {
			userPhotoView = (ImageView) convertView
					.findViewById(R.id.userPhotoView);
			nameView = (TextView) convertView.findViewById(R.id.nameView);
			timeView = (TextView) convertView.findViewById(R.id.timeView);
			contentView = (TextView) convertView.findViewById(R.id.contentView);
			voiceView = (ImageView) convertView.findViewById(R.id.voiceView);
			durationView = (TextView) convertView
					.findViewById(R.id.durationView);
			contentLayout = (RelativeLayout) convertView
					.findViewById(R.id.contentLayout);
			spaceView = (View) convertView.findViewById(R.id.spaceView);
			loadingBar = (ProgressBar) convertView
					.findViewById(R.id.loadingBar);
			playAnimationView = (ImageView) convertView
					.findViewById(R.id.playAnimationView);
			animationDrawable = (AnimationDrawable) playAnimationView
					.getBackground();

			convertView.setTag(this);
		}
	}

	/**
	 * Durations of zero or less leave the width as it was. Example with widthPerSecond at 30px: a
	 * 2-second clip is raised to 3 and gets 90px, and a 40-second clip gets 1200px, cut to
	 * voiceLayoutMaxWidth if that is smaller.
	 */
	private void setVoiceLayoutWidth(View spaceView, int duration) {
		if (duration > 0) {
			if (duration < 3) {
				duration = 3;
			}
			int width = widthPerSecond * duration;
			if (width > voiceLayoutMaxWidth) {
				width = voiceLayoutMaxWidth;
			}
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
			spaceView.setLayoutParams(params);
		}
	}

	/**
	 * 语音点击事件
	 * 
	 * @param position
	 */
	private void voiceCommentClick(final int position) {
		// Tapping the playing row stops it; tapping any other voice row starts that row.
		if (listeningPosition == -1) {
			listenVoice(position);
		} else if (listeningPosition == position) {
			stopPlay();
		} else {
			listenVoice(position);
		}
	}

	private void stopPlay() {
		if (playerEngine != null) {
			playerEngine.stop();
		}
	}

	/**
	 * A local audio file is played at once; otherwise it is fetched first and played after saving.
	 */
	private void listenVoice(final int position) {
		String audioPath = getItem(position).getAudioPath();
		boolean isExits = FileUtilsFactory.getFileUtilsInstance().fileIsExists(
				audioPath);
		if (isExits) {
			play(position);
		} else {
			download(position);
		}
	}

	private void play(final int position) {
		// Background playback that is already pausing is left alone, so the resume flag is set
		// only when this call does the pausing.
		if (MyRadioApplication.getInstance().isPlaying()) {
			PlayerStatus status = MyRadioApplication.getInstance()
					.getPlayerStatus();
			if (status == PlayerStatus.PAUSING) {
				// Do Nothing
			} else {
				pauseBackgroundPlayer();
			}
		}

		if (playerEngine == null) {
			playerEngine = PlayerEngineImpl.getInstance();
		}
		// The listener is replaced on every play, so its callbacks always refer to the most
		// recently started row.
		playerEngine.setListener(new PlayerEngineListener() {

			@Override
			public void onPlay() {
				listeningPosition = position;
				notifyDataSetChanged();
			}

			@Override
			public void onStop() {
				listeningPosition = -1;
				notifyDataSetChanged();
				if (resumeBackgroundPlayer) {
					resumeBackgroundPlayer();
				}
			}

			@Override
			public void onStreamError() {
				// Errors only show a message; listeningPosition changes only through onPlay and
				// onStop.
				PublicFunction.showMsg(context, "发生错误");
			}
		});
		playerEngine.play(getItem(position).getAudioPath());
	}

	private void pauseBackgroundPlayer() {
		resumeBackgroundPlayer = true;
		// PlayerService receives the command through the intent action string.
		Intent intent = new Intent(context, PlayerService.class);
		intent.setAction("pause");
		context.startService(intent);
	}

	private void resumeBackgroundPlayer() {
		resumeBackgroundPlayer = false;
		Intent intent = new Intent(context, PlayerService.class);
		intent.setAction("resume");
		context.startService(intent);
	}

	private void download(final int position) {
		// Without a connection nothing is requested, so the row never enters the loading state.
		if (!WebUtil.isConnected(context)) {
			PublicFunction.showMsg(context, "没有可用的网络连接");
			return;
		}

		final String audioUrl = getItem(position).getAudioUrl();
		if (!TextUtils.isEmpty(audioUrl)) {
			
			MyRadioHttpClient.get(audioUrl, null,
					new FileAsyncHttpResponseHandler(context) {

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, File file) {
							PublicFunction.showMsg(context, "加载音频时发生错误");
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								File file) {
							// The file is stored under VOICE_PATH with the URL's last path segment
							// as its name, so ".../a/123.amr" becomes VOICE_PATH + "123.amr";
							// playback starts only if the save succeeds.
							if (statusCode == 200) {
								String targetFilePath = Constant.VOICE_PATH
										+ audioUrl.substring(audioUrl
												.lastIndexOf("/") + 1);
								boolean isSuccess = FileUtilsFactory
										.getFileUtilsInstance().saveFile(file,
												targetFilePath, false);
								if (isSuccess) {
									play(position);
								}
							}
						}

						@Override
						public void onFinish() {
							super.onFinish();

							loadingPosition = -1;
							notifyDataSetChanged();
						}

						@Override
						public void onStart() {
							super.onStart();

							loadingPosition = position;
							notifyDataSetChanged();
						}
					});
		}
	}
}
