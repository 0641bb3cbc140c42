/*
 * Lists categories with a cover, name and description, plus an add button that reports the row's
 * position to an OnCategoryClickListener. Rows slide in from the right when a later position is
 * bound than the one bound last. The slide is suppressed while deleteFlag is set. The data list,
 * getItem and context come from the ListAdapter base class, filled through setList.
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

/**
 * 分类Adapter
 * 
 */
public class CategorysAdapter extends ListAdapter<Category> {

	private boolean deleteFlag = false;
	private int animPosition;
	/**
	 * Position bound most recently; comparing the next position against it tells whether the list
	 * is moving toward later rows.
	 */
	private int lastPosition;

	private ImageLoader imageLoader;

	private OnCategoryClickListener listener;

	public CategorysAdapter(Context context, List<Category> categoryList,
			ImageLoader imageLoader) {
		super(context);
		this.setList(categoryList);
		this.imageLoader = imageLoader;
	}

	public void setAnimPosition(int position) {
		this.animPosition = position;
	}

	public void setDeleteFlag(boolean deleteFlag) {
		this.deleteFlag = deleteFlag;
	}

	public void setOnCategoryClickListener(OnCategoryClickListener listener) {
		this.listener = listener;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.categorys_item, null);
			new ViewHolder(convertView);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// 填充名称、描述、封面、是否添加等信息
		holder.nameView.setText(getItem(position).getName());
		holder.descView.setText(getItem(position).getDescription());
		String coverUrl = getItem(position).getCoverUrl();
		// The cover is requested only when there is a URL; with an empty one, the image view is
		// left as it is.
		if (!TextUtils.isEmpty(coverUrl)) {
			imageLoader.displayImage(coverUrl, holder.coverView,
					MyRadioApplication.getInstance().getDisplayImageOptions());
		}

		// The add button shows the same drawable for every item.
		holder.addBt.setImageResource(R.drawable.button_add_after);

		holder.addBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// position is final, so each listener reports the row it was bound for. A listener
				// must be set with setOnCategoryClickListener before any tap.
				listener.onCategoryClick(position);
			}
		});
		// For example, binding 5 right after 4 plays the slide-in, but binding 3 after 4 does not.
		if (position > lastPosition && !deleteFlag) {
			Animation animation = AnimationUtils.loadAnimation(context,
					R.anim.listview_in_from_right);
			convertView.startAnimation(animation);
		}
		lastPosition = position;
		// Once any position beyond animPosition is bound, animPosition resets to 0.
		if (position > animPosition) {
			animPosition = 0;
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView coverView;
		TextView nameView;
		TextView descView;
		ImageView addBt;

		public ViewHolder(View view) {
			nameView = (TextView) view.findViewById(R.id.nameView);
			coverView = (ImageView) view.findViewById(R.id.coverView);
			descView = (TextView) view.findViewById(R.id.descriptionView);
			addBt = (ImageView) view.findViewById(R.id.addBt);
			view.setTag(this);
		}
	}

	public interface OnCategoryClickListener {
		public void onCategoryClick(int groupPostion);
	}

}
