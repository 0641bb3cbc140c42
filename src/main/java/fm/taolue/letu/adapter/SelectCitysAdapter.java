/*
 * Lists provinces from a map of province name to city list. Each row shows the name and an arrow
 * icon, which is visible only when the name maps to a non-null list. The map's keys are copied
 * once into an array in the map's iteration order. That array fixes both the row order and the
 * lookup from position to province.
 */
package fm.taolue.letu.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import fm.taolue.letu.R;

import java.util.List;
import java.util.Map;

/** 城市列表适配器 */
public class SelectCitysAdapter extends BaseAdapter {
	private Context context;
	private Map<String, List<String>> cityMap;
	private String[] keys;

	public SelectCitysAdapter(Context context, Map<String, List<String>> cityMap) {
		this.context = context;
		this.cityMap = cityMap;
		// The snapshot is taken only here, so position i always reads keys[i] and keys added to
		// the map later get no position.
		keys = cityMap.keySet().toArray(new String[cityMap.size()]);
	}

	@Override
	public int getCount() {
		return cityMap.size();
	}

	@Override
	public Object getItem(int position) {
		return cityMap.get(keys[position]);
	}

	public String getProvince(int position) {
		return keys[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.city_item, null);
			new ViewHolder(convertView);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		String key = keys[position];
		@SuppressWarnings("unchecked")
		List<String> value = (List<String>) getItem(position);
		holder.provinceView.setText(key);
		// A province mapped to null shows no arrow; INVISIBLE rather than GONE keeps the icon's
		// space in the layout.
		if (value != null) {
			holder.moreView.setVisibility(View.VISIBLE);
		} else {
			holder.moreView.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView provinceView;
		ImageView moreView;

		public ViewHolder(View view) {
			provinceView = (TextView) view.findViewById(R.id.provinceView);
			moreView = (ImageView) view.findViewById(R.id.moreView);
			view.setTag(this);
		}
	}
}
