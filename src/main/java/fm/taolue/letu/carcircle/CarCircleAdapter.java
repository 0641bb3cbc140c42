/*
 * Binds each PostObject to a recycled feed row: getView fills a ViewHolder with text, badges,
 * avatar, either one sized picture or a padded image grid, like and comment counts, and wires taps
 * to listeners the caller sets beforehand. A recycled row keeps whatever the previous post left,
 * so the branches set visibility both ways rather than only showing things. updataLikeView and
 * updataCommmentView patch only a row already on screen, reading the holder stored as its tag.
 * setPullLvHeight sizes a comment list so all its items fit.
 */
package fm.taolue.letu.carcircle;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import fm.taolue.letu.R;
import fm.taolue.letu.adapter.ListAdapter;
import fm.taolue.letu.album.ImagePagerActivity;
import fm.taolue.letu.social.SocialCommentAdapter;
import fm.taolue.letu.social.SocialImageAdapter;
import fm.taolue.letu.util.MyRadioApplication;
import fm.taolue.letu.util.PublicFunction;
import fm.taolue.letu.util.TimeHelper;
import fm.taolue.letu.widget.MyImageButton;
import fm.taolue.letu.widget.StatusButton;

import java.util.List;

import org.cylenor.sdk.device.Device;

public class CarCircleAdapter extends ListAdapter<PostObject> {
	private int listeningPosition = -1;
	private int loadingPosition = -1;
	private ImageLoader imageLoader;
	private String userId;
	private CommentBtnClickListener commentBtnClickListener;
	private CarCircleItemTouchListener carCircleItemTouchListener;
	private DeleteCircleClickListener deleteCircleClickListener;
	private CircleItemClickListner circleItemClickListner;
	/**
	 * Width left for post content, the screen width minus 85 dp converted to pixels; it sizes the
	 * single picture, the grid and its columns.
	 */
	private int contentWidth;
	private int screenWidth;

	public CarCircleAdapter(Context context, List<PostObject> data, ImageLoader imageLoader, String userId) {
		super(context);
		this.setList(data);
		this.imageLoader = imageLoader;
		this.userId = userId;
		screenWidth = Device.getDisplayWidth(context);
		// For example, on a 1080 px screen where 85 dp comes to 255 px, contentWidth is 825.
		contentWidth = screenWidth - PublicFunction.dip2px(context, 85f);

	}

