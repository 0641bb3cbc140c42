/*
 * Builds a grid whose first cell is a header with brand, logo, number and add controls, followed
 * by one cell per entry in the function label array. The adapter is itself the click listener for
 * the header controls. Logo and brand open CarBrand, while number and add open CarAuthenticateNew.
 * Two view types make the grid recycle each layout only for cells of its own kind.
 */
package fm.taolue.letu.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import fm.taolue.letu.R;
import fm.taolue.letu.activity.CarAuthenticateNew;
import fm.taolue.letu.activity.CarBrand;

/**
 * 车管家Adapter
 * 
 */
public class CarKeeperAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * Eight labels, one per cell after the header; the cell at position p shows function[p - 1].
	 */
	private String[] function = { "违章查缴", "油卡充值", "车险比价", "汽车保养", "道路救援", "事故理赔", "年检提醒",
			"爱车估值" };
	private Context context;

	public CarKeeperAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		// One cell more than there are labels, for the header: 8 + 1 = 9 cells.
		return function.length + 1;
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
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Only position 0 is the header type; every later position is a label cell.
		return position == 0 ? 0 : 1;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		switch (getItemViewType(position)) {
		case 0:
			if (view == null) {
				view = LayoutInflater.from(context).inflate(
						R.layout.carkeeper_grid_item1, null);
				new ViewHolder1(view);
			}
			ViewHolder1 holder = (ViewHolder1) view.getTag();
			holder.add.setOnClickListener(this);
			holder.brand.setOnClickListener(this);
			holder.logo.setOnClickListener(this);
			holder.num.setOnClickListener(this);
			break;
		case 1:
			if (view == null) {
				view = LayoutInflater.from(context).inflate(
						R.layout.carkeeper_grid_item2, null);
				new ViewHolder2(view);
			}
			ViewHolder2 holder2 = (ViewHolder2) view.getTag();
			// Only position 7 shows the reminder badge; it displays function[6]. Every other cell
			// hides the badge, since a recycled view may still have it visible.
			if (position == 7) {
				holder2.remind.setVisibility(View.VISIBLE);
			} else {
				holder2.remind.setVisibility(View.GONE);
			}
			holder2.name.setText(function[position - 1]);
			break;
		}
		return view;
	}

	static class ViewHolder1 {
		ImageView add;
		TextView brand;
		ImageView logo;
		TextView num;

		public ViewHolder1(View view) {
			add = (ImageView) view.findViewById(R.id.add);
			brand = (TextView) view.findViewById(R.id.brand);
			logo = (ImageView) view.findViewById(R.id.logo);
			num = (TextView) view.findViewById(R.id.num);
			view.setTag(this);
		}
	}

	static class ViewHolder2 {
		ImageView icon;
		TextView remind;
		TextView name;

		public ViewHolder2(View view) {
			icon = (ImageView) view.findViewById(R.id.icon);
			remind = (TextView) view.findViewById(R.id.remind_circle);
			name = (TextView) view.findViewById(R.id.name);
			view.setTag(this);
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; any id not listed here is ignored.
		switch (v.getId()) {
		case R.id.logo:
		case R.id.brand:
			context.startActivity(new Intent(context, CarBrand.class));
			break;
		case R.id.num:
		case R.id.add:
			context.startActivity(new Intent(context,
					CarAuthenticateNew.class));
			break;
		}
	}

}
