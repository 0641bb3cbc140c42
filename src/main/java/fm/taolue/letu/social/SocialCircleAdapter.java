/*
 * List adapter for the social feed. Each row shows a post's text, an optional voice clip, one
 * image or a grid of thumbnails, the author, a delete button on the current user's own posts, and
 * its comments. A voice tap runs voiceCommentClick, then listenVoice, then play, or runs download
 * first, which saves the file and then calls play. The engine's onPlay and onStop set
 * listeningPosition, and the download handler sets loadingPosition. Each change calls
 * notifyDataSetChanged, so getView redraws the icon, spinner or animation. Background playback is
 * paused before a clip and resumed when it stops.
 */
package fm.taolue.letu.social;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.Header;

import fm.taolue.letu.R;
import fm.taolue.letu.activity.BaseActivity;
import fm.taolue.letu.adapter.ListAdapter;
import fm.taolue.letu.album.ImagePagerActivity;
import fm.taolue.letu.factory.FileUtilsFactory;
import fm.taolue.letu.media.PlayerStatus;
import fm.taolue.letu.service.PlayerService;
import fm.taolue.letu.util.Constant;
import fm.taolue.letu.util.MyRadioApplication;
import fm.taolue.letu.util.MyRadioHttpClient;
import fm.taolue.letu.util.PublicFunction;
import fm.taolue.letu.voicemedia.PlayerEngine;
import fm.taolue.letu.voicemedia.PlayerEngineImpl;
import fm.taolue.letu.voicemedia.PlayerEngineListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.cylenor.sdk.device.Device;
import org.cylenor.sdk.network.WebUtil;

public class SocialCircleAdapter extends ListAdapter<PostObject> {

	/**
	 * Fired by the comment button with isReply false and a null commentId. Also fired by a tap on
	 * an existing comment, with isReply true and the comment adapter's getParentCommentId.
	 */
	public interface CommentBtnClickListener {
		public void onCommentBtnClick(PostObject post, int postPosition, boolean isReply, String commentId);
	}

	/**
	 * Fired by a row's delete button, which getView shows only when the post's user id equals
	 * userId.
	 */
	public interface DeleteCircleClickListener {	
		public void onDeleteCircleClick(String postId, String userId, int postPosition);
	}
	private ImageLoader imageLoader;

	private CommentBtnClickListener commentBtnClickListener;
	
	private DeleteCircleClickListener deleteCircleClickListener;	
	/**
	 * Current user id. Null hides every delete button, and a value from setUserId takes effect
	 * when rows are next bound.
	 */
	private String userId;	
	
	/**
	 * The engine used for voice clips. play replaces its listener on every call, so only the
	 * latest play's callbacks update this adapter.
	 */
	private PlayerEngine playerEngine;
	
	/**
	 * Row whose clip is playing, or -1. The engine's onPlay sets it and onStop resets it, and
	 * getView uses it to pick the row that animates.
	 */
	private int listeningPosition = -1;
	
	/**
	 * Row whose clip is downloading, or -1. The download handler's onStart sets it and onFinish
	 * resets it, and that row shows the progress bar in place of the voice icon.
	 */
	private int loadingPosition = -1;
	
	/**
	 * True only after this adapter paused the background player, so that onStop resumes it. It
	 * stays false when that player was idle or already pausing.
	 */
	private boolean resumeBackgroundPlayer = false;
	
	private int screenWidth;
	
	private int voiceLayoutMaxWidth;
	
	private int widthPerSecond;
	
	private int contentWidth; // 去除间距后的内容宽度
	
	public SocialCircleAdapter(Context context, List<PostObject> posts, ImageLoader _imageLoader, String _userId) {
		super(context);
		setList(posts);
		this.imageLoader = _imageLoader;		
		this.userId = _userId;
		this.playerEngine = PlayerEngineImpl.getInstance();
		
		screenWidth = Device.getDisplayWidth(context);
		// If 155dp converts to 465px on a 1080px screen, the voice bar is capped at 615px. The
		// 85dp margin then leaves a content width of 1080 minus its pixel value.
		voiceLayoutMaxWidth = screenWidth - PublicFunction.dip2px(context, 155);
		widthPerSecond = PublicFunction.dip2px(context, 10);
		contentWidth = screenWidth - PublicFunction.dip2px(context, 85);
	}
	
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	/**
	 * Stops the engine only while a row is marked as playing. The engine's onStop then clears
	 * listeningPosition and may resume background playback.
	 */
	public void stopPlayVoiceComment() {
		if (listeningPosition != -1 && playerEngine != null) {
			playerEngine.stop();
		}
	}

