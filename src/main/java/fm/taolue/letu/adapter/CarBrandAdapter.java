/*
 * Lists car brands with a logo and a name, and shows a first-letter section header on the first
 * row of each letter group. The header rule compares each brand's first letter with the previous
 * brand's, so the list is expected to be sorted by first letter. Rows reuse a ViewHolder stored as
 * the row tag.
 */
package fm.taolue.letu.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import fm.taolue.letu.R;
import fm.taolue.letu.object.CarBrandObject;
import fm.taolue.letu.util.MyRadioApplication;

import java.util.List;

/**
 * 汽车品牌Adapter
 * 
 */
public class CarBrandAdapter extends BaseAdapter {

	private List<CarBrandObject> brandObjects;

	public CarBrandAdapter(List<CarBrandObject> brandObjects) {
		this.brandObjects = brandObjects;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty.
		return brandObjects == null ? 0 : brandObjects.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		if (view == null) {
			view = LayoutInflater.from(viewGroup.getContext()).inflate(
					R.layout.car_brand_item, null);
			new ViewHolder(view);
		}
		final ViewHolder holder = (ViewHolder) view.getTag();
		final CarBrandObject carBrandObject = brandObjects.get(position);
		holder.letter.setText(carBrandObject.getFirstletter());
		holder.name.setText(carBrandObject.getName());
		ImageLoader.getInstance().displayImage(carBrandObject.getLogo(),
				holder.icon,
				MyRadioApplication.getInstance().getDisplayImageOptions());
		// The header shows at position 0 and wherever the letter changes from the previous row.
		// For example, letters A, A, B show it on rows 0 and 2. Every branch sets visibility
		// because a recycled row may still hold the state of the row it last showed.
		if (position == 0) {
			holder.letter.setVisibility(View.VISIBLE);
		} else if (position > 0
				&& !carBrandObject.getFirstletter().equals(
						brandObjects.get(position - 1).getFirstletter())) {
			holder.letter.setVisibility(View.VISIBLE);
		} else {
			holder.letter.setVisibility(View.GONE);
		}
		return view;
	}

	static class ViewHolder {
		TextView letter;
		ImageView icon;
		TextView name;

		ViewHolder(View view) {
			letter = (TextView) view.findViewById(R.id.letter);
			icon = (ImageView) view.findViewById(R.id.icon);
			name = (TextView) view.findViewById(R.id.name);
			view.setTag(this);
		}
	}

}
