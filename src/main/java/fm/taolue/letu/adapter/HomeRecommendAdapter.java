/*
 * Feeds a GridView of recommended items in two or three columns, each cell showing a cover image
 * loaded through the image loader, a title and a loading spinner. getView inflates or reuses a
 * cell, binds the item and stores the position in the title's tag. For a newly inflated cell,
 * ViewHolder.update registers a one-shot layout listener that reads that tag once the cell is laid
 * out. If the cell ends a row, the listener stretches the shorter titles in that row to the
 * tallest one so the row lines up. Cover taps play alpha animations and report the position to the
 * registered OnRecommendClickListener.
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
import fm.taolue.letu.object.Track2Category;
import fm.taolue.letu.util.MyRadioApplication;

import java.util.List;

/**
 * 精品推荐按照两列或三列显示，当一行的最后一个子项布局完成后，
 * 比较这一行各子项title的高度，如果高度不同则将其设置的高度变成一致
 *
 */
public class HomeRecommendAdapter extends BaseAdapter {

	private Context context;
	private GridView gridView;
	private List<Track2Category> recommendList;
	private ImageLoader imageLoader;
	/**
	 * Static, so the column count is shared by every instance and holds whatever the most recent
	 * constructor call passed; the layout listeners in ViewHolder read it to find the last cell of
	 * a row.
	 */
	private static int columnNum;
	/**
	 * Applied to each cover image on every bind, so all covers get the same size.
	 */
	private ViewGroup.LayoutParams params;
	
	public HomeRecommendAdapter(Context context, GridView gridView, List<Track2Category> recommendList, ImageLoader imageLoader, ViewGroup.LayoutParams params, int columnNum) {
		this.context = context;
		this.gridView = gridView;
		this.recommendList = recommendList;
		this.imageLoader = imageLoader;
		this.params = params;
		HomeRecommendAdapter.columnNum = columnNum;
	}
	
	/**
	 * Must be set before a cover is clicked, since the click handler calls it without a check.
	 */
	private OnRecommendClickListener listener;

