/*
 * Fills a grid with goods entries: each cell shows a cover image with a spinner while it loads, a
 * title and a description, and tapping the cover opens WebLink with the entry's URL. Cells are
 * recycled through a ViewHolder kept as the view's tag, so child views are looked up only when a
 * cell is inflated. The adapter is itself the one touch listener for every cover, playing a fade
 * on press, release and move. When a user is logged in, their token is appended to the URL at
 * click time.
 */
package fm.taolue.letu.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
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
import fm.taolue.letu.activity.WebLink;
import fm.taolue.letu.factory.UserUtilsFactory;
import fm.taolue.letu.object.GoodsObject;
import fm.taolue.letu.user.User;
import fm.taolue.letu.util.MyRadioApplication;

import java.util.List;

public class GoodsAdapter extends BaseAdapter implements View.OnTouchListener {

	private Context context;
	private List<GoodsObject> goodsList;
	private ImageLoader imageLoader;
	/**
	 * The same LayoutParams object is set on every cover, so all covers take the one size chosen
	 * by the caller.
	 */
	private ViewGroup.LayoutParams params;

	public GoodsAdapter(Context context, List<GoodsObject> goodsList,
			ImageLoader imageLoader, ViewGroup.LayoutParams params) {
		this.context = context;
		this.goodsList = goodsList;
		this.imageLoader = imageLoader;
		this.params = params;
	}

	@Override
	public int getCount() {
		return goodsList.size();
	}

	@Override
	public GoodsObject getItem(int position) {
		return goodsList.get(position);
	}

	/**
	 * The id is just the position, so ids change when the list changes.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.goods_gridview_item,
					null);
			// the holder attaches itself to the view as its tag
			new ViewHolder(convertView);
		}
		// The tag holds the ViewHolder whether the view was just inflated or recycled, because the
		// holder's constructor sets itself as the tag.
		final ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.coverView.setLayoutParams(params);
		String coverUrl = getItem(position).getPhotoUrls();
		if (!TextUtils.isEmpty(coverUrl)) {
			// The spinner is shown when loading starts and hidden on both failure and success, so
			// it never stays up after a finished load. Nothing is loaded when the cover URL is
			// empty.
			imageLoader.displayImage(coverUrl, holder.coverView, MyRadioApplication.getInstance().getDisplayImageOptions(),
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
		holder.goodsNameView.setText(getItem(position).getTitle());	
		holder.goodsDesView.setText(getItem(position).getDescription());

		// A new listener is set on every bind, so a recycled cover opens the entry for its current
		// position rather than the one it was first built for.
		holder.coverView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, WebLink.class);
				Bundle bundle = new Bundle();
				GoodsObject goodsObject = getItem(position);
				String url = goodsObject.getUrl();
				// Login is checked at click time, so logging in or out after the grid is shown
				// still changes the link. The separator depends on whether a query already exists:
				// "page?id=7" becomes "page?id=7&token=T", while "page" becomes "page?token=T".
				if (UserUtilsFactory.getUserUtilsInstance(context).isLogin()) {
					User user = UserUtilsFactory.getUserUtilsInstance(context).getUser();
					if(url.contains("?")){
						url += "&token="+user.getToken();
					}else{
						url +="?token="+user.getToken();
					}
				}
				bundle.putString("link", url);
				bundle.putString("title", getItem(position).getTitle());
				bundle.putInt("show_bottom", 2);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});

		holder.coverView.setOnTouchListener(this);
		return convertView;
	}

	static class ViewHolder {


		public ViewHolder(View convertView) {
			coverView = (ImageView) convertView.findViewById(R.id.coverView);
			loading = (ProgressBar) convertView.findViewById(R.id.loading);
			goodsNameView = (TextView) convertView.findViewById(R.id.goodsNameView);
			goodsDesView = (TextView) convertView.findViewById(R.id.goodsDesView);
			convertView.setTag(this);
		}

		ImageView coverView;
		ProgressBar loading;
		TextView goodsNameView;
		TextView goodsDesView;
	}

	/**
	 * Plays the fade that matches the touch phase on the touched cover. Returning false leaves the
	 * event unconsumed, so the cover's click listener still gets the tap.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Animation animationDown = AnimationUtils.loadAnimation(context,
					R.anim.image_alpha_down);
			v.startAnimation(animationDown);
			break;
		case MotionEvent.ACTION_UP:
			Animation animationUp = AnimationUtils.loadAnimation(context,
					R.anim.image_alpha_up);
			v.startAnimation(animationUp);
			break;
		case MotionEvent.ACTION_MOVE:
			Animation animationMove = AnimationUtils.loadAnimation(context,
					R.anim.image_alpha_move);
			v.startAnimation(animationMove);
			break;
		}
		return false;
	}
}
