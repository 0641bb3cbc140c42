/*
 * Binds Category items into list rows that show the name, the description and a cover image. The
 * image is loaded through the supplied ImageLoader with the application's shared display options.
 * Rows reuse views through ViewHolder, which stores itself as the tag. A row slides in from the
 * right only when its position is above the last one bound, so scrolling down animates new rows
 * and scrolling up does not.
 */
package fm.taolue.letu.adapter;

import android.annotation.SuppressLint;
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
import fm.taolue.letu.object.Category;
import fm.taolue.letu.util.MyRadioApplication;

import java.util.List;

public class ClassifiedCategorysAdapter extends ListAdapter<Category> {

	private int lastPosition;
	private int animPosition;
	private ImageLoader imageLoader;

	public ClassifiedCategorysAdapter(Context context, List<Category> list,ImageLoader imageLoader) {
		super(context);
		setList(list);
		this.imageLoader = imageLoader;
	}

	public void setAnimPosition(int animPosition){
		this.animPosition = animPosition;
	}
	
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.classified_categorys_item, null);
			new ViewHolder(convertView);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.nameView.setText(getItem(position).getName());
		holder.descView.setText(getItem(position).getDescription());
		String url = getItem(position).getCoverUrl();
		// With an empty URL the cover view is left as is, so a recycled row keeps whatever image
		// it showed.
		if (!TextUtils.isEmpty(url)) {
            imageLoader.displayImage(url, holder.coverView,MyRadioApplication.getInstance().getDisplayImageOptions());
        }
        
		if (position>lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(context,
                    R.anim.listview_in_from_right);
                    convertView.startAnimation(animation);
            }
                // lastPosition is updated on every call. For example, after binding row 9 and then
                // row 4, lastPosition becomes 4 and row 5 animates again.
                lastPosition = position;
                  // Once a row past animPosition is bound, animPosition returns to zero.
                  if (position > animPosition) {
	              animPosition = 0;
	          }
		return convertView;
	}

	static class ViewHolder {
		ImageView coverView;
		TextView  nameView;
		TextView  descView;
		
		public ViewHolder(View view) {
			nameView = (TextView) view.findViewById(R.id.nameView);
			coverView = (ImageView) view.findViewById(R.id.coverView);
			descView = (TextView) view.findViewById(R.id.descriptionView);
			view.setTag(this);
		}
	}
}
