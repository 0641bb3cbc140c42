/*
 * Backs a grid of audio tracks: each cell shows a cover with a loading spinner, a title prefixed
 * by the track's tag when it has one, a category name and a play time, and a tap reports the
 * position to an OnRecommendClickListener. Cells are recycled through a ViewHolder kept in the
 * view's tag. When a cell is first inflated, its holder registers a one-time layout callback that,
 * for the last cell of each row, raises the title views of that row to the tallest one. The row
 * width comes from a static column count shared by every instance.
 */
package fm.taolue.letu.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import fm.taolue.letu.R;
import fm.taolue.letu.object.HomeAudioObject;
import fm.taolue.letu.util.MyRadioApplication;
import fm.taolue.letu.util.TimeHelper;

import java.util.List;

public class HomeCarAudioAdapter extends BaseAdapter {

	private Context context;
	private List<HomeAudioObject> recommendList;
	private OnRecommendClickListener listener;
	private ImageLoader imageLoader;
	private ViewGroup.LayoutParams params;
	/**
	 * Handed to each holder so its layout callback can reach the sibling cells of its row.
	 */
	private GridView gridView;
	/**
	 * Static, so it is shared by every instance, and the value from the most recent constructor
	 * call is the one all layout callbacks read.
	 */
	private static int columnNum;

	public HomeCarAudioAdapter(Context context, GridView gridview,
			List<HomeAudioObject> recommendList, ImageLoader imageLoader,
			ViewGroup.LayoutParams params, int columnNum) {
		this.context = context;
		this.gridView = gridview;
		this.recommendList = recommendList;
		this.imageLoader = imageLoader;
		this.params = params;
		HomeCarAudioAdapter.columnNum = columnNum;
	}

	/**
	 * Optional; if it is never set, taps on a cover do nothing.
	 */
	public void setOnRecommendClickListener(OnRecommendClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		if (recommendList == null) {
			return 0;
		}
		return recommendList.size();
	}

	@Override
	public HomeAudioObject getItem(int position) {
		return recommendList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.home_car_audio_gridview_item, null);
			holder = new ViewHolder(convertView, gridView);
			// Only a newly inflated cell registers the height-matching callback; a recycled cell
			// keeps whatever title height was set on it before.
			holder.update();
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.coverView.setLayoutParams(params);
		HomeAudioObject homeRecommend = getItem(position);
		String coverUrl = homeRecommend.getTrackThumb();

