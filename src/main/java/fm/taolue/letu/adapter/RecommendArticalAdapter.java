/*
 * Lists articles on the recommendation page using two row layouts. Only the first row can use the
 * special layout, which is chosen when that article's photo list does not hold exactly one URL.
 * The special layout shows the title and up to three thumbnails sized by the shared
 * articalSepParams. Every other row uses the common layout, with title, description and the first
 * photo. getItemViewType decides both which layout getView inflates and which holder class it
 * casts the row's tag to, so those two must stay in step.
 */
package fm.taolue.letu.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import fm.taolue.letu.R;
import fm.taolue.letu.object.ArticialObject;
import fm.taolue.letu.util.MyRadioApplication;

import java.util.List;

/**
 * 推荐首页文章适配器
 */
public class RecommendArticalAdapter extends BaseAdapter {

	/**
	 * Android uses view type values as indices into separate recycle pools, so each value must
	 * stay below getViewTypeCount.
	 */
	private static final int TYPE_COMMEN = 2;

	private static final int TYPE_SPECIAL = 1;

	private ImageLoader imageLoader; // 图片加载器

	private Context context;

	private List<ArticialObject> articalList;

	private ViewGroup.LayoutParams articalSepParams;

	public RecommendArticalAdapter(Context context, List<ArticialObject> articalList, ImageLoader imageLoader, ViewGroup.LayoutParams articalSepParams) {
		this.context = context;
		this.articalList = articalList;
		this.imageLoader = imageLoader;
		this.articalSepParams = articalSepParams;
	}

	@Override
	public int getCount() {
		return articalList.size();
	}

	@Override
	public ArticialObject getItem(int position) {
		return articalList.get(position);
	}

	@Override
	public int getItemViewType(int position) {
		// Example: a first article with 3 photos gives TYPE_SPECIAL, while one with 1 photo, or
		// any later article, gives TYPE_COMMEN. getPhotoUrls() must be non-null for the first
		// item, because its size is read directly.
		if (position == 0) {
			ArticialObject articialObject = getItem(position);
			if (articialObject.getPhotoUrls().size() == 1) {
				return TYPE_COMMEN;
			} else {
				return TYPE_SPECIAL;
			}
		}
		return TYPE_COMMEN;
	}

	@Override
	public int getViewTypeCount() {
		// Returning 3 keeps the type values 1 and 2 below the count; value 0 is never produced.
		return 3;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		ArticialObject articialObject = getItem(position);
		// A recycled convertView comes from the pool for its own type, so its tag already holds
		// the matching holder class.
		if (convertView == null) {
			if (type == TYPE_COMMEN) {
				convertView = View.inflate(context, R.layout.recommend_artical_item, null);
				new ViewHolder2(convertView);
			} else {
				convertView = View.inflate(context, R.layout.recommend_artical_special_item, null);
				new ViewHolder1(convertView);
			}
		}

		if (type == TYPE_SPECIAL) {
			ViewHolder1 holder = (ViewHolder1) convertView.getTag();
			holder.titleView.setText(articialObject.getTitle());

			// Only 0, 2 and 3 photos change the thumbnails. Any other count falls through to
			// default and leaves the thumbnails as the recycled row had them.
			switch (articialObject.getPhotoUrls().size()) {
			case 0:
				holder.articalThumb1.setVisibility(View.GONE);
				holder.articalThumb2.setVisibility(View.GONE);
				holder.articalThumb3.setVisibility(View.GONE);
				break;
			case 2:
				holder.articalThumb1.setVisibility(View.VISIBLE);
				holder.articalThumb2.setVisibility(View.VISIBLE);
				holder.articalThumb1.setLayoutParams(articalSepParams);
				holder.articalThumb2.setLayoutParams(articalSepParams);
				holder.articalThumb1.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageLoader.displayImage(articialObject.getPhotoUrls().get(0), holder.articalThumb1, MyRadioApplication.getInstance().getDisplayImageOptions());
				imageLoader.displayImage(articialObject.getPhotoUrls().get(1), holder.articalThumb2, MyRadioApplication.getInstance().getDisplayImageOptions());
				break;
			case 3:
				holder.articalThumb1.setVisibility(View.VISIBLE);
				holder.articalThumb2.setVisibility(View.VISIBLE);
				holder.articalThumb3.setVisibility(View.VISIBLE);
				holder.articalThumb1.setLayoutParams(articalSepParams);
				holder.articalThumb2.setLayoutParams(articalSepParams);
				holder.articalThumb3.setLayoutParams(articalSepParams);
				holder.articalThumb1.setScaleType(ImageView.ScaleType.CENTER_CROP);
				holder.articalThumb2.setScaleType(ImageView.ScaleType.CENTER_CROP);
				holder.articalThumb3.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageLoader.displayImage(articialObject.getPhotoUrls().get(0), holder.articalThumb1, MyRadioApplication.getInstance().getDisplayImageOptions());
				imageLoader.displayImage(articialObject.getPhotoUrls().get(1), holder.articalThumb2, MyRadioApplication.getInstance().getDisplayImageOptions());
				imageLoader.displayImage(articialObject.getPhotoUrls().get(2), holder.articalThumb3, MyRadioApplication.getInstance().getDisplayImageOptions());
				break;
			default:
				break;
			}

		} else {

			ViewHolder2 holder = (ViewHolder2) convertView.getTag();
			holder.titleView.setText(articialObject.getTitle());
			holder.descriptionView.setText(articialObject.getDescription());
			// Checking for null and for a non-empty list keeps get(0) in range. With no photos,
			// the thumbnail keeps whatever the recycled row displayed.
			if (articialObject.getPhotoUrls()!=null&&articialObject.getPhotoUrls().size() > 0) {
				imageLoader.displayImage(articialObject.getPhotoUrls().get(0), holder.articalThumb, MyRadioApplication.getInstance().getDisplayImageOptions());
			}
		}
		return convertView;
	}

	/**
	 * Holder for the common layout; its constructor stores it as the row tag, and getView reads it
	 * back from there.
	 */
	static class ViewHolder2 {
		ImageView articalThumb;
		TextView titleView;
		TextView descriptionView;

		public ViewHolder2(View view) {
			articalThumb = (ImageView) view.findViewById(R.id.articalThumb);
			titleView = (TextView) view.findViewById(R.id.titleView);
			descriptionView = (TextView) view.findViewById(R.id.descriptionView);
			view.setTag(this);
		}
	}

	/**
	 * Holder for the special layout, with three thumbnail slots that getView shows according to
	 * the photo count.
	 */
	static class ViewHolder1 {
		TextView titleView;
		ImageView articalThumb1;
		ImageView articalThumb2;
		ImageView articalThumb3;

		public ViewHolder1(View view) {
			titleView = (TextView) view.findViewById(R.id.titleView);
			articalThumb1 = (ImageView) view.findViewById(R.id.articalThumb1);
			articalThumb2 = (ImageView) view.findViewById(R.id.articalThumb2);
			articalThumb3 = (ImageView) view.findViewById(R.id.articalThumb3);
			view.setTag(this);
		}
	}

}
