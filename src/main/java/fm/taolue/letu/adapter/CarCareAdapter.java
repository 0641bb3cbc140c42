/*
 * Shows articles with a thumbnail, a title, a month-day hour:minute timestamp and an optional tag
 * label. Tapping the tag opens its link in WebLink. All rows use the car_care_item layout and are
 * recycled through a ViewHolder2 stored as the row tag. Thumbnails load through the ImageLoader
 * passed to the constructor.
 */
package fm.taolue.letu.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import fm.taolue.letu.R;
import fm.taolue.letu.activity.WebLink;
import fm.taolue.letu.object.HomeNewCarObject;
import fm.taolue.letu.util.MyRadioApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CarCareAdapter extends BaseAdapter {

	private Context context;
	private ImageLoader imageLoader;
	private List<HomeNewCarObject> articalList;

	public CarCareAdapter(Context context, List<HomeNewCarObject> articalList,
			ImageLoader imageLoader, ViewGroup.LayoutParams articalSepParams) {
		this.context = context;
		this.articalList = articalList;
		this.imageLoader = imageLoader;
	}

	@Override
	public int getCount() {
		// There is no null check here, so the list must be non-null.
		return articalList.size();
	}

	@Override
	public HomeNewCarObject getItem(int position) {
		return articalList.get(position);
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final HomeNewCarObject articialObject = getItem(position);

		if (convertView == null) {
			convertView = View.inflate(context, R.layout.car_care_item, null);
			new ViewHolder2(convertView);
		}
		ViewHolder2 holder2 = (ViewHolder2) convertView.getTag();
		holder2.titleView.setText(articialObject.getTitle());
		// lastUpdate is in seconds
		Date d = new Date(Long.parseLong(articialObject.getLastUpdate()) * 1000);
		// A new SimpleDateFormat is built on each bind; it uses the device's default locale and
		// time zone.
		SimpleDateFormat sf = new SimpleDateFormat("MM-dd HH:mm");
		holder2.timeTv.setText(sf.format(d));
		imageLoader.displayImage(articialObject.getThumb(),
				holder2.articalThumb, MyRadioApplication.getInstance()
						.getDisplayImageOptions());
		// A null or empty tag hides the label. Visibility is set on both paths because recycled
		// rows carry over their old state.
		if (!TextUtils.isEmpty(articialObject.getTag())) {
			holder2.hotTv.setVisibility(View.VISIBLE);
			holder2.hotTv.setText(articialObject.getTag());
		} else
			holder2.hotTv.setVisibility(View.GONE);
		holder2.hotTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap does nothing when the tag has no URL. Otherwise the URL and the tag text
				// go to WebLink as the "link" and "title" extras.
				if (!TextUtils.isEmpty(articialObject.getTagurl())) {
					Intent intent = new Intent(context, WebLink.class);
					intent.putExtra("link", articialObject.getTagurl());
					intent.putExtra("title", articialObject.getTag());
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	static class ViewHolder2 {
		ImageView articalThumb;
		TextView titleView;
		TextView timeTv;
		TextView hotTv;

		public ViewHolder2(View view) {
			articalThumb = (ImageView) view.findViewById(R.id.articalThumb);
			titleView = (TextView) view.findViewById(R.id.titleView);
			timeTv = (TextView) view.findViewById(R.id.timeTv);
			hotTv = (TextView) view.findViewById(R.id.hotTv);
			view.setTag(this);
		}
	}

}
