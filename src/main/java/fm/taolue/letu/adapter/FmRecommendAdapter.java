/*
 * Fills a grid with recommended categories, each cell showing a cover image with a loading spinner
 * and the category name. Touches on a cover play alpha animations, and clicks pass the position to
 * the registered listener. On each fresh inflation a one-shot layout listener reads the position
 * stored in the name label's tag and, for the last cell of a row, uses the GridView's children to
 * give all name labels in that row the same height. This works only with two or three columns.
 */
package fm.taolue.letu.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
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
import fm.taolue.letu.object.Category;
import fm.taolue.letu.object.Track2Category;
import fm.taolue.letu.util.MyRadioApplication;

import java.util.List;

public class FmRecommendAdapter extends BaseAdapter {
	/** 一行多少列 */
	private static int columnNum;
	private GridView gridView;
	private ImageLoader imageLoader;
	/**
	 * Applied to each cover view on every bind, giving all cells the same cover size.
	 */
	private ViewGroup.LayoutParams params;
	private Context context;
	private List<Track2Category> recommendList;
	/**
	 * Must be set before any cover is tapped, since onClick calls it directly.
	 */
	private OnRecommendClickListener listener;

	public FmRecommendAdapter(Context context, GridView gridView,
			List<Track2Category> recommendList, ImageLoader imageLoader,
			ViewGroup.LayoutParams params, int columnNum) {
		this.context = context;
		this.gridView = gridView;
		this.recommendList = recommendList;
		this.imageLoader = imageLoader;
		this.params = params;
		FmRecommendAdapter.columnNum = columnNum;
	}

	public void setOnRecommendClickListener(OnRecommendClickListener listener) {
		this.listener = listener;
	}

	public interface OnRecommendClickListener {
		/**
		 * 推荐项点击事件
		 * 
		 * @param position
		 *            推荐项位置
		 */
		void onRecommendClick(int position);
	}

	@Override
	public int getCount() {
		// A null list shows an empty grid.
		return recommendList == null ? 0 : recommendList.size();
	}

