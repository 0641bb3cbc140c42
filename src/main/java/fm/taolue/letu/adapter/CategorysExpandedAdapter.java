/*
 * Shows categories grouped under type headings. typeList fixes the group order and map supplies
 * each type's categories. Group headers are built fresh on every call and coloured from
 * MyRadioApplication's type colour map. A type with no categories gets a transparent, empty
 * LinearLayout instead of a heading. Children reuse the categorys_item layout through a ViewHolder
 * tag, and their add button reports the group and child positions to OnCategoryClickListener.
 */
package fm.taolue.letu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import fm.taolue.letu.R;
import fm.taolue.letu.object.Category;
import fm.taolue.letu.util.MyRadioApplication;

import java.util.List;
import java.util.Map;

/**
 * 分类Adapter
 * 
 */
public class CategorysExpandedAdapter extends BaseExpandableListAdapter {

	private boolean deleteFlag = false;
	private Context context;

	private List<String> typeList;// 头部类型
	/**
	 * Keyed by type name. The lookups here have no null check, so every entry in typeList needs a
	 * list in this map, even an empty one.
	 */
	private Map<String, List<Category>> map;

	private ImageLoader imageLoader;

	private OnCategoryClickListener listener;

	public CategorysExpandedAdapter(Context context,
			Map<String, List<Category>> map, List<String> typeList,
			ImageLoader imageLoader) {
		super();
		this.context = context;
		this.map = map;
		this.typeList = typeList;
		this.imageLoader = imageLoader;
	}

	public void setDeleteFlag(boolean deleteFlag) {
		this.deleteFlag = deleteFlag;
	}

	@Override
	public int getGroupCount() {
		return typeList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A type with no key in map fails here. An empty list returns 0, which turns that group's
		// header into a blank placeholder.
		int size = map.get(getGroup(groupPosition)).size();
		return size;
	}

	@Override
	public String getGroup(int groupPosition) {
		return typeList.get(groupPosition);
	}

	@Override
	public Category getChild(int groupPosition, int childPosition) {
		return map.get(getGroup(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, which shift when the data changes; this matches hasStableIds
		// returning false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View view;
		// Empty groups get an empty layout, so no heading text is shown for a type with no
		// categories.
		if (getChildrenCount(groupPosition) == 0) {
			LinearLayout layout = new LinearLayout(context);
			layout.setBackgroundColor(Color.WHITE);
			// Alpha 0 on the white background makes the placeholder fully transparent.
			layout.getBackground().setAlpha(0);
			view = layout;
		} else {
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			// The type name maps to an Integer index used in two arrays: backColors gives the row
			// background and backGroundColors gives the text colour. So the colour map must hold
			// every type name shown, and each index must be valid in both arrays.
			layout.setBackgroundResource(MyRadioApplication.backColors[((Integer) MyRadioApplication
					.getInstance().getCategorysTypeColorMap().get(getGroup(
					groupPosition).toString())).intValue()]);
			TextView textView = new TextView(context);
			textView.setPadding(10, 10, 10, 10);
			textView.setTextColor(context.getResources().getColor(MyRadioApplication.backGroundColors[((Integer) MyRadioApplication
					.getInstance().getCategorysTypeColorMap().get(getGroup(groupPosition).toString())).intValue()]));
			textView.setTextSize(16);
			// The heading text is the type name after a "| " prefix.
			textView.setText("| " + getGroup(groupPosition).toString());
			layout.addView(textView);
			// keep every non-empty group expanded
			ExpandableListView mExpandableListView = (ExpandableListView) parent;
			mExpandableListView.expandGroup(groupPosition);
			view = layout;
		}
		return view;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.categorys_item, null);
			new ViewHolder(convertView);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// 填充名称、描述、封面等信息
		Category category = getChild(groupPosition, childPosition);
		holder.nameView.setText(category.getName());
		holder.descView.setText(category.getDescription());
		String coverUrl = category.getCoverUrl();
		// The cover is requested only when there is a URL; with an empty one, the image view is
		// left as it is.
		if (!TextUtils.isEmpty(coverUrl)) {
			imageLoader.displayImage(coverUrl, holder.coverView,
					MyRadioApplication.getInstance().getDisplayImageOptions());
		}

		holder.addBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The final group and child positions let each listener report the row it was
				// bound for. A listener must be set with setOnCategoryClickListener before any
				// tap.
				listener.onCategoryClick(groupPosition, childPosition);
			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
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
		public void onCategoryClick(int groupPostion, int childPosition);
	}

	public void setOnCategoryClickListener(OnCategoryClickListener listener) {
		this.listener = listener;
	}

}
