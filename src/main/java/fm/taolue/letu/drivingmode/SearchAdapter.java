/*
 * Feeds a list of AMap PoiItems to a ListView. Row views are reused through a holder stored as
 * each view's tag.
 */
package fm.taolue.letu.drivingmode;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;

import fm.taolue.letu.R;

import java.util.List;

/**
 * Search results of the navigation search: one row per place with its name and address.
 */
public class SearchAdapter extends BaseAdapter {
	private Context context;
	private List<PoiItem> poiItems;

	public SearchAdapter(Context context, List<PoiItem> poiItems) {
		this.context = context;
		this.poiItems = poiItems;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be built before any results arrive.
		return poiItems == null ? 0 : poiItems.size();
	}

	@Override
	public PoiItem getItem(int position) {
		return poiItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, since the rows have no stable id of their own.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with a null parent, so the layout params on the row XML's root are not
			// applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.navi_search_item, null);
			// the holder attaches itself to the view as its tag
			new ViewHolder(convertView);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		PoiItem poiItem = poiItems.get(position);
		holder.name.setText(poiItem.getTitle());
		// The address line is hidden when the place has none.
		if (TextUtils.isEmpty(poiItem.getSnippet())) {
			holder.address.setVisibility(View.GONE);
		} else {
			// Visibility is set back on every bind, because a recycled row may come from a place
			// whose address line was hidden.
			holder.address.setVisibility(View.VISIBLE);
			holder.address.setText(poiItem.getSnippet());
		}
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		TextView address;

		public ViewHolder(View v) {
			name = (TextView) v.findViewById(R.id.name);
			address = (TextView) v.findViewById(R.id.address);
			v.setTag(this);
		}
	}

}