	public void setOnRecommendClickListener(
			OnRecommendClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// A null list is shown as an empty grid.
		return recommendList == null? 0 : recommendList.size();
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
		ViewHolder viewHolder;
		// Only a newly inflated cell gets the height-matching listener; a recycled cell takes its
		// holder from the view tag and keeps whatever title height it was given earlier.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.home_recommend_gridview_item, null);
			viewHolder = new ViewHolder(convertView, gridView);
			viewHolder.update();
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
				
		viewHolder.coverView.setLayoutParams(params);		

		// The image load is skipped for an empty or null thumbnail URL, and the cover is not reset
		// in that case, so a recycled cell keeps the image it already shows.
		String url = getItem(position).getTrackThumb();
		if (!TextUtils.isEmpty(url)) {
			// The spinner is shown when loading starts and hidden on both failure and success, so
			// it does not stay visible after a failed load.
			imageLoader.displayImage(url, viewHolder.coverView, MyRadioApplication.getInstance().getDisplayImageOptions(), new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					viewHolder.loading.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					viewHolder.loading.setVisibility(View.GONE);
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					viewHolder.loading.setVisibility(View.GONE);
				}
			});
		}

		viewHolder.coverText.setText(getItem(position).getTrackTitle());
		// The layout listener reads this tag later to decide whether this cell closes a row.
		viewHolder.coverText.setTag(position);
		
		// Returning false leaves the event unconsumed, so the click listener below still fires
		// after the press animation plays; cancel plays the same release animation as up.
		viewHolder.coverView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
			@Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    	Animation downAnimation = AnimationUtils.loadAnimation(context, R.anim.image_alpha_down);
                    	v.startAnimation(downAnimation);
                        break;
                    case MotionEvent.ACTION_UP:
                    	Animation upAnimation = AnimationUtils.loadAnimation(context, R.anim.image_alpha_up);
                    	v.startAnimation(upAnimation);
                        break;
                    case MotionEvent.ACTION_MOVE:
                    	Animation moveAnimation = AnimationUtils.loadAnimation(context, R.anim.image_alpha_move);
                    	v.startAnimation(moveAnimation);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    	Animation upAnimation1 = AnimationUtils.loadAnimation(context, R.anim.image_alpha_up);
                    	v.startAnimation(upAnimation1);
                        break;
                }
                return false;
            }
		});
		viewHolder.coverView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				listener.onRecommendClick(position);
			}
		});
		
		return convertView;
	}

	/**
	 * Holds the cell's child views and the grid, and attaches itself to the cell as its tag so
	 * getView can read it back for recycled cells.
	 */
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
			// Runs on a layout pass after the cell is attached, when title heights are known, and
			// then removes itself, so each holder matches heights only once.
			coverText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				
				@Override
				public void onGlobalLayout() {
					int position = (Integer) coverText.getTag();
					// A cell ends a row when its position modulo the column count equals the last
					// column index, e.g. with 3 columns position 5 gives 5 % 3 = 2. The other
					// titles in that row are then taken from the grid children at index position -
					// 1 and, for three columns, position - 2.
					if (position > 0 && position % columnNum == columnNum - 1) {
						if (columnNum == 2) {
							// Two columns: the shorter of the two titles is set to the taller
							// height, and equal heights change nothing.
							int height = coverText.getHeight();
							View preView = gridView.getChildAt(position - 1).findViewById(R.id.categoryName);
							int preHeight = preView.getHeight();
							if (height > preHeight) {
								ViewGroup.LayoutParams lp = preView.getLayoutParams();
								lp.height = height;
								preView.setLayoutParams(lp);
							} else if (height < preHeight) {
								ViewGroup.LayoutParams lp = coverText.getLayoutParams();
								lp.height = preHeight;
								coverText.setLayoutParams(lp);
							}
						} else if (columnNum == 3) {
							int height = coverText.getHeight();
							View preView1 = gridView.getChildAt(position - 2).findViewById(R.id.categoryName);
							View preView2 = gridView.getChildAt(position - 1).findViewById(R.id.categoryName);
							int preHeight1 = preView1.getHeight();
							int preHeight2 = preView2.getHeight();
							
							// Three columns: the tallest of the three heights wins. E.g. previous
							// heights 40 and 60 with this title at 50: the second is taller and
							// this one is not above 60, so the first and this title are set to 60.
							// If this title were 70, both previous titles would become 70.
							if (preHeight2 > preHeight1) {
								if (height > preHeight2) {	
									ViewGroup.LayoutParams lp1 = preView1.getLayoutParams();
									lp1.height = height;
									preView1.setLayoutParams(lp1);
									ViewGroup.LayoutParams lp2 = preView2.getLayoutParams();
									lp2.height = height;
									preView2.setLayoutParams(lp2);
								} else {
									ViewGroup.LayoutParams lp = preView1.getLayoutParams();
									lp.height = preHeight2;
									preView1.setLayoutParams(lp);
									ViewGroup.LayoutParams lp11 = coverText.getLayoutParams();
									lp11.height = preHeight2;
									coverText.setLayoutParams(lp11);
								}
							} else if (preHeight1 > preHeight2) {
								if (height > preHeight1) {
									ViewGroup.LayoutParams lp1 = preView1.getLayoutParams();
									lp1.height = height;
									preView1.setLayoutParams(lp1);
									ViewGroup.LayoutParams lp2 = preView2.getLayoutParams();
									lp2.height = height;
									preView2.setLayoutParams(lp2);
								} else {
									ViewGroup.LayoutParams lp = preView2.getLayoutParams();
									lp.height = preHeight1;
									preView2.setLayoutParams(lp);
									ViewGroup.LayoutParams lp11 = coverText.getLayoutParams();
									lp11.height = preHeight1;
									coverText.setLayoutParams(lp11);
								}
							} else {
								if (height > preHeight1) {
									ViewGroup.LayoutParams lp = preView1.getLayoutParams();
									lp.height = height;
									preView1.setLayoutParams(lp);
									
									ViewGroup.LayoutParams lp2 = preView2.getLayoutParams();
									lp2.height = height;
									preView2.setLayoutParams(lp2);
									
								} else if (height < preHeight1) {
									ViewGroup.LayoutParams lp = coverText.getLayoutParams();
									lp.height = preHeight1;
									coverText.setLayoutParams(lp);
								}
							}
						}
					}
					// Removing here, outside the row check, makes the listener one-shot even for
					// cells that do not end a row.
					coverText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
			});
			
		}
	}
	
	/**
	 * Callback for cover clicks; it receives the adapter position of the clicked item.
	 */
	public interface OnRecommendClickListener {
		void onRecommendClick(int position);
	}
}