	/**
	 * Affects only rows bound afterwards; it decides whether a row shows delete instead of the
	 * settings button.
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setCommentBtnClickListener(CommentBtnClickListener commentBtnClickListener) {
		this.commentBtnClickListener = commentBtnClickListener;
	}

	public void setCarCircleItemTouchListener(CarCircleItemTouchListener carCircleItemTouchListener) {
		this.carCircleItemTouchListener = carCircleItemTouchListener;

	}

	public void setDeleteCircleClickListener(DeleteCircleClickListener deleteCircleClickListener) {
		this.deleteCircleClickListener = deleteCircleClickListener;

	}

	public void setCircleItemClickListner(CircleItemClickListner circleItemClickListner) {
		this.circleItemClickListner = circleItemClickListner;

	}

	/**
	 * Reuses the holder tagged on convertView when there is one; otherwise inflates a row, and the
	 * ViewHolder constructor tags itself onto it.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.car_circle_post_item, null);
			holder = new ViewHolder(convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final PostObject postObject = getItem(position);
		String content = postObject.getContent();
		if (!TextUtils.isEmpty(content)) {
			// A post whose dynType is "2" shows askFlag and its text is indented by six spaces;
			// any other type hides the flag.
			if (!TextUtils.isEmpty(postObject.getDynType()) && postObject.getDynType().equals("2")) {
				SpannableStringBuilder builder = new SpannableStringBuilder();
				holder.askFlag.setVisibility(View.VISIBLE);
				builder.append("      " + content);
				holder.contentTV.setText(builder);
			} else {
				holder.askFlag.setVisibility(View.GONE);
				holder.contentTV.setText(content);
			}

			holder.contentTV.setVisibility(View.VISIBLE);
		} else {
			holder.askFlag.setVisibility(View.GONE);
			holder.contentTV.setVisibility(View.GONE);
		}
		// The certified and radio-org badges are chosen independently, so a post can show both.
		if (postObject.isCertified()) {
			holder.orangeView.setVisibility(View.VISIBLE);
		} else {
			holder.orangeView.setVisibility(View.GONE);
		}
		if (postObject.isRadioOrg()) {
			holder.blueView.setVisibility(View.VISIBLE);
		} else {
			holder.blueView.setVisibility(View.GONE);
		}

		List<String> imagesUrls = postObject.getImagesUrl();
		if (imagesUrls != null && !imagesUrls.isEmpty()) {
			holder.pics.setVisibility(View.VISIBLE);
			holder.pic.setVisibility(View.GONE);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.pics.getLayoutParams();
			params.width = contentWidth;

			holder.pic.setVisibility(View.GONE);
			holder.pics.setVisibility(View.VISIBLE);

			// A single image goes into the one ImageView, sized from the thumbnail's dimensions;
			// two or more go into the grid.
			if (imagesUrls.size() == 1) {
				holder.pic.setVisibility(View.VISIBLE);
				holder.pics.setVisibility(View.GONE);
				holder.pic.setScaleType(ScaleType.CENTER_CROP);
				RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) holder.pic.getLayoutParams();

				// Missing dimensions, including the literal string "null", fall back to a square
				// two thirds of contentWidth: 550 by 550 when contentWidth is 825.
				if (TextUtils.isEmpty(postObject.getThumbWidth()) || TextUtils.isEmpty(postObject.getThumbHeight()) ||postObject.getThumbWidth().equals("null")||postObject.getThumbHeight().equals("null")) {
					p.width = contentWidth * 2 / 3;
					p.height = contentWidth * 2 / 3;
				} else {
				
					int width = Integer.parseInt(postObject.getThumbWidth());
					int height = Integer.parseInt(postObject.getThumbHeight());
					
					// Tall thumbnails are capped at contentWidth high with width scaled to keep
					// the ratio: contentWidth 825 and a 400x900 thumb give 825 high, 825*400/900 =
					// 366 wide. Others get height 550 and, for 400x300, width 550*400/300 = 733;
					// integer division truncates.
					if ( height> contentWidth) {
						p.height = contentWidth;
						p.width = contentWidth*width/ height;
					} else {
						p.height = contentWidth * 2 / 3;
						p.width = p.height*width/ height ;
					}
				}
				holder.pic.setLayoutParams(p);
				holder.pic.setAdjustViewBounds(true);
				holder.pic.setMaxWidth(contentWidth);
				// With adjustViewBounds these caps keep the shown picture within contentWidth wide
				// and twice that high.
				holder.pic.setMaxHeight(contentWidth*2);

				String url = postObject.getThumbnail();
				imageLoader.displayImage(url, holder.pic, MyRadioApplication.getInstance().getDisplayImageOptions(), new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					}
				});
				// Tapping opens the full-size image, not the thumbnail, as the only page, index 0,
				// of the pager.
				final String fullImageUrl = postObject.getImageUrl();
				holder.pic.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						String[] imageUrls = new String[] { fullImageUrl };
						Intent intent = new Intent(context, ImagePagerActivity.class);
						intent.putExtra("image_urls", imageUrls);
						intent.putExtra("image_index", 0);

						// From Lollipop the picture is shared into the pager by a scene transition
						// named by R.string.photo_transition; this casts context to Activity, so
						// the adapter needs an Activity context on that path.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

							View imageView = holder.pic;
							String transitionName = context.getString(R.string.photo_transition);
							ActivityOptions transitionActivityOptions = ActivityOptions.makeSceneTransitionAnimation((Activity) context, imageView, transitionName);

							context.startActivity(intent, transitionActivityOptions.toBundle());
						} else {
							context.startActivity(intent);
						}
					}
				});

			} else {
				// Pads with empty strings to a multiple of three so grid rows fill: 4 URLs become
				// 6, 5 become 6. The padding goes into the list getImagesUrl returned; once its
				// size is a multiple of three these checks add nothing more.
				if (imagesUrls.size() % 3 == 1) {
					imagesUrls.add("");
					imagesUrls.add("");
				}
				if (imagesUrls.size() % 3 == 2) {
					imagesUrls.add("");
				}
				boolean isMutiPics = true;
				if (imagesUrls.size() == 2) {
					holder.pics.setNumColumns(2);
					holder.pics.setColumnWidth(contentWidth / 3);

					isMutiPics = true;
					params.width = contentWidth * 2 / 3;
				} else {
					// Three columns, each a third of contentWidth, 275 px when contentWidth is
					// 825.
					holder.pics.setNumColumns(3);
					holder.pics.setColumnWidth(contentWidth / 3);

					isMutiPics = true;
				}

				// Applies the width of contentWidth set on params before the single-image check.
				holder.pics.setLayoutParams(params);

				List<String> thumbs;
				if (postObject.isRobot()) {
					// 机器人没有缩略图
					thumbs = imagesUrls;

				} else {
					thumbs = postObject.getThumbnails();
				}

				// Thumbnails are padded by the same rule, so two input lists of equal length stay
				// equal after padding; for robot posts thumbs is the already padded image list and
				// nothing is added.
				if (thumbs.size() % 3 == 1) {
					thumbs.add("");
					thumbs.add("");
				}
				if (thumbs.size() % 3 == 2) {
					thumbs.add("");
				}

				// A new grid adapter is built on every bind, carrying both lists, contentWidth,
				// the post and the current userId.
				SocialImageAdapter adapter = new SocialImageAdapter(context, thumbs, imagesUrls, imageLoader, contentWidth,  isMutiPics,
						postObject, userId);
				holder.pics.setAdapter(adapter);
			}
		} else {
			holder.pic.setVisibility(View.GONE);
			holder.pics.setVisibility(View.GONE);
		}
		String coverUrl = postObject.getUserAvatar();
		if (!TextUtils.isEmpty(coverUrl)) {
			imageLoader.displayImage(coverUrl, holder.userAvatar, MyRadioApplication.getInstance().getDisplayImageOptions(), null);
		} else {
			// An empty avatar still goes through displayImage, with a null URI, so the recycled
			// view is rebound rather than left with the previous row's avatar.
			imageLoader.displayImage(null, holder.userAvatar, MyRadioApplication.getInstance().getDisplayImageOptions(), null);
		}

		// Row, avatar, name, settings, like and comment taps call circleItemClickListner with no
		// null check, so it must be set before rows can be tapped.
		holder.parentLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CarCircleAdapter.this.circleItemClickListner.onCommentDetailClick(postObject);
			}

		});

		// The touch callback is null-checked and returns false, leaving the event unconsumed so
		// the row's click listener still fires.
		holder.parentLayout.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (carCircleItemTouchListener != null) {
					carCircleItemTouchListener.onItemTouchListener();
				}
				return false;
			}
		});

		holder.userAvatar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				circleItemClickListner.onPersonInfoClick(postObject);
			}
		});

		holder.userName.setText(postObject.getUserName());

		holder.userName.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				circleItemClickListner.onPersonInfoClick(postObject);
			}
		});

		holder.postTime.setText(TimeHelper.timeStamp2Date(postObject.getTime(), "MM-dd HH:mm"));

		// Ads show adFlag in place of the settings button.
		if (postObject.isAd()) {
			holder.adFlag.setVisibility(View.VISIBLE);
			holder.settingBt.setVisibility(View.GONE);

		} else {
			holder.adFlag.setVisibility(View.GONE);
			holder.settingBt.setVisibility(View.VISIBLE);
			holder.settingBt.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					circleItemClickListner.onSettingClick(postObject, holder.settingBt);
				}
			});
		}

		// The viewer's own posts, matched on a non-empty userId, show delete and hide settings
		// even for ads; the else branch re-applies the ad rule for settings.
		if (!TextUtils.isEmpty(userId) && postObject.getUserId().equals(userId)) {
			holder.delete.setVisibility(View.VISIBLE);
			holder.delete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Reports the post id, the current userId and the row position;
					// deleteCircleClickListener is called without a null check.
					deleteCircleClickListener.onDeleteCircleClick(postObject.getId(), userId, position);
				}
			});

			holder.settingBt.setVisibility(View.GONE);
		} else {
			holder.delete.setVisibility(View.GONE);
			holder.settingBt.setVisibility(postObject.isAd() ? View.GONE : View.VISIBLE);

		}

		// Liked posts color the count with main_color, others with gray #929292.
		if (postObject.isLiked()) {
			holder.likeBt.setStatus(true);

			holder.likeNumView.setTextColor(context.getResources().getColor(R.color.main_color));
		} else {
			holder.likeBt.setStatus(false);

			holder.likeNumView.setTextColor(Color.parseColor("#929292"));
		}

		holder.likeBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				circleItemClickListner.onLikeClick(postObject, position);

			}
		});

		holder.commentBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				circleItemClickListner.onCommentClick(postObject, position);
			}
		});
		// Counts are the server's strings shown as-is; the comment count text is also a tap target
		// for commenting.
		holder.likeNumView.setText(postObject.getLikeNum());
		holder.commNumView.setText(postObject.getCommNum());
		holder.commNumView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				circleItemClickListner.onCommentClick(postObject, position);
			}
		});

		// The spacer is hidden only on the first row.
		if (position == 0) {
			holder.spaceView.setVisibility(View.GONE);
		} else {
			holder.spaceView.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	/**
	 * Draws the toggled like state on a visible row without rebinding and without changing the
	 * PostObject: a liked post with likeNum "5" is drawn unliked, gray, showing 4; an unliked one
	 * with "5" shows 6 in main_color.
	 */
	public void updataLikeView(int posi, ListView listView, PostObject postObject) {
		// 第一个可见的位置
		int visibleFirstPosi = listView.getFirstVisiblePosition();
		// 最后一个可见的位置
		int visibleLastPosi = listView.getLastVisiblePosition();

		// 可见位置包含头部视图，所以要减去头部数量得到相对的位置
		int headerCounts = listView.getHeaderViewsCount();
		// Example: with one header and first visible position 3, the first data index is 2, so
		// posi 4 maps to child 2.
		visibleFirstPosi = visibleFirstPosi - headerCounts;
		visibleLastPosi = visibleLastPosi - headerCounts;

		// 在看见范围内才更新，不可见的滑动后自动会调用getView方法更新
		if (posi >= visibleFirstPosi && posi <= visibleLastPosi) {
			// 获取indexPosition位置对应的view对象
			View view = listView.getChildAt(posi - visibleFirstPosi);

			// 获取ViewHolder对象

			ViewHolder holder = (ViewHolder) view.getTag();
			// 更新数据
			holder.likeBt.setStatus(!postObject.isLiked());
			if (postObject.isLiked()) {

				holder.likeNumView.setText("" + (Integer.parseInt(postObject.getLikeNum()) - 1));
				holder.likeNumView.setTextColor(Color.parseColor("#929292"));

			} else {

				holder.likeNumView.setText("" + (Integer.parseInt(postObject.getLikeNum()) + 1));
				holder.likeNumView.setTextColor(context.getResources().getColor(R.color.main_color));

			}
		}
	}

