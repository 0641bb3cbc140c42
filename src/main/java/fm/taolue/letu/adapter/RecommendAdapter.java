/*
 * Feeds a grid of recommended categories, and each cell shows a cover image loaded through
 * Universal Image Loader plus the category name. A progress bar in the cell appears when an image
 * load starts and hides when the load completes or fails. Touching a cover plays a fade animation
 * on press, move and release, and a click passes the cell position to the
 * OnRecommendClickListener. Every cover uses the one LayoutParams instance given to the
 * constructor.
 */
package fm.taolue.letu.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import fm.taolue.letu.R;
import fm.taolue.letu.object.Category;
import fm.taolue.letu.util.MyRadioApplication;

import java.util.List;

/**
 * 首页推荐适配器
 */
public class RecommendAdapter extends BaseAdapter {

	private ImageLoader imageLoader; // 图片加载器

	private Context context;

	private OnRecommendClickListener listener;

	private List<Category> recommendList;

	/**
	 * One LayoutParams instance applied to every cover, so every cell's image gets the same size.
	 */
	private ViewGroup.LayoutParams params;

	public RecommendAdapter(Context context, List<Category> recommendList, ImageLoader imageLoader, ViewGroup.LayoutParams params) {
		this.context = context;
		this.recommendList = recommendList;
		this.imageLoader = imageLoader;
		this.params = params;
	}

	/**
	 * Call this before any cover can be clicked, because the click handler calls the listener
	 * directly.
	 */
	public void setOnRecommendClickListener(OnRecommendClickListener listener) {
		this.listener = listener;
	}

	/**
	 * 推荐点击事件
	 */
	public interface OnRecommendClickListener {
		public void onRecommendClick(int position);
	}

	@Override
	public int getCount() {
		return recommendList.size();
	}

	@Override
	public Category getItem(int position) {
		return recommendList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.recommend_gridview_item, null);
			new ViewHolder(convertView);
		}
		final ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.coverView.setLayoutParams(params);
		String coverUrl = getItem(position).getCoverUrl();
		// With an empty or null URL no load is started, so the spinner keeps whatever visibility
		// the recycled cell already had.
		if (!TextUtils.isEmpty(coverUrl)) {
			imageLoader.displayImage(coverUrl, holder.coverView, MyRadioApplication.getInstance().getDisplayImageOptions(), new SimpleImageLoadingListener() {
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
		holder.coverText.setText(getItem(position).getName());
		// The touch listener is replaced on every bind. Returning false leaves the event
		// unconsumed, so the view's normal click handling still fires the OnClickListener set
		// below.
		holder.coverView.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Each action loads its alpha animation from XML and restarts it, so MOVE reloads
				// and restarts the animation on every move event while the finger drags.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					Animation animation = AnimationUtils.loadAnimation(context, R.anim.image_alpha_down);
					v.startAnimation(animation);
					break;
				case MotionEvent.ACTION_UP:
					Animation animation1 = AnimationUtils.loadAnimation(context, R.anim.image_alpha_up);
					v.startAnimation(animation1);
					break;
				case MotionEvent.ACTION_MOVE:
					Animation animation2 = AnimationUtils.loadAnimation(context, R.anim.image_alpha_move);
					v.startAnimation(animation2);
					break;
				}
				return false;
			}
		});
		// position is final and captured on each bind, so a recycled cell reports the item it
		// currently shows.
		holder.coverView.setOnClickListener(new View.OnClickListener() {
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

		public ViewHolder(View view) {
			coverView = (ImageView) view.findViewById(R.id.coverView);
			coverText = (TextView) view.findViewById(R.id.categoryName);
			loading = (ProgressBar) view.findViewById(R.id.loading);
			view.setTag(this);
		}
	}
}
