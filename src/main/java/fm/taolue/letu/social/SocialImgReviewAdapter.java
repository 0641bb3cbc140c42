package fm.taolue.letu.social;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import fm.taolue.letu.R;
import fm.taolue.letu.adapter.ListAdapter;
import fm.taolue.letu.util.MyRadioApplication;
import fm.taolue.letu.util.PublicFunction;

import java.util.List;

public class SocialImgReviewAdapter extends ListAdapter<String> {
	private ImageLoader imageLoader;
	private ReviewItemClickListener itemClickListener;
	private int requireWidth;
	private int requireHeight;
	/**
	 * Turns a plain file path into a file URI that the image loader accepts.
	 */
	private static final String PREFIX_PATH = "file://";

	/**
	 * Select and delete are split so the caller can tell the add tile or a thumbnail tap from a
	 * removal.
	 */
	public interface ReviewItemClickListener {

		void OnSeleImgListener(int position);

		void OnDeleImgListener(int position);
	}

	public void setReviewItemClickListener(
			ReviewItemClickListener reviewItemClickListener) {
		this.itemClickListener = reviewItemClickListener;
	}

	public SocialImgReviewAdapter(Context context, List<String> list,
			ImageLoader imageLoader) {
		super(context);
		setList(list);
		this.imageLoader = imageLoader;
		// 65 dp converted to pixels for the current screen density; the height is set equal,
		// giving a square size.
		requireWidth = PublicFunction.dip2px(context, 65.0F);
		requireHeight = requireWidth;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.social_img_review_item, null);
			new ViewHolder(convertView);
		}
		final ViewHolder holder = (ViewHolder) convertView.getTag();
		
		// Content and listeners are bound only when position equals the parent's current child
		// count; otherwise the view is returned as it was inflated or recycled.
		if (position == parent.getChildCount()) {
			Log.d("SocialImgReviewAdapter", position + "----------------");
			// The sentinel item marks the add-photo tile instead of a file path.
			if (!getItem(position).equals("添加")) {
				holder.deleImg.setVisibility(View.VISIBLE);
				imageLoader.displayImage(PREFIX_PATH + getItem(position), holder.thumbnail, MyRadioApplication.getInstance().getDisplayImageOptions());
			} else {
				holder.deleImg.setVisibility(View.GONE);
				holder.thumbnail.setImageResource(R.drawable.photo_add);
			}
			holder.deleImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					itemClickListener.OnDeleImgListener(position);
				}
			});
			holder.thumbnail.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// A semi-transparent black filter darkens the thumbnail while the finger
						// is down.
						holder.thumbnail.setColorFilter(Color
								.parseColor("#99000000"));
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						// 回到正常的效果
						holder.thumbnail.setColorFilter(Color
								.parseColor("#00000000"));
						break;
					}
					// Returning false leaves the event unconsumed, so the click listener below
					// still fires; returning true would swallow the tap.
					return false;
				}
			});
			holder.thumbnail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					itemClickListener.OnSeleImgListener(position);
				}
			});
		}
		return convertView;
	}

	static class ViewHolder {
		private RelativeLayout reviewLayout;
		private ImageView thumbnail;
		private ImageButton deleImg;

		public ViewHolder(View convertView) {
			reviewLayout = (RelativeLayout) convertView
					.findViewById(R.id.reviewLayout);
			thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
			deleImg = (ImageButton) convertView.findViewById(R.id.deleImg);
			convertView.setTag(this);
		}

	}

}