	/**
	 * Shows commNum plus one on a visible row, so "7" becomes 8; only the text changes, the
	 * PostObject's count is not touched here, and rows off screen wait for getView.
	 */
	public void updataCommmentView(int posi, ListView listView, PostObject postObject) {
		// 第一个可见的位置
		int visibleFirstPosi = listView.getFirstVisiblePosition();
		// 最后一个可见的位置
		int visibleLastPosi = listView.getLastVisiblePosition();

		// 可见位置包含头部视图，所以要减去头部数量得到相对的位置
		int headerCounts = listView.getHeaderViewsCount();
		visibleFirstPosi = visibleFirstPosi - headerCounts;
		visibleLastPosi = visibleLastPosi - headerCounts;

		// 在看见范围内才更新，不可见的滑动后自动会调用getView方法更新
		if (posi >= visibleFirstPosi && posi <= visibleLastPosi) {
			// 获取indexPosition位置对应的view对象
			View view = listView.getChildAt(posi - visibleFirstPosi);

			// 获取ViewHolder对象

			ViewHolder holder = (ViewHolder) view.getTag();
			// 更新数据
			holder.commNumView.setText("" + (Integer.parseInt(postObject.getCommNum()) + 1));
		}

	}

	/**
	 * Looks up each child view once per inflated row and stores itself as the row's tag, which
	 * getView and both update methods read back.
	 */
	public static class ViewHolder {
		ImageView userAvatar;
		TextView userName;
		MyImageButton settingBt;
		TextView adFlag;
		TextView contentTV;
		ImageView pic;
		GridView pics;
		TextView postTime;
		StatusButton likeBt;
		MyImageButton commentBt;
		LinearLayout commentLayout;
		ListView commentListView;
		TextView delete;
		TextView likeNumView;
		TextView commNumView;
		RelativeLayout parentLayout;
		ImageView orangeView;
		ImageView blueView;
		View spaceView;
		TextView askFlag;

