/*
 * Turns a list of map search results into rows with a title and an optional address. Row views are
 * reused through a ViewHolder held as the view's tag.
 */
package fm.taolue.letu.nearby;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;

import fm.taolue.letu.R;
import fm.taolue.letu.adapter.ListAdapter;

import java.util.List;

/**
 * Places near the user, each with its name and address, to pick a location from. The list is the
 * caller's own, so pages it appends show after notifyDataSetChanged.
 */
public class PoiAdapter extends ListAdapter<PoiItem> {

	public PoiAdapter(Context context, List<PoiItem> poiItems) {
		super(context);
		setList(poiItems);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.poi_item, null);
			// The constructor sets itself as the view's tag, so the getTag call below finds it for
			// both new and recycled rows.
			new ViewHolder(convertView);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		PoiItem poiItem = getItem(position);
		holder.poiName.setText(poiItem.getTitle());
		// The address line is hidden when the place has none.
		if (TextUtils.isEmpty(poiItem.getSnippet())) {
			holder.poiAddress.setVisibility(View.GONE);
		} else {
			// Visibility is set in both branches because a recycled row may arrive hidden from an
			// earlier item that had no address.
			holder.poiAddress.setVisibility(View.VISIBLE);
			holder.poiAddress.setText(poiItem.getSnippet());
		}
		return convertView;
	}

	static class ViewHolder {
		TextView poiName;
		TextView poiAddress;

		ViewHolder(View view) {
			poiName = (TextView) view.findViewById(R.id.poiName);
			poiAddress = (TextView) view.findViewById(R.id.poiAddress);
			view.setTag(this);
		}
	}

}
