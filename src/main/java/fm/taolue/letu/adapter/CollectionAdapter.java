/*
 * Binds saved Track items into list rows with the name, category name, show time and a cover image
 * fetched through the supplied ImageLoader. Rows reuse their views through ViewHolder. New rows
 * slide in from the right when their position exceeds the last one bound, unless
 * setDeleteFlag(true) has turned the animation off.
 */
package fm.taolue.letu.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import fm.taolue.letu.R;
import fm.taolue.letu.object.Track;
import fm.taolue.letu.util.MyRadioApplication;

import java.util.List;

public class CollectionAdapter extends ListAdapter<Track>{

	private int lastPosition;
	/**
	 * When true, rows are bound without the slide-in animation, while lastPosition keeps updating.
	 */
	private boolean deleteFlag=false;
	private ImageLoader imageLoader;
	private int animPosition;

	public CollectionAdapter(Context context, List<Track> tracks,ImageLoader imageLoader) {
		super(context);
		setList(tracks);
		this.imageLoader = imageLoader;
	}

	public void setAnimPosition(int animPosition){
		this.animPosition = animPosition;
	}
	public void setDeleteFlag(boolean deleteFlag){
		this.deleteFlag = deleteFlag;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.collection_item, null);
			new ViewHolder(convertView);
		}
		
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.nameView.setText(getItem(position).getName());
		holder.categoryView.setText(getItem(position).getCategoryName());
		// The show time is displayed as stored, without TimeHelper formatting.
		holder.showTime.setText(getItem(position).getShowTime());
        String coverUrl = getItem(position).getCoverUrl();
        // An empty URL leaves the cover view unchanged, so a recycled row keeps its earlier image.
        if (!TextUtils.isEmpty(coverUrl)) {
            imageLoader.displayImage(coverUrl, holder.coverView,MyRadioApplication.getInstance().getDisplayImageOptions());
        }
		// Example: with lastPosition 2, row 3 animates only while deleteFlag is false; either way
		// lastPosition becomes 3.
		if (position>lastPosition&&!deleteFlag) {
            Animation animation = AnimationUtils.loadAnimation(context,
                    R.anim.listview_in_from_right);
                    convertView.startAnimation(animation);
            }
                lastPosition = position;
                 if (position > animPosition) {
	              animPosition = 0;
	          }
		return convertView;
	}

	static class ViewHolder{
    	ImageView coverView;
        TextView nameView;
        TextView showTime;
        TextView categoryView;
	
	/**
	 * setTag ties the holder to the row, so getView's getTag cast depends on this constructor
	 * having run for every inflated row.
	 */
	public ViewHolder(View view) {
		coverView = (ImageView) view.findViewById(R.id.coverView);
		nameView = (TextView) view.findViewById(R.id.nameView);
		showTime = (TextView) view.findViewById(R.id.showTimeView);
		categoryView = (TextView) view.findViewById(R.id.categoryView);
		view.setTag(this);
	  }
  }
}