		public ViewHolder(View view) {
			this.userAvatar = (ImageView) view.findViewById(R.id.userAvatar);
			this.userName = (TextView) view.findViewById(R.id.userName);
			this.settingBt = (MyImageButton) view.findViewById(R.id.settingBt);
			this.adFlag = (TextView) view.findViewById(R.id.adFlag);
			this.contentTV = (TextView) view.findViewById(R.id.contentTV);
			this.pic = (ImageView) view.findViewById(R.id.pic);
			this.pics = (GridView) view.findViewById(R.id.pics);
			this.postTime = (TextView) view.findViewById(R.id.postTime);
			this.likeBt = (StatusButton) view.findViewById(R.id.likeBt);
			this.commentBt = (MyImageButton) view.findViewById(R.id.commentBt);
			this.commentLayout = (LinearLayout) view.findViewById(R.id.commentLayout);
			this.commentListView = (ListView) view.findViewById(R.id.commentListView);
			this.delete = (TextView) view.findViewById(R.id.delete);
			this.likeNumView = (TextView) view.findViewById(R.id.likeNumView);
			this.commNumView = (TextView) view.findViewById(R.id.commNumView);
			this.parentLayout = (RelativeLayout) view.findViewById(R.id.parentLayout);
			this.orangeView = (ImageView) view.findViewById(R.id.orangeView);
			this.blueView = (ImageView) view.findViewById(R.id.blueView);
			this.spaceView = (View) view.findViewById(R.id.spaceView);
			this.askFlag = (TextView) view.findViewById(R.id.askFlag);
			view.setTag(this);
		}