	public void setCommentBtnClickListener(CommentBtnClickListener _commentBtnClickListener) {
		this.commentBtnClickListener = _commentBtnClickListener;
	}
	public void setDeleteCircleClickListener(DeleteCircleClickListener _deleteCircleClickListener) {
		this.deleteCircleClickListener = _deleteCircleClickListener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row reuses the holder its constructor stored as the view's tag. Each branch
		// below resets visibility because a recycled row keeps its previous post's state.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.social_post_item, null);
			new ViewHolder(convertView);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		String content=getItem(position).getContent();
		if (content==null||content.isEmpty()) {
			holder.contentTV.setVisibility(View.GONE);	
		}else {
			holder.contentTV.setVisibility(View.VISIBLE);
			holder.contentTV.setText(content);	
		}
		
		String voiceUrl = getItem(position).getAudioUrl();
		if (voiceUrl != null && !voiceUrl.isEmpty()) {
			holder.voiceLayout.setVisibility(View.VISIBLE);
			holder.spaceView.setVisibility(View.VISIBLE);
			// The spinner replaces the voice icon while this row downloads. The listening check
			// below can still hide the icon when this row is the one playing.
			if (loadingPosition != -1 && loadingPosition == position) {
				holder.voiceView.setVisibility(View.INVISIBLE);
				holder.loadingBar.setVisibility(View.VISIBLE);
			} else {
				holder.voiceView.setVisibility(View.VISIBLE);
				holder.loadingBar.setVisibility(View.GONE);
			}
			// Only the playing row shows and starts the animation. Every other row stops it, since
			// a recycled view may carry a running animation.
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
			// The duration number is followed by a double quote, e.g. 12 becomes 12".
			holder.durationView.setText(getItem(position).getDuration() + "\"");
			setVoiceLayoutWidth(holder.spaceView, getItem(position).getDuration());
			holder.voiceLayout.setClickable(true);
			// The listener is set on every bind, so a recycled row acts on its current position.
			holder.voiceLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					voiceCommentClick(position);
				}
			});
		} else {
			holder.voiceLayout.setVisibility(View.GONE);
		}
		// One image shows in a single square ImageView. More images go into the GridView.
		final List<String> imagesUrls = ((PostObject) getItem(position)).getImagesUrl();
		if (imagesUrls != null && !imagesUrls.isEmpty()) {
			holder.pics.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.pics.getLayoutParams();
			params.width = contentWidth;
			holder.pic.setVisibility(View.GONE);
			holder.pics.setVisibility(View.VISIBLE);			
			if (imagesUrls.size() == 1) {
				holder.pic.setVisibility(View.VISIBLE);
				holder.pics.setVisibility(View.GONE);
				android.widget.RelativeLayout.LayoutParams p = (android.widget.RelativeLayout.LayoutParams) holder.pic.getLayoutParams();
				// Example: a contentWidth of 825px gives a 550px square.
				p.width = contentWidth*2/3;
				p.height = contentWidth*2/3;
				holder.pic.setLayoutParams(p);
				holder.pic.setMaxWidth(contentWidth);
				holder.pic.setMaxHeight(contentWidth*2);
				final String url = imagesUrls.get(0);
				// Robot posts show the full URL. Otherwise the thumbnail URL puts "_small" before
				// the last dot, e.g. a/b.jpg becomes a/b_small.jpg, so the URL must contain a dot.
				// A tap opens the full-size URL.
				imageLoader.displayImage(getItem(position).isRobot() ? url : url.substring(0, url.lastIndexOf("."))+"_small" + url.substring(url.lastIndexOf(".")), 
						holder.pic, MyRadioApplication.getInstance().getDisplayImageOptions());
				holder.pic.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String[] imageUrls= {url};
						Intent intent = new Intent(context, ImagePagerActivity.class);					
						intent.putExtra("image_urls", imageUrls);
						intent.putExtra("image_index", 0);
						((BaseActivity) context).nativeStartActivity(intent);						
					}
				});
			} else {
				// Four images make a 2x2 grid two thirds wide. Any other count above one uses 3
				// columns a third wide, e.g. 5 images fill 3 then 2.
				if (imagesUrls.size()==4) {
					holder.pics.setNumColumns(2);
					holder.pics.setColumnWidth(contentWidth/3);
					params.width = contentWidth*2/3;
				}else {
					holder.pics.setNumColumns(3);
					holder.pics.setColumnWidth(contentWidth/3);
				}			

				holder.pics.setLayoutParams(params);				
				List<String> thumbs = new ArrayList<String>();
				// Robot posts use the URLs as they are. Others get the same _small thumbnail URLs
				// as the single-image case.
				if (getItem(position).isRobot()) {
					thumbs = imagesUrls;
				} else {
					for (String url : imagesUrls) {
						String thumbUrl = url.substring(0, url.lastIndexOf(".")) + "_small" + 
								url.substring(url.lastIndexOf("."));
						thumbs.add(thumbUrl);
					}
				}
				// Receives the thumbnail and full URL lists in the same order.
				SocialImageAdapter adapter = new SocialImageAdapter(context, thumbs, 
						imagesUrls, imageLoader,contentWidth,true);
				holder.pics.setAdapter(adapter);
			}
		} else {
			holder.pic.setVisibility(View.GONE);
			holder.pics.setVisibility(View.GONE);
		}
		String coverUrl = getItem(position).getUserAvatar();
		// An empty avatar URL still calls displayImage, with null, so every bind updates the
		// ImageView.
		if (!TextUtils.isEmpty(coverUrl)) {
			imageLoader.displayImage(coverUrl, holder.userAvatar,
					MyRadioApplication.getInstance().getDisplayImageOptions(), null);
		} else {
			imageLoader.displayImage(null, holder.userAvatar, MyRadioApplication.getInstance().getDisplayImageOptions(), null);
		}
		holder.userName.setText(getItem(position).getUserName());
		// Any gender value other than "m" shows the girl icon.
		if (getItem(position).getUserGender().equals("m")) {
			holder.userGender.setImageResource(R.drawable.icon_boy);
		} else {
			holder.userGender.setImageResource(R.drawable.icon_girl);
		}
		holder.postTime.setText(getItem(position).getTime());
		
		// The click hands back the post id, userId and this row's position.
		if(userId!=null&&getItem(position).getUserId().equals(userId)){
			holder.delete.setVisibility(View.VISIBLE);
			holder.delete.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					deleteCircleClickListener.onDeleteCircleClick(getItem(position).getId(),userId,position);					
				}
			});
		}else {
			holder.delete.setVisibility(View.GONE);
		}
		// A null or empty comment list hides the block. Otherwise a new SocialCommentAdapter is
		// built for this post on every bind.
		if (((PostObject) getItem(position)).getComments() == null ||
				((PostObject) getItem(position)).getComments().size() <= 0) {
			holder.commentLayout.setVisibility(View.GONE);
		} else {
			holder.commentLayout.setVisibility(View.VISIBLE);
			final SocialCommentAdapter adapter = new SocialCommentAdapter(context, 
					getItem(position).getId(), ((PostObject) getItem(position)).getComments());
			holder.commentListView.setAdapter(adapter);
			// Sets the ListView's height to the summed height of all its comment rows.
			setPullLvHeight(holder.commentListView, adapter, contentWidth);
			// A tap passes the tapped comment, this row's position, isReply true and the post id
			// held by the comment adapter.
			holder.commentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
					commentBtnClickListener.onCommentBtnClick((PostObject)adapter.getItem(pos), 
							position, true, adapter.getParentCommentId());
				}
			});
		}
		holder.commentBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				commentBtnClickListener.onCommentBtnClick(getItem(position), position, false, null);
			}
		});
		return convertView;
	}
	
	/**
	 * Durations of 1 or 2 count as 3, and the width is capped at voiceLayoutMaxWidth. Zero or
	 * negative durations leave the spacer untouched. Example: 20 seconds at 30px per second gives
	 * 600px, which is under a 615px cap.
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
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
			spaceView.setLayoutParams(params);
		}
	}
	
	/**
	 * Tapping the row that is playing stops it. A tap when nothing plays, or on another row, goes
	 * to listenVoice for that row.
	 */
	private void voiceCommentClick(int position) {
		if (listeningPosition == -1) {
			listenVoice(position);
		} else if (listeningPosition == position) {
			stopPlay();
		} else {
			listenVoice(position);
		}		
	}
	
	/**
	 * Plays at once when fileIsExists reports the audio URL as an existing file, and downloads
	 * first otherwise.
	 */
	private void listenVoice(int position) {
		String audioPath = getItem(position).getAudioUrl();
		if (FileUtilsFactory.getFileUtilsInstance().fileIsExists(audioPath)) {	
			play(position);
		} else {
			download(position);
		}
	}
	
	private void stopPlay() {
		if (playerEngine != null) {
			playerEngine.stop();
		}
	}
	
	/**
	 * Pauses the background player unless it is already pausing. It then installs a listener that
	 * tracks listeningPosition and plays the post's audio URL.
	 */
	private void play(int position) {
		if (MyRadioApplication.getInstance().isPlaying()) {
			PlayerStatus status = MyRadioApplication.getInstance().getPlayerStatus();
			if (status != PlayerStatus.PAUSING) {
				pauseBackgroundPlayer();
			}
		}
		if (playerEngine == null) {
			playerEngine = PlayerEngineImpl.getInstance();
		}
		playerEngine.setListener(new PlayerEngineListener() {			
			@Override
			public void onStreamError() {
				PublicFunction.showMsg(context, "发生错误");
			}
			
			@Override
			public void onStop() {
				// Clears the playing row and resumes the background player only if play paused it.
				listeningPosition = -1;
				notifyDataSetChanged();
				if (resumeBackgroundPlayer) {
					resumeBackgroundPlayer();
				}
			}
			
			@Override
			public void onPlay() {
				listeningPosition = position;
				notifyDataSetChanged();
			}
		});
		playerEngine.play(getItem(position).getAudioUrl());
	}
	
	/**
	 * Records that this adapter paused playback, then sends a "pause" action to PlayerService.
	 */
	private void pauseBackgroundPlayer() {
		resumeBackgroundPlayer = true;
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
	
	/**
	 * With no network it only shows a message. Otherwise it copies the fetched file to
	 * Constant.VOICE_PATH under the URL's last path segment, e.g. .../a/clip.amr saves as
	 * clip.amr, and plays once saving succeeds.
	 */
	private void download(final int position) {
		if (!WebUtil.isConnected(context)) {
			PublicFunction.showMsg(context, "没有可用的网络连接");
		} else {
			String audioUrl = getItem(position).getAudioUrl();
			if (!TextUtils.isEmpty(audioUrl)) {
				MyRadioHttpClient.get(audioUrl, null, new FileAsyncHttpResponseHandler(context) {
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
						PublicFunction.showMsg(context, "加载音频时发生错误");
					}
		
					@Override
					public void onSuccess(int statusCode, Header[] headers, File file) {
						
						// Only status 200 is saved. Any other success status just clears the
						// spinner through onFinish.
						if (statusCode == 200) {
							String targetFilePath = Constant.VOICE_PATH + audioUrl.substring(audioUrl.lastIndexOf("/") + 1);
							if(FileUtilsFactory.getFileUtilsInstance().saveFile(file, targetFilePath, false)){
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
	
	/**
	 * Builds each comment row through getView, with 5px left padding and 17sp text, and measures
	 * it within width. It sums the heights plus one divider between rows, e.g. three 40px rows
	 * with 1px dividers give 122px.
	 */
	private void setPullLvHeight(ListView pull, SocialCommentAdapter adapter, int width) {
		int totalHeight = 0;
		final int len = adapter.getCount();
		for (int i = 0; i < len; i++) {
			View listItem = adapter.getView(i, null, pull);
			final TextView tv = (TextView)listItem;
			tv.setPadding(5, 0, 0, 0);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,17);
			int widthMeasureSpec  = View.MeasureSpec.makeMeasureSpec(width, 
					View.MeasureSpec.AT_MOST);
			int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,  
					View.MeasureSpec.UNSPECIFIED);
			tv.measure(widthMeasureSpec, heightMeasureSpec); 
			totalHeight += tv.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = pull.getLayoutParams();
		params.height = totalHeight + (pull.getDividerHeight() * (pull.getCount() - 1));	
		pull.setLayoutParams(params);
	}

	/**
	 * Holds one row's views and stores itself as the row's tag. playAnimationView's background
	 * must be an AnimationDrawable, or the cast fails.
	 */
	public static class ViewHolder {
		ImageView userAvatar;
		TextView userName;
		ImageView userGender;
		TextView contentTV;
		ImageView pic;
		GridView pics;
		TextView postTime;
		ImageView commentBtn;
		LinearLayout commentLayout;
		ListView commentListView;
		RelativeLayout voiceLayout;
		ImageView voiceView;
		TextView durationView;
		View spaceView;
		ProgressBar loadingBar;
		ImageView playAnimationView;
		AnimationDrawable animationDrawable;	
		TextView delete;
		public ListView getListView() {
			return commentListView;
		}

		public ViewHolder(View view) {
			userAvatar = (ImageView) view.findViewById(R.id.userAvatar);
			userName = (TextView) view.findViewById(R.id.userName);
			userGender = (ImageView) view.findViewById(R.id.userGender);
			contentTV = (TextView) view.findViewById(R.id.contentTV);
			pic = (ImageView) view.findViewById(R.id.pic);
			pics = (GridView) view.findViewById(R.id.pics);
			postTime = (TextView) view.findViewById(R.id.postTime);
			commentBtn = (ImageView) view.findViewById(R.id.commentBtn);
			commentLayout = (LinearLayout) view.findViewById(R.id.commentLayout);
			commentListView = (ListView) view.findViewById(R.id.commentListView);
			voiceLayout = (RelativeLayout) view.findViewById(R.id.voiceLayout);
			voiceView = (ImageView) view.findViewById(R.id.voiceView);
			durationView = (TextView) view.findViewById(R.id.durationView);
			spaceView = (View) view.findViewById(R.id.spaceView);
			loadingBar = (ProgressBar) view.findViewById(R.id.loadingBar);
			playAnimationView = (ImageView) view.findViewById(R.id.playAnimationView);
			animationDrawable = (AnimationDrawable) playAnimationView.getBackground();
			delete = (TextView) view.findViewById(R.id.delete);
			view.setTag(this);
		}
	}

}
