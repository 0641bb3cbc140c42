/*
 * Fills list rows for top car-circle entries with the type and title of each AdDomain. A row is
 * inflated from car_circle_top_item only when no view is handed back for reuse. Its child views
 * are looked up once by a ViewHolder, which is then stored as the view's tag.
 */
package fm.taolue.letu.carcircle;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import fm.taolue.letu.R;
import fm.taolue.letu.adapter.ListAdapter;
import fm.taolue.letu.object.AdDomain;

import java.util.List;

public class CarCircleTopAdapter extends ListAdapter<AdDomain> {
	public CarCircleTopAdapter(Context context,List<AdDomain> adDomains) {
		super(context);
		setList(adDomains);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			convertView = View.inflate(context, R.layout.car_circle_top_item, null);
			// The holder stores itself on the view through setTag, so the result need not be kept
			// here; the getTag cast below depends on this.
			new ViewHolder(convertView);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		AdDomain adDomain = getItem(position);
		holder.typeView.setText(adDomain.getType());
		holder.titleView.setText(adDomain.getTitle());
		return convertView;
	}
	static class ViewHolder {
		LinearLayout parentLayout;
		TextView typeView;
		TextView titleView;
		public ViewHolder(View view) {
			parentLayout = (LinearLayout) view.findViewById(R.id.parentLayout);
			typeView = (TextView) view.findViewById(R.id.typeView);
			titleView = (TextView) view.findViewById(R.id.titleView);
			view.setTag(this);
		}
	}

}