	@Override
	public Track2Category getItem(int position) {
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
			convertView = View.inflate(context, R.layout.fm_recommend_gridview_item, null);
			// update runs only for newly inflated cells, and its listener removes itself after one
			// layout, so recycled cells are not adjusted again.
			holder = new ViewHolder(convertView, gridView);
			holder.update();
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.coverView.setLayoutParams(params);

		Category category = getItem(position).getCategory();
		String coverUrl = category.getCoverUrl();
		if (!TextUtils.isEmpty(coverUrl)) {
			// The spinner is shown while the cover loads and hidden on either failure or
			// completion.
			imageLoader.displayImage(coverUrl, holder.coverView,
					MyRadioApplication.getInstance().getDisplayImageOptions(),
					new SimpleImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							holder.loading.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							holder.loading.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							holder.loading.setVisibility(View.GONE);
						}
					});
		}
		holder.coverText.setText(category.getName());
		// The layout listener reads this tag to find the cell's place in its row.
		holder.coverText.setTag(position);

		// Returning false leaves the event unconsumed, so the click listener below still receives
		// the tap.
		holder.coverView.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					Animation animation = AnimationUtils.loadAnimation(context,
							R.anim.image_alpha_down);
					v.startAnimation(animation);
					break;
				case MotionEvent.ACTION_MOVE:
					Animation animation2 = AnimationUtils.loadAnimation(context,
							R.anim.image_alpha_move);
					v.startAnimation(animation2);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					Animation animation3 = AnimationUtils.loadAnimation(context,
							R.anim.image_alpha_up);
					v.startAnimation(animation3);
					break;
				}
				return false;
			}
		});

		holder.coverView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onRecommendClick(position);
			}
		});

		return convertView;
	}

	static class ViewHolder {
		ImageView coverView;
		TextView coverText;
		ProgressBar loading;
		View convertView;
		GridView gridView;

		public ViewHolder(View convertView, GridView gridView) {
			coverView = (ImageView) convertView.findViewById(R.id.coverView);
			coverText = (TextView) convertView.findViewById(R.id.categoryName);
			loading = (ProgressBar) convertView.findViewById(R.id.loading);
			this.convertView = convertView;
			this.gridView = gridView;
			convertView.setTag(this);
		}

		public void update() {
			coverText.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {

						@Override
						public void onGlobalLayout() {
							// The tag holds the latest bound position.
							int position = (Integer) coverText.getTag();

							// 一行最后一项时，让同一行的名称高度一致
							if (position > 0
									&& position % columnNum == columnNum - 1) {
								// With two columns the shorter of the pair is raised to the taller
								// height. Example: heights 40 and 60 leave both at 60.
								if (columnNum == 2) {
									int height = coverText.getHeight();
									// getChildAt indexes the grid's current children, so this
									// matches the adapter position only while the grid's first
									// child is item 0.
									View view = gridView.getChildAt(position - 1)
											.findViewById(R.id.categoryName);
									int lastheight = view.getHeight();
									if (height > lastheight) {
										ViewGroup.LayoutParams params = view.getLayoutParams();
										params.height = height;
										view.setLayoutParams(params);
									} else if (height < lastheight) {
										ViewGroup.LayoutParams par = coverText.getLayoutParams();
										par.height = lastheight;
										coverText.setLayoutParams(par);
									}
								} else if (columnNum == 3) {
									// With three columns, view and view2 are the row's first and
									// second labels, and the tallest of the three heights is the
									// target.
									int height = coverText.getHeight();
									View view = gridView.getChildAt(
											position - 2).findViewById(
											R.id.categoryName);
									View view2 = gridView.getChildAt(
											position - 1).findViewById(
											R.id.categoryName);
									int height1 = view.getHeight();
									int height2 = view2.getHeight();
									// Second label is taller than the first. Example: heights 40,
									// 60 and 50 for this label raise this label to 60.
									if (height2 > height1) {
										if (height > height2) {
											android.view.ViewGroup.LayoutParams params = view
													.getLayoutParams();
											params.height = height;
											view.setLayoutParams(params);

											android.view.ViewGroup.LayoutParams params2 = view2
													.getLayoutParams();
											params2.height = height;
											view2.setLayoutParams(params2);
										} else {
											android.view.ViewGroup.LayoutParams params = view
													.getLayoutParams();
											params.height = height2;

											android.view.ViewGroup.LayoutParams par = coverText
													.getLayoutParams();
											par.height = height2;
											coverText.setLayoutParams(par);
										}
									} else if (height1 > height2) {
										// First label is taller than the second. Example: 60, 40
										// and 80 for this label raise both others to 80.
										if (height > height1) {
											android.view.ViewGroup.LayoutParams params = view
													.getLayoutParams();
											params.height = height;
											view.setLayoutParams(params);

											android.view.ViewGroup.LayoutParams params2 = view2
													.getLayoutParams();
											params2.height = height;
											view2.setLayoutParams(params2);
										} else {
											android.view.ViewGroup.LayoutParams params = view2
													.getLayoutParams();
											params.height = height1;
											view2.setLayoutParams(params);

											android.view.ViewGroup.LayoutParams par = coverText
													.getLayoutParams();
											par.height = height1;
											coverText.setLayoutParams(par);
										}
									} else {
										// The first two labels are equal, so only the larger of
										// that height and this label's height is kept.
										if (height > height1) {
											android.view.ViewGroup.LayoutParams params = view
													.getLayoutParams();
											params.height = height;
											view.setLayoutParams(params);

											android.view.ViewGroup.LayoutParams params2 = view2
													.getLayoutParams();
											params2.height = height;
											view2.setLayoutParams(params2);
										} else if (height < height1) {
											android.view.ViewGroup.LayoutParams params = coverText
													.getLayoutParams();
											params.height = height1;
											coverText.setLayoutParams(params);
										}
									}
								}
							}

							// Removal makes the equalizing run once per holder instead of on every
							// layout pass.
							coverText.getViewTreeObserver()
									.removeOnGlobalLayoutListener(this);
						}
					});
		}
	}
}
