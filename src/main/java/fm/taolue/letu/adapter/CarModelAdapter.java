/*
 * Shows CarModelObject names in a list: each row, new or recycled, has its TextView looked up and
 * set to the name at its position.
 */
package fm.taolue.letu.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import fm.taolue.letu.R;
import fm.taolue.letu.object.CarModelObject;

import java.util.List;

/**
 * 汽车型号Adapter: one row per model name.
 */
public class CarModelAdapter extends BaseAdapter {

	private List<CarModelObject> carModelObjects;

	public CarModelAdapter(List<CarModelObject> carModelObjects) {
		this.carModelObjects = carModelObjects;
	}

	@Override
	public int getCount() {
		// A null list (a reply that did not parse) shows as an empty list.
		return carModelObjects == null ? 0 : carModelObjects.size();
	}

	@Override
	public CarModelObject getItem(int position) {
		// Not null-checked: with a null list getCount is 0, so no position is ever asked for.
		return carModelObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		if (view == null) {
			view = LayoutInflater.from(viewGroup.getContext()).inflate(
					R.layout.car_model_item, viewGroup, false);
		}
		TextView name = (TextView) view.findViewById(R.id.name);
		// Reads the list directly rather than through getItem; both give the same object for a
		// given position.
		name.setText(carModelObjects.get(position).getName());
		return view;
	}

}