		if (!TextUtils.isEmpty(coverUrl)) {
			imageLoader.displayImage(coverUrl, holder.coverView,
					MyRadioApplication.getInstance().getDisplayImageOptions(),
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							holder.loading.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							holder.loading.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							holder.loading.setVisibility(View.GONE);
						}
					});
		}

		String converStr = homeRecommend.getTrackTitle();
		// A non-empty tag goes before the title with a "丨" separator, so tag "News" and title
		// "Traffic" show as "News丨Traffic".
		if (!TextUtils.isEmpty(homeRecommend.getTag())) {
			Log.e("", "");
			converStr = homeRecommend.getTag() + "丨" + converStr;
		}
		holder.coverText.setText(converStr);
		// The position is stored on the title view so the layout callback, which runs after this
		// bind, can tell where in its row the cell sits.
		holder.coverText.setTag(position);
		holder.hostName.setText(homeRecommend.getCategory().getName());
		holder.totalTime.setText(TimeHelper.secondsToString(homeRecommend
				.getPlaytime()));
		// Besides the press, release and move fades, a cancelled gesture plays the release fade so
		// the cover does not stay faded. Returning false lets the click listener still fire.
		holder.coverView
				.setOnTouchListener(new android.view.View.OnTouchListener() {

					@SuppressLint("ClickableViewAccessibility")
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							Animation animationDown = AnimationUtils
									.loadAnimation(context,
											R.anim.image_alpha_down);
							v.startAnimation(animationDown);
							break;
						case MotionEvent.ACTION_UP:
							Animation animationUp = AnimationUtils
									.loadAnimation(context,
											R.anim.image_alpha_up);
							v.startAnimation(animationUp);
							break;
						case MotionEvent.ACTION_MOVE:
							Animation animationMove = AnimationUtils
									.loadAnimation(context,
											R.anim.image_alpha_move);
							v.startAnimation(animationMove);
							break;
						case MotionEvent.ACTION_CANCEL:
							Animation animationCANCEL = AnimationUtils
									.loadAnimation(context,
											R.anim.image_alpha_up);
							v.startAnimation(animationCANCEL);
							break;
						}
						return false;
					}
				});
		// The listener field is read at click time, so a listener set after the grid is bound
		// still receives taps.
		holder.coverView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onRecommendClick(position);
				}
			}
		});

		return convertView;
	}

	static class ViewHolder {

		public ViewHolder(View convertView, GridView gridView) {
			coverView = (ImageView) convertView.findViewById(R.id.coverView);
			coverText = (TextView) convertView.findViewById(R.id.categoryName);

			totalTime = (TextView) convertView.findViewById(R.id.totalTime);
			hostName = (TextView) convertView.findViewById(R.id.hostName);
			loading = (ProgressBar) convertView.findViewById(R.id.loading);
			this.convertView = convertView;
			this.gridView = gridView;
			convertView.setTag(this);
		}

		// once laid out, the last item of a row equalizes the title heights of its row
		public void update() {
			coverText.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {

						@Override
						public void onGlobalLayout() {

							// A cell is the last of its row when position mod columnNum equals
							// columnNum - 1. With 3 columns, position 5 qualifies (5 % 3 = 2) and
							// its row siblings are positions 3 and 4. Grid children are looked up
							// by those same numbers. Column counts other than 2 and 3 change
							// nothing.
							int position = (Integer) coverText.getTag();
							if (position > 0
									&& position % columnNum == columnNum - 1) {
								// With two columns, the shorter title of the pair is raised to the
								// taller one's height; equal heights are left alone.
								if (columnNum == 2) {
									int height = coverText.getHeight();
									View view = gridView.getChildAt(position - 1)
											.findViewById(R.id.categoryName);
									int lastheight = view.getHeight();
									if (height > lastheight) {
										ViewGroup.LayoutParams params = view.getLayoutParams();
										params.height = height;
										view.setLayoutParams(params);
									} else if (height < lastheight) {
										ViewGroup.LayoutParams par = coverText
												.getLayoutParams();
										par.height = lastheight;
										coverText.setLayoutParams(par);
									}
								} else if (columnNum == 3) {
									int height = coverText.getHeight();
									View view1 = gridView.getChildAt(position - 2)
											.findViewById(R.id.categoryName);
									View view2 = gridView.getChildAt(position - 1)
											.findViewById(R.id.categoryName);
									int height1 = view1.getHeight();
									int height2 = view2.getHeight();
									if (height2 > height1) {
										if (height > height2) {
											ViewGroup.LayoutParams params = view1.getLayoutParams();
											params.height = height;
											view1.setLayoutParams(params);

											ViewGroup.LayoutParams params2 = view2
													.getLayoutParams();
											params2.height = height;
											view2.setLayoutParams(params2);
										} else {
											ViewGroup.LayoutParams params = view1.getLayoutParams();
											params.height = height2;
											view1.setLayoutParams(params);

											ViewGroup.LayoutParams par = coverText
													.getLayoutParams();
											par.height = height2;
											coverText.setLayoutParams(par);
										}
									} else if (height1 > height2) {
										if (height > height1) {
											ViewGroup.LayoutParams params = view1.getLayoutParams();
											params.height = height;
											view1.setLayoutParams(params);

											ViewGroup.LayoutParams params2 = view2
													.getLayoutParams();
											params2.height = height;
											view2.setLayoutParams(params2);
										} else {
											ViewGroup.LayoutParams params = view2.getLayoutParams();
											params.height = height1;
											view2.setLayoutParams(params);

											ViewGroup.LayoutParams par = coverText
													.getLayoutParams();
											par.height = height1;
											coverText.setLayoutParams(par);
										}
									} else {
										if (height > height1) {
											ViewGroup.LayoutParams params = view1.getLayoutParams();
											params.height = height;
											view1.setLayoutParams(params);

											ViewGroup.LayoutParams params2 = view2
													.getLayoutParams();
											params2.height = height;
											view2.setLayoutParams(params2);
										} else if (height < height1) {
											ViewGroup.LayoutParams params = coverText
													.getLayoutParams();
											params.height = height1;
											coverText.setLayoutParams(params);
										}
									}
								}
							}
							// The callback removes itself after its first run, so heights are
							// matched once per inflated cell, and later layouts, including those
							// caused by the height changes above, do not run it again.
							coverText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						}
					});
		}

		ImageView coverView;
		TextView coverText;
		TextView totalTime;
		TextView hostName;
		ProgressBar loading;
		View convertView;
		GridView gridView;
	}

	public interface OnRecommendClickListener {
		void onRecommendClick(int position);
	}
}