		public ListView getListView() {
			return commentListView;
		}

	}

	public interface CommentBtnClickListener {
		public void onCommentBtnClick(PostObject postObject, int position, boolean isReply, String commId);

	}

	public interface CarCircleItemTouchListener {
		public void onItemTouchListener();

	}

	public interface DeleteCircleClickListener {
		public void onDeleteCircleClick(String postId, String userId, int position);

	}

	/**
	 * Callbacks from getView's tap handlers; position is the adapter position that getView was
	 * binding.
	 */
	public interface CircleItemClickListner {
		public void onLikeClick(PostObject postObject, int position);

		public void onCommentClick(PostObject postObject, int position);

		public void onCommentDetailClick(PostObject postObject);

		public void onPersonInfoClick(PostObject postObject);

		public void onSettingClick(PostObject postObject, View view);

	}

	/**
	 * Sizes a ListView to show every comment item without scrolling: each item is built as a
	 * TextView with 5 px left padding and 17 sp text, measured at most width wide with unbounded
	 * height, and the heights are summed. Adapter items must be TextViews for the cast to hold.
	 */
	private void setPullLvHeight(ListView pull, SocialCommentAdapter adapter, int width) {
		int totalHeight = 0;
		int len = adapter.getCount();
		for (int i = 0; i < len; i++) {
			TextView listItem = (TextView) adapter.getView(i, null, pull);
			listItem.setPadding(5, 0, 0, 0);
			listItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			int widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
			int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			listItem.measure(widthMeasureSpec, heightMeasureSpec);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = pull.getLayoutParams();
		// Adds one divider between each pair of items: three 40 px items with 2 px dividers give
		// 124 px.
		params.height = totalHeight + (pull.getDividerHeight() * (pull.getCount() - 1));
		pull.setLayoutParams(params);
	}

}
