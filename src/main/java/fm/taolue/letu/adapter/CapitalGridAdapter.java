/*
 * Shows a String array in a grid, one TextView cell per entry. Cells are recycled, but the
 * TextView is looked up again on each bind.
 */
package fm.taolue.letu.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import fm.taolue.letu.R;

/**
 * Grid of the provinces' one-character plate prefixes (京, 沪, 粤...), one per cell.
 */
public class CapitalGridAdapter extends BaseAdapter {

	private String[] capitals;

	public CapitalGridAdapter(String[] capitals) {
		this.capitals = capitals;
	}

	@Override
	public int getCount() {
		// A null array gives an empty grid, and getItem and getView are then never called.
		return capitals == null ? 0 : capitals.length;
	}

	@Override
	public String getItem(int position) {
		return capitals[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.capital_grid_item, parent, false);
		}
		TextView capitalView = (TextView) convertView.findViewById(R.id.capital_text);
		// The cell shows the array entry as it is, so the array order is the grid order.
		capitalView.setText(capitals[position]);
		return convertView;
	}

}
